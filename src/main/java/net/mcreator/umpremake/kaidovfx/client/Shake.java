package net.mcreator.umpremake.kaidovfx.client;

import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Local camera shake. Distance-attenuated around a world point and applied as
 * small view-angle offsets. An impulse adds to a decaying {@code power}; the
 * camera reads it each frame.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class Shake {

    private Shake() {
    }

    private static float power = 0f;

    /**
     * Shake by {@code strength} for a blast at {@code source}, fading out to
     * zero at {@code radius} blocks from the player.
     */
    public static void add(Vec3 source, float strength, float radius) {
        // A zero shake level cancels shaking entirely.
        float level = MpvRules.vfxShakeLevel();
        if (level <= 0f) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        double d = mc.f_91074_.m_20182_().m_82554_(source);
        if (d > radius) return;
        // Falloff is 1 at the source and 0 at radius, and it is applied squared. With strength 1
        // at half the radius, power gains 1 * 0.25 * 1.6 = 0.4 * level, capped at 3 * level.
        float f = (float) (1.0 - (d / radius));
        power = Math.min(3.0f * level, power + strength * f * f * 1.6f * level);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Decays only in the END phase, so once per tick. At 0.86 per tick, power halves in about
        // 4.6 ticks.
        if (e.phase == TickEvent.Phase.END) power *= 0.86f; // ~exponential decay
        if (MpvRules.vfxShakeLevel() <= 0f) power = 0f; // cancel instantly when off
        // Snapping to zero lets camera() return early instead of applying tiny jitter forever.
        if (power < 0.01f) power = 0f;
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (power <= 0f) return;
        ClientLevel lvl = Minecraft.m_91087_().f_91073_;
        if (lvl == null) return;
        RandomSource r = lvl.f_46441_;
        // At the cap of 3, pitch and yaw move by up to ±2.4 and roll by up to ±3.6 each frame.
        float p = Mth.m_14036_(power, 0f, 3f);
        e.setPitch(e.getPitch() + (r.m_188501_() - 0.5f) * p * 1.6f);
        e.setYaw(e.getYaw() + (r.m_188501_() - 0.5f) * p * 1.6f);
        e.setRoll(e.getRoll() + (r.m_188501_() - 0.5f) * p * 2.4f);
    }
}
