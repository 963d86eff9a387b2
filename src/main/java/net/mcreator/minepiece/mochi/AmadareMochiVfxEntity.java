/*
 * Runs one timed area attack: the server places a zone at the crosshair, fixes an anchor at tick
 * 18, drives twelve tendrils that each repeat a pick, aim and slam cycle, then pulls every caught
 * enemy to the zone center and crushes it at tick 116. Each tick the server passes tendril aims
 * and the anchor to the client as fx events. onFxEvent turns these into the public replica arrays,
 * and clientStep draws particles from those arrays. The slam times on both sides stay aligned only
 * because each event carries the ticks left, not an absolute tick.
 */
package net.mcreator.minepiece.mochi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.awakening.AwakeningCombat;
import net.mcreator.minepiece.awakening.AwakeningFx;
import net.mcreator.minepiece.awakening.AwakeningVfxEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * AMADARE MOCHI: one lingering dough zone with twelve tendrils that lock onto
 * enemies and slam down on them, followed by a pull toward the zone center
 * and a final crush.
 */
public class AmadareMochiVfxEntity extends AwakeningVfxEntity {

	// — owner-side record ——————————————————————————————————————
	public record Impact(Vec3 pos, int tick, int i) {}
	/** Owner-view: recent slam hits for the radial burst; crosshair zone. */
	public List<Impact> impactView() { return impacts; }
	/**
	 * The owner-side view reads the live aim, so it follows the zone while it drifts before the
	 * pull.
	 */
	public Vec3 viewZone() { return aim(); }

	// — timing ————————————————————————————————————————————————
	public static final int T_LOCK   = 18;   // crosshair → summon anchor
	/**
	 * Earliest tick a tendril may pick, 21 ticks after the anchor locks, so the pick-ring shimmer
	 * drawn from T_LOCK has time to play.
	 */
	public static final int FIRST_PICK = 39;
	public static final int N = 12;          // tendrils
	public static final int RAIN_END = 100;
	public static final int T_PULL   = 108;  // pull catches toward the center
	public static final int T_CRUSH  = 116;  // slam to the zone center
	public static final int CAST_END = 140;
	public static final int LIFETIME = 170;

	public static final double ZONE_R  = 12.0;
	public static final double RING_R  = 8.5;   // pick ring (decorative)
	public static final double SLAM_R  = 2.7;
	public static final double CRUSH_R = 5.0;
	public static final double HOVER_H = 7.0;
	public static final double REACH   = 24.0;
	public static final int MAX_HITS = 3;
	public static final int MAX_MISSES = 4;

	// fx event kinds
	private static final int FX_AIM = 1;
	private static final int FX_ANCHOR = 2;

	// — server state ——————————————————————————————————————————
	private Vec3 crosshair = Vec3.f_82478_;
	private Vec3 anchorS;
	/**
	 * Per-tendril server arrays, indexed 0 to N-1: target UUID, last aim sent, slam tick (-1 when
	 * idle), earliest next pick tick, hit and miss counts, and whether the last slam missed.
	 */
	private final UUID[] tgtId = new UUID[N];
	private final Vec3[] lastSent = new Vec3[N];
	private final int[] slamAt = new int[N];
	private final int[] nextPick = new int[N];
	private final int[] hits = new int[N];
	private final int[] misses = new int[N];
	private final boolean[] lastMiss = new boolean[N];
	/**
	 * UUIDs hit by any slam or found in range at T_PULL; all of them are pulled and slowed until
	 * the crush.
	 */
	private final Set<UUID> caught = new HashSet<>();
	/**
	 * Tick each entity last took slam damage, shared by all tendrils.
	 */
	private final Map<UUID, Integer> lastHit = new HashMap<>();

	// — owner/client replica (synced from events) —————————————————
	public Entity viewOwner;
	public Vec3 anchor;                        // anchor render position
	public final Vec3[] tgt = new Vec3[N];     // current beam targets
	public final int[] slamC = new int[N];     // tick at which each slam lands
	public final int[] aimStart = new int[N];  // when each target was (re)acquired
	public final Vec3[] head = new Vec3[N];    // per-tendril head
	public final double[] headT = new double[N];
	private final List<Impact> impacts = new ArrayList<>();

	public AmadareMochiVfxEntity(EntityType<? extends AmadareMochiVfxEntity> type, Level level) {
		super(type, level);
		// A value of -1 means the tendril is idle and waiting to pick.
		Arrays.fill(slamAt, -1);
		// Starts far in the past so no client tick matches a slam before the first aim event
		// arrives.
		Arrays.fill(slamC, -1000);
		// Because 5 and 12 share no factor, (i*5)%12 visits 0 to 11 once each, so first picks are
		// spread over ticks 39 to 61 in 2-tick steps: i=0 picks at 39, i=1 at 49, i=3 at 45.
		for (int i = 0; i < N; i++) nextPick[i] = FIRST_PICK + (i * 5) % N * 2;
	}

	public void setCrosshair(Vec3 v) {
		crosshair = v;
		// Seeds the aim from the first crosshair so the zone does not start at the origin and
		// magnet from there.
		if (aim().m_82556_() < 1.0e-6) setAim(v);
	}

	@Override protected int lifetime() { return LIFETIME; }
	@Override protected int castEnd() { return CAST_END; }

	@Override
	protected void serverTick(ServerLevel level, @Nullable LivingEntity owner, int t) {
		if (owner == null) return;
		float base = AwakeningCombat.baseDamage(owner);
		MochiTerrain terrain = MochiTerrain.get(level);
		UUID id = owner.m_20148_();
		// — zone placement (magnet so a mid-cast repoint drifts in) ———————
		if (t < T_LOCK) {
			// Before the lock, the zone follows the crosshair with a pull factor of 0.35.
			setAim(MochiTarget.magnet(level, owner, crosshair, aim(), 14.0, 36.0, 0.35));
		} else {
			// The anchor is fixed once and sent once; all later target searches and drift limits
			// are measured from it.
			if (t == T_LOCK) { anchorS = aim(); fx(FX_ANCHOR, anchorS, Vec3.f_82478_); }
			if (t < T_PULL && anchorS != null) {
				Vec3 m = MochiTarget.magnet(level, owner, anchorS, aim(), REACH - 7.2, REACH, 0.12);
				// Clamps drift to 14 blocks from the anchor: a magnet result 20 blocks away is
				// scaled back along the same direction to 14.
				if (m.m_82554_(anchorS) > 14.0)
					m = anchorS.m_82549_(m.m_82546_(anchorS).m_82541_().m_82490_(14.0));
				setAim(m);
			}
		}
		Vec3 zone = aim();

		// — terrain: the panel rolls out around the zone, holds, re-stamps —
		if (t == 1) AwakeningCombat.sound(level, m_20182_(), SoundEvents.f_11968_, 4f, 0.4f);
		if (t == 2) terrain.convertRing(level, m_20182_(), 0, 5.0, 2, id, 700);
		// Rolls the panel outward over ticks 18 to 22 in fifths of ZONE_R, with each band
		// overlapping the next by 0.9; at t=20 it covers 4.8 to 8.1.
		if (t >= T_LOCK && t < T_LOCK + 5) terrain.convertRing(level, zone, ZONE_R * (t - T_LOCK) / 5.0,
			ZONE_R * (t - T_LOCK + 1) / 5.0 + 0.9, 2, id, 700);
		// Every 12 ticks until the pull, the inner half (radius 6) is stamped again.
		if (t > T_LOCK + 5 && t < T_PULL && t % 12 == 0)
			terrain.convertRing(level, zone, 0, ZONE_R / 2, 1, id, 500);

		// — twelve tendrils run the lock → grab → slam cadence ——————————
		if (anchorS != null && t < T_PULL + 17)
			for (int i = 0; i < N; i++) tendrilLogic(level, owner, terrain, id, base, i, t);

		// — pull: anyone caught snaps toward the zone center and is slowed
		if (t == T_PULL) {
			AwakeningCombat.sound(level, zone, SoundEvents.f_11968_, 8f, 0.4f);
			// Anyone within 14 blocks at the pull is added to the targets already caught by slams.
			for (var e : AwakeningCombat.enemiesInRadius(level, owner, zone, 14.0)) caught.add(e.m_20148_());
		}
		if (t >= T_PULL && t < T_CRUSH) for (UUID u : caught)
			if (level.m_8791_(u) instanceof LivingEntity le && le.m_6084_()) {
				Vec3 to = new Vec3(zone.f_82479_ - le.m_20185_(), 0, zone.f_82481_ - le.m_20189_());
				double dist = to.m_82553_();
				// Pull speed is dist*0.22 capped at 0.8, so a target 2 blocks away moves 0.44 per
				// tick and anything past about 3.6 blocks moves at the cap. Within 1.2 blocks,
				// horizontal motion is damped to 20% instead.
				if (dist > 1.2)
					le.m_20256_(to.m_82541_().m_82490_(Math.min(0.8, dist * 0.22))
						.m_82520_(0, 0.03, 0));
				else le.m_20256_(le.m_20184_().m_82542_(0.2, 1, 0.2));
				le.f_19864_ = true;
				le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 4, false, false));
			}
		// — crush at the zone center ——————————————————————————————
		if (t == T_CRUSH) {
			AwakeningCombat.sound(level, zone, SoundEvents.f_11913_, 10f, 0.5f);
			AwakeningCombat.sound(level, zone, SoundEvents.f_12390_, 10f, 0.3f);
			// The crush hits at four times the slam damage multiplier (6.0 against 1.5) and adds a
			// 35-tick stun.
			for (var e : AwakeningCombat.enemiesInRadius(level, owner, zone, CRUSH_R)) {
				AwakeningCombat.hurt(level, owner, e, base * 6.0f);
				AwakeningCombat.stun(e, 35);
				e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4, false, false));
				AwakeningCombat.push(e, new Vec3(0, 0.5, 0));
			}
			terrain.convertRing(level, zone, 0, CRUSH_R, 1, id, 400);
		}
	}

	/** One tendril's cadence: hold a lock, spawn the arm, slam, hit, repick. */
	private void tendrilLogic(ServerLevel level, LivingEntity owner, MochiTerrain terrain,
							  UUID id, float base, int i, int t) {
		int s = slamAt[i];
		if (s < 0) {
			// Picks stop after tick 91; a pick sets its slam 9 ticks later, so the last slam lands
			// by tick 100 (RAIN_END). A tendril also retires after 3 hits or 4 misses.
			if (t >= nextPick[i] && t < 92 && hits[i] < MAX_HITS && misses[i] < MAX_MISSES)
				pick(level, owner, i, t);
			return;
		}
		// — hold the arm on its target while the lock is live ————————
		if (t < s - 5 && t % 2 == 0) {
			LivingEntity cur = (tgtId[i] != null && level.m_8791_(tgtId[i]) instanceof LivingEntity le
				&& le.m_6084_()) ? le : null;
			if (cur == null) {
				var es = AwakeningCombat.enemiesInRadius(level, owner, anchorS, REACH);
				// If the locked target is gone or dead, the tendril switches to whichever enemy is
				// nearest its last aim.
				cur = es.isEmpty() ? null : MochiTarget.nearest(es, lastSent[i]);
				tgtId[i] = cur == null ? null : cur.m_20148_();
			}
			if (cur != null) {
				Vec3 p = MochiTarget.groundPos(level, cur)
					.m_82520_(cur.m_20184_().f_82479_ * 3, 0, cur.m_20184_().f_82481_ * 3);
				// An update is only sent when the aim moves more than 0.8 blocks; the sent value
				// carries the ticks left before the slam.
				if (p.m_82554_(lastSent[i]) > 0.8) { lastSent[i] = p; fx(FX_AIM, p, new Vec3(i, s - t, 0)); }
			}
		}
		if (t != s) return;
		slamAt[i] = -1;
		// The slam lands on the last aim that was sent, which is the same point the client draws.
		Vec3 at = lastSent[i];
		AwakeningCombat.sound(level, at, SoundEvents.f_12390_, 5f, 0.6f);
		List<LivingEntity> hit = AwakeningCombat.enemiesInRadius(level, owner, at, SLAM_R);
		for (var e : hit) {
			var last = lastHit.get(e.m_20148_());
			// Damage is limited to once per 4 ticks for each entity across all tendrils, but slow,
			// stun and catch still apply on every slam.
			if (last == null || t - last >= 4) {
				AwakeningCombat.hurt(level, owner, e, base * 1.5f); lastHit.put(e.m_20148_(), t);
			}
			e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 3, false, false));
			AwakeningCombat.stun(e, 8);
			caught.add(e.m_20148_());
		}
		terrain.convertRing(level, at, 0, SLAM_R * 0.9, 1, owner.m_20148_(), 500);
		// A miss retries after 5 ticks and a hit after 12; the miss flag also makes the next pick
		// choose by distance.
		if (hit.isEmpty()) { misses[i]++; lastMiss[i] = true; nextPick[i] = t + 5; }
		else { hits[i]++; lastMiss[i] = false; nextPick[i] = t + 12; }
	}

	private void pick(ServerLevel level, LivingEntity owner, int i, int t) {
		var es = AwakeningCombat.enemiesInRadius(level, owner, anchorS, REACH);
		// With no enemies in reach, the tendril waits 6 ticks before trying again.
		if (es.isEmpty()) { nextPick[i] = t + 6; return; }
		// After a miss, the tendril takes the enemy nearest its last aim; otherwise it rotates by
		// (i+hits)%size, so with 3 enemies, tendril 4 with one hit takes index 2.
		LivingEntity pick = (lastMiss[i] && lastSent[i] != null) ? MochiTarget.nearest(es, lastSent[i])
			: es.get((i + hits[i]) % es.size());
		tgtId[i] = pick.m_20148_();
		Vec3 p = MochiTarget.groundPos(level, pick);
		lastSent[i] = p;
		slamAt[i] = t + 9;
		fx(FX_AIM, p, new Vec3(i, 9, 1)); // .y = ticks until the slam, .z = new target flag
	}

	@Override
	protected void onFxEvent(Level level, FxEvent event) {
		if (event.kind() == FX_ANCHOR) anchor = event.a();
		else if (event.kind() == FX_AIM) {
			int i = (int) event.b().f_82479_;
			// Ignores tendril indexes that fall outside the arrays.
			if (i < 0 || i >= N) return;
			tgt[i] = event.a();
			// Turns the relative ticks-left value into a local tick, so the client triggers the
			// splash on the same tick as the server slam.
			slamC[i] = f_19797_ + (int) event.b().f_82480_;
			if (event.b().f_82481_ > 0.5) aimStart[i] = f_19797_; // a NEW target → restart the dive
		}
	}

	@Override
	protected void clientStep(Level level, @Nullable Entity owner, int t, RandomSource random) {
		viewOwner = owner;
		Vec3 zone = aim();
		// Impacts are kept for 50 ticks of radial-burst display.
		impacts.removeIf(im -> t - im.tick > 50);
		if (owner != null && t < T_LOCK)
			AwakeningFx.implode(level, MochiFx.FLOUR, owner.m_20182_().m_82520_(0, 2.2, 0), 4.0, 5, 0.20);
		// Nothing is drawn around the zone until it has a position away from the origin.
		if (zone.m_82556_() < 1.0e-3) return;
		Vec3 g = zone.m_82520_(0, 0.1, 0);

		// Living surface
		if (t >= 5 && t < T_PULL + 8) {
			MochiFx.terrainRing(level, MochiFx.GLINT, g, ZONE_R, 60, t * 0.040, 0.010);
			MochiFx.terrainRing(level, MochiFx.DOUGH, g, RING_R, 40, -t * 0.070, 0.030);
		}
		// Pick-ring shimmer while the grabs hunt
		Vec3 a = (anchor != null) ? anchor : zone;
		// Shimmer plays only from the lock until the first pick, on the anchor ring when one has
		// arrived.
		if (t >= T_LOCK && t < FIRST_PICK) for (int k = 0; k < 4; k++) {
			double ang = random.m_188500_() * Math.PI * 2;
			double qx = a.f_82479_ + Math.cos(ang) * RING_R, qz = a.f_82481_ + Math.sin(ang) * RING_R;
			double qy = AwakeningFx.surfaceY(level, qx, a.f_82480_, qz) + 0.2;
			AwakeningFx.emit(level, random.m_188499_() ? MochiFx.DOUGH : MochiFx.PUFF,
				qx, qy, qz, 0, 0.12, 0);
		}
		// Slams land
		for (int i = 0; i < N; i++) if (tgt[i] != null && t == slamC[i]) {
			MochiFx.splash(level, tgt[i], 2.2, random);
			AwakeningFx.burst(level, MochiFx.DOUGH, tgt[i].m_82520_(0, 0.6, 0), 40, 0.7);
			impacts.add(new Impact(tgt[i], t, i));
		}
		// Catch: flour implosion, then the final SHOCKWAVE + star shower
		if (t >= T_PULL && t < T_CRUSH)
			AwakeningFx.implode(level, MochiFx.FLOUR, g.m_82520_(0, 1.5, 0), 8.0, 6, 0.40);
		if (t == T_CRUSH) {
			for (int k = 0; k < 4; k++) AwakeningFx.ring(level, MochiFx.WAVE,
				g.m_82520_(0, 0.2, 0), 1 + k * 2, 90, k, 0.7, 0.02);
			AwakeningFx.burst(level, MochiFx.DOUGH, g.m_82520_(0, 1.0, 0), 200, 1.2);
			AwakeningFx.burst(level, MochiFx.GLINT, g.m_82520_(0, 1.5, 0), 120, 1.3);
			for (int i = 0; i < 6; i++)
				AwakeningFx.hero(level, MochiFx.STAR, g.m_82520_(0, 1.5, 0), Vec3.f_82478_);
		}
		// Faint drift of puffs over the zone
		if (t >= RAIN_END - 72 && t < CAST_END && t % 2 == 0) for (int i = 0; i < 3; i++) {
			double ang = random.m_188500_() * Math.PI * 2;
			double r = ZONE_R * Math.sqrt(random.m_188500_());
			double qx = zone.f_82479_ + Math.cos(ang) * r, qz = zone.f_82481_ + Math.sin(ang) * r;
			AwakeningFx.emit(level, MochiFx.PUFF, qx,
				AwakeningFx.surfaceY(level, qx, zone.f_82480_, qz) + 0.1, qz, 0, 0.08, 0);
		}
	}
}
