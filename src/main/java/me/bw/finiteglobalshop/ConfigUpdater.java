/*
 * Brings config.yml to the layout marked as version 29. Any other or missing version value
 * replaces the whole configuration with defaults and saves it. A non-positive update check
 * interval is then forced to 30 minutes.
 */
package me.bw.finiteglobalshop;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigUpdater {
	public static void update() {
		YamlConfiguration conf = FiniteGlobalShop.config;
		File file = FiniteGlobalShop.configFile;
		switch (conf.getInt("version-DoNotEdit", -1)) {
			case 29:
				break;
			default:
				ConfigUpdater.resetConfig(conf, file);
				break;
		}
		// FiniteGlobalShop.config is re-read instead of conf because resetConfig may have swapped
		// in a new object; this fix is not saved here but by the config.save call in reload.
		ConfigUpdater.fixCurrent(FiniteGlobalShop.config, file);
	}
	
	private static void fixCurrent(YamlConfiguration conf, File file) {
		int timeInterval = conf.getInt("autoUpdater.checkInterval-Mins", -1);
		if(timeInterval <= 0)
			conf.set("autoUpdater.checkInterval-Mins", 30);
	}
	
	private static void resetConfig(YamlConfiguration conf, File file) {
		YamlConfiguration result = new YamlConfiguration();
		result.set("logTransactions", false);
		result.set("autoUpdate.enabled", true);
		result.set("autoUpdater.checkInterval-Mins", 30);
		result.set("version-DoNotEdit", 29);
		FiniteGlobalShop.config = result;
		try {
			result.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
