/*
 * Checks what fgs reload does after each test rewrites a file with write: it merges missing
 * language keys, picks up item names, upgrades or keeps config.yml by its version number and
 * migrates old shop.yml fields. Each test reads back both the rewritten file and the plugin's
 * static state.
 */
package me.bw.finiteglobalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReloadTest extends ServerTest {
	private static final String RELOADED = "FiniteGlobalShop reloaded.";

	@Test
	public void reloadReadsTheFilesAndAddsMissingLanguageKeys() throws Exception {
		// Only errNoPerm is kept; reload must add the other keys while the custom "Nope." text
		// stays in use.
		write("language.yml", "errNoPerm: \"Nope.\"\n");
		write("items.yml", "Rock: '1:0'\n");
		assertEquals(RELOADED, run("fgs reload"));
		assertTrue(read("language.yml").contains("outFgsReload:"));
		// Rock from items.yml resolves to 1:0 even when typed upper-case.
		assertEquals("Added ROCK to the shop.", run("fgs add ROCK 0 0 Rock Rocks 1 1 1"));
		assertTrue(Shop.isInShop("1:0"));
		assertEquals("Nope.", run("Alex: fgs reload"));
		// shop reload answers the same way and needs the same fgs.reload node.
		assertEquals("Nope.", run("Alex: shop reload"));
		run("grant Alex fgs.reload");
		assertEquals(RELOADED, run("Alex: shop reload"));
		assertEquals("Usage: /fgs reload", run("fgs reload x"));
	}

	@Test
	public void anOutdatedConfigIsReplacedWithTheDefaults() throws Exception {
		String defaults = "logTransactions: false\nautoUpdate:\n  enabled: true\nautoUpdater:\n  checkInterval-Mins: 30\nversion-DoNotEdit: 29\n";
		// Version 28 is older than the default 29, so the whole file is replaced and
		// logTransactions true is lost.
		write("config.yml", "logTransactions: true\nautoUpdate:\n  enabled: false\nversion-DoNotEdit: 28\n");
		run("fgs reload");
		assertEquals(defaults, read("config.yml"));
		assertEquals(29, FiniteGlobalShop.config.getInt("version-DoNotEdit"));
		assertTrue(FiniteGlobalShop.config.getBoolean("autoUpdate.enabled"));
		assertEquals(30, FiniteGlobalShop.config.getInt("autoUpdater.checkInterval-Mins"));
		assertFalse(FiniteGlobalShop.logTransactions);
		// A second reload leaves the upgraded file unchanged.
		run("fgs reload");
		assertEquals(defaults, read("config.yml"));
	}

	@Test
	public void aCurrentConfigKeepsItsValuesAndGetsAPositiveInterval() throws Exception {
		// Version 29 is current, so values are kept, but the negative check interval is replaced
		// with 30.
		write("config.yml", "logTransactions: true\nautoUpdater:\n  checkInterval-Mins: -5\nversion-DoNotEdit: 29\n");
		run("fgs reload");
		assertEquals("logTransactions: true\nautoUpdater:\n  checkInterval-Mins: 30\nversion-DoNotEdit: 29\n", read("config.yml"));
		assertTrue(FiniteGlobalShop.logTransactions);
		// With logging on, reload creates transactions.log.
		assertTrue(file("transactions.log").isFile());
	}

	@Test
	public void oldHalfLivesBecomeDepreciationAndMissingFieldsGetDefaults() throws Exception {
		// Item 1-0 has only half-life 64, which becomes amount 64 with percent 0.5; item 4-0 also
		// has a depreciation section, and its amount 3 and percent 0.2 win.
		write("shop.yml", "bank: 5\nitems:\n  1-0:\n    half-life: 64\n    buy: 2\n"
				+ "  4-0:\n    half-life: 10\n    depreciation:\n      amount: 3\n      percent: 0.2\n");
		run("fgs reload");
		assertEquals(64, Shop.getDepamount("1:0"));
		assertEquals(0.5, Shop.getDeppercent("1:0"), 0);
		assertEquals(3, Shop.getDepamount("4:0"));
		assertEquals(0.2, Shop.getDeppercent("4:0"), 0);
		assertEquals("2", Shop.getBuy("1:0"));
		// Fields missing from 1-0 get defaults: sell "-1", an empty name and stock 0.
		assertEquals("-1", Shop.getSell("1:0"));
		assertEquals("", Shop.getName("1:0"));
		assertEquals(0, Shop.getStock("1:0"));
		assertFalse(read("shop.yml").contains("half-life"));
	}
}
