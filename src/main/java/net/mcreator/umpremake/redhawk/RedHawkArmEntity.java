package net.mcreator.umpremake.redhawk;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.mcreator.umpremake.snakeman.SnakemanPath;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.SkillSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Red Hawk arm. The arm winds up behind the caster's shoulder, launches forward, ignites in flight and detonates
 * on the first enemy (or, once armed, the first block) in its path, then retracts to the shoulder.
 *
 * Lifecycle: WIND_UP -> LAUNCH -> RETRACT. The server drives all movement and hits; the client only spawns
 * particles and mirrors the arm into SnakemanArmEntity.ACTIVE_* so the owner's arm is posed while it is out.
 * Ending the cast frees skill slot 23.
 */
public class RedHawkArmEntity extends Entity {

	public static final int WIND_UP = 0;
	public static final int LAUNCH = 1;
	public static final int RETRACT = 2;

	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(RedHawkArmEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(RedHawkArmEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> RIGHT = SynchedEntityData.m_135353_(RedHawkArmEntity.class,
			EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> IGNITED = SynchedEntityData.m_135353_(RedHawkArmEntity.class,
			EntityDataSerializers.f_135035_);

	private int phaseStart;

	/** World-space aim, refreshed from the owner's look direction while winding up. */
	private Vec3 aim = new Vec3(0, 0, 1);
	/** Travel direction (unit) and speed (blocks/tick). */
	private Vec3 dir = new Vec3(0, 0, 1);
	private double speed;
	/** Distance travelled this launch -- drives ignition, arming and the maximum range. */
	private double travelled;
	/** Server-side: the arm has flown far enough to hit blocks and entities, this launch. */
	private boolean armed;
	private boolean detonated;
	/** The caster has let go -- launch on the next wind-up tick. */
	private boolean released;
	/** The pose has already been cleared -- a guard so the cast ends exactly once. */
	private boolean poseReset;

	public RedHawkArmEntity(EntityType<? extends RedHawkArmEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true; // scripted flight, no physics
		this.f_19811_ = true;
	}

	/** Starts the wind-up; the strike goes out on {@link #release} or when the wind-up runs out. */
	public static RedHawkArmEntity fire(LivingEntity owner, boolean right) {
		Level level = owner.m_9236_();
		if (level.f_46443_)
			return null;

		// one arm at a time; a fresh cast removes the caster's previous arm
		for (RedHawkArmEntity old : level.m_6443_(RedHawkArmEntity.class, owner.m_20191_().m_82400_(80),
				a -> a.ownerId() == owner.m_19879_()))
			old.m_146870_();
		double charges = owner.getPersistentData().m_128459_("redhawk_on");
		if (charges > 0) {
		}

		// The owner id and side are set before spawning, so the spawn packet carries them to
		// clients.
		RedHawkArmEntity arm = new RedHawkArmEntity(RedHawkEntities.ARM, level);
		arm.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		arm.f_19804_.m_135381_(RIGHT, right);
		arm.aim = owner.m_20154_().m_82541_();
		arm.dir = arm.aim;
		Vec3 shoulder = SnakemanPath.shoulder(owner, right, 1.0f);
		arm.m_6034_(shoulder.f_82479_, shoulder.f_82480_, shoulder.f_82481_);
		level.m_7967_(arm);
		// Set after spawning so phaseStart is measured from the tick the arm joined the world.
		arm.setPhase(WIND_UP);

		stretchSound(level, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0.75f);
		return arm;
	}

	/** Lets the wind-up launch early; ignored during the first 8 ticks of the wind-up and outside it. */
	public void release() {
		// f_19797_ here is the arm's own age, compared against the tick the wind-up began.
		if (phase() == WIND_UP && f_19797_ - phaseStart >= 8)
			released = true;
	}

	/** The arm stretch sound -- played at cast and again at launch. */
	private static void stretchSound(Level level, double x, double y, double z, float pitch) {
		try {
			SoundEvent s = umpremakeSoundEvents.LUFFY_ARM_STRETCH.get();
			level.m_6263_(null, x, y, z, s, SoundSource.PLAYERS, 1.0f, pitch);
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(OWNER_ID, -1);
		this.f_19804_.m_135372_(PHASE, WIND_UP);
		this.f_19804_.m_135372_(RIGHT, true);
		this.f_19804_.m_135372_(IGNITED, false);
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		// The client never calls setPhase, so phaseStart is re-stamped here whenever a synced
		// PHASE value arrives; without it phaseAge, fistScale and heat would run from spawn time
		// on the client.
		if (PHASE.equals(key))
			this.phaseStart = this.f_19797_;
		super.m_7350_(key);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	public int ownerId() {
		return this.f_19804_.m_135370_(OWNER_ID);
	}

	public int phase() {
		return this.f_19804_.m_135370_(PHASE);
	}

	public boolean isRight() {
		return this.f_19804_.m_135370_(RIGHT);
	}

	public boolean isIgnited() {
		return this.f_19804_.m_135370_(IGNITED);
	}

	public float phaseAge(float pt) {
		return (this.f_19797_ - this.phaseStart) + pt;
	}

	public LivingEntity getOwner() {
		Entity e = this.m_9236_().m_6815_(ownerId());
		return e instanceof LivingEntity le ? le : null;
	}

	private void setPhase(int phase) {
		this.f_19804_.m_135381_(PHASE, phase);
		// Set directly as well as through the data-change callback, so the server's phaseAge
		// restarts in the same tick even if no callback fires for an unchanged value.
		this.phaseStart = this.f_19797_;
	}

	/** Fist size for the renderer: grows while winding up, shrinks in flight and again on the way back. */
	public float fistScale(float pt) {
		float a = phaseAge(pt);
		switch (phase()) {
			case WIND_UP:
				// Grows from 1.2 to 2.2 across 10 ticks, the same span as the wind-up draw-back.
				return Mth.m_14179_(Mth.m_14036_(a / 10f, 0f, 1f), 1.2f, 2.2f);
			case RETRACT:
				return Mth.m_14179_(Mth.m_14036_(a / 6f, 0f, 1f), 1.5f, 1.2f);
			default:
				return Mth.m_14179_(Mth.m_14036_(a / 6f, 0f, 1f), 2.2f, 1.5f);
		}
	}

	/** Heat-tint fraction for the renderer: rises in flight (full once ignited), fades on the way back, 0 otherwise. */
	public float heat(float pt) {
		float a = phaseAge(pt);
		switch (phase()) {
			case LAUNCH:
				// Before ignition heat climbs over 3 ticks but caps at 0.9, so a full 1 marks
				// ignition.
				return isIgnited() ? 1f : Mth.m_14036_(a / 3f, 0f, 0.9f);
			case RETRACT:
				return Mth.m_14179_(Mth.m_14036_(a / 8f, 0f, 1f), 0.8f, 0f);
			default:
				return 0f;
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().f_46443_) {
			clientTick();
			return;
		}

		LivingEntity owner = getOwner();
		// A hard lifetime of 260 ticks bounds the whole cast; the cast is ended before removal so
		// the pose and skill slot are released even when the owner is gone or in another dimension
		// (finishCast skips a null owner).
		if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_() || f_19797_ > 260) {
			finishCast(owner);
			this.m_146870_();
			return;
		}

		switch (phase()) {
			case WIND_UP -> windUp(owner);
			case LAUNCH -> launch(owner);
			default -> retract(owner);
		}
	}

	/** The wind-up: the fist is drawn back from the shoulder along the owner's look direction. */
	private void windUp(LivingEntity owner) {
		int age = f_19797_ - phaseStart;
		// Uses age + 1 so the first wind-up tick already moves the fist; the draw-back reaches
		// full length after 10 ticks.
		float p = Mth.m_14036_((age + 1f) / 10f, 0f, 1f);
		float ease = 1f - (1f - p) * (1f - p) * (1f - p); // ease-out cubic
		aim = owner.m_20154_().m_82541_();
		Vec3 shoulder = SnakemanPath.shoulder(owner, isRight(), 1.0f);
		// The fist is placed up to 12 blocks behind the shoulder, opposite the look direction; the
		// vertical term is always zero.
		Vec3 pos = shoulder.m_82546_(aim.m_82490_(12.0 * ease)).m_82546_(new Vec3(0, 0.0 * ease, 0));
		// a light jitter on the fist once it is fully drawn back
		if (p >= 1f)
			pos = pos.m_82520_((f_19796_.m_188500_() - 0.5) * 0.2, (f_19796_.m_188500_() - 0.5) * 0.2,
					(f_19796_.m_188500_() - 0.5) * 0.2);
		this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		// launch when the caster lets go, or at the latest once the wind-up runs out
		if (age + 1 >= 130 || released)
			startLaunch(owner);
	}

	private void startLaunch(LivingEntity owner) {
		// The launch direction is the owner's look at this moment, not the stored aim.
		this.dir = owner.m_20154_().m_82541_();
		this.speed = 2.2;
		this.travelled = 0;
		this.armed = false;
		setPhase(LAUNCH);
		stretchSound(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.35f);
		// Swings the hand matching the arm's side.
		owner.m_21011_(isRight() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
	}

	/** The launch: accelerates forward, ignites early on, and once armed detonates on the nearest enemy or the
	 *  first block in its path. With nothing hit it gives up at its maximum range and retracts. */
	private void launch(LivingEntity owner) {
		// Speed starts at 2.2 from startLaunch and gains 0.35 per tick up to 5.5, reached after
		// about 10 ticks.
		this.speed = Math.min(5.5, this.speed + 0.35);

		Vec3 pos = this.m_20182_();
		Vec3 next = pos.m_82549_(dir.m_82490_(speed));

		// Ignites on the tick whose step will carry the arm past 5.4 blocks: with speeds 2.55 then
		// 2.9 the total would reach 5.45, so ignition happens on the second launch tick.
		if (!isIgnited() && travelled + speed >= 5.4)
			ignite();
		// Arming checks the distance before this tick's step, so blocks and entities are only
		// tested from the first step that starts at 12 blocks or more.
		if (!armed && travelled >= 12.0)
			armed = true;

		// once armed, the arm stops at the first block it hits
		Vec3 end = next;
		boolean blockHit = false;
		if (armed) {
			BlockHitResult bhr = this.m_9236_().m_45547_(new ClipContext(pos, next, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, this));
			if (bhr.m_6662_() == HitResult.Type.BLOCK) {
				end = bhr.m_82450_();
				blockHit = true;
			}
		}

		// the closest living target along the swept segment, never the owner or allies
		LivingEntity victim = null;
		if (armed) {
			double radius = 0.8999999999999999;
			// Sweeps a box around the straight segment, which is cheaper than a true capsule;
			// targets near the corners of a diagonal box can be caught too.
			AABB box = new AABB(pos, end).m_82400_(radius);
			List<Entity> hits = this.m_9236_().m_6249_(this, box, e -> e instanceof LivingEntity le && le != owner
					&& le.m_6084_() && !le.m_7307_(owner) && !untargetable(le));
			double best = Double.MAX_VALUE;
			for (Entity e : hits) {
				// Nearest by squared distance to where the step started, so the first target along
				// the path wins.
				double d = e.m_20238_(pos);
				if (d < best) {
					best = d;
					victim = (LivingEntity) e;
				}
			}
		}

		this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
		this.travelled += speed;

		// A living target takes priority over a block hit in the same step; the blast is centred
		// at mid-height of the target.
		if (victim != null)
			detonate(owner, victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0));
		else if (blockHit)
			// hit a wall: detonate there
			detonate(owner, end);
		else if (travelled >= 42.0) {
			// out of range with nothing hit: a puff of particles, no blast, and back to the shoulder
			if (this.m_9236_() instanceof ServerLevel sl)
				sl.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 12, .5, .5, .5, .05);
			// Cleared before retracting so the client stops drawing flames and heat starts its
			// fade.
			this.f_19804_.m_135381_(IGNITED, false);
			setPhase(RETRACT);
		}
	}

	private void ignite() {
		this.f_19804_.m_135381_(IGNITED, true);
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11705_,
				SoundSource.PLAYERS, 1.3f, 0.7f);
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11874_,
				SoundSource.PLAYERS, 1.2f, 0.8f);
	}

	private static boolean untargetable(LivingEntity e) {
		return e instanceof Player p && (p.m_5833_() || p.m_7500_());
	}

	/** The blast: an AoE hit at the impact point, targets set alight and popped upward, ground fire, block damage,
	 *  then the arm retracts. Runs once per arm. */
	private void detonate(LivingEntity owner, Vec3 at) {
		// The detonated flag makes the blast happen once, even if launch were to run again after a
		// hit.
		if (detonated || !(this.m_9236_() instanceof ServerLevel sl))
			return;
		detonated = true;

		// Blast at the impact point with radius 4, matching the ignite box below.
		AwakeningEffects.hit(sl, owner, at, 4.0, 26.0, 2.0);

		// set everything caught in the blast alight and pop it upward
		for (LivingEntity tgt : sl.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(4.0),
				e -> e != owner && e.m_6084_() && !e.m_7307_(owner) && !untargetable(e))) {
			// Six seconds of fire plus an upward push of 0.3; hurtMarked forces the velocity
			// change to be sent to clients.
			tgt.m_20254_(6);
			tgt.m_20256_(tgt.m_20184_().m_82520_(0, 0.3, 0));
			tgt.f_19864_ = true;
		}

		// blast particles and sounds
		sl.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
		sl.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 1.2, 1.0, 1.2, 0.20);
		sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), at.f_82479_, at.f_82480_, at.f_82481_, 70, 1.6, 1.2, 1.6, 0.08);
		sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), at.f_82479_, at.f_82480_, at.f_82481_, 70, 1.6, 1.2, 1.6, 0.08);
		sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6f, 0.8f);
		sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12316_, SoundSource.PLAYERS, 1.2f, 0.5f);
		// fire left on the ground around the impact
		try {
			AwakeningEffects.igniteGround(sl, at, 3.2, 8);
		} catch (Exception ignored) {
		}
		smash(sl, at, 3.0);

		// the arm goes out and heads home
		this.f_19804_.m_135381_(IGNITED, false);
		setPhase(RETRACT);
	}

	/** Breaks blocks within r of the impact, sparing those near the caster and unbreakable ones. Skipped unless
	 *  the game rule allows it. */
	private void smash(ServerLevel sl, Vec3 c, double r) {
		if (!sl.m_46469_().m_46207_(GameRules.f_46132_))
			return;

		LivingEntity owner = getOwner();
		BlockPos lo = BlockPos.m_274561_(c.f_82479_ - r, c.f_82480_ - r, c.f_82481_ - r);
		BlockPos hi = BlockPos.m_274561_(c.f_82479_ + r, c.f_82480_ + r, c.f_82481_ + r);
		for (BlockPos p : BlockPos.m_121940_(lo, hi)) {
			// Keeps only blocks inside the sphere of radius r, comparing squared distances.
			if (p.m_203198_(c.f_82479_, c.f_82480_, c.f_82481_) > r * r)
				continue;
			// Spares blocks within 3 blocks of the caster (9 is 3 squared).
			if (owner != null && p.m_203198_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_()) <= 9)
				continue; // clear of the caster

			BlockState st = sl.m_8055_(p);
			// Skips air, blocks holding fluid, one specific block type and any block with negative
			// hardness, which cannot be broken.
			if (st.m_60795_() || !sl.m_6425_(p).m_76178_() || st.m_60734_() == Blocks.f_50752_
					|| st.m_60800_(sl, p) < 0f)
				continue;

			sl.m_46961_(p, false);
		}
	}

	private void retract(LivingEntity owner) {
		// Called every retract tick; the poseReset guard makes only the first call do anything, so
		// the slot is freed as soon as the arm starts back.
		finishCast(owner);
		Vec3 home = SnakemanPath.shoulder(owner, isRight(), 1.0f);
		Vec3 toHome = home.m_82546_(this.m_20182_());
		double dist = toHome.m_82553_();
		// Removed once within one step of home, or after 60 ticks of retracting; at 6.5 blocks per
		// tick a 42-block return takes about 7 ticks.
		if (dist <= 6.5 || f_19797_ - phaseStart > 60) {
			this.m_146870_();
			return;
		}
		// Scales the offset to exactly 6.5 blocks, e.g. 20 blocks away gives a step of 20 * 6.5 /
		// 20 = 6.5 towards the shoulder.
		Vec3 step = toHome.m_82490_(6.5 / dist);
		Vec3 np = this.m_20182_().m_82549_(step);
		this.m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
	}

	/** Ends the cast once: clears the pose, frees skill slot 23 and resets the redhawk_on flag. */
	private void finishCast(LivingEntity owner) {
		if (poseReset || owner == null)
			return;
		poseReset = true;
		resetPose(owner);
		SkillSlots.endCast(owner, 23);
		owner.getPersistentData().m_128347_("redhawk_on", 0.0);
	}

	/** Clears both animation attributes and replays the animation procedure so the pose is dropped. */
	private void resetPose(LivingEntity owner) {
		try {
			AttributeInstance a1 = owner.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
			if (a1 != null && owner.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get())
					&& a1.m_22115_() != 0.0) {
				a1.m_22100_(0.0);
			}
			AttributeInstance a2 = owner.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
			if (a2 != null && owner.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get())
					&& a2.m_22115_() != 0.0) {
				a2.m_22100_(0.0);
			}
			PlayAnimationProcedure.execute(m_9236_(), owner);
		} catch (Exception ignored) {
		}
	}

	/** Spawns one of the mod's flame particles, falling back to a vanilla particle if that fails. */
	private void flame(double x, double y, double z, double vx, double vy, double vz, boolean big) {
		try {
			if (big)
				this.m_9236_().m_7106_((ParticleOptions) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), x, y, z,
						vx, vy, vz);
			else
				this.m_9236_().m_7106_((ParticleOptions) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), x, y, z,
						vx, vy, vz);
		} catch (Throwable t) {
			// Any failure to reach the mod particle falls back to a vanilla particle so the trail
			// still shows.
			this.m_9236_().m_7106_(ParticleTypes.f_123744_, x, y, z, vx, vy, vz);
		}
	}

	// ----- Client: pose mirror + particles -----

	private void clientTick() {
		// register with the arm core so the owner's arm is posed while this arm is out
		LivingEntity owner = getOwner();
		// Refreshed with the owner's current tick every client tick, so the pose stays only while
		// this arm keeps updating.
		if (owner != null)
			(isRight() ? SnakemanArmEntity.ACTIVE_RIGHT : SnakemanArmEntity.ACTIVE_LEFT)
					.put(owner.m_19879_(), owner.f_19797_);

		float s = fistScale(0f);
		double j = 0.3 * s;
		switch (phase()) {
			case WIND_UP -> {
				// sparse particles at the fist while it is drawn back
				if (phaseAge(0f) > 3 && f_19796_.m_188503_(2) == 0)
					this.m_9236_().m_7106_(ParticleTypes.f_123796_, this.m_20185_() + (f_19796_.m_188500_() - 0.5) * j,
							this.m_20186_() + (f_19796_.m_188500_() - 0.5) * j, this.m_20189_() + (f_19796_.m_188500_() - 0.5) * j, 0, 0.02, 0);
			}
			case LAUNCH -> {
				// a trail along the segment flown since the last tick
				Vec3 prev = new Vec3(f_19854_, f_19855_, f_19856_), cur = this.m_20182_();
				// About one particle point every 0.8 blocks flown, clamped to between 1 and 8 per
				// tick.
				int n = Mth.m_14045_((int) (prev.m_82554_(cur) / 0.8), 1, 8);
				boolean on = isIgnited();
				for (int i = 0; i < n; i++) {
					double t = (i + 0.5) / n;
					Vec3 p = prev.m_165921_(cur, t);
					double ox = (f_19796_.m_188500_() - 0.5) * j * 2, oy = (f_19796_.m_188500_() - 0.5) * j * 2,
							oz = (f_19796_.m_188500_() - 0.5) * j * 2;
					if (on) {
						// ignited: big and small flames, with an occasional extra particle
						flame(p.f_82479_ + ox, p.f_82480_ + oy, p.f_82481_ + oz, 0, 0.02, 0, true);
						flame(p.f_82479_ + ox * 1.4, p.f_82480_ + oy * 1.4, p.f_82481_ + oz * 1.4, 0, 0.03, 0, false);
						if (f_19796_.m_188503_(3) == 0)
							this.m_9236_().m_7106_(ParticleTypes.f_123755_, p.f_82479_ + ox, p.f_82480_ + oy, p.f_82481_ + oz, 0, 0.02, 0);
					} else {
						// not yet ignited
						this.m_9236_().m_7106_(ParticleTypes.f_175834_, p.f_82479_ + ox, p.f_82480_ + oy, p.f_82481_ + oz, 0, 0, 0);
						if (f_19796_.m_188503_(2) == 0)
							this.m_9236_().m_7106_(ParticleTypes.f_123762_, p.f_82479_ + ox, p.f_82480_ + oy, p.f_82481_ + oz, 0, 0.01, 0);
					}
				}
			}
			default -> {
				if (phaseAge(0f) < 6) // a short puff at the fist as it starts back
					this.m_9236_().m_7106_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0.03, 0);
			}
		}
	}
}
