package net.mcreator.umpremake.procedures.awakenskills;

import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.mochi.MochiRegistry;
import net.mcreator.minepiece.mochi.MochiWorldVfxEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/** Mochi: Mochi World — runs each tick of the cast while the MochiWorldVfxEntity session lives.
 *  A caster whose mochi world is still alive within 100 blocks cannot cast another. */
public class AwakeningMochiDomainProcedure {
	/**
	 * Cooldown in ticks for a completed cast: 1400 is 70 s.
	 */
	public static final int COOLDOWN = 1400;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity caster))
			return;
		if (!AwakeningSkill.isUnlocked(caster, "mochi")) {
			AwakeningSkill.finish(caster, 0);
			return;
		}
		AwakeningSkill.keepAlive(caster);

		MochiWorldVfxEntity vfx = AwakeningSkill.session(serverLevel, caster, MochiWorldVfxEntity.class);
		if (vfx == null) {
			// One mochi world per caster — block the cast while the previous one is still alive
			if (!serverLevel.m_6443_(MochiWorldVfxEntity.class, caster.m_20191_().m_82400_(100.0),
					o -> o.getOwner() == caster).isEmpty()) {
				// Non-player casters get no message; the cast still ends with no cooldown.
				if (caster instanceof Player player)
					player.m_5661_(Component.m_237113_("Your mochi world is already active"), true);
				AwakeningSkill.finish(caster, 0);
				return;
			}
			vfx = AwakeningSkill.spawn(serverLevel, MochiRegistry.WORLD_VFX, caster);
			// Spawning takes the whole first tick, and a failed spawn ends the cast with no
			// cooldown.
			if (vfx == null)
				AwakeningSkill.finish(caster, 0);
			return;
		}

		int t = vfx.f_19797_;
		// The cast ends at 100 ticks even if the VFX lives longer, which is what the 100-block
		// check above guards against.
		if (t >= 100) { // 5 s
			AwakeningSkill.finish(caster, COOLDOWN);
			return;
		}

		caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 2, false, false)); // Resistance III
		caster.f_19789_ = 0.0F;
		// The caster is held only for the first 30 ticks; after that they can move while the
		// domain lasts.
		if (t < 30)
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 6, false, false));
	}
}
