package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class RakiRouletteClientData {

	/**
	 * Mutable per-player state shared between the sync update and rendering; its fields are
	 * written in place.
	 */
	public static final class SpinState {
		public int index;
		public boolean spinning;
		public int result;
		/** GameTime tick at which the result display should expire. */
		public long resultUntilTick;
		// ── Animation state (all angles in degrees) ──
		/** Rendered disk angle. */
		public float displayDeg   = 0f;
		/** Ball angle around the wheel's center. */
		public float ballAngleDeg = -90f;
		/** Current ball radius. */
		public float ballR        = 45f;
		// ── Deceleration state ──
		/** Whether spinning was seen on the previous frame. */
		public boolean wasSpinning    = false;
		/** Nanos at which the current spin started. */
		public long    spinStartNanos = 0;
		/**
		 * Set once the finishing phase has started; {@code finishTarget} and {@code finishNanos} hold
		 * its target angle and start time.
		 */
		public boolean finishInit      = false;
		public float   finishTarget    = 0f;
		public long    finishNanos     = 0;
	}

	private static final Map<UUID, SpinState> STATES = new ConcurrentHashMap<>();

	public static void update(UUID playerId, int index, boolean spinning, int result) {
		// The state is created on first use, so the animation fields persist across updates.
		SpinState s = STATES.computeIfAbsent(playerId, k -> new SpinState());
		s.index    = index;
		s.spinning = spinning;
		s.result   = result;
		if (!spinning) {
			try {
				long gt = Minecraft.m_91087_().f_91073_ != null
						? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;
				// The result is shown for 100 game ticks, which is 5 s at 20 TPS; with no level
				// loaded this falls back to 100.
				s.resultUntilTick = gt + 100L;       // 5 s at 20 TPS
			} catch (Exception ignored) {
				// If the game time cannot be read, the result never expires.
				s.resultUntilTick = Long.MAX_VALUE;
			}
		}
	}

	public static SpinState get(UUID playerId) {
		return STATES.get(playerId);
	}

	/** Remove the cached spin state for a player. */
	public static void clear(UUID playerId) {
		STATES.remove(playerId);
	}
}
