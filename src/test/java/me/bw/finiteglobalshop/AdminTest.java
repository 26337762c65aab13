/*
 * Drives the fgs admin commands through run and checks both the reply text and what the shop kept,
 * through Shop's static getters and the saved shop.yml. Before each test stockTheShop adds stone
 * and cobblestone and sets the bank to 100. Commands name items by name, but Shop is queried by
 * id:data keys such as "1:0", and shop.yml writes those keys as "1-0". Buy and sell prices are
 * kept as strings because they may be expressions that refer to other prices or variables.
 */
package me.bw.finiteglobalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The admin commands, from the console unless a player is named. */
public class AdminTest extends ServerTest {
	@Before
	public void stockTheShop() throws Exception {
		// The arguments after the item follow the add usage order: depamount 64, deppercent 0.5,
		// name, plural name, buy 2, sell 1, stock 100.
		run("fgs add stone 64 0.5 Stone Stones 2 1 100");
		// A stock of -1 is read back as unlimited, as the get stock test shows.
		run("fgs add cobblestone 0 0 Cobblestone Cobblestone 1 0.5 -1");
		run("fgs set bank 100");
	}

	@Test
	public void getAnswersTheStoredValues() throws Exception {
		assertEquals("Bank: $100.00", run("fgs get bank"));
		assertEquals("stone loses value every 64 in stock.", run("fgs get depamount stone"));
		assertEquals("stone loses 0.5 of its value each time.", run("fgs get deppercent stone"));
		assertEquals("stone is called Stone, plural Stones.", run("fgs get name stone"));
		assertEquals("stone buy price: 2", run("fgs get buy stone"));
		assertEquals("stone sell price: 1", run("fgs get sell stone"));
		// Stock -1 set by stockTheShop is reported as the word unlimited, not the number.
		assertEquals("cobblestone stock: unlimited", run("fgs get stock cobblestone"));
		// A known item that has no shop entry gets this reply, not a usage line.
		assertEquals("diamond is not in the shop.", run("fgs get stock diamond"));
		assertEquals("Usage: /fgs get stock <item>", run("fgs get stock"));
		assertEquals("Usage: /fgs get <bank|depamount|deppercent|name|buy|sell|stock> [item]", run("fgs get"));
	}

	@Test
	public void setStoresValuesInShopYml() throws Exception {
		assertEquals("Bank set to $250.50.", run("fgs set bank 250.5"));
		assertEquals("stone depreciation amount set to 32.", run("fgs set depamount stone 32"));
		assertEquals("stone depreciation percent set to 0.25.", run("fgs set deppercent stone 0.25"));
		// Underscores are kept in the reply, but shop.yml stores the names with spaces, as the
		// check below expects.
		assertEquals("stone is now called Smooth_Stone, plural Smooth_Stones.", run("fgs set name stone Smooth_Stone Smooth_Stones"));
		assertEquals("stone buy price set to 3.5.", run("fgs set buy stone 3.5"));
		assertEquals("stone sell price set to 2.", run("fgs set sell stone 2"));
		assertEquals("stone stock set to 7.", run("fgs set stock stone 7"));
		String shop = read("shop.yml");
		// Buy and sell appear quoted because they are stored as strings, while bank, amount,
		// percent and stock are plain numbers.
		for (String line : new String[] { "bank: 250.5", "amount: 32", "percent: 0.25", "name: Smooth Stone", "name-plural: Smooth Stones",
				"buy: '3.5'", "sell: '2'", "stock: 7" })
			assertTrue(line, shop.contains(line));
	}

	@Test
	public void negativeValuesMeanUnlimitedOrZero() throws Exception {
		// No negative value is refused: bank and stock become -1, meaning unlimited, while
		// depamount and deppercent are clamped to 0.
		assertEquals("Bank set to unlimited money.", run("fgs set bank -5"));
		assertEquals("stone stock set to unlimited.", run("fgs set stock stone -3"));
		assertEquals("stone depreciation amount set to 0.", run("fgs set depamount stone -2"));
		assertEquals("stone depreciation percent set to 0.0.", run("fgs set deppercent stone -0.5"));
		assertEquals(-1, Shop.getBank(), 0);
		// Stone's key is 1:0, so this reads back the stock set just above.
		assertEquals(-1, Shop.getStock("1:0"));
	}

	@Test
	public void wrongValuesGetTheUsage() throws Exception {
		assertEquals("Usage: /fgs set bank <amount>", run("fgs set bank lots"));
		assertEquals("Usage: /fgs set depamount <item> <whole number>", run("fgs set depamount stone 1.5"));
		assertEquals("Usage: /fgs set stock <item> <whole number>", run("fgs set stock stone"));
		assertEquals("Usage: /fgs add <item> <depamount> <deppercent> <name> <plural name> <buy> <sell> <stock>", run("fgs add dirt 1"));
		assertEquals("Usage: /fgs remove <item>", run("fgs remove nosuch"));
		// None of the rejected commands above changed anything, so stone still has the 100 it was
		// added with.
		assertEquals("stone stock: 100", run("fgs get stock stone"));
	}

	@Test
	public void addCreatesAnEntryAndInvalidPricesBecomeMinusOne() throws Exception {
		// An unresolvable sell reference such as nosuch.buy does not make add fail; that price is
		// stored as "-1" instead.
		assertEquals("Added diamond to the shop.", run("fgs add diamond 10 0.1 Diamond Diamonds 100 nosuch.buy 5"));
		assertEquals(10, Shop.getDepamount("264:0"));
		assertEquals(0.1, Shop.getDeppercent("264:0"), 0);
		assertEquals("Diamonds", Shop.getNamePlural("264:0"));
		assertEquals("100", Shop.getBuy("264:0"));
		assertEquals("-1", Shop.getSell("264:0"));
		assertEquals(5, Shop.getStock("264:0"));
	}

	@Test
	public void removeDeletesTheEntryForGood() throws Exception {
		assertEquals("Removed stone from the shop.", run("fgs remove stone"));
		assertEquals("stone is not in the shop.", run("fgs get buy stone"));
		// Reloading rereads shop.yml from disk, so the checks below prove the removal was saved
		// and not just dropped from memory.
		run("fgs reload");
		assertFalse(Shop.isInShop("1:0"));
		assertFalse(read("shop.yml").contains("1-0"));
	}

	@Test
	public void helpShowsTheAdminPages() throws Exception {
		String page1 = run("fgs");
		assertTrue(page1.startsWith("Admin help, page 1 of 2\n/fgs get"));
		assertEquals(page1, run("fgs help"));
		assertTrue(run("fgs help 2").startsWith("Admin help, page 2 of 2\n"));
		// A page that is not a number gets the usage line, unlike an out-of-range number, which
		// the shop help answers with page 1.
		assertEquals("Usage: /fgs help [page]", run("fgs help two"));
	}

	@Test
	public void playersNeedFgsAdminAndTheSubcommandsNodes() throws Exception {
		String noPerm = "You don't have permission to do that.";
		assertEquals(noPerm, run("Alex: fgs get bank"));
		// Neither fgs.admin nor fgs.admin.get is enough on its own; get bank also needs its own
		// fgs.admin.get.bank node.
		run("grant Alex fgs.admin");
		assertEquals(noPerm, run("Alex: fgs get bank"));
		run("grant Alex fgs.admin.get");
		assertEquals(noPerm, run("Alex: fgs get bank"));
		run("grant Alex fgs.admin.get.bank");
		assertEquals("Bank: $100.00", run("Alex: fgs get bank"));
		assertEquals(noPerm, run("Alex: fgs set bank 5"));
		assertEquals(noPerm, run("Alex: fgs add dirt 0 0 Dirt Dirt 1 1 1"));
		assertEquals(noPerm, run("Alex: fgs remove stone"));
		// Remove has no finer field, so fgs.admin.remove is the node that lets it through.
		run("grant Alex fgs.admin.remove");
		assertEquals("Removed stone from the shop.", run("Alex: fgs remove stone"));
	}

	@Test
	public void pricesAreExpressions() throws Exception {
		// Appending a vars section defines tax = 0.25, which prices can then reference as
		// vars.tax.
		write("shop.yml", read("shop.yml") + "vars:\n  tax: 0.25\n");
		run("fgs reload");
		// Worked values: 50% of stone's buy 2 is 1.00; stone's sell 1 plus tax 0.25 is 1.25; bare
		// sell is cobblestone's own sell 0.5, plus 1.5 gives 2.00; 200% of 1-0's buy 2, plus 1, is
		// 5.00.
		String[][] cases = { { "50%stone.buy", "1.00" }, { "items.Stone.sell+vars.tax", "1.25" }, { "sell+1.5", "2.00" },
				{ "200%items.1-0.buy+1", "5.00" } };
		for (String[] c : cases) {
			assertEquals("cobblestone buy price set to " + c[0] + ".", run("fgs set buy cobblestone " + c[0]));
			// The second line of shop info is the buy line for one cobblestone, so it shows the
			// resolved price.
			assertEquals(c[0], "Buy 1 Cobblestone for $" + c[1] + ".", run("shop info cobblestone").split("\n")[1]);
		}
		// These cover an unknown item, an unknown field, a bare word, an unknown section, a
		// non-numeric percent and a percent with nothing after it.
		for (String invalid : new String[] { "nosuch.buy", "stone.cost", "price", "things.stone.buy", "x%stone.buy", "50%" })
			assertEquals(invalid, "Usage: /fgs set sell <item> <price>", run("fgs set sell cobblestone " + invalid));
		// Every rejected expression left cobblestone's sell price (key 4:0) as the 0.5 it was
		// added with.
		assertEquals("0.5", Shop.getSell("4:0"));
	}
}
