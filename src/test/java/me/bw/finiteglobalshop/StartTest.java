/*
 * Starting from an empty plugins folder writes the four YAML files but no transaction log, and
 * stopping the server saves in-memory shop changes.
 */
package me.bw.finiteglobalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends ServerTest {
	@Test
	public void enablesFromAnEmptyFolderAndSavesOnStop() throws Exception {
		for (String name : new String[] { "config.yml", "shop.yml", "language.yml", "items.yml" })
			assertTrue(name, file(name).isFile());
		assertFalse(file("transactions.log").exists());
		assertEquals(1.0, FiniteGlobalShop.version, 0);
		assertEquals("FiniteGlobalShop reloaded.", run("fgs reload"));
		Shop.getShop().set("bank", 7.5);
		server.stop();
		// The null keeps ServerTest.stopServer from stopping it again.
		server = null;
		assertTrue(read("shop.yml").contains("bank: 7.5"));
	}
}
