// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public interface Player extends CommandSender {
	Inventory getInventory();

	/** The stack in the held slot of the inventory; an empty hand is an AIR stack. */
	ItemStack getItemInHand();

	/** Puts a stack into the held slot; null empties it. */
	void setItemInHand(ItemStack item);
}
