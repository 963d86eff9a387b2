package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Mirror of the server's stone state — filled by {@link MeroStoneClientHandler}. */
@OnlyIn(Dist.CLIENT)
public class MeroStoneClientData {

	/**
	 * Only petrified players are stored, so a missing entry means not petrified.
	 */
	private static final Map<UUID, StoneState> STATES = new ConcurrentHashMap<>();

	/** Stores the petrified state of a player, or clears it when not petrified. */
	public static void update(UUID playerId, boolean petrified, long untilTick) {
		// A non-petrified update deletes the entry rather than storing false.
		if (petrified) {
			STATES.put(playerId, new StoneState(true, untilTick));
		} else {
			STATES.remove(playerId);
		}
	}

	public static boolean isPetrified(UUID playerId) {
		StoneState s = STATES.get(playerId);
		return s != null && s.petrified;
	}

	public static long getUntilTick(UUID playerId) {
		StoneState s = STATES.get(playerId);
		// Returns 0 for players with no stored state.
		return s != null ? s.untilTick : 0L;
	}

	private static final class StoneState {
		final boolean petrified;
		final long untilTick;

		StoneState(boolean petrified, long untilTick) {
			this.petrified = petrified;
			this.untilTick = untilTick;
		}
	}
}
