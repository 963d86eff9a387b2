package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Emits string particles trailing behind a string slash.
 *
 * <p>Uses this mod's string particle, sent from the server so all nearby
 * players see it.</p>
 *
 * <p>Emits every 2 ticks rather than every tick.</p>
 */
@Mixin(value = ProjectileSlashEntity.class, remap = false)
public class ProjectileSlashStringParticleMixin {

	/**
	 * HEAD without cancel: the original tick always runs after this.
	 */
	@Inject(method = "m_6075_", at = @At("HEAD"), remap = false)
	private void onTick(CallbackInfo ci) {
		ProjectileSlashEntity slash = (ProjectileSlashEntity) (Object) this;
		if (!GameRuleHelper.isItoItoEnabled(slash)) return;
		// Particles are only sent from the server side. The ServerLevel check below supplies the
		// level used to send them.
		if (slash.m_9236_().f_46443_) return;
		if (!"string".equals(slash.getTexture())) return;

		if (!(slash.m_9236_() instanceof ServerLevel server)) return;
		// Only even values of f_19797_ emit, halving the particle rate.
		if ((slash.f_19797_ % 2) != 0) return;

		// Two particles per emission, 0.3 above the slash, spread 0.25 on each axis, speed 0.02.
		server.m_8767_(
				(SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get(),
				slash.m_20185_(), slash.m_20186_() + 0.3, slash.m_20189_(),
				2,
				0.25, 0.25, 0.25,
				0.02);
	}
}
