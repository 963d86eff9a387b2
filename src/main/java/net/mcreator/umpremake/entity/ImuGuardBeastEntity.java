package net.mcreator.umpremake.entity;

import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.util.ImuCombat;
import net.mcreator.umpremake.util.ImuHaloEffects;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public class ImuGuardBeastEntity extends Entity {
	// A scripted, intangible dark beast: it rises from its origin to a point in
	// front of the owner, holds there while forming, lunges at the target and
	// bites at T_BITE, then lingers on the target until T_END and despawns.
	// Movement is purely kinematic (no gravity, no physics).
	public static final int T_FRONT = 8;       // arrives at the front point
	public static final int T_MORPH_END = 18;  // hold ends, lunge begins
	public static final int T_BITE = 24;       // the main bite lands
	public static final int T_END = 38;        // despawn
	private static final double PUNISH_FLAT = 20;           // flat damage
	private static final double PUNISH_PERCENT = 0.025;     // + 2.5% of max HP
	private static final double SPLASH_RADIUS = 3.5;        // horizontal splash radius around the bite
	private static final int STUN_TICKS = 25;               // stun duration on the main target

	private static final double KNOCKBACK = 1.8;             // knockback strength

	private static final int RESTORE_HALO_TICKS = 60;        // halo shown on the owner when the beast ends

	private static final EntityDataAccessor<Vector3f> DATA_FRONT =
			SynchedEntityData.m_135353_(ImuGuardBeastEntity.class, EntityDataSerializers.f_268676_);
	private static final EntityDataAccessor<Vector3f> DATA_TARGET =
			SynchedEntityData.m_135353_(ImuGuardBeastEntity.class, EntityDataSerializers.f_268676_);

	private UUID ownerId;
	private UUID targetId;

	public ImuGuardBeastEntity(EntityType<? extends ImuGuardBeastEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public ImuGuardBeastEntity(PlayMessages.SpawnEntity packet, Level level) {
		this(umpremakeModEntities.IMU_GUARD_BEAST.get(), level);
	}

	/** Spawns the beast at its origin with the front point and target point synced to clients. */
	public static void spawn(ServerLevel level, LivingEntity owner, LivingEntity target, Vec3 origin, Vec3 front, Vec3 targetPoint) {
		ImuGuardBeastEntity e = new ImuGuardBeastEntity(umpremakeModEntities.IMU_GUARD_BEAST.get(), level);
		e.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, 0f, 0f);
		e.ownerId = owner.m_20148_();
		// A null target still plays out in full and only the splash takes damage.
		e.targetId = target == null ? null : target.m_20148_();
		// DATA_FRONT never changes after spawn; only DATA_TARGET is updated, during the hold.
		e.f_19804_.m_135381_(DATA_FRONT, new org.joml.Vector3f((float) front.f_82479_, (float) front.f_82480_, (float) front.f_82481_));
		e.f_19804_.m_135381_(DATA_TARGET, new org.joml.Vector3f((float) targetPoint.f_82479_, (float) targetPoint.f_82480_, (float) targetPoint.f_82481_));
		level.m_7967_(e);
	}

	public Vec3 front() {
		org.joml.Vector3f v = this.f_19804_.m_135370_(DATA_FRONT);
		return new Vec3(v.x, v.y, v.z);
	}

	public Vec3 target() {
		org.joml.Vector3f v = this.f_19804_.m_135370_(DATA_TARGET);
		return new Vec3(v.x, v.y, v.z);
	}

	/** Smoothstep, clamped to [0, 1]. */
	public static double ease(double x) { double c = Math.max(0.0, Math.min(1.0, x)); return c * c * (3.0 - 2.0 * c); }

	/**
	 * The flight path by age: an arcing glide from origin to front, a gentle bob
	 * at the front, a cubic lunge from front to target, then a bob on the target.
	 */
	public static Vec3 pathAt(double age, Vec3 origin, Vec3 front, Vec3 target) {
		if (age < T_FRONT) {
			// Divided as double so u rises smoothly; the sine lift peaks 0.9 blocks above the
			// straight line halfway and is 0 at both ends.
			double u = ease(age / T_FRONT);
			return origin.m_165921_(front, u).m_82520_(0, Math.sin(u * Math.PI) * 0.9, 0);
		}
		if (age < T_MORPH_END) {
			return front.m_82520_(0, Math.sin(age * 0.6) * 0.04, 0);
		}
		if (age < T_BITE) {
			// At least 6.0 here, so u is computed in floating point and runs from 0 at T_MORPH_END
			// to 5/6 at age 23; the cube then places age 23 at about 58% of the way to the target.
			double u = (age - T_MORPH_END) / (T_BITE - T_MORPH_END);
			return front.m_165921_(target, u * u * u); // the lunge: slow start, fast finish
		}
		// After the bite the beast holds over the frozen target point until T_END.
		return target.m_82520_(0, Math.sin(age * 0.3) * 0.02, 0);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20256_(Vec3.f_82478_);
		if (!(this.m_9236_() instanceof ServerLevel level)) return;
		final int t = this.f_19797_;
		LivingEntity owner = resolve(level, ownerId);
		// The owner is needed for damage, ally checks and the halo, so the beast removes itself at
		// once if the owner is gone or dead, with no bite and no halo.
		if (owner == null || !owner.m_6084_()) { this.m_146870_(); return; }
		LivingEntity target = resolve(level, targetId);
		// A dead target is dropped, so the bite then hits only the splash, and the target point
		// stays where it was last set.
		if (target != null && !target.m_6084_()) target = null;
		// Until the hold ends, keep the target point on the victim so the lunge follows them.
		if (target != null && t < T_MORPH_END) {
			Vec3 tc = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
			this.f_19804_.m_135381_(DATA_TARGET, new org.joml.Vector3f((float) tc.f_82479_, (float) tc.f_82480_, (float) tc.f_82481_));
		}
		// Keep the victim heavily slowed up to the bite with short, re-applied effects.
		if (target != null && t <= T_BITE && t % 4 == 0)
			target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 8, 4, false, true));
		// The beast's current position is passed as the origin, so before T_FRONT each tick eases
		// from where it already is rather than from the spawn point; the result c is used only for
		// effects and sound, never to move the entity.
		Vec3 c = pathAt(t, this.m_20182_(), front(), target());
		serverFx(level, t, c);
		// The bite fires on the exact tick, so it happens once; if T_BITE is changed it must stay
		// below T_END.
		if (t == T_BITE) bite(level, owner, target);
		if (t >= T_END) {
			// The attack is over: show the owner's halo again and despawn.
			ImuHaloEffects.show(owner, RESTORE_HALO_TICKS);
			this.m_146870_();
		}
	}

	private void serverFx(ServerLevel level, int t, Vec3 c) {
		if (t == 1) {
			sound(level, c, "minepiece:haki_haoshoku", 2f, 0.7f);
			sound(level, c, "minecraft:entity.wither.spawn", 0.5f, 0.5f);
			ring(level, c, dark(), 28, 0.9, 0.5); // the summon ring
		}
		// trail while gliding to the front
		if (t >= 1 && t < T_FRONT) {
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.25, 0.25, 0.25, 0.02);
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.30, 0.30, 0.30, 0.04);
		}
		// arrival at the front
		if (t == T_FRONT) {
			sound(level, c, "minecraft:entity.ender_dragon.growl", 1.8f, 0.6f);
			sound(level, c, "minepiece:thunder_impact", 1.6f, 0.7f);
		}
		// during the hold: particles drawn inward from random directions
		if (t >= T_FRONT && t < T_MORPH_END) {
			for (int i = 0; i < 4; i++) {
				Vec3 d = dir(level, i);
				Vec3 s = c.m_82549_(d.m_82490_(2.8));
				Vec3 v = d.m_82490_(-0.5);
				// Spawned 2.8 blocks out with a count of 0 so the velocity is exact and aims
				// inward toward c.
				level.m_8767_(dark(), s.f_82479_, s.f_82480_, s.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
			}
		}
		// start of the lunge
		if (t == T_MORPH_END) {
			sound(level, c, "minepiece:sword_sweep", 2.0f, 0.4f);
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
			burst(level, c, dark(), 12, 0.7);
		}
		// trail during the lunge
		if (t > T_MORPH_END && t < T_BITE) {
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.55, 0.55, 0.55, 0.05);
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.50, 0.50, 0.50, 0.02);
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.6, 0.6, 0.6, 0.06);
		}
		// lingering aura after the bite
		if (t > T_BITE && t < T_END) {
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 4, 1.1, 0.90, 1.1, 0.08);
			level.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 2, 1.0, 0.80, 1.0, 0.03);
		}
	}

	/** The main bite: effects at the target point, full damage to the victim, half to others nearby. */
	private void bite(ServerLevel level, LivingEntity owner, LivingEntity target) {
		Vec3 p = target();
		sound(level, p, "minecraft:entity.warden.sonic_boom", 2.5f, 0.8f);
		sound(level, p, "minepiece:thunder_impact", 2.5f, 0.6f);
		sound(level, p, "minecraft:entity.generic.explode", 1.5f, 0.5f);
		level.m_8767_(dark(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
		level.m_8767_(dark(), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0, 0, 0, 0);
		burst(level, p, dark(), 16, 1.1);
		burst(level, p, dark(), 40, 1.6);
		ring(level, p, dark(), 24, 0.5, 1.4);     // the shockwave
		level.m_8767_(dark(), p.f_82479_, p.f_82480_, p.f_82481_, 3, 1.0, 0.8, 1.0, 0.0);
		// the victim takes the full hit
		if (target != null && !isAlly(target, owner)) punish(level, owner, target, 1.0, true);
		// everyone else in the splash takes half
		AABB splash = new AABB(p.f_82479_ - SPLASH_RADIUS, p.f_82480_ - 2, p.f_82481_ - SPLASH_RADIUS,
				p.f_82479_ + SPLASH_RADIUS, p.f_82480_ + 2, p.f_82481_ + SPLASH_RADIUS);
		// The main target is left out here so it is not hit a second time at half damage.
		for (LivingEntity other : level.m_6443_(LivingEntity.class, splash, e -> e.m_6084_() && e != target && e != owner)) {
			if (isAlly(other, owner)) continue;
			punish(level, owner, other, 0.5, false);
		}
	}

	/**
	 * Deals flat plus max-HP-percentage damage scaled by factor, knocks the victim
	 * away from the owner, and applies stun and weakness to the main target or a
	 * slow to splash victims.
	 */
	private void punish(ServerLevel level, LivingEntity owner, LivingEntity victim, double factor, boolean isTarget) {
		// Worked example: a victim with 40 max HP takes (20 + 40 * 0.025) = 21 as the main target,
		// or 10.5 in the splash, before scaleDamage.
		double raw = (PUNISH_FLAT + victim.m_21233_() * PUNISH_PERCENT) * factor;
		// The timer is cleared before the call because without it a victim hit moments earlier
		// would ignore this hit.
		victim.f_19802_ = 0;                                   // reset invulnerability frames so the hit lands
		victim.m_6469_(ImuCombat.curse(level, owner), (float) scaleDamage(owner, raw));
		// The direction is passed as owner minus victim, which in this knockback call pushes the
		// victim away from the owner; splash victims get half strength (0.9).
		victim.m_147240_(KNOCKBACK * factor, owner.m_20185_() - victim.m_20185_(), owner.m_20189_() - victim.m_20189_());
		victim.f_19864_ = true;
		if (isTarget) {
			victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance((net.minecraft.world.effect.MobEffect) MinepieceModMobEffects.STUN.get(), STUN_TICKS, 1, false, true));
			victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 80, 1, false, true));
		} else {
			victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 30, 2, false, true));
		}
	}

	/** Scales a raw amount through DamageFixProcedure via the caster's "Damage" tag,
	 *  restoring the caster's previous "Damage", "knockback" and "attack" values.
	 *  Falls back to the raw amount if scaling fails or yields a non-positive value. */
	private static double scaleDamage(Entity caster, double raw) {
		if (!(caster instanceof LivingEntity le)) return raw;
		try {
			net.minecraft.nbt.CompoundTag d = le.getPersistentData();
			double prevDmg = d.m_128459_("Damage");
			double prevKb = d.m_128459_("knockback");
			boolean prevAtk = d.m_128471_("attack");
			// DamageFixProcedure reads and rewrites the caster's "Damage" tag, so the raw amount
			// goes in and the scaled amount is read back out of the same key.
			d.m_128347_("Damage", raw);
			d.m_128379_("attack", true);
			net.mcreator.minepiece.procedures.DamageFixProcedure.execute(le);
			double scaled = d.m_128459_("Damage");
			// The previous values go back only when execute returns; if it throws, the catch
			// returns raw and the caster keeps the temporary "Damage" and "attack" values.
			d.m_128347_("Damage", prevDmg);
			d.m_128347_("knockback", prevKb);
			d.m_128379_("attack", prevAtk);
			// A NaN, infinite, zero or negative result falls back to raw so the hit always deals
			// the unscaled amount at least.
			return (scaled > 0 && !Double.isNaN(scaled) && !Double.isInfinite(scaled)) ? scaled : raw;
		} catch (Exception ignored) {
			return raw;
		}
	}

	/** Never bite allies: the owner itself, the same friend group, or the owner's summons. */
	private static boolean isAlly(LivingEntity victim, LivingEntity owner) {
		if (victim == owner) return true;
		double of = owner.getPersistentData().m_128459_("friend_num");
		// A friend_num of 0 means no group, so two entities that both lack the tag are not treated
		// as allies.
		if (of != 0 && of == victim.getPersistentData().m_128459_("friend_num")) return true;
		// A victim with no OWNER_UUID tag yields the empty string, which never equals a UUID
		// string.
		return owner.m_20148_().toString().equals(victim.getPersistentData().m_128461_("OWNER_UUID"));
	}

	private static ParticleOptions dark() { return (ParticleOptions) MinepieceModParticleTypes.PARTICLE_DARK.get(); }

	private static LivingEntity resolve(ServerLevel level, UUID id) {
		if (id == null) return null;
		Entity e = level.m_8791_(id);
		return e instanceof LivingEntity le ? le : null;
	}

	/** A random unit direction. */
	private static Vec3 dir(ServerLevel level, int i) {
		double a = level.f_46441_.m_188500_() * Math.PI * 2;
		// y uniform in [-1, 1] and a uniform angle give a uniform direction on the unit sphere.
		double y = level.f_46441_.m_188500_() * 2 - 1;
		double r = Math.sqrt(Math.max(0, 1 - y * y));
		return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
	}

	/** Evenly spread spherical burst (count 0 = exact velocities). */
	private static void burst(ServerLevel level, Vec3 c, ParticleOptions p, int count, double speed) {
		for (int i = 0; i < count; i++) {
			double y = 1 - 2 * (i + 0.5) / count;
			double r = Math.sqrt(Math.max(0, 1 - y * y));
			// The golden angle in radians spreads successive particles evenly over the sphere,
			// while y steps uniformly from near 1 down to near -1.
			double phi = i * 2.399963229728653;
			level.m_8767_(p, c.f_82479_, c.f_82480_, c.f_82481_, 0, Math.cos(phi) * r, y, Math.sin(phi) * r, speed);
		}
	}

	private static void ring(ServerLevel level, Vec3 c, ParticleOptions p, int count, double radius, double speed) {
		for (int i = 0; i < count; i++) {
			double a = (double) i / count * Math.PI * 2;
			level.m_8767_(p, c.f_82479_ + Math.cos(a) * radius, c.f_82480_, c.f_82481_ + Math.sin(a) * radius, 0, Math.cos(a), 0.05, Math.sin(a), speed);
		}
	}

	private static void sound(ServerLevel level, Vec3 at, String id, float volume, float pitch) {
		SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
		// An unregistered sound id is skipped without error.
		if (ev != null) level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ev, SoundSource.PLAYERS, volume, pitch);
	}

	// --- Entity plumbing: inert, intangible, saves nothing ---

	@Override protected void m_8097_() {
		this.f_19804_.m_135372_(DATA_FRONT, new org.joml.Vector3f());
		this.f_19804_.m_135372_(DATA_TARGET, new org.joml.Vector3f());
	}
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
	/**
	 * Nothing is saved, so a beast that is unloaded mid-attack comes back with no owner and
	 * removes itself on its next tick.
	 */
	@Override public void m_7380_(CompoundTag tag) {}
	@Override public void m_7378_(CompoundTag tag) {}
	@Override public boolean m_6087_() { return false; }
	@Override public boolean m_6097_() { return false; }
	@Override public boolean m_6469_(DamageSource source, float amount) { return false; }
	@Override public boolean m_20147_() { return true; }
	@Override public boolean m_6094_() { return false; }
	@Override public boolean m_6072_() { return false; }
	@Override public boolean m_5825_() { return true; }
}
