/*
 * Tints the whole screen and draws a label while the local player has any future sight effect.
 * getActiveTier picks the tier, and a tier of 0 ends render early. The tier then chooses a
 * full-screen color, a dot color and a text color, with the default branch covering tier 1. The
 * shader color is reset to white at the end.
 */
package net.mcreator.umpremake.obs.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

public class FutureSightOverlay {

    public static void render(GuiGraphics guiGraphics, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        // With more than one future sight effect, the highest tier wins, because getActiveTier
        // checks tier 3 first.
        int tier = getActiveTier(player);
        if (tier == 0) return;

        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        int overlayColor = switch (tier) {
            case 2  -> 0x33004477;
            case 3  -> 0x33005599;
            default -> 0x300022AA;
        };
        guiGraphics.m_280509_(0, 0, w, h, overlayColor);

        int dotColor = switch (tier) {
            case 2  -> 0x88D08FFF;
            case 3  -> 0x88FF8FFF;
            default -> 0x88AA00FF;
        };
        // Six positions are chosen again on every render call, so the dots jump around each frame.
        // Each box spans one unit on either side of its point.
        for (int i = 0; i < 6; i++) {
            int dx = (int) (Math.random() * w);
            int dy = (int) (Math.random() * h);
            guiGraphics.m_280509_(dx - 1, dy - 1, dx + 1, dy + 1, dotColor);
        }

        int textColor = switch (tier) {
            case 2  -> 0xFFD08FFF;
            case 3  -> 0xFFFF8FFF;
            default -> 0xFFCC00FF;
        };
        String label = "§5§lFUTURE SIGHT T" + tier;
        // Centered on w / 2, ten units down from the top.
        guiGraphics.m_280137_(mc.f_91062_, label, w / 2, 10, textColor);

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private static int getActiveTier(LocalPlayer player) {
        if (player.m_21023_(ModMobEffects.FUTURE_SIGHT_T3.get())) return 3;
        if (player.m_21023_(ModMobEffects.FUTURE_SIGHT_T2.get())) return 2;
        if (player.m_21023_(ModMobEffects.FUTURE_SIGHT.get()))    return 1;
        return 0;
    }
}
