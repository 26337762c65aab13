/*
 * Keeps the shop's state in one shared static YAML document, backed by shop.yml in the plugin
 * directory: a bank balance and an "items" section keyed by item id. load() must run before any
 * other accessor, since yaml starts null; it reads the file, migrates old entries, fills missing
 * fields and writes the file back. Each setter changes the in-memory document and then rewrites
 * the whole file, while getters read memory only. Item ids have colons turned into dashes, so
 * "a:b" is stored under "items.a-b".
 */
package me.bw.finiteglobalshop;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

public class Shop {
	private static YamlConfiguration yaml = null;
	private static File file = new File(FiniteGlobalShop.pluginDir + "shop.yml");
	
	public static YamlConfiguration load() {
		yaml = YamlConfiguration.loadConfiguration(file);
		// Upgrade from old half-life inflation to new default inflation
		Set<String> keys = yaml.getConfigurationSection("items").getKeys(false);
		for(String s:keys) {
			if(yaml.contains("items."+s+".half-life")) {
				if(!yaml.contains("items."+s+".depreciation")) {
					// A half-life of 64 becomes depreciation amount 64 at percent 0.5; if
					// depreciation already exists it is kept and only half-life is dropped.
					yaml.set("items."+s+".depreciation.amount", yaml.getInt("items."+s+".half-life"));
					yaml.set("items."+s+".depreciation.percent", 0.5);
				}
				yaml.set("items."+s+".half-life", null);
			}
			// Defaults are written only for absent keys, so existing values, even empty strings,
			// stay as they are.
			if(!yaml.contains("items."+s+".name")) yaml.set("items."+s+".name", "");
			if(!yaml.contains("items."+s+".name-plural")) yaml.set("items."+s+".name-plural", "");
			if(!yaml.contains("items."+s+".buy")) yaml.set("items."+s+".buy", -1);
			if(!yaml.contains("items."+s+".sell")) yaml.set("items."+s+".sell", -1);
			if(!yaml.contains("items."+s+".stock")) yaml.set("items."+s+".stock", 0);
			if(!yaml.contains("items."+s+".depreciation.amount")) yaml.set("items."+s+".depreciation.amount", 0);
			if(!yaml.contains("items."+s+".depreciation.percent")) yaml.set("items."+s+".depreciation.percent", 0);
		}
		
		// Writes the file so the migration and the defaults are saved to disk, not just held in
		// memory.
		save();
		return yaml;
	}
	
	public static void save() {
		try {
			yaml.save(file);
		} catch (IOException e) {
			// On an I/O error the in-memory change stays, but the file is not updated.
			e.printStackTrace();
		}
	}
	
	public static YamlConfiguration getShop() {
		return yaml;
	}
	
	public static void setShop(YamlConfiguration val) {
		yaml = val;
		save();
	}
	
	public static File getFile() {
		return file;
	}
	
	public static boolean isInShop(String item) {
		return yaml.contains("items."+item.replace(":", "-"));
	}
	
	public static void removeItem(String item) {
		// Setting the path to null deletes the item's whole section, including all of its fields.
		yaml.set("items."+item.replace(":", "-"), null);
		save();
	}
	
	public static double getBank() {
		return yaml.getDouble("bank");
	}
	
	public static String getBankStr() {
		double val = getBank();
		
		// A negative balance shows the localized infinite-money text instead of an amount.
		return val < 0 ? Methods.getLang("numInfMoney") : Methods.toCurrencyFormat(val);
	}
	
	public static void setBank(double val) {
		yaml.set("bank", val);
		save();
	}
	
	public static int getDepamount(String item) {
		return yaml.getInt("items."+item.replace(":", "-")+".depreciation.amount");
	}
	
	public static void setDepamount(String item, int amount) {
		yaml.set("items."+item.replace(":", "-")+".depreciation.amount", amount);
		save();
	}
	
	public static double getDeppercent(String item) {
		return yaml.getDouble("items."+item.replace(":", "-")+".depreciation.percent");
	}
	
	public static void setDeppercent(String item, double percent) {
		yaml.set("items."+item.replace(":", "-")+".depreciation.percent", percent);
		save();
	}
	
	public static String getName(String item) {
		return yaml.getString("items."+item.replace(":", "-")+".name");
	}
	
	public static void setName(String item, String name) {
		// Underscores become spaces, so "Red_Wool" is stored as "Red Wool".
		yaml.set("items."+item.replace(":", "-")+".name", name.replace("_", " "));
		save();
	}
	
	public static String getNamePlural(String item) {
		return yaml.getString("items."+item.replace(":", "-")+".name-plural");
	}
	
	public static void setNamePlural(String item, String name) {
		yaml.set("items."+item.replace(":", "-")+".name-plural", name.replace("_", " "));
		save();
	}
	
	public static String getBuy(String item) {
		return yaml.getString("items."+item.replace(":", "-")+".buy");
	}
	
	public static void setBuy(String item, String buy) {
		yaml.set("items."+item.replace(":", "-")+".buy", buy);
		save();
	}
	
	public static String getSell(String item) {
		return yaml.getString("items."+item.replace(":", "-")+".sell");
	}
	
	public static void setSell(String item, String sell) {
		yaml.set("items."+item.replace(":", "-")+".sell", sell);
		save();
	}
	
	public static int getStock(String item) {
		return yaml.getInt("items."+item.replace(":", "-")+".stock");
	}
	
	public static void setStock(String item, int stock) {
		yaml.set("items."+item.replace(":", "-")+".stock", stock);
		save();
	}
	
	public static String getStockStr(String item) {
		int val = getStock(item.replace(":", "-"));
		// A negative stock shows the localized infinite-stock text; otherwise the number is shown,
		// so 12 becomes "12".
		return val < 0 ? Methods.getLang("numInfStock") : val+"";
	}
}
