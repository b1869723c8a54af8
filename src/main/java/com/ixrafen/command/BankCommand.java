/*
 * Handles /bank for players. With no arguments or an unrecognised first word it opens the main
 * menu. Deposit and withdraw pass a parsed amount to the loan service, and history prints the
 * stored bank balance. Console senders get the configured players-only message instead.
 */
package com.ixrafen.command;

import com.ixrafen.config.BankConfig;
import com.ixrafen.data.BankDataStore;
import com.ixrafen.gui.GuiManager;
import com.ixrafen.loan.LoanService;
import com.ixrafen.util.Money;
import com.ixrafen.util.Text;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class BankCommand implements TabExecutor {

    private final GuiManager gui;
    private final BankDataStore data;
    private final LoanService loans;
    private final BankConfig config;

    public BankCommand(GuiManager gui, BankDataStore data, LoanService loans, BankConfig config) {
        this.gui = gui;
        this.data = data;
        this.loans = loans;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Text.color(config.prefix() + config.value("errors.players-only", "&cPlayers only.")));
            return true;
        }

        if (args.length == 0) {
            gui.openMain(player);
            return true;
        }

        // Lower-casing makes the subcommand match whatever case was typed.
        switch (args[0].toLowerCase()) {
            case "deposit" -> {
                // The service's boolean goes straight back to Bukkit, where false makes it print
                // the command's usage text. A missing or non-numeric amount arrives here as -1.
                return loans.bankDeposit(player, parse(args, 1));
            }
            case "withdraw" -> {
                return loans.bankWithdraw(player, parse(args, 1));
            }
            case "history" -> {
                player.sendMessage(Text.color(config.prefix() + "&7Bank balance: &f$" + Money.format(data.bankBalance(player.getUniqueId()))));
                return true;
            }
            default -> {
                gui.openMain(player);
                return true;
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggests all three subcommands for the first argument without filtering by what has been
        // typed, and suggests nothing after it.
        if (args.length <= 1) {
            return List.of("deposit", "withdraw", "history");
        }
        return List.of();
    }

    /**
     * Returns -1 when the argument is absent or not a number. Text such as "1e3" parses to 1000.0.
     */
    private double parse(String[] args, int idx) {
        if (args.length <= idx) return -1;
        try {
            return Double.parseDouble(args[idx]);
        } catch (Exception e) {
            return -1;
        }
    }
}
