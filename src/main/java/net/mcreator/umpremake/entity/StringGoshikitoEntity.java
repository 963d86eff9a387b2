/*
 * Runs a two-stage melee ability through a helper entity that only does work on the server.
 * spawnDash clamps the charge, measures a dash path that stops short of solid blocks, spawns the
 * entity and marks the caster busy. Each server tick then does one of two things. Before contact,
 * it moves the caster along the path and probes for a non-allied living entity. After contact, it
 * animates five fanned quadratic arcs toward the victim, lands one strike with splash damage and a
 * crater, and fades out. Endpoints, progress, phase and flags reach clients through synced entity
 * data read by the visual getters, and the tick paths end in finish, which resets the caster and
 * discards the entity.
 */
package net.mcreator.umpremake.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * String — Goshikito.
 *
 * A single entity that runs two phases in sequence:
 *
 *   PHASE 0 — DASH: driven from the server. The caster is moved in a straight
 *             line whose length scales with the charge level. On first contact
 *             with a non-allied entity it hands off to phase 1.
 *
 *   PHASE 1 — STRINGS: five bezier strands fly from the caster to the victim,
 *             then the strike lands (damage to the target and nearby entities
 *             plus a small crater) and the strands fade out. The arc endpoints
 *             and progress are synced to the client for rendering.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class StringGoshikitoEntity extends Entity {

	/**
	 * Strand indexes passed to bezier run from 0 to STRING_COUNT - 1, and the fan offset is
	 * centred on the middle index.
	 */
	public static final int STRING_COUNT = 5;
	public static final int PHASE_DASH = 0;
	public static final int PHASE_STRINGS = 1;

	/** Strand colours: red, yellow, green, blue, purple. */
	public static final int[] STRING_COLORS = {
			0xE53935, 0xFDD835, 0x43A047, 0x1E88E5, 0x8E24AA
	};

	/** Persistent flag set on the caster while the ability is running. */
	public static final String FLAG_ACTIVE = "ito_goshikito_active";

	/**
	 * All timings are in server ticks counted by ageTicks, which restarts at zero when the strings
	 * phase begins.
	 */
	private static final int DASH_TICKS = 12;
	private static final double CONTACT_RADIUS = 2.4;
	private static final int FLIGHT_TICKS = 11;   // strings fly toward the target
	private static final int STRIKE_HOLD_TICKS = 8;   // ...then the strike lands and fades
	public static final double ARC_HEIGHT = 5.5;
	private static final double ARC_FAN = 1.8;
	public static final double STRIKE_FLASH_RADIUS = 2.2;
	private static final double STRIKE_FLAT = 12.0;
	private static final double STRIKE_PERCENT = 0.02;
	private static final double CRATER_RADIUS = 1.6;
	private static final int MAX_CRATER_BLOCKS = 60;

	/**
	 * Synced keys are registered in m_8097_ with defaults, and the server writes them so the
	 * client renderer can read them back through the visual getters.
	 */
	private static final EntityDataAccessor<Float> DATA_START_X = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_START_Y = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_START_Z = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_END_X = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_END_Y = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_END_Z = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_PROGRESS = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_HAS_TARGET = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_LANDED = SynchedEntityData.m_135353_(StringGoshikitoEntity.class,
			EntityDataSerializers.f_135035_);

	/**
	 * Stored as a string so it can be written to and read from the save tag directly; safeUuid
	 * turns an empty or malformed value into null.
	 */
	public String ownerUUID = "";
	/**
	 * contactUUID and trackedUUID are both set from the first victim; only trackedUUID is read
	 * afterwards, for arc tracking and the strike.
	 */
	public UUID contactUUID = null;
	public UUID trackedUUID = null;
	/**
	 * Ranges from 1 to 4 after spawnDash clamps it; it sets both the dash length and the strike
	 * multiplier.
	 */
	private int chargeLevel = 1;

	/**
	 * The dash path endpoints are server-only and are not saved, which is why a reload ends the
	 * run.
	 */
	private Vec3 dashFrom = Vec3.f_82478_;
	private Vec3 dashTo = Vec3.f_82478_;
	private Vec3 arcStart = Vec3.f_82478_;
	private Vec3 arcEnd = Vec3.f_82478_;
	/**
	 * Counts ticks within the current phase, starting at 1 on the first tick, because it is
	 * incremented before the phase logic runs.
	 */
	private int ageTicks = 0;
	private int animTicks = 0;
	/**
	 * Counts blocks broken by carve for this entity, capped by MAX_CRATER_BLOCKS.
	 */
	private int craterBlocks = 0;
	/**
	 * Set only when the entity is loaded from a save tag, so the next server tick ends the run at
	 * once.
	 */
	private boolean reloaded = false;

	public StringGoshikitoEntity(EntityType<? extends StringGoshikitoEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	/**
	 * Client-side constructor used for the spawn message sent by m_5654_; it builds the entity
	 * from the registered type and sets no state.
	 */
	public StringGoshikitoEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
		this(umpremakeModEntities.STRING_GOSHIKITO.get(), level);
	}

	// ===== static spawn ==================================================

	public static void spawnDash(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 aimDir, int charge) {
		// One run per caster at a time: the flag is set below and cleared by finish or on logout.
		if (caster.getPersistentData().m_128471_(FLAG_ACTIVE))
			return;
		// Clamps the charge, so 0 becomes 1 and 7 becomes 4.
		int levelClamped = Math.max(1, Math.min(4, charge));

		// Drops the vertical part of the aim so the dash stays level. It falls back to the
		// caster's look vector when the aim is vertical, and to +Z if that is flat too.
		Vec3 flat = new Vec3(aimDir.f_82479_, 0, aimDir.f_82481_);
		if (flat.m_82556_() < 1.0E-6)
			flat = caster.m_20154_();
		flat = new Vec3(flat.f_82479_, 0, flat.f_82481_);
		if (flat.m_82556_() < 1.0E-6)
			flat = new Vec3(0, 0, 1);
		flat = flat.m_82541_();

		// maxReach is 22 blocks at charge 1 and 37 at charge 4.
		double maxReach = dashDistance(levelClamped);
		double reach = maxReach;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		// Steps one block at a time along the path and checks the feet and head cells. The dash is
		// cut at the first cell that holds a non-air block passing the m_280555_ test.
		for (double d = 1.0; d <= maxReach; d += 1.0) {
			Vec3 p = from.m_82549_(flat.m_82490_(d));
			cursor.m_122178_((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_), (int) Math.floor(p.f_82481_));
			BlockState feet = level.m_8055_(cursor);
			cursor.m_122178_((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_) + 1, (int) Math.floor(p.f_82481_));
			BlockState head = level.m_8055_(cursor);
			if ((!feet.m_60795_() && feet.m_280555_()) || (!head.m_60795_() && head.m_280555_())) {
				// Stops 1.5 blocks short of the obstacle but never shorter than 2. A block at d =
				// 5 gives reach 3.5, and one at d = 1 still gives 2.
				reach = Math.max(2.0, d - 1.5);
				break;
			}
		}
		Vec3 to = from.m_82549_(flat.m_82490_(reach));

		StringGoshikitoEntity e = new StringGoshikitoEntity(umpremakeModEntities.STRING_GOSHIKITO.get(), level);
		e.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
		e.ownerUUID = caster.m_20148_().toString();
		e.chargeLevel = levelClamped;
		e.dashFrom = from;
		e.dashTo = to;
		// Sets the phase, progress and target flag before the entity is added to the level, so
		// they go out with its first data sync.
		e.f_19804_.m_135381_(DATA_PHASE, PHASE_DASH);
		e.f_19804_.m_135381_(DATA_PROGRESS, 0f);
		e.f_19804_.m_135381_(DATA_HAS_TARGET, false);
		level.m_7967_(e);
		caster.getPersistentData().m_128379_(FLAG_ACTIVE, true);
		level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F,
				1.2F);
	}

	/**
	 * Adds 5 blocks per charge level above 1: 22, 27, 32, 37.
	 */
	private static double dashDistance(int level) {
		return 22.0 + (level - 1) * 5.0;
	}

	/**
	 * Gives 1.0 at charge 1, rising by 0.25 per level to 1.75 at charge 4.
	 */
	private double strikeMult() {
		return 0.75 + chargeLevel * 0.25;
	}

	// ===== geometry =====================================================

	public static Vec3 bezier(Vec3 from, Vec3 to, int strand, float t) {
		// Builds the control point of a quadratic Bezier curve. The control point starts at the
		// midpoint of the chord, is shifted sideways per strand, and is raised by ARC_HEIGHT.
		Vec3 mid = new Vec3((from.f_82479_ + to.f_82479_) * 0.5, (from.f_82480_ + to.f_82480_) * 0.5,
				(from.f_82481_ + to.f_82481_) * 0.5);
		Vec3 span = to.m_82546_(from);
		Vec3 flat = new Vec3(span.f_82479_, 0, span.f_82481_);
		// (z, 0, -x) is horizontally perpendicular to the chord. When the ends are almost
		// vertically aligned, the X axis is used instead, so normalising never divides by zero.
		Vec3 side = flat.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : new Vec3(flat.f_82481_, 0, -flat.f_82479_).m_82541_();
		// With five strands, this gives offsets of -0.9, -0.45, 0, 0.45 and 0.9 blocks for strands
		// 0 through 4.
		double fan = (strand - (STRING_COUNT - 1) * 0.5) * (ARC_FAN * 0.5) * 0.5;
		mid = mid.m_82549_(side.m_82490_(fan)).m_82520_(0, ARC_HEIGHT, 0);
		double inv = 1.0 - t;
		// Standard quadratic blend (1-t)²·from + 2(1-t)t·mid + t²·to. At t = 0.5 the point sits
		// half the control lift above the chord midpoint, so 2.75 blocks up.
		return from.m_82490_(inv * inv).m_82549_(mid.m_82490_(2.0 * inv * t)).m_82549_(to.m_82490_(t * t));
	}

	public Vec3 visualStart() {
		return new Vec3(f_19804_.m_135370_(DATA_START_X), f_19804_.m_135370_(DATA_START_Y), f_19804_.m_135370_(DATA_START_Z));
	}

	public Vec3 visualEnd() {
		return new Vec3(f_19804_.m_135370_(DATA_END_X), f_19804_.m_135370_(DATA_END_Y), f_19804_.m_135370_(DATA_END_Z));
	}

	public float visualProgress() {
		return f_19804_.m_135370_(DATA_PROGRESS);
	}

	public int visualPhase() {
		return f_19804_.m_135370_(DATA_PHASE);
	}

	public boolean visualHasTarget() {
		return f_19804_.m_135370_(DATA_HAS_TARGET);
	}

	public boolean visualLanded() {
		return f_19804_.m_135370_(DATA_LANDED);
	}

	// ===== tick =========================================================

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Clears this entity's own motion every tick on both sides; all the ability logic below
		// runs only on a ServerLevel.
		m_20256_(Vec3.f_82478_);
		if (!(m_9236_() instanceof ServerLevel level))
			return;
		// After a reload, the dash path and arc are gone, so the run is ended instead of resumed.
		if (reloaded) {
			finish(level, null);
			return;
		}
		ageTicks++;

		// The phase is read from synced data, so the server and the renderer agree on which stage
		// is active.
		if (visualPhase() == PHASE_DASH) {
			tickDash(level);
		} else {
			tickStrings(level);
		}
	}

	// --- PHASE 0: straight-line dash ------------------------------------

	private void tickDash(ServerLevel level) {
		// If the caster is gone or dead, the run stops without resetting anyone, because finish
		// then searches every level for the owner.
		LivingEntity owner = resolveOwner(level);
		if (owner == null || !owner.m_6084_()) {
			finish(level, null);
			return;
		}

		// The dash animation replays on ticks 1, 4, 7 and 10.
		if (ageTicks % 3 == 1)
			playDashAnimation(level, owner);
		// Progress reaches 1 at tick 12. At tick 6 the caster is placed halfway along the path.
		float t = Math.min(1.0F, ageTicks / (float) DASH_TICKS);
		f_19804_.m_135381_(DATA_PROGRESS, t);
		Vec3 to = dashFrom.m_165921_(dashTo, t);
		moveCaster(level, owner, to);

		// Contact is tested around the caster's new position each tick, so a hit can end the dash
		// early and switch phases before the tick limit.
		LivingEntity hit = findContact(level, owner, to);
		if (hit != null) {
			beginStrings(level, owner, hit);
			return;
		}
		// When no contact is found by the last tick, the caster stays at dashTo and the run ends.
		if (ageTicks >= DASH_TICKS)
			finish(level, owner);
	}

	/**
	 * Teleports the caster to the given dash position, clearing velocity and
	 * fall distance, and syncs the position to players' connections.
	 */
	private static void moveCaster(ServerLevel level, LivingEntity owner, Vec3 to) {
		owner.m_20256_(Vec3.f_82478_);
		owner.m_183634_();
		owner.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		if (owner instanceof ServerPlayer sp)
			sp.f_8906_.m_9774_(to.f_82479_, to.f_82480_, to.f_82481_, sp.m_146908_(), sp.m_146909_());
		owner.f_19864_ = true;
	}

	/**
	 * The probe box is 4.8 blocks square and reaches 1.2 below and 1.6 above the position. It
	 * returns the first live non-ally in the order the level reports them, or null.
	 */
	private LivingEntity findContact(ServerLevel level, LivingEntity owner, Vec3 at) {
		AABB box = new AABB(at.f_82479_ - CONTACT_RADIUS, at.f_82480_ - 1.2, at.f_82481_ - CONTACT_RADIUS,
				at.f_82479_ + CONTACT_RADIUS, at.f_82480_ + 1.6, at.f_82481_ + CONTACT_RADIUS);
		for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
				c -> c.m_6084_() && !isOurStringEffect(c))) {
			if (isAlly(e, owner))
				continue;
			return e;
		}
		return null;
	}

	/**
	 * Keeps the ability's other string entities from counting as a dash victim.
	 */
	private static boolean isOurStringEffect(LivingEntity e) {
		return e instanceof StringCageSegmentEntity || e instanceof StringOverheatEntity
				|| e instanceof StringScorchingWaveEntity;
	}

	// --- PHASE 1: five strings, then the strike lands ---------------------

	private boolean struck = false;

	/**
	 * Resets ageTicks so the flight and strike timings count from the moment of contact.
	 */
	private void beginStrings(ServerLevel level, LivingEntity owner, LivingEntity contact) {
		f_19804_.m_135381_(DATA_PHASE, PHASE_STRINGS);
		f_19804_.m_135381_(DATA_PROGRESS, 0f);
		ageTicks = 0;
		contactUUID = contact.m_20148_();
		trackedUUID = contactUUID;
		// The arc leaves the caster at 62% of its height and aims at the middle of the victim.
		arcStart = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.62, 0);
		arcEnd = contact.m_20182_().m_82520_(0, contact.m_20206_() * 0.5, 0);
		syncArc();
		playStrikeAnimation(level, owner);
		level.m_6263_(null, arcStart.f_82479_, arcStart.f_82480_, arcStart.f_82481_, SoundEvents.f_12317_,
				SoundSource.PLAYERS, 1.2F, 0.7F);
		level.m_6263_(null, arcEnd.f_82479_, arcEnd.f_82480_, arcEnd.f_82481_, umpremakeSoundEvents.STRING_PIERCE.get(),
				SoundSource.PLAYERS, 1.1F, 0.8F);
	}

	/**
	 * Coordinates are narrowed to float for the synced keys. The target flag reports whether a
	 * victim is being tracked.
	 */
	private void syncArc() {
		f_19804_.m_135381_(DATA_START_X, (float) arcStart.f_82479_);
		f_19804_.m_135381_(DATA_START_Y, (float) arcStart.f_82480_);
		f_19804_.m_135381_(DATA_START_Z, (float) arcStart.f_82481_);
		f_19804_.m_135381_(DATA_END_X, (float) arcEnd.f_82479_);
		f_19804_.m_135381_(DATA_END_Y, (float) arcEnd.f_82480_);
		f_19804_.m_135381_(DATA_END_Z, (float) arcEnd.f_82481_);
		f_19804_.m_135381_(DATA_HAS_TARGET, trackedUUID != null);
	}

	/**
	 * The timeline for FLIGHT_TICKS 11 and STRIKE_HOLD_TICKS 8 runs like this. Ticks 1–11 fly,
	 * tick 12 lands, ticks 12–19 fade, and tick 20 ends the run.
	 */
	private void tickStrings(ServerLevel level) {
		if (ageTicks > FLIGHT_TICKS + STRIKE_HOLD_TICKS) {
			LivingEntity owner = resolveOwner(level);
			finish(level, owner);
			return;
		}
		// The end point follows the victim while it is alive. If it dies or leaves, the arc keeps
		// its last known end.
		if (trackedUUID != null) {
			LivingEntity target = resolveUuid(level, trackedUUID);
			if (target != null && target.m_6084_()) {
				arcEnd = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
				syncArc();
			}
		}
		if (ageTicks <= FLIGHT_TICKS) {
			f_19804_.m_135381_(DATA_PROGRESS, ageTicks / (float) FLIGHT_TICKS);
		} else {
			if (!struck) {
				struck = true;
				land(level);
			}
			// Fade drops from 0.875 at tick 12 to 0 at tick 19; the clamp keeps it from going
			// negative.
			float fade = 1.0F - (ageTicks - FLIGHT_TICKS) / (float) STRIKE_HOLD_TICKS;
			f_19804_.m_135381_(DATA_PROGRESS, Math.max(0f, fade));
		}
	}

	/**
	 * Damage is dealt only if the tracked victim resolves, is alive and is not an ally. The crater
	 * is carved either way, at the surface found near the arc end.
	 */
	private void land(ServerLevel level) {
		Vec3 hit = arcEnd;
		LivingEntity owner = resolveOwner(level);
		LivingEntity target = resolveUuid(level, trackedUUID);
		f_19804_.m_135381_(DATA_LANDED, true);
		level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F,
				0.8F);
		if (target != null && !isAlly(target, owner) && target.m_6084_()) {
			hurt(level, target, owner, 1.0F);
			AABB splash = new AABB(hit.f_82479_ - STRIKE_FLASH_RADIUS, hit.f_82480_ - 1.2, hit.f_82481_ - STRIKE_FLASH_RADIUS,
					hit.f_82479_ + STRIKE_FLASH_RADIUS, hit.f_82480_ + 1.2, hit.f_82481_ + STRIKE_FLASH_RADIUS);
			for (LivingEntity other : level.m_6443_(LivingEntity.class, splash,
					e -> e.m_6084_() && e != target)) {
				if (isAlly(other, owner))
					continue;
				hurt(level, other, owner, 0.5F);
			}
		}
		// groundSurfaceY takes x, z, then the search height, which is why the argument order
		// differs from the position.
		double gy = groundSurfaceY(level, hit.f_82479_, hit.f_82481_, hit.f_82480_);
		carve(level, hit.f_82479_, gy, hit.f_82481_);
	}

	/**
	 * Damage is credited to the owner when present; otherwise this entity is the source.
	 */
	private void hurt(ServerLevel level, LivingEntity victim, @Nullable LivingEntity owner, float scale) {
		// STRIKE_FLAT plus STRIKE_PERCENT of the value the victim's m_21233_ returns, times the
		// charge multiplier and the scale. A value of 100 at charge 2 gives (12 + 2) × 1.25 =
		// 17.5, halved to 8.75 for splash, before scaleDamage.
		double raw = (STRIKE_FLAT + victim.m_21233_() * STRIKE_PERCENT) * strikeMult() * scale;
		double amount = StringFruitHelper.scaleDamage(owner, raw);
		if (owner != null)
			victim.m_6469_(victim.m_269291_().m_269333_(owner), (float) amount);
		else
			victim.m_6469_(victim.m_269291_().m_269104_(this, this), (float) amount);
	}

	/**
	 * Scans a disc of radius 1.6 over three layers centred on cy. Only offsets with dx² + dz² ≤
	 * 2.56 count, so that is 9 columns × 3 layers, at most 27 positions per call.
	 */
	private void carve(ServerLevel level, double cx, double cy, double cz) {
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		int r = (int) Math.ceil(CRATER_RADIUS);
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					if (dx * dx + dz * dz > CRATER_RADIUS * CRATER_RADIUS)
						continue;
					if (craterBlocks >= MAX_CRATER_BLOCKS)
						return;
					cursor.m_122178_((int) Math.floor(cx) + dx, (int) Math.floor(cy) + dy, (int) Math.floor(cz) + dz);
					BlockState state = level.m_8055_(cursor);
					// Air, one excluded block type and blocks holding fluid are left untouched,
					// and so are blocks that fail the m_60804_ check below.
					if (state.m_60795_() || state.m_60734_() == Blocks.f_50752_
							|| !state.m_60819_().m_76178_())
						continue;
					if (!state.m_60804_(level, cursor))
						continue;
					// Only breaks that report success count toward the crater cap.
					if (level.m_46961_(cursor, false))
						craterBlocks++;
				}
			}
		}
	}

	/**
	 * Exceptions during the reset are swallowed, so m_146870_ still removes the entity even if the
	 * owner lookup or reset fails.
	 */
	private void finish(ServerLevel level, @Nullable LivingEntity owner) {
		try {
			// The caster is looked up in every level, so one that changed dimension mid-run is
			// still reset.
			LivingEntity o = owner;
			for (ServerLevel l : level.m_7654_().m_129785_())
				o = o != null ? o : resolveOwner(l);
			if (o != null) {
				o.getPersistentData().m_128347_("skill", 0);
				o.getPersistentData().m_128473_(FLAG_ACTIVE);
				o.getPersistentData().m_128347_("ito_anim_timer", 0);
				o.getPersistentData().m_128347_("ito_cast_tick", 0);
				o.m_21195_(MinepieceModMobEffects.SKILL.get());
			}
		} catch (Exception ignored) {
		}
		this.m_146870_();
	}

	/**
	 * A caster who logs out mid-run cannot be reached by finish(), so the active flag is cleared
	 * before the player is saved.
	 */
	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		event.getEntity().getPersistentData().m_128473_(FLAG_ACTIVE);
	}

	// ===== animation =====================================================

	private void playDashAnimation(ServerLevel level, LivingEntity owner) {
		playMinePieceAnimation(level, owner, -10, 0, "speed_attack_punch");
	}

	private void playStrikeAnimation(ServerLevel level, @Nullable LivingEntity owner) {
		if (owner == null)
			return;
		playMinePieceAnimation(level, owner, -5, 2, "punch_overhead");
	}

	/**
	 * Players get their two animation attributes set, where present, before the shared animation
	 * procedure runs. Other entities fall back to the named animation, and any failure is ignored
	 * so the ability continues.
	 */
	private static void playMinePieceAnimation(ServerLevel level, LivingEntity owner, double anim1, double anim2,
			String geoFallback) {
		if (owner instanceof Player) {
			try {
				Attribute animation1 = MinepieceModAttributes.ANIMATION_1.get();
				Attribute animation2 = MinepieceModAttributes.ANIMATION_2.get();
				if (owner.m_21204_().m_22171_(animation1))
					owner.m_21051_(animation1).m_22100_(anim1);
				if (owner.m_21204_().m_22171_(animation2))
					owner.m_21051_(animation2).m_22100_(anim2);
				PlayAnimationProcedure.execute(level, owner);
			} catch (Exception ignored) {
			}
		} else {
			try {
				PlayAnimationEntity2Procedure.execute(owner, geoFallback);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Scans seven cells from the rounded height plus 3 down to minus 3 and returns the top face of
	 * the first solid block with no fluid. For aroundY 64.4 it checks y = 67 down to 61. If none
	 * is found, it returns aroundY unchanged.
	 */
	public static double groundSurfaceY(Level level, double x, double z, double aroundY) {
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		int start = (int) Math.round(aroundY);
		for (int dy = 3; dy >= -3; dy--) {
			cursor.m_122178_((int) Math.floor(x), start + dy, (int) Math.floor(z));
			BlockState state = level.m_8055_(cursor);
			if (!state.m_60795_() && state.m_280555_() && state.m_60819_().m_76178_()) {
				return cursor.m_123342_() + 1;
			}
		}
		return aroundY;
	}

	/**
	 * With no owner, nothing counts as an ally, so every nearby entity can be hit.
	 */
	private static boolean isAlly(LivingEntity victim, @Nullable LivingEntity owner) {
		if (owner == null)
			return false;
		if (victim == owner)
			return true;
		// A friend_num of 0 means no group, so two entities both at 0 are not treated as allies.
		double ownerFriend = owner.getPersistentData().m_128459_("friend_num");
		if (ownerFriend != 0 && ownerFriend == victim.getPersistentData().m_128459_("friend_num"))
			return true;
		// Entities whose OWNER_UUID tag matches the owner's UUID string are also spared.
		return owner.m_20148_().toString().equals(victim.getPersistentData().m_128461_("OWNER_UUID"));
	}

	@Nullable
	private LivingEntity resolveOwner(ServerLevel level) {
		return resolveUuid(level, safeUuid(ownerUUID));
	}

	@Nullable
	private LivingEntity resolveUuid(ServerLevel level, @Nullable UUID id) {
		// Looks the UUID up only in the level passed in, so an entity in another dimension
		// resolves to null here.
		if (id == null)
			return null;
		try {
			Entity e = level.m_8791_(id);
			return e instanceof LivingEntity le ? le : null;
		} catch (Exception ignored) {
			return null;
		}
	}

	@Nullable
	private static UUID safeUuid(String s) {
		// Null, empty or malformed strings all give null instead of an exception.
		try {
			return s != null && !s.isEmpty() ? UUID.fromString(s) : null;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Every synced key must be defined here with its default before it can be set or read
	 * elsewhere.
	 */
	@Override
	protected void m_8097_() {
		f_19804_.m_135372_(DATA_START_X, 0f);
		f_19804_.m_135372_(DATA_START_Y, 0f);
		f_19804_.m_135372_(DATA_START_Z, 0f);
		f_19804_.m_135372_(DATA_END_X, 0f);
		f_19804_.m_135372_(DATA_END_Y, 0f);
		f_19804_.m_135372_(DATA_END_Z, 0f);
		f_19804_.m_135372_(DATA_PROGRESS, 0f);
		f_19804_.m_135372_(DATA_PHASE, PHASE_DASH);
		f_19804_.m_135372_(DATA_HAS_TARGET, false);
		f_19804_.m_135372_(DATA_LANDED, false);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * Only the owner UUID is saved; loading it marks the entity as reloaded, and the next tick
	 * ends the run.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		tag.m_128359_("OwnerUUID", this.ownerUUID);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		this.ownerUUID = tag.m_128461_("OwnerUUID");
		this.reloaded = true;
	}

	/**
	 * The overrides below return fixed answers. The damage override rejects every DamageSource, so
	 * hits do not affect the helper entity.
	 */
	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6097_() {
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_20147_() {
		return true;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_6072_() {
		return false;
	}

	@Override
	public boolean m_5825_() {
		return true;
	}
}
