/*
 * Turns configured collection action strings into effects on a player whose loan has defaulted.
 * runActions asks the current BankConfig for the action list that matches the loan's
 * missed-payment count and whether it is a loan-shark loan. It hands each string to execute, which
 * fills in %player% and dispatches on a case-insensitive prefix to a chat message, a title, a
 * server broadcast or a console command. applyConfig swaps the config that later calls read.
 */
package com.ixrafen.loan;

import com.ixrafen.config.BankConfig;
import com.ixrafen.util.Text;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public final class CollectionEngine {
    private final JavaPlugin plugin;
    private BankConfig config;

    public CollectionEngine(JavaPlugin plugin, BankConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void applyConfig(BankConfig config) {
        this.config = config;
    }

    public void runActions(OfflinePlayer player, Loan loan) {
        for (String action : config.collectionActions(loan.missedPayments, loan.type == LoanType.LOAN_SHARK)) {
            execute(player, action);
        }
    }

    /**
     * Null or blank actions are skipped, and a string with no known prefix does nothing. The
     * prefix is matched on an upper-cased copy but the text is cut from the original, so
     * "message:Hi" sends "Hi" with its case kept; each substring offset equals its prefix length,
     * for example 8 for "MESSAGE:".
     */
    private void execute(OfflinePlayer player, String action) {
        if (action == null || action.isBlank()) return;
        // Falls back to the UUID text when the server has no stored name for the player.
        String name = player.getName() == null ? player.getUniqueId().toString() : player.getName();
        action = action.replace("%player%", name);

        String upper = action.toUpperCase(Locale.ROOT);
        if (upper.startsWith("MESSAGE:")) {
            // Messages and titles reach only online players; for offline players these actions do
            // nothing.
            if (player.isOnline()) player.getPlayer().sendMessage(Text.color(action.substring(8)));
            return;
        }
        if (upper.startsWith("ACTIONBAR:")) {
            if (player.isOnline()) player.getPlayer().sendMessage(Text.color(action.substring(10)));
            return;
        }
        if (upper.startsWith("TITLE:")) {
            // Bukkit's usual fade in, stay and fade out, in ticks.
            if (player.isOnline()) player.getPlayer().sendTitle(Text.color(action.substring(6)), "", 10, 70, 20);
            return;
        }
        if (upper.startsWith("BROADCAST:")) {
            Bukkit.broadcastMessage(Text.color(action.substring(10)));
            return;
        }
        if (upper.startsWith("COMMAND:")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), action.substring(8));
        }
    }
}
