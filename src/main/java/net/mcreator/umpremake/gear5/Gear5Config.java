/*
 * Holds Gear 5 tuning numbers as public static final constants grouped per ability, with a private
 * constructor so no instance is made. Each is a compile-time constant, so javac copies its value
 * into every class that reads it; after changing one, recompile those readers too.
 */
package net.mcreator.umpremake.gear5;

/**
 * Tunables for Gear 5 and its abilities.
 */
public final class Gear5Config {
	/**
	 * Shown code gives no use for this value, so nothing here fixes its range.
	 */
	public static final int GEAR5_AMP = 10;

	// how long the transformation lasts before reverting
	public static final int GEAR_DURATION = 3000;
	/**
	 * The giant form has its own, separate ATTACK and SPEED bonuses below.
	 */
	public static final double ATTACK_BONUS = 0.75;
	public static final double SPEED_BONUS = 0.45;

	// ── giant form ──
	public static final float GIANT_SCALE = 5.0f;
	/**
	 * Of the 3000 set for GEAR_DURATION, this is 700.
	 */
	public static final int GIANT_TICKS = 700;
	// how long the grow/shrink animation takes
	public static final int GROW_TICKS = 16;
	/**
	 * Set shorter than GROW_TICKS (10 against 16), so shrinking takes less time than growing.
	 */
	public static final int SHRINK_TICKS = 10;
	public static final double GIANT_ATTACK_BONUS = 0.5;
	public static final double GIANT_SPEED_BONUS = 0.6;
	/**
	 * Lies between 1 and GIANT_SCALE (5.0).
	 */
	public static final float FOOTSTEP_MIN_SCALE = 1.8f;
	public static final float FOOTSTEP_DAMAGE = 3.0f;

	// ── grab hand ──
	public static final double GRAB_RANGE = 52.0;
	public static final double GRAB_SPEED = 3.2;
	public static final float GRAB_HAND_SIZE = 3.0f;
	public static final double GRAB_HOMING_DEG = 10.0;
	public static final int GRIP_TICKS = 8;
	public static final int LIFT_TICKS = 16;
	public static final double LIFT_SPEED = 1.8;
	public static final int SQUEEZE_TICKS = 26;
	public static final float SQUEEZE_DAMAGE = 4.0f;
	public static final double SMASH_SPEED = 4.2;
	public static final float SMASH_HELD_DAMAGE = 14.0f;
	public static final double GRAB_IMPACT_RADIUS = 5.0;
	public static final float GRAB_IMPACT_DAMAGE = 20.0f;
	public static final double GRAB_WAVE_RADIUS = 11.0;
	public static final float GRAB_WAVE_DAMAGE = 10.0f;
	/**
	 * The grab block lists several stage lengths: GRIP 8, LIFT 16, SQUEEZE 26, HOLD 10. Their sum,
	 * 60, is under HAND_MAX_LIFETIME (320).
	 */
	public static final int HOLD_TICKS = 10;
	public static final double RETRACT_SPEED = 6.5;
	public static final int HAND_MAX_LIFETIME = 320;

	// ── slam ──
	public static final float SLAM_HAND_SIZE = 7.0f;
	public static final double SLAM_HEIGHT = 20.0;
	public static final int SLAM_WINDUP = 8;
	public static final double SLAM_SPEED = 5.0;
	public static final double SLAM_RANGE = 40.0;
	public static final double SLAM_RADIUS = 8.0;
	public static final float SLAM_DAMAGE = 34.0f;
	/**
	 * The slam wave reaches 2.5× SLAM_RADIUS (20 against 8) at a little over half of SLAM_DAMAGE
	 * (18 against 34).
	 */
	public static final double SLAM_WAVE_RADIUS = 20.0;
	public static final float SLAM_WAVE_DAMAGE = 18.0f;

	// ── stomp ──
	public static final double STOMP_RADIUS = 12.0;
	/**
	 * Nearly three times STOMP_RADIUS (34 against 12).
	 */
	public static final double STOMP_MAX_RADIUS = 34.0;
	public static final float STOMP_DAMAGE = 26.0f;
	public static final float STOMP_WAVE_DAMAGE = 16.0f;
	public static final int STOMP_GIANT_TICKS = 160;
	public static final int STOMP_GROW_ANIM_TICKS = 44;
	public static final int STOMP_GROW_TIMEOUT = 140;
	public static final double WAVE_SPEED = 1.7;
	public static final int WAVE_MAX_BLOCKS = 90;
	public static final int WAVE_BLOCKS_PER_TICK = 2;

	// ── gatling ──
	public static final int GATLING_TICKS = 44;
	public static final int GATLING_INTERVAL = 1;
	public static final float PUNCH_SIZE = 1.7f;
	public static final float GATLING_SHIFT_MUL = 3.0f;
	public static final double PUNCH_SPEED = 4.6;
	public static final double PUNCH_RANGE = 30.0;
	public static final float PUNCH_DAMAGE = 5.0f;
	public static final double PUNCH_KNOCKBACK = 0.9;
	/**
	 * Caps the gatling punches; PUNCH_DAMAGE is 5 each.
	 */
	public static final int PUNCH_MAX_CONCURRENT = 12;
	public static final float GATLING_SPREAD = 0.13f;

	// ── rocket ──
	public static final int ROCKET_TICKS = 14;
	public static final double ROCKET_SPEED = 2.4;
	public static final double ROCKET_HIT_RADIUS = 2.4;
	public static final float ROCKET_TICK_DAMAGE = 6.0f;
	public static final float ROCKET_END_DAMAGE = 16.0f;
	public static final double ROCKET_END_RADIUS = 6.0;

	// ── whip ──
	public static final int WHIP_TICKS = 16;
	public static final double WHIP_REACH = 9.0;
	public static final float WHIP_DAMAGE = 22.0f;
	public static final double WHIP_KNOCKBACK = 1.6;

	// ── kaminari ──
	public static final double KAMINARI_RANGE = 48.0;
	public static final int KAMINARI_GROW_TICKS = 40;
	public static final int KAMINARI_THROW_TICKS = 16;
	public static final int KAMINARI_FLIGHT_TICKS = 32;
	public static final double KAMINARI_FLIGHT_SPEED = 2.6;
	public static final int KAMINARI_HEIGHT = 40;
	public static final float KAMINARI_BOLT_LEN = 5.0f;
	public static final float KAMINARI_BOLT_GROW = 4.0f;
	public static final double KAMINARI_BOLT_FALL = 4.5;
	public static final float KAMINARI_PATH_DAMAGE = 8.0f;
	public static final double KAMINARI_RADIUS = 10.0;
	public static final double KAMINARI_AIM_RANGE = 120.0;
	public static final double KAMINARI_AIM_MAX_HORIZ = 64.0;
	public static final double KAMINARI_AIM_ASSIST = 3.0;
	public static final double KAMINARI_AIM_SMOOTH = 0.35;
	public static final double KAMINARI_APEX_LEAN = 12.0;
	public static final int KAMINARI_CHARGE_TICKS = 70;
	public static final float KAMINARI_BOLT_BIG = 24.0f;
	public static final float KAMINARI_HAND_MUL = 4.0f;
	public static final float KAMINARI_HAND_SMALL = 1.5f;
	public static final int KAMINARI_SWELL_TICKS = 50;
	/**
	 * The largest damage value in the kaminari block; its wave deals 16 out to 16 blocks.
	 */
	public static final float KAMINARI_DAMAGE = 70.0f;
	public static final double KAMINARI_WAVE_RADIUS = 16.0;
	public static final float KAMINARI_WAVE_DAMAGE = 16.0f;

	// ── fist ──
	public static final float FIST_SIZE = 40.0f;
	public static final double FIST_HEIGHT = 58.0;
	public static final int FIST_WINDUP = 70;
	public static final double FIST_SPEED = 1.8;
	public static final double FIST_RANGE = 64.0;
	public static final double FIST_AIM_ASSIST = 6.0;

	/**
	 * The fist wave radius of 60 is twice this, at less than half the damage (40 against 90).
	 */
	public static final double FIST_RADIUS = 30.0;
	public static final float FIST_DAMAGE = 90.0f;
	public static final double FIST_WAVE_RADIUS = 60.0;
	public static final float FIST_WAVE_DAMAGE = 40.0f;
	public static final int FIST_CRATER_RADIUS = 14;

	// ── bajrang rise ──
	public static final double BAJRANG_RISE = 50.0;
	public static final double BAJRANG_HAND_ABOVE = 26.0;
	public static final float BAJRANG_HAND_FORWARD = 0.8f;
	public static final double BAJRANG_RISE_SPEED = 1.4;
	public static final int BAJRANG_TIMEOUT = 400;

	// ── cooldowns ──
	public static final int CD_FIST = 200;
	public static final int CD_GATLING = 80;
	public static final int CD_ROCKET = 60;
	public static final int CD_WHIP = 90;
	public static final int CD_KAMINARI = 160;
	public static final int CD_GRAB = 50;
	public static final int CD_GIGANT = 60;
	public static final int CD_STOMP = 40;
	public static final int CD_SLAM = 70;

	private Gear5Config() {
	}
}
