/*
 * Describes one short-lived glowing quad particle. Static factories create it at a point, chained
 * setters set its motion, size, colour and orientation, and spawn() takes a cached render type
 * from VfxRender and hands the particle to the game's particle engine. Each tick, m_5989_ applies
 * gravity, velocity, drag and spin, and removes the particle once its tick counter reaches the
 * lifetime. Each frame, m_5744_ turns the normalised age t into fade, size and ramp colour, then
 * builds a quad facing the way the current Mode sets. Setters must run before spawn(), because the
 * render type is fixed there from tex and additive.
 */
package net.mcreator.umpremake.kaidovfx.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Fluent builder for a single VFX particle. Spawn with {@link #spawn()} and it
 * renders through the vanilla particle queue.
 *
 * <p>Builds on vanilla {@link Particle}: handles lifetime, gravity, drag, spin,
 * a vertex-colour ramp, separate width/length curves and quad orientation.
 */
public class Fx extends Particle {

    public enum Mode {BILLBOARD, ORIENTED, AXIS}

    /**
     * A ramp with one entry is used as it stands, with no blending between colours.
     */
    public static final float[][] WHITE = {{1, 1, 1}};
    /** Global size multiplier for all fx. */
    public static float SIZE = 1f;

    private Mode mode = Mode.BILLBOARD;
    private String tex = "glow";
    private boolean additive = true;
    private ParticleRenderType type;
    /**
     * By default the width shrinks from 1 to 0 over the lifetime. Length sets the quad's long side
     * only in AXIS mode, and it also feeds the bounding box.
     */
    private float s0 = 1f, s1 = 0f, sPow = 1f, l0 = 1f, l1 = 1f; // width/length grow
    private float[][] ramp = WHITE;
    private float a0 = 1f, fadeIn = 0.1f, fadePow = 1f;
    /**
     * Drag scales velocity once per tick, so the default 0.96 cuts speed by about 4% each tick.
     */
    private float spin = 0f, grav = 0f, drag = 0.96f;
    private Vec3 normal = new Vec3(0, 1, 0), uHint = new Vec3(1, 0, 0), axis = new Vec3(0, 1, 0);

    /**
     * Starts with zero velocity and a 20-tick lifetime, held in the same field life() sets.
     */
    private Fx(ClientLevel lv, double x, double y, double z) {
        super(lv, x, y, z);
        this.f_107219_ = false;
        this.f_107225_ = 20;
        this.f_107217_ = 0;
        this.f_107216_ = 0;
        this.f_107215_ = 0;
    }

    public static Fx at(ClientLevel lv, double x, double y, double z) {
        return new Fx(lv, x, y, z);
    }

    public static Fx at(ClientLevel lv, Vec3 p) {
        return new Fx(lv, p.f_82479_, p.f_82480_, p.f_82481_);
    }

    public Fx vel(Vec3 v) {
        this.f_107215_ = v.f_82479_;
        this.f_107216_ = v.f_82480_;
        this.f_107217_ = v.f_82481_;
        return this;
    }

    public Fx vel(double x, double y, double z) {
        this.f_107215_ = x;
        this.f_107216_ = y;
        this.f_107217_ = z;
        return this;
    }

    public Fx tex(String t) {
        this.tex = t;
        return this;
    }

    public Fx blend() {
        this.additive = false;
        return this;
    }   // alpha-blend vs additive

    public Fx life(int l) {
        // Clamped to at least 1 so that the age ratio in m_5744_ never divides by zero.
        this.f_107225_ = Math.max(1, l);
        return this;
    }

    public Fx size(float a, float b) {
        this.s0 = a;
        this.s1 = b;
        return this;
    }   // WIDTH grow a->b

    /**
     * With p = 2 at half life, tt = 0.25, so the width is a quarter of the way from its start
     * value to its end value.
     */
    public Fx sizePow(float p) {
        this.sPow = p;
        return this; } // growth curve (<1 burst, >1 swell)
    public Fx len(float a, float b) {
        this.l0 = a;
        this.l1 = b;
        return this; } // LENGTH grow a->b

    public Fx ramp(float[][] r) {
        this.ramp = r;
        return this;
    }

    public Fx alpha(float a) {
        this.a0 = a;
        return this;
    }

    /**
     * in is the fraction of the lifetime spent fading in, floored at 1e-4 so that t / fadeIn stays
     * finite; pow shapes the fade-out as (1 - t)^pow.
     */
    public Fx fade(float in, float pow) {
        this.fadeIn = Math.max(in, 1e-4f);
        this.fadePow = pow;
        return this;
    }

    public Fx grav(float g) {
        this.grav = g;
        return this;
    }

    public Fx drag(float d) {
        this.drag = d;
        return this;
    }

    public Fx spin(float s) {
        this.spin = s;
        return this;
    }    // rad/tick

    /**
     * Sets both the current and the previous rotation so the first frame does not blend from 0.
     */
    public Fx roll(float r) {
        this.f_107231_ = r;
        this.f_107204_ = r;
        return this;
    }

    public Fx axis(Vec3 a) {                       // spin a flat beam around this axis
        this.mode = Mode.AXIS;
        // A near-zero axis falls back to +Y; any other axis is normalised.
        this.axis = (a.m_82556_() < 1e-8) ? new Vec3(0, 1, 0) : a.m_82541_();
        return this; }
    public Fx orient(Vec3 n, Vec3 u) {  // free-floating oriented quad
        this.mode = Mode.ORIENTED;
        // A near-zero normal falls back to +Y. If the m_82526_ test finds u too aligned with the
        // normal, u is replaced by +Y, or by +X when the normal's y component is at least 0.9 in
        // magnitude. uHint is then derived from both through two m_82537_ calls.
        Vec3 nn = (n.m_82556_() < 1e-8) ? new Vec3(0, 1, 0) : n.m_82541_();
        Vec3 uu = u;
        if (Math.abs(uu.m_82526_(nn)) > 0.98)
            uu = Math.abs(nn.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 v = nn.m_82537_(uu).m_82541_();
        this.normal = nn;
        this.uHint = v.m_82537_(nn).m_82541_();
        return this;
    }

    /**
     * A normal of +Y with a hint of +X lays the quad in the horizontal plane.
     */
    public Fx flat() {
        return orient(new Vec3(0, 1, 0), new Vec3(1, 0, 0));
    } // ground slab

    /** Register with the vanilla particle manager. */
    public void spawn() {
        // The render type is resolved only here, so calling tex() or blend() after spawn() does
        // not change how the particle is drawn.
        this.type = VfxRender.of(tex, additive);
        Minecraft.m_91087_().f_91061_.m_107344_(this);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return type;
    }

    @Override
    public AABB m_107277_() {
        // The half-extent comes from the largest width or length, times 0.8, plus a 0.5 margin;
        // for example, size(2,0) with the default length gives r = 2 * 0.8 + 0.5 = 2.1.
        double r = Math.max(Math.max(s0, s1), Math.max(l0, l1)) * 0.8 + 0.5;
        return new AABB(f_107212_ - r, f_107213_ - r, f_107214_ - r, f_107212_ + r, f_107213_ + r, f_107214_ + r);
    }

    @Override
    public void m_5989_() {
        // The previous position is saved before moving so m_5744_ can blend from the last tick to
        // the current one using pt.
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        f_107204_ = f_107231_; // snapshot for lerp
        // The counter is compared before it is incremented, so the particle is removed on the
        // first tick that starts with the counter at or past the lifetime, before it moves again.
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        // Gravity takes 0.04 * grav off the vertical velocity each tick before the move, and drag
        // is applied after it.
        f_107216_ -= 0.04 * grav;
        f_107212_ += f_107215_;
        f_107213_ += f_107216_;
        f_107214_ += f_107217_;
        f_107215_ *= drag;
        f_107216_ *= drag;
        f_107217_ *= drag;
        f_107231_ += spin;
    }

    @Override
    protected int m_6355_(float pt) {
        return 0xF000F0;
    } // fullbright

    @Override
    public void m_5744_(VertexConsumer vc, Camera cam, float pt) {
        // t is the normalised age including the partial tick; at 1 or beyond nothing is drawn.
        float t = (f_107224_ + pt) / f_107225_;
        if (t >= 1f) return;
        // For example, with a0 = 1, fadeIn = 0.1 and fadePow = 1: at t = 0.05 alpha is 0.5 * 0.95
        // = 0.475, and at t = 0.5 it is 1 * 0.5 = 0.5.
        float a = a0 * Math.min(1f, t / fadeIn) * (float) Math.pow(1f - t, fadePow);
        if (a <= 0.003f) return;
        float tt = (float) Math.pow(t, sPow); // growth curve: <1 bursty, >1 swelling
        // Halved because the corners are built from the centre at plus or minus R and U.
        float size = Mth.m_14179_(tt, s0, s1) * 0.5f * SIZE; // half-extent (global scale)
        float len = Mth.m_14179_(tt, l0, l1) * 0.5f * SIZE;
        // A zero or negative width draws nothing.
        if (size <= 1e-4f) return;

        float[] c;
        // ramp must hold at least one colour. N colours split t into N - 1 segments, and i is
        // capped at N - 2 so that i + 1 always exists; with 3 colours at t = 0.75, f = 1.5, i = 1
        // and k = 0.5, halfway between colours 1 and 2.
        if (ramp.length == 1) c = ramp[0];
        else {
            float f = t * (ramp.length - 1);
            int i = Math.min((int) f, ramp.length - 2);
            float k = f - i;
            c = new float[]{Mth.m_14179_(k, ramp[i][0], ramp[i + 1][0]), Mth.m_14179_(k, ramp[i][1], ramp[i + 1][1]),
                    Mth.m_14179_(k, ramp[i][2], ramp[i + 1][2])};
        }

        // The corners are emitted relative to the camera, so the blended position has the camera
        // position subtracted.
        Vec3 cp = cam.m_90583_();
        float px = (float) (Mth.m_14139_(pt, f_107209_, f_107212_) - cp.f_82479_);
        float py = (float) (Mth.m_14139_(pt, f_107210_, f_107213_) - cp.f_82480_);
        float pz = (float) (Mth.m_14139_(pt, f_107211_, f_107214_) - cp.f_82481_);

        // Build the quad's right (R) and up (U) in camera/particle space.
        Vector3f R, U;
        float rs = size, us = size;
        float rot = Mth.m_14179_(pt, f_107204_, f_107231_);
        switch (mode) {
            case ORIENTED -> {         // lies in a fixed plane, yaw-rotated, NOT camera-facing
                Vector3f u = new Vector3f((float) uHint.f_82479_, (float) uHint.f_82480_, (float) uHint.f_82481_);
                Vector3f n = new Vector3f((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
                // v is perpendicular to both the normal and uHint, so u and v span the quad's
                // plane; rotating them by rot keeps them perpendicular.
                Vector3f v = new Vector3f(n).cross(u).normalize();
                float cs = Mth.m_14089_(rot), sn = Mth.m_14031_(rot);
                R = new Vector3f(u).mul(cs).add(new Vector3f(v).mul(sn));
                U = new Vector3f(v).mul(cs).sub(new Vector3f(u).mul(sn));
            }
            case AXIS -> {             // constant width across its length, turned towards the camera
                Vector3f ax = new Vector3f((float) axis.f_82479_, (float) axis.f_82480_, (float) axis.f_82481_);
                Vector3f view = new Vector3f(px, py, pz);
                // R is perpendicular to both the axis and the camera-to-particle offset, so the
                // strip turns its face to the viewer. When the axis points straight at the camera
                // the cross product vanishes, and the negated m_252775_ vector that billboard mode
                // uses is taken instead.
                R = new Vector3f(ax).cross(view);
                if (R.lengthSquared() < 1e-8f) R = new Vector3f(cam.m_252775_()).negate();
                R.normalize();
                U = ax;
                // Only this mode stretches U by the length; R keeps the width.
                us = len;
            }
            default -> {               // camera-facing (spin via roll)
                // Billboard mode rotates the camera's two screen vectors by rot, which spins the
                // quad in the view plane.
                Vector3f right = new Vector3f(cam.m_252775_()).negate();
                Vector3f up = new Vector3f(cam.m_253028_());
                float cs = Mth.m_14089_(rot), sn = Mth.m_14031_(rot);
                R = new Vector3f(right).mul(cs).add(new Vector3f(up).mul(sn));
                U = new Vector3f(up).mul(cs).sub(new Vector3f(right).mul(sn));
            }
        }
        Vector3f r = new Vector3f(R).mul(rs), u = new Vector3f(U).mul(us);

        // The corners run a = p - r + u, b = p + r + u, c = p + r - u and d = p - r - u, paired
        // with UVs (0,0), (1,0), (1,1) and (0,1).
        float ax = px - r.x + u.x, ay = py - r.y + u.y, az = pz - r.z + u.z;
        float bx = px + r.x + u.x, by = py + r.y + u.y, bz = pz + r.z + u.z;
        float cx = px + r.x - u.x, cy = py + r.y - u.y, cz = pz + r.z - u.z;
        float dx = px - r.x - u.x, dy = py - r.y - u.y, dz = pz - r.z - u.z;

        int L = 0xF000F0;
        vc.m_5483_(ax, ay, az).m_7421_(0, 0).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
        vc.m_5483_(bx, by, bz).m_7421_(1, 0).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
        vc.m_5483_(cx, cy, cz).m_7421_(1, 1).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
        vc.m_5483_(dx, dy, dz).m_7421_(0, 1).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
        if (mode == Mode.ORIENTED) { // two-sided
            // The same corners are repeated in reverse order, so the second face is wound the
            // other way.
            vc.m_5483_(dx, dy, dz).m_7421_(0, 1).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
            vc.m_5483_(cx, cy, cz).m_7421_(1, 1).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
            vc.m_5483_(bx, by, bz).m_7421_(1, 0).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
            vc.m_5483_(ax, ay, az).m_7421_(0, 0).m_85950_(c[0], c[1], c[2], a).m_85969_(L).m_5752_();
        }
    }
}
