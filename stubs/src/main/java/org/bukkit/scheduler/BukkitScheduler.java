// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitScheduler (20 ticks a second).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
