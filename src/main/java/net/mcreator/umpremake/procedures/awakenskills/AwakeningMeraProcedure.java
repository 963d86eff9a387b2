package net.mcreator.umpremake.procedures.awakenskills;

import net.mcreator.minepiece.awakening.AwakeningRegistry;
import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.awakening.MeraAwakeningVfxEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/** Mera awakening — runs each tick of the cast while the MeraAwakeningVfxEntity session lives.
 *  Phase 1 (first 85 ticks): the caster rises to 3.2 blocks above the VFX and the ground aim
 *  is refreshed. Fire resistance for the whole cast. */
public class AwakeningMeraProcedure {
	/**
	 * Cooldown in ticks for a completed cast: 900 is 45 s.
	 */
	public static final int COOLDOWN = 900;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity caster))
			return;
		if (!AwakeningSkill.isUnlocked(caster, "mera")) {
			AwakeningSkill.finish(caster, 0);
			return;
		}
		AwakeningSkill.keepAlive(caster);

		MeraAwakeningVfxEntity vfx = AwakeningSkill.session(serverLevel, caster, MeraAwakeningVfxEntity.class);
		if (vfx == null) {
			vfx = AwakeningSkill.spawn(serverLevel, AwakeningRegistry.MERA_VFX, caster);
			if (vfx == null) {
				AwakeningSkill.finish(caster, 0);
				return;
			}
			vfx.setAim(AwakeningSkill.aimGround(serverLevel, caster, 48.0));
			return;
		}

		int t = vfx.f_19797_;
		if (t >= 150) { // 7.5 s
			AwakeningSkill.finish(caster, COOLDOWN);
			return;
		}

		// Renewed every tick with a 10-tick duration, so fire resistance ends within 10 ticks of
		// the cast ending.
		caster.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 10, 0, false, false)); // fire resistance
		caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 2, false, false)); // Resistance III
		caster.f_19789_ = 0.0F;
		if (t < 85) { // phase 1: rise gradually to 3.2 blocks above the VFX
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 6, false, false));
			// The target height ramps linearly: at t = 42 it is about 1.58 blocks above the VFX,
			// reaching 3.2 by tick 85.
			double goalY = vfx.m_20186_() + 3.2 * Math.min(1.0, t / 85.0);
			// Gain of 0.35 on the gap, clamped to ±0.5 per tick, so large gaps are closed at a
			// capped rate.
			double vy = Mth.m_14008_((goalY - caster.m_20186_()) * 0.35, -0.5, 0.5);
			// Horizontal motion is damped to 30% each tick to keep the caster over the VFX while
			// rising.
			caster.m_20334_(caster.m_20184_().f_82479_ * 0.3, vy, caster.m_20184_().f_82481_ * 0.3);
			caster.f_19864_ = true;
		}
		// Kept apart from the lift block; it uses the same t < 85 window.
		if (t < 85 && t % 2 == 0) // re-aim every other tick during phase 1
			vfx.setAim(AwakeningSkill.aimGround(serverLevel, caster, 48.0));
	}
}
