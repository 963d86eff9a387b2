package net.mcreator.umpremake.gear5.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import virtuoel.pehkui.api.ScaleTypes;

/**
 * Client-side playback of Gear-5 player animations.
 *
 * Consumers:
 * <ul>
 *   <li>{@link #applyModel}: blends the body-part channels into the PlayerModel parts.</li>
 *   <li>Root channels ({@link AnimClip#ROOT_ROT}/{@link AnimClip#ROOT_POS}):
 *       translation and tilt of the render pose stack in {@link #pre}, and the
 *       matching world-point transform in {@link #adjustWorldPoint}.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class Gear5PlayerAnim {
    private Gear5PlayerAnim() {}

    /** A running animation (entityId -> animation + start tick + crossfade source). */
    private static final class Active {
        final int anim; final float start; final boolean mirror; final Pose from;
        Active(int anim, float start, boolean mirror, Pose from) {
            this.anim = anim; this.start = start; this.mirror = mirror; this.from = from;
        }
    }
    private static final Map<Integer, Active> ACTIVE = new ConcurrentHashMap<>();
    /** Hip pivot height for root rotation at unscaled model size. */
    private static final double HIP = 0.75;
    /** Crossfade length in ticks from the previous animation when re-triggered. */
    private static final float XFADE = 4f;

    /* ---- Trigger ---------------------------------------------------- */

    public static void start(int entityId, int anim, boolean mirror) {
        // Non-positive ids stop the entity's animation.
        if (anim <= 0) { ACTIVE.remove(entityId); return; }
        Minecraft mc = Minecraft.m_91087_();
        Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entityId);
        if (e == null) return;
        Active prev = ACTIVE.get(entityId);
        Pose from = null;
        if (prev != null) {
            AnimClip pc = Gear5AnimLibrary.get(prev.anim);
            float pt = e.f_19797_ - prev.start;
            // Captures the previous clip's pose at the moment of retrigger as the crossfade
            // source. A finished or unknown previous clip gives no crossfade.
            if (pc != null && pt >= 0 && pt < pc.length) from = pc.sample(pt, prev.mirror);
        }
        ACTIVE.put(entityId, new Active(anim, e.f_19797_, mirror, from));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) { ACTIVE.clear(); }

    /* ---- Evaluation (crossfade + auto-clear) ------------------------ */

    /** Current pose of the entity's animation (null = none or finished). */
    static Pose current(Entity e, float age) {
        Active a = ACTIVE.get(e.m_19879_());
        if (a == null) return null;
        float t = age - a.start;
        // Start tick lies in the future for this age, so nothing plays yet.
        if (t < 0f) return null;
        AnimClip c = Gear5AnimLibrary.get(a.anim);
        if (c == null) return null;
        // Removes only if the entry is still a, so a start() that replaced it concurrently is not
        // lost.
        if (t >= c.length) { ACTIVE.remove(e.m_19879_(), a); return null; }
        Pose p = c.sample(t, a.mirror);
        if (a.from != null && t < XFADE) {
            // Example: t 2 of XFADE 4 gives f 0.5, smoothstep 0.5. At t 1 it gives 0.15625.
            float f = t / XFADE; f = f * f * (3f - 2f * f); // smoothstep
            p = Pose.blend(a.from, p, f);
        }
        return p;
    }

    /* ---- Model stage ------------------------------------------------ */

    public static void applyModel(PlayerModel<?> m, LivingEntity e, float age) {
        Pose p = current(e, age);
        // A zero weight leaves the vanilla pose untouched.
        if (p == null || p.w <= 0f) return;
        float w = p.w;
        if (p.has[AnimClip.BODY]) {
            set(m.f_102810_, p.v[AnimClip.BODY], w);
            /* arm pivots follow the body yaw */
            float by = m.f_102810_.f_104204_;
            // Arm pivots sit 5 units from the body centre and orbit with the body yaw, lerped by
            // the weight like the rotations.
            m.f_102811_.f_104202_ = Mth.m_14179_(w, m.f_102811_.f_104202_, Mth.m_14031_(by) * 5f);
            m.f_102811_.f_104200_ = Mth.m_14179_(w, m.f_102811_.f_104200_, -Mth.m_14089_(by) * 5f);
            m.f_102812_.f_104202_ = Mth.m_14179_(w, m.f_102812_.f_104202_, -Mth.m_14031_(by) * 5f);
            m.f_102812_.f_104200_ = Mth.m_14179_(w, m.f_102812_.f_104200_, Mth.m_14089_(by) * 5f);
        }
        if (p.has[AnimClip.R_ARM]) set(m.f_102811_, p.v[AnimClip.R_ARM], w);
        if (p.has[AnimClip.L_ARM]) set(m.f_102812_, p.v[AnimClip.L_ARM], w);
        // Runs after the arm channels are set, so body yaw is added on top of the arm's own yaw
        // instead of being overwritten.
        if (p.has[AnimClip.BODY]) {
            m.f_102811_.f_104204_ += m.f_102810_.f_104204_ * w;
            m.f_102812_.f_104204_ += m.f_102810_.f_104204_ * w;
        }
        if (p.has[AnimClip.R_LEG]) set(m.f_102813_, p.v[AnimClip.R_LEG], w);
        if (p.has[AnimClip.L_LEG]) set(m.f_102814_, p.v[AnimClip.L_LEG], w);
        // Head is additive, unlike set(), so vanilla look direction is kept.
        if (p.has[AnimClip.HEAD]) { float[] h = p.v[AnimClip.HEAD]; m.f_102808_.f_104203_ += rad(h[0]) * w; m.f_102808_.f_104204_ += rad(h[1]) * w; m.f_102808_.f_104205_ += rad(h[2]) * w; }
        // Overlay layers copy their base parts last so they include all changes above.
        m.f_102809_.m_104315_(m.f_102808_);
        m.f_103378_.m_104315_(m.f_102810_);
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103375_.m_104315_(m.f_102811_);
        m.f_103376_.m_104315_(m.f_102814_);
        m.f_103377_.m_104315_(m.f_102813_);
    }

    private static void set(ModelPart part, float[] v, float w) {
        part.f_104203_ = Mth.m_14179_(w, part.f_104203_, rad(v[0]));
        part.f_104204_ = Mth.m_14179_(w, part.f_104204_, rad(v[1]));
        part.f_104205_ = Mth.m_14179_(w, part.f_104205_, rad(v[2]));
    }

    private static float rad(float deg) { return deg * 0.017453292F; }

    /* ---- Root channels ---------------------------------------------- */

    /** Weighted root transform {pitch, yaw, roll, side, up, fwd}
     *  (null = no root keys in the pose). */
    private static float[] rootValues(Pose p) {
        if (p == null) return null;
        if (!p.has[AnimClip.ROOT_ROT] && !p.has[AnimClip.ROOT_POS]) return null;
        float[] r = new float[6];
        // Root values are pre-multiplied by the blend weight, so they fade to zero with it.
        if (p.has[AnimClip.ROOT_ROT]) for (int i = 0; i < 3; i++) r[i] = p.v[AnimClip.ROOT_ROT][i] * p.w;   /* pitch/yaw/roll */
        if (p.has[AnimClip.ROOT_POS]) for (int i = 0; i < 3; i++) r[3 + i] = p.v[AnimClip.ROOT_POS][i] * p.w; /* side/up/fwd */
        return r;
    }

    private static double modelScale(LivingEntity e, float pt) {
        // Any failure, including a missing Pehkui, falls back to unscaled size.
        try { return ScaleTypes.MODEL_HEIGHT.getScaleData(e).getScale(pt); } /* Pehkui model scale */
        catch (Throwable t) { return 1.0; }
    }

    /** Display only: translation relative to the body yaw plus a tilt
     *  pivoted at hip height. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pre(RenderPlayerEvent.Pre e) {
        LivingEntity p = e.getEntity();
        float pt = e.getPartialTick();
        // Uses the same partial-tick age as adjustWorldPoint so both transforms match within a
        // frame.
        float[] r = rootValues(current(p, p.f_19797_ + pt));
        if (r == null) return;
        PoseStack ps = e.getPoseStack();
        double k = modelScale(p, pt);
        double yaw = Mth.m_14189_(pt, p.f_20884_, p.f_20883_);
        double yr = Math.toRadians(yaw);
        double fx = -Math.sin(yr), fz = Math.cos(yr);  /* forward */
        double rx = -Math.cos(yr), rz = -Math.sin(yr); /* right */
        double unit = 1.0;
        {   /* If the stack is still unscaled while the model scale isn't 1,
             * offsets are applied in world units (unit = k). */
            Matrix4f m = ps.m_85850_().m_252922_();
            double cur = Math.sqrt(m.m10() * m.m10() + m.m11() * m.m11() + m.m12() * m.m12());
            // Offsets are scaled by hand only when the stack shows no scale near 1 (within 0.05)
            // and the model scale differs. This avoids scaling twice when the stack already
            // carries it.
            if (Math.abs(cur - 1.0) < 0.05 && Math.abs(k - 1.0) > 0.05) unit = k;
        }
        double lat = r[3], up = r[4], fwd = r[5];
        ps.m_85837_((rx * lat + fx * fwd) * unit, up * unit, (rz * lat + fz * fwd) * unit);
        /* Tilt pivoted at hip height. */
        if (Math.abs(r[0]) + Math.abs(r[1]) + Math.abs(r[2]) > 0.001f) {
            double hip = HIP * unit;
            ps.m_85837_(0, hip, 0);
            // Rotations are wrapped in -yaw/+yaw so pitch and roll act in the body's own frame and
            // not in world axes. The order pitch, roll, yaw must match the quaternion in
            // adjustWorldPoint.
            ps.m_252781_(Axis.f_252436_.m_252977_((float) -yaw));
            ps.m_252781_(Axis.f_252529_.m_252977_(r[0]));  /* pitch */
            ps.m_252781_(Axis.f_252403_.m_252977_(r[2]));  /* roll */
            ps.m_252781_(Axis.f_252436_.m_252977_(r[1]));  /* yaw */
            ps.m_252781_(Axis.f_252436_.m_252977_((float) yaw));
            ps.m_85837_(0, -hip, 0);
        }
    }

    /** Maps a world point through the same root transform that {@link #pre}
     *  applies to the render stack. */
    public static Vec3 adjustWorldPoint(LivingEntity o, Vec3 world, float pt) {
        float[] r = rootValues(current(o, o.f_19797_ + pt));
        if (r == null) return world;
        double k = modelScale(o, pt);
        double yaw = Mth.m_14189_(pt, o.f_20884_, o.f_20883_);
        double yr = Math.toRadians(yaw);
        Vec3 feet = new Vec3(Mth.m_14139_(pt, o.f_19854_, o.m_20185_()),
                Mth.m_14139_(pt, o.f_19855_, o.m_20186_()), Mth.m_14139_(pt, o.f_19856_, o.m_20189_()));
        // Pivot uses k directly, matching the hip height pre uses when unit = k.
        Vec3 pivot = feet.m_82520_(0, HIP * k, 0);
        // Same rotation order as pre; changing one requires changing the other.
        Quaternionf q = new Quaternionf()
                .rotateY((float) -yr)
                .rotateX((float) Math.toRadians(r[0]))
                .rotateZ((float) Math.toRadians(r[2]))
                .rotateY((float) Math.toRadians(r[1]))
                .rotateY((float) yr);
        Vector3f v = new Vector3f((float) (world.f_82479_ - pivot.f_82479_), (float) (world.f_82480_ - pivot.f_82480_),
                (float) (world.f_82481_ - pivot.f_82481_));
        q.transform(v);
        /* Root translation, scaled by the model scale. */
        double fx = -Math.sin(yr), fz = Math.cos(yr);
        double rx = -Math.cos(yr), rz = -Math.sin(yr);
        double lat = r[3], up = r[4], fwd = r[5];
        // Rotates about the hip, then adds the root offset scaled by model scale.
        return new Vec3(pivot.f_82479_ + v.x + (rx * lat + fx * fwd) * k,
                pivot.f_82480_ + v.y + up * k,
                pivot.f_82481_ + v.z + (rz * lat + fz * fwd) * k);
    }
}
