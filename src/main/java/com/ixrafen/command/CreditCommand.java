package com.ixrafen.command;

import com.ixrafen.data.BankDataStore;
import com.ixrafen.util.Text;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Shows the sender's credit score. Console senders get no reply.
 */
public final class CreditCommand implements TabExecutor {

    private final BankDataStore data;

    public CreditCommand(BankDataStore data) {
        this.data = data;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) return true;
        // 600 is passed directly, so changing credit.default-score does not change the figure
        // shown here.
        int score = data.creditScore(player.getUniqueId(), 600);
        // The prefix is fixed here and does not follow messages.prefix.
        player.sendMessage(Text.color("&8[&bBank++&8] &7Credit score: &f" + score));
        return true;
    }

    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return java.util.List.of();
    }
}
