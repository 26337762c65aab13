// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit;

/** The materials that the default items.yml names, with their type ids and stack sizes. */
public enum Material {
	/**
	 * Any id not listed here gives null from getMaterial, unlike Bukkit's full list.
	 */
	AIR(0, 0), STONE(1, 64), DIRT(3, 64), COBBLESTONE(4, 64), WOOL(35, 64), DIAMOND(264, 64), ENDER_PEARL(368, 16);

	private final int id;
	private final int maxStackSize;

	Material(int id, int maxStackSize) {
		this.id = id;
		this.maxStackSize = maxStackSize;
	}

	public int getId() {
		return id;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id)
				return m;
		return null;
	}
}
