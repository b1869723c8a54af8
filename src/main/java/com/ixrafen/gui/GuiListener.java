package com.ixrafen.gui;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Cancels every click in a Bank++ menu, so its items can't be taken, and hands the click to the
 * GuiManager.
 */
public final class GuiListener implements Listener {

    private final GuiManager gui;

    public GuiListener(GuiManager gui) {
        this.gui = gui;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // GuiManager.onClick compares plain titles such as "Bank++ - Bank", so colour codes go
        // first.
        String title = ChatColor.stripColor(event.getView().getTitle());
        if (!gui.isOurMenu(title)) return;
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player) {
            gui.onClick(player, title, event.getCurrentItem());
        }
    }
}
