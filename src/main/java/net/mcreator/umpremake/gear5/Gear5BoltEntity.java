/*
 * Defines a bolt entity tied to an owner, keeping owner id, length and intensity in synched data
 * so clients can read them. spawn creates it server-side, discards earlier bolts of the same
 * owner, and points it straight down. On the server, each tick only decides whether to discard it;
 * on the client, it interpolates position updates and emits spark particles scaled by length and
 * intensity. No state is written to or read from NBT.
 */
package net.mcreator.umpremake.gear5;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class Gear5BoltEntity extends Entity {
	/**
	 * Owner is stored as an entity id, -1 by default, and resolved again on every getOwner call.
	 */
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(Gear5BoltEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(Gear5BoltEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> INTENSITY = SynchedEntityData.m_135353_(Gear5BoltEntity.class,
			EntityDataSerializers.f_135029_);

	/**
	 * Interpolation target written by m_6453_ and consumed by the client tick; lSteps counts the
	 * steps left.
	 */
	private double lx;
	private double ly;
	private double lz;
	private float lyRot;
	private float lxRot;
	private int lSteps;

	public Gear5BoltEntity(EntityType<? extends Gear5BoltEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.f_19811_ = true;
	}

	@Override
	public boolean m_6783_(double d) {
		return true;
	}

	@Override
	public AABB m_6921_() {
		return m_20191_().m_82400_(96.0);
	}

	/**
	 * Returns null on the client or before the BOLT type exists. Bolts within 160 blocks carrying
	 * this owner's id are discarded first, so a new cast replaces the old one; intensity stays at
	 * the 0.5 default.
	 */
	public static Gear5BoltEntity spawn(LivingEntity owner, Vec3 at, float len) {
		Level level = owner.m_9236_();
		if (level.f_46443_ || Gear5Entities.BOLT == null)
			return null;
		for (Gear5BoltEntity old : level.m_6443_(Gear5BoltEntity.class, owner.m_20191_().m_82400_(160.0),
				e -> e.ownerId() == owner.m_19879_()))
			old.m_146870_();
		Gear5BoltEntity e = new Gear5BoltEntity(Gear5Entities.BOLT, level);
		e.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		e.f_19804_.m_135381_(SIZE, len);
		e.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
		// (0,-1,0) gives pitch 90, straight down; the rotation values are then copied into the two
		// fields below so both rotation pairs start equal.
		e.face(new Vec3(0, -1, 0));
		e.m_146922_(e.m_146908_());
		e.f_19859_ = e.m_146908_();
		e.f_19860_ = e.m_146909_();
		level.m_7967_(e);
		return e;
	}

	@Override
	protected void m_8097_() {
		f_19804_.m_135372_(OWNER_ID, -1);
		f_19804_.m_135372_(SIZE, 5f);
		f_19804_.m_135372_(INTENSITY, 0.5f);
	}

	/**
	 * Both tag hooks are empty, so a reloaded bolt starts from the defaults with owner id -1.
	 */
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
		return f_19804_.m_135370_(OWNER_ID);
	}

	public float length() {
		return f_19804_.m_135370_(SIZE);
	}

	public void setLength(float len) {
		f_19804_.m_135381_(SIZE, len);
	}

	public float intensity() {
		return f_19804_.m_135370_(INTENSITY);
	}

	/**
	 * Clamped to [0, 1]; 1.7 becomes 1.
	 */
	public void setIntensity(float v) {
		f_19804_.m_135381_(INTENSITY, net.minecraft.util.Mth.m_14036_(v, 0f, 1f));
	}

	/**
	 * Null when no entity has the stored id or it isn't living.
	 */
	public LivingEntity getOwner() {
		Entity e = m_9236_().m_6815_(ownerId());
		return e instanceof LivingEntity l ? l : null;
	}

	/**
	 * Vectors with squared length below 1e-6 leave the rotation unchanged. Yaw is atan2(-x, z) in
	 * degrees and pitch is the negated elevation angle; (1,0,0) gives yaw -90.
	 */
	public void face(Vec3 d) {
		if (d.m_82556_() < 1e-6)
			return;
		float yaw = (float) (Mth.m_14136_(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI);
		float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))
				* 180.0 / Math.PI);
		m_146922_(yaw);
		m_146926_(pitch);
	}

	@Override
	public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
		// on the client, nearby position updates are interpolated over two ticks instead of snapping
		if (m_9236_().f_46443_ && this.f_19797_ >= 2 && !(m_20275_(x, y, z) > 24 * 24)) {
			this.lx = x;
			this.ly = y;
			this.lz = z;
			this.lyRot = yRot;
			this.lxRot = xRot;
			this.lSteps = 2;
		} else {
			super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
			this.lSteps = 0;
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (m_9236_().f_46443_) {
			if (this.lSteps > 0) {
				// With 2 steps, the first tick covers half the remaining gap and the second (f =
				// 1) closes it.
				double f = 1.0 / this.lSteps;
				m_6034_(m_20185_() + (this.lx - m_20185_()) * f, m_20186_() + (this.ly - m_20186_()) * f,
						m_20189_() + (this.lz - m_20189_()) * f);
				m_146922_(m_146908_() + net.minecraft.util.Mth.m_14177_(this.lyRot - m_146908_()) * (float) f);
				m_146926_(m_146909_() + (this.lxRot - m_146909_()) * (float) f);
				this.lSteps--;
			}
			// Client ticks return here, so the lifetime check below runs only on the server.
			clientEffects();
			return;
		}
		LivingEntity owner = getOwner();
		// Discarded when the owner is missing, fails its check, is in another level, or after 200
		// ticks.
		if (owner == null || !owner.m_6084_() || owner.m_9236_() != m_9236_() || this.f_19797_ > 200)
			m_146870_();
	}

	private void clientEffects() {
		float len = length();
		float ink = intensity();
		// dx..dz is the step from the stored earlier position; the trail gets speed × 1.6
		// particles, clamped to 0..20, so a 5-block step gives 8, jittered ±0.3 and drifting back
		// at 5% of the step.
		double dx = m_20185_() - f_19854_, dy = m_20186_() - f_19855_, dz = m_20189_() - f_19856_;
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
		int n = net.minecraft.util.Mth.m_14045_((int) (speed * 1.6), 0, 20);
		for (int i = 0; i < n; i++) {
			double f = (double) i / Math.max(1, n);
			m_9236_().m_7106_(ParticleTypes.f_175830_,
					f_19854_ + dx * f + (f_19796_.m_188500_() - 0.5) * 0.6,
					f_19855_ + dy * f + (f_19796_.m_188500_() - 0.5) * 0.6,
					f_19856_ + dz * f + (f_19796_.m_188500_() - 0.5) * 0.6, -dx * 0.05, -dy * 0.05, -dz * 0.05);
		}
		Vec3 dir = Vec3.m_82498_(m_146909_(), m_146908_());
		// Intensity 0.5 gives 5 sparks scattered along the bolt's length with spread 0.5.
		int crackle = 2 + (int) (6 * ink);
		for (int i = 0; i < crackle; i++) {
			double along = f_19796_.m_188500_() * len;
			double spread = 0.25 + 0.5 * ink;
			m_9236_().m_7106_(ParticleTypes.f_175830_,
					m_20185_() + dir.f_82479_ * along + (f_19796_.m_188500_() - 0.5) * spread,
					m_20186_() + dir.f_82480_ * along + (f_19796_.m_188500_() - 0.5) * spread,
					m_20189_() + dir.f_82481_ * along + (f_19796_.m_188500_() - 0.5) * spread,
					(f_19796_.m_188500_() - 0.5) * 0.15, (f_19796_.m_188500_() - 0.5) * 0.15,
					(f_19796_.m_188500_() - 0.5) * 0.15);
		}
		// Above 0.5 intensity, a tip particle appears on about half the ticks.
		if (ink > 0.5f && f_19796_.m_188503_(2) == 0)
			m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_() + dir.f_82479_ * len,
					m_20186_() + dir.f_82480_ * len, m_20189_() + dir.f_82481_ * len,
					(f_19796_.m_188500_() - 0.5) * 0.12, (f_19796_.m_188500_() - 0.5) * 0.12,
					(f_19796_.m_188500_() - 0.5) * 0.12);
		// Every other tick, 1 + 4 × intensity sparks burst in random unit directions; the 0.001
		// floor avoids dividing by zero.
		if (f_19797_ % 2 == 0) {
			int burst = 1 + (int) (4 * ink);
			for (int i = 0; i < burst; i++) {
				double vx = f_19796_.m_188583_(), vy = f_19796_.m_188583_(), vz = f_19796_.m_188583_();
				double vl = Math.max(0.001, Math.sqrt(vx * vx + vy * vy + vz * vz));
				double sp = 0.12 + 0.2 * ink;
				m_9236_().m_7106_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), vx / vl * sp,
						vy / vl * sp, vz / vl * sp);
			}
		}
	}
}
