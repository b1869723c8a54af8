// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView: an open menu and its title.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    HumanEntity getPlayer();

    String getTitle();
}
