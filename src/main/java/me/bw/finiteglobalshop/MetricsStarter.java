package me.bw.finiteglobalshop;

import java.io.IOException;

import org.bukkit.plugin.Plugin;
import org.mcstats.Metrics;

/**
 * Starts the plugin metrics client for the plugin.
 */
public class MetricsStarter {
	public static void start(Plugin plugin) {
		try {
			// A failing metrics start only prints its stack trace, and the caller carries on.
			new Metrics(plugin).start();
		} catch (IOException e) {e.printStackTrace();}
	}
}
