/*
 * Runs a two-phase beam attack on the server and exposes its state to the client through synced
 * data. spawnBeam fixes the mode-dependent sizes and registers the entity. Each server tick,
 * m_8119_ first keeps the entity on the caster's mouth and aim for CHARGE_TICKS, then switches to
 * the fire phase. From then on it grows the stored length, carves blocks in the newly covered
 * stretch, and damages the whole ray. finishBeam ends every fire path that the owner survives, and
 * it is the only place that calls endGoeAnim.
 */
package net.mcreator.umpremake.entity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.procedures.CustomSkillGoeGoeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Goe Goe beam: a short charge that follows the caster's mouth and aim, then a
 * ray that extends every tick, carving blocks and damaging entities along its
 * path, and ends with a blast at the tip. Power scales damage, width and carve.
 */
public class GoeBeamEntity extends Entity {
	/**
	 * Values stored in DATA_PHASE; the tick moves it from charge to fire once and never back.
	 */
	public static final int PHASE_CHARGE = 0;
	public static final int PHASE_FIRE = 1;
	/**
	 * Compared against the entity's own tick counter, so firing starts on the 14th server tick
	 * after spawn whatever the caster does.
	 */
	private static final int CHARGE_TICKS = 14; // 0.7 s before the blast jumps forward

	/**
	 * The aim is kept as three synced floats so the visual getters can rebuild it; m_8097_ seeds
	 * it to (0, 0, -1).
	 */
	private static final EntityDataAccessor<Float> DATA_DIR_X = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DIR_Y = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DIR_Z = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_POWER = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_TRENCH = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135035_);
	// Per-form visuals: beam color (RGB int) and style id.
	private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135028_);
	public static final int DEFAULT_COLOR = 0xFFC72E; // warm gold
	private static final EntityDataAccessor<Float> DATA_LENGTH = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_WIDTH = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_AGE = SynchedEntityData.m_135353_(GoeBeamEntity.class,
			EntityDataSerializers.f_135028_);

	/**
	 * An empty or unparsable value makes getOwnerLiving return null, and the next tick then
	 * discards the beam without a blast.
	 */
	public String ownerUUID = "";
	/**
	 * Passed unchanged to the Goe animation procedure so its hold and end calls refer to the same
	 * cast.
	 */
	private long spawnTick = 0L; // game time at cast
	private int ageTicks = 0;
	private int power = 1; // 1..3
	private boolean trench = false;   // Trench Knuckle mode: low, fast "bullet line"
	/**
	 * These fields are only meaningful after spawnBeam overwrites them for the chosen mode and
	 * power; the tick, carve and damage code read them every tick.
	 */
	private double maxLen = 30.0;     // beam length cap

	private double width = 0.9;       // thin ray (sweep-damage capsule radius)
	private double carveR = 1.3;      // carve sphere radius
	private double extendPerTick = 3.0; // beam length gained per tick
	private int lifeTicks = 55;
	/**
	 * Length already carved, so each tick carves only the stretch between this and the new length.
	 */
	private double prevLen = 0.0;
	/**
	 * Start point of every ray calculation; it moves with the mouth only during the charge phase
	 * and stays fixed once firing begins.
	 */
	private Vec3 origin = Vec3.f_82478_;

	public GoeBeamEntity(EntityType<? extends GoeBeamEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public GoeBeamEntity(PlayMessages.SpawnEntity packet, Level level) {
		this(umpremakeModEntities.GOE_BEAM.get(), level);
	}

	/**
	 * Every accessor must get a default here before it is read or set, or the synced-data lookups
	 * fail.
	 */
	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(DATA_DIR_X, 0f);
		this.f_19804_.m_135372_(DATA_DIR_Y, 0f);
		this.f_19804_.m_135372_(DATA_DIR_Z, -1f);
		this.f_19804_.m_135372_(DATA_PHASE, PHASE_CHARGE);
		this.f_19804_.m_135372_(DATA_POWER, 1);
		this.f_19804_.m_135372_(DATA_TRENCH, false);
		this.f_19804_.m_135372_(DATA_COLOR, DEFAULT_COLOR);
		this.f_19804_.m_135372_(DATA_STYLE, 0);
		this.f_19804_.m_135372_(DATA_LENGTH, 0f);
		this.f_19804_.m_135372_(DATA_WIDTH, 0.9f);
		this.f_19804_.m_135372_(DATA_AGE, 0);
	}

	/** Spawns a beam from the caster's mouth along aimDir (the caster's look if aimDir is zero). */
	public static void spawnBeam(ServerLevel level, LivingEntity caster, Vec3 aimDir, int power, boolean trench) {
		spawnBeam(level, caster, aimDir, power, trench, DEFAULT_COLOR, 0);
	}

	/** Per-form aware variant (styled beam colour + shape). */
	public static void spawnBeam(ServerLevel level, LivingEntity caster, Vec3 aimDir, int power, boolean trench,
			int color, int style) {
		GoeBeamEntity beam = new GoeBeamEntity(umpremakeModEntities.GOE_BEAM.get(), level);
		Vec3 mouth = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.88, 0);
		beam.m_7678_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, caster.m_146908_(), caster.m_146909_());
		// A near-zero aimDir falls back to the caster's look vector; any other vector is
		// normalised so later length multiplications stay in blocks.
		Vec3 aim = aimDir.m_82556_() < 1e-6 ? caster.m_20154_() : aimDir.m_82541_();

		beam.ownerUUID = caster.m_20148_().toString();
		beam.spawnTick = level.m_46467_();
		beam.origin = mouth;
		// Clamps to 1..3, so a power of 5 behaves as 3 and 0 as 1.
		beam.power = Math.max(1, Math.min(3, power));
		beam.trench = trench;
		if (trench) {
			// Trench Knuckle: a low, long, fast bullet line.
			beam.maxLen = 36 + 6 * beam.power;     // 42 / 48 / 54
			beam.width = 1.0 + 0.35 * beam.power;  // 1.35 / 1.7 / 2.05
			beam.carveR = 1.8 + 0.5 * beam.power;  // 2.3 / 2.8 / 3.3
			beam.extendPerTick = 3.5;
			beam.lifeTicks = 70;
		} else {
			// For example, power 2 gives maxLen 38, width 1.2, carve radius 1.7, 3 blocks per tick
			// and a 55-tick life.
			beam.maxLen = 26 + 6 * beam.power;
			beam.width = 0.6 + 0.3 * beam.power;
			beam.carveR = 1.1 + 0.3 * beam.power;
			beam.extendPerTick = 3.0;
			beam.lifeTicks = 55;
		}
		beam.f_19804_.m_135381_(DATA_DIR_X, (float) aim.f_82479_);
		beam.f_19804_.m_135381_(DATA_DIR_Y, (float) aim.f_82480_);
		beam.f_19804_.m_135381_(DATA_DIR_Z, (float) aim.f_82481_);
		beam.f_19804_.m_135381_(DATA_POWER, beam.power);
		beam.f_19804_.m_135381_(DATA_TRENCH, trench);
		beam.f_19804_.m_135381_(DATA_COLOR, color);
		beam.f_19804_.m_135381_(DATA_STYLE, style);
		beam.f_19804_.m_135381_(DATA_WIDTH, (float) beam.width);

		// The entity is added before the sound plays, and the sound is played at the mouth
		// position with no excluded player.
		level.m_7967_(beam);
		level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
				SoundEvents.f_215772_, SoundSource.PLAYERS, 1.4f, 0.7f);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All gameplay runs server-side; the client only reads the synced values through the
		// visual getters.
		if (this.m_9236_().f_46443_) return;
		if (!(this.m_9236_() instanceof ServerLevel sl)) return;

		LivingEntity owner = getOwnerLiving(sl);
		// A missing or dead owner removes the beam at once, skipping finishBeam, so there is no
		// blast and no endGoeAnim call.
		if (owner == null || !owner.m_6084_()) { this.m_146870_(); return; }

		int phase = this.f_19804_.m_135370_(DATA_PHASE);
		if (phase == PHASE_CHARGE) {
			// follow the caster's mouth + aim, then fire after the charge
			Vec3 mouth = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.88, 0);
			this.m_7678_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, owner.m_146908_(), owner.m_146909_());
			this.origin = mouth;
			Vec3 aim = owner.m_20154_().m_82541_();
			// Trench mode always points the ray at least this far downward.
			if (trench) {
				// Clamping y to at most -0.45 and renormalising tilts a level look (0, 0, 1) to
				// about (0, -0.41, 0.91).
				aim = new Vec3(aim.f_82479_, Math.min(aim.f_82480_, -0.45), aim.f_82481_).m_82541_();
			}
			setDir(aim);
			// Resetting age and prevLen here lets the fire phase count and carve from zero.
			if (this.f_19797_ >= CHARGE_TICKS) {
				this.f_19804_.m_135381_(DATA_PHASE, PHASE_FIRE);
				this.f_19804_.m_135381_(DATA_AGE, 0);
				this.prevLen = 0.0;
				sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
						SoundEvents.f_215771_, SoundSource.PLAYERS, 2.5f, 0.8f);
			}
			return;
		}

		// ---- FIRE: jump the beam forward, then sweep-damage + carve ----
		int age = this.f_19804_.m_135370_(DATA_AGE) + 1;
		this.f_19804_.m_135381_(DATA_AGE, age);
		// dissolve once the caster moves more than 6 blocks from the origin
		if (owner.m_20275_(this.origin.f_82479_, this.origin.f_82480_, this.origin.f_82481_) > 36) {
			finishBeam(sl, owner);
			return;
		}

		Vec3 aim = owner.m_20154_().m_82541_();
		if (trench) {
			aim = new Vec3(aim.f_82479_, Math.min(aim.f_82480_, -0.45), aim.f_82481_).m_82541_();
		}
		setDir(aim);

		// extend the beam by extendPerTick, up to maxLen
		double len = Math.min(maxLen, this.f_19804_.m_135370_(DATA_LENGTH) + extendPerTick);

		// carve ONLY the newly-entered section [prevLen..len]; sweep-damage the whole ray
		carveSection(sl, prevLen, len, aim);
		prevLen = len;
		this.f_19804_.m_135381_(DATA_LENGTH, (float) len);

		// keep the owner in the Goe pose while the beam is live (every 5 ticks)
		if (age % 5 == 0 && age > 2) {
			CustomSkillGoeGoeProcedure.holdGoeAnim(sl, owner, this.spawnTick, -16.0);
		}

		sweepDamage(sl, owner, aim, len);

		// For a 55-tick life, reaching full length makes the beam end at age 46 instead of 55.
		if (age >= lifeTicks || (len >= maxLen && age > lifeTicks - 10)) {
			finishBeam(sl, owner);
		}
	}

	private void setDir(Vec3 v) {
		this.f_19804_.m_135381_(DATA_DIR_X, (float) v.f_82479_);
		this.f_19804_.m_135381_(DATA_DIR_Y, (float) v.f_82480_);
		this.f_19804_.m_135381_(DATA_DIR_Z, (float) v.f_82481_);
	}

	private double powerMult() {
		// Uses the synced power, so 1, 2 and 3 give 1.7, 2.4 and 3.1.
		return 1.0 + this.f_19804_.m_135370_(DATA_POWER) * 0.7; // 1.7 / 2.4 / 3.1
	}

	private void sweepDamage(ServerLevel sl, LivingEntity owner, Vec3 dir, double len) {
		Vec3 tip = this.origin.m_82549_(dir.m_82490_(len));
		// The hit radius grows with width; width 1.2 gives 0.9 + 0.8 = 1.7 blocks.
		double r = this.width * 0.75 + 0.8;
		AABB box = new AABB(Math.min(origin.f_82479_, tip.f_82479_) - r, Math.min(origin.f_82480_, tip.f_82480_) - r,
				Math.min(origin.f_82481_, tip.f_82481_) - r, Math.max(origin.f_82479_, tip.f_82479_) + r,
				Math.max(origin.f_82480_, tip.f_82480_) + r, Math.max(origin.f_82481_, tip.f_82481_) + r);
		// The box only pre-filters candidates; the exact test below is distance to the segment.
		List<LivingEntity> list = sl.m_6443_(LivingEntity.class, box, e -> e != owner && e.m_6084_());
		double mult = powerMult();
		for (LivingEntity e : list) {
			Vec3 chest = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
			// Measured from the entity's mid-height point, so a tall entity is tested at its
			// middle rather than at its feet.
			if (distPtSeg(chest, this.origin, tip) <= r) {
				// small damage scaled by max health, plus slowness
				try { e.m_6469_(e.m_269291_().m_269285_(owner), (float) (e.m_21233_() * 0.01 * mult)); }
				catch (Exception ignored) {}
				// Reapplied every tick an entity stays in the ray, so the 20-tick slowness keeps
				// refreshing while it is hit.
				e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 1, false, false));
			}
		}
		// range attack along the traversed path, every 4 blocks
		for (double d = 2.0; d <= len; d += 4.0) {
			// Points lie at 2, 6, 10 … up to len, so a 38-block ray makes 10 range-attack calls
			// per tick.
			Vec3 pt = this.origin.m_82549_(dir.m_82490_(d));
			try {
				// The owner's persistent keys are overwritten right before each call, so every
				// call is made with this beam's values.
				owner.getPersistentData().m_128347_("Damage", 5.0 * mult);
				owner.getPersistentData().m_128347_("Range", this.width + 1.0);
				owner.getPersistentData().m_128347_("knockback", 0.3);
				owner.getPersistentData().m_128347_("effect", 0.0);
				owner.getPersistentData().m_128347_("effectConfirm", 0.0);
				owner.getPersistentData().m_128379_("attack", true);
				RangeAttackProcedure.execute(sl, pt.f_82479_, pt.f_82480_, pt.f_82481_, owner);
			} catch (Exception ignored) {}
		}
	}

	/** Carve blocks within radius {@link #carveR} along the ray between two lengths. */
	private void carveSection(ServerLevel sl, double from, double to, Vec3 dir) {
		// Returns on a zero-length section, for example once the length has stopped growing at
		// maxLen.
		if (to <= from) return;
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		// Half-block steps along the ray; each step carves a sphere, so neighbouring spheres
		// overlap heavily.
		for (double d = from; d <= to; d += 0.5) {
			Vec3 p = this.origin.m_82549_(dir.m_82490_(d));
			if (p.m_82557_(this.origin) < 2.5 * 2.5) continue; // never carve inside the caster
			int bx = (int) Math.floor(p.f_82479_);
			int by = (int) Math.floor(p.f_82480_);
			int bz = (int) Math.floor(p.f_82481_);
			// Bounds the cube scan; with carveR 1.7 this is 2, so 125 offsets are checked.
			int ri = (int) Math.ceil(carveR);
			for (int dx = -ri; dx <= ri; dx++)
				for (int dy = -ri; dy <= ri; dy++)
					for (int dz = -ri; dz <= ri; dz++) {
						// Keeps only offsets whose squared length is at most carveR²; for 1.7 that
						// is squared sums 0, 1 or 2, which gives 19 blocks.
						if (dx * dx + dy * dy + dz * dz > carveR * carveR) continue;
						m.m_122178_(bx + dx, by + dy, bz + dz);
						BlockState st = sl.m_8055_(m);
						if (st.m_60795_() || st.m_60734_() == Blocks.f_50752_) continue; // skip air + bedrock
						if (st.m_60800_(sl, m) < 0) continue; // never carve unbreakables
						if (!sl.m_6425_(m).m_76178_()) continue; // leave fluids
						// Removes the block without drops; air, bedrock, unbreakable blocks and
						// blocks holding fluid were all skipped above.
						sl.m_46961_(m, false); // carve / deletion wave
					}
		}
	}

	/** Fire end: blast at the tip + shockwave. */
	private void finishBeam(ServerLevel sl, LivingEntity owner) {
		// Reads the last synced aim, so the blast lands where the ray pointed on its final tick.
		Vec3 dir = new Vec3(this.f_19804_.m_135370_(DATA_DIR_X), this.f_19804_.m_135370_(DATA_DIR_Y),
				this.f_19804_.m_135370_(DATA_DIR_Z));
		// Guards against a zero vector before normalising.
		if (dir.m_82556_() < 1e-6) dir = new Vec3(0, 0, -1);
		dir = dir.m_82541_();
		double len = this.f_19804_.m_135370_(DATA_LENGTH);
		// The tip sits at least 2 blocks out, even if the beam ends before it has grown.
		Vec3 tip = this.origin.m_82549_(dir.m_82490_(Math.max(2.0, len)));
		// Width 1.2 gives a 3.6-block blast radius for both the range attack and the fallback.
		double radius = this.width * 3.0;
		double mult = powerMult();

		sl.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.9f);
		// final range attack at the tip
		try {
			// The same key-writing pattern as the sweep, but with 22 × multiplier damage and
			// heavier knockback.
			owner.getPersistentData().m_128347_("Damage", 22.0 * mult);
			owner.getPersistentData().m_128347_("Range", radius);
			owner.getPersistentData().m_128347_("knockback", 1.8);
			owner.getPersistentData().m_128347_("effect", 0.0);
			owner.getPersistentData().m_128347_("effectConfirm", 0.0);
			owner.getPersistentData().m_128379_("attack", true);
			RangeAttackProcedure.execute(sl, tip.f_82479_, tip.f_82480_, tip.f_82481_, owner);
		} catch (Exception ex) {
			// fallback: AoE damage + knockback at the tip
			AABB box = new AABB(tip.f_82479_ - radius, tip.f_82480_ - radius, tip.f_82481_ - radius,
					tip.f_82479_ + radius, tip.f_82480_ + radius, tip.f_82481_ + radius);
			// This fallback runs only if the range attack above throws.
			List<LivingEntity> list = sl.m_6443_(LivingEntity.class, box, e -> e != owner && e.m_6084_());
			for (LivingEntity e : list) {
				e.m_6469_(e.m_269291_().m_269285_(owner), (float) (22.0 * mult));
				Vec3 chest = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
				// Knockback points away from the tip, 1.8 blocks per tick, with 0.6 added upward.
				Vec3 kb = chest.m_82546_(tip).m_82541_().m_82490_(1.8).m_82520_(0, 0.6, 0);
				e.m_20256_(e.m_20184_().m_82549_(kb));
				// Marks the velocity as changed so the new motion is sent out.
				e.f_19864_ = true;
			}
		}
		// harmless shockwave visual at the tip
		GoeShockwaveEntity.spawnHarmless(sl, tip, this.f_19804_.m_135370_(DATA_POWER));
		// release the owner from the Goe anim
		CustomSkillGoeGoeProcedure.endGoeAnim(sl, owner, this.spawnTick);
		// Removal comes last, after the blast, the shockwave and the animation release have all
		// used the owner and this beam's state.
		this.m_146870_();
	}

	/**
	 * Clamped projection onto segment a–b; for a = (0,0,0), b = (10,0,0) and p = (12,1,0), t
	 * clamps to 1 and the result is the distance to b, about 2.24.
	 */
	private static double distPtSeg(Vec3 p, Vec3 a, Vec3 b) {
		Vec3 ab = b.m_82546_(a);
		double denom = ab.m_82556_();
		if (denom < 1e-8) return p.m_82554_(a);
		double t = Math.max(0.0, Math.min(1.0, p.m_82546_(a).m_82526_(ab) / denom));
		return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
	}

	@Nullable
	private LivingEntity getOwnerLiving(ServerLevel sl) {
		// A null or empty id means there is no owner to look up.
		if (this.ownerUUID == null || this.ownerUUID.isEmpty()) return null;
		try {
			// A malformed id string makes fromString throw, and that case returns null.
			Entity e = sl.m_8791_(UUID.fromString(this.ownerUUID));
			return e instanceof LivingEntity le ? le : null;
		} catch (IllegalArgumentException ignored) { return null; }
	}

	public Vec3 visualDir() {
		return new Vec3(this.f_19804_.m_135370_(DATA_DIR_X), this.f_19804_.m_135370_(DATA_DIR_Y),
				this.f_19804_.m_135370_(DATA_DIR_Z));
	}

	public int visualStyle() { return this.f_19804_.m_135370_(DATA_STYLE); }

	/**
	 * Splits the packed RGB value into 0..1 floats; for example, 0xFF8000 becomes (1.0, about 0.5,
	 * 0.0).
	 */
	public float[] visualColor() {
		int c = this.f_19804_.m_135370_(DATA_COLOR);
		return new float[]{(c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f};
	}

	public int visualPhase() { return this.f_19804_.m_135370_(DATA_PHASE); }
	public int visualPower() { return this.f_19804_.m_135370_(DATA_POWER); }
	public boolean visualTrench() { return this.f_19804_.m_135370_(DATA_TRENCH); }
	public float visualLength() { return this.f_19804_.m_135370_(DATA_LENGTH); }
	public float visualWidth() { return this.f_19804_.m_135370_(DATA_WIDTH); }
	public int visualAge() { return this.f_19804_.m_135370_(DATA_AGE); }

	/**
	 * A fixed cube of 40 blocks in each direction around the entity, larger than the longest beam
	 * (54).
	 */
	@Override public AABB m_6921_() {
		return new AABB(this.m_20185_() - 40, this.m_20186_() - 40, this.m_20189_() - 40,
				this.m_20185_() + 40, this.m_20186_() + 40, this.m_20189_() + 40);
	}

	@Override public boolean m_5825_() { return true; }
	@Override public boolean m_6072_() { return false; }
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
	/**
	 * The save and load hooks are empty, so the owner, mode sizes and origin exist only in memory.
	 */
	@Override protected void m_7378_(CompoundTag c) {}
	@Override protected void m_7380_(CompoundTag c) {}
}
