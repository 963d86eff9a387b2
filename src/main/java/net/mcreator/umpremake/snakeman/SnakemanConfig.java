package net.mcreator.umpremake.snakeman;

/**
 * Tuning values for the Snakeman attacks. Two-element arrays hold [low, high] values.
 */
public final class SnakemanConfig {
    private SnakemanConfig() {}

    /** Enables the Haki coat on the arm. */
    public static final boolean HAKI_COAT = true;
    /** Coat shows the arm as vein/scale texture; false = plain dark. */
    public static final boolean COAT_TEXTURE = true;
    /** Intensity of the veins on the coat texture. */
    public static final float COAT_VEIN_ALPHA = 0.55f;
    /** Texture tile size in blocks. */
    public static final float COAT_TILE_BLOCKS = 0.7f;
    /** Duration of the coat sweep (ticks). */
    public static final float COAT_SWEEP_TICKS = 6f;
    /** How quickly the coat ramps over the under-layer (1 = linear, >1 = faster start). */
    public static final float COAT_SWEEP_RAMP = 1.4f;
    /** Hide the owner's own arm while the arm entity is out. */
    public static final boolean HIDE_OWNER_ARM = true;
    /** Arm thickness. */
    public static final float ARM_THICKNESS = 0.5f;

    /** Zasięg. */
    public static final double[] RANGE = {60, 130};
    /** Prędkość wystrzału. */
    public static final double[] START_SPEED = {2.0, 5.0};
    /** Max prędkość (klamp). */
    public static final double[] MAX_SPEED = {5.2, 13.0};
    /** Mnożnik akceleracji za skos. */
    public static final double[] SPEED_GAIN = {1.45, 1.65};
    /** Liczba zygzaków. */
    public static final int[] ZIGS = {6, 10};
    /** Minimalny kąt zygzaka. */
    public static final double[] ZIG_ANGLE_MIN = {30, 30};
    /** Maksymalny kąt zygzaka. */
    public static final double[] ZIG_ANGLE_MAX = {70, 65};
    /** Homing podążanie. */
    public static final double[] HOMING_DEG = {14, 20};
    /** Obrażenie. */
    public static final float[] DAMAGE = {32f, 88f};
    /** Knockback. */
    public static final double[] KNOCKBACK = {1.4, 2.6};
    /** Rozmiar zaciśniętej pięści (blocks). */
    public static final float[] FIST = {3.2f, 5.0f};
    /** Bazowa prędkość cofania. */
    public static final double[] RETRACT_SPEED = {7.5, 11.0};
    /** King Cobra: length of the coil phase (ticks). */
    public static final int COIL_TICKS = 22;
    /** King Cobra: leg length. */
    public static final double COBRA_LEG_LENGTH = 9.0;
    /** King Cobra: minimum number of turns. */
    public static final int COBRA_MIN_TURNS = 4;
    /** King Cobra: speed per turn. */
    public static final double[] COBRA_SPEED = {1.1, 2.1, 3.1, 4.1, 5.0, 6.4, 7.8, 9.2, 10.6, 11.8, 13.0};
    /** King Cobra: od którego zwoju ciało = tęcza. */
    public static final int RAINBOW_FROM_TURN = 4;
    /** Aura fade time (ticks). */
    public static final int AURA_FADE_TICKS = 8;
    /** Maximum lifetime (ticks). */
    public static final int MAX_LIFETIME_TICKS = 300;

    /** Block-smash radius. */
    public static final double[] SMASH_RADIUS = {0.65, 0.85};
    /** Maximum hardness of a block that can be smashed. */
    public static final float SMASH_MAX_HARDNESS = 1.2f;
    /** Maximum smash depth. */
    public static final int SMASH_MAX_DEPTH = 2;
    /** Maximum number of smashed blocks. */
    public static final int SMASH_MAX_BLOCKS = 12;
    /**
     * Caps how many of the SMASH_MAX_BLOCKS are broken in a single tick, spreading the smash over
     * several ticks.
     */
    public static final int SMASH_MAX_PER_TICK = 4;

    // --- Haki combat ------------------------
    /** Armament Haki bonus per coat level. */
    public static final double HAKI_ARMAMENT_PER_LEVEL = 0.04;
    /** Extra bonus with Conqueror's Haki. */
    public static final double HAKI_CONQUEROR_BONUS = 0.1;
}
