package me.bw.finiteglobalshop;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Methods {

	/**
	 * Copy any new keys from the new version file to the old version file
	 */
	public static YamlConfiguration copyNewConfigKeys(YamlConfiguration newConfig, YamlConfiguration oldConfig) {
		// getKeys(true) walks nested paths as well, so a leaf missing under an existing section is
		// added too. Values already in oldConfig are never overwritten, and the same oldConfig
		// object is returned after being changed.
		for (String key : newConfig.getKeys(true))
			if (oldConfig.get(key) == null) {
				oldConfig.set(key, newConfig.get(key));
				System.out.println("[FiniteGlobalShop] Added key to lang file: " + key);
			}
		return oldConfig;
	}
	

	/**
	 * Return true if a String is a valid Integer
	 */
	public static boolean isInt(String i) {
		try { Integer.parseInt(i); return true; } 
		catch (NumberFormatException e) { return false; }
	}
	
	
	/**
	 * Returns whether a command sender has a permission
	 */
	public static boolean hasPerm(CommandSender sender, String perm) {
		return FiniteGlobalShop.permission.has(sender, perm);
	}
	
	
	/**
	 * Counts the items of the given item ID (id or id:data) in an inventory inv
	 */
	public static int itemsInInv(String item, Inventory inv) {
		item = item.replace(":", "-");
		String[] split = item.split("-");
		// A leading separator (":5") or more than one separator gives 0. Both parts must be
		// numeric, because parseInt/parseShort throw on anything else.
		if (split[0].equals("") || split.length > 2) return 0;
		Material m = null;
		short d = 0;
		// With no data part the data value stays 0, so "5" counts only stacks with durability 0.
		if (split.length == 1) m = Material.getMaterial(Integer.parseInt(split[0]));
		else {
			m = Material.getMaterial(Integer.parseInt(split[0]));
			d = Short.parseShort(split[1]);
		}
		int output = 0;
		for (ItemStack is : inv.getContents())
			if (is != null && is.getType() == m && is.getDurability() == d)
				output += is.getAmount();
		return output;
	}
	
	
	public static boolean isDouble(String i) {
		try { Double.parseDouble(i); return true; } 
		catch (NumberFormatException e) { return false; }
	}
	
	
	/**
	 * Get a language file entry and replace variables in the form of %%#, where the following
	 * arguments designate what is to be put in place of the variables. Returns [error-langMissing]
	 * if no lang file entry was found.
	 */
	public static String getLang(String entry, String ... x) {
		String val = FiniteGlobalShop.langConfig.getString(entry);
		// A missing entry yields this placeholder instead of null, so callers can always replace
		// and send the result.
		if (val == null) val = "[error-langMissing: " + entry + "]";
		else if (x.length > 0)
			for (int i = 0; i < x.length; ++i)
				val = val.replace("%%" + i, x[i]);
		// This runs after substitution, so '&' inside the arguments is turned into a color code
		// too.
		return val.replace("&", "§");
	}
	
	
	/**
	 * Get a language file entry. Returns [error-langMissing] if no lang file entry was found.
	 */
	public static String getLang(String entry) {
		return getLang(entry, new String[0]);
	}
	
	
	/**
	 * Sends the sender the specified entry from the language file, if the lang file entry is not blank
	 */
	public static void sendLang(CommandSender sender, String    lang) {
		String message = Methods.getLang(lang);
		// An entry set to "" silences the message; a missing entry still sends the placeholder.
		if (!message.equals("")) sender.sendMessage(message);
	}
	
	
	/**
	 * Sends the sender the specified entry from the language file, if the lang file entry is not blank
	 */
	public static void sendLang(CommandSender sender, String lang, String ... x) {
		String message = Methods.getLang(lang, x);
		if (!message.equals("")) sender.sendMessage(message);
	}
	
	
	/**
	 * Get and format a help page from its number
	 */
	public static String getHelpPage(int n, boolean admin) {
		List<String> helpPages = FiniteGlobalShop.langConfig.getStringList(admin ? "adminHelpPages" : "shopHelpPages");
		// Page numbers out of range fall back to page 1.
		if (helpPages.size() < n || n < 1) n = 1;
		// %%0 is the current page and %%1 is the page count.
		return helpPages.get(n-1).replace("%%0", n + "").replace("%%1", helpPages.size() + "").replace("&", "§");
	}
	
	
	/**
	 * Logs a transaction to file
	 * @param p Player the transaction was for
	 * @param label Command label used
	 * @param args Arguments of the command
	 * @param transactionMessage Message to display regarding the transaction -- whether it passed or failed, etc
	 * @param money Money exchanged
	 * @param change Items exchanged
	 */
	public static void logTransaction(Player p, String label, String[] args, String transactionMessage, double money, int change) {
		if (!FiniteGlobalShop.logTransactions) return;
		
		File f = FiniteGlobalShop.transactionsFile;
		
		String command = label + " " + StringUtils.join(args, " ");
		
		try {
			// The true flag appends, so entries pile up in one file, each ending with a blank
			// line.
			BufferedWriter output = new BufferedWriter(new FileWriter(f, true));
			output.write("[" + p.getName() + "] /" + command + "\n" + 
					ChatColor.stripColor(transactionMessage) + "\nMoney exchanged: " +
					money + "\nItems exchanged: " + change + "\n\n");
			output.close();
		} catch (IOException e) {e.printStackTrace();}
	}
	
	
	/**
	 * Returns the total for qty units, 0 when qty <= 0, and -1 for an unknown item or an invalid
	 * price.
	 */
	public static double getItemPrice(String item, int qty, boolean buy) {
		if (qty <= 0) return 0;
		YamlConfiguration shop = Shop.getShop();
		
		String field = buy ? "buy" : "sell";
		item         = Parser.parseItem(item);
		item         = item.replace(":", "-");
		if (item.equals("")) return -1;
		double defPrice = 0;
		double basePrice = Parser.parsePrice(shop.getString("items." + item + "." + field), item); // this is the equation
		double decrAmt  = shop.getDouble   ("items." + item + ".depreciation.amount");
		double decrPer  = shop.getDouble   ("items." + item + ".depreciation.percent");
		
		if (basePrice < 0) return -1;
		int stock  = shop.getInt("items." + item + ".stock");
		
		// Negative stock, a depreciation amount <= 0 or a negative percent turns depreciation off,
		// giving a flat basePrice per unit.
		if (stock < 0 || decrAmt <= 0 || decrPer < 0) return basePrice * qty;
		
		// Example: base 10, percent 0.5, amount 1. Buying 2 at stock 2 prices the units at
		// exponents 1 and 0, so 5 + 10 = 15. Selling 2 at stock 0 prices them at exponents 2 and
		// 1, so 2.5 + 5 = 7.5.
		if (buy) --stock;
		// Each unit costs basePrice * (1 - decrPer)^(stock / decrAmt), with the stock
		// counted for that unit; when selling, the units being sold are counted as well.
		int sell = buy ? 0 : qty;
		
		for (int i = 0; i < qty; ++i) {
			double factor = (stock + sell - i) / decrAmt;
			// The floor applies to each unit, so a large stock never drives a unit to zero.
			defPrice += Math.max(basePrice * Math.pow((1-decrPer), factor), .01); // 1 cent minimum per item
		}
		
		defPrice = roundUp(defPrice, 2);
		if (defPrice < 0) return -1;
		return defPrice;
	}
	
	
	/**
	 * Rounds up to the given number of places, leaving exact values unchanged. Example: 16.451
	 * with 2 places gives 1645.1 + 1, truncated to 1646, so 16.46.
	 */
	public static double roundUp(double i, int places) {
		double decimals = Math.pow(10, places);
		double scaled = i * decimals;
		if ((long)scaled == scaled) return i;
		return (long)(scaled + 1.0) / decimals;
	}
	
	
	public static String toCurrencyFormat(double i) {
		// Rounding to whole cents before splitting keeps the two parts consistent. Example: 3.456
		// becomes 346 cents, so "3" and "46".
		long cents = Math.round(i * 100);
		String whole = cents / 100 + "";
		String fraction = String.format("%02d", cents % 100);
		
		return Methods.getLang("currencyFormat", whole, fraction);
	}
	
	
	/**
	 * Add items to an inventory. Returns excess items
	 * @param p Player to add items to
	 * @param m Material of items to add
	 * @param d Durability of item to add
	 * @param qty Quantity of items to add
	 * @return Excess items (qty that were not stored)
	 */
	public static int addToInventory(Player p, Material m, byte d, int qty) {
		int max = new ItemStack(m, 1, d).getMaxStackSize();
		Inventory inv = p.getInventory();
		ItemStack hand = p.getItemInHand();
		// The held slot is filled first, whether it is empty or holds the same item and data.
		if (hand.getType() == Material.AIR || (hand.getType() == m && hand.getDurability() == d)) {
			int diff = Math.min(qty, max - (hand == null ? 0 : hand.getAmount()));
			if (diff > 0) {
				p.setItemInHand(new ItemStack(m, diff + (hand.getType() == Material.AIR ? 0 : hand.getAmount()), d));
				qty -= diff;
			}
		}
		
		for (int i = 0; i < inv.getSize(); ++i) {
			ItemStack cur = inv.getItem(i);
			// The held slot is in this range too. After the step above it is full, holds another
			// item, or qty is 0, so it gets nothing more.
			if (cur == null || cur.getType() == Material.AIR || (cur.getType() == m && cur.getDurability() == d)) {
				int diff = Math.min(qty, max - (cur == null ? 0 : cur.getAmount()));
				if (diff > 0) {
					inv.setItem(i, new ItemStack(m, diff + (cur == null || cur.getType() == Material.AIR ? 0 : cur.getAmount()), d));
					qty -= diff;
				}
			}
			// Whatever is still left in qty is returned as the amount that did not fit.
			if (qty == 0) break;
		}
		
		return qty;
	}
}
