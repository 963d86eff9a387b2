/*
 * Keeps per-player Gear Fourth timing state on the client and turns it into 0-to-1 fade values for
 * render code. The END-phase client tick compares each player's current isGear4 result with the ON
 * map, recording start or end times and firing a particle burst on a fresh transform. visual and
 * steam read those times with the frame's partial tick, and fadeOut clears an end time once its
 * fade has run out. All maps are keyed by entity id, and onLogout empties them so entries from one
 * session never reach the next.
 */
package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.gear5.client.Gear5ClientData;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side Gear Fourth look: tracks when players enter or leave Gear Fourth,
 * drives the reveal and steam fades and spawns the transform particle burst.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class Gear4Look {

    private Gear4Look() {
    }

    public static final boolean ENABLE_BODY = false;
    public static final boolean ENABLE_LEAN = false;
    public static final float PUMP_TICKS = 8f;
    public static final float SLIM_TICKS = 14f;
    public static final float STEAM_DELAY = 6f;
    public static final float STEAM_FADE_IN = 30f;
    public static final float FADE_OUT_TICKS = 14f;
    public static final float SLIM_XZ = 0.90f;
    public static final float TALL_Y = 1.04f;
    public static final float PUMP_XZ = 1.12f;
    public static final float SPRINT_LEAN_DEG = 9.0f;
    public static final float REVEAL_TICKS = 30f;

    /** Players younger than this (ticks) when Gear 4 toggles are entering render range, not transforming. */
    private static final int MIN_AGE_FOR_ANIM = 40;

    /**
     * True only for living entities that GearFourOverlay reports in Gear Fourth while
     * Gear5ClientData does not report Gear Fifth, so Gear Fifth overrides Gear Fourth.
     */
    public static boolean isGear4(Entity e) {
        return e instanceof LivingEntity le && GearFourOverlay.hasGearFour(le) && !Gear5ClientData.isGear5(e);
    }

    /**
     * ON records the last isGear4 result per id; START and ENDED hold the time value from tick
     * when the transform began or ended.
     */
    private static final Map<Integer, Boolean> ON = new ConcurrentHashMap<>();
    private static final Map<Integer, Long> START = new ConcurrentHashMap<>();
    private static final Map<Integer, Long> ENDED = new ConcurrentHashMap<>();
    private static final Map<Integer, Float> LEAN = new ConcurrentHashMap<>();
    private static final Map<Integer, Float> LEAN_PREV = new ConcurrentHashMap<>();
    private static final Random RNG = new Random();
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ev) {
        // Running only in the END phase updates state once per tick rather than twice.
        if (ev.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level, or while mc.m_91104_() is true, nothing is updated and recorded times
        // stay as they are.
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        long now = mc.f_91073_.m_46467_();
        for (Player p : mc.f_91073_.m_6907_()) {
            int id = p.m_19879_();
            boolean on = isGear4(p);
            // Diagnostic dump of the per-tick state.
            Gear4Debug.dump("tick", p, on ? 1f : 0f);
            boolean was = ON.getOrDefault(id, false);
            // A player whose f_19797_ is still at or below MIN_AGE_FOR_ANIM is treated as having
            // just come into range, so the toggle is applied without animation.
            boolean established = p.f_19797_ > MIN_AGE_FOR_ANIM;
            // Only a change from the last recorded state counts, so a player who stays in Gear
            // Fourth does not restart the burst every tick.
            if (on && !was) {
                ON.put(id, true);
                // Entering clears any leftover end time so visual and steam stop fading out and
                // follow the new start instead.
                ENDED.remove(id);
                if (established) {
                    START.put(id, now);
                    burst(mc, p); // suit materialises: particle burst
                } else {
                    START.remove(id); // entering render range: appear at once, no anim
                }
            } else if (!on && was) {
                ON.remove(id);
                START.remove(id);
                // Without an end time, fadeOut returns -1 and visual and steam drop to 0 on the
                // next frame.
                if (established) ENDED.put(id, now);
                // else reverts at once, no fade
            }
            // The lean target is SPRINT_LEAN_DEG only while in Gear Fourth and all three player
            // checks pass, otherwise 0.
            float target = on && p.m_20142_() && p.m_20096_() && !p.m_20069_() ? SPRINT_LEAN_DEG : 0f;
            float cur = LEAN.getOrDefault(id, 0f);
            LEAN_PREV.put(id, cur);
            // Ease the lean toward the target.
            LEAN.put(id, cur + (target - cur) * 0.30f);
        }
    }

        @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Entity ids are reused between worlds, so stale entries would otherwise attach to
        // whichever entity takes the same id.
        ON.clear();
        START.clear();
        ENDED.clear();
        LEAN.clear();
        LEAN_PREV.clear();
    }

    /** Particle burst when the suit materialises. */
    private static void burst(Minecraft mc, Player p) {
        // 56 particles on a ring of radius 0.35 around the player, from 0.10 to 1.80 above the
        // position, each moving outward at 0.10 to 0.32 along its angle.
        for (int i = 0; i < 56; i++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            double sp = 0.10 + RNG.nextDouble() * 0.22;
            mc.f_91073_.m_7106_(ParticleTypes.f_123796_, p.m_20185_() + Math.cos(a) * 0.35,
                    p.m_20186_() + 0.10 + RNG.nextDouble() * 1.7, p.m_20189_() + Math.sin(a) * 0.35,
                    Math.cos(a) * sp, 0.01 + RNG.nextDouble() * 0.05, Math.sin(a) * sp);
        }
        // A second set of 14 particles of another type sits on a 0.3 ring between 0.3 and 1.7 up
        // and drifts outward at a fixed 0.08.
        for (int i = 0; i < 14; i++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            mc.f_91073_.m_7106_(ParticleTypes.f_123759_, p.m_20185_() + Math.cos(a) * 0.3,
                    p.m_20186_() + 0.3 + RNG.nextDouble() * 1.4, p.m_20189_() + Math.sin(a) * 0.3,
                    Math.cos(a) * 0.08, 0.02, Math.sin(a) * 0.08);
        }
    }

    private static float ease(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        // Clamped to 0..1 first; for example 0.25 gives 0.0625 * 2.5 = 0.15625 and 0.5 gives 0.5.
        return x * x * (3f - 2f * x); // smoothstep
    }

    private static float age(Entity e, float pt) {
        Long s = START.get(e.m_19879_());
        // No start time means the player came into Gear Fourth without animation, and MAX_VALUE
        // marks that for visual and steam.
        if (s == null) return Float.MAX_VALUE;
        return e.m_9236_().m_46467_() + pt - s;
    }

    private static float fadeOut(Entity e, float pt) {
        Long en = ENDED.get(e.m_19879_());
        if (en == null) return -1f;
        // Fraction of FADE_OUT_TICKS elapsed since the end time; 7 ticks after ending gives 0.5.
        float q = (e.m_9236_().m_46467_() + pt - en) / FADE_OUT_TICKS;
        if (q >= 1f) {
            // The entry is dropped as soon as the fade completes, so later calls return -1 without
            // reading the end time again.
            ENDED.remove(e.m_19879_());
            return -1f;
        }
        return Math.max(q, 0f);
    }

    /** Suit materialise-in progress 0->1 (for the stew-pot body reveal). */
    public static float visual(Entity e, float pt) {
        if (isGear4(e)) {
            float a = age(e, pt);
            // Fifteen ticks after the start this gives 0.5; the 0.001 floor keeps the value above
            // 0 while the player is in Gear Fourth.
            return a == Float.MAX_VALUE ? 1f : Mth.m_14036_(a / REVEAL_TICKS, 0.001f, 1f);
        }
        // When the player has switched to another gear, the Gear Fourth reveal goes straight to 0
        // instead of fading.
        if (e instanceof LivingEntity le && GearFourOverlay.inAnyGear(le)) return 0f;
        float q = fadeOut(e, pt);
        return q < 0f ? 0f : (1f - q);
    }

    /** Body scale; disabled, so no extra scaling is applied. */
    public static float[] body(Entity e, float pt) {
        return null;
    }

    /** Steam level 0->1: fades in after a short delay, fades out after the transform ends. */
    public static float steam(Entity e, float pt) {
        if (isGear4(e)) {
            float a = age(e, pt);
            // Steam stays at 0 for the first STEAM_DELAY ticks; 21 ticks after the start it is (21
            // - 6) / 30 = 0.5.
            return a == Float.MAX_VALUE ? 1f : Mth.m_14036_((a - STEAM_DELAY) / STEAM_FADE_IN, 0f, 1f);
        }
        float q = fadeOut(e, pt);
        return q < 0f ? 0f : (1f - q);
    }

    /** Sprint lean; disabled, always 0. */
    public static float lean(Entity e, float pt) {
        return 0f;
    }

    // Applies body scale and sprint lean to the player pose, only while either is active.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pre(RenderPlayerEvent.Pre e) {
        Player p = e.getEntity();
        float pt = e.getPartialTick();
        float[] b = body(p, pt);
        float lean = lean(p, pt);
        // Both body and lean currently report nothing, so this returns before the pose stack is
        // touched.
        if (b == null && Math.abs(lean) < 0.05f) return;
        PoseStack ps = e.getPoseStack();
        // X and Z use the same factor, so only the vertical scale differs.
        if (b != null) ps.m_85841_(b[0], b[1], b[0]);
        if (Math.abs(lean) >= 0.05f) {
            // The yaw rotation, then the tilt of -lean, then the reverse yaw tilts along the
            // body's facing, all pivoted 0.9 units up.
            float yaw = 180f - Mth.m_14189_(pt, p.f_20884_, p.f_20883_); // body frame
            ps.m_252880_(0f, 0.9f, 0f);
            ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
            ps.m_252781_(Axis.f_252529_.m_252977_(-lean));
            ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            ps.m_252880_(0f, -0.9f, 0f);
        }
    }
}
