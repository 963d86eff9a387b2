/*
 * Draws one hand entity each frame. m_7392_ interpolates the hand's position and rotation, builds
 * a wavy polyline from the owner's shoulder to the wrist, and passes it to SnakemanTube for the
 * skin, sleeve and glow passes; spirals, hakiField, glove and veins then add the strands, the haki
 * and the glove mesh. Per-mode tints and heat reach the glove code through this class's static
 * fields, and Gear5Mesh is set up through its own static fields. m_7392_ sets these before drawing
 * and resets them afterwards, so the set, draw and reset steps must stay in that order. popScale
 * gives each mode and phase its pop, pulse or shrink scale.
 */
package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.umpremake.gear5.Gear5HandEntity;
import net.mcreator.umpremake.gear5.Gear5State;
import net.mcreator.umpremake.gear5.client.anim.Gear5PlayerAnim;
import net.mcreator.umpremake.snakeman.SnakemanTube;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders a gear-5 hand: a wobbling skin-textured arm tube from the owner's
 * shoulder to the hand, optional electric spirals and haki effects, and the
 * procedural glove mesh. Effects vary by {@link Gear5HandEntity.Mode}.
 */
@OnlyIn(Dist.CLIENT)
public class Gear5HandRenderer extends EntityRenderer<Gear5HandEntity> {

    private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
    /**
     * Packed light value passed to the glow passes in place of the world light, so they render at
     * full brightness.
     */
    private static final int FULL = 0xF000F0;

    /**
     * Shared scratch state: m_7392_ writes the fist tint here before calling glove, and gloveShape
     * reads it; it is put back to white at the end of every render.
     */
    private static float TR = 1f, TG = 1f, TB = 1f;   // skin tint (per mode)
    private static float GR = 1f, GG = 1f, GB = 1f;   // glow tint (per mode)
    /**
     * Set to the smash charge only for the fist and zeroed after the glove is drawn, so the other
     * modes always see 0 in glove's glow alpha.
     */
    private static float HEAT = 0f;                   // fist glow intensity 0..1

    private static final float BULK = 1.3f;           // glove bulk multiplier
    private static final boolean OUTLINE = true;
    /**
     * The wrist sits this many hand sizes from the entity origin; for S = 2 that is about 1.27
     * blocks.
     */
    private static final float CUFF = 0.63699996f;    // wrist anchor distance, in units of hand size

    public Gear5HandRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    /**
     * Returns the owner's skin, so the arm tube's UVs index a player skin layout.
     */
    @Override public ResourceLocation m_5478_(Gear5HandEntity e) { return skin(e.getOwner()); }

    /**
     * Falls back to the default skin for owners that are not client players, including null.
     */
    private static ResourceLocation skin(LivingEntity o) {
        if (o instanceof AbstractClientPlayer p) return p.m_108560_();
        return DefaultPlayerSkin.m_118626_();
    }

    /**
     * Answers true for every frustum and position, since the arm reaches back to the owner's
     * shoulder and would vanish if culled by the hand's own position alone.
     */
    @Override public boolean m_5523_(Gear5HandEntity e, Frustum f, double x, double y, double z) { return true; }

    @Override
    public void m_7392_(Gear5HandEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        LivingEntity owner = e.getOwner();
        // Without an owner there is no shoulder to anchor the arm to, so nothing is drawn.
        if (owner == null) return;
        boolean right = e.isRight();
        float S = e.size();
        float phi = e.closure(pt);   // 0 open, 1 closed
        Gear5HandEntity.Mode mode = e.mode();
        boolean fist = (mode == Gear5HandEntity.Mode.FIST);
        boolean punch = (mode == Gear5HandEntity.Mode.PUNCH);
        // Animation clock in ticks, including the partial tick; every wave, pulse and rotation
        // below is driven by it.
        float l = e.f_19797_ + pt;
        // Punch uses a coarser tube tessellation.
        Gear5Mesh.ST = punch ? 4 : 7;
        // These Gear5Mesh statics are set on every render and are not reset, so each hand sets
        // them before drawing.
        Gear5Mesh.SL = punch ? 8 : 12;

        Vec3 base = new Vec3(
                Mth.m_14139_(pt, e.f_19854_, e.m_20185_()),
                Mth.m_14139_(pt, e.f_19855_, e.m_20186_()),
                Mth.m_14139_(pt, e.f_19856_, e.m_20189_()));
        // Yaw uses the rotation-aware interpolation and pitch a plain lerp.
        float yh = Mth.m_14189_(pt, e.f_19859_, e.m_146908_());
        float pc = Mth.m_14179_(pt, e.f_19860_, e.m_146909_());
        Vec3 fv = forward(yh, pc); // hand direction
        // Shoulder point in world space after the player animation adjustment, then made relative
        // to the hand entity, like every point of the tube.
        Vec3 hip = Gear5PlayerAnim.adjustWorldPoint(owner,
                Gear5State.shoulder(owner, right, pt), pt).m_82546_(base);
        // The wrist anchor: straight above the origin for the fist, otherwise behind the hand
        // along its facing. With S = 2, the non-fist wrist is 1.27 blocks back along fv.
        Vec3 hand = fist ? new Vec3(0, S * CUFF, 0) : fv.m_82490_(-S * CUFF);
        Vec3 grabMid = null;
        if (fist) {
            // Bezier control point: above the wrist, pushed horizontally toward the shoulder side.
            Vec3 side = new Vec3(hip.f_82479_, 0, hip.f_82481_);
            // If the shoulder is almost directly above or below the hand, the horizontal side is
            // undefined, so a fixed -Z direction is used instead of normalising a near-zero
            // vector.
            side = side.m_82556_() < 1e-4 ? new Vec3(0, 0, -1) : side.m_82541_();
            grabMid = hand.m_82520_(0, S * 1.1, 0).m_82549_(side.m_82490_(S * 0.55));
        }

        // Polyline along the shoulder->hand path, displaced perpendicular to it by
        // travelling sines; the envelope keeps both ends fixed.
        List<Vec3> pp = new ArrayList<>();
        final int N = 28;
        double chord = hip.m_82554_(hand);
        Vec3 axAx = hand.m_82546_(hip);
        // First wave axis is perpendicular to the arm and to world up; for a vertical arm the
        // cross product vanishes and world X is used instead.
        Vec3 perpU = axAx.m_82537_(new Vec3(0, 1, 0));
        perpU = perpU.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : perpU.m_82541_();
        Vec3 perpV = perpU.m_82537_(axAx.m_82541_()).m_82541_();
        // Wave amplitude grows with the shoulder-to-hand distance up to 1.6 blocks: a 20-block
        // chord gives 1.0, and 32 blocks or more gives the cap. Phase 6 multiplies it by 1.6.
        double phase = Math.min(1.6, chord * 0.05) * (e.phase() == 6 ? 1.6 : 1.0);
        double[] arcLen = new double[N];
        double A = 0;
        for (int i = 0; i < N; i++) {
            double k = (double) i / (N - 1);
            // sin(pi*k) is 0 at k = 0 and k = 1, so both the shoulder and the wrist stay exactly
            // on the path while the middle moves most.
            double env = Math.sin(Math.PI * k);
            double u = Math.sin(k * 9.0 - l * 0.9) * phase * env;
            double w = Math.cos(k * 6.0 - l * 0.7) * phase * 0.6 * env;
            Vec3 c = fist ? bezier(hip, grabMid, hand, k) : hip.m_82549_(axAx.m_82490_(k));
            // The extra term pushes the middle of the arm along the second axis in proportion to
            // the chord: for a 20-block chord the midpoint shifts 0.15 blocks, and the end points
            // do not shift.
            Vec3 p = c.m_82549_(perpU.m_82490_(u)).m_82549_(perpV.m_82490_(w - env * 0.15 * chord * 0.05));
            pp.add(p);
            // cumulative arc length along the actual arm
            if (i > 0) A += p.m_82554_(pp.get(i - 1));
            arcLen[i] = A;
        }
        // Keeps the total length positive when all points coincide, since it is handed to the tube
        // helpers with the per-point lengths.
        double arm = Math.max(0.01, A);
        float launchLen = Math.max(1.4f, S * 3.0f);
        float[] rr = SnakemanTube.thickness(arcLen, arm, launchLen);
        float[] vv = SnakemanTube.texV(arcLen, arm, launchLen);
        float ropeB = 0.75f;
        // Slim-armed skins report the model name "slim" and need different UV rectangles.
        boolean slim = owner instanceof AbstractClientPlayer ap && "slim".equals(ap.m_108564_());
        final ResourceLocation sk = skin(owner);
        VertexConsumer skin = buf.m_6299_(RenderType.m_110458_(sk));
        SnakemanTube.draw(ps, skin, pp, rr, vv, SnakemanTube.Uv.base(right, slim), ropeB, light,
                1f, 1f, 1f, 1f, false, 4.0f);
        // Sleeve layer of the skin, slightly wider.
        VertexConsumer sleeve = buf.m_6299_(RenderType.m_110473_(sk));
        SnakemanTube.draw(ps, sleeve, pp, rr, vv, SnakemanTube.Uv.sleeve(right, slim), ropeB * 1.12f, light,
                1f, 1f, 1f, 1f, false, 4.0f);
        // Pulsing full-bright glow shell around the arm.
        VertexConsumer tgv = buf.m_6299_(RenderType.m_110488_(WHITE));
        // Pulse in [0,1] with a period of about 12.6 ticks; the fist glow alpha runs 0.12 to 0.24,
        // the others 0.12 to 0.22.
        float am = 0.5f + 0.5f * Mth.m_14031_(l * 0.5f);
        if (fist) {
            SnakemanTube.draw(ps, tgv, pp, rr, vv, null, ropeB * 1.5f, FULL, 1f, 0.5f, 0.3f,
                    0.12f + 0.12f * am, false, 4.0f);
        } else {
            SnakemanTube.draw(ps, tgv, pp, rr, vv, null, ropeB * 1.5f, FULL, 0.75f, 0.9f, 1f,
                    0.12f + 0.10f * am, false, 4.0f);
        }
        // Electric strands wrapping the arm; skipped for punch and short arms.
        if (!punch && arm > 4.0) {
            spirals(ps, buf, pp, S, l, fist, e.m_19879_());
        }
        // Haki: during the fist smash phase (4) the charge builds over 70 ticks,
        // after which the hand is falling.
        float charge = 1f;
        boolean falling = false;
        // Outer push keeps the fist jitter translation in force for both the haki field and the
        // glove; it is popped last.
        ps.m_85836_();
        if (fist) {
            float age = e.phaseAge(pt);
            boolean smash = (e.phase() == 4);
            // In smash phase 4 the charge ramps linearly: at age 35 it is 0.5, and from age 70 it
            // stays at 1 and falling becomes true. Every other phase uses a full charge.
            charge = smash ? Mth.m_14036_(age / 70f, 0f, 1f) : 1f;
            falling = smash && age >= 70f;
            HEAT = charge;
            // With S = 2 and charge 1 the shake is at most 0.007 in each axis; at charge 0.5 it is
            // a quarter of that.
            double jit = S * 0.0035 * charge * charge; // quadratic: subtle early, violent late
            ps.m_85837_(Math.sin(l * 2.9) * jit, Math.sin(l * 3.7 + 1) * jit, Math.cos(l * 3.1) * jit);
            // Downward speed in blocks per tick: previous y minus current y, clamped at 0 so
            // rising gives no streaks.
            float speedO = (float) Math.max(0, e.f_19855_ - e.m_20186_());
            hakiField(ps, buf, S * BULK, charge, falling, speedO, l, e.m_19879_());
        }

        // Inner push for the glove-local frame: yaw about Y is negated, then pitch is applied
        // about X, and the fist adds a further 90 degrees so it points down.
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(-yh));
        ps.m_252781_(Axis.f_252529_.m_252977_(pc));
        if (fist) ps.m_252781_(Axis.f_252529_.m_252977_(90));
        {
            float k = popScale(e, pt);
            ps.m_85841_(k, k, k);
        }
        // Fist: dark skin tint and orange-red glow.
        if (fist) { TR = 0.16f; TG = 0.16f; TB = 0.19f; GR = 1.25f; GG = 0.50f; GB = 0.10f; }
        // Local up vector for the mesh, following the hand pitch.
        double a = Math.toRadians(pc + (fist ? 90 : 0));
        Gear5Mesh.UPX = 0; Gear5Mesh.UPY = (float) Math.cos(a); Gear5Mesh.UPZ = (float) -Math.sin(a);
        glove(ps, buf, S, phi, right, l, fist, punch, charge);
        // Restored to world up so later Gear5Mesh users are not left with this hand's tilt.
        Gear5Mesh.UPX = 0; Gear5Mesh.UPY = 1; Gear5Mesh.UPZ = 0;

        ps.m_85849_(); // glove local
        GR = 1; GG = 1; GB = 1; // reset per mode
        TR = 1; TG = 1; TB = 1; // reset per mode
        HEAT = 0f;
        // Pops the outer frame pushed before the haki block; pushes and pops must stay paired.
        ps.m_85849_();
    }

    /** easeOutBack (overshoot 1.70158) on t in [0,1]: briefly above 1 for the spawn pop. */
    private static float easeOutBack(float t) {
        // At t = 0 this gives 0, at t = 1 it gives 1, and at t = 0.5 about 1.088, which is the
        // overshoot.
        float c1 = 1.70158f, c3 = c1 + 1f, x = t - 1f;
        return 1f + c3 * x * x * x + c1 * x * x;
    }

    /** Per-mode glove scale for spawn, smash, landing and recall phases. */
    private static float popScale(Gear5HandEntity e, float pt) {
        Gear5HandEntity.Mode m = e.mode();
        int ph = e.phase();
        float age = e.phaseAge(pt);
        float l = e.f_19797_ + pt;
        switch (m) {
            case SLAM -> {
                // Smash phase 4 holds scale 1 for 8 ticks, then smoothsteps to 1.16 over the next
                // 8.
                if (ph == 4) {
                    float tf = age - 8f;
                    float t = Mth.m_14036_(tf / 8f, 0f, 1f);
                    return 1f + 0.16f * t * t * (3f - 2f * t);
                } else if (ph == 5) {
                    float t = Mth.m_14036_(age / 12f, 0f, 1f);
                    // Phase 5 wobbles around 1.16 with a cosine whose amplitude falls from 0.10 to
                    // 0 over 12 ticks, ending at 1.16.
                    return 1.16f + 0.10f * (1f - t) * Mth.m_14089_(t * 10f);
                } else if (ph == 6) return 1.16f - 0.4f * Mth.m_14036_(age / 10f, 0f, 1f);
                return 1f;
            }
            case FIST -> {
                if (ph == 4 && age < 70f) {
                    // While charging, a pulse every 8 ticks: 1.08 at the start of each beat,
                    // decaying to about 1.011 by mid-beat.
                    return 1f + 0.080f * (float) Math.exp(-(age % 8f) / 2.0);
                } else if (ph == 4) {
                    // After the charge the fist grows from 1 to 1.08 over 20 ticks.
                    float t = Mth.m_14036_((age - 70f) / 20f, 0f, 1f);
                    return 1f + 0.08f * t;
                } else if (ph == 5) {
                    float t = Mth.m_14036_(age / 14f, 0f, 1f);
                    return 1.08f + 0.07f * (1f - t) * Mth.m_14089_(t * 9f);
                }
                return 1f;
            }
            case GRAB, PUNCH, CATCH -> {
                // Spawn pop uses the entity's age, not the phase age: scale 0.65 at tick 0, about
                // 1.03 at tick 3.5 from the overshoot, then 1 from tick 7.
                if (ph == 0) return Mth.m_14179_(easeOutBack(Mth.m_14036_(l / 7f, 0f, 1f)), 0.65f, 1f);
                if (ph == 5) {
                    float t = Mth.m_14036_(age / 10f, 0f, 1f);
                    return 1f + 0.18f * (1f - t) * Mth.m_14089_(t * 9f);
                }
                // Phase 6 shrinks to 0.85 over 10 ticks; other phases fall out of the switch to
                // scale 1.
                if (ph == 6) return 1f - 0.15f * Mth.m_14036_(age / 10f, 0f, 1f);
            }
        }
        return 1f;
    }

    /** Quadratic bezier a->c->b at k in [0,1]. */
    private static Vec3 bezier(Vec3 a, Vec3 c, Vec3 b, double k) {
        double u = 1 - k;
        // The weights (1-k)^2, 2k(1-k) and k^2 sum to 1, so k = 0 returns a and k = 1 returns b,
        // and the curve only bends toward c.
        return a.m_82490_(u * u).m_82549_(c.m_82490_(2 * u * k)).m_82549_(b.m_82490_(k * k));
    }

    /** Two interleaved helices of short dashed glowing strands wrapping the arm;
     * red-haki colours for the fist, cyan/white otherwise. */
    private static void spirals(PoseStack ps, MultiBufferSource buf, List<Vec3> p,
                                float S, float l, boolean fist, int id) {
        final int n = p.size();
        // Per-point frame (position + two normals) along the arm, computed once.
        float[][] P = new float[n][3], A = new float[n][3], B = new float[n][3];
        for (int i = 0; i < n; i++) {
            Vec3 pi = p.get(i);
            P[i][0] = (float) pi.f_82479_; P[i][1] = (float) pi.f_82480_; P[i][2] = (float) pi.f_82481_;
            // Tangent by central difference of the neighbours; the end points use themselves as
            // one neighbour.
            Vec3 a0 = p.get(Math.max(i - 1, 0)), a1 = p.get(Math.min(i + 1, n - 1));
            Vec3 t = a1.m_82546_(a0);
            if (t.m_82556_() < 1e-9) t = new Vec3(0, 0, 1);
            t = t.m_82541_();
            // World up is the reference unless the tangent is within about 26 degrees of vertical,
            // where world X avoids a near-zero cross product.
            Vec3 ref = Math.abs(t.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 a = t.m_82537_(ref).m_82541_();
            // t and a are orthonormal, so b is already unit length without normalising.
            Vec3 b = t.m_82537_(a);
            A[i][0] = (float) a.f_82479_; A[i][1] = (float) a.f_82480_; A[i][2] = (float) a.f_82481_;
            B[i][0] = (float) b.f_82479_; B[i][1] = (float) b.f_82480_; B[i][2] = (float) b.f_82481_;
        }
        VertexConsumer tg = buf.m_6299_(RenderType.m_110502_());
        // Helix radius is 0.16 of the hand size, clamped to 0.3..3: S = 1 gives 0.30 and S = 10
        // gives 1.6.
        float R = Mth.m_14036_(S * 0.16f, 0.30f, 3.0f); // helix radius
        float rr = Math.max(0.035f, S * 0.010f);
        final int CR = 6, SUB = 7;
        for (int d = 0; d < 2; d++) {                 // two interleaved helices
            for (int c = 0; c < CR; c++) {
                float seed = (id % 7) * 0.13f;
                // Start of each dash as a fraction of the arm, scrolling 0.035 per tick (a full
                // loop in about 29 ticks). Dashes are spread evenly, the second helix is offset by
                // half a spacing, and the entity id adds a fixed shift per hand.
                float u0 = (c / (float) CR + l * 0.035f + d * 0.5f / CR + seed) % 1f;
                float len = 0.10f;
                float[][] hp = new float[SUB][3];
                float[] hr = new float[SUB];
                for (int s = 0; s < SUB; s++) {
                    float u = u0 + len * s / (SUB - 1f);
                    // Dashes running past the hand are squashed onto its end, not wrapped to the
                    // shoulder.
                    if (u >= 1f) u = 0.9999f;
                    float fi = u * (n - 1);
                    // Clamped to n-2 so i0+1 is always a valid index. With n = 28 and u = 0.5, fi
                    // = 13.5 gives i0 = 13 and fr = 0.5.
                    int i0 = Mth.m_14045_((int) fi, 0, n - 2);
                    float fr = fi - i0;
                    // 22 radians along the arm is about 3.5 turns; the second helix is half a turn
                    // out of phase.
                    float ang = u * 22f + l * 0.45f + d * 3.1415927f;
                    float env = Mth.m_14036_(u * 4f, 0.2f, 1f); // narrower near the owner
                    float cA = Mth.m_14089_(ang) * R * env, sA = Mth.m_14031_(ang) * R * env;
                    for (int k = 0; k < 3; k++) {
                        float base = P[i0][k] + (P[i0 + 1][k] - P[i0][k]) * fr;
                        float ax = A[i0][k] + (A[i0 + 1][k] - A[i0][k]) * fr;
                        float bx = B[i0][k] + (B[i0 + 1][k] - B[i0][k]) * fr;
                        hp[s][k] = base + ax * cA + bx * sA;
                    }
                    float t = s / (SUB - 1f);
                    // Radius is a quarter at both ends of a dash and full in the middle.
                    hr[s] = rr * (0.25f + 0.75f * (float) Math.sin(Math.PI * t));
                }
                // wide faint aura + bright core
                if (fist) {
                    Gear5Mesh.pathTube(ps, tg, false, hp, scale(hr, 2.2f), 4, 1f, 0.15f, 0.05f, 0.35f); // red aura
                    Gear5Mesh.pathTube(ps, tg, false, hp, hr, 4, 1f, 0.75f, 0.45f, 0.95f);             // core
                } else {
                    Gear5Mesh.pathTube(ps, tg, false, hp, scale(hr, 2.2f), 4, 0.35f, 0.70f, 1.0f, 0.30f); // cyan aura
                    Gear5Mesh.pathTube(ps, tg, false, hp, hr, 4, 1.0f, 1.0f, 1.0f, 0.95f);                 // white core
                }
            }
        }
    }

    /**
     * Returns a new array, leaving the input radii unchanged for the core pass.
     */
    private static float[] scale(float[] a, float k) {
        float[] o = new float[a.length];
        for (int i = 0; i < a.length; i++) o[i] = a[i] * k;
        return o;
    }

    /** Red haki around the fist: jagged arcs scaled by charge, pulsing rings while
     * charging, and vertical streaks while falling fast. */
    private static void hakiField(PoseStack ps, MultiBufferSource buf, float S, float charge,
                                  boolean jolt, float speed, float l, int entId) {
        VertexConsumer tg = buf.m_6299_(RenderType.m_110502_());
        // Arc count and width grow with charge; falling adds extra arcs.
        Random r = new Random(entId * 7919L + (long) (l * 0.5f) * 104729L);
        // 3 arcs at charge 0, 14 at full charge, 18 while falling.
        int arcs = 3 + (int) (11 * charge) + (jolt ? 4 : 0);
        float w = S * (0.010f + 0.008f * charge);
        for (int a = 0; a < arcs; a++) {
            Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian());
            if (dir.m_82556_() < 1e-6) continue;
            dir = dir.m_82541_();
            // Each arc starts 0.45 to 0.65 hand sizes from the centre, on a random direction.
            Vec3 s = dir.m_82490_(S * (0.45 + 0.20 * r.nextDouble()));
            double step = S * (0.10 + 0.10 * r.nextDouble());
            int SEG = 6;
            float[][] ap = new float[SEG + 1][3];
            float[] ar = new float[SEG + 1];
            ap[0][0] = (float) s.f_82479_; ap[0][1] = (float) s.f_82480_; ap[0][2] = (float) s.f_82481_;
            ar[0] = w;
            for (int i = 1; i <= SEG; i++) {
                Vec3 jit = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian());
                // Each step is half outward and 0.6 random jitter before normalising; one step in
                // five also turns the base direction, giving the jagged branches.
                Vec3 next = dir.m_82490_(0.5).m_82549_(jit.m_82490_(0.6));
                if (next.m_82556_() < 1e-6) next = dir;
                s = s.m_82549_(next.m_82541_().m_82490_(step));
                ap[i][0] = (float) s.f_82479_; ap[i][1] = (float) s.f_82480_; ap[i][2] = (float) s.f_82481_;
                // Width tapers to 15% of w at the last of the 6 segments.
                ar[i] = w * (1f - 0.85f * i / SEG);
                if (jit.m_82556_() > 1e-6 && r.nextInt(5) == 0) {
                    dir = dir.m_82549_(jit.m_82541_()).m_82541_();
                }
            }
            float al = 0.55f + 0.40f * r.nextFloat();
            // wide dark-red halo + hot core
            Gear5Mesh.pathTube(ps, tg, false, ap, scale(ar, 2.4f), 4, 0.9f, 0.05f + 0.15f * r.nextFloat(), 0.03f, al * 0.45f);
            Gear5Mesh.pathTube(ps, tg, false, ap, ar, 4, 1.0f, 0.55f, 0.35f, al);
        }
        // While not falling: two expanding rings (horizontal and vertical) on an 8-tick beat.
        if (!jolt) {
            // Ring phase in [0,1) repeating every 8 ticks; the second ring runs half a beat
            // behind.
            float beat = ((l % 8f) / 8f); // ring cadence
            for (int ri = 0; ri < 2; ri++) {
                float ph = (beat + ri * 0.5f) % 1f;
                // Radius grows from 0.4 to 1.35 hand sizes while alpha falls quadratically to 0,
                // scaled between 0.3 and 1 by charge.
                float rr = S * (0.4f + 0.95f * ph);
                float al = 0.7f * (1f - ph) * (1f - ph) * (0.3f + 0.7f * charge);
                int RPT = 28;
                // RPT + 1 points, with the last equal to the first, close each loop.
                float[][] hz = new float[RPT + 1][3], vt = new float[RPT + 1][3];
                float[] rw = new float[RPT + 1];
                for (int i = 0; i <= RPT; i++) {
                    float theta = i * 6.2831855f / RPT;
                    float cx = Mth.m_14089_(theta) * rr, sy = Mth.m_14031_(theta) * rr;
                    hz[i][0] = cx; hz[i][1] = 0; hz[i][2] = sy;     // horizontal
                    vt[i][0] = cx; vt[i][1] = sy; vt[i][2] = 0;     // vertical
                    rw[i] = S * 0.014f * (1f - 0.6f * ph);
                }
                Gear5Mesh.pathTube(ps, tg, false, hz, scale(rw, 2.4f), 3, 1f, 0.30f, 0.06f, al * 0.45f);
                Gear5Mesh.pathTube(ps, tg, false, hz, rw, 3, 1f, 0.75f, 0.45f, al);
                // Only the horizontal ring gets a halo; the vertical ring is a single dimmer core.
                Gear5Mesh.pathTube(ps, tg, false, vt, rw, 3, 1f, 0.55f, 0.25f, al * 0.6f);
            }
        }

        // While falling fast: a ring of vertical streaks, longer with higher speed.
        if (jolt && speed > 0.3f) {
            // Streak length is 1.2 hand sizes per block-per-tick of fall speed, capped at 3 hand
            // sizes from a speed of 2.5.
            float len = S * Math.min(3.0f, speed * 1.2f);
            for (int i = 0; i < 7; i++) {
                // Seven streaks evenly spaced around the fist, slowly rotating at 0.2 rad per
                // tick, each at a random radius drawn from the same seeded generator.
                double ang = (i / 7.0) * Math.PI * 2.0 + l * 0.2;
                double rxz = S * (0.35 + 0.35 * r.nextDouble());
                float x = (float) (Math.cos(ang) * rxz), z = (float) (Math.sin(ang) * rxz);
                float y0 = S * 0.3f;
                float[][] sp = {{x, y0, z}, {x, y0 + len * 0.5f, z}, {x, y0 + len, z}};
                float[] sr = {S * 0.014f, S * 0.008f, S * 0.001f};
                Gear5Mesh.pathTube(ps, tg, false, sp, scale(sr, 2.0f), 3, 1f, 0.25f, 0.08f, 0.3f);
                Gear5Mesh.pathTube(ps, tg, false, sp, sr, 3, 1f, 0.8f, 0.5f, 0.55f);
            }
        }
    }

    /** Unit look direction for yaw/pitch in degrees. */
    private static Vec3 forward(float yaw, float pitch) {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        double cp = Math.cos(pr);
        // Yaw 0 and pitch 0 give (0,0,1); pitch 90 gives (0,-1,0), so positive pitch points down.
        return new Vec3(-Math.sin(yr) * cp, -Math.sin(pr), Math.cos(yr) * cp);
    }

    /**
     * Glove: an optional inverted dark hull (non-fist), the solid glove shape,
     * two additive glow ellipsoids, and veins on a closed fist.
     */
    private void glove(PoseStack ps, MultiBufferSource buf, float S, float phi, boolean right,
                       float l, boolean fist, boolean punch, float charge) {
        float sx = right ? 1f : -1f; // thumb side
        VertexConsumer body = buf.m_6299_(RenderType.m_110458_(WHITE));
        VertexConsumer gl = buf.m_6299_(RenderType.m_110488_(WHITE));
        // Half the hand size times the bulk: S = 2 gives U = 1.3, the unit for every glove
        // dimension.
        float U = S * 0.5f * BULK;
        float open = 1f - phi;

        // Non-fist modes get a slightly grown, reversed, near-black hull behind the glove.
        if (!fist) {
            VertexConsumer haki = buf.m_6299_(RenderType.m_110452_(WHITE));
            // Gear5Mesh statics for the hull pass; they are put back to false, 0, 1 and 0 before
            // the body is drawn, or the body would inherit them.
            Gear5Mesh.REVERSE = true;
            Gear5Mesh.GROW = U * 0.06f;
            Gear5Mesh.TINT_MUL = 0f;
            Gear5Mesh.TINT_ADD = 0.03f;
            gloveShape(ps, haki, U, phi, sx, l, punch);
            Gear5Mesh.REVERSE = false;
            Gear5Mesh.GROW = 0;
            Gear5Mesh.TINT_MUL = 1f;
            Gear5Mesh.TINT_ADD = 0f;
        }
        Gear5Mesh.SOFT = fist ? 0.30f : 0.55f;
        gloveShape(ps, body, U, phi, sx, l, punch);
        Gear5Mesh.SOFT = 0f;

        // Glow alpha: fixed for punch, rises with HEAT otherwise.
        float ek = punch ? 0.10f : 0.12f + 0.30f * HEAT;
        // Both glow ellipsoids move forward and lengthen along z as the hand opens.
        float gix = 0f, giy = -0.12f * U, giz = 0.20f * U + open * 0.40f * U;
        float grx = 1.1f * U, gry = 0.80f * U, grz = 0.98f * U + open * 0.45f * U;
        Gear5Mesh.ellipsoid(ps, gl, true, gix, giy, giz, grx, gry, grz, 2.4f, GR * 0.8f, GG * 0.92f, GB * 1f, ek);
        Gear5Mesh.ellipsoid(ps, gl, true, gix, -0.05f * U, 0.55f * U + open * 0.45f * U,
                0.98f * U, 0.64f * U, 0.55f * U + open * 0.50f * U, 2.6f, GR * 0.8f, GG * 0.92f, GB * 1f, ek * 0.8f);
        // Veins once the fist is nearly closed.
        if (fist && phi > 0.8f) veins(ps, buf, U, l, charge);
    }

    private void gloveShape(PoseStack ps, VertexConsumer body, float U, float phi, float sx, float l, boolean punch) {
        float open = 1f - phi;
        // Slight tremble when almost fully closed.
        float jit = phi > 0.9f ? 0.012f * Mth.m_14031_(l * 3f) * U : 0f;

        float TRc = (TR), TGc = (TG), TBc = (TB);
        // Back cuff ellipsoid.
        {
            float pX = 0f, pY = -0.04f * U, pZ = -U * 1.02f;
            Gear5Mesh.ellipsoid(ps, body, true, pX, pY, pZ, 0.660f * U, 0.62f * U, 0.340f * U, 2.4f,
                    TRc * 0.93f, TGc * 0.96f, TBc * 1f, 1f);
        }
        // Ring of eight slowly rotating, breathing knobs around the cuff (not for punch).
        if (!punch) for (int nk = 0; nk < 8; nk++) {
            // Eight knobs 45 degrees apart, turning 0.03 rad per tick; each breathes by up to 8%
            // on its own phase.
            float a = nk * (float) Math.PI / 4f + l * 0.03f;
            float kr = 0.27f * U * (1f + 0.08f * Mth.m_14031_(l * 0.3f + nk * 1.7f));
            // Even-indexed knobs get full shade and odd ones 0.94, on red and green only.
            float sh = 0.94f + 0.06f * ((nk & 1) == 0 ? 1 : 0); // alternating shade
            Gear5Mesh.sphere(ps, body, true, Mth.m_14089_(a) * 0.60f * U, -0.04f * U + Mth.m_14031_(a) * 0.58f * U,
                    -U * 1.02f - 0.05f * U, kr, sh * TRc, sh * TGc, TBc, 1f);
        }
        // Palm.
        Gear5Mesh.ellipsoid(ps, body, true, 0f, -0.12f * U, -0.08f * U + jit, 0.92f * U, 0.50f * U, 0.66f * U, 2.8f,
                TRc, TGc, TBc, 1f);

        // Four fingers of three tapered segments each, curling with phi.
        float[] fxo = {-0.66f, -0.22f, 0.22f, 0.66f};
        float[] fyl = {0.70f, 0.84f, 0.80f, 0.62f};
        float fR0 = 0.29f * U, fR1 = 0.275f * U, fR2 = 0.25f * U, fR3 = 0.21f * U;
        for (int i = 0; i < 4; i++) {
            // Each finger has its own pose frame, so its joint rotations do not leak into the next
            // finger.
            ps.m_85836_();
            ps.m_252880_(fxo[i] * 0.82f * U, 0.08f * U, 0.44f * U);
            // splay only while open
            ps.m_252781_(Axis.f_252436_.m_252977_(Math.signum(fxo[i]) * (3f + 5f * Math.abs(fxo[i])) * open));
            float sw = open * 5f * Mth.m_14031_(l * 0.32f + i * 1.1f);
            float L = fyl[i] * U;
            // The three segments use 96% of the finger length in a 42/32/22 split.
            float l0 = L * 0.42f, l1 = L * 0.32f, l2 = L * 0.22f;
            // The joint angles add up down the finger: fully closed they total 254 degrees of
            // curl, before sway.
            ps.m_252781_(Axis.f_252529_.m_252977_(phi * 92f + sw)); // base joint
            Gear5Mesh.capsule(ps, body, true, 0, 0, 0, 0, 0, l0, fR0, fR1, true, true, TRc, TGc, TBc, 1f);
            // Moving to the end of the last segment makes the next capsule start where the
            // previous one ended; the radii also continue (fR1 and fR2 are shared).
            ps.m_252880_(0, 0, l0);
            ps.m_252781_(Axis.f_252529_.m_252977_(phi * 100f + sw * 0.8f)); // middle joint
            Gear5Mesh.capsule(ps, body, true, 0, 0, 0, 0, 0, l1, fR1, fR2, false, true, TRc, TGc, TBc, 1f);
            ps.m_252880_(0, 0, l1);
            ps.m_252781_(Axis.f_252529_.m_252977_(phi * 62f + sw * 0.6f)); // tip joint
            Gear5Mesh.capsule(ps, body, true, 0, 0, 0, 0, 0, l2, fR2, fR3, false, true, TRc, TGc, TBc, 1f);
            ps.m_85849_();
        }

        // Thumb: two capsules from its base through a mid joint to the tip; the
        // open pose points outward, the closed pose folds across the palm.
        float bx = sx * 0.86f * U, by = -0.12f * U, bz = 0.02f * U;
        // Open thumb tip: out to the thumb side, with a small bob that fades as the hand closes.
        float oEx = sx * 1.40f * U, oEy = -0.08f * U + open * 0.05f * U * Mth.m_14031_(l * 0.3f), oEz = 0.55f * U;
        // The open mid joint is the midpoint of the base and the open tip; the closed pose uses
        // its own fixed points.
        float oMx = bx + (oEx - bx) * 0.5f, oMy = by + (oEy - by) * 0.5f, oMz = bz + (oEz - bz) * 0.5f;
        float cMx = sx * 0.66f * U, cMy = -0.42f * U, cMz = 0.34f * U;
        float cEx = sx * 0.05f * U, cEy = -0.46f * U, cEz = 0.7f * U;
        // phi blends each joint between the two poses: at phi = 0.5 the mid x for a right hand is
        // halfway between 1.13U and 0.66U, about 0.90U.
        float mx = Mth.m_14179_(phi, oMx, cMx), my = Mth.m_14179_(phi, oMy, cMy), mz = Mth.m_14179_(phi, oMz, cMz);
        float ex = Mth.m_14179_(phi, oEx, cEx), ey = Mth.m_14179_(phi, oEy, cEy), ez = Mth.m_14179_(phi, oEz, cEz);
        Gear5Mesh.ellipsoid(ps, body, true, sx * 0.7f * U, -0.12f * U, 0f, 0.34f * U, 0.34f * U, 0.38f * U, 2.2f,
                TRc, TGc, TBc, 1f);
        Gear5Mesh.capsule(ps, body, true, bx, by, bz, mx, my, mz, 0.31f * U, 0.28f * U, true, true, TRc, TGc, TBc, 1f);
        Gear5Mesh.capsule(ps, body, true, mx, my, mz, ex, ey, ez, 0.28f * U, 0.24f * U, false, true, TRc, TGc, TBc, 1f);
    }

    /** Glowing red crack lines at fixed positions on the back of the fist,
     * pulsing over time and brighter with charge. */
    private static void veins(PoseStack ps, MultiBufferSource buf, float U, float l, float charge) {
        VertexConsumer tg = buf.m_6299_(RenderType.m_110502_());
        // Base alpha swings between 0.10 and 0.80, then the charge scales it by 0.4 to 1.
        float al = 0.45f + 0.35f * Mth.m_14031_(l * 0.6f);   // slow breathing
        al *= 0.4f + 0.6f * charge;                           // brighter with charge
        float vz = 0.82f * U;                                 // flat across the back
        float[][][] cracks = {
                {{-0.78f, 0.20f}, {-0.62f, 0.05f}, {-0.70f, -0.12f}, {-0.52f, -0.30f}},
                {{-0.30f, 0.24f}, {-0.22f, 0.08f}, {-0.36f, -0.08f}, {-0.20f, -0.26f}},
                {{0.18f, 0.22f}, {0.30f, 0.06f}, {0.14f, -0.10f}, {0.28f, -0.30f}},
                {{0.70f, 0.18f}, {0.56f, 0.02f}, {0.72f, -0.14f}, {0.58f, -0.28f}}};
        for (float[][] c : cracks) {
            float[][] p = new float[c.length][3];
            float[] r = new float[c.length];
            for (int i = 0; i < c.length; i++) {
                p[i][0] = c[i][0] * U; p[i][1] = c[i][1] * U; p[i][2] = vz;
                // Dividing by the point count rather than count minus one means the last of the
                // four points keeps 62.5% of the start radius.
                r[i] = U * 0.035f * (1f - 0.5f * i / c.length); // tapers toward the end
            }
            Gear5Mesh.pathTube(ps, tg, false, p, scale(r, 2.2f), 3, 1f, 0.12f, 0.02f, al * 0.5f); // soft red aura
            Gear5Mesh.pathTube(ps, tg, false, p, r, 3, 1f, 0.75f, 0.40f, al);                     // core
        }
    }
}
