package unnamed;

/**
 * A place on the roulette table that takes chips. The stake is what lies on it now, and what a spin
 * pays on; the bet is the stake it held at the last spin, which Same Bet places again.
 */
final class BetSpot {
	private final int type;
	private int stake;
	private int bet;

	public BetSpot(int type) {
		this.type = type;
	}

	/**
	 * The SPOT_ kind of RouletteGame.
	 */
	public final int getType() {
		return this.type;
	}

	public final void addBet(int amount) {
		this.stake += amount;
	}

	public final int getStake() {
		return this.stake;
	}

	/**
	 * Replaces the stake rather than adding to it.
	 */
	public final void setBet(int stake) {
		this.stake = stake;
	}

	/**
	 * Keeps the stake of a spin as the last bet.
	 */
	public final void settle(int stake) {
		this.bet = stake;
	}

	public final int getBet() {
		return this.bet;
	}
}
