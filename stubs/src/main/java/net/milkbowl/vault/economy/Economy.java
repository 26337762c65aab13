// Stand-in for Vault's API, not the real library: only what the plug-in calls.
package net.milkbowl.vault.economy;

/** Balances by player name. */
public interface Economy {
	double getBalance(String playerName);

	/**
	 * This returns void; Vault's withdrawPlayer returns an EconomyResponse.
	 */
	void withdrawPlayer(String playerName, double amount);

	void depositPlayer(String playerName, double amount);
}
