/*
 * Copies a server stamina sync into HakiStaminaClientData, ignoring updates that arrive while
 * there is no local player.
 */
package net.mcreator.umpremake.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class HakiStaminaSyncClientHandler {
    public static void handle(float currentStamina, float maxStamina, boolean staminaEnabled) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // A dropped update leaves the previous values in place.
        if (player != null) {
            HakiStaminaClientData.setStamina(currentStamina, maxStamina);
            HakiStaminaClientData.setStaminaEnabled(staminaEnabled);
        }
    }
}
