/*
 * Holds fixed tuning constants for the gear-four effect.
 */
package net.mcreator.umpremake.client.gear4;

public final class GearFourOverlayConfig {

    private GearFourOverlayConfig() {}

    /**
     * GearFourOverlay.hasGearFour requires this exact amplifier.
     */
    public static final int MIN_AMPLIFIER = 3;

    public static final boolean FIRST_PERSON_ARMS = true;

    public static final boolean LEGS = true;

    public static final float GROW_TICKS = 10.0f;

    public static final float RETRACT_TICKS = 8.0f;

    /**
     * GearFourRenderer uses these as the gloss scale at full visibility and as the peak gloss
     * alpha.
     */
    public static final float GLOSS_SCALE = 1.04f;
    public static final float GLOSS_ALPHA = 0.55f;

    public static final boolean STEAM = true;
    public static final int STEAM_INTERVAL = 2;
}
