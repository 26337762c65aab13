// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.command;

/** A command that plugin.yml declares, with its usage line. */
public class Command {
	private final String name;
	private final String usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		// This always returns the name; Bukkit's label can be changed apart from it.
		return name;
	}

	public String getUsage() {
		return usage;
	}
}
