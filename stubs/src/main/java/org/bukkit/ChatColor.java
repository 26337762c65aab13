// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit;

public final class ChatColor {
	/** Removes the colour and format codes, a section sign and one code character each. */
	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
	}
}
