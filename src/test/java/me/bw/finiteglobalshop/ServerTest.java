package me.bw.finiteglobalshop;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * Starts the plug-in in the stand-in server from an empty plugins folder before each test, and
 * stops it after.
 */
public abstract class ServerTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Each test starts with no plug-in files, so the plug-in writes its defaults.
		delete(new File("plugins"));
		server = new StandInServer(getClass().getClassLoader(), 50);
	}

	@After
	public void stopServer() throws Exception {
		// The server is null when a test has already stopped it itself.
		if (server != null)
			server.stop();
	}

	/** Runs a console line; returns what its sender received, without colours, a line a message. */
	protected String run(String line) throws Exception {
		return text(server.run(line));
	}

	/** Messages without colours, a line a message. */
	protected static String text(List<String> messages) {
		return ChatColor.stripColor(String.join("\n", messages));
	}

	protected static File file(String name) {
		return new File(FiniteGlobalShop.pluginDir + name);
	}

	protected static String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	protected static void write(String name, String text) throws IOException {
		Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void delete(File f) {
		// listFiles gives null for a plain or missing file, which ends the recursion; failed
		// deletes are ignored.
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		f.delete();
	}
}
