/*
 * Drives one tick of the Goro cast per call. A locked skill ends it with no cooldown, the first
 * unlocked call spawns the VFX session and sets its ground aim, and later calls use the session's
 * age to buff, lift and re-aim the caster.
 */
package net.mcreator.umpremake.procedures.awakenskills;

import net.mcreator.minepiece.awakening.AwakeningRegistry;
import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.awakening.GoroAwakeningVfxEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/** Goro awakening — runs each tick of the cast while the GoroAwakeningVfxEntity session lives.
 *  For the first 35 ticks the caster is pulled up to just above the VFX; ground-targeted. */
public class AwakeningGoroProcedure {
	/**
	 * Only applied when the cast runs its full length; every early exit passes 0.
	 */
	public static final int COOLDOWN = 800;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity caster))
			return;
		if (!AwakeningSkill.isUnlocked(caster, "goro")) {
			AwakeningSkill.finish(caster, 0);
			return;
		}
		AwakeningSkill.keepAlive(caster);

		GoroAwakeningVfxEntity vfx = AwakeningSkill.session(serverLevel, caster, GoroAwakeningVfxEntity.class);
		if (vfx == null) {
			// The spawn tick returns before any buff, so effects start on the next call.
			vfx = AwakeningSkill.spawn(serverLevel, AwakeningRegistry.GORO_VFX, caster);
			if (vfx == null) {
				AwakeningSkill.finish(caster, 0);
				return;
			}
			vfx.setAim(AwakeningSkill.aimGround(serverLevel, caster, 40.0));
			return;
		}

		int t = vfx.f_19797_;
		// Once the VFX reaches 135, every later call ends the cast here.
		if (t >= 135) { // 6.75 s
			AwakeningSkill.finish(caster, COOLDOWN);
			return;
		}

		caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 2, false, false)); // Resistance III
		caster.f_19789_ = 0.0F;
		if (t < 35) { // pulled toward 1.5 blocks above the VFX
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 5, false, false));
			double spot = vfx.m_20186_() + 1.5;
			// The step is 30% of the gap, clamped: 2 blocks below the spot gives 0.6, clamped to
			// 0.4; 0.5 below gives 0.15.
			double vy = Mth.m_14008_((spot - caster.m_20186_()) * 0.3, -0.4, 0.4);
			// Horizontal speed is cut to 30% each tick, so the caster barely drifts.
			caster.m_20334_(caster.m_20184_().f_82479_ * 0.3, vy, caster.m_20184_().f_82481_ * 0.3);
			caster.f_19864_ = true;
			if (t % 2 == 0)
				vfx.setAim(AwakeningSkill.aimGround(serverLevel, caster, 40.0));
		} else {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 10, 2, false, false)); // Speed III
		}
	}
}
