package net.mcreator.umpremake.procedures.awakenskills;

import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.mochi.MochiRegistry;
import net.mcreator.minepiece.mochi.NagareMochiVfxEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/** Mochi: Nagare Mochi — runs each tick of the cast while the NagareMochiVfxEntity session lives.
 *  The VFX is aimed along the caster's horizontal look during the first 20 ticks. */
public class AwakeningNagareMochiProcedure {
	/**
	 * Cooldown in ticks for a completed cast: 500 is 25 s.
	 */
	public static final int COOLDOWN = 500;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity caster))
			return;
		if (!AwakeningSkill.isUnlocked(caster, "mochi")) {
			AwakeningSkill.finish(caster, 0);
			return;
		}
		AwakeningSkill.keepAlive(caster);

		NagareMochiVfxEntity vfx = AwakeningSkill.session(serverLevel, caster, NagareMochiVfxEntity.class);
		if (vfx == null) {
			vfx = AwakeningSkill.spawn(serverLevel, MochiRegistry.NAGARE_VFX, caster);
			if (vfx == null) {
				AwakeningSkill.finish(caster, 0);
				return;
			}
			vfx.setAim(horizontalLook(caster));
			return;
		}

		int t = vfx.f_19797_;
		// The shortest cast here: 60 ticks, with re-aiming for the first 20.
		if (t >= 60) { // 3 s
			AwakeningSkill.finish(caster, COOLDOWN);
			return;
		}

		caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 1, false, false)); // Resistance II
		caster.f_19789_ = 0.0F;
		if (t < 20) { // held in place and re-aimed for the first second
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 6, false, false));
			// Re-aimed every tick, not every other tick, during the hold.
			vfx.setAim(horizontalLook(caster));
		}
	}

	/** Look direction with the vertical component dropped. */
	private static Vec3 horizontalLook(LivingEntity living) {
		// The result is not normalised: looking 60° down leaves a horizontal vector of length 0.5,
		// and straight down gives zero.
		Vec3 look = living.m_20154_();
		return new Vec3(look.f_82479_, 0.0, look.f_82481_);
	}
}
