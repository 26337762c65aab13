// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.command;

/** The server has one console sender; the plug-in compares it by identity. */
public interface ConsoleCommandSender extends CommandSender {
}
