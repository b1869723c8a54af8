// Stand-in for the Bukkit API's org.bukkit.Material: the menu items' materials and AIR.
package org.bukkit;

public enum Material {
    AIR, CHEST, DROPPER, PAPER, SKELETON_SKULL, BEACON, SUNFLOWER, FIREWORK_ROCKET, BOOK,
    REDSTONE, PHANTOM_MEMBRANE, BARRIER, NAME_TAG
}
