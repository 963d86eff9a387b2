/*
 * Drives client camera shake from two calls: rumble starts a timed wind-up tremor, and punch adds
 * impact trauma plus a field-of-view kick chosen by skill id. The shared static state decays at
 * the end of each client tick, and every frame the camera-angle and FOV handlers turn it into
 * offsets. Unloading a level or logging out clears the state.
 */
package net.mcreator.minepiecevisuals.client;

import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public class GuraCameraShake {


    /**
     * trauma is capped at 1 by addTrauma, fovKick is added straight onto the FOV, and startTick is
     * the level time at the last punch, used as the origin of the shake phase.
     */
    private static float trauma = 0f;
    private static float fovKick = 0f;
    private static long startTick = 0L;

    /**
     * A wall-clock deadline in milliseconds, where 0 means no wind-up is active.
     */
    private static volatile long windupUntilMs = 0L;
    private static final long WINDUP_HOLD_MS = 1500L;


    public static void rumble(int skillId) {
        if (!MpvConfig.bool(MpvConfig.GU_QUAKE, true)) return;
        if (!MpvConfig.bool(MpvConfig.GU_WINDUP, true)) return;
        double power = MpvConfig.num(MpvConfig.GU_WINDUP_POWER, 1.0);
        // The deadline is set before the power check, so a power of 0 or less still plays the 1.5
        // s tremor and only skips the trauma.
        windupUntilMs = Util.m_137550_() + WINDUP_HOLD_MS;
        if (power <= 0) return;
        addTrauma((float) (0.16 * power));
    }


    public static void punch(int skillId) {
        // Cleared first, so an impact ends the wind-up even when quake effects are off.
        windupUntilMs = 0L;
        if (!MpvConfig.bool(MpvConfig.GU_QUAKE, true)) return;
        boolean burst = MpvConfig.bool(MpvConfig.GU_BURST, true);
        boolean fov = MpvConfig.bool(MpvConfig.GU_FOV, true);
        if (!burst && !fov) return;
        double burstPower = MpvConfig.num(MpvConfig.GU_BURST_POWER, 1.0);
        double fovPower = MpvConfig.num(MpvConfig.GU_FOV_POWER, 1.0);

        if (burst && burstPower > 0) {
            switch (skillId) {
                // Trauma is capped at 1, so with burstPower 1 skill 27 reaches the maximum on its
                // own.
                case 26: addTrauma((float) (0.62 * burstPower)); break;
                case 27: addTrauma((float) (1.00 * burstPower)); break;
                case 28: addTrauma((float) (0.72 * burstPower)); break;
                default: addTrauma((float) (0.50 * burstPower)); break;
            }
        }
        if (fov && fovPower > 0) {
            float kick;
            switch (skillId) {
                case 26: kick = 9f;  break;
                case 27: kick = 14f; break;
                case 28: kick = 10f; break;
                default: kick = 6f;  break;
            }
            // Takes the larger kick rather than adding them, so repeated punches don't stack. For
            // example, skill 27 with power 1.5 gives 21.
            fovKick = Math.max(fovKick, (float) (kick * fovPower));
        }
        // If the level can't be read, the old startTick is kept.
        try { startTick = Minecraft.m_91087_().f_91073_.m_46467_(); } catch (Exception ignored) {}
    }

    private static void addTrauma(float amount) {
        trauma = Math.min(1f, trauma + amount);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Full trauma fades in 19 ticks (1 / 0.055 ≈ 18.2), and a kick of 14 fades in 13 ticks (14
        // / 1.1 ≈ 12.7).
        if (trauma > 0f) trauma = Math.max(0f, trauma - 0.055f);
        if (fovKick > 0f) fovKick = Math.max(0f, fovKick - 1.1f);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!MpvConfig.bool(MpvConfig.GU_QUAKE, true)) return;

        long now = Util.m_137550_();
        float yawAdd = 0f, pitchAdd = 0f, rollAdd = 0f;

        if (windupUntilMs != 0L) {
            // The tremor has a fixed amplitude of 0.55 roll and 0.275 pitch, driven by wall-clock
            // seconds rather than ticks, and the deadline is cleared once it has passed.
            if (now < windupUntilMs) {
                double t = now / 1000.0;
                float env = 0.55f;
                rollAdd += env * (float) Math.sin(t * 39.0);
                pitchAdd += env * 0.5f * (float) Math.sin(t * 43.0 + 2.0);
            } else {
                windupUntilMs = 0L;
            }
        }

        if (trauma > 0.01f) {
            long t;
            // t is a whole number of ticks, so the trauma wobble changes only once per tick.
            // Returning here also drops any wind-up offsets already computed this frame.
            try { t = Minecraft.m_91087_().f_91073_.m_46467_() - startTick; }
            catch (Exception e) { return; }
            // Squaring makes the shake fade quickly: a trauma of 0.5 gives a scale of 0.25, so
            // peak yaw is 1.5.
            float s = trauma * trauma;
            float yawWob   = (float) (Math.sin(t * 1.9) * 0.6 + Math.sin(t * 4.7) * 0.4);
            float pitchWob = (float) (Math.cos(t * 2.3) * 0.6 + Math.sin(t * 5.1) * 0.4);
            float rollWob  = (float)  Math.sin(t * 3.1);
            yawAdd   += yawWob   * 6f * s;
            pitchAdd += pitchWob * 4.5f * s;
            rollAdd  += rollWob  * 3f * s;
        }

        // The event is left untouched when there is nothing to add.
        if (yawAdd != 0f || pitchAdd != 0f || rollAdd != 0f) {
            event.setYaw(event.getYaw() + yawAdd);
            event.setPitch(event.getPitch() + pitchAdd);
            event.setRoll(event.getRoll() + rollAdd);
        }
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (!MpvConfig.bool(MpvConfig.GU_QUAKE, true)) return;
        if (!MpvConfig.bool(MpvConfig.GU_FOV, true)) return;
        if (fovKick <= 0.01f) return;
        event.setFOV(event.getFOV() + fovKick);
    }

    /**
     * startTick is not reset; the next punch sets it again.
     */
    private static void reset() { trauma = 0f; fovKick = 0f; windupUntilMs = 0L; }

    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) { reset(); }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) { reset(); }
}
