/*
 * Exposes a player's credit score, bank balance, total debt and count of active loans to
 * PlaceholderAPI. registerIfPossible checks that the PlaceholderAPI plugin is loaded and only then
 * builds the nested expansion. The expansion reads through the outer object's data store and loan
 * service on every request. onRequest answers the four parameter names and returns null for any
 * other, which leaves that placeholder unreplaced.
 */
package com.ixrafen.placeholder;

import com.ixrafen.BankPlus;
import com.ixrafen.data.BankDataStore;
import com.ixrafen.loan.LoanService;
import com.ixrafen.loan.LoanType;
import com.ixrafen.util.Money;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Offers %bankplus_credit%, %bankplus_balance%, %bankplus_debt% and %bankplus_loans% through
 * PlaceholderAPI when that plugin is present.
 */
public final class BankPlaceholders {

    private final BankPlus plugin;
    private final BankDataStore data;
    private final LoanService loans;

    public BankPlaceholders(BankPlus plugin, BankDataStore data, LoanService loans) {
        this.plugin = plugin;
        this.data = data;
        this.loans = loans;
    }

    public void registerIfPossible() {
        // Without PlaceholderAPI the method returns before Expansion is used, so the server never
        // needs the PlaceholderExpansion class.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) return;
        new Expansion(this).register();
    }

    /**
     * Nested, so PlaceholderExpansion is loaded only once PlaceholderAPI is known to be present.
     */
    private static final class Expansion extends PlaceholderExpansion {
        private final BankPlaceholders source;

        private Expansion(BankPlaceholders source) {
            this.source = source;
        }

        @Override
        public String getIdentifier() {
            return "bankplus";
        }

        @Override
        public String getAuthor() {
            return "ixrafen";
        }

        @Override
        public String getVersion() {
            return source.plugin.getDescription().getVersion();
        }

        @Override
        public String onRequest(OfflinePlayer player, String params) {
            // A null player gives null, the same answer as an unknown parameter.
            if (player == null) return null;
            var uuid = player.getUniqueId();
            return switch (params) {
                case "credit" -> String.valueOf(source.loans.credit(uuid));
                // Money.format gives two decimals with separators and no currency sign, e.g.
                // 1,250.00.
                case "balance" -> Money.format(source.data.bankBalance(uuid));
                case "debt" -> Money.format(source.data.totalDebt(uuid));
                // Adds the active BANK and LOAN_SHARK counts, so a player with one loan of each
                // shows 2.
                case "loans" -> String.valueOf(source.data.activeLoans(uuid, LoanType.BANK) + source.data.activeLoans(uuid, LoanType.LOAN_SHARK));
                default -> null;
            };
        }
    }
}
