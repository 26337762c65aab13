/*
 * Plays the player side of the shop as Steve and checks each reply against the shop's prices,
 * stock and bank. Before each test Steve gets 50 money and the fgs.shop nodes. Stone is added at
 * buy 2, sell 1, stock 100 with no depreciation, cobblestone has unlimited stock, and the bank
 * holds 100. Results are read through the show command for Steve's money and inventory and through
 * Shop for stock and bank, so each test follows one trade from the money to the goods.
 */
package me.bw.finiteglobalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The players' shop: /shop, /shop info, /buy and /sell, as Steve with the fgs.shop nodes and 50 in money. */
public class ShopTest extends ServerTest {
	private static final String BUY_USAGE = "Usage: /buy <item> [amount|all]";
	/**
	 * The newline is there because this error is always followed by the usage line.
	 */
	private static final String NOT_POSITIVE = "The amount must be a positive whole number.\n";

	@Before
	public void stockTheShop() throws Exception {
		// A depamount of 0 turns depreciation off, so every stone costs 2 and sells for 1 whatever
		// the stock.
		run("fgs add stone 0 0 Stone Stone 2 1 100");
		run("fgs add cobblestone 0 0 Cobblestone Cobblestone 1 0.5 -1");
		run("fgs set bank 100");
		run("money Steve 50");
		for (String node : new String[] { "fgs.shop", "fgs.shop.buy", "fgs.shop.sell" })
			run("grant Steve " + node);
	}

	@Test
	public void helpShowsTheShopPages() throws Exception {
		String page1 = run("Steve: shop");
		assertTrue(page1.startsWith("Shop help, page 1 of 2\n/shop info"));
		// Page 9 is out of range and falls back to page 1.
		assertEquals(page1, run("Steve: shop help 9"));
		assertTrue(run("Steve: shop help 2").startsWith("Shop help, page 2 of 2\n"));
	}

	@Test
	public void infoShowsTheBankAndAnItemsPrices() throws Exception {
		assertEquals("The shop's bank has $100.00.", run("Steve: shop info"));
		// Three stone: 3 × 2 = 6.00 to buy and 3 × 1 = 3.00 to sell.
		assertEquals("Stone: 100 in stock.\nBuy 3 Stone for $6.00.\nSell 3 Stone for $3.00.", run("Steve: shop info stone 3"));
		run("fgs set buy cobblestone 3.3");
		run("fgs set sell cobblestone -1");
		// With sell at -1 the sell line is left out, and 3.3 is shown as 3.30.
		assertEquals("Cobblestone: unlimited in stock.\nBuy 1 Cobblestone for $3.30.", run("shop info cobblestone"));
	}

	@Test
	public void buyChargesThePlayerAndFillsTheHand() throws Exception {
		assertEquals("You bought 5 Stone for $10.00.", run("Steve: buy stone 5"));
		assertEquals("You bought 3 Stone for $6.00.", run("Steve: shop buy STONE 3"));
		// Worked: 50 − 10 − 6 = 34 money and 8 stone in hand; stock 100 − 8 = 92 and bank 100 + 16
		// = 116.
		assertEquals("Steve has 34.0; inventory, held slot first: STONE:0x8", run("show Steve"));
		assertEquals(92, Shop.getStock("1:0"));
		assertEquals(116, Shop.getBank(), 1e-9);
	}

	@Test
	public void sellPaysThePlayerFromTheBank() throws Exception {
		run("give Steve stone 10");
		assertEquals("You sold 4 Stone for $4.00.", run("Steve: sell stone 4"));
		// "this" resolved to the stone Steve holds.
		assertEquals("You sold 2 Stone for $2.00.", run("Steve: shop sell this 2"));
		// Worked: 50 + 4 + 2 = 56, 10 − 6 = 4 stone left, stock 106 and bank 100 − 6 = 94.
		assertEquals("Steve has 56.0; inventory, held slot first: STONE:0x4", run("show Steve"));
		assertEquals(106, Shop.getStock("1:0"));
		assertEquals(94, Shop.getBank(), 1e-9);
	}

	@Test
	public void allIsEveryItemOfThatKindCarried() throws Exception {
		run("give Steve stone 100");
		assertEquals("You sold 100 Stone for $100.00.", run("Steve: sell stone all"));
		assertEquals("Steve has 150.0; inventory, held slot first:", run("show Steve"));
		// With no stone carried, all means zero, which fails the positive-amount check.
		assertEquals(NOT_POSITIVE + BUY_USAGE, run("Steve: buy stone all"));
		assertEquals("That is not a valid item.\nUsage: /sell <item> [amount|all]", run("Steve: sell nosuch all"));
		// In shop info, all is read as an item name, and no item is called that.
		assertEquals("That is not a valid item.\nUsage: /shop info [item [amount]]", run("Steve: shop info all"));
	}

	@Test
	public void depreciationLowersPricesAsStockGrows() throws Exception {
		run("fgs set depamount stone 1");
		run("fgs set deppercent stone 0.5");
		run("fgs set stock stone 2");
		// With amount 1 and percent 0.5, each item is priced at the stock after it moves: buying
		// takes stone at stock 1 for 1 and stock 0 for 2, making 3.00; selling adds them at stock
		// 3 and 4 for 0.125 and 0.0625, making 0.1875, shown as 0.19.
		assertEquals("Stone: 2 in stock.\nBuy 2 Stone for $3.00.\nSell 2 Stone for $0.19.", run("shop info stone 2"));
		// Asking for 5 buys only the 2 in stock.
		assertEquals("You bought 2 Stone for $3.00.", run("Steve: buy stone 5"));
		assertEquals("That item is sold out.", run("Steve: buy stone"));
		assertEquals(0, Shop.getStock("1:0"));
	}

	@Test
	public void buyRefusesWhatItCannotDo() throws Exception {
		// Alex has fgs.shop but not fgs.shop.buy.
		run("grant Alex fgs.shop");
		assertEquals("You don't have permission to do that.", run("Alex: buy stone"));
		assertEquals("You must be a player to buy and sell in the shop!", run("buy stone"));
		assertEquals("Wrong number of arguments.\n" + BUY_USAGE, run("Steve: buy"));
		assertEquals("That is not a valid item.\n" + BUY_USAGE, run("Steve: buy nosuch"));
		// An item known to items.yml but without a shop entry gets this reply rather than the
		// invalid-item one.
		assertEquals("diamond is not in the shop.", run("Steve: buy diamond"));
		assertEquals(NOT_POSITIVE + BUY_USAGE, run("Steve: buy stone 0"));
		assertEquals(NOT_POSITIVE + BUY_USAGE, run("Steve: buy stone x"));
		// 26 × 2 = 52 is more than Steve's 50.
		assertEquals("You don't have enough money.", run("Steve: buy stone 26"));
		run("fgs set buy stone -1");
		assertEquals("That item can't be bought.", run("Steve: buy stone"));
		assertEquals("Steve has 50.0; inventory, held slot first:", run("show Steve"));
		// None of the refused buys moved money or stock.
		assertEquals(100, Shop.getStock("1:0"));
	}

	@Test
	public void sellRefusesWhatTheBankOrPriceDoesNotAllow() throws Exception {
		run("give Steve stone 10");
		run("fgs set bank 1");
		// Two stone would cost the bank 2, and it has only 1.
		assertEquals("The shop's bank doesn't have enough money to buy that.", run("Steve: sell stone 2"));
		run("fgs set sell stone -1");
		assertEquals("That item can't be sold.", run("Steve: sell stone"));
		assertEquals("Steve has 50.0; inventory, held slot first: STONE:0x10", run("show Steve"));
		assertEquals(1, Shop.getBank(), 0);
	}

	@Test
	public void unlimitedStockAndBankStayUnlimited() throws Exception {
		run("fgs set bank -5");
		assertEquals("You bought 10 Cobblestone for $10.00.", run("Steve: buy cobblestone 10"));
		// Worked: 10 × 1 = 10 paid and 4 × 0.5 = 2 received, so 50 − 10 + 2 = 42 and 6 cobblestone
		// left.
		assertEquals("You sold 4 Cobblestone for $2.00.", run("Steve: sell cobblestone 4"));
		assertEquals("Steve has 42.0; inventory, held slot first: COBBLESTONE:0x6", run("show Steve"));
		assertEquals(-1, Shop.getStock("4:0"));
		// Unlimited stock and bank stay at -1 through both trades.
		assertEquals(-1, Shop.getBank(), 0);
	}

	@Test
	public void tradesAreLoggedAndBroadcastToNotifyHolders() throws Exception {
		write("config.yml", read("config.yml").replace("logTransactions: false", "logTransactions: true"));
		run("fgs reload");
		// Alex is made a player on the server so the broadcast has someone to reach.
		server.player("Alex");
		run("grant Alex fgs.notify.buy");
		run("grant Steve fgs.notify.buy");
		assertEquals("You bought 2 Stone for $4.00.", run("Steve: buy stone 2"));
		run("Steve: sell stone 1");
		// Alex gets the buy notice only, because he holds fgs.notify.buy and not a sell node;
		// Steve holds it too, yet his reply above is only his own line.
		assertEquals("A player bought 2 Stone for $4.00.", text(server.received("Alex")));
		// Each entry is the sender and command, the broadcast text, the money and item counts,
		// then a blank line.
		assertEquals("[Steve] /buy stone 2\nA player bought 2 Stone for $4.00.\nMoney exchanged: 4.0\nItems exchanged: 2\n\n"
				+ "[Steve] /sell stone 1\nA player sold 1 Stone for $1.00.\nMoney exchanged: 1.0\nItems exchanged: 1\n\n", read("transactions.log"));
	}
}
