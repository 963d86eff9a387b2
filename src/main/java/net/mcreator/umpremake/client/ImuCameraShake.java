/*
 * Drives client camera effects from world-space impacts. hit and flash record a shake strength, an
 * FOV kick and a screen flash, each scaled by the player's distance, and keep the strongest
 * pending value. Each unpaused end tick decays them and snaps tiny values to zero. The viewport
 * and GUI handlers apply the current values to yaw, pitch, roll, FOV and a full-screen colour
 * overlay.
 */
package net.mcreator.umpremake.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ImuCameraShake {

    private ImuCameraShake() {}

    private static float power;
    private static float fovKick;
    /**
     * Ticks since the last hit; hit restarts it so the shake's sine phase begins fresh.
     */
    private static int ticks;
    private static float flashA;
    private static int flashRgb = 0xFFFFFF;

    /** Full-screen flash, attenuated by distance from the player; fades fast. */
    public static void flash(Vec3 at, float strength, double range, int rgb) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        double d = mc.f_91074_.m_20182_().m_82554_(at);
        if (d > range) return;
        // Linear falloff: strength 0.5 at 10 blocks in a 34-block range gives 0.5*(1-10/34), about
        // 0.35.
        float a = strength * (float) (1.0 - d / range);
        // A weaker flash never replaces a brighter one in progress, and only the winner's colour
        // is kept.
        if (a > flashA) { flashA = a; flashRgb = rgb; }
    }

    /** Register a hit for range-attenuated camera shake + FOV punch. */
    public static void hit(Vec3 at, float strength, float fovDeg, double range) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        double d = mc.f_91074_.m_20182_().m_82554_(at);
        if (d > range) return;
        float f = (float) (1.0 - d / range);
        // Quadratic plus small linear falloff: strength 2 at f=0.5 gives 2*0.25+2*0.15*0.5=0.65.
        power = Math.max(power, strength * f * f + strength * 0.15f * f);
        fovKick = Math.max(fovKick, fovDeg * f);
        ticks = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // A paused game freezes every effect.
        if (Minecraft.m_91087_().m_91104_()) return;
        ticks++;
        // At 0.86 per tick, power 1.0 falls under the 0.02 cutoff after about 26 ticks.
        power *= 0.86f;
        fovKick *= 0.8f;
        flashA *= 0.72f; // full-screen flash fades within a few frames
        if (flashA < 0.01f) flashA = 0f;
        if (power < 0.02f) power = 0f;
        if (fovKick < 0.05f) fovKick = 0f;
    }

    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles e) {
        if (power <= 0f) return;
        // The partial tick keeps the oscillation smooth between ticks, and each axis uses its own
        // frequency.
        double t = (ticks + (float) e.getPartialTick()) * 1.9;
        e.setYaw(e.getYaw() + (float) (Math.sin(t * 2.3) * power));
        e.setPitch(e.getPitch() + (float) (Math.cos(t * 3.1) * power * 0.8));
        e.setRoll(e.getRoll() + (float) (Math.sin(t * 1.7) * power * 1.2));
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        if (fovKick <= 0f) return;
        // The added FOV is capped at 25 degrees.
        e.setFOV(e.getFOV() + Mth.m_14036_(fovKick, 0f, 25f));
    }

    /** Draws the full-screen flash overlay. */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post e) {
        if (flashA <= 0f) return;
        // Alpha is capped at 0.85 so the flash never fully covers the view.
        int alpha = (int) (Mth.m_14036_(flashA, 0f, 0.85f) * 255f);
        int w = e.getWindow().m_85445_();
        int h = e.getWindow().m_85446_();
        e.getGuiGraphics().m_280509_(0, 0, w, h, (alpha << 24) | (flashRgb & 0xFFFFFF));
    }
}
