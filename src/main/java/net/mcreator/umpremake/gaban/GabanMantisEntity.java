/*
 * Drives a decorative entity tied to one living owner. summon discards that owner's earlier mantis
 * within 64 blocks, writes the synced owner, scale, haki and strike values, places the new mantis
 * behind the owner, adds it to the level and starts the rise phase. On ticks where f_46443_ is
 * false, it re-anchors behind the owner, fades once the owner is missing, dead or in another
 * level, and discards itself after FADE_TICKS of fading or past MAX_LIFE ticks. Phase and strike
 * live in synced data, and local start ticks are reset whenever those values change, so phaseAge
 * and strikeAge count from the latest change.
 */
package net.mcreator.umpremake.gaban;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Gaban's mantis. It spawns behind its owner, follows them while running
 * through its phases, and fades out when finished or when the owner is gone.
 */
public class GabanMantisEntity extends Entity {
	/**
	 * Values of the synced PHASE entry. This class itself only sets RISE (in summon) and FADE (in
	 * finish); the others reach it through setPhase.
	 */
	public static final int PHASE_RISE = 0;
	public static final int PHASE_READY = 1;
	public static final int PHASE_STRIKE = 2;
	public static final int PHASE_FINISH = 3;
	public static final int PHASE_FADE = 4;
	public static final int FADE_TICKS = 10;
	/** Failsafe despawn (10 seconds). */
	public static final int MAX_LIFE = 200;

	/**
	 * Defaults come from m_8097_, so OWNER_ID reads -1 until summon writes the owner's id.
	 */
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(GabanMantisEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(GabanMantisEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> STRIKE = SynchedEntityData.m_135353_(GabanMantisEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(GabanMantisEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Boolean> HAKI = SynchedEntityData.m_135353_(GabanMantisEntity.class, EntityDataSerializers.f_135035_);

	/** Distance behind the user. */
	private static final double BACK = 1.75D;

	/**
	 * f_19797_ at the last phase or strike change; the empty save and load methods do not store
	 * them.
	 */
	private int phaseStart;
	private int strikeStart;
	private boolean phaseInit;
	/**
	 * Incremented only on ticks where f_46443_ is false, whatever the phase, and compared against
	 * MAX_LIFE.
	 */
	private int life;

	public GabanMantisEntity(EntityType<? extends GabanMantisEntity> type, Level world) {
		super(type, world);
		this.f_19794_ = true;
		this.f_19811_ = true;
	}

	/* ---------------- vanilla visibility / damage overrides ---------------- */

	@Override
	public boolean m_6783_(double distance) {
		return true;
	}

	@Override
	public AABB m_6921_() {
		return this.m_20191_().m_82400_(48.0D);
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_20147_() {
		return true;
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		return true;
	}

	/* ---------------- lookup / lifecycle ---------------- */

	/** Spawns the mantis for {@code owner}, replacing any previous one. */
	public static GabanMantisEntity summon(LivingEntity owner, float scale, boolean haki) {
		Level world = owner.m_9236_();
		if (world.f_46443_)
			return null;
		if (GabanEntities.MANTIS == null)
			return null;

		// Only mantises within 64 blocks of the owner are found, so one farther away is not
		// discarded here.
		for (GabanMantisEntity old : nearby(owner, 64D)) {
			if (old.ownerId() == owner.m_19879_())
				old.m_146870_();
		}

		GabanMantisEntity mantis = new GabanMantisEntity(GabanEntities.MANTIS, world);
		mantis.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		// A zero or negative scale is stored as 1; scale() applies the same rule on read.
		mantis.f_19804_.m_135381_(SCALE, scale <= 0f ? 1f : scale);
		mantis.f_19804_.m_135381_(HAKI, haki);
		mantis.f_19804_.m_135381_(STRIKE, 0);
		// The position is set before the entity is added, so it enters the level already behind
		// the owner.
		mantis.place(owner);
		world.m_7967_(mantis);
		mantis.setPhase(PHASE_RISE);
		return mantis;
	}

	/** Returns this user's mantis if one exists and is alive. */
	public static GabanMantisEntity of(LivingEntity owner) {
		for (GabanMantisEntity m : nearby(owner, 64D)) {
			// Returns the first match in list order when several exist.
			if (m.ownerId() == owner.m_19879_() && m.m_6084_())
				return m;
		}
		return null;
	}

	private static List<GabanMantisEntity> nearby(LivingEntity owner, double radius) {
		return owner.m_9236_().m_6443_(GabanMantisEntity.class,
				owner.m_20191_().m_82400_(radius), m -> m.m_6084_());
	}

	/* ---------------- data accessors ---------------- */

	public int ownerId() {
		return this.f_19804_.m_135370_(OWNER_ID);
	}

	public int phase() {
		return this.f_19804_.m_135370_(PHASE);
	}

	public int strikeSeq() {
		return this.f_19804_.m_135370_(STRIKE);
	}

	public float scale() {
		float s = this.f_19804_.m_135370_(SCALE);
		// Example: a stored 0 or -2 reads as 1, while 1.5 stays 1.5.
		return s <= 0f ? 1f : s;
	}

	public boolean haki() {
		return this.f_19804_.m_135370_(HAKI);
	}

	/** Ticks elapsed inside the current phase. */
	public float phaseAge(float partialTick) {
		// Example: f_19797_ at 30, phaseStart at 25 and partialTick 0.4 give 5.4.
		return (this.f_19797_ - this.phaseStart) + partialTick;
	}

	/** Ticks elapsed since the current strike started. */
	public float strikeAge(float partialTick) {
		return (this.f_19797_ - this.strikeStart) + partialTick;
	}

	public LivingEntity getOwner() {
		Entity e = this.m_9236_().m_6815_(ownerId());
		// Null when the id matches no entity or a non-living one; the tick treats that as the
		// owner being gone.
		return e instanceof LivingEntity living ? living : null;
	}

	/* ---------------- server-side control ---------------- */

	public void setPhase(int phase) {
		this.f_19804_.m_135381_(PHASE, phase);
		this.phaseStart = this.f_19797_;
	}

	public void setHaki(boolean haki) {
		this.f_19804_.m_135381_(HAKI, haki);
	}

	public void strike() {
		// A running counter, so every call yields a new value (3 becomes 4) even for back-to-back
		// strikes.
		this.f_19804_.m_135381_(STRIKE, this.f_19804_.m_135370_(STRIKE) + 1);
	}

	public void finish() {
		// Without this guard, the call made on every tick while the owner is gone would keep
		// resetting phaseStart, and the fade discard would never be reached.
		if (phase() != PHASE_FADE)
			setPhase(PHASE_FADE);
	}

	/* ---------------- entity data / sync ---------------- */

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(OWNER_ID, -1);
		this.f_19804_.m_135372_(PHASE, PHASE_RISE);
		this.f_19804_.m_135372_(STRIKE, 0);
		this.f_19804_.m_135372_(SCALE, 1f);
		this.f_19804_.m_135372_(HAKI, false);
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		// Keeps the local start ticks in step with PHASE or STRIKE changes reported for this key.
		if (PHASE.equals(key))
			this.phaseStart = this.f_19797_;
		if (STRIKE.equals(key))
			this.strikeStart = this.f_19797_;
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

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().f_46443_) {
			// Seeds both start ticks once; after that this side updates them only through m_7350_.
			if (!this.phaseInit) {
				this.phaseInit = true;
				this.phaseStart = this.f_19797_;
				this.strikeStart = this.f_19797_;
			}
			return;
		}

		// Runs regardless of phase, so MAX_LIFE (200) ends the entity even if the fade never
		// completes.
		this.life++;
		LivingEntity owner = getOwner();
		boolean ownerGone = owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_();
		if (ownerGone) {
			finish();
		} else {
			place(owner);
		}

		// Example: with phaseStart at 100, the entity is discarded on the tick where f_19797_
		// reaches 110.
		if (phase() == PHASE_FADE && phaseAge(0f) >= FADE_TICKS) {
			this.m_146870_();
			return;
		}

		if (this.life > MAX_LIFE)
			this.m_146870_();
	}

	/** Keeps the mantis anchored a fixed distance behind the user, facing forward. */
	private void place(LivingEntity owner) {
		// Example: yaw 0 gives the vector (0, 0, -1), placing the mantis 1.75 blocks toward
		// negative z; yaw 90 gives (1, 0, 0).
		double rad = Math.toRadians(owner.m_146908_());
		Vec3 back = new Vec3(Math.sin(rad), 0D, -Math.cos(rad));
		Vec3 p = owner.m_20182_().m_82549_(back.m_82490_(BACK));
		// The offset has no vertical part, so only x and z move; the height is the owner's.
		this.m_6034_(p.f_82479_, owner.m_20186_(), p.f_82481_);
		this.m_146922_(owner.m_146908_());
		// Yaw copies the owner's, while the second angle is held at 0.
		this.m_146926_(0f);
	}
}
