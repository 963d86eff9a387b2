package net.mcreator.minepiecevisuals.util;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Scales an entity's model with its sovereign haki effect level. A capped linear growth: +perLevel
 * per level above the first, capped at maxScale, on by default.
 */
public final class HakiScale {
	private HakiScale() {
	}

	/** Effect level (amplifier + 1, at least 1), 0 if the effect is absent/unregistered. */
	public static int sovereignLevel(LivingEntity e) {
		// Null entities count as having no effect, so scaleFor returns base size for them.
		if (e == null) {
			return 0;
		}
		try {
			MobEffect eff = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
			if (eff == null) {
				return 0;
			}
			MobEffectInstance inst = e.m_21124_(eff);
			// max(1, ...) keeps any present effect at level 1 or higher, even if amplifier + 1 is
			// not positive.
			return inst == null ? 0 : Math.max(1, inst.m_19564_() + 1);
		} catch (Exception ex) {
			return 0;
		}
	}

	/** The model scale for {@code e} from the config keys; 1.0 when disabled or on error. */
	public static float scaleFor(LivingEntity e) {
		try {
			if (!MpvConfig.bool(MpvConfig.C_HAKI_SCALE, true)) {
				return 1F;
			}
			int lvl = sovereignLevel(e);
			if (lvl <= 1) {
				return 1F; // no effect or first level → base size
			}
			double per = MpvConfig.num(MpvConfig.C_HAKI_PER, 0.25);
			double max = MpvConfig.num(MpvConfig.C_HAKI_MAX, 2.5);
			// A zero or negative per-level step disables growth, so the model can never shrink.
			if (per <= 0) {
				return 1F;
			}
			// A cap below 1 is lifted to 1, so the result is always at least 1.0.
			if (max < 1) {
				max = 1;
			}
			// With the defaults, level 4 gives 1 + 3 × 0.25 = 1.75. Level 7 reaches 2.5 exactly,
			// and level 10 would be 3.25 but is capped to 2.5.
			double s = 1.0 + (lvl - 1) * per;
			if (s > max) {
				s = max;
			}
			return (float) s;
		} catch (Exception ex) {
			return 1F;
		}
	}
}
