package com.ixrafen.util;

import org.bukkit.ChatColor;

/**
 * Config and message texts use '&' colour codes, which the server shows only as its own codes.
 */
public final class Text {

    private Text() {
    }

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
