// Stand-in server, not a Minecraft server: it does the host's part for one plug-in and no more. It
// loads the plug-in, registers the stand-in economy and permission providers, runs the scheduler,
// and dispatches console lines, as the console ("fgs get bank") or as a player ("Steve: buy stone 5").
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
	private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
	private final BukkitScheduler scheduler;
	private final ServicesManager services = new ServicesManager();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, StandInPlayer> players = Collections.synchronizedMap(new LinkedHashMap<String, StandInPlayer>());
	private final Console console = new Console();
	public final MemoryEconomy economy = new MemoryEconomy();
	public final MemoryPermission permission = new MemoryPermission();
	private final JavaPlugin plugin;

	/** Loads the plug-in that the loader holds, with a tick of tickMillis, and enables it. */
	public StandInServer(ClassLoader loader, long tickMillis) throws Exception {
		scheduler = new BukkitScheduler(mainThread, tickMillis);
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		for (String name : description.getCommands())
			commands.put(name, new Command(name, description.getUsage(name)));
		services.register(Economy.class, economy);
		services.register(Permission.class, permission);
		Bukkit.setServer(this);
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		// onLoad is never called here; Bukkit calls it before onEnable.
		onMainThread(() -> {
			plugin.onEnable();
			return null;
		});
	}

	/** Usage: java -jar standin-server.jar FiniteGlobalShop.jar, then console lines on standard input. */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar standin-server.jar <plug-in jar>");
			System.exit(2);
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, StandInServer.class.getClassLoader());
		StandInServer server = new StandInServer(loader, 50);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			if (!line.trim().isEmpty())
				server.run(line);
		server.stop();
	}

	/** Dispatches one console line on the main thread; returns what its sender received. */
	public List<String> run(String line) throws Exception {
		return onMainThread(() -> dispatch(line));
	}

	/** Disables the plug-in and ends the scheduler. */
	public void stop() throws Exception {
		onMainThread(() -> {
			plugin.onDisable();
			return null;
		});
		scheduler.shutdown();
		mainThread.shutdownNow();
	}

	/** Everything the named sender (a player, or CONSOLE) has received so far. */
	public List<String> received(String name) {
		Recipient r = name.equals(console.getName()) ? console : (Recipient) player(name);
		synchronized (r.messages) {
			return new ArrayList<String>(r.messages);
		}
	}

	/** The named player, who joins on first mention. */
	public Player player(String name) {
		synchronized (players) {
			if (!players.containsKey(name))
				players.put(name, new StandInPlayer(name));
			return players.get(name);
		}
	}

	private <T> T onMainThread(Callable<T> task) throws Exception {
		return mainThread.submit(task).get();
	}

	private List<String> dispatch(String line) {
		Recipient sender = console;
		int colon = line.indexOf(": ");
		if (colon > 0 && !line.substring(0, colon).contains(" ")) {
			sender = (Recipient) player(line.substring(0, colon));
			line = line.substring(colon + 2);
		}
		int before = sender.messages.size();
		String[] words = line.trim().split("\\s+");
		Command command = commands.get(words[0].toLowerCase());
		try {
			if (command != null) {
				if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
					sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			} else if (sender != console || !hostCommand(words)) {
				sender.sendMessage("Unknown command.");
			}
		} catch (Throwable e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
		synchronized (sender.messages) {
			return new ArrayList<String>(sender.messages.subList(before, sender.messages.size()));
		}
	}

	/**
	 * What the server and its economy and permission plug-ins give the console: give PLAYER
	 * MATERIAL[:DATA] AMOUNT, money PLAYER AMOUNT, grant PLAYER NODE, show PLAYER.
	 */
	private boolean hostCommand(String[] w) {
		if (w[0].equals("give")) {
			String[] item = w[2].split(":");
			Material m = Material.valueOf(item[0].toUpperCase());
			short data = item.length > 1 ? Short.parseShort(item[1]) : 0;
			int amount = Integer.parseInt(w[3]);
			Inventory inv = player(w[1]).getInventory();
			for (int i = 0; i < inv.getSize() && amount > 0; i++) {
				if (inv.getItem(i) == null) {
					inv.setItem(i, new ItemStack(m, Math.min(amount, m.getMaxStackSize()), data));
					amount -= inv.getItem(i).getAmount();
				}
			}
			console.sendMessage("Gave " + w[1] + " " + (Integer.parseInt(w[3]) - amount) + " " + w[2]);
		} else if (w[0].equals("money")) {
			economy.depositPlayer(w[1], Double.parseDouble(w[2]));
			console.sendMessage(w[1] + " has " + economy.getBalance(w[1]));
		} else if (w[0].equals("grant")) {
			permission.grant(w[1], w[2]);
			console.sendMessage("Granted " + w[2] + " to " + w[1]);
		} else if (w[0].equals("show")) {
			StringBuilder inv = new StringBuilder();
			for (ItemStack s : player(w[1]).getInventory().getContents())
				if (s != null)
					inv.append(" ").append(s.getType()).append(":").append(s.getDurability()).append("x").append(s.getAmount());
			console.sendMessage(w[1] + " has " + economy.getBalance(w[1]) + "; inventory, held slot first:" + inv);
		} else {
			return false;
		}
		return true;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		synchronized (players) {
			// A copy taken now, unlike Bukkit's live unmodifiable view; players here never leave.
			return new ArrayList<StandInPlayer>(players.values());
		}
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return services;
	}

	/** Keeps and prints what it receives, marked with its name. */
	static class Recipient implements CommandSender {
		private final String name;
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

		Recipient(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			messages.add(message);
			System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
		}
	}

	static class Console extends Recipient implements ConsoleCommandSender {
		Console() {
			super("CONSOLE");
		}
	}

	/** A player with 36 slots; the held slot is slot 0. */
	static class StandInPlayer extends Recipient implements Player {
		private final Inventory inventory = new Inventory(36);

		StandInPlayer(String name) {
			super(name);
		}

		public Inventory getInventory() {
			return inventory;
		}

		public ItemStack getItemInHand() {
			// The held slot is fixed at 0; in Bukkit the player picks it among the hotbar slots.
			ItemStack held = inventory.getItem(0);
			return held == null ? new ItemStack(Material.AIR, 0, (short) 0) : held;
		}

		public void setItemInHand(ItemStack item) {
			inventory.setItem(0, item);
		}
	}
}
