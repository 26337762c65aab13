package me.bw.finiteglobalshop;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Parser {
	/**
	 * Parses an item name (or item ID) into the form "id:data". "this" stands for
	 * the item in the player's hand. Returns a blank string ("") if the item type
	 * was not found or the item name specified did not exist.
	 */
	public static String parseItem(CommandSender sender, String toParse) {
		// "this" resolves to the held item only for players; for other senders it falls through
		// and gives "".
		if (sender instanceof Player && toParse.equalsIgnoreCase("this")) { 
			ItemStack i = ((Player)sender).getItemInHand();
			return i.getTypeId() + ":" + i.getDurability();
		}
		return parseItem(toParse);
	}
	
	/**
	 * Parses an item name (or item ID) into the form "id:data". Returns a blank
	 * string ("") if the item type was not found or the item name specified did
	 * not exist.
	 */
	public static String parseItem(String toParse) {
		if (toParse.equalsIgnoreCase("this")) return "";
		
		YamlConfiguration items = FiniteGlobalShop.itemsConfig;
		String result = "";
		// '-' is accepted as well as ':' between id and data.
		toParse = toParse.replace("-", ":"); // allow users to enter item ID's like "43-0"
		
		if (toParse.contains(":")) {
			// Exactly one separator is required; anything else leaves the result "".
			if (toParse.length() - toParse.replace(":", "").length() == 1) {
				String[] split = toParse.split(":");
				if (Methods.isInt(split[1])) {
					// With an alias, the id is taken from the alias and the data from the input.
					if (items.contains(split[0].toLowerCase()))
						result = items.getString(split[0].toLowerCase()).split(":")[0] + ":" + Integer.parseInt(split[1]);
					else if (Methods.isInt(split[0])) result = Integer.parseInt(split[0]) + ":" + Integer.parseInt(split[1]);
				}
			}
		}
		else if (Methods.isInt(toParse)) result = Integer.parseInt(toParse) + ":0";
		else if (items.contains(toParse.toLowerCase())) result = parseItem(items.getString(toParse.toLowerCase()));
		
		// The items config can remap an exact "id-data" or a whole id ("id-*") to another entry,
		// which is resolved again. An exact mapping wins over the wildcard.
		String item = result.replace(":", "-");
		String wildcardItem = item.split("-")[0] + "-*";
		if (items.contains(item)) result = parseItem(items.getString(item));
		// Compare the unparsed alias with the result; parsing it first would recurse
		// endlessly and cause a StackOverflowError.
		else if (items.contains(wildcardItem) && !items.getString(wildcardItem).replace("-", ":").equals(result)) result = parseItem(items.getString(wildcardItem));
		
		return result;
	}
	
	/**
	 * Returns true if <code>price</code> can be parsed using 
	 * {@link #parsePrice(String price, String item)}
	 */
	public static boolean isValidPrice(String price, String item) {
		// A plain number counts as valid even when the item has no shop entry, for which
		// parsePrice returns -1.
		if (Methods.isDouble(price)
		|| parsePrice(price, item) != -1)
			return true;
		return false;
	}
	
	/**
	 * Returns the formal value of the price expression, or -1 if the expression is
	 * invalid or messed up somewhere.
	 */
	public static double parsePrice(String toParse, String item) {
		YamlConfiguration shop;
		item = Parser.parseItem(item);
		item = item.replace(":", "-");
		double price = 0;
		if (item.equals("")) return -1;
		shop = Shop.getShop();
		// Any expression evaluated for an item with no shop entry is invalid.
		if (!shop.contains("items." + item)) return -1;
		toParse = toParse.replace(" ", "");
		
		
		// The expression is a sum of '+'-separated terms, each optionally prefixed "P%". Example:
		// "50%buy+2" is half this item's buy price plus 2.
		for (String s : toParse.split("\\+")) {
			double percent = 1; // percent of that sub-price to take for this iteration
			if (s.contains("%")) {
				// Exactly one '%' with a numeric part before it is allowed.
				if (s.split("%").length != 2 || !Methods.isDouble(s.split("%")[0])) return -1;
				percent = Double.parseDouble(s.split("%")[0]) / 100;
				s = s.split("%")[1];
			}
			
			// Plain numbers are checked first, so decimals like "1.5" are not split on their
			// period.
			if (!Methods.isDouble(s)) {
				String[] splitByPeriod = s.split("\\.");
				int periodCount = splitByPeriod.length - 1;
				// example syntax: items.43.buy, items.Cobblestone.buy,
				// stone.buy, sell, 50%buy, vars.varName
				
				if (splitByPeriod[0].equals("vars")) price += shop.getDouble(s);
				
				// Price of this item: "buy" or "sell"
				else if (periodCount == 0) {
					// "buy" or "sell" alone refers to this same item's other price field,
					// evaluated recursively.
					if (s.equalsIgnoreCase("buy") || s.equalsIgnoreCase("sell")) {
						double add = parsePrice(shop.getString("items." + item + "." + s.toLowerCase()), item) * percent;
						// One invalid term makes the whole expression invalid.
						if (add < 0) return -1;
						price += add;
					}
					else return -1;
				}
				else if (periodCount == 1) {
					// Item ID or item name:
					String parsedItem = parseItem(splitByPeriod[0]);
					parsedItem = parsedItem.replace(":", "-");
					// If the item parsed didn't work or the item doesn't have
					// a valid option after the period, then return invalid
					if (parsedItem == ""
					|| (!splitByPeriod[1].equalsIgnoreCase("buy") 
						&& !splitByPeriod[1].equalsIgnoreCase("sell")))
						return -1;
					double add = parsePrice(shop.getString("items." + parsedItem + "." + splitByPeriod[1].toLowerCase()), parsedItem) * percent;
					if (add < 0) return -1;
					price += add;
				}
				// Item price referenced from the "items" directory,
				// in the form of: items.diamond-0.buy
				else if (periodCount == 2) {
					// Item ID or item name:
					String parsedItem = parseItem(splitByPeriod[1]);
					parsedItem = parsedItem.replace(":", "-");
					// If the item parsed didn't work or the item doesn't have
					// a valid option after the period, then return invalid
					if (!splitByPeriod[0].equalsIgnoreCase("items") || parsedItem == ""
					|| (!splitByPeriod[2].equalsIgnoreCase("buy") 
						&& !splitByPeriod[2].equalsIgnoreCase("sell")))
						return -1;
					double add = parsePrice(shop.getString("items." + parsedItem + "." + splitByPeriod[2].toLowerCase()), parsedItem) * percent;
					if (add < 0) return -1;
					price += add;
				}
				else return -1;
			}
			else {
				// Negative literals are rejected.
				double d = Double.parseDouble(s);
				if (d < 0) return -1;
				price += d * percent;
			}
		}
		
		if (price < 0) return -1;
		return price;
	}
	
}
