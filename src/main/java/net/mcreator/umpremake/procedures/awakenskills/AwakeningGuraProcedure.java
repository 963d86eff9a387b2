package net.mcreator.umpremake.procedures.awakenskills;

import net.mcreator.minepiece.awakening.AwakeningRegistry;
import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.awakening.GuraAwakeningVfxEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/** Gura awakening — runs each tick of the cast while the GuraAwakeningVfxEntity session lives.
 *  Phase 1 (first 45 ticks): caster held in place, aim follows the look. At tick 45 the caster
 *  is knocked back against the look direction. */
public class AwakeningGuraProcedure {
	/**
	 * Cooldown in ticks for a completed cast: 800 is 40 s.
	 */
	public static final int COOLDOWN = 800;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity caster))
			return;
		if (!AwakeningSkill.isUnlocked(caster, "gura")) {
			AwakeningSkill.finish(caster, 0);
			return;
		}
		AwakeningSkill.keepAlive(caster);

		GuraAwakeningVfxEntity vfx = AwakeningSkill.session(serverLevel, caster, GuraAwakeningVfxEntity.class);
		if (vfx == null) {
			vfx = AwakeningSkill.spawn(serverLevel, AwakeningRegistry.GURA_VFX, caster);
			if (vfx == null) {
				AwakeningSkill.finish(caster, 0);
				return;
			}
			// The first aim is the raw look vector, not a ground point as in the ground-targeted
			// skills.
			vfx.setAim(caster.m_20154_());
			return;
		}

		int t = vfx.f_19797_;
		if (t >= 120) { // 6 s max
			AwakeningSkill.finish(caster, COOLDOWN);
			return;
		}

		caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 3, false, false)); // Resistance IV
		caster.f_19789_ = 0.0F;
		if (t < 45) { // phase 1: held in place, aim follows the look every tick
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 6, false, false));
			vfx.setAim(caster.m_20154_());
		} else if (t == 45) { // knocked back against the look direction
			Vec3 look = caster.m_20154_();
			// Half the look vector reversed plus 0.1 up: looking straight ahead along +X gives
			// (-0.5, 0.1, 0).
			caster.m_20256_(look.m_82490_(-0.5).m_82520_(0.0, 0.1, 0.0));
			// Marks the new velocity for sending to the client so the knockback shows on a player.
			caster.f_19864_ = true;
		}
	}
}
