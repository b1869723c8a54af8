/*
 * Routes /loan for players to the loan service. No arguments or status shows the bank loan status,
 * apply and pay pass a parsed amount, and payoff goes through the service. Unknown subcommands and
 * non-player senders are ignored without any message.
 */
package com.ixrafen.command;

import com.ixrafen.loan.LoanService;
import com.ixrafen.loan.LoanType;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class LoanCommand implements TabExecutor {

    private final LoanService service;

    public LoanCommand(LoanService service) {
        this.service = service;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) return true;
        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            service.sendStatus(player, LoanType.BANK);
            return true;
        }
        switch (args[0].toLowerCase()) {
            case "apply" -> {
                // The service's result goes back to Bukkit, so false prints the usage text. A
                // missing or bad amount arrives as -1.
                return service.applyBankLoan(player, parse(args, 1));
            }
            case "pay" -> {
                return service.payLoan(player, parse(args, 1));
            }
            case "payoff" -> {
                return service.payoffLoan(player);
            }
            default -> {
                return true;
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Returns the same four suggestions at every argument position, unfiltered.
        return List.of("status", "apply", "pay", "payoff");
    }

    /**
     * Returns -1 for a missing or non-numeric amount.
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
