/*
 * Plugin entry point that holds the shared state other classes read: file locations, the loaded
 * config, items and language YAML, the transaction-logging flag, and the Vault permission and
 * economy providers. onEnable looks up the providers, and reload then rebuilds all configuration;
 * onDisable saves the shop. onCommand handles the two reload commands itself, hands other /fgs
 * commands to AdminCommands and passes everything else to Commands.
 */
package me.bw.finiteglobalshop;

import java.io.File;
import java.io.IOException;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class FiniteGlobalShop extends JavaPlugin {
	/**
	 * A relative path, so it resolves against the server process's working directory.
	 */
	public static String pluginDir = "plugins" + File.separator + "FiniteGlobalShop" + File.separator;
	public static double version;
	public static File transactionsFile = new File(pluginDir + "transactions.log");
	public static File configFile = new File(pluginDir + "config.yml");
	public static File itemsConfigFile = new File(pluginDir + "items.yml");
	public static File langConfigFile = new File(pluginDir + "language.yml");
	public static YamlConfiguration config;
	public static YamlConfiguration itemsConfig;
	public static YamlConfiguration langConfig;
	public static boolean logTransactions = false;
	
	public static Permission permission = null;
	public static Economy economy = null;
	
	@Override
	public void onEnable() {
		// The plugin description version must parse as a double, or enabling fails with
		// NumberFormatException.
		version = Double.parseDouble(this.getDescription().getVersion());
		// Providers are looked up before reload; if Vault has none registered, the field stays
		// null.
		setupPermissions();
		setupEconomy();
		this.reload();
		MetricsStarter.start(this);
	}
	
	@Override
	public void onDisable() {
		Shop.save();
	}
	
	/**
	 * Order matters: the config is loaded and updated first, then missing files are copied from
	 * the jar, and the shop and language data are merged through Methods.copyNewConfigKeys with
	 * the copies bundled in the jar.
	 */
	public void reload() {
		if(!configFile.exists()) {
			this.saveDefaultConfig();
		}
		config = YamlConfiguration.loadConfiguration(configFile);
		ConfigUpdater.update();
		File pluginDirFile = new File(pluginDir);
		if(pluginDirFile.exists() == false) {
			pluginDirFile.mkdir();
		}
		if(!Shop.getFile().exists()) {
			this.saveResource("shop.yml", false);
		}
		if(!langConfigFile.exists()) {
			this.saveResource("language.yml", false);
		}
		if(!itemsConfigFile.exists()) {
			this.saveResource("items.yml", false);
		}
		if(config.getBoolean("logTransactions") && !transactionsFile.exists()) {
			this.saveResource("transactions.log", false);
		}
		Shop.load();
		Shop.setShop(Methods.copyNewConfigKeys(YamlConfiguration.loadConfiguration(this.getResource("shop.yml")), Shop.getShop()));
		langConfig = Methods.copyNewConfigKeys(YamlConfiguration.loadConfiguration(this.getResource("language.yml")), YamlConfiguration.loadConfiguration(langConfigFile));
		YamlConfiguration rawItemsConfig = YamlConfiguration.loadConfiguration(itemsConfigFile);
		itemsConfig = new YamlConfiguration();
		// Only top-level item keys are lower-cased; nested sections are stored unchanged under the
		// new key.
		for(String s : rawItemsConfig.getKeys(false))
			itemsConfig.set(s.toLowerCase(), rawItemsConfig.get(s));
		try {
			// This save writes back whatever ConfigUpdater changed, including the interval fix.
			config.save(configFile);
		} catch (IOException e) {e.printStackTrace();}
		try {
			langConfig.save(langConfigFile);
		} catch (IOException e) {e.printStackTrace();}
		logTransactions = config.getBoolean("logTransactions");
		PluginUpdater.setup(this);
	}	
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Reload is checked before routing, so /shop reload never reaches Commands.onCommand,
		// where it would count as an unknown subcommand. The console is recognised by comparing
		// sender names.
		if(cmd.getLabel().equalsIgnoreCase("shop") && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
			if(sender.getName().equals(Bukkit.getConsoleSender().getName()) || Methods.hasPerm(sender, "fgs.reload")) {
				this.reload();
				Methods.sendLang(sender, "outFgsReload");
				return true;
			} else {
				Methods.sendLang(sender, "errNoPerm");
				return true;
			}
		} else if(cmd.getLabel().equalsIgnoreCase("fgs")) {
			if(args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
				// Extra arguments after reload only print the reload usage.
				if(args.length != 1) {
					Methods.sendLang(sender, "cmdFgsReload");
				} else if(sender.getName().equals(Bukkit.getConsoleSender().getName()) || Methods.hasPerm(sender, "fgs.reload")) {
					this.reload();
					Methods.sendLang(sender, "outFgsReload");
				} else {
					Methods.sendLang(sender, "errNoPerm");
				}
				return true;
			}
			return AdminCommands.onCommand(sender, cmd, commandLabel, args);
		}
		return Commands.onCommand(sender, cmd, commandLabel, args);
	}
	
	// METHODS
	
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
		if (permissionProvider != null)
			permission = permissionProvider.getProvider();
		return (permission != null);
	}
	
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null)
			economy = economyProvider.getProvider();
		return (economy != null);
	}
}
