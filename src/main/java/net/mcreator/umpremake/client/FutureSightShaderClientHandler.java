package net.mcreator.umpremake.client;

import net.mcreator.umpremake.obs.client.shader.ObservationShaderManager;

/**
 * Activates the FUTURE_SIGHT shader overlay for the given number of ticks.
 */
public class FutureSightShaderClientHandler {

    /**
     * Converts ticks to milliseconds at 50 ms per tick, so 40 ticks gives 2000 ms; the long
     * literal keeps the product from overflowing int.
     */
    public static void handle(int durationTicks) {
        // Zero or negative durations are ignored, so they never clear or shorten a shader that is
        // already running.
        if (durationTicks <= 0) return;
        // Ticks to milliseconds
        ObservationShaderManager.activateShader(ObservationShaderManager.ShaderType.FUTURE_SIGHT,
                durationTicks * 50L);
    }
}
