// Stand-in for a player on the server: prints and keeps what it is told, holds the menu it has
// open, and has no permissions.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID id;
    private final String name;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean online;
    private volatile InventoryView openView;

    StandInPlayer(StandInServer server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
    }

    record View(Inventory getTopInventory, HumanEntity getPlayer, String getTitle) implements InventoryView {
    }

    /** Everything this player was told, colour codes stripped. */
    public List<String> messages() {
        synchronized (messages) {
            return List.copyOf(messages);
        }
    }

    void join() {
        online = true;
    }

    InventoryView openView() {
        return openView;
    }

    @Override
    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        server.print("[" + name + "] " + plain);
    }

    /** A title prints and is kept as a line "title <title> / <subtitle>"; its times are not kept. */
    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("title " + title + " / " + subtitle);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Only chests made by this server's createInventory fit the cast; any other Inventory
        // throws ClassCastException.
        ChestInventory chest = (ChestInventory) inventory;
        StringBuilder line = new StringBuilder("menu ").append(ChatColor.stripColor(chest.title)).append(':');
        for (int slot = 0; slot < chest.getSize(); slot++) {
            ItemStack item = chest.getItem(slot);
            if (item != null) line.append(' ').append(slot).append(' ').append(StandInServer.itemName(item)).append(';');
        }
        sendMessage(line.toString());
        openView = new View(chest, this, chest.title);
        return openView;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always false, so even permissions Bukkit grants every player by default are refused
        // here.
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }
}
