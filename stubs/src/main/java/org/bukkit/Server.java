// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	ConsoleCommandSender getConsoleSender();

	Collection<? extends Player> getOnlinePlayers();

	BukkitScheduler getScheduler();

	ServicesManager getServicesManager();
}
