package net.mcreator.umpremake.advancement;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.init.MinepieceModSounds;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.network.AwakeningCinematicPacket;
import net.mcreator.umpremake.util.AwakenedTerrain;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.block.Block;

/**
 * Server-driven awakening <b>cinematic</b>: a fruit-themed particle helix, inward
 * gathering, a rising pillar, shock rings and heartbeats around the player, then a
 * lightning finale with a push-back and a short afterglow.
 */
public final class AwakeningCinematic {

	private AwakeningCinematic() {
	}

	public static final String CINE_START_KEY = "umpremake_awaken_cine_start";
	public static final String CINE_FRUIT_KEY = "umpremake_awaken_cine_fruit";

	/**
	 * Display name set by {@link #startGeneric} for fruits without a built-in element;
	 * sent to the client together with the cinematic packet.
	 */
	public static final String CINE_NAME_KEY = "umpremake_awaken_cine_name";

	// - DURATION: length of the main arc in ticks
	// - FINALE_KEY: a one-shot guard so the finale (pose release, lightning) plays
	// once instead of on every afterglow tick
	private static final long DURATION = 100L;
	/**
	 * Trailing ticks AFTER the main arc, during which fading rings and particles
	 * drifting down keep playing.
	 */
	private static final long AFTERGLOW = 26L;

	// -- Awakening breath --
	// A pause between the gathering and the final surge: the inward gathering stops
	// at BREATH_A, and from BREATH_B the sky beam and fast-expanding rings run until
	// the finale.
	private static final long BREATH_A = 76L; // gathering stops, charge-up sound
	private static final long BREATH_B = 86L; // the final surge begins
	/**
	 * (Unused) title mode switch.
	 */
	private static final boolean VANILLA_TITLES = false;

	private static final String FINALE_KEY = "umpremake_awaken_cine_fin";

	// -- Pose values written to the two animation attributes during the arc --
	// Mera -16/0, Gura -20/1, Ito -4/2, Mochi -10/1.
	private static final double MERA_POSE_1 = -16.0;
	private static final double MERA_POSE_2 = 0.0;
	private static final double GURA_POSE_1 = -20.0;
	private static final double GURA_POSE_2 = 1.0;
	private static final double ITO_POSE_1 = -4.0;
	private static final double ITO_POSE_2 = 2.0;
	private static final double MOCHI_POSE_1 = -10.0;
	private static final double MOCHI_POSE_2 = 1.0;

	/** True while a cinematic is active. */
	public static boolean isRunning(ServerPlayer sp) {
		// Both keys are checked so that a missing or negative start time is never reported as a
		// running cinematic.
		return sp != null && sp.getPersistentData().m_128441_(CINE_START_KEY) && sp.getPersistentData().m_128454_(CINE_START_KEY) >= 0L;
	}

	private static void clear(ServerPlayer sp) {
		sp.getPersistentData().m_128473_(CINE_START_KEY);
		sp.getPersistentData().m_128473_(CINE_FRUIT_KEY);
		sp.getPersistentData().m_128473_(CINE_NAME_KEY);
		sp.getPersistentData().m_128473_(FINALE_KEY);
	}

	/** Starts the cinematic with the fruit whose element should be shown. */
	public static void start(ServerPlayer sp, int fruit) {
		if (sp == null || sp.m_9236_().m_5776_())
			return;
		if (!(sp.m_9236_() instanceof ServerLevel sl))
			return;

		// Heals half of max health, capped at max. For example, with max 20 and health 8, the
		// player ends at 18.
		sp.m_21153_(Math.min(sp.m_21233_(), sp.m_21223_() + sp.m_21233_() * 0.5f));
		sp.m_7311_(0);
		// Resistance, a short lift, slow falling and heavy slowness hold the player in place.
		sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 3, false, false));
		sp.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 50, 1, false, false));
		sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 150, 0, false, false));
		sp.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 110, 6, false, false));

		// Apply the fruit's pose; tick() keeps it applied for the whole arc.
		applyPose(sl, sp, fruit);

		// The start time doubles as the running marker. isRunning and tick both treat a negative
		// value as not running.
		sp.getPersistentData().m_128356_(CINE_START_KEY, sl.m_46467_());
		sp.getPersistentData().m_128405_(CINE_FRUIT_KEY, fruit);
		// Tell the client the cinematic has started: fruit, length in ticks and display name.
		AwakeningCinematicPacket.sendTo(sp, fruit, (int) DURATION,
				sp.getPersistentData().m_128461_(CINE_NAME_KEY));

		// Title text for the awakened fruit.
		String name = fruit == 2 ? "§bGura Gura no Mi"
				: fruit == 3 ? "§fIto Ito no Mi"
				: fruit == 4 ? "§dMochi Mochi no Mi"
				: fruit == 6 ? "§e" + sp.getPersistentData().m_128461_(CINE_NAME_KEY) : "§cMera Mera no Mi";

		// Opening boom.
		sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), (SoundEvent) MinepieceModSounds.HAKI_HAOSHOKU.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
		sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), (SoundEvent) MinepieceModSounds.THUNDER_IMPACT.get(), SoundSource.PLAYERS, 1.2f, 0.8f);
		sl.m_5594_(null, sp.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);
		sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 0.5f);
		sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 0.5f);

		// Opening burst, push-back of nearby entities and a first ring.
		sl.m_8767_(ParticleTypes.f_123747_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 2, 0.0, 0.0, 0.0, 0.0);
		// Push-back within 8 blocks at the start. The finale pushes within 10 blocks, with a
		// weaker push.
		AwakeningEffects.shove(sl, sp, sp.m_20182_(), 8.0, 2.2, 1.0);
		sl.m_8767_(ParticleTypes.f_123810_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 60, 0.6, 1.2, 0.6, 0.12);
		ring(sl, sp, fruit, 3.0);
	}

	/** Starts the cinematic for a fruit without a built-in element; the given
	 *  name (or "Devil Fruit") is used as the title. */
	public static void startGeneric(ServerPlayer sp, String name) {
		if (sp == null)
			return;
		// An empty or null name falls back to "Devil Fruit", so the title never ends up blank.
		sp.getPersistentData().m_128359_(CINE_NAME_KEY, name != null && !name.isEmpty() ? name : "Devil Fruit");
		// Id 6 picks the fallback branch of every particle switch and the Mera pose values.
		start(sp, 6); // fruit id 6 = named fruit without a built-in element
	}

	/**
	 * Drives the cinematic each tick. Returns false once the cinematic has ended or
	 * is not running.
	 */
	public static boolean tick(ServerPlayer sp) {
		// A dead or missing player loses all cinematic state at once, so a respawned player does
		// not resume it.
		if (sp == null || !sp.m_6084_()) { // missing or dead player: drop the cinematic
			if (sp != null)
				clear(sp);
			return false;
		}
		if (!sp.getPersistentData().m_128441_(CINE_START_KEY))
			return false;
		long start = sp.getPersistentData().m_128454_(CINE_START_KEY);
		// A negative start time is never written by start(), so any such value is treated as
		// corrupt and cleared.
		if (start < 0L) { // invalid start time
			clear(sp);
			return false;
		}
		// Returning true keeps the stored keys, so the cinematic resumes on the next tick that has
		// a server level.
		if (!(sp.m_9236_() instanceof ServerLevel sl))
			return true;

		// Elapsed is measured against the level's game time stored by start(), so the whole
		// schedule is counted in game ticks from that moment.
		long elapsed = sl.m_46467_() - start;
		int fruit = sp.getPersistentData().m_128451_(CINE_FRUIT_KEY);
		// Only ids 1, 2, 3, 4 and 6 are accepted from the stored key. Anything else is taken from
		// AwakeningProgression, where 6 is not accepted. So the named-fruit mode can only come
		// from startGeneric.
		if (fruit != 1 && fruit != 2 && fruit != 3 && fruit != 4 && fruit != 6) {
			fruit = AwakeningProgression.fruitOf(sp);
			if (fruit != 1 && fruit != 2 && fruit != 3 && fruit != 4)
				fruit = 1; // other fruits fall back to the flame element
		}

		if (elapsed >= DURATION) { // finale once, then the afterglow
			// The flag is checked and written in the same tick, so the finale runs on the first
			// tick where elapsed reaches DURATION. It still runs exactly once even if that tick
			// lands later than 100, because the check is ">=" rather than "==".
			if (!sp.getPersistentData().m_128471_(FINALE_KEY)) { // flag BEFORE the finale so it never repeats
				sp.getPersistentData().m_128379_(FINALE_KEY, true);
				finale(sl, sp, fruit);
			}
			// With DURATION 100 and AFTERGLOW 26, afterglow receives a = 0..25 on elapsed
			// 100..125. Elapsed 126 clears every key and ends the cinematic.
			if (elapsed >= DURATION + AFTERGLOW) {
				clear(sp);
				return false;
			}
			afterglow(sl, sp, fruit, elapsed - DURATION);
			return true;
		}

		// -- awakening breath: a short pause before the final surge --
		boolean draw = elapsed >= BREATH_A && elapsed < BREATH_B; // no gathering, no rings
		// The gather and ring phase ends at 76, the breath covers 76..85, and the surge covers
		// 86..99.
		boolean flare = elapsed >= BREATH_B; // the final surge
		helix(sl, sp, fruit, elapsed); // two-arm helix around the player, always running
		// Particles drawn in toward the chest, except during the breath.
		if (!draw) {
			gather(sl, sp, fruit, elapsed);
		}
		// A column of element particles rising from the feet.
		pillar(sl, sp, fruit, elapsed);
		if (flare) {
			skyBeam(sl, sp, fruit, elapsed); // beam rising into the sky during the surge
		}
		// Equality with BREATH_A means the charge-up sound plays only on the single tick that
		// opens the breath.
		if (elapsed == BREATH_A) { // charge-up sound as the breath begins
			sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2f, 0.5f);
		} else if (flare) {
			if (elapsed % 2 == 0) { // fast-expanding rings with rising pitch
				// Rings fire on even ticks 86..98. Here f runs from 0 to (98-86)/14 ≈ 0.86, so the
				// pitch climbs from 0.5 to about 1.79. The radius grows from 2.0 to 8.0.
				float f = (elapsed - BREATH_B) / (float) (DURATION - BREATH_B);
				ring(sl, sp, fruit, 2.0 + (elapsed - BREATH_B) * 0.5);
				sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1f, 0.5f + f * 1.5f);
			}
		} else if (!draw) { // thunder + rings only in the gather phase
			// Rings fall at ticks 10, 20, 30 and 40, then every 5 ticks from 50 to 75. Tick 0 is
			// excluded because start() already emitted a 3.0-block ring.
			int ringEvery = elapsed < 50 ? 10 : 5; // rings speed up after tick 50
			if (elapsed > 0 && elapsed % ringEvery == 0) {
				// The radius is 2.6 at tick 10 and 6.5 at tick 75.
				ring(sl, sp, fruit, 2.0 + elapsed * 0.06);
				sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), (SoundEvent) MinepieceModSounds.THUNDER_IMPACT.get(), SoundSource.PLAYERS, 0.8f,
						0.9f + sl.m_213780_().m_188501_() * 0.2f);
			}

			// Dual heartbeats (lub-dub) once a second, louder as the arc progresses.
			if (elapsed % 20 == 0) {
				heartbeat(sl, sp, 0.5f + progress(elapsed) * 0.7f, 1.0f); // lub
			} else if (elapsed % 20 == 4) {
				heartbeat(sl, sp, 0.4f + progress(elapsed) * 0.6f, 0.75f); // dub
			}
		}
		// The pose is re-applied on every arc tick. Anything that overwrites the animation
		// attributes mid-arc is therefore undone on the next tick.
		applyPose(sl, sp, fruit); // keep the pose applied for the whole arc
		return true;
	}

	/**
	 * Clamped to 1.0 so callers never scale past the full arc. Within the arc it only reaches
	 * 0.99.
	 */
	private static float progress(long elapsed) {
		return Math.min(1.0f, elapsed / (float) DURATION);
	}

	/**
	 * Particles spawned 5-8 blocks around the player and sent toward the chest;
	 * more of them each tick as the arc progresses.
	 */
	private static void gather(ServerLevel sl, ServerPlayer sp, int fruit, long elapsed) {
		// tick() already skips gather from BREATH_A on, so this guard only matters if gather is
		// called from elsewhere.
		if (elapsed > BREATH_B - 1)
			return; // nothing gathers once the surge begins
		boolean fl = fruit == 1, th = fruit == 3, rb = fruit == 4;
		float t = progress(elapsed);
		// The count is 3 at tick 0 and reaches 3 + (int)(0.75 * 5) = 6 at tick 75.
		int n = 3 + (int) (t * 5); // swelling intake
		for (int i = 0; i < n; i++) {
			double a = sl.m_213780_().m_188500_() * Math.PI * 2;
			double rr = 5 + sl.m_213780_().m_188500_() * 3;
			// dy lies between -0.9 and 2.1, so spawns sit mostly above chest height.
			double dy = (sl.m_213780_().m_188500_() - 0.3) * 3;
			double x = sp.m_20185_() + Math.cos(a) * rr, z = sp.m_20189_() + Math.sin(a) * rr, y = sp.m_20186_() + 1 + dy;
			// Each particle gets 12% of its offset to the chest as velocity. With count 0, the
			// dx/dy/dz arguments act as a direction and the last argument as speed, rather than as
			// a spread.
			double vx = (sp.m_20185_() - x) * 0.12, vy = (sp.m_20186_() + 1 - y) * 0.12, vz = (sp.m_20189_() - z) * 0.12;
			if (fl) {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), x, y, z, 0, vx, vy, vz, 1);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), x, y, z, 0, vx, vy, vz, 1);
			} else if (th) {
				sl.m_8767_((SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get(), x, y, z, 0, vx, vy, vz, 1);
			} else if (rb) {
				sl.m_8767_(ParticleTypes.f_123796_, x, y, z, 0, vx, vy, vz, 1);
			} else {
				sl.m_8767_(ParticleTypes.f_123810_, x, y, z, 0, vx, vy, vz, 1);
			}
		}
	}

	/**
	 * A column of element particles close around the player's feet, starting at
	 * tick 20 and growing from 3 to 14 blocks tall over the arc, with one core
	 * particle riding up the middle.
	 */
	private static void pillar(ServerLevel sl, ServerPlayer sp, int fruit, long elapsed) {
		// The column starts only after the first second of the arc.
		if (elapsed < 20)
			return;
		boolean fl = fruit == 1, th = fruit == 3, rb = fruit == 4;
		double t = progress(elapsed);
		// The column first appears at tick 20, where maxH = 3 + 0.2 * 11 = 5.2. It reaches about
		// 13.9 at tick 99.
		double maxH = 3 + t * 11; // the column GROWS with the build-up
		int n = 6;
		for (int i = 0; i < n; i++) {
			double y = sp.m_20186_() + sl.m_213780_().m_188500_() * maxH;
			double a = sl.m_213780_().m_188500_() * Math.PI * 2;
			double rr = 0.4 + sl.m_213780_().m_188500_() * 0.5;
			double x = sp.m_20185_() + Math.cos(a) * rr, z = sp.m_20189_() + Math.sin(a) * rr;
			if (fl) {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), x, y, z, 1, 0.05, 0, 0.05, 0.25);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), x, y, z, 1, 0.05, 0, 0.05, 0.25);
			} else if (th) {
				sl.m_8767_((SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get(), x, y, z, 1, 0.05, 0, 0.05, 0.2);
			} else if (rb) {
				sl.m_8767_(ParticleTypes.f_123796_, x, y, z, 1, 0.05, 0, 0.05, 0.2);
			} else {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(), x, y, z, 1, 0.05, 0, 0.05, 0.2);
			}
		}
		// a core particle rides the column up
		sl.m_8767_(ParticleTypes.f_123810_, sp.m_20185_(), sp.m_20186_() + sl.m_213780_().m_188500_() * maxH, sp.m_20189_(), 1, 0.1, 0, 0.1, 0.05);
	}

	/**
	 * The beam ignores the fruit and always uses the same particle for every element.
	 */
	private static void skyBeam(ServerLevel sl, ServerPlayer sp, int fruit, long elapsed) {
		double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
		// a thin column of particles up to 40 blocks above the player
		for (int i = 0; i < 8; i++) {
			double sy = y + sl.m_213780_().m_188500_() * 40;
			sl.m_8767_(ParticleTypes.f_123810_, x, sy, z, 1, 0.12, 0, 0.12, 0.02);
		}
	}

	/** A short epilogue after the arc: three fading rings and particles drifting down. */
	private static void afterglow(ServerLevel sl, ServerPlayer sp, int fruit, long a) {
		// Fading shockwave rings.
		if (a == 3 || a == 7 || a == 12) {
			// Afterglow rings have radii of 9.3, 13.7 and 19.2. Their volumes are 0.71, 0.59 and
			// 0.44, and their pitches are 1.19, 1.31 and 1.46.
			ring(sl, sp, fruit, 6.0 + a * 1.1);
			sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f - a * 0.03f, 1.1f + a * 0.03f);
		}
		// Particles drifting down over the whole area.
		if (a % 2 == 0) {
			// A negative speed sends the particles drifting downward over an 8-by-8 area centred 6
			// blocks up.
			sl.m_8767_(ParticleTypes.f_123810_, sp.m_20185_(), sp.m_20186_() + 6, sp.m_20189_(), 6, 4.0, 0.5, 4.0, -0.05);
		}
	}

	/**
	 * Emits this tick's two-arm helix: the arms orbit the player on a slowly
	 * widening radius and climb through a repeating 7-block loop.
	 */
	private static void helix(ServerLevel sl, ServerPlayer sp, int fruit, long elapsed) {
		double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
		// The radius widens from 1.2 at tick 0 to about 4.67 at tick 99.
		double r = 1.2 + elapsed * 0.035; // gently widening radius
		boolean fl = fruit == 1, th = fruit == 3, rb = fruit == 4;
		for (int arm = 0; arm < 2; arm++) {
			// The arms are offset by PI radians, so they always sit on opposite sides of the
			// player.
			double ang = elapsed * 0.30 + arm * Math.PI;
			// At 0.12 blocks per tick, each arm climbs the 7-block loop in about 58 ticks before
			// wrapping to the feet.
			double ripple = (elapsed * 0.12 + arm * 3.5) % 7.0; // arms offset by half the loop height
			double vy = y + ripple, vx = x + Math.cos(ang) * r, vz = z + Math.sin(ang) * r;
			if (fl) {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), vx, vy, vz, 3, 0.15, 0.3, 0.15, 0.04);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), vx, vy, vz, 3, 0.15, 0.3, 0.15, 0.04);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), vx, vy, vz, 2, 0.15, 0.3, 0.15, 0.02);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(), vx, vy, vz, 1, 0.2, 0.4, 0.2, 0.03);
				if (elapsed % 3 == 0)
					sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_MAGMA.get(), vx, vy, vz, 1, 0.2, 0.3, 0.2, 0.02);
			} else if (th) {
				sl.m_8767_((SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get(), vx, vy, vz, 4, 0.15, 0.3, 0.15, 0.05);
				sl.m_8767_(ParticleTypes.f_123810_, vx, vy, vz, 1, 0.1, 0.3, 0.1, 0.03);
				if (elapsed % 3 == 0)
					sl.m_8767_((SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get(), vx, vy, vz, 3, 0.3, 0.4, 0.3, 0.08);
			} else if (rb) {
				sl.m_8767_(ParticleTypes.f_123796_, vx, vy, vz, 3, 0.15, 0.3, 0.15, 0.04);
				sl.m_8767_(ParticleTypes.f_123754_, vx, vy, vz, 2, 0.15, 0.3, 0.15, 0.05);
				if (elapsed % 3 == 0)
					sl.m_8767_(ParticleTypes.f_123796_, vx, vy, vz, 2, 0.25, 0.35, 0.25, 0.06);
			} else {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL.get(), vx, vy, vz, 3, 0.15, 0.3, 0.15, 0.05);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(), vx, vy, vz, 2, 0.15, 0.2, 0.15, 0.02);
				sl.m_8767_(ParticleTypes.f_123810_, vx, vy, vz, 1, 0.1, 0.3, 0.1, 0.03);
				if (elapsed % 3 == 0)
					sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(), vx, vy, vz, 1, 0.2, 0.3, 0.2, 0.03);
			}
		}
	}

	/** Emits an element-coloured shockwave ring around the player. */
	private static void ring(ServerLevel sl, ServerPlayer sp, int fruit, double radius) {
		int n = 20;
		boolean fl = fruit == 1, th = fruit == 3, rb = fruit == 4;
		for (int i = 0; i < n; i++) {
			double a = (Math.PI * 2) * i / n;
			double x = sp.m_20185_() + Math.cos(a) * radius, z = sp.m_20189_() + Math.sin(a) * radius, y = sp.m_20186_() + 0.3;
			if (fl) {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), x, y, z, 2, 0.1, 0.3, 0.1, 0.03);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), x, y, z, 2, 0.1, 0.3, 0.1, 0.03);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(), x, y + 0.4, z, 1, 0.1, 0.4, 0.1, 0.04);
			} else if (th) {
				sl.m_8767_((SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get(), x, y, z, 3, 0.1, 0.3, 0.1, 0.04);
				sl.m_8767_(ParticleTypes.f_123810_, x, y + 0.4, z, 1, 0.1, 0.4, 0.1, 0.03);
			} else if (rb) {
				sl.m_8767_(ParticleTypes.f_123796_, x, y, z, 3, 0.1, 0.3, 0.1, 0.03);
				sl.m_8767_(ParticleTypes.f_123754_, x, y + 0.4, z, 2, 0.1, 0.4, 0.1, 0.05);
			} else {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(), x, y, z, 2, 0.1, 0.2, 0.1, 0.02);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL.get(), x, y + 0.4, z, 1, 0.1, 0.4, 0.1, 0.05);
			}
		}
	}

	/**
	 * The finale: releases the pose, strikes a visual-only lightning bolt, bursts
	 * element particles in a ring, pushes nearby entities away and, for Mera, Ito
	 * and Mochi, changes the terrain around the player.
	 */
	private static void finale(ServerLevel sl, ServerPlayer sp, int fruit) {
		boolean fl = fruit == 1, th = fruit == 3, rb = fruit == 4;

		// The pose is released before the lightning, so the finale's visuals play with the player
		// out of the held pose.
		releasePose(sl, sp, fruit);
		try {
			LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
			if (bolt != null) {
				bolt.m_6027_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
				// The bolt is flagged visual-only, so it adds light and sound without the damage
				// or fire of a normal strike.
				bolt.m_20874_(true);
				sl.m_7967_(bolt);
			}
		} catch (Exception ignored) {
		} // visual-only lightning; never let a spawn failure break the finale

		sl.m_8767_(ParticleTypes.f_123812_, sp.m_20185_(), sp.m_20186_() + 0.5, sp.m_20189_(), 1, 0, 0, 0, 0);
		sl.m_8767_(ParticleTypes.f_123747_, sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(), 3, 0.2, 0.2, 0.2, 0);
		sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.6f, 0.8f);

		// Element-themed burst + shockwave ring.
		double x = sp.m_20185_(), y = sp.m_20186_() + 1, z = sp.m_20189_();
		sl.m_8767_(ParticleTypes.f_123810_, x, y, z, 80, 1.0, 1.5, 1.0, 0.15);
		for (int i = 0; i < 24; i++) {
			double a = (Math.PI * 2) * i / 24;
			double rx = x + Math.cos(a) * 5, rz = z + Math.sin(a) * 5;
			if (fl) {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), rx, y, rz, 3, 0.2, 0.5, 0.2, 0.05);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), rx, y, rz, 3, 0.2, 0.5, 0.2, 0.05);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_MAGMA.get(), rx, y, rz, 2, 0.2, 0.4, 0.2, 0.04);
			} else if (th) {
				sl.m_8767_((SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get(), rx, y, rz, 4, 0.3, 0.5, 0.3, 0.06);
				sl.m_8767_(ParticleTypes.f_123810_, rx, y, rz, 2, 0.2, 0.3, 0.2, 0.04);
			} else if (rb) {
				sl.m_8767_(ParticleTypes.f_123796_, rx, y, rz, 4, 0.3, 0.5, 0.3, 0.05);
				sl.m_8767_(ParticleTypes.f_123754_, rx, y, rz, 3, 0.3, 0.5, 0.3, 0.07);
			} else {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS.get(), rx, y, rz, 3, 0.3, 0.5, 0.3, 0.06);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(), rx, y, rz, 2, 0.2, 0.3, 0.2, 0.03);
			}
		}

		// Shockwave knock-back: push nearby entities outward.
		AwakeningEffects.shove(sl, sp, sp.m_20182_(), 10.0, 1.6, 0.8);

		// Release boom: the Haki detonation + a heavy impact.
		sl.m_6263_(null, x, y, z, (SoundEvent) MinepieceModSounds.HAKI_HAOSHOKU.get(), SoundSource.PLAYERS, 1.5f, 0.9f);
		sl.m_6263_(null, x, y, z, (SoundEvent) MinepieceModSounds.THUNDER_IMPACT.get(), SoundSource.PLAYERS, 1.5f, 0.7f);

		// Terrain around the player: Mera scorches and ignites the ground, Ito and
		// Mochi scatter their blocks; other fruits leave it untouched.
		if (fl) {
			// The same radius is used for scorching and ignition, so fires only start inside the
			// scorched area.
			double smRadius = 6.0;
			AwakeningEffects.scorchGround(sl, sp.m_20182_(), smRadius, 200);
			AwakeningEffects.igniteGround(sl, sp.m_20182_(), smRadius, 12);
		} else if (th) {
			AwakenedTerrain.burst(sl, sp.m_20182_(), 6.0, (Block) umpremakeModBlocks.STRING_BLOCK.get(), 96);
		} else if (rb) {
			AwakenedTerrain.burst(sl, sp.m_20182_(), 6.0, (Block) umpremakeModBlocks.MOCHI_BLOCK.get(), 96);
		}
	}

	/**
	 * Writes the fruit's pose values to the two animation attributes (where the
	 * player has them) and plays the animation.
	 */
	private static void applyPose(ServerLevel sl, ServerPlayer sp, int fruit) {
		try {
			double a1 = MERA_POSE_1;
			double a2 = MERA_POSE_2;
			if (fruit == 2) {
				a1 = GURA_POSE_1;
				a2 = GURA_POSE_2;
			} else if (fruit == 3) {
				a1 = ITO_POSE_1;
				a2 = ITO_POSE_2;
			} else if (fruit == 4) {
				a1 = MOCHI_POSE_1;
				a2 = MOCHI_POSE_2;
			}
			// Each attribute is written only if the player's attribute map has it, so players
			// without these attributes are skipped instead of failing.
			if (sp.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get())) {
				sp.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(a1);
			}
			if (sp.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get())) {
				sp.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(a2);
			}
			// Any exception from the pose or animation is swallowed, so a pose failure never stops
			// a tick of the cinematic.
			PlayAnimationProcedure.execute(sl, sp);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Resets both animation attributes to 0, but only while ANIMATION_1 still holds
	 * this fruit's pose value, so a pose set by something else is left alone.
	 */
	private static void releasePose(ServerLevel sl, ServerPlayer sp, int fruit) {
		try {
			double a1 = MERA_POSE_1;
			if (fruit == 2) {
				a1 = GURA_POSE_1;
			} else if (fruit == 3) {
				a1 = ITO_POSE_1;
			} else if (fruit == 4) {
				a1 = MOCHI_POSE_1;
			}
			AttributeInstance attr = sp.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
			// An exact double comparison is reliable here because the value compared is the same
			// constant that applyPose wrote. Any other value means another effect owns the pose,
			// and it is left untouched.
			if (attr == null || attr.m_22115_() != a1) {
				return;
			}
			attr.m_22100_(0.0);
			if (sp.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get())) {
				sp.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0.0);
			}
			PlayAnimationProcedure.execute(sl, sp);
		} catch (Exception ignored) {
		}
	}

	/** A single heartbeat sound at chest height. */
	private static void heartbeat(ServerLevel sl, ServerPlayer sp, float volume, float pitch) {
		sl.m_6263_(null, sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(), SoundEvents.f_215762_, SoundSource.PLAYERS, volume, pitch);
	}
}
