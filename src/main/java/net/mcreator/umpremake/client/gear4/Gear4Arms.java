package net.mcreator.umpremake.client.gear4;

import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Shared arm-visibility decision for the gear-4 arm treatments (arm coat and
 * jacket sleeves), so every layer hides the same arm at the same time.
 *
 * <p>An arm counts as hidden when its model part is not visible, or when the
 * {@code ACTIVE_LEFT}/{@code ACTIVE_RIGHT} map holds a tick for this player
 * that is at most two ticks old.
 */
final class Gear4Arms {
	private Gear4Arms() {
	}

	/** @return true if this hand must be skipped by the gear-4 treatment. */
	static boolean hidden(AbstractClientPlayer p, boolean right, ModelPart arm) {
		// An invisible arm part counts as hidden before the tick maps are consulted, so no gear-4
		// layer draws over an arm the model already hides.
		if (!arm.f_104207_)
			return true;
		java.util.Map<Integer, Integer> m = right
				? SnakemanArmEntity.ACTIVE_RIGHT
				: SnakemanArmEntity.ACTIVE_LEFT;
		// A missing entry means no active fist for this hand; the null check below handles that.
		Integer t = m.get(p.m_19879_());
		// A tick stamped within the last couple of ticks means that hand's fist
		// is out, so hide this hand in sync.
		return t != null && p.f_19797_ - t <= 2;
	}
}
