// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

/** What plugin.yml says: name, main class, version and commands. */
public class PluginDescriptionFile {
	private final YamlConfiguration yaml;

	/**
	 * Unlike Bukkit, a missing name or main is not rejected.
	 */
	public PluginDescriptionFile(InputStream pluginYml) {
		yaml = YamlConfiguration.loadConfiguration(pluginYml);
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	public Set<String> getCommands() {
		return yaml.getConfigurationSection("commands").getKeys(false);
	}

	public String getUsage(String command) {
		return yaml.getString("commands." + command + ".usage", "/" + command);
	}
}
