/*
 * Plays a timed client-side cinematic. start records a game-time origin and a stand entity id, and
 * every effect after that is a function of t, the ticks since that origin plus the partial tick.
 * The client tick handler keeps trying to attach to the stand. It ends the run when the player or
 * level is gone, the player is dead, an attached stand vanishes, or t passes main plus 60. The
 * camera and FOV handlers act only while attached, but the GUI overlay draws whenever the run is
 * active. All state is static and shared by the handlers, so only one run exists at a time.
 */
package net.mcreator.umpremake.gear5.client;

import net.mcreator.umpremake.client.cinematic.CineFx;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class NpcGear5ClientCinematic {
    private static final int TAIL = 60;

    private NpcGear5ClientCinematic() {
    }

    private static boolean active = false;
    /**
     * Length in ticks of the main phase; after it, a release phase fades the effects back out.
     */
    private static int main = 370;
    private static long startTime = 0;
    private static int standId = -1;
    /**
     * Set only by tryAttach and cleared by stop or logout; the camera and FOV handlers check it.
     */
    private static boolean attached = false;
    private static int attachTries = 0;

    public static void start(int mainTicks, int standEntityId, int npcId, long startGameTime) {
        // Clamped so that a caller's 0 or negative tick count still gives a 60-tick main phase.
        main = Math.max(60, mainTicks);
        startTime = startGameTime;
        standId = standEntityId;
        attached = false;
        attachTries = 0;
        active = true;
        // If the stand is not in the client level yet, the tick handler keeps retrying.
        tryAttach();
    }

    public static boolean isActive() {
        return active;
    }

    public static void stop() {
        // Only an active run hands the view back, so calling stop twice leaves the second call
        // with nothing to undo.
        if (active) restoreCamera();
        active = false;
        attached = false;
        standId = -1;
    }

    private static void restoreCamera() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) mc.m_91118_(mc.f_91074_);
        } catch (Throwable ignored) {
        }
    }

    private static void tryAttach() {
        // A negative standId means there is nothing to look for, either before start or after
        // giving up.
        if (attached || standId < 0) return;
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            Entity stand = mc.f_91073_.m_6815_(standId);
            if (stand != null && !stand.m_213877_()) {
                mc.m_91118_(stand);
                attached = true;
            } else if (++attachTries > 100) {
                standId = -1;
            }
        } catch (Throwable ignored) {
        }
    }

    private static float now(float partial) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return 0;
            // For example, with a start of 1000, a game time of 1125 and a partial of 0.4, t is
            // 125.4, just past the impact at 120.
            return (mc.f_91073_.m_46467_() - startTime) + partial;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so the checks run once per tick.
        if (e.phase != TickEvent.Phase.END || !active) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_()) {
            stop();
            return;
        }
        // Nothing is checked or retried while the game is paused.
        if (mc.m_91104_()) return;
        if (!attached) tryAttach();
        else if (standId >= 0) {
            Entity stand = mc.f_91073_.m_6815_(standId);
            if (stand == null || stand.m_213877_()) {
                stop();
                return;
            }
        }
        // Ends 60 ticks after main, the same span the release fades use.
        if (now(0) > main + 60) stop();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears the state without handing the view back, unlike stop.
        active = false;
        attached = false;
        standId = -1;
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    private static float smooth(float v) {
        v = clamp01(v);
        // Smoothstep curve: 0.25 maps to 0.15625, and 0.5 maps to 0.5.
        return v * v * (3 - 2 * v);
    }

    private static float ramp(float t, float a, float b) {
        // Maps t across a to b onto 0 to 1 with easing; ramp(t, 10, 120) at t = 65 is 0.5. The
        // values a and b must differ.
        return smooth((t - a) / (b - a));
    }

    private static float drum(float t) {
        float m = t % 11f;
        // Gives a pulse every 11 ticks that decays over its first 6 ticks and is silent for the
        // rest.
        return m < 6 ? (float) Math.exp(-m * 0.5f) : 0;
    }

    private static float heartbeat(float t) {
        float m = t % 20f;
        float a = m < 8 ? (float) Math.exp(-m * 0.55f) : 0;
        // Two beats per 20 ticks. At m = 4 the first beat has decayed to about 0.11, while the
        // second starts at 0.6 and wins the max.
        float b = (m - 4) >= 0 && (m - 4) < 8 ? 0.6f * (float) Math.exp(-(m - 4) * 0.7f) : 0;
        return Math.max(a, b);
    }

    private static final int[] NIKA = {0xD6, 0xF0, 0xFF};
    /**
     * Tick offsets of the cuts; cutPulse fires a short spike after each one.
     */
    private static final int[] CUTS = {40, 82, 120, 135, 240, 330};

    private static int argb(float a, int r, int g, int b) {
        // Alpha is clamped, so 0.5 gives 127. The channels are not masked and must be 0 to 255.
        int alphaByte = (int) (clamp01(a) * 255);
        return (alphaByte << 24) | (r << 16) | (g << 8) | b;
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
        if (!active || !attached) return;
        float t = now((float) e.getPartialTick());
        // Gentle sway, plus a decaying kick at the impact moment
        float roll = (float) (Math.sin(t * 0.9) * 0.35 + Math.sin(t * 2.3 + 1.1) * 0.15);
        // At t = 124 the kick adds 2 × e^-1, about 0.74 degrees.
        if (t >= 120 && t < 150) roll += 2f * (float) Math.exp(-(t - 120) * 0.25f);
        // Eases the whole roll back to zero over 42 ticks after main.
        if (t > main) roll *= 1f - smooth((t - main) / 42f);
        e.setRoll(e.getRoll() + roll);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        if (!active || !attached) return;
        float t = now((float) e.getPartialTick());
        float baseline = 1f;
        float mult = baseline;
        mult += 0.012f * (float) Math.sin(t * 0.7);

        if (t >= 120 && t < 150) mult += 0.06f * (float) Math.exp(-(t - 120) * 0.22f);

        // Slowly narrows the view by up to 4%; at t = 240 this is 0.04 × 0.5, a 2% reduction.
        mult -= 0.04f * ramp(t, 130, 350);

        // Pulls the multiplier back toward 1 over 60 ticks, so the FOV is unchanged when the run
        // ends.
        if (t > main) mult = 1f + (mult - 1f) * (1f - smooth((t - main) / 60f));
        e.setFOV(e.getFOV() * mult);
    }

    private static final int[] GOLD = {0xFF, 0xD6, 0x6E};
    private static final int[] HI = {0xFF, 0xF6, 0xE1};

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre e) {
        if (!active) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        float t = now(e.getPartialTick());
        Minecraft mc = Minecraft.m_91087_();

        boolean release = t > main;
        float rel = release ? smooth((t - main) / 60f) : 0;
        // Almost every layer is scaled by fx, which reaches 0 at main plus 60, just as the tick
        // handler stops the run.
        float fx = 1f - rel;

        float diag = (float) Math.sqrt((double) w * w + (double) h * h) * 0.5f;
        float sinceImpact = t - 120f;
        // Falls from 1 to 0 between ticks 118 and 124, so the black fill and heartbeat vanish at
        // the impact.
        float pre = 1f - ramp(t, 118, 124);

        CineFx.fill(g, w, h, (0.08f + 0.06f * ramp(t, 10, 120)) * fx, NIKA);
        CineFx.fill(g, w, h, 0.20f * ramp(t, 10, 100) * pre * fx, CineFx.BLACK);
        CineFx.vignette(g, w, h,
                (0.22f + 0.30f * heartbeat(t) * pre + 0.15f * ramp(t, 10, 120)) * fx, NIKA);

        if (sinceImpact >= 0) {
            // Fades linearly over 70 ticks; the flare uses burst squared, so it dies out sooner.
            float burst = Math.max(0, 1f - sinceImpact / 70f);
            CineFx.glow(g, w, h, diag * (0.35f + 0.50f * CineFx.outExpo(sinceImpact / 30f)), 0.55f * burst * fx, HI);
            CineFx.rays(g, w, h, t, 0.85f * burst * fx, HI, 18, 0.25f);
            CineFx.flare(g, w, h, h * 0.5f, burst * burst * fx, HI);
            for (int k = 0; k < 2; k++) {
                // The second ring trails the first by 4 ticks and is drawn in the other colour.
                float dk = sinceImpact - 4f * k;
                if (dk <= 0) continue;
                CineFx.ring(g, w, h, diag * 1.2f * CineFx.outExpo(dk / 24f),
                        4f + 6f * (1f - CineFx.clamp01(dk / 26f)), 1f - smooth(dk / 28f), k == 0 ? HI : NIKA);
            }
        }

        // The gold glow and rays fade in between ticks 325 and 345.
        float seal = ramp(t, 325, 345) * fx;
        if (seal > 0.01f) {
            CineFx.glow(g, w, h, diag * (0.45f + 0.25f * seal), 0.35f * seal, GOLD);
            CineFx.rays(g, w, h, t, 0.55f * seal, GOLD, 14, 0.18f);
        }

        // Takes the stronger of the cut spike and the impact's slow decay.
        CineFx.chromatic(g, w, h, 0.6f * Math.max(cutPulse(t),
                sinceImpact >= 0 ? (float) Math.exp(-sinceImpact * 0.12) : 0));
        CineFx.grain(g, w, h, t, 0.30f * fx);

        CineFx.letterbox(g, w, h, ramp(t, 5, 24) * fx, GOLD);

        float flash = 0;
        // The flash is the largest of the intro whiteout, the cut spikes, the 14-tick impact flash
        // and the pre-release peak.
        if (t < 10) flash = 0.9f * (1f - smooth(t / 10f));
        flash = Math.max(flash, 0.22f * cutPulse(t));
        if (sinceImpact >= 0 && sinceImpact < 14)
            flash = Math.max(flash, 0.95f * (1f - smooth(sinceImpact / 14f)));
        float peak = ramp(t, main - 13, main - 2);
        if (!release) flash = Math.max(flash, peak * 0.85f);
        else flash = Math.max(flash, 1f - smooth((t - main) / 39f));
        CineFx.fill(g, w, h, flash * (CineFx.reducedFlash ? 0.55f : 1f), CineFx.mix(CineFx.WHITE, HI, 0.30f));
        // Impact frames are skipped in reduced-flash mode; the int cast yields frame 1 or frame 2.
        if (!CineFx.reducedFlash && sinceImpact >= 1 && sinceImpact < 3)
            CineFx.impactFrame(g, w, h, 1f, (int) sinceImpact);

        // The card's own clock starts at 118, two ticks after it begins to show.
        if (t >= 116 && t <= 178)
            CineFx.titleCard(g, mc.f_91062_, w, h, "GEAR 5", "THE DRUMS OF LIBERATION", "", t - 118, 58, GOLD, 3.4f);
        else if (t >= 330 && t <= 392)
            CineFx.titleCard(g, mc.f_91062_, w, h, "NIKA!", "THE SUN GOD", "", t - 330, 62, GOLD, 3.8f);

        drawDialogue(g, w, h, t, fx);
    }

    private static float cutPulse(float t) {
        float best = 0;
        for (int c : CUTS) {
            float d = t - c;
            // For example, at t = 42 the cut at 40 gives e^-1.4, about 0.25; cuts more than 5
            // ticks back add nothing.
            if (d >= 0 && d < 5) best = Math.max(best, (float) Math.exp(-d * 0.7f));
        }
        return best;
    }

    /**
     * Each row holds a start tick, an end tick, a speaker and the text. An empty speaker gives a
     * shorter box with no name row.
     */
    private static final Object[][] LINES = {
            {14, 34, "Kaido", "Is that all... Straw Hat?"},
            {38, 58, "", "* thump ... thump ... *"},
            {60, 80, "???", "Do you hear that? The drums..."},
            {82, 106, "Zunesha", "Joy Boy... He has returned!"},
            {108, 122, "", "His heart... it's laughing!"},
            {130, 175, "Luffy", "Wahahaha! This is the most fun ever!"},
            {200, 245, "Luffy", "Wahaha! I feel like I can do anything!"},
            {330, 400, "", "The Sun God Nika!"}
    };

    private static void drawDialogue(GuiGraphics g, int w, int h, float t, float alpha) {
        if (alpha <= 0.01f) return;
        Minecraft mc = Minecraft.m_91087_();
        for (Object[] line : LINES) {
            int s = (int) line[0], en = (int) line[1];
            if (t < s || t > en) continue;
            String speaker = (String) line[2];
            String full = (String) line[3];
            // Fades in over the first 4 ticks and out over the last 4.
            float a = alpha * Math.min(smooth((t - s) / 4f), smooth((en - t) / 4f));
            if (a <= 0.05f) continue;
            // Types out 3.5 characters per tick, so 2 ticks in shows 7 characters, never more than
            // the full text.
            int n = (int) ((t - s) * 3.5f);
            String text = full.substring(0, Math.max(0, Math.min(full.length(), n)));
            int barH = (int) (h * 0.128f);
            // The width comes from the full text, so the box does not grow while typing; it is
            // capped at the screen width minus 40.
            int boxW = Math.min(w - 40, Math.max(mc.f_91062_.m_92895_(full) + 40, speaker.isEmpty() ? 0 : mc.f_91062_.m_92895_(speaker) + 40));
            int boxH = speaker.isEmpty() ? 22 : 34;
            // Centred, and placed 10 pixels above a bottom band that is 12.8% of the screen
            // height.
            int x0 = w / 2 - boxW / 2, y0 = h - barH - boxH - 10;
            g.m_280024_(x0, y0, x0 + boxW, y0 + boxH, CineFx.argb(0.70f * a, 0, 0, 0), CineFx.argb(0.45f * a, 0, 0, 0));
            g.m_280509_(x0, y0, x0 + 2, y0 + boxH, CineFx.argb(a, GOLD));
            if (!speaker.isEmpty()) {
                g.m_280056_(mc.f_91062_, speaker.toUpperCase(), x0 + 10, y0 + 5, CineFx.argb(a, GOLD), true);
                g.m_280056_(mc.f_91062_, text, x0 + 10, y0 + 18, CineFx.argb(a, 255, 255, 255), true);
            } else {
                g.m_280056_(mc.f_91062_, text, x0 + 10, y0 + 7, CineFx.argb(a, 0xEB, 0xF5, 0xFF), true);
            }
        }
    }

    private static void drawVignette(GuiGraphics g, int w, int h, float strength, int[] c) {
        if (strength <= 0.01f) return;
        int layers = 14;
        // Each of the 14 frame layers steps inward by 1/60 of the screen. Alpha falls with k
        // squared, from 0.30 × strength at the edge, in the colour at one third brightness.
        int stepX = Math.max(1, w / 60), stepY = Math.max(1, h / 60);
        for (int i = 0; i < layers; i++) {
            float k = 1f - (float) i / layers;
            float a = strength * k * k * 0.30f;
            int col = argb(a, c[0] / 3, c[1] / 3, c[2] / 3);
            int ox = i * stepX, oy = i * stepY;
            g.m_280509_(ox, oy, w - ox, oy + stepY, col);
            g.m_280509_(ox, h - oy - stepY, w - ox, h - oy, col);
            g.m_280509_(ox, oy + stepY, ox + stepX, h - oy - stepY, col);
            g.m_280509_(w - ox - stepX, oy + stepY, w - ox, h - oy - stepY, col);
        }
    }
}
