/*
 * Server-side strand entities for a multi-strand cage cast: the static spawn methods build each
 * strand with its own line geometry, tag it with a shared cast id, and add its start position to a
 * running per-cast sum. Each update advances a strand's age and publishes its growth progress to
 * clients through synced data. When growth completes, a strand either resolves a lone hit or bumps
 * the shared per-cast counter; the strand that brings the counter to strandCount deals the cage
 * damage and pull. Two static concurrent maps keyed by cast id carry this shared state and are
 * cleared once the counter is full. After a hit a strand counts down postHitLinger before removing
 * itself, and an age limit removes strands that never resolve.
 */
package net.mcreator.umpremake.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * String Cage segment — one strand line cast from a start position toward a target.
 *
 * One segment is spawned per strand. Each strand extends over snapTicks; once it is taut it either hits the target
 * directly (single strand) or, when the last strand of a cast goes taut, closes the cage for heavier damage, stun and
 * a pull toward the cast center.
 */
public class StringCageSegmentEntity extends PathfinderMob implements GeoEntity {
	/**
	 * Updates a strand may live after growth finishes; with snapTicks 10, a strand that never
	 * resolves is removed once ageTicks passes 55.
	 */
	private static final int LIFESPAN = 45;
	/**
	 * Single-strand hit: raw damage is SHIFT_FLAT plus SHIFT_PERCENT times the value m_21233_
	 * returns for the target, so a value of 100 gives 5 + 1 = 6.
	 */
	private static final double SHIFT_FLAT = 5.0;
	private static final double SHIFT_PERCENT = 0.01;
	private static final double SHIFT_WEAPON_MULT = 0.4;
	/**
	 * Cage-close counterparts, used only by the strand that completes a multi-strand cast; for the
	 * same value of 100 the raw damage is 12 + 2 = 14.
	 */
	private static final double CAGE_FLAT = 12.0;
	private static final double CAGE_PERCENT = 0.02;
	private static final double CAGE_WEAPON_MULT = 0.8;

	/**
	 * Per-cast count of strands that have gone taut, shared by every segment with the same castId;
	 * it is created in the spawn methods and read in onStrandTaut and cleanupCast.
	 */
	private static final Map<UUID, AtomicInteger> CAST_PROGRESS = new ConcurrentHashMap<>();
	private static final Map<UUID, Vec3> CAST_CENTER = new ConcurrentHashMap<>();

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	private static final EntityDataAccessor<Integer> DATA_PLACEHOLDER_INT =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_PLACEHOLDER_FLOAT =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * The server writes direction, length, progress and color here, and the client reads them back
	 * through the visual accessors below, since clients never receive the private geometry fields.
	 */
	private static final EntityDataAccessor<Float> DATA_DIR_X =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DIR_Y =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DIR_Z =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DISTANCE =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_PROGRESS =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_COLOR =
			SynchedEntityData.m_135353_(StringCageSegmentEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Kept as a string so it can be saved directly; an unparsable value makes resolveHit treat the
	 * owner as absent.
	 */
	public String ownerUUID = "";
	public SimpleParticleType particleType = null;

	/**
	 * Null for strands made by spawnTrailPoint, which then never deal damage.
	 */
	@Nullable
	private UUID targetUUID;
	/**
	 * Groups the strands of one cast; it keys both static maps and the neighbour search in
	 * lingerCastSegments.
	 */
	@Nullable
	private UUID castId;
	/**
	 * Start, end and the perpendicular frame used to offset the wobbling line; only the spawn
	 * methods set them.
	 */
	@Nullable
	private Vec3 startPos;
	@Nullable
	private Vec3 targetVec;
	@Nullable
	private Vec3 direction;
	@Nullable
	private Vec3 rightAxis;
	@Nullable
	private Vec3 upAxis;
	private double totalDistance = 0;
	private double curlSeed = 0;
	/**
	 * These defaults are overwritten by the spawn methods, which clamp strandCount to at least 1
	 * and snapTicks to at least 2.
	 */
	private int strandCount = 1;
	private int snapTicks = 10;
	private boolean taut = false;
	private boolean hasDealtDamage = false;
	private int ageTicks = 0;
	/**
	 * -1 means no hit has resolved yet; a value of 0 or more is a countdown after which the
	 * segment removes itself.
	 */
	private int postHitLinger = -1;

	public StringCageSegmentEntity(EntityType<? extends PathfinderMob> type, Level world) {
		super(type, world);
		m_20242_(true);
		m_20331_(true);
		f_19794_ = true;
		m_21557_(true);
		m_6842_(true);
	}

	/**
	 * Client spawn path: it reads nothing from the packet, so client copies hold only the synced
	 * values defined in m_8097_ and updated by the server.
	 */
	public StringCageSegmentEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(umpremakeModEntities.STRING_CAGE_SEGMENT.get(), world);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return PathfinderMob.m_21552_()
				.m_22268_(Attributes.f_22276_, 999.0)
				.m_22268_(Attributes.f_22279_, 0.0)
				.m_22268_(Attributes.f_22277_, 0.0)
				.m_22268_(Attributes.f_22281_, 0.0);
	}

	@Override
	protected void m_8099_() {
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Defaults for the synced values: a unit direction along +Z, with zero length and zero
		// progress until a spawn method overwrites them.
		this.f_19804_.m_135372_(DATA_PLACEHOLDER_INT, 0);
		this.f_19804_.m_135372_(DATA_PLACEHOLDER_FLOAT, 1f);
		this.f_19804_.m_135372_(DATA_DIR_X, 0f);
		this.f_19804_.m_135372_(DATA_DIR_Y, 0f);
		this.f_19804_.m_135372_(DATA_DIR_Z, 1f);
		this.f_19804_.m_135372_(DATA_DISTANCE, 0f);
		this.f_19804_.m_135372_(DATA_PROGRESS, 0f);
		this.f_19804_.m_135372_(DATA_COLOR, 0xFF2E9E);
	}

	/**
	 * Aims at the vertical middle of the target, its position raised by half its height. Start and
	 * aim point under 0.5 blocks apart spawn nothing, so that strand adds nothing to the counter
	 * or the center sum.
	 */
	public static void spawnTrail(ServerLevel serverLevel, Vec3 startPos, LivingEntity target, LivingEntity owner, UUID castId, int strandCount, int snapTicks) {
		Vec3 targetCenter = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
		Vec3 dir = targetCenter.m_82546_(startPos);
		double dist = dir.m_82553_();
		if (dist < 0.5) {
			return;
		}
		dir = dir.m_82541_();
		// The helper up vector becomes +X when the direction is nearly vertical, since a
		// near-parallel helper would give an almost zero side axis. Example: dir (0,0,1) with
		// helper (0,1,0) gives right (-1,0,0), then up (0,1,0).
		Vec3 worldUp = Math.abs(dir.f_82480_) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 right = dir.m_82537_(worldUp).m_82541_();
		Vec3 up = right.m_82537_(dir).m_82541_();
		StringCageSegmentEntity trail = new StringCageSegmentEntity(umpremakeModEntities.STRING_CAGE_SEGMENT.get(), serverLevel);
		trail.m_7678_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 0f, 0f);
		trail.ownerUUID = owner.m_20148_().toString();
		trail.targetUUID = target.m_20148_();
		trail.particleType = StringFruitHelper.getStringParticle(owner, umpremakeModParticleTypes.STRING_SLASH_TRAIL.get());
		trail.castId = castId;
		trail.startPos = startPos;
		trail.targetVec = targetCenter;
		trail.direction = dir;
		trail.rightAxis = right;
		trail.upAxis = up;
		trail.totalDistance = dist;
		trail.f_19804_.m_135381_(DATA_COLOR, StringFruitHelper.getStringColorInt(owner));
		trail.syncVisualData(dir, dist);
		trail.strandCount = Math.max(1, strandCount);
		trail.snapTicks = Math.max(2, snapTicks);
		// Random phase per strand, so the strands of one cast do not wobble in step.
		trail.curlSeed = trail.f_19796_.m_188500_() * Math.PI * 2;
		serverLevel.m_7967_(trail);
		// putIfAbsent keeps the counter made by the first strand of the cast, while merge adds
		// this start onto the running sum.
		CAST_PROGRESS.putIfAbsent(castId, new AtomicInteger(0));
		CAST_CENTER.merge(castId, startPos, Vec3::m_82549_);
	}

	// Same as spawnTrail, but aimed at a fixed point with no target to hit.
	public static void spawnTrailPoint(ServerLevel serverLevel, Vec3 startPos, Vec3 targetPoint, LivingEntity owner, UUID castId, int strandCount, int snapTicks) {
		// The aim point is used as given, with no half-height lift, and with no target resolveHit
		// only starts the short linger.
		Vec3 dir = targetPoint.m_82546_(startPos);
		double dist = dir.m_82553_();
		if (dist < 0.5) {
			return;
		}
		dir = dir.m_82541_();
		Vec3 worldUp = Math.abs(dir.f_82480_) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 right = dir.m_82537_(worldUp).m_82541_();
		Vec3 up = right.m_82537_(dir).m_82541_();
		StringCageSegmentEntity trail = new StringCageSegmentEntity(umpremakeModEntities.STRING_CAGE_SEGMENT.get(), serverLevel);
		trail.m_7678_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 0f, 0f);
		trail.ownerUUID = owner.m_20148_().toString();
		trail.targetUUID = null;
		trail.particleType = StringFruitHelper.getStringParticle(owner, umpremakeModParticleTypes.STRING_SLASH_TRAIL.get());
		trail.castId = castId;
		trail.startPos = startPos;
		trail.targetVec = targetPoint;
		trail.direction = dir;
		trail.rightAxis = right;
		trail.upAxis = up;
		trail.totalDistance = dist;
		trail.f_19804_.m_135381_(DATA_COLOR, StringFruitHelper.getStringColorInt(owner));
		trail.syncVisualData(dir, dist);
		trail.strandCount = Math.max(1, strandCount);
		trail.snapTicks = Math.max(2, snapTicks);
		trail.curlSeed = trail.f_19796_.m_188500_() * Math.PI * 2;
		serverLevel.m_7967_(trail);
		CAST_PROGRESS.putIfAbsent(castId, new AtomicInteger(0));
		CAST_CENTER.merge(castId, startPos, Vec3::m_82549_);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All logic runs on the server; the client copy only renders from synced data.
		if (this.m_9236_().f_46443_)
			return;
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return;
		}
		// A segment restored from saved data has none of these fields, since only owner, target,
		// age and the damage flag are stored, so it removes itself on its first update.
		if (direction == null || startPos == null || targetVec == null) {
			this.m_146870_();
			return;
		}
		ageTicks++;
		// Progress is age over snapTicks clamped to 1; snapTicks 10 and age 4 give 0.4. It keeps
		// updating during the linger.
		this.f_19804_.m_135381_(DATA_PROGRESS, (float) Math.min(1.0, ageTicks / (double) Math.max(1, snapTicks)));
		// After a hit the segment only counts down: set to 14, it skips 14 more updates and is
		// removed on the 15th. This check comes before the age limit, so the limit never cuts a
		// linger short.
		if (postHitLinger >= 0) {
			if (postHitLinger == 0) {
				cleanupCast();
				this.m_146870_();
				return;
			}
			postHitLinger--;
			return;
		}
		// Fallback removal for strands that never resolve, for example a strand of a cast whose
		// counter never reaches strandCount.
		if (ageTicks > snapTicks + LIFESPAN) {
			cleanupCast();
			this.m_146870_();
			return;
		}
		// Progress first reaches 1 on the update where ageTicks equals snapTicks, and taut then
		// blocks this branch, so onStrandTaut runs once per strand.
		if (!taut) {
			double progress = Math.min(1.0, ageTicks / (double) snapTicks);
			drawWhipLine(serverLevel, progress);
			if (progress >= 1.0) {
				taut = true;
				onStrandTaut(serverLevel);
			}
		} else if (ageTicks % 2 == 0) {
			drawWhipLine(serverLevel, 1.0);
		}
	}

	private void syncVisualData(Vec3 dir, double distance) {
		this.f_19804_.m_135381_(DATA_DIR_X, (float) dir.f_82479_);
		this.f_19804_.m_135381_(DATA_DIR_Y, (float) dir.f_82480_);
		this.f_19804_.m_135381_(DATA_DIR_Z, (float) dir.f_82481_);
		this.f_19804_.m_135381_(DATA_DISTANCE, (float) distance);
	}

	public Vec3 visualDirection() {
		return new Vec3(this.f_19804_.m_135370_(DATA_DIR_X), this.f_19804_.m_135370_(DATA_DIR_Y), this.f_19804_.m_135370_(DATA_DIR_Z));
	}

	public float visualDistance() {
		return this.f_19804_.m_135370_(DATA_DISTANCE);
	}

	public float visualProgress() {
		return this.f_19804_.m_135370_(DATA_PROGRESS);
	}

	public float[] visualColor() {
		return StringFruitHelper.decodeColor(this.f_19804_.m_135370_(DATA_COLOR));
	}

	private void drawWhipLine(ServerLevel serverLevel, double progress) {
		// Only the grown fraction of the line is sampled, in steps of 0.35 blocks along the
		// direction.
		double lineLength = totalDistance * progress;
		double step = 0.35;
		double time = ageTicks * 0.5;
		// growthDamp falls linearly from 1 at progress 0 to 0 at about progress 0.87, so the
		// wobble shrinks as the line grows.
		double growthDamp = Math.max(0.0, 1.0 - (progress * 1.15));
		// With totalDistance 10 the base is min(1.4, 0.9) = 0.9; at progress 0.5 the factor is
		// 0.25 + 0.425 × 0.9 = 0.6325, about 0.57 in all; once taut the factor is 0.1, giving
		// 0.09.
		double amplitude = Math.min(1.4, totalDistance * 0.09) * (taut ? 0.1 : 0.25 + growthDamp * 0.9);
		for (double d = 0; d <= lineLength; d += step) {
			// u runs from 0 to 1 along the full line, and sin(pi*u) is 0 at both ends, so the curl
			// is pinned at start and target and largest midway.
			double u = d / Math.max(0.001, totalDistance);
			double anchor = Math.sin(Math.PI * u);
			double curlA = Math.sin(u * 5.0 + time * 1.6 + curlSeed) * anchor;
			double curlB = Math.cos(u * 3.2 - time * 1.1 + curlSeed) * anchor;
			// The side offset uses the full amplitude and the up offset 60 percent of it, each
			// with a phase moved by time and curlSeed.
			startPos.m_82549_(direction.m_82490_(d)).m_82549_(rightAxis.m_82490_(curlA * amplitude)).m_82549_(upAxis.m_82490_(curlB * amplitude * 0.6));
		}
	}

	private static final DustParticleOptions PINK_GLINT = new DustParticleOptions(new Vector3f(1f, 0.35f, 0.65f), 1.1f);
	private static final DustParticleOptions HOT_WHITE = new DustParticleOptions(new Vector3f(1f, 0.95f, 0.98f), 1.6f);

	private void onStrandTaut(ServerLevel serverLevel) {
		// Every strand plays this sound when it goes taut, whether or not it resolves the hit.
		playSegSound(SoundEvents.f_12087_, 1.0f, 1.4f);
		// A lone strand resolves as a single hit and never touches the shared counter.
		if (strandCount <= 1) {
			resolveHit(serverLevel, false);
			return;
		}
		AtomicInteger progressCounter = CAST_PROGRESS.get(castId);
		// With 4 strands the first three return at counts 1 to 3 and the fourth closes the cage.
		// If the counter is already gone from the map, done becomes strandCount and this strand
		// closes the cage itself.
		int done = progressCounter == null ? strandCount : progressCounter.incrementAndGet();
		if (done >= strandCount) {
			resolveHit(serverLevel, true);
		}
	}

	private void resolveHit(ServerLevel serverLevel, boolean isCageClose) {
		// Makes resolution happen at most once per segment; the flag is also saved with the
		// entity.
		if (hasDealtDamage)
			return;
		hasDealtDamage = true;
		// Strands with no target, or whose target is gone, not living or dead, just linger for 6
		// updates.
		if (targetUUID == null || targetVec == null)
			{ postHitLinger = 6; return; }

		Entity targetEntity = serverLevel.m_8791_(targetUUID);
		if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
			postHitLinger = 6;
			return;
		}

		Entity ownerEntity = null;
		// UUID.fromString throws IllegalArgumentException on a malformed string, and the owner
		// then stays null.
		try {
			ownerEntity = serverLevel.m_8791_(UUID.fromString(ownerUUID));
		} catch (IllegalArgumentException ignored) {
		}

		// No damage to the owner, to entities sharing the owner's nonzero friend_num, or to
		// entities whose OWNER_UUID tag holds the owner's id.
		if (isFriendlyTarget(target, ownerEntity)) {
			cleanupCast();
			postHitLinger = 6;
			return;
		}

		// With an owner found, the raw value is scaled through StringFruitHelper and attributed to
		// the owner; without one, the unscaled value is dealt with this segment as the source.
		if (ownerEntity != null) {
			double raw = isCageClose
					? CAGE_FLAT + target.m_21233_() * CAGE_PERCENT
					: SHIFT_FLAT + target.m_21233_() * SHIFT_PERCENT;
			double baseDamage = StringFruitHelper.scaleDamage(ownerEntity, raw);
			target.m_6469_(target.m_269291_().m_269333_((LivingEntity) ownerEntity), (float) baseDamage);
		} else {
			target.m_6469_(target.m_269291_().m_269104_(this, this), (float) (isCageClose
					? CAGE_FLAT + target.m_21233_() * CAGE_PERCENT
					: SHIFT_FLAT + target.m_21233_() * SHIFT_PERCENT));
		}

		MobEffect stun = MinepieceModMobEffects.STUN.get();
		// An existing stun is not refreshed, so repeated hits do not extend it; a new one lasts 15
		// ticks at amplifier 1.
		if (!target.m_21023_(stun)) {
			target.m_7292_(new MobEffectInstance(stun, 15, 1, false, true));
		}

		playSegSound(umpremakeSoundEvents.STRING_PIERCE.get(), 1.0f, 0.8f);

		if (isCageClose) {
			// CAST_CENTER holds the sum of all strand start positions; dividing gives their average
			Vec3 center = CAST_CENTER.getOrDefault(castId, targetVec).m_82490_(1.0 / strandCount);
			// Pull of length 0.25 toward the average start, with the upward part capped at 0.1; a
			// center straight above gives 0.25 upward, cut to 0.1.
			Vec3 pull = center.m_82546_(target.m_20182_()).m_82541_().m_82490_(0.25);
			target.m_20256_(target.m_20184_().m_82520_(pull.f_82479_, Math.min(pull.f_82480_, 0.1), pull.f_82481_));
			// The burst is centered on the aim point fixed at spawn, not on the target's current
			// position.
			spawnXSlash(serverLevel, targetVec);
			playSegSound(SoundEvents.f_12033_, 1.2f, 0.6f);
			playSegSound(SoundEvents.f_12317_, 1.0f, 0.7f);
		} else {
			playSegSound(SoundEvents.f_12033_, 0.9f, 1.1f);
		}

		// Moves the other strands of the cast into the same 14-update linger, so the whole cage
		// disappears together.
		if (isCageClose) {
			lingerCastSegments(serverLevel);
		}
		// cleanupCast drops the shared entries only once the counter has reached strandCount.
		cleanupCast();
		postHitLinger = 14;
	}

	private void lingerCastSegments(ServerLevel serverLevel) {
		if (castId == null)
			return;
		// Searches a box grown by 128 blocks around this segment; strands of the cast outside it
		// keep their own timers.
		for (StringCageSegmentEntity other : serverLevel.m_6443_(StringCageSegmentEntity.class,
				this.m_20191_().m_82400_(128.0),
				e -> e != this && castId.equals(e.castId))) {
			other.postHitLinger = 14;
		}
	}

	private void discardCastSegments(ServerLevel serverLevel) {
		if (castId == null)
			return;
		// Unlike lingerCastSegments, the filter does not exclude this segment, so it is removed
		// too.
		for (StringCageSegmentEntity other : serverLevel.m_6443_(StringCageSegmentEntity.class,
				this.m_20191_().m_82400_(128.0),
				e -> castId.equals(e.castId))) {
			other.cleanupCast();
			other.m_146870_();
		}
	}

	/**
	 * Returns false whenever the owner is unknown, so resolveHit filters no damage that has no
	 * owner.
	 */
	private static boolean isFriendlyTarget(LivingEntity victim, Entity ownerEntity) {
		if (victim == null)
			return false;
		if (ownerEntity == null)
			return false;
		if (victim == ownerEntity)
			return true;
		double ownerFriend = ownerEntity.getPersistentData().m_128459_("friend_num");
		// A friend_num of 0 on the owner counts as no group, so two entities with 0 are not
		// treated as friends.
		if (ownerFriend != 0 && ownerFriend == victim.getPersistentData().m_128459_("friend_num")) {
			return true;
		}
		String ownerUuid = ownerEntity.m_20148_().toString();
		String victimOwner = victim.getPersistentData().m_128461_("OWNER_UUID");
		return ownerUuid.equals(victimOwner);
	}

	private void spawnXSlash(ServerLevel serverLevel, Vec3 center) {
		// Four diagonals with a slight up or down tilt, each sampled from 0.9 blocks on one side
		// of the center to 0.9 on the other in steps of 0.1.
		Vec3[] dirs = {
				new Vec3(1, 0.3, 1).m_82541_(),
				new Vec3(1, -0.3, -1).m_82541_(),
				new Vec3(-1, 0.3, 1).m_82541_(),
				new Vec3(-1, -0.3, -1).m_82541_()
		};
		for (Vec3 d : dirs) {
			for (double t = -0.9; t <= 0.9; t += 0.1) {
				center.m_82549_(d.m_82490_(t));
			}
		}
	}

	private void cleanupCast() {
		if (castId == null)
			return;
		AtomicInteger progressCounter = CAST_PROGRESS.get(castId);
		// A strand that times out early leaves the entries in place, so it cannot erase state the
		// remaining strands still read.
		if (progressCounter != null && progressCounter.get() >= strandCount) {
			CAST_PROGRESS.remove(castId);
			CAST_CENTER.remove(castId);
		}
	}

	private void playSegSound(SoundEvent sound, float vol, float pitch) {
		// Plays at the segment's position with no player excluded, under the players sound
		// category.
		if (this.m_9236_() instanceof ServerLevel sl)
			sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.PLAYERS, vol, pitch);
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_6138_() {
	}

	/**
	 * Returns false for every damage call without applying anything, so attacks cannot hurt or
	 * kill the segment.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_20147_() {
		return true;
	}

	@Override
	public boolean m_5825_() {
		return true;
	}

	public boolean m_6072_() {
		return false;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * One controller loops the idle animation for the whole life of the segment.
	 */
	private PlayState statePredicate(AnimationState<StringCageSegmentEntity> event) {
		return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		data.add(new AnimationController<>(this, "state", 0, this::statePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128359_("OwnerUUID", ownerUUID);
		if (targetUUID != null)
			tag.m_128362_("TargetUUID", targetUUID);
		tag.m_128405_("AgeTicks", ageTicks);
		tag.m_128379_("DealtDamage", hasDealtDamage);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		ownerUUID = tag.m_128461_("OwnerUUID");
		// A missing target key reads back as null, as for point strands.
		targetUUID = tag.m_128403_("TargetUUID") ? tag.m_128342_("TargetUUID") : null;
		ageTicks = tag.m_128451_("AgeTicks");
		hasDealtDamage = tag.m_128471_("DealtDamage");
	}
}
