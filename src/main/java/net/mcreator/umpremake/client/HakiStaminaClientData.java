package net.mcreator.umpremake.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side data holder for Haki stamina synchronization.
 * Stores the current stamina values received from the server.
 */
@OnlyIn(Dist.CLIENT)
public class HakiStaminaClientData {
    /**
     * Defaults until the first sync arrives: 100/100, with the bar hidden because stamina is
     * disabled.
     */
    private static float currentStamina = 100.0f;
    private static float maxStamina = 100.0f;
    private static boolean staminaEnabled = false;

    /**
     * Update the stamina data from server
     */
    public static void setStamina(float current, float max) {
        currentStamina = current;
        maxStamina = max;
    }

    /**
     * Update stamina enable status from server
     */
    public static void setStaminaEnabled(boolean enabled) {
        staminaEnabled = enabled;
    }

    /**
     * Check if stamina system is enabled
     */
    public static boolean isStaminaEnabled() {
        return staminaEnabled;
    }

    /**
     * Get the current stamina value
     */
    public static float getCurrentStamina() {
        return currentStamina;
    }

    /**
     * Get the maximum stamina value
     */
    public static float getMaxStamina() {
        return maxStamina;
    }

    /**
     * Get stamina as a percentage (0.0 to 1.0)
     */
    public static float getStaminaPercentage() {
        // Guards against division by zero. The result is not clamped, so current above max gives
        // more than 1.0.
        if (maxStamina <= 0) return 0.0f;
        return currentStamina / maxStamina;
    }
}
