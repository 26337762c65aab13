/*
 * Exercises fgs update and the scheduled update check against a JDK HttpServer on loopback, which
 * the JVM's proxy settings route the plugin's requests to. The handler answers the build-info page
 * with the current page field and the jar address with the JAR bytes when jarServed is set; every
 * other request gets 404. Tests change those two fields, or stop the proxy, to steer the outcome,
 * then check the console lines and whether the jar landed in plugins/update. Each test rebuilds
 * the server, so the updater's static state is reset in startProxy.
 */
package me.bw.finiteglobalshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * /fgs update and the scheduled check. The JVM's HTTP proxy settings send the plug-in's requests
 * to a server on loopback that answers the build-info page and the jar.
 */
public class UpdateTest extends ServerTest {
	private static final String PAGE = "/server-mods/finite-global-shop/pages/current-build-info/";
	/**
	 * Version 9.9 is above the plugin's 1.0, so this page reports a newer build with a file link.
	 */
	private static final String NEWER = "<p>[Version] 9.9 [/Version]</p><p>[File]http://files.example/FGS-9.9.jar[/File]</p>";
	/**
	 * Only compared byte for byte with the downloaded file.
	 */
	private static final byte[] JAR = { 'P', 'K', 3, 4, 42 };
	/**
	 * Console replies carry this prefix on each line.
	 */
	private static final String P = "[FiniteGlobalShop] ";
	private static final String CHECKING = P + "Checking for updates...\n";
	private static final String ERR_FETCH = CHECKING + P + "The update information could not be fetched.";
	private static final String DOWNLOAD = CHECKING + P + "A new version was found, downloading it...\n" + P
			+ "The new version was downloaded; it is used after the next restart.";
	private static final File DOWNLOADED = new File("plugins/update/FiniteGlobalShop.jar");
	private HttpServer proxy;
	private String page = NEWER;
	private boolean jarServed = true;

	@Before
	public void startProxy() throws Exception {
		// Port 0 lets the system pick a free port, which is then handed to the proxy setting.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			// Requests sent through a proxy carry the full absolute URI, so the whole address is
			// compared, not just the path.
			byte[] body = uri.equals("http://dev.bukkit.org" + PAGE) ? page.getBytes(StandardCharsets.UTF_8)
					: uri.equals("http://files.example/FGS-9.9.jar") && jarServed ? JAR : null;
			// A length of -1 sends headers with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		proxy.start();
		System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
		// The updater keeps the last downloaded version in a static field that outlives each test,
		// so it is reset here.
		PluginUpdater.curDownloadedVersion = -1;
	}

	@After
	public void stopProxy() {
		proxy.stop(0);
		System.setProperty("http.proxyPort", "9");
	}

	@Test
	public void updateDownloadsANewerVersion() throws Exception {
		assertEquals(DOWNLOAD, run("fgs update"));
		assertArrayEquals(JAR, Files.readAllBytes(DOWNLOADED.toPath()));
	}

	@Test
	public void updateAnswersEachOtherOutcome() throws Exception {
		jarServed = false;
		for (int i = 0; i < 2; i++)
			assertTrue(run("fgs update").endsWith("\n" + P + "The new version could not be downloaded."));
		// 1.0 is not newer than the running 1.0, so nothing is downloaded.
		page = NEWER.replace("9.9", "1.0");
		assertEquals(CHECKING + P + "No new version was found.", run("fgs update"));
		// A version that is not a number, a page without the markers and an unreachable proxy all
		// give the same fetch error.
		page = NEWER.replace("9.9", "nine");
		assertEquals(ERR_FETCH, run("fgs update"));
		page = "<p>No build info here.</p>";
		assertEquals(ERR_FETCH, run("fgs update"));
		proxy.stop(0);
		assertEquals(ERR_FETCH, run("fgs update"));
		assertFalse(DOWNLOADED.exists());
		assertEquals("Usage: /fgs update", run("fgs update now"));
	}

	@Test
	public void playersNeedTheUpdateNode() throws Exception {
		run("grant Alex fgs.admin");
		run("grant Alex fgs.admin.remove");
		// fgs.admin plus an unrelated node is not enough; update needs fgs.admin.update.
		assertEquals("You don't have permission to do that.", run("Alex: fgs update"));
		run("grant Alex fgs.admin.update");
		// A player's messages come without the prefix that console replies carry.
		assertTrue(run("Alex: fgs update").startsWith("Checking for updates...\nA new version was found"));
	}

	@Test
	public void theCheckIsScheduledAndRescheduledOnReload() throws Exception {
		int first = PluginUpdater.taskID;
		assertTrue(server.getScheduler().isQueued(first));
		run("fgs reload");
		// Reload cancels the queued check and queues a new one under a new id.
		assertFalse(server.getScheduler().isQueued(first));
		assertTrue(server.getScheduler().isQueued(PluginUpdater.taskID));
		write("config.yml", read("config.yml").replace("enabled: true", "enabled: false"));
		int second = PluginUpdater.taskID;
		run("fgs reload");
		// With auto-update disabled, reload leaves no task and sets taskID to -1.
		assertEquals(-1, PluginUpdater.taskID);
		assertFalse(server.getScheduler().isQueued(second));
	}

	@Test
	public void theScheduledCheckRunsAfter1200Ticks() throws Exception {
		server.stop();
		// Restarting builds a fresh plugin that schedules its own check.
		server = new StandInServer(getClass().getClassLoader(), 1);
		assertNotEquals(-1, PluginUpdater.taskID);
		// Waits up to 100 × 50 ms for the three console lines of a download.
		for (int i = 0; i < 100 && server.received("CONSOLE").size() < 3; i++)
			Thread.sleep(50);
		assertEquals(DOWNLOAD, text(server.received("CONSOLE")));
		assertArrayEquals(JAR, Files.readAllBytes(DOWNLOADED.toPath()));
	}
}
