/*
 * Runs a 160-tick awakening sequence: a charge with small pulses, a burst at T_FLASH, telegraphed
 * judgment strikes from tick 42, then a finale pillar at T_FINALE followed by aftershocks.
 * serverTick chooses damage, pushes, stuns, sounds and camera effects by tick number and sends
 * FX_WARN, FX_STRIKE, FX_CHAIN and FX_FINALE events through fx. onFxEvent turns those events into
 * Bolt and Warn records and particles, and clientStep prunes those lists and adds ambient
 * particles. Each strike goes through schedule, which queues a Pending and sends its warning at
 * once; serverTick fires the strike once its due tick is reached, TELEGRAPH ticks later.
 */
package net.mcreator.minepiece.awakening;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.awakening.client.AwParticles;
import net.mcreator.minepiece.awakening.client.AwakeningCameraFx;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Noize Goro's awakening: a charge, an electric burst around the caster, telegraphed
 * lightning strikes across the aimed zone (with chain lightning between enemies), and
 * a finale pillar of lightning. Strikes can optionally spawn visual-only vanilla
 * {@link net.minecraft.world.entity.LightningBolt}s (see the config).
 */
public class GoroAwakeningVfxEntity extends AwakeningVfxEntity {

	// ── Timing (ticks) ──
	public static final int T_FLASH = 35;    // 発光 / 電気放出の開始
	/**
	 * Judgment strikes are scheduled from this tick, but with the t % 3 filter in serverTick the
	 * first one is queued at tick 42.
	 */
	public static final int T_JUDGE_START = 40; // 落雷開始
	public static final int T_FINALE = 100;  // 雷柱フィニッシュ
	public static final int FINALE_WARN = 20; // finale予告時間
	/**
	 * Returned by castEnd(); clientStep stops body arcs and halo sparks here, and zone sparkle
	 * ends 15 ticks earlier.
	 */
	public static final int CAST_END = 135;  // 落雷詠唱終了
	public static final int LIFETIME = 160;  // 収束・消散

	/**
	 * Delay between a strike's warning and its impact; also sent as the warning's fuse in FX_WARN,
	 * so the ring lasts until the hit.
	 */
	public static final int TELEGRAPH = 8;   // 着弾予告
	/**
	 * Radius used to pick enemies for judgment strikes, to bound random strike spots (at 0.9 of
	 * it) and to place the zone sparkle ring.
	 */
	public static final double ZONE_R = 16.0;
	public static final double STORM_HEIGHT = 24.0; // the storm hangs this far above the ground

	/**
	 * Bound on hops per chain, so one strike arcs to at most four extra enemies.
	 */
	private static final int MAX_CHAIN = 4;

	// ── Event kinds ──
	private static final int FX_WARN = 1;   // a = pos, b.x = fuse ticks, i 1 = finale
	private static final int FX_STRIKE = 2; // a = impact
	private static final int FX_CHAIN = 3;  // a -> b
	private static final int FX_FINALE = 4; // a = zone center

	// ── Palette ──
	private static final int BLUE = 0x4FA8FF;
	private static final int LIGHT = 0xBFE6FF;
	private static final int WHITE = 0xFFFFFF;
	private static final int DEEP = 0x1B3C9A;
	private static final int VIOLET = 0x8A6CFF;

	/** A pending strike: computed when scheduled, fires when {@code due} arrives. */
	private record Pending(int due, Vec3 pos, boolean real) {}

	/**
	 * Strikes waiting for their due tick; filled by schedule and drained in serverTick after the
	 * scheduling steps.
	 */
	private final List<Pending> pending = new ArrayList<>();

	/** A zigzag bolt (main shaft or the decorative forks hanging off it). */
	public static final class Bolt {
		/**
		 * Points from start to end as built by AwakeningFx.jaggedPath; each fork in branches
		 * starts at one of these points.
		 */
		public final List<Vec3> path;
		public final List<List<Vec3>> branches = new ArrayList<>();
		public final int birth, life;
		public final double width;
		/** Chain-lightning style bolt (bounces between mobs). */
		public final boolean chain;

		/**
		 * birth is the tick the bolt was made and life its duration; clientStep drops it once t -
		 * birth exceeds life.
		 */
		Bolt(List<Vec3> path, int birth, int life, double width, boolean chain) {
			this.path = path;
			this.birth = birth;
			this.life = life;
			this.width = width;
			this.chain = chain;
		}
	}

	/** An active ground warning ring (telegraph / finale aim). */
	public static final class Warn {
		public final Vec3 pos;
		public final int birth, life;
		public final boolean finale;

		/**
		 * finale marks the pillar's aim warning; onFxEvent draws no particle ring for such
		 * warnings.
		 */
		Warn(Vec3 pos, int birth, int life, boolean finale) {
			this.pos = pos;
			this.birth = birth;
			this.life = life;
			this.finale = finale;
		}
	}

	/**
	 * Filled by onFxEvent and pruned in clientStep; public so other code can read them.
	 */
	public final List<Bolt> bolts = new ArrayList<>();
	public final List<Warn> warns = new ArrayList<>();
	/** Tick the finale pillar started (client). */
	public int pillarStart = -1;
	/**
	 * Set together with pillarStart by the FX_FINALE event and read by pillarFx as the pillar's
	 * center.
	 */
	public Vec3 pillarPos = Vec3.f_82478_;
	/** Storm center glides toward the aim during the charge instead of snapping there. */
	public Vec3 smoothAim = Vec3.f_82478_;

	public GoroAwakeningVfxEntity(EntityType<? extends GoroAwakeningVfxEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected int lifetime() {
		return LIFETIME;
	}

	@Override
	protected int castEnd() {
		return CAST_END;
	}

	// ── Server ────────────────────────────────────────────────────────────

	@Override
	protected void serverTick(ServerLevel level, @Nullable LivingEntity owner, int t) {
		// Without an owner nothing happens this tick, and pending strikes stay queued.
		if (owner == null)
			return;
		Vec3 o = m_20182_();
		Vec3 zone = aim();
		// Every damage value below is a multiple of this.
		float base = AwakeningCombat.baseDamage(owner);
		RandomSource rnd = level.f_46441_;

		// Rumbling charge: small pulses that push nearby enemies away
		if (t == 1)
			AwakeningCombat.sound(level, o, SoundEvents.f_11736_, 5.0F, 1.6F);
		if (t == 10 || t == 24)
			AwakeningCombat.sound(level, o, SoundEvents.f_12090_, 3.0F,
					0.5F + 0.2F * rnd.m_188501_());
		// Charge phase: shake grows with t, e.g. 0.2 + 0.8 * 30 / 35 ≈ 0.89 at t = 30, and every
		// fifth tick enemies within 6 blocks take 0.3 × base and a small push.
		if (t < T_FLASH) {
			if (t % 6 == 0)
				shake(o, 0.2F + 0.8F * t / T_FLASH, 8, 40F);
			if (t % 5 == 0)
				for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, o, 6.0)) {
					AwakeningCombat.hurt(level, owner, e, base * 0.3F);
					AwakeningCombat.push(e, e.m_20182_().m_82546_(o).m_82541_().m_82490_(0.3));
				}
		}

		// Awakening burst around the caster
		if (t == T_FLASH) {
			AwakeningCombat.sound(level, o, SoundEvents.f_12089_, 8.0F, 0.6F);
			AwakeningCombat.sound(level, o, SoundEvents.f_12090_, 10.0F, 0.5F);
			shake(o, 2.6F, 24, 60F);
			flash(o, 0.75F, 0.88F, 1.0F, 0.6F, 12, 45F);
			fovKick(o, 8.0F, 10, 50F);
			// The burst hits enemies within 12 blocks for 1.2 × base, adds 0.4 upward to the push
			// and stuns them for 20 ticks.
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, o, 12.0)) {
				AwakeningCombat.hurt(level, owner, e, base * 1.2F);
				AwakeningCombat.push(e, e.m_20182_().m_82546_(o).m_82541_().m_82490_(1.2).m_82520_(0, 0.4, 0));
				AwakeningCombat.stun(e, 20);
			}
		}

		// ── Judgment: 8-tick telegraphed strikes ──
		if (t >= T_JUDGE_START && t < T_FINALE - 2 && t % 3 == 0) {
			List<LivingEntity> inZone = AwakeningCombat.enemiesInRadius(level, owner, zone, ZONE_R);
			Vec3 p;
			// With enemies in the zone, 65% of strikes land on a random enemy's position;
			// otherwise a random spot in the zone is used.
			if (!inZone.isEmpty() && rnd.m_188501_() < 0.65F) {
				p = inZone.get(rnd.m_188503_(inZone.size())).m_20182_();
			} else {
				double a = rnd.m_188500_() * Math.PI * 2;
				// The square root of a uniform number spreads points evenly over the disc's area
				// instead of bunching them at the center; the radius tops out at 14.4.
				double r = ZONE_R * 0.9 * Math.sqrt(rnd.m_188500_());
				p = AwakeningSkill.snapToGround(level,
						new Vec3(zone.f_82479_ + Math.cos(a) * r, zone.f_82480_ + STORM_HEIGHT * 0.25, zone.f_82481_ + Math.sin(a) * r),
						20);
			}
			// t / 3 alternates between even and odd on consecutive scheduling ticks, so only every
			// other judgment strike (42, 48, 54, …) may spawn a vanilla bolt.
			schedule(p, t, t / 3 % 2 == 0);
		}

		// ── Rings of telegraphed strikes spreading out around the zone ──
		if (t == 64 || t == 72 || t == 80 || t == 88) {
			// Radius grows 0.75 per tick after 64, giving 4, 10, 16 and 22 blocks for the four
			// rings; each ring is turned by t * 0.4 radians so the spokes don't line up.
			double r = 4.0 + (t - 64) * 0.75;
			for (int i = 0; i < 6; i++) {
				double a = t * 0.4 + i * Math.PI * 2 / 6;
				Vec3 p = AwakeningSkill.snapToGround(level,
						new Vec3(zone.f_82479_ + Math.cos(a) * r, zone.f_82480_ + STORM_HEIGHT * 0.25, zone.f_82481_ + Math.sin(a) * r),
						20);
				schedule(p, t, false);
			}
		}

		// Fire due strikes
		Iterator<Pending> it = pending.iterator();
		while (it.hasNext()) {
			Pending s = it.next();
			if (s.due() <= t) {
				it.remove();
				strike(level, owner, s.pos(), base, s.real());
			}
		}

		// ── End finale: the great pillar ──
		if (t == T_FINALE - FINALE_WARN) {
			fx(FX_WARN, zone, new Vec3(20, 0, 0), 1);
			AwakeningCombat.sound(level, zone, SoundEvents.f_11739_, 8.0F, 0.5F);
		}
		// Warning shakes on ticks 84, 88, 92 and 96 rise from 0.8 to 1.4.
		if (t > T_FINALE - FINALE_WARN && t < T_FINALE && t % 4 == 0)
			shake(zone, 0.6F + 0.05F * (t - (T_FINALE - FINALE_WARN)), 6, 70F);
		if (t == T_FINALE) {
			AwakeningCombat.sound(level, zone, SoundEvents.f_12090_, 12.0F, 0.4F);
			AwakeningCombat.sound(level, zone, SoundEvents.f_11913_, 10.0F, 0.7F);
			shake(zone, 5.0F, 40, 100F);
			flash(zone, 0.85F, 0.93F, 1.0F, 0.95F, 20, 80F);
			fovKick(zone, 12.0F, 12, 80F);
			fx(FX_FINALE, zone, Vec3.f_82478_);
			if (AwakeningConfig.GORO_VANILLA_BOLTS) {
				for (int i = 0; i < 3; i++) {
					spawnVisualBolt(level, zone.m_82520_((rnd.m_188500_() - 0.5) * 6.0, 0,
							(rnd.m_188500_() - 0.5) * 6.0));
				}
			}
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, zone, 11.0)) {
				// Damage falls off with distance: 7 × base at the center and 3.5 × base at 11
				// blocks, e.g. 5.25 × base at 5.5 blocks.
				double fall = 1.0 - 0.5 * (e.m_20182_().m_82554_(zone) / 11.0);
				AwakeningCombat.hurt(level, owner, e, (float) (base * 7F * fall));
				AwakeningCombat.push(e, e.m_20182_().m_82546_(zone).m_82541_().m_82490_(0.9).m_82520_(0, 1.1, 0));
				AwakeningCombat.stun(e, 50);
			}
		}
		// Aftershocks fall on ticks 104 to 124 in steps of 4, six in all.
		if (t > T_FINALE && t < T_FINALE + 25 && t % 4 == 0) {
			// Finale-aftermath aftershocks (damage only)
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, zone, 9.0)) {
				AwakeningCombat.hurt(level, owner, e, base * 0.6F);
				AwakeningCombat.stun(e, 8);
			}
		}
	}

	/** Schedule a strike: telegraph ring now, lightning at {@code now + TELEGRAPH}. */
	private void schedule(Vec3 pos, int now, boolean real) {
		// The warning carries TELEGRAPH in b.x, so its ring lasts exactly until due.
		pending.add(new Pending(now + TELEGRAPH, pos, real));
		fx(FX_WARN, pos, new Vec3(TELEGRAPH, 0, 0), 0);
	}

	private void strike(ServerLevel level, LivingEntity owner, Vec3 pos, float base, boolean realBolt) {
		fx(FX_STRIKE, pos, Vec3.f_82478_);
		// A vanilla bolt appears only when the strike is flagged real and the config is on; every
		// other strike plays a sound instead.
		if (realBolt && AwakeningConfig.GORO_VANILLA_BOLTS) {
			spawnVisualBolt(level, pos);
		} else {
			AwakeningCombat.sound(level, pos, SoundEvents.f_12089_, 5.0F,
					0.8F + level.f_46441_.m_188501_() * 0.5F);
		}
		List<LivingEntity> hit = AwakeningCombat.enemiesInRadius(level, owner, pos, 3.4);
		for (LivingEntity e : hit) {
			AwakeningCombat.hurt(level, owner, e, base * 3.5F);
			AwakeningCombat.stun(e, 25);
		}
		// The chain starts from the first enemy in the hit list; other enemies hit by the blast
		// are not in visited and may still be chained to.
		if (!hit.isEmpty())
			chain(level, owner, hit.get(0), base);
	}

	/** Chain lightning: arc to the nearest un-hit enemy within 8m, up to MAX_CHAIN hops. */
	private void chain(ServerLevel level, LivingEntity owner, LivingEntity first, float base) {
		// UUIDs of enemies already struck in this chain, so no enemy is hit twice within one
		// chain.
		Set<UUID> visited = new HashSet<>();
		visited.add(first.m_20148_());
		LivingEntity cur = first;
		float dmg = base * 2.2F;
		// Damage drops by 20% before each hop: 1.76, 1.41, 1.13 and 0.90 × base for hops one to
		// four. The first unvisited enemy in nearestEnemies' order is taken, and the chain ends
		// early when there is none.
		for (int hop = 0; hop < MAX_CHAIN; hop++) {
			LivingEntity next = null;
			for (LivingEntity c : AwakeningCombat.nearestEnemies(level, owner, cur, 8.0)) {
				if (!visited.contains(c.m_20148_())) {
					next = c;
					break;
				}
			}
			if (next == null)
				break;
			visited.add(next.m_20148_());
			dmg *= 0.8F;
			AwakeningCombat.hurt(level, owner, next, dmg);
			AwakeningCombat.stun(next, 10);
			// The arc runs between the two entities' box centers, and the next hop searches from
			// the enemy just hit.
			fx(FX_CHAIN, cur.m_20191_().m_82399_(), next.m_20191_().m_82399_());
			cur = next;
		}
	}

	/** Purely visual strike. */
	private static void spawnVisualBolt(ServerLevel level, Vec3 pos) {
		LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
		// Creation may give null; then no bolt is spawned.
		if (bolt == null)
			return;
		bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		bolt.m_20874_(true); // no fire, no block change
		level.m_7967_(bolt);
	}

	// ── VFX events ────────────────────────────────────────────────────────

	@Override
	protected void onFxEvent(Level l, FxEvent e) {
		// Each event kind builds its visuals from the a, b and i fields that serverTick, strike
		// and chain pass to fx.
		RandomSource r = l.f_46441_;
		switch (e.kind()) {
		case FX_WARN -> {
			// The warning's life is the fuse from b.x: 8 ticks for strikes, 20 for the finale.
			warns.add(new Warn(e.a(), f_19797_, (int) e.b().f_82479_, e.i() == 1));
			if (e.i() == 0) // ordinary strike telegraph: a small ground ring
				AwParticles.ring(l, e.a().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 3.6F, 0.8F, (int) e.b().f_82479_, BLUE, 0.7F);
		}
		case FX_STRIKE -> {
			Vec3 pos = e.a();
			// main shaft from the sky to the ground
			Vec3 top = pos.m_82520_((r.m_188500_() - 0.5) * 10, 55.0,
					(r.m_188500_() - 0.5) * 10);
			Bolt b = new Bolt(AwakeningFx.jaggedPath(top, pos, 2.2, 5, r), f_19797_, 8, 1.0, false);
			// forks hanging off the shaft
			List<Vec3> pts = b.path;
			// Fork candidates are every third point from index 2, skipping the last two; each one
			// has a 45% chance to sprout a fork.
			for (int i = 2; i < pts.size() - 2; i += 3) {
				if (r.m_188501_() > 0.45F)
					continue;
				Vec3 from = pts.get(i);
				// The fork direction is random but biased by 0.6 along the shaft's top-to-impact
				// direction, so forks lean with the shaft; fork length is 6 to 14.
				Vec3 bd = AwakeningFx.randomDir(r).m_82549_(pos.m_82546_(top).m_82541_().m_82490_(0.6)).m_82541_();
				b.branches.add(AwakeningFx.jaggedPath(from,
						from.m_82549_(bd.m_82490_(6 + r.m_188500_() * 8)), 1.0, 3, r));
			}
			// Strike and chain bolts are added only while the list holds fewer than 90; finale
			// bolts skip this cap.
			if (bolts.size() < 90)
				bolts.add(b);
			AwakeningCameraFx.addShake(pos, 0.5F, 7, 45F);
			strikeParticles(l, pos, r);
		}
		case FX_CHAIN -> {
			if (bolts.size() < 90)
				bolts.add(new Bolt(AwakeningFx.jaggedPath(e.a(), e.b(), 0.5, 3, r),
						f_19797_, 6, 0.4, true));
			AwakeningFx.burst(l, AwakeningFx.SHOCK_HIT, e.b(), 8, 0.5);
			for (int i = 0; i < 10; i++)
				AwParticles.spark(l, e.b(), AwakeningFx.randomDir(r).m_82490_(0.4), 0.16F, 10,
						WHITE, BLUE, 0.03F);
		}
		case FX_FINALE -> {
			pillarStart = f_19797_;
			pillarPos = e.a();
			for (int i = 0; i < 5; i++) {
				// Five thick bolts come from 80 above and land within 2.5 of the center, with
				// lives staggered from 10 to 14 ticks.
				Vec3 top = e.a().m_82520_((r.m_188500_() - 0.5) * 8, 80.0,
						(r.m_188500_() - 0.5) * 8);
				Bolt b = new Bolt(AwakeningFx.jaggedPath(top,
						e.a().m_82520_((r.m_188500_() - 0.5) * 5, 0, (r.m_188500_() - 0.5) * 5), 3.0, 5, r),
						f_19797_, 10 + i, 1.8, false);
				bolts.add(b);
			}
		}
		default -> {
		}
		}
	}

	private void strikeParticles(Level l, Vec3 pos, RandomSource r) {
		AwParticles.star(l, pos.m_82520_(0, 0.6, 0), 4.5F, 6, WHITE);
		// 36 sparks, every third one white, thrown outward with an extra 0.25 upward.
		for (int i = 0; i < 36; i++) {
			AwParticles.spark(l, pos.m_82520_(0, 0.3, 0),
					AwakeningFx.randomDir(r).m_82490_(0.2 + r.m_188500_() * 0.9).m_82520_(0, 0.25, 0),
					0.22F, 14 + r.m_188503_(8), (i % 3 == 0) ? WHITE : LIGHT, BLUE, 0.05F);
		}
		AwParticles.ring(l, pos.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 0.6F, 7F, 10, LIGHT, 0.8F);
		AwParticles.ring(l, pos.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 0.3F, 4.5F, 8, WHITE, 0.9F);
		for (int i = 0; i < 6; i++)
			AwParticles.ember(l, pos.m_82520_((r.m_188500_() - 0.5) * 2, 0.2, (r.m_188500_() - 0.5) * 2),
					new Vec3((r.m_188500_() - 0.5) * 0.2, 0.3 + r.m_188500_() * 0.3, (r.m_188500_() - 0.5) * 0.2),
					0.2F, 20, LIGHT, DEEP, 0.3F);
		AwakeningFx.debris(l, pos, 2.5, 12, 0.5);
		AwakeningFx.burst(l, AwakeningFx.SHOCK_HIT, pos.m_82520_(0, 0.5, 0), 12, 0.7);
	}

	// ── Client ambient ────────────────────────────────────────────────────

	@Override
	protected void clientStep(Level l, @Nullable Entity owner, int t, RandomSource r) {
		// Pruning runs first; warnings linger 2 ticks past their life, while bolts go as soon as
		// their life is exceeded.
		bolts.removeIf(b -> t - b.birth > b.life);
		warns.removeIf(w -> t - w.birth > w.life + 2);
		Vec3 zone = aim();
		// smoothAim jumps straight to the aim while its squared length is under 0.001, so it
		// doesn't glide in from its starting value, and also from T_FLASH on; in between it glides
		// toward the aim with factor 0.4 each tick.
		smoothAim = !(smoothAim.m_82556_() < 0.001) && t < T_FLASH ? smoothAim.m_165921_(zone, 0.4) : zone;

		// Small steady sparks around the body
		if (owner != null && t < CAST_END) {
			// Body arcs run until CAST_END; halo sparks join them from T_FLASH.
			bodyArcs(l, owner, r, t);
			if (t >= T_FLASH)
				haloSparks(l, owner, r, t);
		}

		// Charge effects run before T_FLASH and the flash once at T_FLASH; after that, zone
		// sparkle runs on even ticks 8 to 118 around smoothAim, and the pillar effects run for 40
		// ticks after pillarStart.
		if (t < T_FLASH)
			chargeFx(l, owner, t, r);
		if (t == T_FLASH && owner != null)
			awakenFlash(l, owner.m_20182_(), r);
		// Zone sparkle: a faint lightning shimmer at ground level across the storm area
		if (t >= 8 && t < CAST_END - 15 && zone.m_82556_() > 0.001 && t % 2 == 0)
			zoneSparkle(l, smoothAim, t, r);
		// Finale pillar ambience
		if (pillarStart >= 0 && t - pillarStart < 40)
			pillarFx(l, t - pillarStart, r);
	}

	private void bodyArcs(Level l, Entity owner, RandomSource r, int t) {
		for (int i = 0; i < 2; i++) {
			Vec3 a = owner.m_20182_().m_82520_(r.m_188500_() - 0.5, r.m_188500_() * owner.m_20206_(),
					r.m_188500_() - 0.5);
			AwParticles.spark(l, a, AwakeningFx.randomDir(r).m_82490_(0.35), 0.18F, 6,
					WHITE, BLUE, 0.0F);
		}
		if (t % 2 == 0)
			AwParticles.glow(l, owner.m_20182_().m_82520_(0, r.m_188500_() * owner.m_20206_(), 0),
					Vec3.f_82478_, 0.9F, 5, LIGHT, BLUE, 0.5F);
	}

	private void chargeFx(Level l, @Nullable Entity owner, int t, RandomSource r) {
		// p runs from 0 at t = 0 to 34/35 just before the flash; it shrinks the spark spawn
		// distance from 6 to about 1.1 and widens the storm crackle from 0 to about 19 blocks.
		double p = (double) t / T_FLASH;
		// Sparks converging into the chest
		if (owner == null)
			return;
		Vec3 chest = owner.m_20182_().m_82520_(0, 1.2, 0);
		for (int i = 0; i < 4; i++) {
			Vec3 d = AwakeningFx.randomDir(r);
			// Velocity is -0.3 along d, the opposite of the offset from the chest, so sparks fly
			// back toward it.
			Vec3 pos = chest.m_82549_(d.m_82490_(5.0 * (1 - p) + 1.0));
			AwParticles.spark(l, pos, d.m_82490_(-0.3), 0.2F, 9, LIGHT, BLUE, 0.0F);
		}
		// Orbiting electric ring
		if (t % 7 == 0)
			AwParticles.ring(l, chest, new Vec3(r.m_188500_() - 0.5, 1, r.m_188500_() - 0.5),
					5F, 0.5F, 10, BLUE, 0.6F);
		// Sky above the target crackles
		Vec3 storm = smoothAim.m_82520_(0, STORM_HEIGHT, 0);
		// The storm crackle sits STORM_HEIGHT above smoothAim, and its sparks fall at 0.8 per
		// tick.
		for (int i = 0; i < 3; i++)
			AwParticles.spark(l, storm.m_82520_((r.m_188500_() - 0.5) * 20.0 * p, 0,
					(r.m_188500_() - 0.5) * 20.0 * p),
					new Vec3(0, -0.8, 0), 0.25F, 18, LIGHT, DEEP, 0.1F);
	}

	private void awakenFlash(Level l, Vec3 o, RandomSource r) {
		Vec3 c = o.m_82520_(0, 1.2, 0);
		AwParticles.star(l, c, 10F, 12, WHITE);
		AwParticles.star(l, c, 6F, 16, LIGHT);
		for (int i = 0; i < 150; i++)
			AwParticles.spark(l, c, AwakeningFx.randomDir(r).m_82490_(0.5 + 1.4 * r.m_188500_()),
					0.26F, 18 + r.m_188503_(10), (i % 3 == 0) ? WHITE : LIGHT, BLUE, 0.02F);
		// Ground shockwave rings
		Vec3 g = new Vec3(o.f_82479_, AwakeningFx.surfaceY(l, o.f_82479_, o.f_82480_, o.f_82481_) + 0.1, o.f_82481_);
		// Four rings drawn at the height from AwakeningFx.surfaceY plus 0.1, with their size and
		// tick values stepping by 3 per ring (12 to 21) and colors alternating.
		for (int k = 0; k < 4; k++)
			AwParticles.ring(l, g, new Vec3(0, 1, 0), 0.5F, 12F + 3F * k, 12 + 3 * k,
					(k % 2 == 0) ? LIGHT : BLUE, 0.9F);
		AwParticles.ring(l, c, new Vec3(1, 0.1, 0.3), 0.5F, 8F, 14, WHITE, 0.7F);
		AwakeningFx.burst(l, AwakeningFx.SHOCK_HIT, c, 40, 1.4);
	}

	/** Sparse faint sparks rising along the edge of the storm zone. */
	private void zoneSparkle(Level l, Vec3 zone, int t, RandomSource r) {
		for (int i = 0; i < 4; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			// Points lie on the zone's edge at a random angle, 0.15 above the center's height.
			Vec3 p = new Vec3(zone.f_82479_ + Math.cos(a) * ZONE_R, zone.f_82480_ + 0.15,
					zone.f_82481_ + Math.sin(a) * ZONE_R);
			AwParticles.spark(l, p, new Vec3(0, 0.25 + 0.2 * r.m_188500_(), 0), 0.2F, 12,
					LIGHT, BLUE, -0.2F);
		}
	}

	/** Small crackling sparks around the halo ring behind Goro. */
	private void haloSparks(Level l, Entity owner, RandomSource r, int t) {
		Vec3 c = haloCenter(owner, 1.0F);
		Vec3 back = haloBack(owner, 1.0F);
		Vec3[] b = AwakeningFx.basis(back);
		double a = r.m_188500_() * Math.PI * 2;
		// A point on a circle of radius 1.9 around the halo center, spanned by the first two
		// vectors of AwakeningFx.basis(back).
		Vec3 p = c.m_82549_(b[0].m_82490_(Math.cos(a) * 1.9)).m_82549_(b[1].m_82490_(Math.sin(a) * 1.9));
		AwParticles.spark(l, p, AwakeningFx.randomDir(r).m_82490_(0.12), 0.16F, 8, WHITE, BLUE, 0.02F);
	}

	/** Horizontal direction pointing behind the owner's current body facing. */
	public static Vec3 haloBack(Entity owner, float partial) {
		// For living owners the yaw is interpolated by partial between two rotation fields; other
		// entities use a single yaw.
		float yaw = owner instanceof LivingEntity le
				? Mth.m_14189_(partial, le.f_20884_, le.f_20883_) : owner.m_146908_();
		double yr = Math.toRadians(yaw);
		// Yaw 0 gives (0, 0, -1) and yaw 90 gives (1, 0, 0).
		return new Vec3(Math.sin(yr), 0, -Math.cos(yr));
	}

	/** Center of Goro's halo, behind the owner at 62% of its height. */
	public static Vec3 haloCenter(Entity owner, float partial) {
		// haloBack is scaled by 0.95, so the center sits just under a block behind the owner.
		return owner.m_20318_(partial)
				.m_82520_(0, owner.m_20206_() * 0.62, 0)
				.m_82549_(haloBack(owner, partial).m_82490_(0.95));
	}

	/**
	 * dt counts ticks since pillarStart; clientStep calls this for dt 0 to 39, but every effect
	 * here stops by dt 29.
	 */
	private void pillarFx(Level l, int dt, RandomSource r) {
		Vec3 c = pillarPos;
		// On the first pillar tick there is one star and 260 sparks; after that a ring is added
		// every other tick up to dt 12, seven in all, with colors alternating by dt % 4.
		if (dt == 0) {
			AwParticles.star(l, c.m_82520_(0, 1.5, 0), 26F, 14, WHITE);
			for (int i = 0; i < 260; i++)
				AwParticles.spark(l, c.m_82520_(0, 1.0, 0),
						AwakeningFx.randomDir(r).m_82490_(0.5 + 2.2 * r.m_188500_()).m_82520_(0, 0.3, 0),
						0.3F, 22 + r.m_188503_(14), (i % 3 == 0) ? WHITE : LIGHT, BLUE, 0.05F);
		}
		// Expanding shockwave rings along the ground
		if (dt < 14 && dt % 2 == 0)
			AwParticles.ring(l, c.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 1F, 26F, 16,
					(dt % 4 == 0) ? LIGHT : BLUE, 0.8F);
		// Pillar sparks rising
		if (dt < 30) {
			// Eight sparks per tick, within 3 blocks of the center and up to 4 high, rising at 0.7
			// to 1.5.
			for (int i = 0; i < 8; i++) {
				double a = r.m_188500_() * Math.PI * 2;
				double rr = 3.0 * r.m_188500_();
				AwParticles.spark(l, c.m_82520_(Math.cos(a) * rr, r.m_188500_() * 4, Math.sin(a) * rr),
						new Vec3(0, 0.7 + 0.8 * r.m_188500_(), 0), 0.24F, 20, WHITE, BLUE, -0.05F);
			}
		}
		if (dt < 20) {
			// Six ground bolts 1.047 radians (about 60°) apart turn by 0.3 radians per tick, and
			// their length value grows from 2 to 26.7 by dt 19.
			for (int i = 0; i < 6; i++)
				AwakeningFx.groundBolt(l, AwakeningFx.THUNDER_LIGHT, AwakeningFx.THUNDER_BLUE,
						c.m_82520_(0, 0.1, 0), new Vec3(Math.cos(i * 1.047 + dt * 0.3), 0, Math.sin(i * 1.047 + dt * 0.3)),
						2.0 + dt * 1.3, 0.8);
		}
		// The debris radius widens by 0.5 per tick, from 3 to 14.5 over dt 0 to 23.
		if (dt < 24)
			AwakeningFx.debris(l, c, 3.0 + dt * 0.5, 8, 0.7);
	}
}
