/*
 * Runs a capture-zone attack on a fixed tick timeline that serverTick and clientStep share through
 * the same constants and through the zone centre held in aim(). The server steers the zone,
 * spreads terrain and adds enemies to the captured set from T_SEIZE for 25 ticks. It drags them
 * toward the centre until T_BURST, strikes at each VOLLEY tick plus three, and bursts at T_BURST
 * plus three. The client emits particles on those same ticks. setCrosshair supplies the steering
 * point, and while aim is still near zero it also sets the starting zone.
 */
package net.mcreator.minepiece.mochi;

import java.util.HashSet;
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
 * 銀着モチ: 照準地点に捕獲圏を展開し、敵を中心へ引き寄せて連打し、最後に爆発させる演出エンティティ。
 */
public class GinchakuMochiVfxEntity extends AwakeningVfxEntity {

	// --- タイムライン ---
	public static final int T_SEIZE = 22;
	public static final int T_DONUTS = 22;
	public static final int T_ARMS = 40;
	/** 連打の開始tick。 */
	public static final int[] VOLLEY = { 48, 56, 64, 72 };
	/**
	 * The burst lands at tick 83, while steering stops at 78 and the last pull runs at 79, so the
	 * centre and the captives are settled when it hits.
	 */
	public static final int T_BURST = 80;
	/**
	 * castEnd and lifetime return these values; the falling dough on the client ends before tick
	 * 110, inside the 140-tick life.
	 */
	public static final int CAST_END = 104;
	public static final int LIFETIME = 140;
	public static final int DONUTS = 10;

	// --- 半径 ---
	public static final double ZONE_R = 10.0;
	/**
	 * Radius of the client-side dough ring and of the final debris; the server code in this class
	 * never reads it.
	 */
	public static final double DONUT_RING = 6.5;
	/**
	 * Volley hits reach only 4.5 blocks, far inside the 12-block capture query, so captives are
	 * struck once the pull has brought them inward.
	 */
	public static final double HIT_R = 4.5;
	/**
	 * Burst radius, and also the divisor of the damage falloff in the burst.
	 */
	public static final double BURST_R = 7.0;

	/** 捕獲した敵のUUID。 */
	private final Set<UUID> captured = new HashSet<>();

	public GinchakuMochiVfxEntity(EntityType<? extends GinchakuMochiVfxEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected int lifetime() {
		return LIFETIME;
	}

	@Override
	protected int castEnd() {
		return CAST_END;
	}

	/**
	 * Steers the zone only before T_SEIZE; after that serverTick steers from aim() itself.
	 */
	private Vec3 crosshair = Vec3.f_82478_;
	/**
	 * Set to the caster on every clientStep, so it is null whenever the client has no caster.
	 */
	public Entity viewOwner;

	/**
	 * Always replaces the steering point, but sets the zone only while aim is near zero, so later
	 * calls move the target without jumping the zone.
	 */
	public void setCrosshair(Vec3 look) {
		this.crosshair = look;
		// 照準がまだ無ければそのまま採用する
		if (aim().m_82556_() < 1.0E-6) {
			setAim(look);
		}
	}

	public Vec3 viewZone() {
		return aim();
	}

	/**
	 * Alternates which arms strike: arm 0 punches on volleys 0 and 2, arm 1 on volleys 1 and 3.
	 */
	public static boolean armPunches(int armIdx, int volley) {
		return (armIdx + volley) % 2 == 0;
	}

	@Override
	protected void serverTick(ServerLevel level, @Nullable LivingEntity caster, int t) {
		// With no caster, nothing runs that tick, including capture, pull and damage.
		if (caster == null) {
			return;
		}
		// 捕獲前は照準へ強く吸着し、その後は現在位置周辺で弱く追従する
		if (t < T_SEIZE) {
			setAim(MochiTarget.magnet(level, caster, crosshair, aim(), 12.0, 36.0, 0.35));
		} else if (t < T_BURST - 2) {
			setAim(MochiTarget.magnet(level, caster, aim(), aim(), ZONE_R, 32.0, 0.10));
		}
		final Vec3 zone = aim();
		final float base = AwakeningCombat.baseDamage(caster);
		final MochiTerrain terrain = MochiTerrain.get(level);
		final UUID cid = caster.m_20148_();

		if (t == 1) {
			AwakeningCombat.sound(level, m_20182_(), SoundEvents.f_11968_, 4f, 0.4f);
		}
		if (t >= 2 && t < 7) {
			// The converted band grows outward over ticks 2 to 6: at t=2 it spans 0 to 2.9 blocks,
			// and at t=6 it spans 8 to 10.9; the extra 0.9 makes consecutive bands overlap so no
			// gap is left.
			terrain.convertRing(level, zone, ZONE_R * (t - 2) / 5.0, ZONE_R * (t - 1) / 5.0 + 0.9, 2, cid, 600);
		}

		if (t == T_SEIZE) {
			AwakeningCombat.sound(level, zone, SoundEvents.f_12389_, 8f, 0.4f);
			// Capture uses a 12-block radius, wider than ZONE_R; the set keeps each UUID once, so
			// repeated scans add nothing twice.
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, caster, zone, 12.0)) {
				captured.add(e.m_20148_());
			}
		}
		// 捕獲後もしばらくは圏内に入った敵を追加で捕獲する
		if (t > T_SEIZE && t <= T_SEIZE + 24) {
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, caster, zone, 12.0)) {
				captured.add(e.m_20148_());
			}
		}
		if (t == T_SEIZE + 6) {
			AwakeningCombat.sound(level, zone, SoundEvents.f_11968_, 8f, 0.6f);
		}
		// 捕獲した敵を毎tick中心へ引き寄せる
		if (t >= T_SEIZE && t < T_BURST) {
			for (UUID cuid : captured) {
				// Captives that can't be found or have died are skipped but stay in the set.
				if (level.m_8791_(cuid) instanceof LivingEntity e && e.m_6084_()) {
					Vec3 toC = new Vec3(zone.f_82479_ - e.m_20185_(), 0.0, zone.f_82481_ - e.m_20189_());
					double dC = toC.m_82553_();
					if (dC > 1.4) {
						// Speed is a quarter of the distance, capped at 0.9, plus a 0.04 lift: 2
						// blocks away gives 0.5 and 8 away gives 0.9.
						e.m_20256_(toC.m_82541_().m_82490_(Math.min(0.9, dC * 0.25)).m_82520_(0, 0.04, 0));
					} else {
						// 中心付近では水平方向の動きを抑える
						e.m_20256_(e.m_20184_().m_82542_(0.2, 1, 0.2));
					}
					e.f_19864_ = true;
					// A 12-tick stun applied every 8 ticks overlaps itself, so captives stay
					// stunned for the whole pull.
					if (t % 8 == 0) {
						AwakeningCombat.stun(e, 12);
					}
					// Reapplied every tick with a 10-tick duration, so it lapses shortly after the
					// pull ends.
					e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 4, false, false));
				}
			}
		}
		// 連打
		for (int i = 0; i < VOLLEY.length; i++) {
			// Volleys land at ticks 51, 59, 67 and 75, and the first sound's pitch rises by 0.1
			// with each one.
			if (t == VOLLEY[i] + 3) {
				AwakeningCombat.sound(level, zone, SoundEvents.f_11913_, 6f, 0.9f + 0.1f * i);
				AwakeningCombat.sound(level, zone, SoundEvents.f_12390_, 8f, 0.5f);
				// Strikes everyone within HIT_R, captured or not, for 1.7 times base damage.
				for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, caster, zone, HIT_R)) {
					AwakeningCombat.hurt(level, caster, e, base * 1.7f);
					AwakeningCombat.push(e, new Vec3(0, -0.7, 0));
					AwakeningCombat.stun(e, 12);
				}
				terrain.convertRing(level, zone, 0.0, 3.0, 1, cid, 400);
			}
		}
		// 最終爆発: 中心から離れるほどダメージが減衰する
		if (t == T_BURST + 3) {
			AwakeningCombat.sound(level, zone, SoundEvents.f_11913_, 12f, 0.5f);
			AwakeningCombat.sound(level, zone, SoundEvents.f_12390_, 10f, 0.3f);
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, caster, zone, BURST_R)) {
				// Falloff runs from 1.0 at the centre to 0.6 at BURST_R: an enemy 3.5 blocks out
				// takes base × 8 × 0.8, which is base × 6.4.
				double fall = 1.0 - 0.4 * (e.m_20182_().m_82554_(zone) / BURST_R);
				AwakeningCombat.hurt(level, caster, e, (float) (base * 8 * fall));
				AwakeningCombat.push(e, e.m_20182_().m_82546_(zone).m_82541_().m_82490_(1.1).m_82520_(0, 0.9, 0));
				AwakeningCombat.stun(e, 40);
				e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 3, false, false));
			}
			terrain.convertRing(level, zone, 0.0, 6.0, 1, cid, 300);
		}
	}

	@Override
	protected void clientStep(Level level, @Nullable Entity caster, int t, RandomSource rng) {
		viewOwner = caster;
		Vec3 zone = aim();
		// Draws nothing until a zone has been set.
		if (zone.m_82556_() < 1.0E-3) {
			return;
		}
		final Vec3 g = zone.m_82520_(0, 0.10, 0);
		// 捕獲圏の外周リングと生地リング
		if (t < T_BURST + 10) {
			// The outer ring shrinks after capture: t=40 gives 0.7, and from t=49 it holds at
			// 0.55; both rings draw through tick 89.
			double shrink = t < T_SEIZE ? 1.0 : Math.max(0.55, 1.0 - (t - T_SEIZE) / 60.0);
			MochiFx.terrainRing(level, MochiFx.GLINT, g, ZONE_R * shrink, 50, t * 0.05, 0.01);
			MochiFx.terrainRing(level, MochiFx.DOUGH, g, DONUT_RING, 30, -t * 0.08, 0.03);
		}
		if (t < T_SEIZE) {
			if (caster != null) {
				AwakeningFx.emit(level, MochiFx.GLINT,
						caster.m_20182_().m_82520_(rng.m_188500_() - 0.5, 1.3 + rng.m_188500_() - 0.5, rng.m_188500_() - 0.5),
						new Vec3(0, 0.05, 0));
			}
			AwakeningFx.disc(level, MochiFx.PUFF, g, 0.0, ZONE_R * (t / (double) T_SEIZE), 4, 0.08);
		}
		if (t == T_SEIZE) {
			AwakeningFx.burst(level, MochiFx.PUFF, g.m_82520_(0, 1, 0), 80, 0.6);
			AwakeningFx.ring(level, MochiFx.WAVE, g, ZONE_R, 100, 0.0, -0.5, 0.02);
		}
		if (t >= T_SEIZE && t < T_BURST) {
			AwakeningFx.implode(level, MochiFx.FLOUR, g.m_82520_(0, 2, 0), ZONE_R, 5, 0.4);
		}
		if (t >= T_SEIZE && t < T_ARMS) {
			for (int m = 0; m < 4; m++) {
				double a = rng.m_188500_() * Math.PI * 2;
				double x = zone.f_82479_ + Math.cos(a) * DONUT_RING;
				double z = zone.f_82481_ + Math.sin(a) * DONUT_RING;
				AwakeningFx.emit(level, rng.m_188499_() ? MochiFx.DOUGH : MochiFx.PUFF,
						x, AwakeningFx.surfaceY(level, x, zone.f_82480_, z) + 0.2, z, 0.0, 0.12, 0.0);
			}
		}
		// 連打の着弾
		for (int i = 0; i < VOLLEY.length; i++) {
			// Same ticks as the server's volley hits, so the visuals line up with the damage.
			if (t == VOLLEY[i] + 3) {
				AwakeningFx.burst(level, MochiFx.DOUGH, g.m_82520_(0, 0.8, 0), 70, 0.9);
				AwakeningFx.burst(level, MochiFx.GLINT, g.m_82520_(0, 1.2, 0), 40, 1.0);
				AwakeningFx.ring(level, MochiFx.WAVE, g.m_82520_(0, 0.2, 0), 1.2, 70, i, 0.6, 0.02);
				AwakeningFx.hero(level, MochiFx.STAR, g.m_82520_(0, 1.2, 0), Vec3.f_82478_);
			}
		}
		// 最終爆発
		if (t == T_BURST + 3) {
			Vec3 c = g.m_82520_(0, 2, 0);
			for (int i = 0; i < 8; i++) {
				AwakeningFx.hero(level, MochiFx.STAR, c.m_82549_(AwakeningFx.randomDir(rng).m_82490_(2.0)), Vec3.f_82478_);
			}
			AwakeningFx.burst(level, MochiFx.DOUGH, c, 160, 1.4);
			AwakeningFx.burst(level, MochiFx.PUFF, c, 200, 1.0);
			AwakeningFx.burst(level, MochiFx.GLINT, c, 200, 1.6);
			AwakeningFx.burst(level, MochiFx.FLOUR, c, 150, 0.7);
			for (int i = 0; i < 5; i++) {
				AwakeningFx.ring(level, MochiFx.WAVE, g.m_82520_(0, 0.2, 0), 1.0 + i * 1.5, 100, i, 0.7 + 0.15 * i, 0.02);
			}
			AwakeningFx.debris(level, g, DONUT_RING, 50, 0.7);
		}
		// Dough falls from tick 84 through tick 109, after the burst.
		if (t > T_BURST + 3 && t < 110) {
			// 上空から生地が降ってくる
			AwakeningFx.disc(level, MochiFx.DOUGH, g.m_82520_(0, 9, 0), 0.0, 8.5, 8, -0.25);
			AwakeningFx.disc(level, MochiFx.GLINT, g.m_82520_(0, 5, 0), 0.0, 8.5, 3, -0.1);
		}
	}
}
