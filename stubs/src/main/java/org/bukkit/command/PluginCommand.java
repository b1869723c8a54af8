// Stand-in for the Bukkit API's org.bukkit.command.PluginCommand: a plugin.yml command that
// hands on to its executor and, as Bukkit does, prints the usage when the executor returns false.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
            return true;
        }
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // As in Bukkit, an executor that is also a TabCompleter does the completing.
        List<String> out = executor instanceof TabCompleter completer ? completer.onTabComplete(sender, this, alias, args) : null;
        return out == null ? List.of() : out;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
