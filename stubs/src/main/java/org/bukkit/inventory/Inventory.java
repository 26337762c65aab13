// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;

/** Slots hold a stack or null. */
public class Inventory {
	private final ItemStack[] slots;

	public Inventory(int size) {
		slots = new ItemStack[size];
	}

	public ItemStack[] getContents() {
		return slots.clone();
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int index) {
		return slots[index];
	}

	public void setItem(int index, ItemStack item) {
		slots[index] = item;
	}

	/** Takes each stack's type, data and amount from the slots in order; returns what could not be removed, keyed by argument index. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			ItemStack wanted = items[i];
			int amount = wanted.getAmount();
			for (int s = 0; s < slots.length && amount > 0; s++) {
				ItemStack cur = slots[s];
				if (cur != null && cur.getTypeId() == wanted.getTypeId() && cur.getDurability() == wanted.getDurability()) {
					int taken = Math.min(amount, cur.getAmount());
					amount -= taken;
					cur.setAmount(cur.getAmount() - taken);
					if (cur.getAmount() == 0)
						slots[s] = null;
				}
			}
			if (amount > 0)
				left.put(i, new ItemStack(wanted.getTypeId(), amount, wanted.getDurability()));
		}
		return left;
	}
}
