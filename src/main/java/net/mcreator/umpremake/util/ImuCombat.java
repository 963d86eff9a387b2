package net.mcreator.umpremake.util;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared combat helpers for the Imu moves: target filtering, damage scaling,
 * knockback, stun and terrain damage.
 *
 * Per-move damage is scaled by {@link #powerScale} (built on the Attack
 * damage attribute) and by {@link #hakiMul}.
 *
 * Non-player casters hit {@value #NPC_DAMAGE_MUL}x as hard; {@link #playerMul}
 * gives {@value #PLAYER_SKILL_MUL}x for player casters.
 */
public final class ImuCombat {
	/** Extra multiplier on Imu skill damage from non-player casters. */
	public static final double NPC_DAMAGE_MUL = 1.6;
	/** Extra multiplier for player-cast skills. */
	public static final double PLAYER_SKILL_MUL = 3.0;

	private ImuCombat() {
	}

	/** True when {@code target} should receive damage from / be affected by {@code owner}. */
	public static boolean canHit(@Nullable Entity owner, Entity target) {
		// Dead or non-living entities are never valid targets, even with no caster.
		if (!(target instanceof LivingEntity living) || !living.m_6084_())
			return false;
		// Spectators are skipped before the caster checks, so even ownerless damage never reaches
		// them.
		if (target.m_5833_())
			return false;
		// Creative-mode players are immune to every Imu move.
		if (target instanceof Player p && p.m_7500_())
			return false;
		// With no caster there is no ally to protect, so every other living target is hit.
		if (owner == null)
			return true;
		if (target == owner)
			return false; // never the caster
		if (owner.m_7307_(target))
			return false; // allied to the caster
		// same crew (friend_num tag) — don't hit allies
		double crew = owner.getPersistentData().m_128459_("friend_num");
		if (crew != 0.0 && target.getPersistentData().m_128459_("friend_num") == crew)
			return false;
		return true;
	}

	public static DamageSource curse(ServerLevel sl, @Nullable LivingEntity owner) {
		// The damage type is looked up in the level's registry on every call; the key must be
		// registered under minepiece:damage_curse.
		Holder.Reference<DamageType> holder = sl.m_9598_().m_175515_(Registries.f_268580_)
				.m_246971_(ResourceKey.m_135785_(Registries.f_268580_,
						new ResourceLocation("minepiece", "damage_curse")));
		return new DamageSource(holder, owner);
	}

	/** True when the caster is not a player. */
	public static boolean isNpcCaster(@Nullable Entity owner) {
		// A null owner counts as a non-player caster, so ownerless damage gets the NPC multiplier.
		return !(owner instanceof Player);
	}

	/** Flat non-player-caster multiplier (1.0 for players). */
	public static double npcMul(@Nullable LivingEntity owner) {
		return isNpcCaster(owner) ? NPC_DAMAGE_MUL : 1.0;
	}

	/** Flat player-caster multiplier (1.0 for non-players). */
	public static double playerMul(@Nullable Entity owner) {
		return owner instanceof Player ? PLAYER_SKILL_MUL : 1.0;
	}

	/**
	 * Armament + Sovereign Haki stacked multiplier: +2.5% per Armament level
	 * and +1% per Sovereign level, with levels never below 9 and 12.
	 */
	public static double hakiMul(@Nullable LivingEntity owner) {
		// These floors apply even without the effects, so the minimum result is (1 + 9*0.025) * (1
		// + 12*0.01) = 1.225 * 1.12 = 1.372.
		int armLvl = 9;
		int sovLvl = 12;
		if (owner != null) {
			// A failed lookup keeps the floor level; the two effects are guarded separately so one
			// failing never drops the other.
			try {
				MobEffect arm = MinepieceModMobEffects.ARMAMENT_HAKI.get();
				if (arm != null && owner.m_21023_(arm)) {
					MobEffectInstance inst = owner.m_21124_(arm);
					if (inst != null)
						armLvl = Math.max(armLvl, inst.m_19564_() + 1);
				}
			} catch (Throwable ignored) {
			}
			try {
				MobEffect sov = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
				if (sov != null && owner.m_21023_(sov)) {
					MobEffectInstance inst = owner.m_21124_(sov);
					if (inst != null)
						sovLvl = Math.max(sovLvl, inst.m_19564_() + 1);
				}
			} catch (Throwable ignored) {
			}
		}
		return (1.0 + armLvl * 0.025) * (1.0 + sovLvl * 0.01);
	}

	/**
	 * Scales {@code base} by the caster's Attack damage attribute, leaving out
	 * the bonus from the Strength effect (at least 1 Attack is counted).
	 */
	public static double powerScale(@Nullable LivingEntity owner, double base) {
		if (owner != null && owner.m_21204_().m_22171_(Attributes.f_22281_)) {
			double atk = owner.m_21133_(Attributes.f_22281_);
			try {
				// Strength adds 3 Attack per level here, so it is subtracted to keep potions from
				// stacking into skill damage.
				MobEffectInstance db = owner.m_21124_(MobEffects.f_19600_);
				if (db != null)
					atk -= 3.0 * (db.m_19564_() + 1);
			} catch (Throwable ignored) {
			}
			// Example: 10 Attack gives base * (1 + 10 * 0.111) = about 2.11x base; the 1.0 floor
			// keeps the scale at least about 1.11x.
			atk = Math.max(1.0, atk);
			return base * (1.0 + atk * 0.333 * 0.333);
		}
		return base;
	}

	/** Damage a target with the curse damage type, scaled by power, caster type and haki. */
	public static boolean hurt(ServerLevel sl, @Nullable LivingEntity owner, LivingEntity target, float dmg) {
		// These moves fire every tick of their window, so iframes would zero all
		// but the first hit — clear them so the full scaled damage always lands.
		target.f_19802_ = 0;
		// Order matters only for readability: all three factors multiply, so a player with 10
		// Attack and floor haki gets about 2.11 * 1.0 * 1.372 = 2.9x.
		double scaled = powerScale(owner, dmg) * npcMul(owner) * hakiMul(owner);
		return target.m_6469_(curse(sl, owner), (float) scaled);
	}

	/** Push the target horizontally along {@code dir} with a vertical pop. */
	public static void knock(LivingEntity target, Vec3 dir, double horizontal, double vertical) {
		Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
		// A near-vertical or zero direction gives no horizontal push, but the vertical pop still
		// applies.
		if (flat.m_82556_() < 1.0E-6)
			flat = new Vec3(0, 0, 0);
		else
			flat = flat.m_82541_();
		target.m_20256_(target.m_20184_().m_82520_(flat.f_82479_ * horizontal, vertical, flat.f_82481_ * horizontal));
		// Flags the motion change so it is sent to clients; without it players would not see the
		// push.
		target.f_19864_ = true;
	}

	/** Apply the stun effect for the given ticks. */
	public static void stun(LivingEntity target, int ticks) {
		// Zero or negative durations, including falloff rounding down to 0, apply no stun.
		if (ticks <= 0)
			return;
		try {
			MobEffect stun = MinepieceModMobEffects.STUN.get();
			if (stun != null)
				target.m_7292_(new MobEffectInstance(stun, ticks, 0, false, false));
		} catch (Throwable ignored) {
			/* stun effect missing — the hit still lands */
		}
	}

	/**
	 * Area burst: damages, knocks and (optionally) stuns every valid target within
	 * {@code radius} of {@code center}, with falloff away from the centre, and
	 * breaks a crater into the terrain (gamerule-gated). Returns the number
	 * of targets hit.
	 */
	public static int blast(ServerLevel sl, @Nullable LivingEntity owner, Vec3 center, double radius,
			float dmg, double knock, int stunTicks) {
		// The box is a cube, so the distance check below trims it to a sphere.
		AABB box = new AABB(center, center).m_82400_(radius);
		List<LivingEntity> list = sl.m_6443_(LivingEntity.class, box, e -> canHit(owner, e));
		int n = 0;
		for (LivingEntity t : list) {
			Vec3 c = t.m_20191_().m_82399_();
			// Distance is measured from the bounding-box centre, not the feet.
			double d = c.m_82554_(center);
			if (d > radius)
				continue;
			// Falloff goes from 1.0 at the centre to 0.5 at the edge; at half radius damage, knock
			// and stun are 0.75x.
			double fall = 1.0 - 0.5 * (d / radius);
			if (hurt(sl, owner, t, (float) (dmg * fall)))
				n++;
			Vec3 away = c.m_82546_(center);
			// Vertical pop rises from 0.475 at the edge to 0.6 at the centre.
			knock(t, away, knock * fall, 0.35 + 0.25 * fall);
			stun(t, (int) (stunTicks * fall));
		}
		// The crater is broken even when no target was hit.
		crater(sl, center, radius);
		return n;
	}

	/**
	 * Cone AOE in front of {@code owner}: hits valid targets (per {@link #canHit})
	 * within {@code range}, inside ±{@code halfAngleDeg} of facing, within the
	 * vertical band {@code vertical}. Knocks back + optional stun. Returns # hit.
	 * Also breaks the terrain in the cone (gamerule-gated).
	 */
	public static int cone(ServerLevel sl, LivingEntity owner, double range, double halfAngleDeg,
			double vertical, float dmg, double knock, int stunTicks) {
		Vec3 origin = owner.m_20182_();
		Vec3 look = new Vec3(owner.m_20154_().f_82479_, 0, owner.m_20154_().f_82481_);
		// A caster looking straight up or down has no horizontal facing, so nothing is hit and no
		// terrain breaks.
		if (look.m_82556_() < 1.0E-6)
			return 0;
		look = look.m_82541_();
		double minDot = Math.cos(Math.toRadians(halfAngleDeg));
		AABB box = owner.m_20191_().m_82377_(range, vertical, range);
		int n = 0;
		for (LivingEntity t : sl.m_6443_(LivingEntity.class, box, e -> canHit(owner, e))) {
			Vec3 to = new Vec3(t.m_20185_() - origin.f_82479_, 0, t.m_20189_() - origin.f_82481_);
			double len = to.m_82553_();
			// Half the target's width is added so large mobs whose edge is in range still count.
			if (len > range + t.m_20205_() * 0.5)
				continue;
			// Targets beyond 0.8 must be within the forward cone; closer ones always pass.
			if (len > 0.8 && to.m_82541_().m_82526_(look) < minDot)
				continue;
			if (Math.abs(t.m_20186_() - origin.f_82480_) > vertical)
				continue;
			if (hurt(sl, owner, t, dmg))
				n++;
			// A target standing on the caster has no usable direction, so it is pushed along the
			// caster's facing.
			knock(t, to.m_82556_() < 1.0E-4 ? look : to, knock, 0.40);
			stun(t, stunTicks);
		}
		coneTerrain(sl, owner, range, halfAngleDeg, vertical);
		return n;
	}

	/** Breaks a sphere of blocks (radius capped at 12) around a point. */
	public static void crater(ServerLevel sl, Vec3 center, double radius) {
		// Terrain damage follows the mob-griefing style gamerule; when it is off, only entities
		// are affected.
		if (!sl.m_46469_().m_46207_(GameRules.f_46132_))
			return;
		// Radius is capped at 12 to bound the loop at 25^3 block checks.
		double r = Math.min(12.0, radius);
		int ri = (int) Math.ceil(r);
		double r2 = r * r;
		BlockPos o = new BlockPos((int) Math.floor(center.f_82479_), (int) Math.floor(center.f_82480_),
				(int) Math.floor(center.f_82481_));
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int dx = -ri; dx <= ri; dx++)
			for (int dy = -ri; dy <= ri; dy++)
				for (int dz = -ri; dz <= ri; dz++) {
					if (dx * dx + dy * dy + dz * dz > r2)
						continue;
					m.m_122178_(o.m_123341_() + dx, o.m_123342_() + dy, o.m_123343_() + dz);
					BlockState s = sl.m_8055_(m);
					// Air, blocks holding any fluid, and unbreakable blocks (negative hardness)
					// are left alone.
					if (s.m_60795_() || !s.m_60819_().m_76178_() || s.m_60800_(sl, m) < 0)
						continue;
					// Blocks are removed without drops.
					sl.m_7740_(m, false, null, 512);
				}
	}

	/** Like {@link #crater} but scoped to a forward cone. */
	public static void coneTerrain(ServerLevel sl, LivingEntity owner, double range, double halfAngleDeg,
			double vertical) {
		if (!sl.m_46469_().m_46207_(GameRules.f_46132_))
			return;
		Vec3 origin = owner.m_20182_();
		Vec3 look = new Vec3(owner.m_20154_().f_82479_, 0, owner.m_20154_().f_82481_);
		if (look.m_82556_() < 1.0E-6)
			return;
		look = look.m_82541_();
		double minDot = Math.cos(Math.toRadians(halfAngleDeg));
		int ri = (int) Math.ceil(range);
		BlockPos o = new BlockPos((int) Math.floor(origin.f_82479_), (int) Math.floor(origin.f_82480_),
				(int) Math.floor(origin.f_82481_));
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int dx = -ri; dx <= ri; dx++)
			for (int dy = -ri; dy <= ri; dy++)
				for (int dz = -ri; dz <= ri; dz++) {
					m.m_122178_(o.m_123341_() + dx, o.m_123342_() + dy, o.m_123343_() + dz);
					double bx = m.m_123341_() + 0.5 - origin.f_82479_;
					double bz = m.m_123343_() + 0.5 - origin.f_82481_;
					double len = Math.sqrt(bx * bx + bz * bz);
					if (len > range)
						continue;
					// point-blank blocks always qualify; beyond 0.5 the forward-cone
					// dot must pass (as in cone())
					if (len > 0.5 && (bx * look.f_82479_ + bz * look.f_82481_) / len < minDot)
						continue;
					// The vertical check uses the block centre against the caster's feet height.
					if (Math.abs(m.m_123342_() + 0.5 - origin.f_82480_) > vertical)
						continue;
					BlockState s = sl.m_8055_(m);
					if (s.m_60795_() || !s.m_60819_().m_76178_() || s.m_60800_(sl, m) < 0)
						continue;
					sl.m_7740_(m, false, null, 512);
				}
	}

	/**
	 * Contact-damage value for player casters: {@code base} ×0.4, floored at 1.
	 * Non-player casters get {@code base} unchanged.
	 */
	public static int pc(@Nullable Entity caster, int base) {
		// Example: base 7 gives round(2.8) = 3; any base of 1 still gives 1.
		return caster instanceof Player ? Math.max(1, (int) Math.round(base * 0.4)) : base;
	}
}
