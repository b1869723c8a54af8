// Stand-in for the Bukkit API's org.bukkit.command.Command: a named command with a usage text.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    /**
     * Empty here; Bukkit starts it as a slash plus the name.
     */
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
