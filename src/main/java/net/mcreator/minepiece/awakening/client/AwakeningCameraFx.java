package net.mcreator.minepiece.awakening.client;

import net.mcreator.minepiece.awakening.AwakeningConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client camera/screen effects: screen-shake scaled by proximity to the source, an FOV kick and a
 * screen flash overlay. Everything decays over a number of ticks; the switches live in
 * {@link AwakeningConfig}.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AwakeningCameraFx {
    private AwakeningCameraFx() {}

    // shake: amplitude in degrees, remaining ticks count down linearly.
    private static float shakeAmp, shakeTotal = 1, shakeLeft;
    // fov kick in degrees, remaining ticks count down linearly.
    private static float kickDeg, kickTotal = 1, kickLeft;
    // screen flash: RGB overlay with alpha, remaining ticks count down linearly.
    private static int flashRgb; private static float flashAlpha, flashTotal = 1, flashLeft;

    /** 1 when the source is right on top of the camera, 0 at {@code range} blocks away. */
    private static float falloff(Vec3 origin, float range) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a camera yet, effects apply at full strength.
        if (mc.f_91063_ == null || mc.f_91063_.m_109153_() == null) return 1f;
        double d = mc.f_91063_.m_109153_().m_90583_().m_82554_(origin);
        // Range is clamped to at least 1 block. Example: 8 blocks away with range 16 gives 0.5.
        return (float) Mth.m_14008_(1.0 - d / Math.max(1f, range), 0.0, 1.0);
    }

    /** Add camera shake from a world event. A stronger shake replaces a weaker active one. */
    public static void addShake(Vec3 origin, float amp, int ticks, float range) {
        if (!AwakeningConfig.CAMERA_SHAKE) return;
        float a = amp * falloff(origin, range) * AwakeningConfig.SHAKE_STRENGTH;
        // Compares against the shake still remaining, so a strong shake that has mostly decayed
        // can be replaced by a weaker new one.
        float current = shakeLeft > 0 ? shakeAmp * (shakeLeft / shakeTotal) : 0f;
        if (a > current) {
            shakeAmp = a; shakeTotal = Math.max(1, ticks); shakeLeft = shakeTotal;
        }
    }

    /** Add an FOV kick in degrees. */
    public static void addKick(Vec3 origin, float degrees, int ticks, float range) {
        if (!AwakeningConfig.CAMERA_SHAKE) return;
        float d = degrees * falloff(origin, range);
        // Compared by magnitude, so a negative kick can replace a positive one.
        if (Math.abs(d) > Math.abs(kickLeft > 0 ? kickDeg * kickLeft / kickTotal : 0f)) {
            kickDeg = d; kickTotal = Math.max(1, ticks); kickLeft = kickTotal;
        }
    }

    /** Screen flash overlay (RGB tint), strongest near the origin. */
    public static void addFlash(Vec3 origin, int rgb, float alpha, int ticks, float range) {
        if (!AwakeningConfig.SCREEN_FLASH) return;
        float a = alpha * falloff(origin, range);
        // Unlike shake, a new flash always replaces the current one, even if it is weaker.
        if (a > 0.01f) {
            flashRgb = rgb; flashAlpha = a; flashTotal = Math.max(1, ticks); flashLeft = flashTotal;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Counts down once per client tick; shake, kick and flash durations are measured in ticks.
        if (e.phase != TickEvent.Phase.END) return;
        if (shakeLeft > 0) shakeLeft -= 1f;
        if (kickLeft > 0) kickLeft -= 1f;
        if (flashLeft > 0) flashLeft -= 1f;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        if (shakeLeft <= 0) return;
        // Partial tick smooths the decay between ticks; f reaches 0 as the count runs out.
        float f = (shakeLeft - (float) e.getPartialTick()) / shakeTotal;
        float amp = shakeAmp * f * f; // ease out quadratically -> crisp hits
        // deterministic sines keyed off world time.
        double t = (Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L)
            + e.getPartialTick();
        e.setYaw(e.getYaw() + (float)(Math.sin(t * 2.3) + Math.sin(t * 5.1) * 0.5) * amp);
        e.setPitch(e.getPitch() + (float)(Math.sin(t * 2.9 + 1.7) + Math.sin(t * 6.3) * 0.5) * amp * 0.8f);
        e.setRoll(e.getRoll() + (float)(Math.sin(t * 3.7 + 0.6)) * amp * 0.6f);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        if (kickLeft <= 0) return;
        float f = Math.max(0f, (kickLeft - (float) e.getPartialTick()) / kickTotal);
        e.setFOV(e.getFOV() + kickDeg * f * f);
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post e) {
        if (flashLeft <= 0) return;
        float f = Math.max(0f, (flashLeft - e.getPartialTick()) / flashTotal);
        // Example: alpha 0.8 at half the remaining time gives 255 * 0.8 * 0.25, about 51.
        int a = (int)(255f * flashAlpha * f * f);
        if (a <= 0) return;
        e.getGuiGraphics().m_280509_(0, 0, e.getWindow().m_85445_(), e.getWindow().m_85446_(),
            (a << 24) | (flashRgb & 0xFFFFFF));
    }
}
