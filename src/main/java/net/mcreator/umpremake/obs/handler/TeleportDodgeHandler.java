/*
 * Cancels damage to a server player by chance and teleports them two blocks behind the attacker,
 * or behind the nearest hostile mob when the damage has no living source. Gates are checked in
 * order: the rework game rule, server side, not self-inflicted, no active teleport-dodge effect,
 * haki level 6 or more, the teleport-dodge advancement, then the capability's cooldown and a
 * random roll. After a dodge, a 5-tick mob effect and a 400-tick cooldown keep it from firing
 * again at once.
 */
package net.mcreator.umpremake.obs.handler;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.umpremake;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TeleportDodgeHandler {

	private static final Random RANDOM = new Random();
	/**
	 * Stored in the capability after each dodge; 400 ticks is 20 seconds at 20 ticks per second.
	 */
	private static final int TELEPORT_COOLDOWN = 400;
	/**
	 * Horizontal half-width of the fallback search box; its vertical half-height is a fixed 3
	 * blocks.
	 */
	private static final double TELEPORT_RANGE = 10.0;

	@SubscribeEvent
	public void onLivingHurt(LivingHurtEvent event) {
		if (event.getEntity() != null && !GameRuleHelper.isObservationReworkEnabled(event.getEntity())) return;
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.m_9236_().m_5776_()) return;

		// Don't apply when damaging self
		if (event.getSource().m_7640_() == player) return;

		// Skip while the teleport dodge effect is active
		if (player.m_21023_(ModMobEffects.TELEPORT_DODGE.get())) return;
		int hakiLevel = HakiUtils.getHakiLevel(player);
		if (hakiLevel < 6) return;
		if (!ObservationAdvancementHandler.canTeleportDodge(player)) return;

		LazyOptional<DodgeChargesCapability> capOpt = player.getCapability(DodgeChargesCapability.CAPABILITY);
		capOpt.ifPresent(cap -> {
			// Check cooldown
			if (cap.getTeleportDodgeCooldown() > 0) return;

			// Trigger chance scales with haki level: 8% at level 6, 20% at level 10
			double chance = 0.08 + (hakiLevel - 6) * 0.03;
			// The dodge fires when the roll is at or below chance. Example: level 8 gives 0.08 + 2
			// × 0.03 = 0.14, about one hit in seven once the other gates pass.
			if (RANDOM.nextDouble() > chance) return;

			// Find the attacker
			LivingEntity attacker = null;
			Entity sourceEntity = event.getSource().m_7639_();
			if (sourceEntity instanceof LivingEntity le) {
				attacker = le;
			}
			// With no living source, the nearest living Monster in a 20 by 6 by 20 box centred on
			// the player is chosen by squared distance. If none is found, the damage goes through
			// unchanged.
			if (attacker == null) {
				// AoE fallback — find nearest hostile to teleport behind
				List<LivingEntity> nearbyHostiles = player.m_9236_().m_6443_(LivingEntity.class,
					new AABB(player.m_20185_() - TELEPORT_RANGE, player.m_20186_() - 3, player.m_20189_() - TELEPORT_RANGE,
							 player.m_20185_() + TELEPORT_RANGE, player.m_20186_() + 3, player.m_20189_() + TELEPORT_RANGE),
					e -> e instanceof Monster && e.m_6084_() && e != player);
				if (!nearbyHostiles.isEmpty()) {
					attacker = nearbyHostiles.stream()
						.min(Comparator.comparingDouble(e -> e.m_20280_(player)))
						.orElse(null);
				}
			}
			if (attacker == null) return;

			// Cancel the damage
			event.setCanceled(true);

			// Teleport behind the attacker
			Vec3 behindPos = calculateBehindPosition(player, attacker);
			// This cast holds because client-side calls already returned early.
			ServerLevel serverLevel = (ServerLevel) player.m_9236_();

			// Disappear particles
			serverLevel.m_8767_(ParticleTypes.f_123760_,
				player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
				30, 0.5, 0.5, 0.5, 0.3);

			// Teleport
			player.m_6021_(behindPos.f_82479_, behindPos.f_82480_, behindPos.f_82481_);

			// Reappear particles
			serverLevel.m_8767_(ParticleTypes.f_123760_,
				player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
				30, 0.5, 0.5, 0.5, 0.3);

			// Apply effect instance to block re-triggering
			player.m_7292_(new MobEffectInstance(ModMobEffects.TELEPORT_DODGE.get(), 5, 0, false, false));

			// Set cooldown
			cap.setTeleportDodgeCooldown(TELEPORT_COOLDOWN);

			if (ObservationHakiConfig.areSoundEffectsEnabled()) player.m_9236_().m_6263_(
				null,
				player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11852_,
				SoundSource.PLAYERS,
				1.0f * ObservationHakiConfig.getSoundVolume(), 0.8f
			);

			umpremake.LOGGER.debug("Player {} teleport dodged behind {}!",
				player.m_7755_().getString(), attacker.m_7755_().getString());
		});
	}

	/**
	 * Picks a point two blocks opposite the target's look direction at the target's height. It
	 * then tries up to five heights, one block apart, and returns the first one where the player's
	 * bounding box, moved there, collides with nothing. Example: a target at (0, 64, 0) looking
	 * along +X gives (-2, 64, 0), then (-2, 65, 0) up to (-2, 68, 0). If all five collide, the
	 * target's own position is used.
	 */
	private static Vec3 calculateBehindPosition(Player player, LivingEntity target) {
		Vec3 targetPos = target.m_20182_();
		Vec3 lookVec = target.m_20154_();

		// Position behind the target (opposite of their look direction)
		double behindX = targetPos.f_82479_ - lookVec.f_82479_ * 2.0;
		double behindZ = targetPos.f_82481_ - lookVec.f_82481_ * 2.0;
		// The look vector's Y part is ignored, so a target looking straight down still gives a
		// destination at its own height.
		double behindY = targetPos.f_82480_;

		// Check for safe standing position
		ServerLevel serverLevel = (ServerLevel) target.m_9236_();
		Vec3 dest = new Vec3(behindX, behindY, behindZ);

		// Try to find a non-colliding position
		for (int i = 0; i < 5; i++) {
			if (serverLevel.m_45772_(player.m_20191_().m_82383_(dest.m_82546_(player.m_20182_())))) {
				return dest;
			}
			// Try slightly higher
			dest = dest.m_82520_(0, 1, 0);
		}

		// Fallback: just use target position
		return targetPos;
	}
}
