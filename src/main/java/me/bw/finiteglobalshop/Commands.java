/*
 * Handles the player-facing shop commands: /shop with its help, info, buy and sell subcommands,
 * and the direct /buy and /sell commands, which onCommand routes to the same handlers. Buy and
 * sell both read the shared shop YAML from Shop, check the item key and amount, and price the
 * trade through Methods.getItemPrice. They then move items, stock, bank balance and player money
 * together before messaging the player, notifying permitted players, logging and saving the shop.
 * Item keys are the parsed id:data string with ':' turned into '-', so 35:14 becomes items.35-14.
 * A negative stock or bank stands for an unlimited one.
 */
package me.bw.finiteglobalshop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Commands {
	/**
	 * Sends the message to every online player holding perm except the one whose name matches
	 * exclude; exclude must not be null because its name is read on each pass.
	 */
	public static void broadcastPerm(String message, String perm, Player exclude) {
		for(Player p : Bukkit.getOnlinePlayers())
			if(p.getName().equals(exclude.getName()) == false && Methods.hasPerm(p, perm))
				p.sendMessage(message);
	}
	
	/**
	 * Returns false only for an unknown /shop subcommand or an unrecognised command name, which
	 * lets Bukkit show the command's usage; every handled path returns true, even when the handler
	 * reported an error.
	 */
	public static boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		String name = cmd.getName();
		if(name.equalsIgnoreCase("shop")) {
			if(args.length == 0) {
				showHelp(sender, 1);
				return true;
			}
			String arg = args[0];
			if(arg.equalsIgnoreCase("help")) {
				int page = 1;
				// A non-numeric page is rejected before parsing; with no page argument the first
				// page is shown.
				if(args.length > 1 && !Methods.isInt(args[1])) {
					Methods.sendLang(sender, "errIncParam");
					return true;
				}
				if(args.length > 1)
					page = Integer.parseInt(args[1]);
				showHelp(sender, page);
				return true;
			} else if(arg.equalsIgnoreCase("info")) {
				infoCommand(sender, commandLabel, args);
				return true;
			} else if(arg.equalsIgnoreCase("buy")) {
				// The leading subcommand word is dropped so buyCommand sees the same arguments as
				// a direct /buy, e.g. /shop buy stone 5 becomes [stone, 5]; the word buy itself is
				// passed on as the label used in the transaction log.
				ArrayList<String> newList = new ArrayList<String>(Arrays.asList(args));
				newList.remove(0);
				Commands.buyCommand(sender, arg, newList.toArray(new String[newList.size()]));
				return true;
			} else if(arg.equalsIgnoreCase("sell")) {
				// Same stripping as for buy, with sell passed on as the label.
				ArrayList<String> newList = new ArrayList<String>(Arrays.asList(args));
				newList.remove(0);
				Commands.sellCommand(sender, arg, newList.toArray(new String[newList.size()]));
				return true;
			} 
			return false; // doesn't continue if invalid parameter for main shop command ex: /shop jk
		} else if(name.equalsIgnoreCase("buy")) {
			Commands.buyCommand(sender, commandLabel, args);
			return true;
		} else if(name.equalsIgnoreCase("sell")) {
			Commands.sellCommand(sender, commandLabel, args);
			return true;
		}
		return false;
	}
	
	/**
	 * Shows a help page only for a non-console sender with fgs.shop and exactly one page argument
	 * after the subcommand; other argument counts produce no output, and the console is answered
	 * with errNoPerm.
	 */
	public static void helpCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(!sender.getName().equals(Bukkit.getConsoleSender().getName()) && Methods.hasPerm(sender, "fgs.shop")) {
			if(args.length == 2) { // display page
				if(Methods.isInt(args[1])) {
					showHelp(sender, Integer.parseInt(args[1]));
				} else {
					Methods.sendLang(sender, "errIncParam");
				}
			} 
		} else {
			Methods.sendLang(sender, "errNoPerm");
		}
	}
	
	/**
	 * Methods.getHelpPage returns the page as one string, which is split on newlines so each line
	 * arrives as its own chat message.
	 */
	public static void showHelp(CommandSender sender, int page) {
		for(String line : Methods.getHelpPage(page, false).split("\n"))
			sender.sendMessage(line);
	}
	
	/**
	 * Works in three phases: check the sender, item and amount; clamp the amount to stock and
	 * compare its price with the player's balance; then hand out the items and settle stock, bank
	 * and money for only the items that actually fit.
	 */
	public static void buyCommand(CommandSender sender, String commandLabel, String[] args) {
		YamlConfiguration shop = Shop.getShop();
		if(!(sender instanceof Player)) {
			Methods.sendLang(sender, "errPlayersOnly");
			return;
		}
		Player player = (Player)sender;
		if(!Methods.hasPerm(player, "fgs.shop.buy") || !Methods.hasPerm(player, "fgs.shop")) {
			Methods.sendLang(player, "errNoPerm");
			return;
		}
		if(args.length < 1 || args.length > 2) {
			Methods.sendLang(player, "errIncParam");
			Methods.sendLang(player, "cmdShopBuy");
			return;
		}
		String item = Parser.parseItem(player, args[0]).replace(':','-');
		int amount = 1;
		// all is replaced by the count of that item already in the player's inventory before the
		// numeric check, so the later steps only ever see a plain number.
		if(args.length == 2 && args[1].equalsIgnoreCase("all"))
			args[1] = Methods.itemsInInv(item, player.getInventory()) + "";
		if(item.equals("")) {
			Methods.sendLang(player, "errInvalidItem");
			Methods.sendLang(player, "cmdShopBuy");
			return;
		} else if(args.length == 2 && Methods.isInt(args[1]) == false) {
			Methods.sendLang(player, "errPosInt");
			Methods.sendLang(player, "cmdShopBuy");
			return;
		} else if(!shop.contains("items." + item)) {
			Methods.sendLang(player, "errNotInShop", args[0]);
			return;
		} else if(args.length == 2) {
			// The amount is capped at 2304, which is 36 slots of 64; e.g. all with 3000 items held
			// becomes 2304. Zero or negative results are rejected.
			amount = Math.min((int) Double.parseDouble(args[1]), 64 * 36); // 2304
			if(amount <= 0) {
				Methods.sendLang(player, "errPosInt");
				Methods.sendLang(player, "cmdShopBuy");
				return;
			}
		}
		int itemsInStock = shop.getInt("items." + item + ".stock");
		// Negative stock means unlimited supply and zero means sold out; with finite stock a
		// larger request is cut down, e.g. 20 asked with 10 in stock buys 10.
		boolean infiniteStock = itemsInStock < 0;
		double price = 0;
		double balance = FiniteGlobalShop.economy.getBalance(player.getName());
		if(itemsInStock == 0) {
			Methods.sendLang(player, "errSoldOut");
			return;
		} else if(!infiniteStock && amount > itemsInStock)
			amount = itemsInStock;
		price = Methods.getItemPrice(item, amount, true);
		// A negative price from Methods.getItemPrice marks the item as not for sale.
		if(price < 0) {
			Methods.sendLang(player, "errCantBuy");
			return;
		} else if(price > balance) {
			Methods.sendLang(player, "errNotEnoughMoney");
			return;
		} 
		// let's give the person their items
		String[] splitItem = item.split("-"); 
		// The key's two halves are the numeric material id and the data value, used here as
		// durability.
		Material type = Material.getMaterial(Integer.parseInt(splitItem[0]));
		byte durability = (byte)Integer.parseInt(splitItem[1]);
		int notAdded = Methods.addToInventory(player, type, durability, amount);
		// Items that did not fit in the inventory are not charged: the price is recomputed for the
		// amount actually added, e.g. 64 asked with 14 left over charges for 50.
		int itemsExchanged = amount - notAdded;
		if(itemsExchanged != amount)
			price = Methods.getItemPrice(item, itemsExchanged, true);
		// take out the stock of shop
		if(!infiniteStock)
			shop.set("items." + item + ".stock", itemsInStock - itemsExchanged);
		// add to bank amount in shop.yml first
		double bank = shop.getDouble("bank");
		// The bank is credited before the player is charged, and an unlimited bank is left
		// unchanged.
		if(bank >= 0) { // "negative" value is infinity
			bank += price;
			shop.set("bank", Methods.roundUp(bank, 2));
		}
		// then take out money from player
		FiniteGlobalShop.economy.withdrawPlayer(player.getName(), price);
		if(bank >= 0) { // an extra round up
			shop.set("bank", Methods.roundUp(bank, 2));
		}
		// finally, let's give the player positive feedback!
		boolean plural = itemsExchanged != 1;
		// The item's name or name-plural entry is chosen by the count actually exchanged.
		String itemName = shop.getString("items." + item + ".name" + (plural ? "-plural" : ""));
		Methods.sendLang(sender, "outShopBuy", itemsExchanged + "", itemName, Methods.toCurrencyFormat(price));
		// broadcast msg
		for(Player p : Bukkit.getOnlinePlayers()) // notify important people
			if(p != player && FiniteGlobalShop.permission.has(p, "fgs.notify.buy")) // if notify perm
				Methods.sendLang(p, "outShopBuy-Broadcast", itemsExchanged + "", itemName, Methods.toCurrencyFormat(price));
		// log
		Methods.logTransaction(player, commandLabel, args, Methods.getLang("outShopBuy-Broadcast", itemsExchanged + "", itemName, Methods.toCurrencyFormat(price)), price, itemsExchanged);
		// Stock and bank changes exist only in memory until this save.
		Shop.save();
		return;
	}
	
	/**
	 * Mirrors buyCommand's checks, but compares the price with the shop bank instead of the
	 * player's balance and takes the items from the player's hand and inventory; stock grows only
	 * when finite and the bank shrinks only when finite.
	 */
	public static void sellCommand(CommandSender sender, String commandLabel, String[] args) {
		YamlConfiguration shop = Shop.getShop();
		if(!(sender instanceof Player)) {
			sender.sendMessage("§cYou must be a player to buy and sell in the shop!");
			return;
		}
		Player player = (Player)sender;
		if(!Methods.hasPerm(player, "fgs.shop.sell") || !Methods.hasPerm(player, "fgs.shop")) {
			Methods.sendLang(player, "errNoPerm");
			return;
		}
		if(args.length < 1 || args.length > 2) {
			Methods.sendLang(player, "errIncParam");
			Methods.sendLang(player, "cmdShopSell");
			return;
		}
		String item = Parser.parseItem(player, args[0]).replace(':','-');
		int amount = 1;
		if(args.length == 2 && args[1].equalsIgnoreCase("all"))
			args[1] = Methods.itemsInInv(item, player.getInventory()) + "";
		if(item.equals("")) {
			Methods.sendLang(player, "errInvalidItem");
			Methods.sendLang(player, "cmdShopSell");
			return;
		} else if(args.length == 2 && Methods.isInt(args[1]) == false) {
			Methods.sendLang(player, "errPosInt");
			Methods.sendLang(player, "cmdShopSell");
			return;
		} else if(!shop.contains("items." + item)) {
			Methods.sendLang(player, "errNotInShop", args[0]);
			return;
		} else if(args.length == 2) {
			amount = Math.min((int) Double.parseDouble(args[1]), 64 * 36); // 2304
			if(amount <= 0) {
				Methods.sendLang(player, "errPosInt");
				Methods.sendLang(player, "cmdShopSell");
				return;
			}
		}
		int itemsInStock = shop.getInt("items." + item + ".stock");
		double bank = shop.getDouble("bank");
		double price = Methods.getItemPrice(item, amount, false);
		if(price < 0) {
			Methods.sendLang(player, "errCantSell");
			return;
		} else if(price > bank && !(bank < 0)) { // bank doesn't have enough money
			Methods.sendLang(player, "errBankMoney");
			return;
		}
		String[] splitItem = item.split("-");
		int type = Integer.parseInt(splitItem[0]);
		byte durability = (byte)Integer.parseInt(splitItem[1]);
		// take from the held stack first
		int itemsExchanged = 0;
		// The held stack is drained first; e.g. 5 in hand with 12 requested takes all 5, clears
		// the hand and leaves 7 to remove from the rest of the inventory.
		if(player.getItemInHand().getTypeId() == type && player.getItemInHand().getDurability() == durability) {
			int handItems = player.getItemInHand().getAmount();
			if(handItems >= amount) {
				itemsExchanged += amount;
				handItems -= amount;
				amount = 0;
			} else {
				itemsExchanged += handItems;
				amount -= handItems;
				handItems = 0;
			}
			if(handItems == 0)
				player.setItemInHand(null);
			else
				player.getItemInHand().setAmount(handItems);
		}
		// removeItem returns what it could not remove, keyed by argument index 0, so that
		// shortfall is subtracted: with 7 requested and 2 missing, itemsExchanged ends at 5 + 7 -
		// 2 = 10, and the payout is then recomputed for those 10.
		HashMap<Integer, ItemStack> remaining = player.getInventory().removeItem(new ItemStack(type, amount, durability));
		itemsExchanged += amount;
		if(remaining.size() > 0)
			itemsExchanged -= remaining.get(0).getAmount();
		// adjust price
		price = Methods.getItemPrice(item, itemsExchanged, false);
		// put stock in shop
		if(itemsInStock >= 0)
			shop.set("items." + item + ".stock", itemsInStock + itemsExchanged);
		// give money to player
		FiniteGlobalShop.economy.depositPlayer(player.getName(), price);
		// bank down!
		if(bank >= 0)
			shop.set("bank", Methods.roundUp(bank - price, 2));
		// finally, let's give the player positive feedback!
		boolean plural = itemsExchanged != 1;
		String itemName = shop.getString("items." + item + ".name" + (plural ? "-plural" : ""));
		Methods.sendLang(sender, "outShopSell", itemsExchanged + "", itemName, Methods.toCurrencyFormat(price));
		// broadcast msg
		for(Player p : Bukkit.getOnlinePlayers()) // notify important people
			if(p != player && FiniteGlobalShop.permission.has(p, "fgs.notify.sell")) // if notify perm
				Methods.sendLang(p, "outShopSell-Broadcast", itemsExchanged + "", itemName, Methods.toCurrencyFormat(price));
		// log
		Methods.logTransaction(player, commandLabel, args, Methods.getLang("outShopSell-Broadcast", itemsExchanged + "", itemName, Methods.toCurrencyFormat(price)), price, itemsExchanged);
		Shop.save();
		return;
	}
	
	/**
	 * Expects the full /shop argument array with info still at index 0, so the item is args[1] and
	 * the optional amount args[2]; with no item it shows only the bank. Unlike buy and sell it
	 * accepts the console, though all is expanded only for a player.
	 */
	public static void infoCommand(CommandSender sender, String commandLabel, String[] args) {
		YamlConfiguration shop = Shop.getShop();
		if(sender != Bukkit.getConsoleSender() && !Methods.hasPerm(sender, "fgs.shop") && !Methods.hasPerm(sender, "fgs.shop.info")) {
			Methods.sendLang(sender, "errNoPerm");
			return;
		}
		if(args.length > 3) {
			Methods.sendLang(sender, "errIncParam");
			Methods.sendLang(sender, "cmdShopInfo");
			return;
		} else if(args.length == 1) {
			Methods.sendLang(sender, "outShopInfo", Shop.getBankStr());
			return;
		}
		String item = Parser.parseItem(sender, args[1]).replace(':','-');
		int amount = 1;
		if(args.length == 3 && args[2].equalsIgnoreCase("all") && sender instanceof Player)
			args[2] = Methods.itemsInInv(item, ((Player)sender).getInventory()) + "";
		if(item.equals("")) {
			Methods.sendLang(sender, "errInvalidItem");
			Methods.sendLang(sender, "cmdShopInfo");
			return;
		} else if(args.length == 3 && Methods.isInt(args[2]) == false) {
			Methods.sendLang(sender, "errPosInt");
			Methods.sendLang(sender, "cmdShopInfo");
			return;
		} else if(!shop.contains("items." + item)) {
			Methods.sendLang(sender, "errNotInShop", args[1]);
			return;
		} else if(args.length == 3) {
			amount = Math.min((int) Double.parseDouble(args[2]), 64 * 36); // 2304
			if(amount < 0) {
				Methods.sendLang(sender, "errPosInt");
				Methods.sendLang(sender, "cmdShopInfo");
				return;
			}
		}
		boolean pluralAmount = amount != 1;
		String itemName = shop.getString("items." + item + ".name" + (pluralAmount ? "-plural" : "") );
		double buyPrice = Methods.getItemPrice(item, amount, true);
		double sellPrice = Methods.getItemPrice(item, amount, false);
		Methods.sendLang(sender, "outShopInfoItem-Stock", Shop.getName(item), Shop.getStockStr(item));
		// Buy and sell lines are shown only for the directions whose price is not negative.
		if(buyPrice >= 0)
			Methods.sendLang(sender, "outShopInfoItem-Buy", amount + "", itemName, Methods.toCurrencyFormat(buyPrice));
		if(sellPrice >= 0)
			Methods.sendLang(sender, "outShopInfoItem-Sell", amount + "", itemName, Methods.toCurrencyFormat(sellPrice));
	}
}
