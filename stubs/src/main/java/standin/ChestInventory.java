// Stand-in for a server's chest inventory: its slots and the title it was created with.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class ChestInventory implements Inventory {
    private final ItemStack[] items;
    final String title;

    ChestInventory(int size, String title) {
        // As on a real server, a chest's size is a multiple of 9, at most 54.
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9");
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
