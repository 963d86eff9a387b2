package net.mcreator.umpremake.client.fruitfx;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The per-element FX <b>data table</b>. Each array is indexed by element id.
 *
 * Element ids 1..9:
 * 1 FIRE · 2 ICE · 3 WOOD · 4 SMOKE · 5 LIGHTNING · 6 LIGHT · 7 MAGMA · 8 SAND · 9 DARK
 * (element 0 is not a fruit-fx, see {@link #valid}).
 */
@OnlyIn(Dist.CLIENT)
public final class FruitFxStyle {
    /**
     * Holds only static per-element tables; every array must keep exactly NAME.length entries so
     * the same element id indexes all of them.
     */
    private FruitFxStyle() {}

    /** Texture-name factor per element ("" = none). FX files: fx_<name>_<frame>_g<g>.png. */
    public static final String[]  NAME   = {"", "fire", "ice", "wood", "smoke", "lightning", "light", "magma", "sand", "dark"};
    /** Frames per element. */
    public static final int[]     FRAMES = {0, 4, 2, 1, 2, 4, 3, 2, 2, 2};
    /** Ticks per frame. */
    public static final float[]   FRAME_TICKS = {0.0F, 1.5F, 4.0F, 4.0F, 4.0F, 1.0F, 2.0F, 4.0F, 4.0F, 4.0F};
    /** true = emissive FX (draw fullbright) */
    public static final boolean[] EMISSIVE = {false, true, false, false, false, true, true, true, false, false};
    /** whether this element draws the body shell at all */
    public static final boolean[] SHELL     = {false, true, true, false, true, true, true, true, true, true};
    /** shell blend: additive (glows) vs normal (tints) */
    public static final boolean[] SHELL_ADD = {false, true, false, false, false, true, true, true, false, false};
    /** shell scale */
    public static final float[]   SHELL_SCALE = {0f, 1.16f, 1.10f, 1.06f, 1.18f, 1.12f, 1.14f, 1.08f, 1.12f, 1.14f};
    /** shell base opacity */
    public static final float[]   SHELL_ALPHA = {0f, 0.95f, 0.90f, 1.00f, 0.90f, 0.95f, 0.90f, 0.90f, 0.90f, 0.90f};

    // ─────────────────────────────────────────────────────────────
    // NPC-only values.
    // ─────────────────────────────────────────────────────────────
    /** npc_base tint color + opacity per element */
    public static final float[][] NPC_RGBA = {
        {0,0,0,0}, {0.80f,0.18f,0.02f,0.95f}, {0.55f,0.80f,0.95f,0.86f},
        {0.30f,0.20f,0.10f,1.00f}, {0.62f,0.62f,0.66f,0.85f}, {0.30f,0.70f,1.00f,0.50f},
        {1.00f,0.97f,0.80f,0.95f}, {0.13f,0.07f,0.05f,1.00f}, {0.80f,0.66f,0.40f,1.0f}, {0.06f,0.03f,0.10f,0.9f}};
    /** NPC tile blend: additive for fire, lightning and light; all others alpha-composite. */
    public static final boolean[] NPC_TILE_ADD   = {false,true,false,false,false,true,true,false,false,false};
    /** NPC shell scale + opacity */
    public static final float[]   NPC_SHELL_SCALE     = {0,1.16f,1.10f,1.06f,1.18f,1.12f,1.14f,1.08f,1.12f,1.14f};
    /**
     * Mirrors NPC_SHELL_SCALE entry by entry; index 0 stays zero because element 0 is never drawn.
     */
    public static final float[]   NPC_SHELL_INTENSITY = {0,0.95f,0.90f,1.00f,0.90f,0.95f,0.90f,0.90f,0.90f,0.90f};

    /** true for a valid fruit-fx element id (1 .. NAME.length - 1). */
    public static boolean valid(int element) {
        // Guards every table lookup: ids 0, negative, or NAME.length and above would hit the empty
        // slot or go out of bounds.
        return element > 0 && element < NAME.length;
    }
}
