/*
 * Runs the admin side of the shop command: the first argument picks a subcommand (get, set, add,
 * remove, update or help), and get and set then branch again on a field name in the second
 * argument. Each branch checks in the same order: the permission node for that branch, then the
 * exact argument count, then Parser.parseItem and any number format, and only then Shop
 * membership. Valid requests read or write item data through Shop's static methods. Every reply
 * goes out through Methods.sendLang as a language key, and malformed input gets the usage key for
 * that branch. The class keeps no state of its own.
 */
package me.bw.finiteglobalshop;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminCommands
{
	/**
	 * Entry point for the admin command, with args[0] as the subcommand. Every path returns true,
	 * whether the request succeeded, was refused or was malformed. The only exit besides the final
	 * return is the top-level permission refusal.
	 */
	public static boolean onCommand(final CommandSender sender, final Command cmd, final String commandLabel, final String[] args)
	{
		// Console and other non-player senders get null here, so the fgs.admin gate below applies
		// only to players. The per-subcommand checks go through Methods.hasPerm with the sender
		// itself.
		final Player player = (sender instanceof Player) ? ((Player) sender) : null;
		if (player != null && !FiniteGlobalShop.permission.playerHas(player, "fgs.admin"))
		{
			Methods.sendLang(sender, "errNoPerm");
			return true;
		}
		// With no arguments the sender gets help page 0, the same as plain "help" or an unknown
		// subcommand.
		if (args.length == 0)
		{
			showHelp(sender, 0);
		}
		else if (args[0].equalsIgnoreCase("get"))
		{
			if (!Methods.hasPerm(sender, "fgs.admin.get"))
			{
				Methods.sendLang(sender, "errNoPerm");
			}
			else if (args.length <= 1)
			{
				Methods.sendLang(sender, "cmdFgsGet");
			}
			else if (args[1].equalsIgnoreCase("bank"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.get.bank"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 2)
				{
					Methods.sendLang(sender, "cmdFgsGetBank");
				}
				else
				{
					Methods.sendLang(sender, "outFgsGetBank", Shop.getBankStr());
				}
			}
			else if (args[1].equalsIgnoreCase("depamount"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.get.depamount"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 3)
				{
					Methods.sendLang(sender, "cmdFgsGetDepamount");
				}
				else
				{
					// An empty result means the argument could not be resolved to an item, so the
					// usage text is shown again. It is not treated as an item that is missing from
					// the shop.
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals(""))
					{
						Methods.sendLang(sender, "cmdFgsGetDepamount");
					}
					else if (!Shop.isInShop(item))
					{
						// The error echoes the raw argument as the player typed it, not the
						// resolved item key.
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						// Concatenating with "" turns the numeric depreciation amount into the
						// string that sendLang takes.
						Methods.sendLang(sender, "outFgsGetDepamount", args[2], Shop.getDepamount(item) + "");
					}
				}
			}
			else if (args[1].equalsIgnoreCase("deppercent"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.get.deppercent"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 3)
				{
					Methods.sendLang(sender, "cmdFgsGetDeppercent");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals(""))
					{
						Methods.sendLang(sender, "cmdFgsGetDeppercent");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						Methods.sendLang(sender, "outFgsGetDeppercent", args[2], Shop.getDeppercent(item) + "");
					}
				}
			}
			else if (args[1].equalsIgnoreCase("name"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.get.name"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 3)
				{
					Methods.sendLang(sender, "cmdFgsGetName");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals(""))
					{
						Methods.sendLang(sender, "cmdFgsGetName");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						// One reply shows both names, the singular and then the plural.
						Methods.sendLang(sender, "outFgsGetName", args[2], Shop.getName(item), Shop.getNamePlural(item));
					}
				}
			}
			else if (args[1].equalsIgnoreCase("buy"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.get.buy"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 3)
				{
					Methods.sendLang(sender, "cmdFgsGetBuy");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals(""))
					{
						Methods.sendLang(sender, "cmdFgsGetBuy");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						// The buy value is passed as it is, because prices are kept as text. The
						// set and add branches write them from the raw argument strings.
						Methods.sendLang(sender, "outFgsGetBuy", args[2], Shop.getBuy(item));
					}
				}
			}
			else if (args[1].equalsIgnoreCase("sell"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.get.sell"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 3)
				{
					Methods.sendLang(sender, "cmdFgsGetSell");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals(""))
					{
						Methods.sendLang(sender, "cmdFgsGetSell");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						Methods.sendLang(sender, "outFgsGetSell", args[2], Shop.getSell(item));
					}
				}
			}
			else if (args[1].equalsIgnoreCase("stock"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.get.stock"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 3)
				{
					Methods.sendLang(sender, "cmdFgsGetStock");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals(""))
					{
						Methods.sendLang(sender, "cmdFgsGetStock");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						Methods.sendLang(sender, "outFgsGetStock", args[2], Shop.getStockStr(item));
					}
				}
			}
			else
			{
				Methods.sendLang(sender, "cmdFgsGet");
			}
		}
		else if (args[0].equalsIgnoreCase("set"))
		{
			if (!Methods.hasPerm(sender, "fgs.admin.set"))
			{
				Methods.sendLang(sender, "errNoPerm");
			}
			else if (args.length <= 1)
			{
				Methods.sendLang(sender, "cmdFgsSet");
			}
			else if (args[1].equalsIgnoreCase("bank"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.set.bank"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 3)
				{
					Methods.sendLang(sender, "cmdFgsSetBank");
				}
				else if (Methods.isDouble(args[2]))
				{
					// Any negative input collapses to the single value -1; for example "-50" is
					// stored as -1. The reply reads back getBankStr, so it shows the stored value
					// rather than the typed one.
					double bank = Double.parseDouble(args[2]);
					if (bank < 0)
					{
						bank = -1;
					}
					Shop.setBank(bank);
					Methods.sendLang(sender, "outFgsSetBank", Shop.getBankStr());
				}
				else
				{
					Methods.sendLang(sender, "cmdFgsSetBank");
				}
			}
			else if (args[1].equalsIgnoreCase("depamount"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.set.depamount"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 4)
				{
					Methods.sendLang(sender, "cmdFgsSetDepamount");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					// The item and the integer format are checked before shop membership, so a
					// malformed amount gets usage text even when the item is not listed.
					if (item.equals("") || !Methods.isInt(args[3]))
					{
						Methods.sendLang(sender, "cmdFgsSetDepamount");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						int depAmount = Integer.parseInt(args[3]);
						// A negative depreciation amount is clamped to 0 rather than rejected. The
						// reply reads the value back from Shop, so it shows what was actually
						// stored.
						if (depAmount < 0)
						{
							depAmount = 0;
						}
						Shop.setDepamount(item, depAmount);
						Methods.sendLang(sender, "outFgsSetDepamount", args[2], Shop.getDepamount(item) + "");
					}
				}
			}
			else if (args[1].equalsIgnoreCase("deppercent"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.set.deppercent"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 4)
				{
					Methods.sendLang(sender, "cmdFgsSetDeppercent");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals("") || !Methods.isDouble(args[3]))
					{
						Methods.sendLang(sender, "cmdFgsSetDeppercent");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						double depPercent = Double.parseDouble(args[3]);
						// As with depamount, negatives are clamped to 0. There is no upper clamp,
						// so 150 is stored as 150.
						if (depPercent < 0)
						{
							depPercent = 0;
						}
						Shop.setDeppercent(item, depPercent);
						Methods.sendLang(sender, "outFgsSetDeppercent", args[2], Shop.getDeppercent(item) + "");
					}
				}
			}
			else if (args[1].equalsIgnoreCase("name"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.set.name"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 5)
				{
					// Exactly five arguments are needed: set name <item> <singular> <plural>.
					// Arguments are split on spaces, so each name must be a single word.
					Methods.sendLang(sender, "cmdFgsSetName");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals(""))
					{
						Methods.sendLang(sender, "cmdFgsSetName");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						// Unlike the numeric setters, the reply echoes the typed names instead of
						// reading them back from Shop.
						Shop.setName(item, args[3]);
						Shop.setNamePlural(item, args[4]);
						Methods.sendLang(sender, "outFgsSetName", args[2], args[3], args[4]);
					}
				}
			}
			else if (args[1].equalsIgnoreCase("buy"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.set.buy"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 4)
				{
					Methods.sendLang(sender, "cmdFgsSetBuy");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					// Price validation takes the resolved item as context and runs before the
					// membership check, so an invalid price gets usage text even for items that
					// are not listed.
					if (item.equals("") || !Parser.isValidPrice(args[3], item))
					{
						Methods.sendLang(sender, "cmdFgsSetBuy");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						Shop.setBuy(item, args[3]);
						Methods.sendLang(sender, "outFgsSetBuy", args[2], args[3]);
					}
				}
			}
			else if (args[1].equalsIgnoreCase("sell"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.set.sell"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 4)
				{
					Methods.sendLang(sender, "cmdFgsSetSell");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals("") || !Parser.isValidPrice(args[3], item))
					{
						Methods.sendLang(sender, "cmdFgsSetSell");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						Shop.setSell(item, args[3]);
						Methods.sendLang(sender, "outFgsSetSell", args[2], args[3]);
					}
				}
			}
			else if (args[1].equalsIgnoreCase("stock"))
			{
				if (!Methods.hasPerm(sender, "fgs.admin.set.stock"))
				{
					Methods.sendLang(sender, "errNoPerm");
				}
				else if (args.length != 4)
				{
					Methods.sendLang(sender, "cmdFgsSetStock");
				}
				else
				{
					final String item = Parser.parseItem(sender, args[2]);
					if (item.equals("") || !Methods.isInt(args[3]))
					{
						Methods.sendLang(sender, "cmdFgsSetStock");
					}
					else if (!Shop.isInShop(item))
					{
						Methods.sendLang(sender, "errNotInShop", args[2]);
					}
					else
					{
						// Negative stock collapses to -1, so "-5" is stored as -1. Zero stays 0,
						// and the reply reads back getStockStr.
						int stock = Integer.parseInt(args[3]);
						if (stock < 0)
						{
							stock = -1;
						}
						Shop.setStock(item, stock);
						Methods.sendLang(sender, "outFgsSetStock", args[2], Shop.getStockStr(item));
					}
				}
			}
			else
			{
				Methods.sendLang(sender, "cmdFgsSet");
			}
		}
		else if (args[0].equalsIgnoreCase("add"))
		{
			if (!Methods.hasPerm(sender, "fgs.admin.add"))
			{
				Methods.sendLang(sender, "errNoPerm");
			}
			else if (args.length != 9)
			{
				// Nine arguments in this order: add <item> <depamount> <deppercent> <name>
				// <plural> <buy> <sell> <stock>, that is, args[1] through args[8].
				Methods.sendLang(sender, "cmdFgsAdd");
			}
			else
			{
				final String item = Parser.parseItem(sender, args[1]);
				// Only the item and the three numeric fields can reject the command. No isInShop
				// check is made, so the same setters run whether or not the item is already
				// listed.
				if (item.equals("") || !Methods.isInt(args[2]) || !Methods.isDouble(args[3]) || !Methods.isInt(args[8]))
				{
					Methods.sendLang(sender, "cmdFgsAdd");
				}
				else
				{
					// The same clamps as the individual set branches apply: depreciation values
					// below 0 become 0, and stock below 0 becomes -1.
					int depAmount = Integer.parseInt(args[2]);
					double depPercent = Double.parseDouble(args[3]);
					int stock = Integer.parseInt(args[8]);
					if (depAmount < 0)
					{
						depAmount = 0;
					}
					if (depPercent < 0)
					{
						depPercent = 0;
					}
					if (stock < 0)
					{
						stock = -1;
					}
					Shop.setDepamount(item, depAmount);
					Shop.setDeppercent(item, depPercent);
					Shop.setName(item, args[4]);
					Shop.setNamePlural(item, args[5]);
					Shop.setBuy(item, args[6]);
					Shop.setSell(item, args[7]);
					Shop.setStock(item, stock);
					// Prices are written first and then replaced with "-1" if isValidPrice rejects
					// them, rather than rejecting the whole add. For example, a bad buy price with
					// a good sell price still adds the item, with buy stored as "-1".
					if (!Parser.isValidPrice(args[6], item))
					{
						Shop.setBuy(item, "-1");
					}
					if (!Parser.isValidPrice(args[7], item))
					{
						Shop.setSell(item, "-1");
					}
					Methods.sendLang(sender, "outFgsAdd", args[1]);
				}
			}
		}
		else if (args[0].equalsIgnoreCase("remove"))
		{
			if (!Methods.hasPerm(sender, "fgs.admin.remove"))
			{
				Methods.sendLang(sender, "errNoPerm");
			}
			else if (args.length != 2)
			{
				Methods.sendLang(sender, "cmdFgsRemove");
			}
			else
			{
				final String item = Parser.parseItem(sender, args[1]);
				if (item.equals(""))
				{
					Methods.sendLang(sender, "cmdFgsRemove");
				}
				else
				{
					// Remove does not check isInShop first, and the confirmation is sent for any
					// item that resolves.
					Shop.removeItem(item);
					Methods.sendLang(sender, "outFgsRemove", args[1]);
				}
			}
		}
		else if (args[0].equalsIgnoreCase("update"))
		{
			if (!Methods.hasPerm(sender, "fgs.admin.update"))
			{
				Methods.sendLang(sender, "errNoPerm");
			}
			else if (args.length != 1)
			{
				// Update takes no further arguments. Any extra word gets the usage text instead of
				// running the updater.
				Methods.sendLang(sender, "cmdFgsUpdate");
			}
			else
			{
				PluginUpdater.update(sender);
			}
		}
		else if (args[0].equalsIgnoreCase("help"))
		{
			if (args.length == 1)
			{
				showHelp(sender, 0);
			}
			else if (args.length == 2)
			{
				if (Methods.isInt(args[1]))
				{
					// The page number is passed on unchecked, including 0 or a negative number.
					// getHelpPage decides what an out-of-range page yields.
					showHelp(sender, Integer.parseInt(args[1]));
				}
				else
				{
					Methods.sendLang(sender, "cmdFgsHelp");
				}
			}
		}
		else
		{
			// An unknown subcommand falls back to help page 0 rather than an error message.
			showHelp(sender, 0);
		}
		return true;
	}
	
	/**
	 * getHelpPage returns the whole page as one newline-separated string, which is split so that
	 * each line goes out as its own message. The true argument is passed as it stands.
	 */
	public static void showHelp(final CommandSender sender, final int page)
	{
		for (final String s : Methods.getHelpPage(page, true).split("\n"))
		{
			sender.sendMessage(s);
		}
	}
}
