/*
 * Renders a roulette wheel at the left edge of the screen from the SpinState that
 * RakiRouletteClientData holds for the local player. Each frame, render advances the wheel angle,
 * ball angle and ball radius stored in that state, then draws the title, wheel, ball, pointer
 * caret and either a spinning label or the flashing winning name. While spinning is set, the wheel
 * keeps turning; once it clears, the wheel eases to a target that places the result segment under
 * the caret, and the state is cleared after game time passes resultUntilTick. Segment names and
 * colours come from RakiJackpotTable at indices 0 to 17.
 */
package net.mcreator.umpremake.client.overlay;

import net.mcreator.umpremake.client.RakiRouletteClientData;
import net.mcreator.umpremake.util.RakiJackpotTable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

/**
 * Raki jackpot roulette — canvas-rendered roulette wheel.
 *
 * Donut wheel: for every screen pixel inside the donut, find its segment by
 * polar angle vs the wheel rotation. Rotation is eased frame-to-frame using
 * per-frame deltas from System.nanoTime(), so motion is independent of the
 * world tick. The ball spins the opposite way with a sinusoidal radius wobble
 * and settles at the top, over the result segment.
 */
public class RakiRouletteHUD {

    private static final int C_GOLD = 0xFFFFD24A;
    private static final int C_TEXT_DIM = 0xB3F2F4F8;
    private static final int C_HUB = 0xFF0A0A12;

    private static final int R = 38;     // wheel outer radius
    private static final int HUB_R = 9;  // center hub radius

    private static final int W = 118;
    private static final int H = 124;
    private static final int MARGIN_LEFT = 12;

    /**
     * The wheel has 18 segments of 20 degrees each.
     */
    private static final float SEG = 360f / 18f;

    /**
     * This is the shared frame timestamp, written only by tickDelta; zero means no frame has been
     * rendered yet, so the first delta is 0.
     */
    private static long lastFrameNanos = 0L;

    public static void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;
        RakiRouletteClientData.SpinState s = RakiRouletteClientData.get(p.m_20148_());
        if (s == null) return;
        // The winner stays on screen until world game time passes resultUntilTick, after which the
        // state is removed and later frames return at the null check.
        if (!s.spinning && mc.f_91073_.m_46467_() > s.resultUntilTick) {
            RakiRouletteClientData.clear(p.m_20148_());
            return;
        }

        // tickDelta must run exactly once per frame because it updates the shared timestamp; a
        // second call would return a near-zero delta.
        final float dt = tickDelta();
        final long now = System.nanoTime();

        int screenH = mc.m_91268_().m_85446_();
        Font font = mc.f_91062_;

        int x = MARGIN_LEFT;
        int y = screenH / 2 - H / 2;
        int cx = x + W / 2;
        int cy = y + 20 + R; // wheel center (title above)

        // spin start init (fresh, visible fast motion)
        if (s.spinning && !s.wasSpinning) {
            // The spin restarts on the rising edge of spinning, detected through wasSpinning. The
            // ball is reset to -90 degrees, which is straight up because screen y grows downward,
            // just outside the rim.
            s.spinStartNanos = now;
            s.finishInit = false;
            s.ballAngleDeg = -90f;
            s.ballR = R + 7f;
        }
        s.wasSpinning = s.spinning;

        // ---- physics ----
        if (s.spinning) {
            float t = (now - s.spinStartNanos) / 1_000_000_000f;
            // strong fast start that drags off (never stops while waiting)
            float vel = 150f + 1000f * (float) Math.exp(-0.9f * t); // deg/s
            // The wheel angle decreases while the ball angle increases, so the two turn in
            // opposite directions.
            s.displayDeg -= vel * dt;
            s.ballAngleDeg += dt * 420f;
            s.ballR = (R + 7f) + (float) Math.sin(t * 9.0) * 1.5f;
        } else {
            if (!s.finishInit) {
                s.finishInit = true;
                s.finishNanos = now;
                // Segment i is centred at rotation plus (i+0.5)*SEG. Putting that centre at -90,
                // under the caret, needs rotation -90-(i+0.5)*SEG, so result 0 gives -100.
                float want = -90f - (s.result + 0.5f) * SEG;
                float raw = s.displayDeg;
                // forward distance (wheel only turns clockwise / DOWN by minus)
                float delta = ((raw - want) % 360f + 360f) % 360f;
                // at least a third of a turn ahead so it reads as "spinning down"
                if (delta < 120f) delta += 360f;
                s.finishTarget = raw - delta;
            }
            float diff = s.finishTarget - s.displayDeg;
            // Each frame closes a dt*5 fraction of the gap, about 8% at 60 fps, and snaps within
            // 0.4 degrees; the min(1, …) prevents overshoot.
            if (Math.abs(diff) < 0.4f) s.displayDeg = s.finishTarget;
            else s.displayDeg += diff * Math.min(1f, dt * 5f);

            // ball settles at top
            float bd = (-90f - s.ballAngleDeg);
            while (bd > 180f) bd -= 360f;
            while (bd < -180f) bd += 360f;
            // bd is first wrapped into [-180,180] so the ball takes the shorter way to the top,
            // then eases at rate 6.
            if (Math.abs(bd) < 0.4f) s.ballAngleDeg = -90f;
            else s.ballAngleDeg += bd * Math.min(1f, dt * 6f);
            // The ball drops from R+7, outside the rim, to R-5, inside the wheel.
            float wantR = R - 5f;
            if (Math.abs(wantR - s.ballR) < 0.2f) s.ballR = wantR;
            else s.ballR += (wantR - s.ballR) * Math.min(1f, dt * 6f);
        }

        // ---- title above wheel ----
        String title = s.spinning ? "\u2605 JACKPOT \u2605" : "\u2605 WINNER \u2605";
        g.m_280056_(font, title, cx - font.m_92895_(title) / 2, y, C_GOLD, true);

        drawWheel(g, cx, cy, s.displayDeg);
        drawBall(g, cx, cy, s);

        // pointer caret above the wheel
        int topY = cy - R - 8;
        // The caret is five rows narrowing from 9 pixels to 1, with its tip pointing at the wheel
        // top where the result segment is brought to rest.
        for (int k = 0; k < 5; k++) {
            int half = 4 - k;
            g.m_280509_(cx - half, topY + k, cx + half + 1, topY + k + 1, C_GOLD);
        }

        if (s.spinning) {
            // Cycles through 1, 2 and 3 dots every 0.3 seconds of wall time.
            int dots = 1 + (int) ((now / 300_000_000L) % 3);
            String spin = "SPINNING" + ".".repeat(dots);
            g.m_280056_(font, spin, cx - font.m_92895_(spin) / 2, cy + R + 8, C_TEXT_DIM, true);
        } else {
            // Keeps the index within the 0 to 17 range used for NAMES and COLORS.
            int result = Math.max(0, Math.min(17, s.result));
            // Toggles the winning name every 5 game ticks.
            boolean flash = (mc.f_91073_.m_46467_() / 5) % 2 == 0;
            float ft = (now - s.finishNanos) / 1_000_000_000f;
            // celebration rings expanding from the wheel
            for (int k = 0; k < 2; k++) {
                // Two rings 14 pixels apart cycle through 28 pixels at 26 pixels per second. Alpha
                // falls linearly from 0.8 at R+4, so an offset of 7 gives 0.55; rings below 0.03
                // are skipped.
                float pr = R + 4f + ((ft * 26f + k * 14f) % 28f);
                float pa = Math.max(0f, 0.8f - ((ft * 26f + k * 14f) % 28f) / 28f);
                if (pa > 0.03f) circleDots(g, cx, cy, pr, withAlpha(C_GOLD, pa), 4);
            }
            if (flash) {
                String name = RakiJackpotTable.NAMES[result];
                int nameCol = RakiJackpotTable.COLORS[result] | 0xFF000000;
                g.m_280056_(font, name, cx - font.m_92895_(name) / 2, cy + R + 8, nameCol, true);
            }
        }
    }

    // ---- drawing ----

    /** Emulated donut disc: per pixel segment lookup, batched scanline runs. */
    private static void drawWheel(GuiGraphics g, int cx, int cy, float rotDeg) {
        // Squared distances avoid a square root per pixel; pixels inside the hub get -1 and are
        // left unpainted.
        int innerSq = HUB_R * HUB_R;
        int outerSq = R * R;
        for (int yy = cy - R; yy <= cy + R; yy++) {
            int dy = yy - cy;
            // chord is the half-width of the outer circle on this row.
            int chord = (int) Math.sqrt(Math.max(0, outerSq - dy * dy));
            // The -2 sentinel makes the first pixel always start a run, while -1 marks hub gaps
            // that are never drawn.
            int runSeg = -2, runStart = cx - chord;
            for (int xx = cx - chord; xx <= cx + chord; xx++) {
                int dx = xx - cx;
                int d2 = dx * dx + dy * dy;
                int seg;
                if (d2 > outerSq || d2 < innerSq) {
                    seg = -1;
                } else {
                    double ang = Math.toDegrees(Math.atan2(dy, dx));
                    if (ang < 0) ang += 360;
                    // Subtracting the rotation gives the angle in the wheel's own frame, and with
                    // y downward angles grow clockwise. For example, with rotDeg -100 the pixel
                    // straight up has angle 270, rel 10 and segment 0.
                    double rel = (ang - rotDeg) % 360.0;
                    if (rel < 0) rel += 360.0;
                    seg = (int) (rel / SEG);
                    // These clamps keep the index in range for floating-point edge cases.
                    if (seg < 0) seg = 0;
                    if (seg > 17) seg = 17;
                }
                if (seg != runSeg) {
                    // A run ends exclusively at the pixel where the segment changes.
                    if (runSeg >= 0) g.m_280509_(runStart, yy, xx, yy + 1, shade(runSeg));
                    runSeg = seg;
                    runStart = xx;
                }
            }
            // Flushes the last run through the row's right edge.
            if (runSeg >= 0) g.m_280509_(runStart, yy, cx + chord + 1, yy + 1, shade(runSeg));
        }

        // gold rim (outer) + hub ring
        circleDots(g, cx, cy, R, C_GOLD, 2);
        circleDots(g, cx, cy, HUB_R, C_GOLD, 3);
        // faint separator rays between segments (semi overlay)
        for (int i = 0; i < 18; i++) {
            // Rays sit on segment boundaries, with a dot every second pixel in half-alpha gold.
            double a = Math.toRadians(i * SEG + rotDeg);
            for (int rr = HUB_R + 1; rr < R; rr += 2) {
                int px = cx + (int) (Math.cos(a) * rr);
                int py = cy + (int) (Math.sin(a) * rr);
                g.m_280509_(px, py, px + 1, py + 1, 0x80FFD24A);
            }
        }
        // hub fill
        for (int yy = cy - HUB_R + 1; yy <= cy + HUB_R - 1; yy++) {
            int dy = yy - cy;
            // The hub is filled last at radius HUB_R-1, covering the ray ends inside the hub ring.
            int chord = (int) Math.sqrt(Math.max(0, (HUB_R - 1) * (HUB_R - 1) - dy * dy));
            g.m_280509_(cx - chord, yy, cx + chord + 1, yy + 1, C_HUB);
        }
    }

    private static void drawBall(GuiGraphics g, int cx, int cy, RakiRouletteClientData.SpinState s) {
        double brad = Math.toRadians(s.ballAngleDeg);
        // The ball is placed in polar coordinates around the centre, drawn as a 4x4 white square
        // with a 2x2 gold centre.
        int bx = cx + (int) (Math.cos(brad) * s.ballR);
        int by = cy + (int) (Math.sin(brad) * s.ballR);
        g.m_280509_(bx - 2, by - 2, bx + 2, by + 2, 0xFFFFFFFF);
        g.m_280509_(bx - 1, by - 1, bx + 1, by + 1, C_GOLD);
    }

    /**
     * step is the number of degrees between dots, so the rim's step of 2 gives 180 dots.
     */
    private static void circleDots(GuiGraphics g, int cx, int cy, float radius, int color, int step) {
        for (int a = 0; a < 360; a += step) {
            double rad = Math.toRadians(a);
            int px = cx + (int) (Math.cos(rad) * radius);
            int py = cy + (int) (Math.sin(rad) * radius);
            g.m_280509_(px - 1, py - 1, px + 1, py + 1, color);
        }
    }

    /** Alternate segments slightly darker for readable separation. */
    private static int shade(int seg) {
        // Even segments keep their full colour, and odd ones are scaled to 55% per channel, so 200
        // becomes 110.
        int c = RakiJackpotTable.COLORS[seg % 18] | 0xFF000000;
        if (seg % 2 == 0) return c;
        int r = (int) (((c >> 16) & 0xFF) * 0.55f);
        int gr = (int) (((c >> 8) & 0xFF) * 0.55f);
        int b = (int) ((c & 0xFF) * 0.55f);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    private static int withAlpha(int color, float alpha) {
        // An alpha of 0.8 becomes 204, clamped to 0 to 255.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255f)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** Seconds since last render (clamped) for frame-rate–independent easing. */
    private static float tickDelta() {
        long now = System.nanoTime();
        // The cap at 0.1 seconds stops a pause or stall from making the animation jump.
        float dt = (lastFrameNanos == 0L) ? 0f : (now - lastFrameNanos) / 1_000_000_000f;
        lastFrameNanos = now;
        return Math.min(dt, 0.1f);
    }
}
