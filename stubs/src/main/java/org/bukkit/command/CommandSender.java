// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);
}
