// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.plugin;

public interface Plugin {
	PluginDescriptionFile getDescription();
}
