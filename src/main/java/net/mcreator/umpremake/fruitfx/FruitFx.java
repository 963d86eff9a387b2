package net.mcreator.umpremake.fruitfx;

/**
 * Shared ids for the fruit effect: element ids (0 = none) and the
 * body-part bitmask carried by the sync packet.
 */
public final class FruitFx {

    private FruitFx() {
    }

    /** Element ids, one per supported devil fruit. */
    public static final int NONE = 0;
    public static final int FIRE = 1;
    public static final int ICE = 2;
    public static final int WOOD = 3;
    public static final int SMOKE = 4;
    public static final int LIGHTNING = 5;
    public static final int LIGHT = 6;
    public static final int MAGMA = 7;
    public static final int SAND = 8;
    public static final int DARK = 9;
    /**
     * One past the highest id, so valid element ids are 0 to COUNT-1.
     */
    public static final int COUNT = 10;

    /* body-part bitmask carried by the sync packet */
    public static final int R_ARM = 1;
    public static final int L_ARM = 2;
    public static final int R_LEG = 4;
    public static final int L_LEG = 8;
    public static final int ARMS = R_ARM | L_ARM;
    public static final int LEGS = R_LEG | L_LEG;
    public static final int ALL = ARMS | LEGS;
    /**
     * TORSO and HEAD sit outside ALL, so ALL lights only the four limbs; a full-body glow has to
     * add them explicitly.
     */
    public static final int TORSO = 16;
    public static final int HEAD = 32;
}
