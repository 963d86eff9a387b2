/*
 * Draws a centred panel at the top of the screen showing the challenge faction title, elapsed
 * time, wave and enemies left, reading the shared static fields of ChallengeHudClientData on every
 * frame. render draws nothing unless that data is marked active and both a player and a level
 * exist. A faction value of 1 picks the pirate title and colour, and any other value picks the
 * marine ones. The enemy line changes colour as the count falls.
 */
package net.mcreator.umpremake.client.overlay;

import net.mcreator.umpremake.client.ChallengeHudClientData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Compact top-center HUD for an active challenge run: faction, wave number,
 * enemies remaining and elapsed time.
 */
public class ChallengeHudOverlay {

    /**
     * Colours are ARGB, so the panel and the dim text carry partial alpha (0xB0 and 0xB3) and let
     * the world show through.
     */
    private static final int C_PANEL = 0xB010141C;
    private static final int C_TEXT = 0xFFF2F4F8;
    private static final int C_DIM = 0xB3F2F4F8;
    private static final int C_MARINE = 0xFF4FA3E3;
    private static final int C_PIRATE = 0xFFB0413E;

    private static final int PAD = 10;
    private static final int GAP = 14;
    private static final int PANEL_H = 47;

    public static void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (!ChallengeHudClientData.active || mc.f_91074_ == null || mc.f_91073_ == null) return;

        Font font = mc.f_91062_;
        boolean pirate = ChallengeHudClientData.faction == 1;
        int accent = pirate ? C_PIRATE : C_MARINE;
        String title = Component.m_237115_(pirate ? "umpremake.challenge.pirate"
                : "umpremake.challenge.marine").getString();
        String wave = Component.m_237110_("umpremake.challenge.hud.wave",
                ChallengeHudClientData.wave).getString();
        String enemies = Component.m_237110_("umpremake.challenge.hud.enemies",
                ChallengeHudClientData.enemiesLeft).getString();
        String time = Component.m_237110_("umpremake.challenge.hud.time",
                formatTime(ChallengeHudClientData.elapsedSeconds)).getString();

        // Width is the larger of the title row (title, gap, time) and the wave and enemy rows,
        // plus padding on both sides; for example, a title of 60 and a time of 30 give
        // 60+14+30+20=124 if that row is the widest.
        int w = Math.max(font.m_92895_(title) + GAP + font.m_92895_(time),
                Math.max(font.m_92895_(wave), font.m_92895_(enemies))) + PAD * 2;
        // Halving the free width centres the panel; a panel wider than the screen gives a negative
        // x.
        int x = (mc.m_91268_().m_85445_() - w) / 2;
        int y = 6;

        g.m_280509_(x, y, x + w, y + PANEL_H, C_PANEL);
        // faction accent line on top + bottom
        g.m_280509_(x, y, x + w, y + 2, accent);
        g.m_280509_(x, y + PANEL_H - 1, x + w, y + PANEL_H, accent);

        g.m_280056_(font, title, x + PAD, y + 9, accent, true);
        // The time is right-aligned by subtracting its own width from the panel's right edge minus
        // padding, so it shares the title's row without overlapping when the width formula holds.
        g.m_280056_(font, time, x + w - PAD - font.m_92895_(time), y + 9, C_DIM, false);
        g.m_280056_(font, wave, x + PAD, y + 22, C_TEXT, false);

        int ec = enemyColor(ChallengeHudClientData.enemiesLeft);
        g.m_280056_(font, enemies, x + PAD, y + 33, ec, false);
    }

    /**
     * Counts of 3 or less are red, 4 to 10 amber, and anything above 10 uses the normal text
     * colour.
     */
    private static int enemyColor(int left) {
        if (left <= 3) return 0xFFFF6B6B;
        if (left <= 10) return 0xFFFFC24A;
        return C_TEXT;
    }

    /**
     * Minutes are not capped at 59, so 3725 seconds gives 62:05; the two-digit format pads but
     * never truncates.
     */
    private static String formatTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format("%02d:%02d", m, s);
    }
}
