package net.mcreator.umpremake.procedures.awakenskills;

import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.mochi.AmadareMochiVfxEntity;
import net.mcreator.minepiece.mochi.MochiRegistry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/** Mochi: Amadare Mochi — runs each tick of the cast while the AmadareMochiVfxEntity session lives.
 *  The first call spawns the VFX aimed at the ground point under the crosshair. */
public class AwakeningAmadareMochiProcedure {
	/**
	 * Passed to AwakeningSkill.finish once the cast runs its full length; in ticks, so 700 is 35
	 * s.
	 */
	public static final int COOLDOWN = 700;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity caster))
			return;
		if (!AwakeningSkill.isUnlocked(caster, "mochi")) {
			AwakeningSkill.finish(caster, 0);
			return;
		}
		AwakeningSkill.keepAlive(caster);

		// The spawn tick only creates and aims the VFX; effects and the tick count start on the
		// next call, when the session is found.
		AmadareMochiVfxEntity vfx = AwakeningSkill.session(serverLevel, caster, AmadareMochiVfxEntity.class);
		if (vfx == null) {
			vfx = AwakeningSkill.spawn(serverLevel, MochiRegistry.AMADARE_VFX, caster);
			if (vfx == null) {
				AwakeningSkill.finish(caster, 0);
				return;
			}
			vfx.setCrosshair(AwakeningSkill.aimGround(serverLevel, caster, 36.0));
			return;
		}

		// The VFX entity's own age is the cast clock, so the timeline restarts only with a new
		// VFX.
		int t = vfx.f_19797_;
		if (t >= 140) { // 7 s
			AwakeningSkill.finish(caster, COOLDOWN);
			return;
		}

		caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 1, false, false)); // Resistance II
		// Cleared every tick so a cast that ends in the air deals no built-up fall damage.
		caster.f_19789_ = 0.0F;
		if (t < 18) { // held in place while the crosshair is re-aimed every other tick
			// A 3-tick effect is renewed every tick while t < 18, so the hold lapses within 3
			// ticks of tick 18.
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 5, false, false));
			if (t % 2 == 0)
				vfx.setCrosshair(AwakeningSkill.aimGround(serverLevel, caster, 36.0));
		}
	}
}
