// Stand-in permission provider for Vault's Permission, registered by the stand-in server: the console
// holds every node, a player the nodes granted to it.
package standin;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class MemoryPermission implements Permission {
	private final Map<String, Set<String>> granted = new ConcurrentHashMap<String, Set<String>>();

	public void grant(String playerName, String node) {
		granted.computeIfAbsent(playerName, name -> ConcurrentHashMap.newKeySet()).add(node);
	}

	public boolean has(CommandSender sender, String node) {
		return sender instanceof ConsoleCommandSender || playerHas((Player) sender, node);
	}

	public boolean playerHas(Player player, String node) {
		return granted.getOrDefault(player.getName(), Collections.<String>emptySet()).contains(node);
	}
}
