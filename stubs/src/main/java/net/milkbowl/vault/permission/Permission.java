// Stand-in for Vault's API, not the real library: only what the plug-in calls.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * This is an interface; Vault's Permission is an abstract class.
 */
public interface Permission {
	boolean has(CommandSender sender, String permission);

	boolean playerHas(Player player, String permission);
}
