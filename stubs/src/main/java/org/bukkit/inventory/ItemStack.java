// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final int typeId;
	private final short durability;
	private int amount;

	public ItemStack(Material type, int amount, short durability) {
		this(type.getId(), amount, durability);
	}

	public ItemStack(int typeId, int amount, short durability) {
		this.typeId = typeId;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return Material.getMaterial(typeId);
	}

	public int getTypeId() {
		return typeId;
	}

	public short getDurability() {
		return durability;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		// An unknown type gives 64 in this stub, unlike Bukkit, which returns -1.
		return getType() == null ? 64 : getType().getMaxStackSize();
	}
}
