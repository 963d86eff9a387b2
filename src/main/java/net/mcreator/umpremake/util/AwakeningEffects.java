/*
 * Static helpers for server-side area skills: they deal damage, push entities, set entities
 * burning, spawn particle rings and trails, and break, replace or clear surface blocks in circles
 * and lines. The composite skills (fistFlare, burnTrail, pillarRing, splitBurst, burnField,
 * shockRing) combine the primitives hit, chipDamage, shove and setBurnt with particle and sound
 * calls. hit routes its damage through RangeAttackProcedure by writing parameters into the owner's
 * persistent data. It snapshots those keys first and restores them afterwards, so the caller's own
 * values survive the call. The ground helpers sample each column's surface height and work
 * relative to it.
 */
package net.mcreator.umpremake.util;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AwakeningEffects {
	private AwakeningEffects() {
	}

	// Persistent-data keys read by RangeAttackProcedure; saved and restored around each hit.
	private static final String[] PIPELINE_KEYS = {
			"Damage",
			"Range",
			"knockback",
			"attack",
			"effect",
			"effectConfirm",
			"KnockbackFix",
			"ignore"
	};

	/**
	 * Multiplier applied to the radius passed to hit before it is written as "Range"; radius 3
	 * becomes Range 6.
	 */
	private static final int BULK = 2;

	/**
	 * Builds a separate tag holding only the PIPELINE_KEYS entries the owner currently has, each
	 * one copied, so later writes to the owner's data can't alter the saved values.
	 */
	private static CompoundTag snapshot(Entity owner) {
		CompoundTag out = new CompoundTag();
		CompoundTag src = owner.getPersistentData();
		for (String k : PIPELINE_KEYS) {
			if (src.m_128441_(k))
				out.m_128365_(k, src.m_128423_(k).m_6426_());
		}
		return out;
	}

	/**
	 * Drops every pipeline key first and then re-adds only the snapped ones, so a key the hit
	 * introduced but that was absent beforehand doesn't linger.
	 */
	private static void restore(Entity owner, CompoundTag snap) {
		CompoundTag dst = owner.getPersistentData();
		for (String k : PIPELINE_KEYS)
			dst.m_128473_(k);
		for (String k : snap.m_128431_())
			dst.m_128365_(k, snap.m_128423_(k).m_6426_());
	}

	/**
	 * Damages around center by loading Damage, Range, knockback, effect, effectConfirm and attack
	 * into the owner's data and running RangeAttackProcedure at center. Any exception is
	 * swallowed, and the finally block restores the snapshot whether or not the procedure
	 * succeeded.
	 */
	public static void hit(ServerLevel level, LivingEntity owner, Vec3 center,
						   double radius, double damage, double knockback) {
		if (level == null || owner == null)
			return;
		CompoundTag snap = snapshot(owner);
		try {
			CompoundTag nbt = owner.getPersistentData();
			nbt.m_128347_("Damage", damage);
			nbt.m_128347_("Range", radius * BULK);
			nbt.m_128347_("knockback", knockback);
			nbt.m_128347_("effect", 0);
			nbt.m_128347_("effectConfirm", 0);
			nbt.m_128379_("attack", true);
			RangeAttackProcedure.execute(level, center.f_82479_, center.f_82480_, center.f_82481_, owner);
			// Reached only when execute returns normally, so a throwing procedure skips
			// progression.
			AwakeningProgression.markSkillTouch(owner);
		} catch (Exception ignored) {
		} finally {
			restore(owner, snap);
		}
	}

	/**
	 * Damages every living entity in a cube of half-size radius around center with a damage source
	 * built from owner, without going through RangeAttackProcedure.
	 */
	public static void chipDamage(ServerLevel level, LivingEntity owner, Vec3 center,
								  double radius, double damage) {
		if (level == null || owner == null)
			return;
		AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
				center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
		DamageSource src = level.m_269111_().m_269333_(owner);
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
				candidate -> candidate.m_6084_() && candidate != owner && !candidate.m_6673_(src))) {
			// Per-victim try keeps one failing hurt call from stopping damage to the rest.
			try {
				victim.m_6469_(src, (float) damage);
			} catch (Exception ignored) {
			}
		}
		// Runs even when the box held no victims.
		AwakeningProgression.markSkillTouch(owner);
	}

	/**
	 * Casts a block-collider ray from the eye along the look vector for distance blocks, ignoring
	 * fluids. If a block is struck it returns a point derived from that block position, otherwise
	 * the ray's end point. A thrown ray test also falls back to the end point.
	 */
	public static Vec3 aimPoint(LivingEntity caster, double distance) {
		Vec3 eye = caster.m_146892_();
		Vec3 look = caster.m_20154_();
		try {
			BlockHitResult ray = caster.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(distance)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
			if (ray.m_6662_() != HitResult.Type.MISS)
				return Vec3.m_82512_(ray.m_82425_());
		} catch (Exception ignored) {
		}
		return eye.m_82549_(look.m_82490_(distance));
	}

	public static void fistFlare(ServerLevel level, LivingEntity owner, double radius,
								 double damage, double knockback) {
		if (level == null || owner == null)
			return;
		// Strike point sits 1.5 blocks ahead along the look vector, raised by half of the owner's
		// m_20206_ value.
		Vec3 at = owner.m_20182_().m_82549_(owner.m_20154_().m_82490_(1.5)).m_82520_(0, owner.m_20206_() * 0.5, 0);
		hit(level, owner, at, radius, damage, knockback);
		shove(level, owner, at, radius, knockback * 0.80, 0.35);
		// Eighteen points every 20 degrees at 0.7 × radius; offsets go on X and Y with Z fixed, so
		// the ring stands in a vertical X-Y plane whatever the facing.
		for (int i = 0; i < 18; i++) {
			double a = Math.PI * 2 * i / 18.0;
			Vec3 p = at.m_82520_(Math.cos(a) * radius * 0.7, Math.sin(a) * radius * 0.7, 0);
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
					p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.2, 0.2, 0.2, 0.01);
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
					p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.2, 0.2, 0.2, 0.01);
		}
	}

	/**
	 * Lays particles along from→to, then hits and sets burning around the midpoint; segments
	 * shorter than 0.2 do nothing.
	 */
	public static void burnTrail(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 to,
								 double damage, double radius) {
		if (level == null || owner == null)
			return;
		Vec3 delta = to.m_82546_(from);
		double len = delta.m_82553_();
		if (len < 0.2)
			return;
		// One sample per block of length, rounded up: len 4.3 gives 5 steps of delta/5, placed at
		// i = 1..5, so the last lands exactly on to and from itself gets none.
		int steps = (int) Math.ceil(len);
		Vec3 step = delta.m_82490_(1.0 / steps);
		for (int i = 1; i <= steps; i++) {
			Vec3 at = from.m_82549_(step.m_82490_(i));
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
					at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.3, 0.3, 0.3, 0.01);
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
					at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.3, 0.3, 0.3, 0.01);
		}
		Vec3 mid = from.m_82549_(delta.m_82490_(0.5));
		// Long trails widen the hit: len 10 with radius 2 hits at radius 3.0 and burns at 3.5.
		hit(level, owner, mid, Math.max(radius, len * 0.3), damage, 0.0);
		setBurnt(level, mid, Math.max(radius, len * 0.35), 60);
	}

	/**
	 * Spaces count columns evenly on a ring, each at the surface height of its column, then hits
	 * and burns the whole ring area once. A count of 0 skips the columns but still hits.
	 */
	public static void pillarRing(ServerLevel level, LivingEntity owner, Vec3 center, int count,
								  double ringRadius, double height, double damage) {
		if (level == null || owner == null)
			return;
		for (int i = 0; i < count; i++) {
			double a = Math.PI * 2 * i / count;
			double bx = center.f_82479_ + Math.cos(a) * ringRadius;
			double bz = center.f_82481_ + Math.sin(a) * ringRadius;
			int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
					Mth.m_14107_(bx), Mth.m_14107_(bz));
			// Ten layers at s/10 of height, so the top layer is at 0.9 × height above the surface.
			for (int s = 0; s < 10; s++) {
				level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
						bx, y + height * (s / 10.0), bz, 6, 0.5, 0.3, 0.5, 0.01);
				level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
						bx, y + height * (s / 10.0), bz, 6, 0.5, 0.3, 0.5, 0.01);
			}
		}
		hit(level, owner, center, ringRadius + 1.5, damage, 0.0);
		setBurnt(level, center, ringRadius + 1.0, 100);
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
				net.minecraft.sounds.SoundEvents.f_11701_, net.minecraft.sounds.SoundSource.PLAYERS, 1.8f, 0.8f);
	}

	public static void splitBurst(ServerLevel level, LivingEntity owner, Vec3 center, int count,
								  double spread, double damage, double knockback) {
		if (level == null || owner == null)
			return;
		// Hit radius grows with spread: spread 5 gives 2.5 + 1.5 = 4.0.
		hit(level, owner, center, 2.5 + spread * 0.3, damage, knockback);
		for (int i = 0; i < count; i++) {
			double a = Math.PI * 2 * i / count;
			level.m_8767_(ParticleTypes.f_123812_,
					center.f_82479_ + Math.cos(a) * spread, center.f_82480_ + 0.4,
					center.f_82481_ + Math.sin(a) * spread, 1, 0.2, 0.2, 0.2, 0.0);
		}
		level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
				2, 0.6, 0.6, 0.6, 0.0);
	}

	public static void burnField(ServerLevel level, LivingEntity owner, Vec3 center,
								 double radius, double damage, int seconds) {
		if (level == null || owner == null)
			return;
		chipDamage(level, owner, center, radius, damage);
		// Seconds become ticks at 20 per second, e.g. 3 seconds gives 60.
		setBurnt(level, center, radius, seconds * 20);
		for (int i = 0; i < 14; i++) {
			double a = Math.PI * 2 * i / 14.0;
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
					center.f_82479_ + Math.cos(a) * radius, center.f_82480_ + 0.3,
					center.f_82481_ + Math.sin(a) * radius, 3, 0.2, 0.4, 0.2, 0.01);
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
					center.f_82479_ + Math.cos(a) * radius, center.f_82480_ + 0.3,
					center.f_82481_ + Math.sin(a) * radius, 3, 0.2, 0.4, 0.2, 0.01);
		}
	}

	/**
	 * Breaks blocks along a horizontal strip from "from" along dir's flattened heading. Five lanes
	 * sit at -1, -0.5, 0, 0.5 and 1 times halfWidth across it. In each lane it takes depth + 1
	 * blocks downward from the column's surface height. Samples run s = 0..steps inclusive, so
	 * length 3 gives 4 positions.
	 */
	public static void crackLine(ServerLevel level, Vec3 from, Vec3 dir, double length,
								 double halfWidth, int depth) {
		if (level == null)
			return;
		// Horizontal direction of the crack; falls back to +X when dir is vertical.
		Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
		if (flat.m_82556_() < 1.0E-6)
			flat = new Vec3(1, 0, 0);
		flat = flat.m_82541_();
		// Perpendicular obtained by rotating the heading 90 degrees in the X-Z plane.
		Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
		int steps = Math.max(1, (int) Math.ceil(length));
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int s = 0; s <= steps; s++) {
			Vec3 at = from.m_82549_(flat.m_82490_(s));
			for (int w = -2; w <= 2; w++) {
				Vec3 edge = at.m_82549_(side.m_82490_(w * halfWidth * 0.5));
				int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
						Mth.m_14107_(edge.f_82479_), Mth.m_14107_(edge.f_82481_));
				for (int d = 0; d <= depth; d++) {
					m.m_122178_(Mth.m_14107_(edge.f_82479_), top - d, Mth.m_14107_(edge.f_82481_));
					BlockState st = level.m_8055_(m);
					// Skips some blocks: those matched by the m_60795_ check, the Blocks.f_50752_
					// block, those whose m_60800_ value is negative, and those whose m_6425_
					// result is not m_76178_.
					if (st.m_60795_() || st.m_60734_() == Blocks.f_50752_)
						continue;
					if (st.m_60800_(level, m) < 0)
						continue;
					if (!level.m_6425_(m).m_76178_())
						continue;
					if (level.m_46961_(m, false))
						level.m_46796_(2001, m, 0);
				}
			}
		}
	}

	/**
	 * Breaks up to cap blocks in a disc of the given radius: the surface block and the one beneath
	 * it in each column. Every loop checks the count, so it stops as soon as cap is reached, and
	 * cap 0 breaks nothing. Radius 2.5 scans dx, dz in -3..3 but keeps only dx² + dz² ≤ 6.25.
	 */
	public static void shatterGround(ServerLevel level, Vec3 center, double radius, int cap) {
		if (level == null)
			return;
		int ri = (int) Math.ceil(radius);
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		int broken = 0;
		for (int dx = -ri; dx <= ri && broken < cap; dx++) {
			for (int dz = -ri; dz <= ri && broken < cap; dz++) {
				if (dx * dx + dz * dz > radius * radius)
					continue;
				int x = Mth.m_14107_(center.f_82479_) + dx, z = Mth.m_14107_(center.f_82481_) + dz;
				int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
				for (int d = 0; d <= 1 && broken < cap; d++) {
					// The surface block is read before any break, so d = 1 is the block below it.
					int y = top - d;
					m.m_122178_(x, y, z);
					BlockState st = level.m_8055_(m);
					if (st.m_60795_() || st.m_60734_() == Blocks.f_50752_)
						continue;
					if (st.m_60800_(level, m) < 0)
						continue;
					if (!level.m_6425_(m).m_76178_())
						continue;
					// Only breaks that report success count toward cap.
					if (level.m_46961_(m, false)) {
						broken++;
						level.m_46796_(2001, m, 0);
					}
				}
			}
		}
	}

	/**
	 * Fixed knockback 1.0 for the hit plus a strong shove (1.40 horizontal, 0.90 vertical), then
	 * 24 particle bursts every 15 degrees on the rim.
	 */
	public static void shockRing(ServerLevel level, LivingEntity owner, Vec3 center,
								 double radius, double damage) {
		if (level == null || owner == null)
			return;
		hit(level, owner, center, radius, damage, 1.0);
		shove(level, owner, center, radius, 1.40, 0.90);
		for (int i = 0; i < 24; i++) {
			double a = Math.PI * 2 * i / 24.0;
			level.m_8767_(ParticleTypes.f_123796_,
					center.f_82479_ + Math.cos(a) * radius, center.f_82480_ + 0.2,
					center.f_82481_ + Math.sin(a) * radius, 4, 0.4, 0.3, 0.4, 0.02);
		}
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
				net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.PLAYERS, 1.8f, 0.5f);
	}

	/**
	 * Replaces the surface block of each column in the disc with the default state of
	 * Blocks.f_50134_, counting up to cap. Columns already holding that block, and those failing
	 * the fluid, m_60838_ or negative m_60800_ checks, are left alone and don't count.
	 */
	public static void scorchGround(ServerLevel level, Vec3 center, double radius, int cap) {
		if (level == null)
			return;
		int ri = (int) Math.ceil(radius);
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		int changed = 0;
		for (int dx = -ri; dx <= ri && changed < cap; dx++) {
			for (int dz = -ri; dz <= ri && changed < cap; dz++) {
				if (dx * dx + dz * dz > radius * radius)
					continue;
				int x = Mth.m_14107_(center.f_82479_) + dx, z = Mth.m_14107_(center.f_82481_) + dz;
				int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
				if (y <= level.m_141937_())
					continue;
				m.m_122178_(x, y, z);
				BlockState st = level.m_8055_(m);
				if (st.m_60795_() || st.m_60734_() == Blocks.f_50134_)
					continue;
				if (!level.m_6425_(m).m_76178_())
					continue;
				if (!st.m_60838_(level, m))
					continue;
				if (st.m_60800_(level, m) < 0)
					continue;
				level.m_7731_(m, Blocks.f_50134_.m_49966_(), 2);
				changed++;
			}
		}
	}

	/**
	 * Only forwards the area and duration to MeraGroundFire.add.
	 */
	public static void igniteGround(ServerLevel level, Vec3 center, double radius, int seconds) {
		if (level == null)
			return;
		MeraGroundFire.add(level, center, radius, seconds);
	}

	/**
	 * Adds particles on every column in the disc whose surface block is Blocks.f_50083_; it
	 * changes no blocks and has no cap.
	 */
	public static void coverGroundFire(ServerLevel level, Vec3 center, double radius) {
		if (level == null || center == null)
			return;
		int ri = (int) Math.ceil(radius);
		net.minecraft.core.BlockPos.MutableBlockPos m = new net.minecraft.core.BlockPos.MutableBlockPos();
		for (int dx = -ri; dx <= ri; dx++) {
			for (int dz = -ri; dz <= ri; dz++) {
				if (dx * dx + dz * dz > radius * radius)
					continue;
				int x = Mth.m_14107_(center.f_82479_) + dx;
				int z = Mth.m_14107_(center.f_82481_) + dz;
				int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) - 1;
				if (y <= level.m_141937_())
					continue;
				m.m_122178_(x, y, z);
				if (level.m_8055_(m).m_60734_() != net.minecraft.world.level.block.Blocks.f_50083_)
					continue;
				double px = x + 0.5, py = y + 0.4, pz = z + 0.5;
				level.m_8767_((net.minecraft.core.particles.SimpleParticleType) net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW
						.get(), px, py, pz, 2, 0.20, 0.35, 0.20, 0.015);
				level.m_8767_((net.minecraft.core.particles.SimpleParticleType) net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_FLAME_SMALL
						.get(), px, py, pz, 2, 0.20, 0.35, 0.20, 0.015);
				// Fireflies only on every fourth diagonal to thin them out.
				if ((dx + dz & 3) == 0) {
					level.m_8767_((net.minecraft.core.particles.SimpleParticleType) net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_FIRE_FLY
							.get(), px, py + 0.30, pz, 1, 0.30, 0.40, 0.30, 0.02);
				}
			}
		}
	}

	/**
	 * Removes Blocks.f_50083_ from the surface of columns in the disc, stopping after cap
	 * removals.
	 */
	public static void extinguishGroundFire(ServerLevel level, Vec3 center, double radius, int cap) {
		if (level == null || center == null)
			return;
		int ri = (int) Math.ceil(radius);
		net.minecraft.core.BlockPos.MutableBlockPos m = new net.minecraft.core.BlockPos.MutableBlockPos();
		int cleared = 0;
		for (int dx = -ri; dx <= ri && cleared < cap; dx++) {
			for (int dz = -ri; dz <= ri && cleared < cap; dz++) {
				if (dx * dx + dz * dz > radius * radius)
					continue;
				int x = Mth.m_14107_(center.f_82479_) + dx;
				int z = Mth.m_14107_(center.f_82481_) + dz;
				int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) - 1;
				if (y <= level.m_141937_())
					continue;
				m.m_122178_(x, y, z);
				if (level.m_8055_(m).m_60734_() != net.minecraft.world.level.block.Blocks.f_50083_)
					continue;
				level.m_7471_(m, false);
				cleared++;
			}
		}
	}

	/**
	 * Applies ticks to each live entity in the cube that passes the m_5825_ filter, but only when
	 * the entity's m_20094_ reading is below ticks, so a larger existing value is never lowered.
	 * Particles scale with the entity's size.
	 */
	public static void setBurnt(ServerLevel level, Vec3 center, double radius, int ticks) {
		AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
				center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
		for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
				target -> target.m_6084_() && !target.m_5825_())) {
			if (e.m_20094_() < ticks)
				e.m_7311_(ticks);
			double ey = e.m_20186_() + e.m_20206_() * 0.6;
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
					e.m_20185_(), ey, e.m_20189_(), 3, e.m_20205_() * 0.4, e.m_20206_() * 0.3, e.m_20205_() * 0.4,
					0.01);
			level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
					e.m_20185_(), ey, e.m_20189_(), 3, e.m_20205_() * 0.4, e.m_20206_() * 0.3, e.m_20205_() * 0.4,
					0.01);
		}
	}

	/**
	 * The box reaches only half the radius below center but the full radius above, so entities far
	 * beneath are missed.
	 */
	public static void shove(ServerLevel level, LivingEntity owner, Vec3 center, double radius,
							 double horizontal, double vertical) {
		AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius * 0.5, center.f_82481_ - radius,
				center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
		for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
				target -> target.m_6084_() && target != owner)) {
			// Push away from the center, weaker with distance.
			Vec3 away = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(center);
			// Clamping at 0.35 keeps the later normalize away from a near-zero vector.
			double dist = Math.max(0.35, away.m_82553_());
			// Falloff example: radius 4, dist 2 gives 1 - 2/5 = 0.6, so horizontal is scaled by
			// 0.35 + 0.39 = 0.74 and vertical by 0.40 + 0.36 = 0.76; at dist ≥ radius + 1 the
			// factors bottom out at 0.35 and 0.40.
			double falloff = 1.0 - Math.min(1.0, dist / (radius + 1.0));
			Vec3 push = away.m_82541_().m_82490_(horizontal * (0.35 + 0.65 * falloff));
			// The vertical part is replaced outright, not added, so the push always has this fixed
			// upward component.
			push = new Vec3(push.f_82479_, vertical * (0.40 + 0.60 * falloff), push.f_82481_);
			e.m_20256_(push);
			e.f_19864_ = true;
			e.f_19812_ = true;
			e.f_19789_ = 0.0f;
		}
	}
}
