/*
 * Casts a web on the server for a living, alive user. findAttacker picks a target, and the web is
 * placed at the target's body height if one is found, or 2.5 blocks in front of the user
 * otherwise. A non-ally target takes damage and a short effect, and non-allies around the web take
 * half damage. Sounds play at the web centre in every case. isAlly decides both targeting and
 * splash exclusion.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;

import net.mcreator.umpremake.entity.StringCageSegmentEntity;
import net.mcreator.umpremake.entity.StringOverheatEntity;
import net.mcreator.umpremake.entity.StringScorchingWaveEntity;
import net.mcreator.umpremake.entity.StringWebEntity;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StringWebBlockProcedure {
	private static final double SEARCH_RANGE = 7.0;
	private static final double PUNISH_FLAT = 26.0;
	private static final double PUNISH_PERCENT = 0.06;
	private static final double SPLASH_RADIUS = 2.5;

	private StringWebBlockProcedure() {
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (world instanceof ServerLevel level && entity instanceof LivingEntity user) {
			if (!user.m_6084_())
				return;
			LivingEntity attacker = findAttacker(level, user);
			Vec3 center;
			if (attacker != null)
				center = attacker.m_20182_().m_82520_(0, attacker.m_20206_() * 0.55, 0);
			else {
				Vec3 look = user.m_20154_();
				center = user.m_20182_().m_82520_(0, user.m_20206_() * 0.6, 0).m_82549_(look.m_82490_(2.5));
			}
			// Yaw in degrees of the vector from the web centre to the caster, so the web faces the
			// user.
			double yawToCaster = Math.toDegrees(Math.atan2(-(user.m_20185_() - center.f_82479_), user.m_20189_() - center.f_82481_));
			StringWebEntity.spawnWeb(level, center, yawToCaster, 2.6);
			if (attacker != null && !isAlly(attacker, user)) {
				// Damage scales with the attacker's max health; nearby enemies take half
				double raw = PUNISH_FLAT + attacker.m_21233_() * PUNISH_PERCENT;
				double amount = StringFruitHelper.scaleDamage(user, raw);
				attacker.m_6469_(attacker.m_269291_().m_269333_(user), (float) amount);
				// Lasts 20 ticks at amplifier 1.
				attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 1, false, true));
				// The splash box spans 5 × 2.4 × 5 blocks around the centre, and the primary
				// attacker is excluded from it.
				AABB splash = new AABB(center.f_82479_ - SPLASH_RADIUS, center.f_82480_ - 1.2, center.f_82481_ - SPLASH_RADIUS,
						center.f_82479_ + SPLASH_RADIUS, center.f_82480_ + 1.2, center.f_82481_ + SPLASH_RADIUS);
				for (LivingEntity other : level.m_6443_(LivingEntity.class, splash, e -> e.m_6084_() && e != attacker)) {
					if (isAlly(other, user))
						continue;
					double splashRaw = (PUNISH_FLAT + other.m_21233_() * PUNISH_PERCENT) * 0.5;
					double splashAmount = StringFruitHelper.scaleDamage(user, splashRaw);
					other.m_6469_(other.m_269291_().m_269333_(user), (float) splashAmount);
				}
			}
			level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12087_, SoundSource.PLAYERS, 1.2f, 0.8f);
			level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
					(SoundEvent) umpremakeSoundEvents.STRING_PIERCE.get(), SoundSource.PLAYERS, 1.0f, 0.9f);
		}
	}

	// Nearest valid target in front of the user, falling back to a mob's current target
	private static LivingEntity findAttacker(ServerLevel level, LivingEntity user) {
		Vec3 eye = user.m_146892_();
		Vec3 look = user.m_20154_();
		// A zero look vector returns null before the mob fallback is tried.
		if (look.m_82556_() < 1.0E-6)
			return null;
		look = look.m_82541_();
		AABB box = user.m_20191_().m_82400_(SEARCH_RANGE);
		List<LivingEntity> list = level.m_6443_(LivingEntity.class, box, e -> e != user && e.m_6084_()
				&& !(e instanceof Player p && p.m_150110_().f_35937_) && !isAlly(e, user) && !isOurStringEffect(e));
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (LivingEntity e : list) {
			Vec3 toEntity = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
			double dist = toEntity.m_82553_();
			if (dist < 0.1)
				continue;
			if (toEntity.m_82541_().m_82526_(look) > 0.5 && dist < bestDist) {
				bestDist = dist;
				best = e;
			}
		}
		// Only mobs with no cone target fall back to their current target, and only when it is
		// alive and not an ally.
		if (best == null && user instanceof Mob mob) {
			LivingEntity mobTarget = mob.m_5448_();
			if (mobTarget != null && mobTarget.m_6084_() && !isAlly(mobTarget, user))
				return mobTarget;
		}
		return best;
	}

	private static boolean isOurStringEffect(LivingEntity e) {
		return e instanceof StringCageSegmentEntity || e instanceof StringOverheatEntity
				|| e instanceof StringScorchingWaveEntity;
	}

	/**
	 * An entity counts as an ally when it is the owner itself, or shares a nonzero "friend_num"
	 * with the owner, or stores the owner's UUID string under "OWNER_UUID". A "friend_num" of zero
	 * never matches.
	 */
	private static boolean isAlly(LivingEntity victim, LivingEntity owner) {
		if (victim == owner)
			return true;
		double ownerFriend = owner.getPersistentData().m_128459_("friend_num");
		if (ownerFriend != 0.0 && ownerFriend == victim.getPersistentData().m_128459_("friend_num"))
			return true;
		return owner.m_20148_().toString().equals(victim.getPersistentData().m_128461_("OWNER_UUID"));
	}
}
