/*
 * Relocates a mob or its current target when the mob has a live target, choosing a tactic from
 * their distance and one random roll. execute filters out non-server levels, non-Mob entities and
 * missing or dead targets, then plays a sound before dispatching. Each tactic moves entities,
 * applies effects, calls OpeOpeVisualDriver and spawns particles through the create* helpers.
 * swapWithNearbyEntity falls back to teleportBehindEnemy when it finds no candidate.
 */
package net.mcreator.umpremake.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCShamblesProcedure {
	private static final double SHAMBLES_RANGE = 64.0;
	private static final Random RNG = new Random();

	public static void execute(LevelAccessor world, Entity npc) {
		if (npc == null || !(world instanceof ServerLevel))
			return;

		ServerLevel serverLevel = (ServerLevel) world;
		if (!(npc instanceof Mob))
			return;

		Mob mob = (Mob) npc;
		LivingEntity target = mob.m_5448_();

		// m_6084_ must be true on the target, so nothing happens, not even the sound, for a target
		// that fails that check.
		if (target == null || !target.m_6084_())
			return;

		// sound
		serverLevel.m_5594_(null, npc.m_20183_(), umpremakeSoundEvents.LAW_SHAMBLES.get(), SoundSource.HOSTILE, 1.0F, 1.0F);

		double distance = npc.m_20270_(target);

		// Math.random gives a value in [0, 1). Below 8 blocks the split is 40% behind, 30% swap
		// and 30% stun. From 8 up to 16 blocks it is 50/50 behind or swap. At 16 or more it is
		// always behind. For example, a distance of 5 with a roll of 0.55 picks the swap.
		double tacticRoll = Math.random();

		if (distance < 8.0) {
			if (tacticRoll < 0.4) {
				teleportBehindEnemy(serverLevel, npc, target);
			} else if (tacticRoll < 0.7) {
				swapWithNearbyEntity(serverLevel, npc, target);
			} else {
				stunTeleportInFront(serverLevel, npc, target);
			}
		} else if (distance < 16.0) {
			if (tacticRoll < 0.5) {
				teleportBehindEnemy(serverLevel, npc, target);
			} else {
				swapWithNearbyEntity(serverLevel, npc, target);
			}
		} else {
			teleportBehindEnemy(serverLevel, npc, target);
		}
	}

	private static void teleportBehindEnemy(ServerLevel serverLevel, Entity npc, LivingEntity target) {
		double yawRad = Math.toRadians(target.m_146908_());
		Vec3 targetLook = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
		// Steps 3 units against the target's horizontal facing. A target at (10, 64, 10) looking along
		// +X gives (7, 64, 10).
		Vec3 behindPos = target.m_20182_().m_82546_(targetLook.m_82490_(3.0));

		// Captured before the move so that the visuals and particles can link the old spot to the
		// new one.
		Vec3 originalPos = npc.m_20182_();

		npc.m_6021_(behindPos.f_82479_, behindPos.f_82480_, behindPos.f_82481_);
		// Copies the target's yaw so the mob faces the same way as the target, toward its back.
		npc.m_146922_(target.m_146908_());

		OpeOpeVisualDriver.swap(serverLevel, npc, originalPos, behindPos);

		createTeleportEffect(serverLevel, originalPos);
		createTeleportEffect(serverLevel, behindPos);
		createTeleportLine(serverLevel, originalPos, behindPos);

		serverLevel.m_5594_(null, npc.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.5F, 0.9F);

		// Only living entities can take effects: two hidden effects lasting 40 ticks at amplifier
		// 1.
		if (npc instanceof LivingEntity) {
			((LivingEntity) npc).m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1, false, false));
			((LivingEntity) npc).m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 1, false, false));
		}
	}

	private static void swapWithNearbyEntity(ServerLevel serverLevel, Entity npc, LivingEntity target) {
		// A 24-block cube centred on the target, not on the mob.
		AABB searchBox = new AABB(target.m_20185_() - 12.0, target.m_20186_() - 12.0, target.m_20189_() - 12.0, target.m_20185_() + 12.0, target.m_20186_() + 12.0,
				target.m_20189_() + 12.0);

		// Excludes both the mob and the target, so a candidate is always a third entity.
		List<LivingEntity> nearbyEntities = serverLevel.m_6443_(LivingEntity.class, searchBox,
				e -> e != npc && e != target && e.m_6084_() && e.m_6087_());

		if (nearbyEntities.isEmpty()) {
			teleportBehindEnemy(serverLevel, npc, target);
			return;
		}

		// Sorts ascending by m_20280_ measured against the target, so index 0 is the candidate
		// nearest the target.
		nearbyEntities.sort(Comparator.comparingDouble(e -> e.m_20280_(target)));
		LivingEntity swapEntity = nearbyEntities.get(0);

		// Both positions are read before either entity moves. Otherwise the second move would send
		// swapEntity to the mob's new spot.
		Vec3 npcPos = npc.m_20182_();
		Vec3 swapPos = swapEntity.m_20182_();

		npc.m_6021_(swapPos.f_82479_, swapPos.f_82480_, swapPos.f_82481_);
		swapEntity.m_6021_(npcPos.f_82479_, npcPos.f_82480_, npcPos.f_82481_);

		OpeOpeVisualDriver.swap(serverLevel, npc, npcPos, swapPos);

		// The displaced entity gets two visible effects: 100 ticks at amplifier 1 and 60 ticks at
		// amplifier 2.
		swapEntity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 1, false, true));
		swapEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, true));

		createSwapEffect(serverLevel, npcPos);
		createSwapEffect(serverLevel, swapPos);
		createSwapConnection(serverLevel, npcPos, swapPos);

		serverLevel.m_5594_(null, npc.m_20183_(), SoundEvents.f_11757_, SoundSource.HOSTILE, 1.2F, 0.8F);
	}

	private static void stunTeleportInFront(ServerLevel serverLevel, Entity npc, LivingEntity target) {
		Vec3 npcLook = npc.m_20154_();
		// Three blocks ahead along the mob's own look vector. The target, not the mob, is moved
		// here.
		Vec3 frontPos = npc.m_20182_().m_82549_(npcLook.m_82490_(3.0));

		Vec3 originalPos = target.m_20182_();

		target.m_6021_(frontPos.f_82479_, frontPos.f_82480_, frontPos.f_82481_);

		OpeOpeVisualDriver.swap(serverLevel, npc, originalPos, frontPos);
		OpeOpeVisualDriver.stun(serverLevel, npc, frontPos, npc.m_20154_());

		Vec3 toNpc = npc.m_20182_().m_82546_(target.m_20182_()).m_82541_();
		target.m_146922_((float) Math.toDegrees(Math.atan2(toNpc.f_82481_, toNpc.f_82479_)) - 90.0F);

		// All three effects are visible. The 40-tick effect at amplifier 10 is much stronger than
		// the others.
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 10, false, true));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 2, false, true));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 1, false, true));

		createTeleportLine(serverLevel, originalPos, frontPos);
		createStunEffect(serverLevel, frontPos);

		// Played at the target's new position, because the move has already happened.
		serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.5F, 1.0F);
	}

	private static void createTeleportEffect(ServerLevel level, Vec3 pos) {
		// rising spiral of particles
		for (int i = 0; i < 16; i++) {
			// 16 steps of 22.5 degrees make one full turn. Each step rises 0.15, so the top point
			// sits 2.75 above pos.
			double angle = Math.toRadians(i * 22.5);
			double radius = 0.6;
			double height = i * 0.15;

			level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_ + Math.cos(angle) * radius, pos.f_82480_ + 0.5 + height, pos.f_82481_ + Math.sin(angle) * radius, 2,
					0.05, 0.1, 0.05, 0.04);
		}

		level.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 15, 0.3, 0.3, 0.3, 0.08);
		level.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 1, 0.2, 0.2, 0.2, 0.0);
	}

	private static void createTeleportLine(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 dir = end.m_82546_(start);
		int steps = 15;

		// The bound is inclusive, so there are 16 points with progress running from 0 to 1 and
		// both ends covered. Even indices add a second particle, on 8 of the points.
		for (int i = 0; i <= steps; i++) {
			double progress = (double) i / steps;
			Vec3 point = start.m_82549_(dir.m_82490_(progress));

			level.m_8767_(ParticleTypes.f_123760_, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);

			if (i % 2 == 0) {
				level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
			}
		}
	}

	private static void createSwapEffect(ServerLevel level, Vec3 pos) {
		for (int i = 0; i < 20; i++) {
			// 20 steps of 18 degrees make one full turn, rising to 0.5 + 19 × 0.15 = 3.35 above
			// pos.
			double angle = Math.toRadians(i * 18);
			double radius = 0.7;
			double height = 0.15 * i;

			level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_ + Math.cos(angle) * radius, pos.f_82480_ + 0.5 + height, pos.f_82481_ + Math.sin(angle) * radius, 2,
					0.06, 0.15, 0.06, 0.05);
		}

		level.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25, 0.4, 0.4, 0.4, 0.1);
	}

	private static void createSwapConnection(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 dir = end.m_82546_(start);
		int steps = 20;

		for (int i = 0; i <= steps; i++) {
			double progress = (double) i / steps;
			Vec3 point = start.m_82549_(dir.m_82490_(progress));

			// 3π over progress 0..1 gives one and a half sine periods of amplitude 0.25. At
			// progress 0.5, the wave is sin(1.5π) × 0.25 = -0.25. The same wave shifts the point
			// vertically and along the offset direction.
			double wave = Math.sin(progress * Math.PI * 3) * 0.25;
			Vec3 offset = dir.m_82537_(new Vec3(0, 1, 0)).m_82541_().m_82490_(wave);

			level.m_8767_(ParticleTypes.f_123789_, point.f_82479_ + offset.f_82479_, point.f_82480_ + 0.5 + wave, point.f_82481_ + offset.f_82481_, 2, 0.04, 0.04, 0.04, 0.0);
		}
	}

	private static void createStunEffect(ServerLevel level, Vec3 pos) {
		// Twelve points 30 degrees apart form a flat ring of radius 0.9 just above the ground.
		for (int i = 0; i < 12; i++) {
			double angle = Math.toRadians(i * 30);
			double radius = 0.9;

			level.m_8767_(ParticleTypes.f_123809_, pos.f_82479_ + Math.cos(angle) * radius, pos.f_82480_ + 0.1, pos.f_82481_ + Math.sin(angle) * radius, 3, 0.08,
					0.08, 0.08, 0.04);
		}

		// Six points 60 degrees apart on a radius of 0.4 climb 0.4 each, up to 2.0 above pos.
		for (int i = 0; i < 6; i++) {
			double angle = Math.toRadians(i * 60);
			double height = i * 0.4;

			level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_ + Math.cos(angle) * 0.4, pos.f_82480_ + height, pos.f_82481_ + Math.sin(angle) * 0.4, 2,
					0.04, 0.08, 0.04, 0.02);
		}
	}
}
