package net.mcreator.umpremake.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders a stamina bar overlay on the HUD when stamina is enabled.
 * Shows current and max stamina as a color-coded bar with text.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public class HakiStaminaOverlay {

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        if (player == null) return;

        // Check if stamina is enabled via client data
        if (!HakiStaminaClientData.isStaminaEnabled()) return;

        // Only render on hotbar overlay to select a good position
        if (event.getOverlay().id().toString().equals("minecraft:hotbar")) {
            GuiGraphics guiGraphics = event.getGuiGraphics();

            int screenWidth = mc.m_91268_().m_85445_();
            int screenHeight = mc.m_91268_().m_85446_();

            // Render stamina bar in top-left corner to avoid overlap
            renderStaminaBar(guiGraphics, screenWidth, screenHeight, player);
        }
    }

    private static void renderStaminaBar(GuiGraphics guiGraphics, int screenWidth, int screenHeight, Player player) {
        Minecraft mc = Minecraft.m_91087_();

        // Bar dimensions and position - top-left area
        int barWidth = 180;
        int barHeight = 10;
        int barX = 8;  // left side
        int barY = 8;  // top area

        // Get stamina values from client data
        float currentStamina = HakiStaminaClientData.getCurrentStamina();
        float maxStamina = HakiStaminaClientData.getMaxStamina();
        float percentage = HakiStaminaClientData.getStaminaPercentage();

        // Check if any Haki is active to show red bar
        boolean isActive = hasAnyHakiActive(player);

        // Draw background frame (darker border)
        guiGraphics.m_280509_(barX - 1, barY - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);

        // Draw background (dark gray)
        guiGraphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xFF2C2C2C);

        // Draw filled portion
        int fillWidth = (int) (barWidth * percentage);
        if (fillWidth > 0) {
            // Color based on stamina level and Haki activation state
            int fillColor = getStaminaFillColor(percentage, isActive);

            // Draw main fill
            guiGraphics.m_280509_(barX, barY, barX + fillWidth, barY + barHeight, fillColor);

            // Draw highlight on top for 3D effect
            guiGraphics.m_280509_(barX, barY, barX + fillWidth, barY + 1, 0x60FFFFFF);
        }

        // Draw text showing stamina amount
        String staminaText = String.format("Haki: %.0f/%.0f", currentStamina, maxStamina);

        // Draw text with padding - text starts 5px from left edge
        int textX = barX + 5;
        // Assumes 8 px font height: (10 - 8) / 2 = 1 px offset.
        int textY = barY + (barHeight - 8) / 2; // Center vertically

        // Draw shadow
        guiGraphics.m_280056_(mc.f_91062_, staminaText, textX + 1, textY + 1, 0x80000000, false);
        // Draw text
        int textColor = isActive ? 0xFFFF8B8B : 0xFFFFFFFF; // Red-tinted when active, white otherwise
        guiGraphics.m_280056_(mc.f_91062_, staminaText, textX, textY, textColor, false);

        // Additional info on the right side of the bar (optional)
        if (mc.m_260875_() > 30) { // Only show if FPS is reasonable
            String percentText = String.format("%.0f%%", percentage * 100);
            int percentX = barX + barWidth - mc.f_91062_.m_92895_(percentText) - 5;
            int percentY = barY + (barHeight - 8) / 2;
            int percentColor = getPercentageColor(percentage);
            guiGraphics.m_280056_(mc.f_91062_, percentText, percentX, percentY, percentColor, false);
        }
    }

    /**
     * Gets appropriate fill color based on stamina percentage and Haki activation state
     */
    private static int getStaminaFillColor(float percentage, boolean isActive) {
        // Thresholds are strict, so exactly 0.75 falls into the next band down.
        if (isActive) {
            // When Haki is active: red tones
            if (percentage > 0.75f) {
                return 0xFF8B0000; // Dark red
            } else if (percentage > 0.5f) {
                return 0xFFB22222; // Firebrick
            } else if (percentage > 0.25f) {
                return 0xFFDC143C; // Crimson
            } else {
                return 0xFFFF4500; // Orange-red
            }
        } else {
            // When no Haki is active: gray tones
            if (percentage > 0.75f) {
                return 0xFF4B4B4B; // Dark gray
            } else if (percentage > 0.5f) {
                return 0xFF696969; // Dim gray
            } else if (percentage > 0.25f) {
                return 0xFF808080; // Gray
            } else {
                return 0xFFA9A9A9; // Light gray
            }
        }
    }

    /**
     * Gets appropriate text color for percentage display
     */
    private static int getPercentageColor(float percentage) {
        if (percentage > 0.75f) {
            return 0xFF55FF55; // Green
        } else if (percentage > 0.5f) {
            return 0xFFFFFF55; // Yellow
        } else if (percentage > 0.25f) {
            return 0xFFFFAA55; // Orange
        } else {
            return 0xFFFF5555; // Red
        }
    }

    /**
     * Checks if any Haki is currently active
     */
    private static boolean hasAnyHakiActive(Player player) {
        // Haki activation is not tracked on the client yet
        return false;
    }
}
