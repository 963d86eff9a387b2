/*
 * Plays a timed summoning cutscene on the server, one per player. begin records a Seq, sends the
 * cinematic packet and spawns the summon circle. onServerTick then advances every Seq by one tick
 * through tick, which triggers sounds, particles, pillars, the flash and the Imu mob on fixed tick
 * numbers. At FLASH the mob is spawned sunk below the ground with its flags overridden. It is
 * lifted along an eased curve until RISEN, where rise restores its flags and spreads its wings,
 * and the wings come off at COLLAPSE. When tick returns false or throws, finish restores the mob
 * and clears an effect from the owner. All running sequences share the static RUNNING list.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.network.AwakeningCinematicPacket;
import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Imu 召喚演出シーケンス。約8.5秒(170 tick)。
 *  召喚陣 → 空リング出現 → 外周ピラー5本 → flash(雷+Imu召喚)
 *  → Imu が穴から浮上 → 翼展開 → 終了
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class ImuSummonSequence {

	private ImuSummonSequence() {
	}

	/**
	 * Scale given only to the summon circle spawned in begin.
	 */
	private static final float FX_SCALE = 2.0f;

	/**
	 * All tick constants below are compared against the Seq counter t, which starts at 0 in begin.
	 */
	private static final int SKY_TICK = 60; // 空リング出現
	/**
	 * Pillar k spawns at PILLAR_TICKS[k], and k also picks its 72-degree slot around the centre.
	 */
	private static final int[] PILLAR_TICKS = {78, 84, 90, 96, 100}; // 5本同時ではなく順番に
	public static final int FLASH = 104;
	public static final int RISEN = 140; // Imu浮上完了
	public static final int COLLAPSE = 148;
	public static final int TOTAL = 170;

	/**
	 * Sent together with TOTAL to the owner's client as the cinematic id and length.
	 */
	public static final int CINE_ID = 101;

	/**
	 * Horizontal distance from the centre to each pillar.
	 */
	private static final double PILLAR_RADIUS = 28.0; // 外周に立たせる
	private static final double SKY_HEIGHT = 28.0; // 空リングの高さ
	private static final float SKY_SCALE = 8.0f; // 空リングの大きさ
	/**
	 * The mob starts this far below s.y and ends exactly at s.y.
	 */
	private static final double RISE_DEPTH = 2.7; // 穴に潜っている沈降深さ
	private static final boolean USE_DARKNESS = false;

	/** 再生中のシーケンス(プレイヤーごとに1つ) */
	private static final List<Seq> RUNNING = new ArrayList<>();

	/**
	 * One running cutscene: fixed centre and facing, tick counter, spawned mob, and the mob's
	 * three flags saved before spawnImu overrides them, so rise and finish can put them back.
	 */
	private static final class Seq {
		ServerLevel sl;
		UUID owner;
		double x, y, z;
		float yaw;
		int t;
		Mob imu;
		boolean wasNoAi, wasInvulnerable, wasNoGravity;
	}

	/** 指定位置でシーケンス開始(同一プレイヤーの二重開始は拒否) */
	public static boolean begin(ServerLevel sl, Player owner, BlockPos pos) {
		// Linear scan by owner UUID; different players may run sequences at the same time.
		for (Seq s : RUNNING)
			if (s.owner.equals(owner.m_20148_()))
				return false; // 同一プレイヤーのみ二重禁止
		Seq s = new Seq();
		s.sl = sl;
		s.owner = owner.m_20148_();
		// Centres the sequence on the block's middle in x and z, and uses the block's bottom face
		// for y.
		s.x = pos.m_123341_() + 0.5;
		s.y = pos.m_123342_();
		s.z = pos.m_123343_() + 0.5;
		s.yaw = owner.m_146908_() + 180f; // Imuがプレイヤーの正面に立つように
		RUNNING.add(s);
		// The packet is sent only for ServerPlayer owners; the sequence still runs otherwise.
		if (owner instanceof ServerPlayer sp)
			AwakeningCinematicPacket.sendTo(sp, CINE_ID, TOTAL, "", s.x, s.y, s.z);
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SUMMON_CIRCLE, s.x, s.y + 0.02, s.z, 0f, FX_SCALE);
		return true;
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent e) {
		// Running only in the END phase advances each sequence exactly once per server tick.
		if (e.phase != TickEvent.Phase.END || RUNNING.isEmpty())
			return;
		// An explicit iterator lets finished entries be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<Seq> it = RUNNING.iterator();
		while (it.hasNext()) {
			Seq s = it.next();
			try {
				if (!tick(s)) {
					finish(s);
					it.remove();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				finish(s); // エラー時も後始末
				it.remove();
			}
		}
	}

	// ---------------- 演出ヘルパー ----------------

	private static void snd(Seq s, SoundEvent ev, float vol, float pitch) {
		s.sl.m_6263_(null, s.x, s.y, s.z, ev, SoundSource.HOSTILE, vol, pitch);
	}

	/** 着色ダストパーティクル */
	private static void dust(Seq s, double x, double y, double z, float r, float g, float b, float size, int n,
			double spread) {
		// Size is doubled before use; n particles scatter with the same spread on all three axes
		// and zero speed.
		s.sl.m_8767_(new DustParticleOptions(new Vector3f(r, g, b), size * 2f), x, y, z, n, spread, spread, spread, 0);
	}

	/** 地面リング(指定半径) */
	private static void ground(Seq s, double radius, int n, float r, float g, float b, float size, double dy) {
		for (int i = 0; i < n; i++) {
			// Spaces n points evenly around the circle, e.g. n = 4 puts them at 0, 90, 180 and 270
			// degrees.
			double a = Math.PI * 2 * i / n;
			dust(s, s.x + Math.cos(a) * radius, s.y + dy, s.z + Math.sin(a) * radius, r, g, b, size, 1, 0.02);
		}
	}

	/** ジグザグ稲妻(二重描画: 暗紫ベース＋赤ジッタ) */
	private static void bolt(Seq s, double x0, double y0, double z0, double x1, double y1, double z1, int segs) {
		double px = x0, py = y0, pz = z0;
		for (int i = 1; i <= segs; i++) {
			double f = (double) i / segs;
			// Interior joints move randomly by up to ±0.45 in x and z, but the last joint has no
			// jitter so the bolt ends exactly at its target. y is never jittered.
			double jx = i == segs ? 0 : (s.sl.m_213780_().m_188500_() - 0.5) * 0.9;
			double jz = i == segs ? 0 : (s.sl.m_213780_().m_188500_() - 0.5) * 0.9;
			double nx = x0 + (x1 - x0) * f + jx;
			double ny = y0 + (y1 - y0) * f;
			double nz = z0 + (z1 - z0) * f + jz;
			// Six interpolated points per segment, each getting dark dust; the even ones (k = 0,
			// 2, 4) add red dust, so three red points per segment.
			for (int k = 0; k < 6; k++) {
				double u = k / 6.0;
				double qx = px + (nx - px) * u, qy = py + (ny - py) * u, qz = pz + (nz - pz) * u;
				dust(s, qx, qy, qz, 0.03f, 0.0f, 0.06f, 1.7f, 1, 0.0);
				if (k % 2 == 0)
					dust(s, qx, qy, qz, 0.85f, 0.04f, 0.14f, 1.0f, 1, 0.07);
			}
			px = nx;
			py = ny;
			pz = nz;
		}
	}

	/** 中心から放射状な稲妻群 */
	private static void groundBolts(Seq s, int n, double radius) {
		for (int i = 0; i < n; i++) {
			double a = s.sl.m_213780_().m_188500_() * Math.PI * 2;
			// Flat bolts from just above the centre out to the given radius, in random directions.
			bolt(s, s.x, s.y + 0.15, s.z, s.x + Math.cos(a) * radius, s.y + 0.15, s.z + Math.sin(a) * radius, 6);
		}
	}

	/** 足元から上へ伸びる稲妻 */
	private static void skyBolts(Seq s, int n, double height) {
		for (int i = 0; i < n; i++) {
			double a = s.sl.m_213780_().m_188500_() * Math.PI * 2;
			// Starts 0.4 to 1.8 blocks from the centre and ends 0.6 further out at the given
			// height, so each bolt leans outward.
			double r = 0.4 + s.sl.m_213780_().m_188500_() * 1.4;
			bolt(s, s.x + Math.cos(a) * r, s.y + 0.1, s.z + Math.sin(a) * r, s.x + Math.cos(a) * (r + 0.6), s.y + height,
					s.z + Math.sin(a) * (r + 0.6), 7);
		}
	}

	/** 黒い火(DarkParticle群)を撒く */
	private static void blackFire(Seq s, double radius, int n) {
		for (int i = 0; i < n; i++) {
			double a = s.sl.m_213780_().m_188500_() * Math.PI * 2;
			double r = s.sl.m_213780_().m_188500_() * radius;
			s.sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					s.x + Math.cos(a) * r, s.y + 0.1, s.z + Math.sin(a) * r, 1, 0.1, 0.5, 0.1, 0.12);
		}
		// Big smoke appears on about 5% of calls.
		if (s.sl.m_213780_().m_188500_() < 0.05)
			s.sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(),
					s.x, s.y + 0.3, s.z, 4, radius * 0.4, 0.2, radius * 0.4, 0.06);
	}

	private static float outCubic(float x) {
		// Clamps x to [0,1], then eases out: fast at first and slow at the end, e.g. 0.5 gives 1 −
		// 0.125 = 0.875.
		x = Math.max(0f, Math.min(1f, x));
		return 1f - (1f - x) * (1f - x) * (1f - x);
	}

	// ---------------- main tick ----------------

	private static boolean tick(Seq s) {
		ServerLevel sl = s.sl;
		// Post-increment: the first call sees t = 0, and s.t already holds the next value.
		int t = s.t++;

		double ringR = 4.571428571428572;
		double starR = 3.357142857142857;
		double tipR = 7.000000000000001;

		// ===== 召喚陣(0-59) =====
		if (t == 0) {
			snd(s, SoundEvents.f_11859_, 1.4f, 0.5f);
			snd(s, SoundEvents.f_12563_, 0.5f, 0.4f);
		}
		if (t == 20)
			snd(s, SoundEvents.f_11736_, 1.0f, 0.5f);
		if (t == 26) {
			snd(s, SoundEvents.f_276532_, 1.4f, 0.6f);
		}
		if (t == 52)
			snd(s, SoundEvents.f_12326_, 1.2f, 0.7f);
		if (t == 54)
			snd(s, SoundEvents.f_11739_, 1.2f, 0.8f);
		if (t == 60) {
			snd(s, SoundEvents.f_11859_, 1.6f, 0.7f);
		}
		// 召喚陣の外周から黒いパーティクルが立ち上る(flash まで)
		if (t >= 22 && t < FLASH && t % 2 == 0) {
			double ta = sl.m_213780_().m_188500_() * Math.PI * 2;
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					s.x + Math.cos(ta) * ringR, s.y + 0.3, s.z + Math.sin(ta) * ringR,
					6, 0.15, 0.6, 0.15, 0.4);
		}
		if (t == 56)
			snd(s, SoundEvents.f_12090_, 1.6f, 0.4f);
		// ===== sky(60): 頭上に巨大リング出現 =====
		if (t == 60) {
			ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SKY_CIRCLE, s.x, s.y + SKY_HEIGHT, s.z, 0f, SKY_SCALE);
			snd(s, SoundEvents.f_11860_, 1.2f, 0.5f);
			snd(s, SoundEvents.f_215771_, 0.8f, 0.4f);
		}

		// ===== pillar(76-103): 外周ピラーと地鳴り =====
		for (int k = 0; k < PILLAR_TICKS.length; k++)
			if (t == PILLAR_TICKS[k])
				pillar(s, k);
		if (t == 76) {
			snd(s, SoundEvents.f_12376_, 1.5f, 0.6f);
		}
		// 地鳴りの間隔が詰まり、音程が上がっていく
		if (t >= 76 && t < FLASH) {
			// Rumbles fall where (t − 76) is a multiple of the beat, i.e. at t = 76, 94 and 103.
			// Pitch rises 0.012 per tick, reaching 0.6 + 27·0.012 = 0.924 at 103.
			int beat = t < 92 ? 18 : 9;
			if ((t - 76) % beat == 0)
				snd(s, SoundEvents.f_215762_, 2.0f, 0.6f + (t - 76) * 0.012f);
			// Every fourth tick from 88, pitch climbs from 0.5 at t = 88 to 1.625 at t = 100.
			if (t >= 88 && t % 4 == 0)
				snd(s, SoundEvents.f_11739_, 1.0f, 0.5f + 1.5f * (t - 88) / 16f);
			// 中心の黒い光柱が徐々に伸びる
			double beamH = 1 + (t - 76) * 0.5;
			for (int i = 0; i < 3; i++)
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), s.x,
						s.y + sl.m_213780_().m_188500_() * beamH, s.z, 1, 0.12, 0, 0.12, 0.01);
		}

		// ===== flash(104): 雷鳴 + Imu召喚 =====
		if (t == FLASH)
			flash(s, tipR);

		// ===== rise(105-140): Imu が穴から浮上 =====
		if (t > FLASH && t <= RISEN && s.imu != null) {
			// RISEN − FLASH is 36. At t = 113, x = 0.25 and k ≈ 0.578, so y ≈ s.y − 1.14; at t =
			// 140, k = 1 and y = s.y.
			float k = outCubic((t - FLASH) / (float) (RISEN - FLASH));
			// Position, facing and motion are overwritten every tick so the mob follows the curve
			// instead of its own movement.
			s.imu.m_7678_(s.x, s.y - RISE_DEPTH + RISE_DEPTH * k, s.z, s.yaw, 0);
			s.imu.m_5616_(s.yaw);
			s.imu.m_5618_(s.yaw);
			s.imu.m_20256_(Vec3.f_82478_);
			s.imu.f_19789_ = 0;
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					s.x, s.y + 0.2 + 2.2 * k, s.z, 14, 0.9, 1.0, 0.9, 0.25);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					s.x, s.y + 1.0, s.z, 12, 1.6, 1.4, 1.6, 0.9);
			if (t % 6 == 0)
				snd(s, SoundEvents.f_215762_, 2.2f, 0.5f);
			if (t % 4 == 0) {
				skyBolts(s, 2, 3 + 3 * k);
				groundBolts(s, 2, tipR * 0.8);
			}
			blackFire(s, 1.6, 6);
		}
		// rise runs on the same tick as the last curve step, snapping to the final spot.
		if (t == RISEN)
			rise(s);

		// ===== collapse(141-148) =====
		if (t > RISEN && t < COLLAPSE && t % 4 == 0)
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					s.x, s.y + 2.8, s.z, 8, 1.8, 0.6, 1.8, -0.3);
		if (t == COLLAPSE) {
			snd(s, SoundEvents.f_11738_, 1.4f, 0.5f);
			if (s.imu != null)
				ImuWings.unequip(s.imu); // 翼を外す
		}

		// The call at t = 170 returns false, so tick runs 171 times before finish.
		return t < TOTAL;
	}

	private static void pillar(Seq s, int k) {
		ServerLevel sl = s.sl;
		// Five slots 72 degrees apart, offset by the sequence yaw. With yaw 0, k = 0 gives −90
		// degrees, which puts the pillar 28 blocks toward negative z.
		double a = Math.toRadians(-90 + 72 * k) + Math.toRadians(s.yaw);
		double px = s.x + Math.cos(a) * PILLAR_RADIUS;
		double pz = s.z + Math.sin(a) * PILLAR_RADIUS;
		// Pillars sit on the surface height at their own column, which can differ from the
		// centre's y.
		int gy = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(px), (int) Math.floor(pz));
		// ピラーを地表に設置
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.ABYSS_PILLAR, px, gy, pz, 0f, 1.0f);
		// 着弾音＋地鳴り
		sl.m_6263_(null, px, gy, pz, SoundEvents.f_12089_, SoundSource.HOSTILE, 3.0f, 0.5f + 0.05f * k);
		sl.m_6263_(null, px, gy, pz, SoundEvents.f_12090_, SoundSource.HOSTILE, 3.0f, 0.4f);
		bolt(s, px, gy + 28.0, pz, px, gy, pz, 9); // 上空から叩きつける稲妻
		sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(), px, gy + 0.5, pz,
				1, 0.8, 0.2, 0.8, 0);
		for (int i = 0; i < 24; i++) {
			double fa = sl.m_213780_().m_188500_() * Math.PI * 2;
			double fr = sl.m_213780_().m_188500_() * 2.2;
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					px + Math.cos(fa) * fr, gy + 0.1, pz + Math.sin(fa) * fr, 1, 0.05, 0.6, 0.05, 0.1);
		}
	}

	private static void flash(Seq s, double tipR) {
		ServerLevel sl = s.sl;
		// 雷鳴
		snd(s, SoundEvents.f_11860_, 2.0f, 0.9f);
		snd(s, SoundEvents.f_215771_, 1.6f, 0.6f);
		snd(s, SoundEvents.f_12090_, 1.4f, 0.5f);
		// A failure while creating or adding the lightning is swallowed so the rest of the flash,
		// including the mob spawn, still happens.
		try {
			LightningBolt bolt = (LightningBolt) EntityType.f_20465_.m_20615_(sl);
			if (bolt != null) {
				bolt.m_6027_(s.x, s.y, s.z);
				bolt.m_20874_(true);
				sl.m_7967_(bolt);
			}
		} catch (Exception ignored) {
		}
		sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLASH_RED.get(),
				s.x, s.y + 1.0, s.z, 3, 0.2, 0.2, 0.2, 0);
		sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
				s.x, s.y + 1.0, s.z, 60, 1.8, 1.2, 1.8, 0.15);
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.ABYSS_PILLAR, s.x, s.y, s.z, 0f, 1.0f);
		groundBolts(s, 9, tipR);
		skyBolts(s, 5, 6.0);
		blackFire(s, 2.2, 30);
		// Imu を召喚
		spawnImu(s);
	}

	private static void spawnImu(Seq s) {
		ServerLevel sl = s.sl;
		// IMU_NPC を優先し、失敗したら minepiece の IMU を使う
		Mob imu = null;
		// An exception from IMU_NPC leaves imu null, which triggers the fallback; if both spawns
		// fail, s.imu stays null and every later mob step is skipped.
		try {
			imu = (Mob) ((EntityType) umpremakeModEntities.IMU_NPC.get())
					.m_262496_(sl, BlockPos.m_274561_(s.x, s.y, s.z), MobSpawnType.EVENT);
		} catch (Exception ignored) {
		}
		if (imu == null)
			imu = (Mob) ((EntityType) MinepieceModEntities.IMU.get())
					.m_262496_(sl, BlockPos.m_274561_(s.x, s.y, s.z), MobSpawnType.EVENT);
		if (imu == null)
			return;
		imu.m_21530_();
		// Saves three flags and then forces them true along with f_19794_. rise and finish restore
		// the saved values and reset f_19794_ to false.
		s.wasNoAi = imu.m_21525_();
		s.wasInvulnerable = imu.m_20147_();
		s.wasNoGravity = imu.m_20068_();
		imu.m_21557_(true);
		imu.m_20331_(true);
		imu.m_20242_(true);
		imu.f_19794_ = true;
		// 沈降状態(穴の下)で召喚
		imu.m_7678_(s.x, s.y - RISE_DEPTH, s.z, s.yaw, 0);
		s.imu = imu;
	}

	private static void rise(Seq s) {
		// 浮上完了: 元の状態に戻す
		if (s.imu == null)
			return;
		s.imu.m_7678_(s.x, s.y, s.z, s.yaw, 0);
		s.imu.f_19794_ = false;
		s.imu.m_20242_(s.wasNoGravity);
		s.imu.m_20331_(s.wasInvulnerable);
		s.imu.m_21557_(s.wasNoAi);
		// 翼を展開
		try {
			// A wing failure is swallowed so the closing effects still play.
			ImuWings.equip(s.imu, ImuWings.Mode.SPREAD);
		} catch (Exception ignored) {
		}
		snd(s, SoundEvents.f_215771_, 1.4f, 0.8f);
		groundBolts(s, 8, 4.8);
		skyBolts(s, 6, 7.0);
		blackFire(s, 2.6, 36);
	}

	private static void finish(Seq s) {
		// Restores the flags again only while m_6084_() holds, covering sequences that ended by
		// exception before rise.
		if (s.imu != null && s.imu.m_6084_()) {
			s.imu.f_19794_ = false;
			s.imu.m_20242_(s.wasNoGravity);
			s.imu.m_20331_(s.wasInvulnerable);
			s.imu.m_21557_(s.wasNoAi);
		}
		// The owner is found by UUID on the server's player list; if they are offline, the
		// MobEffects.f_19597_ removal is skipped.
		ServerPlayer sp = s.sl.m_7654_().m_6846_().m_11259_(s.owner);
		if (sp != null)
			sp.m_21195_(MobEffects.f_19597_);
	}
}
