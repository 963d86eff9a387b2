package net.mcreator.umpremake.client.fruitfx;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Resolves the bundled fruit-fx textures once (single source of
 * {@link ResourceLocation}s). Frame counts + per-frame timing live in
 * {@link FruitFxStyle#FRAMES}/{@code FRAME_TICKS}.
 *
 *   assets/umpremake/textures/entity/fruitfx/fx_<style>_<frame>_g<0..7>.png   grow anim
 *   assets/umpremake/textures/entity/fruitfx/tile_<style>_<frame>.png         tile
 *   assets/umpremake/textures/entity/fruitfx/shell_<style>_<frame>.png        body shell
 *   assets/umpremake/textures/entity/fruitfx/npc_base.png                     NPC base
 */
@OnlyIn(Dist.CLIENT)
public final class FruitFxTextures {
    /** grow stages per frame */
    public static final int STAGES = 8;

    private FruitFxTextures() {}

    /**
     * Slot 0 of each table is left null because the static loop starts at 1; callers must check
     * FruitFxStyle.valid first.
     */
    private static final ResourceLocation[][][] FX    = new ResourceLocation[FruitFxStyle.NAME.length][][];
    private static final ResourceLocation[][]   TILE  = new ResourceLocation[FruitFxStyle.NAME.length][];
    private static final ResourceLocation[][]   SHELL = new ResourceLocation[FruitFxStyle.NAME.length][];
    public static final ResourceLocation NPC_BASE;

    static {
        // Adding an element means extending every FruitFxStyle array, since the sizes here come
        // from NAME.length and FRAMES.
        for (int el = 1; el < FruitFxStyle.NAME.length; el++) {
            // An element with FRAMES of 0 gets empty arrays, and any later lookup would then fail
            // in floorMod with a zero divisor.
            FX[el]    = new ResourceLocation[FruitFxStyle.FRAMES[el]][STAGES];
            TILE[el]  = new ResourceLocation[FruitFxStyle.FRAMES[el]];
            // Elements without a shell keep a null SHELL entry, so shell() must only be called
            // when SHELL[el] is true.
            if (FruitFxStyle.SHELL[el]) SHELL[el] = new ResourceLocation[FruitFxStyle.FRAMES[el]];
            for (int f = 0; f < FruitFxStyle.FRAMES[el]; f++) {
                TILE[el][f] = rl("tile_" + FruitFxStyle.NAME[el] + "_" + f);
                if (FruitFxStyle.SHELL[el]) SHELL[el][f] = rl("shell_" + FruitFxStyle.NAME[el] + "_" + f);
                // Builds names like fx_fire_2_g5 for element 1, frame 2, stage 5, matching the
                // bundled file layout.
                for (int s = 0; s < STAGES; s++) FX[el][f][s] = rl("fx_" + FruitFxStyle.NAME[el] + "_" + f + "_g" + s);
            }
        }
        NPC_BASE = new ResourceLocation("umpremake",
                "textures/entity/fruitfx/npc_base.png");
    }

    private static ResourceLocation rl(String f) { return new ResourceLocation("umpremake", "textures/entity/fruitfx/" + f + ".png"); }

    public static int frames(int element) { return FruitFxStyle.FRAMES[element]; }

    /** Growing FX for an element at a frame + grow stage (clamped to 0..7). */
    public static ResourceLocation fx(int element, int frame, int stage) {
        // floorMod wraps any frame counter, negatives included: with 4 frames, frame 6 gives 2 and
        // frame -1 gives 3.
        return FX[element][Math.floorMod(frame, FruitFxStyle.FRAMES[element])][Math.max(0, Math.min(STAGES - 1, stage))];
    }

    /** The body shell texture for an element at a frame (only for elements with {@link FruitFxStyle#SHELL}). */
    public static ResourceLocation shell(int element, int frame) {
        // Throws NullPointerException for elements whose SHELL flag is false, because their row
        // was never allocated.
        return SHELL[element][Math.floorMod(frame, FruitFxStyle.FRAMES[element])];
    }

    /** The tile texture for an element at a frame. */
    public static ResourceLocation tile(int element, int frame) {
        return TILE[element][Math.floorMod(frame, FruitFxStyle.FRAMES[element])];
    }
}
