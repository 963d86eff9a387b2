package net.mcreator.umpremake.redhawk;

/**
 * Tunables for RED HAWK: wind-up, flight, retraction and impact.
 */
public final class RedHawkConfig {
    /**
     * Constants only.
     */
    private RedHawkConfig() {}

    // ======================== Launch / wind-up pose ===========================
    public static final int WIND_TICKS = 10;
    /**
     * Hold cap in ticks; 120 ticks is 6 seconds at 20 ticks per second.
     */
    public static final int MAX_HOLD_TICKS = 120;
    /** Wind-up distance. */
    public static final double WIND_DIST = 12.0;
    /** Wind-up drop: 0 = no drop. */
    public static final double WIND_DROP = 0.0;

    // ============================= Impact ======================================
    public static final double DAMAGE = 26.0;
    /**
     * Impact values; BREAK_RADIUS and IMPACT_RADIUS are in blocks.
     */
    public static final double KNOCKBACK = 2.0;
    public static final int BURN_SECONDS = 6;
    public static final boolean GROUND_FIRE = true;
    public static final int GROUND_FIRE_SECONDS = 8;
    public static final boolean BREAK_BLOCKS = true;
    public static final double BREAK_RADIUS = 3.0;

    // ======================== Flight / phases =================================

    public static final double START_SPEED = 2.2;
    /**
     * Outbound speed in blocks per tick, starting at START_SPEED and increasing by ACCEL up to
     * MAX_SPEED.
     */
    public static final double MAX_SPEED = 5.5;
    public static final double ACCEL = 0.35;
    /** Maximum travel distance of the fist. */
    public static final double RANGE = 30.0;
    /** Fraction at which the fist turns red-hot. */
    public static final double IGNITE_FRACTION = 0.45;
    /** Visual fist size. */
    public static final float FIST = 1.5f;
    /** Return flight speed (blocks/tick). */
    public static final double RETRACT_SPEED = 6.5;
    /** Safety cap on total lifetime (ticks). */
    public static final int MAX_LIFETIME_TICKS = 260;
    /** Impact radius. */
    public static final double IMPACT_RADIUS = 4.0;
}
