/*
 * Replies to a player with their stored credit score, while non-player senders get no reply.
 */
package com.ixrafen.command;

import com.ixrafen.config.BankConfig;
import com.ixrafen.data.BankDataStore;
import com.ixrafen.util.Text;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class CreditCommand implements TabExecutor {

    private final BankDataStore data;
    private final BankConfig config;

    public CreditCommand(BankDataStore data, BankConfig config) {
        this.data = data;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) return true;
        // The configured default, as the loan logic uses for a player with no score yet.
        int score = data.creditScore(player.getUniqueId(), config.defaultCreditScore());
        // The prefix is fixed here rather than read from the config, so a configured prefix does
        // not apply to this message.
        player.sendMessage(Text.color("&8[&bBank++&8] &7Credit score: &f" + score));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Offers no argument suggestions at any position.
        return List.of();
    }
}
