package net.mcreator.umpremake.procedures.awakenskills;

import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.mochi.GinchakuMochiVfxEntity;
import net.mcreator.minepiece.mochi.MochiRegistry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/** Mochi: Ginchaku — runs each tick of the cast while the GinchakuMochiVfxEntity session lives.
 *  The VFX follows the crosshair ground point, which is refreshed during the first 22 ticks. */
public class AwakeningMochiGinchakuProcedure {
	/**
	 * Cooldown in ticks for a completed cast: 1000 is 50 s.
	 */
	public static final int COOLDOWN = 1000;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity caster))
			return;
		if (!AwakeningSkill.isUnlocked(caster, "mochi")) {
			AwakeningSkill.finish(caster, 0);
			return;
		}
		AwakeningSkill.keepAlive(caster);

		// The session lookup ties this cast to one GinchakuMochiVfxEntity; null means the first
		// tick.
		GinchakuMochiVfxEntity vfx = AwakeningSkill.session(serverLevel, caster, GinchakuMochiVfxEntity.class);
		if (vfx == null) {
			vfx = AwakeningSkill.spawn(serverLevel, MochiRegistry.GINCHAKU_VFX, caster);
			if (vfx == null) {
				AwakeningSkill.finish(caster, 0);
				return;
			}
			vfx.setCrosshair(AwakeningSkill.aimGround(serverLevel, caster, 32.0));
			return;
		}

		int t = vfx.f_19797_;
		// The cast lasts 104 ticks; the last 24, after the hold ends at 80, leave the caster free.
		if (t >= 104) { // 5.2 s
			AwakeningSkill.finish(caster, COOLDOWN);
			return;
		}

		caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 2, false, false)); // Resistance III
		caster.f_19789_ = 0.0F;
		if (t < 80) { // held in place for 80 ticks; re-aim every other tick for the first 22
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 6, false, false));
			// Aim locks after tick 22 although the caster is still held until 80.
			if (t < 22 && t % 2 == 0)
				vfx.setCrosshair(AwakeningSkill.aimGround(serverLevel, caster, 32.0));
		}
	}
}
