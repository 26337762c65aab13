// Stand-in for the plug-in metrics client, not the real library: the statistics service can't be
// reached here, so it only says what it would report and sends nothing.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		System.out.println("[Metrics stand-in] would report " + plugin.getDescription().getName() + " "
				+ plugin.getDescription().getVersion() + "; nothing is sent");
		return true;
	}
}
