/*
 * Accepts only "/loanshark borrow <amount>" from a player and passes the parsed amount to the loan
 * service. Every other form returns silently.
 */
package com.ixrafen.command;

import com.ixrafen.loan.LoanService;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class LoanSharkCommand implements TabExecutor {

    private final LoanService service;

    public LoanSharkCommand(LoanService service) {
        this.service = service;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) return true;
        // Checked before args[0] is read. It also means parse always finds index 1, so -1 from it
        // only signals a non-numeric amount.
        if (args.length < 2) return true;
        if (!args[0].equalsIgnoreCase("borrow")) return true;
        return service.applyLoanShark(player, parse(args, 1));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of("borrow");
    }

    private double parse(String[] args, int idx) {
        if (args.length <= idx) return -1;
        try {
            return Double.parseDouble(args[idx]);
        } catch (Exception e) {
            return -1;
        }
    }
}
