/*
 * Turns Ope Ope ability events into calls on OpeVisualEntity, and the server-side game state is
 * left unchanged. One-shot effects go through spawn or spawnDirect with a position, an integer in
 * the slot that ring, shock and shatter fill with their life argument, a size, a float, a style
 * index, a seed and a direction. Lingering effects use refresh or refreshNoScale under a string
 * tag tied to the caster, and they stay until discardGlued removes that tag. roomBurst clears the
 * two charge tags that roomCharge keeps alive, and discardRoomDome clears every tag used here.
 * Extra layers of one effect add small offsets to the caster's seed so their seeds differ.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiecevisuals.entity.OpeVisualEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns, refreshes and discards the visual entities for Ope Ope abilities.
 * Every call here only drives visuals. Each effect gets a "seed" derived
 * from the caster entity.
 */
public final class OpeOpeVisualDriver {

	/**
	 * Only static methods exist, so no instance is ever made.
	 */
	private OpeOpeVisualDriver() {
	}

	// ---------- helpers ----------
	/** Seed from the entity's tick count and id; falls back to the clock if that fails. */
	private static int seedOf(Entity e) {
		try {
			// Worked example: tick count 100 and id 5 give 3100 + 85 = 3185. Large values wrap
			// silently in int arithmetic. Calls in the same tick get the same seed.
			return e.f_19797_ * 31 + e.m_19879_() * 17;
		} catch (Exception ex) {
			// Masking keeps the low 24 bits, so the cast always gives a value from 0 to 16777215
			// and is never negative.
			return (int) (System.nanoTime() & 0xFFFFFFL);
		}
	}

	// ---------- 1. Room charge ----------
	public static void roomCharge(ServerLevel level, Entity caster, Vec3 pos, double radius) {
		// Each call refreshes the same tagged visuals rather than stacking new ones, so it can be
		// repeated every tick while charging.
		OpeVisualEntity.refresh(level, caster, "mpv_ope_charge", pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 1, 0, radius, 0.18f, 5, 21);
		// The ring is drawn at 2.2 times the radius, so radius 10 gives 22.
		OpeVisualEntity.refresh(level, caster, "mpv_ope_charge_ring", pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 1, 0, radius * 2.2, 0.14f, 1, 21);
	}

	// ---------- 2. Room burst ----------
	public static void roomBurst(ServerLevel level, Entity caster, Vec3 pos, double radius) {
		int s = seedOf(caster);
		// The charge visuals are removed first so they do not linger over the burst.
		OpeVisualEntity.discardGlued(level, caster, "mpv_ope_charge");
		OpeVisualEntity.discardGlued(level, caster, "mpv_ope_charge_ring");
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 22, (float) radius, 0.30f, 1, s, 0, 1, 0);
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 26, (float) (radius * 0.55), 0.30f, 0, s + 11, 0, 1, 0);
		Vec3 look;
		// If reading the caster's look vector throws, the third layer points along +Z instead.
		try {
			look = caster.m_20154_();
		} catch (Exception ex) {
			look = new Vec3(0, 0, 1);
		}
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, (float) (radius * 0.35), 0.22f, 2, s + 23, look.f_82479_, look.f_82480_, look.f_82481_);
	}

	// ---------- 3. Room pulse ----------
	public static void roomPulse(ServerLevel level, Vec3 pos, double radius, int seed) {
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 9, (float) radius, 0.22f, 1, seed, 0, 1, 0);
	}

	// ---------- 4. Room dome ----------
	public static void refreshRoomDome(ServerLevel level, Entity caster, Vec3 pos, double radius) {
		OpeVisualEntity.refreshNoScale(level, caster, "mpv_ope_room", pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 1, 0, radius, 0.30f, 0, 21);
		OpeVisualEntity.refreshNoScale(level, caster, "mpv_ope_ring", pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 1, 0, radius, 0.30f, 1, 21);
	}

	/**
	 * This also removes the orb from gammaCharge and both charge tags from roomCharge, so one call
	 * clears every tagged visual this class creates.
	 */
	public static void discardRoomDome(ServerLevel level, Entity caster) {
		OpeVisualEntity.discardGlued(level, caster, "mpv_ope_room");
		OpeVisualEntity.discardGlued(level, caster, "mpv_ope_ring");
		OpeVisualEntity.discardGlued(level, caster, "mpv_ope_orb");
		OpeVisualEntity.discardGlued(level, caster, "mpv_ope_charge");
		OpeVisualEntity.discardGlued(level, caster, "mpv_ope_charge_ring");
	}

	// ---------- 5. Slash ----------
	public static void slash(ServerLevel level, Entity caster, Vec3 pos, Vec3 dir, double reach) {
		// Both seedOf calls run in the same tick, so the second layer's seed is always the first
		// one plus 5.
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 18, (float) reach, 0.30f, 2, seedOf(caster), dir.f_82479_, dir.f_82480_, dir.f_82481_);
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 14, (float) (reach * 0.45), 0.20f, 1, seedOf(caster) + 5, dir.f_82479_, dir.f_82480_, dir.f_82481_);
	}

	// ---------- 6. Swap ----------
	public static void swap(ServerLevel level, Entity caster, Vec3 a, Vec3 b) {
		// d runs from a to b and is passed unnormalised as the direction for all three layers.
		Vec3 d = b.m_82546_(a);
		// The beam size is at least 1. Points 0.3 apart give 1.0, and points 12 apart give 12.
		double len = Math.max(1.0, d.m_82553_());
		int s = seedOf(caster);
		OpeVisualEntity.spawn(level, a.f_82479_, a.f_82480_, a.f_82481_, 22, (float) len, 0.22f, 3, s, d.f_82479_, d.f_82480_, d.f_82481_);
		// The endpoint markers sit one block above a and b.
		OpeVisualEntity.spawn(level, a.f_82479_, a.f_82480_ + 1, a.f_82481_, 16, 1.3f, 0.16f, 1, s + 9, d.f_82479_, d.f_82480_, d.f_82481_);
		OpeVisualEntity.spawn(level, b.f_82479_, b.f_82480_ + 1, b.f_82481_, 16, 1.3f, 0.16f, 1, s + 19, d.f_82479_, d.f_82480_, d.f_82481_);
	}

	// ---------- 7. Stun ----------
	public static void stun(ServerLevel level, Entity caster, Vec3 pos, Vec3 dir) {
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_, 20, 2.2f, 0.18f, 1, seedOf(caster), 0, 1, 0);
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 18, 1.6f, 0.16f, 7, seedOf(caster) + 4, dir.f_82479_, dir.f_82480_, dir.f_82481_);
	}

	// ---------- 8. Gamma blade ----------
	public static void gammaBlade(ServerLevel level, Entity caster, Vec3 pos, Vec3 dir, double length) {
		OpeVisualEntity.spawnDirect(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 22, (float) length, 0.30f, 9, seedOf(caster), dir.f_82479_, dir.f_82480_, dir.f_82481_);
	}

	// ---------- 9. Counter dash ----------
	public static void counterDash(ServerLevel level, Entity caster, Vec3 pos, Vec3 dir, double length) {
		// end = pos + unit(dir) × length. For example, dir (0,0,2) with length 6 gives pos +
		// (0,0,6), so swap draws a beam of size 6.
		Vec3 end = pos.m_82549_(dir.m_82541_().m_82490_(length));
		swap(level, caster, pos, end);
	}

	// ---------- 10. Gamma charge ----------
	public static void gammaCharge(ServerLevel level, Entity caster, Vec3 hand, double power01) {
		// The size grows linearly from 0.45 at power 0 to 1.0 at power 1, and 0.5 gives 0.725.
		// power01 is not clamped.
		OpeVisualEntity.refresh(level, caster, "mpv_ope_orb", hand.f_82479_, hand.f_82480_, hand.f_82481_, 0, 1, 0, 0.45 + power01 * 0.55, 0.20f, 5, 25);
	}

	// ---------- 11. Counter blast ----------
	public static void counterBlast(ServerLevel level, Entity caster, Vec3 pos, double radius) {
		int s = seedOf(caster);
		// The blast centre is lifted out of solid blocks before the three layers are spawned.
		Vec3 p = unbury(level, pos);
		OpeVisualEntity.spawnDirect(level, p.f_82479_, p.f_82480_, p.f_82481_, 20, (float) radius, 0.26f, 8, s, 0, 1, 0);
		OpeVisualEntity.spawnDirect(level, p.f_82479_, p.f_82480_, p.f_82481_, 18, (float) radius, 0.24f, 1, s + 6, 0, 1, 0);
		OpeVisualEntity.spawnDirect(level, p.f_82479_, p.f_82480_ + 0.4, p.f_82481_, 16, (float) (radius * 0.55), 0.26f, 0, s + 12, 0, 1, 0);
	}

	/**
	 * Lifts the position one block at a time, at most 8 times, until it is no longer
	 * inside a solid block, and returns the last position reached.
	 * Returns the input pos if the lookup fails.
	 */
	public static Vec3 unbury(ServerLevel level, Vec3 pos) {
		try {
			Vec3 p = pos;
			for (int i = 0; i < 8; i++) {
				// The block position containing p is checked, and the first non-solid one ends the
				// loop.
				BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
				if (!level.m_8055_(bp).m_280296_())
					return p;
				// Worked example: if y 64.5 is solid and 65.5 is not, the result is y 65.5.
				p = p.m_82520_(0, 1, 0);
			}
			// After 8 solid checks, the position is 8 blocks up and that last spot is never
			// checked.
			return p;
		} catch (Exception ignored) {
			return pos;
		}
	}

	// ---------- 12. Tact lift ----------
	public static void tactLift(ServerLevel level, Entity caster, Vec3 base, double height, double radius) {
		// The float is radius × 0.18 but never below 0.6. Radius 10 gives 1.8, and radius 2 gives
		// 0.36, which is raised to 0.6.
		OpeVisualEntity.spawn(level, base.f_82479_, base.f_82480_, base.f_82481_, 30, (float) height, (float) Math.max(0.6, radius * 0.18), 6, seedOf(caster), 0, 1, 0);
		// The ring sits at half the column height, scaled to 0.9 of the radius.
		OpeVisualEntity.spawn(level, base.f_82479_, base.f_82480_ + height * 0.5, base.f_82481_, 24, (float) (radius * 0.9), 0.22f, 1, seedOf(caster) + 6, 0, 1, 0);
	}

	// ---------- 13. Tact orbit ----------
	public static void tactOrbit(ServerLevel level, Entity caster, Vec3 center, double radius) {
		OpeVisualEntity.spawn(level, center.f_82479_, center.f_82480_, center.f_82481_, 16, (float) radius, 0.22f, 1, seedOf(caster), 0, 1, 0);
	}

	// ---------- 14. Grand Tact ----------
	public static void grandTact(ServerLevel level, Entity caster, Vec3 pos, double radius, boolean dome) {
		int s = seedOf(caster);
		// dome selects style 0 with 26 in the life slot, and otherwise style 1 with 22. Both share
		// the same seed.
		if (dome) {
			OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 26, (float) radius, 0.30f, 0, s, 0, 1, 0);
		} else {
			OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 22, (float) radius, 0.28f, 1, s, 0, 1, 0);
		}
		// The upper layer is one block higher at half the radius, with the seed offset by 12.
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20, (float) (radius * 0.5), 0.26f, 6, s + 12, 0, 1, 0);
	}

	// ---------- 15. Heart ----------
	public static void heart(ServerLevel level, Entity caster, Vec3 pos, double size) {
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 26, (float) size, 0.30f, 7, seedOf(caster), 0, 1, 0);
	}

	// ---------- 16. Surgery ----------
	public static void surgery(ServerLevel level, Entity caster, Vec3 pos, Vec3 dir, double radius) {
		// reuses the slash visual
		slash(level, caster, pos, dir, radius);
	}

	// ---------- 17. Ring ----------
	public static void ring(ServerLevel level, Vec3 pos, double radius, Vec3 normal, int life, int seed) {
		// The caller's normal is passed in the direction slot, so the ring's orientation follows
		// it.
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, life, (float) radius, 0.22f, 1, seed, normal.f_82479_, normal.f_82480_, normal.f_82481_);
	}

	// ---------- 18. Shock ----------
	public static void shock(ServerLevel level, Vec3 pos, double radius, int life, int seed) {
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, life, (float) radius, 0.28f, 0, seed, 0, 1, 0);
	}

	// ---------- 19. Shatter ----------
	public static void shatter(ServerLevel level, Vec3 pos, double radius, Vec3 dir, int life, int seed) {
		OpeVisualEntity.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, life, (float) radius, 0.24f, 2, seed, dir.f_82479_, dir.f_82480_, dir.f_82481_);
	}
}
