package net.mcreator.umpremake.obs.client.shader;

import net.mcreator.umpremake.umpremake;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side manager for post-processing shader effects.
 *
 *   The manager tracks TWO independent layers:
 *     • visionShader  — the persistent layer (vision tier activated with duration 0).
 *     • tempShader    — a temporary overlay driven by activateShader; takes priority.
 *
 *   update() handles expiry of the temp layer and the vision-layer fallback:
 *     - tempShader active  → keep tempShader
 *     - tempShader expired → clear it, then apply visionShader if non-null,
 *                            otherwise shutdown effect
 */
@OnlyIn(Dist.CLIENT)
public final class ObservationShaderManager {

    private ObservationShaderManager() {}

    // =========================================================================
    // Shader type enum
    // =========================================================================

    public enum ShaderType {
        VISION_BASIC,
        VISION_INTERMEDIATE,
        VISION_EXPERT,
        FUTURE_SIGHT,
        DODGE_SUCCESS,
    }

    // =========================================================================
    // Internal state
    // =========================================================================

    /** Persistent layer: null = inactive, non-null = active vision tier. */
    private static ShaderType visionShader = null;

    /** Temporary overlay layer: null = inactive, non-null = timed shader. */
    private static ShaderType tempShader   = null;

    /** Epoch-millis when tempShader expires. Long.MAX_VALUE = permanent override. */
    private static long tempShaderEndMs   = 0L;

    /** Which shader is currently loaded in GameRenderer. Null = all effects off. */
    private static ShaderType currentlyApplied = null;

    // =========================================================================
    // Public API
    // =========================================================================

    public static void activateShader(ShaderType shader, long durationMs) {
        if (shader == null) return;

        // Vision tier with duration 0 = permanent vision layer.
        if (isVisionType(shader) && durationMs == 0L) {
            visionShader = shader;
            // Only apply immediately if no temp shader is overriding it.
            if (tempShader == null) apply(shader);
            return;
        }

        // Everything else (timed effects, or non-vision with duration) is a temp shader.
        tempShader = shader;
        // A duration of zero or less on a temp shader means it never expires on its own;
        // Long.MAX_VALUE keeps update() from ever reaching the end time, so only deactivateShader
        // or clearAllShaders removes it.
        tempShaderEndMs = durationMs <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + durationMs;
        apply(shader);
    }

    /**
     * Deactivates the permanent vision shader layer.
     * If a temp shader is currently active it continues; otherwise the effect shuts off.
     */
    public static void deactivateVision() {
        // Returns early only when nothing is tracked or on screen; if currentlyApplied is set the
        // teardown still runs.
        if (visionShader == null && currentlyApplied == null) return;
        visionShader = null;
        // Only tear down the GL effect if there's no active temp shader.
        if (tempShader == null) shutdownEffect();
    }

    /**
     * Deactivates the given shader: clears the temp layer if it matches,
     * otherwise deactivates the vision layer if it matches.
     */
    public static void deactivateShader(ShaderType shader) {
        if (shader == null) return;
        // The temp layer is checked first, so when the same type sits in both layers only the temp
        // copy is cleared and the vision copy is restored.
        if (shader == tempShader) {
            tempShader      = null;
            tempShaderEndMs = 0L;
            restoreVisionAfterTempShader();
            return;
        }
        if (shader == visionShader) deactivateVision();
    }

    /**
     * Clears both the vision layer and the temp layer and shuts the effect off.
     */
    public static void clearAllShaders() {
        if (visionShader == null && tempShader == null && currentlyApplied == null) return;
        visionShader = null;
        tempShader   = null;
        tempShaderEndMs = 0L;
        shutdownEffect();
    }

    public static boolean isVisionShaderActive() {
        return visionShader != null;
    }

    public static boolean isShaderActive() {
        return currentlyApplied != null;
    }

    // =========================================================================
    // Tick update
    // =========================================================================

    /**
     * Handles temp shader expiry and falls back to the vision tier automatically.
     * Safe to call when nothing is active — it is a no-op.
     */
    public static void update() {
        // Both layers apply through currentlyApplied, so with no temp shader there is nothing to
        // expire.
        if (tempShader == null) return; // fast path: nothing to do

        long now = System.currentTimeMillis();
        if (now >= tempShaderEndMs) {
            tempShader      = null;
            tempShaderEndMs = 0L;
            // Restore whatever the vision layer says should be on screen.
            restoreVisionAfterTempShader();
        }
    }

    /**
     * Restores the shader to match the permanent vision layer.
     * Does nothing while a temp shader is still active.
     */
    public static void restoreVisionAfterTempShader() {
        // Guards callers outside update(); with a temp shader still active the vision layer must
        // stay hidden.
        if (tempShader != null) return;
        if (visionShader != null) {
            apply(visionShader);
        } else {
            shutdownEffect();
        }
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================

    private static boolean isVisionType(ShaderType t) {
        return t == ShaderType.VISION_BASIC
            || t == ShaderType.VISION_INTERMEDIATE
            || t == ShaderType.VISION_EXPERT;
    }

    /**
     * Maps ShaderType → resource location.
     */
    private static ResourceLocation getShaderLocation(ShaderType shader) {
        // The switch covers every constant without a default, so a new ShaderType will not compile
        // until it is given a resource here.
        return switch (shader) {
            case VISION_BASIC        -> new ResourceLocation("umpremake", "shaders/post/observation_vision.json");
            case VISION_INTERMEDIATE -> new ResourceLocation("umpremake", "shaders/post/observation_vision_intermediate.json");
            case VISION_EXPERT       -> new ResourceLocation("umpremake", "shaders/post/observation_vision_expert.json");
            case FUTURE_SIGHT        -> new ResourceLocation("umpremake", "shaders/post/observation_future_sight.json");
            case DODGE_SUCCESS       -> new ResourceLocation("umpremake", "shaders/post/dodge_success.json");
        };
    }

    /**
     * Tears down the current shader and loads a new one.
     * Deferred via mc.execute() if called from another thread.
     */
    private static void apply(ShaderType shader) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        // This check runs on the calling thread before the deferred action, so two calls queued
        // before either runs can both pass and load the same effect twice.
        if (shader == currentlyApplied) return; // already loaded — skip duplicate work

        Runnable action = () -> {
            try {
                if (mc.f_91063_ == null) return;

                // Remove the current post effect (if any).
                try { mc.f_91063_.m_109086_(); } catch (Exception ignored) {}

                ResourceLocation loc = getShaderLocation(shader);
                umpremake.LOGGER.info("[Shader] Loading: {}", loc);
                mc.f_91063_.m_109128_(loc);
                // Set only after the load call returns, so currentlyApplied never names an effect
                // that failed to load.
                currentlyApplied = shader;
                umpremake.LOGGER.info("[Shader] Applied: {}", shader);
            } catch (Exception e) {
                // On a failed load the half-set effect is removed and the state drops to "all
                // off", so the next apply of the same type is not skipped as a duplicate.
                currentlyApplied = null;
                try { mc.f_91063_.m_109086_(); } catch (Exception ignored) {}
                umpremake.LOGGER.error("[Shader] Failed to load {}: {}", shader, e.getMessage());
            }
        };

        // The renderer must be touched on the client thread; calls from any other thread are
        // queued with execute and run later, so state changes made by the action happen after this
        // method returns.
        if (mc.m_18695_()) action.run();
        else mc.execute(action);
    }

    /**
     * Removes the current post effect.
     * Safe to call repeatedly.
     */
    private static void shutdownEffect() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91063_ == null) return;

        Runnable action = () -> {
            try { mc.f_91063_.m_109086_(); } catch (Exception ignored) {}
            // Cleared inside the action, so it reflects the renderer only after a queued shutdown
            // actually runs.
            currentlyApplied = null;
        };

        if (mc.m_18695_()) action.run();
        else mc.execute(action);
    }
}
