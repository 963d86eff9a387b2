package net.mcreator.minepiece.awakening;

import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared skeleton awakening skills ride on: gating, the skill-lock effect, live-VFX
 * session tracking, the cooldown after a cast, and the aiming/grounding rules for
 * placing attacks on the floor.
 */
public final class AwakeningSkill {
	private AwakeningSkill() {
	}

	/**
	 * Holds one UUID per caster, so starting any skill's session replaces the previous one.
	 */
	private static final String K_VFX = "aw_vfx";

	/**
	 * DEV ONLY — when true, every {@link #isUnlocked} passes regardless of progression.
	 * Lets all awakening skills be triggered for testing.
	 */
	public static boolean DEBUG_UNLOCK_ALL = false;

	// ==================== gating & skill-lock ====================

	/** has this fruit's awakening been earned? (persistent flag, Katakuri form, or progression lane) */
	public static boolean isUnlocked(Entity e, String fruit) {
		if (DEBUG_UNLOCK_ALL)
			return true;
		// The persistent awakened_<fruit> flag wins over every other rule.
		boolean f = e.getPersistentData().m_128471_("awakened_" + fruit);
		if (f)
			return true;
		if ("mochi".equals(fruit) && isAwakenedKatakuri(e))
			return true; // low-health Katakuri = awakened mochi
		// Goro is unlocked for Goro users.
		if ("goro".equals(fruit))
			return AwakeningProgression.isGoroUser(e);
		// Other fruits map to a progression lane that must be active.
		int lane = "mera".equals(fruit) ? 1 : "gura".equals(fruit) ? 2
				: "mochi".equals(fruit) ? 4 : 0;
		return lane != 0 && AwakeningProgression.isActive(e, lane);
	}

	/** is this awakened entity mid-skill (skill-lock effect live)? */
	public static boolean isCasting(LivingEntity e) {
		return e.m_6084_() && e.m_21023_(MinepieceModMobEffects.SKILL.get());
	}

	/** refresh the skill-lock each VFX tick while it is running. */
	public static void keepAlive(LivingEntity e) {
		// Only top the lock back up when it is about to run out; a lock that is already
		// gone (or infinite) is left alone.
		MobEffectInstance cur = e.m_21124_(MinepieceModMobEffects.SKILL.get());
		// Duration below 0 marks an infinite effect, which is left untouched; a remaining 11 ticks
		// or fewer are reset to 40.
		if (cur != null && cur.m_19557_() >= 0 && cur.m_19557_() < 12)
			e.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 40, 0, false, false));
	}

	// ==================== VFX session ====================

	/** spawn this skill's entity tagged to its caster (one at a time). */
	public static <T extends AwakeningVfxEntity> T spawn(ServerLevel level, EntityType<T> type, LivingEntity owner) {
		// Returns null when the type cannot be created, and then no session UUID is stored.
		T e = type.m_20615_(level);
		if (e == null)
			return null;
		e.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
		e.setOwner(owner);
		level.m_7967_(e);
		// Overwrites any earlier session UUID without removing that entity.
		owner.getPersistentData().m_128362_(K_VFX, e.m_20148_());
		return e;
	}

	/** the caster's still-alive current session of this skill type (null once it ended). */
	public static <T extends AwakeningVfxEntity> T session(ServerLevel level, Entity owner, Class<T> type) {
		CompoundTag d = owner.getPersistentData();
		if (!d.m_128403_(K_VFX))
			return null;
		// Only entities in this level are found; a session in another dimension reads as ended.
		Entity e = level.m_8791_(d.m_128342_(K_VFX));
		return type.isInstance(e) && e.m_6084_() ? type.cast(e) : null;
	}

	/** end the session and drop skill-lock + apply cooldown. */
	public static void finish(Entity e, int cooldownTicks) {
		// The tag is cleared first so session() returns null even when the owner is not living.
		e.getPersistentData().m_128473_(K_VFX);
		if (e instanceof LivingEntity le) {
			le.m_21195_(MinepieceModMobEffects.SKILL.get());
			if (cooldownTicks > 0) {
				// Awakened Katakuri's cooldown is capped at 200 ticks.
				if (isAwakenedKatakuri(e))
					cooldownTicks = Math.min(cooldownTicks, 200);
				// Stored as a double; a cooldown of 0 or less sets neither the tag nor the effect.
				e.getPersistentData().m_128347_("COOLDOWN_TICKS", cooldownTicks);
				le.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME.get(), cooldownTicks, 0, false, false));
			}
		}
	}

	/**
	 * Charlotte Katakuri in his awakened mochi form (alive and at &le; 50% health).
	 */
	public static boolean isAwakenedKatakuri(Entity e) {
		if (e instanceof CharlotteKatakuriEntity katakuri)
			return katakuri.m_6084_() && katakuri.m_21223_() <= katakuri.m_21233_() * 0.5F;
		return false;
	}

	// ==================== grounding & aim rules ====================

	/** where the entity is looking: the first block hit along the look ray, or the point at maxDist. */
	public static Vec3 aimPoint(LivingEntity e, double maxDist) {
		Vec3 eye = e.m_146892_();
		Vec3 end = eye.m_82549_(e.m_20154_().m_82490_(maxDist));
		BlockHitResult hit = e.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
		// A miss returns end, so the point is always at most maxDist from the eye.
		return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
	}

	/**
	 * Snap to the ground at this (x,z): scan down at most {@code maxDown} blocks (stopping at
	 * the world's minimum height) for the first block with a collision shape and return the
	 * point on top of it.
	 */
	public static Vec3 snapToGround(Level level, Vec3 from, int maxDown) {
		BlockPos.MutableBlockPos pos = BlockPos.m_274446_(from).m_122032_();
		// walk down to the first block with a non-empty collision shape.
		for (int i = 0; i < maxDown; i++) {
			BlockState s = level.m_8055_(pos);
			if (!s.m_60812_(level, pos).m_83281_())
				return new Vec3(from.f_82479_, pos.m_123342_() + 1.0, from.f_82481_);
			pos.m_122173_(Direction.DOWN);
			// Stops at the world's minimum height without testing that bottom layer.
			if (pos.m_123342_() <= level.m_141937_())
				break;
		}
		// no surface found underneath: keep the original point.
		return from;
	}

	/**
	 * the aimed ground point used as an awakening spell's anchor/center: lift the aim
	 * point by 2 blocks, then snap straight down to the surface.
	 */
	public static Vec3 aimGround(ServerLevel level, LivingEntity caster, double maxDist) {
		// The 2-block lift finds the surface again when the aim ray stopped on or slightly into a
		// block face; the scan reaches 64 blocks down.
		return snapToGround(level, aimPoint(caster, maxDist).m_82520_(0.0, 2.0, 0.0), 64);
	}
}
