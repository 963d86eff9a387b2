/*
 * Spawns and draws the Awakening particles on the client. Sprite sets arrive through bind, indexed
 * by Kind ordinal, and spawn and ring return silently until the matching slot is filled or when
 * the level is not a client level. The shape helpers fix per-kind end size, alpha, gravity and
 * spin and then forward to spawn, which also thins particles by a density roll. Each AwParticle
 * updates its velocity, size, colour and alpha every tick and builds its own quad at render time,
 * and every kind except SMOKE goes through the shared ADDITIVE render type.
 */
package net.mcreator.minepiece.awakening.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.mcreator.minepiece.awakening.AwakeningConfig;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Data-driven client particle for the Awakening VFX. Each particle is one quad with authored
 * size/colour/alpha curves, an authored velocity, and one of several shaped kinds: a soft round
 * glow, a velocity-stretched spark, a flickering ember, an expanding ring, a smoke puff, a
 * twinkling star or a tumbling shard.
 */
public final class AwParticles {
    private AwParticles() {}

    /**
     * Declaration order matters: ordinals index SETS and are what bind receives, so reordering or
     * inserting a kind shifts which sprite set each kind draws with.
     */
    public enum Kind { GLOW, SPARK, EMBER, RING, SMOKE, STAR, SHARD }

    /** Per-{@link Kind} sprite set, bound from {@link AwakeningClient}. */
    private static final SpriteSet[] SETS = new SpriteSet[Kind.values().length];
    /** Call from the registered ParticleProviders.Sprite factory. */
    public static void bind(int ordinal, SpriteSet set) { SETS[ordinal] = set; }

    /** Render-quality density from the live particle setting, multiplied by common config. */
    public static float density() {
        // Starts at full density so that if reading the particle option throws, the result falls
        // back to the config scale alone.
        float v = 1.0f;
        try {
            v = switch ((ParticleStatus) Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
                case DECREASED -> 0.55f;
                case MINIMAL   -> 0.2f;
                default        -> 1.0f;
            };
        } catch (Throwable ignored) {}
        // The result exceeds 1 whenever the config scale does; roll treats anything at or above 1
        // as spawn every time.
        return v * AwakeningConfig.PARTICLE_SCALE;
    }

    /**
     * Probabilistic thinning: at density 0.55 roughly 55 of 100 calls pass; at 1 or more the
     * short-circuit means no random number is drawn.
     */
    private static boolean roll(Level l) {
        float d = density();
        return d >= 1.0f || l.f_46441_.m_188501_() < d;
    }

    /** Low-level spawn. {@code size0/size1}, {@code rgb0/rgb1} interpolate over life. */
    public static void spawn(Level l, Kind k, Vec3 pos, Vec3 vel,
                             float size0, float size1, int life,
                             int rgb0, int rgb1, float alpha, float gravity, float spin) {
        // Returns without effect on a non-client level, an unbound sprite set or a failed density
        // roll, so callers need no checks of their own.
        if (!(l instanceof ClientLevel cl) || SETS[k.ordinal()] == null || !roll(l)) return;
        AwParticle p = new AwParticle(cl, SETS[k.ordinal()], k, pos, vel, size0, size1,
            life, rgb0, rgb1, alpha, gravity, spin);
        // Hands the particle to the client's particle engine, which then drives its tick and
        // render calls.
        Minecraft.m_91087_().f_91061_.m_107344_(p);
    }

    // ---- shape helpers (each authored with velocity + colour + size + curves) ----

    public static void glow(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float alpha) {
        // Glows shrink to a fifth of their start size and carry no gravity or spin; for example,
        // size 0.5 ends at 0.1.
        spawn(l, Kind.GLOW, pos, vel, size, size * 0.2f, life, rgb0, rgb1, alpha, 0f, 0f);
    }

    public static void spark(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float gravity) {
        // Sparks start fully opaque and end at 40% size; the caller's gravity lets them arc.
        spawn(l, Kind.SPARK, pos, vel, size, size * 0.4f, life, rgb0, rgb1, 1f, gravity, 0f);
    }

    public static void ember(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float gravity) {
        // Embers end at 30% of their start size.
        spawn(l, Kind.EMBER, pos, vel, size, size * 0.3f, life, rgb0, rgb1, 1f, gravity, 0f);
    }

    public static void smoke(Level l, Vec3 pos, Vec3 vel, float size0, float size1, int life, int rgb, float alpha) {
        // Negative gravity lifts smoke: each tick adds 0.04 * 0.01 = 0.0004 to vertical velocity
        // before drag, and passing one rgb for both ends keeps the colour constant.
        spawn(l, Kind.SMOKE, pos, vel, size0, size1, life, rgb, rgb, alpha, -0.01f, 0.03f);
    }

    /** Twinkling convergence/burst star. */
    public static void star(Level l, Vec3 pos, float size, int life, int rgb) {
        // Stars have zero velocity and grow to 1.6 times their start size instead of shrinking.
        spawn(l, Kind.STAR, pos, Vec3.f_82478_, size, size * 1.6f, life, rgb, rgb, 1f, 0f, 0.05f);
    }

    /** Heavier flying fragment: tumbles as it travels. */
    public static void shard(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float gravity) {
        // Spin 0.35 per tick, before the random factor, drives the angle used for the tumble
        // rotation in the SHARD render branch.
        spawn(l, Kind.SHARD, pos, vel, size, size * 0.8f, life, rgb0, rgb1, 0.95f, gravity, 0.35f);
    }

    /**
     * Expanding ring lying in the plane normal to {@code normal}, centred at {@code pos}.
     * The quad grows from scale {@code r0} to {@code r1} over the lifetime with an ease-out curve.
     */
    public static void ring(Level l, Vec3 pos, Vec3 normal, float r0, float r1, int life, int rgb, float alpha) {
        // Unlike spawn, rings skip the density roll, so they still appear at minimal particle
        // settings.
        if (!(l instanceof ClientLevel cl) || SETS[Kind.RING.ordinal()] == null) return;
        AwParticle p = new AwParticle(cl, SETS[Kind.RING.ordinal()], Kind.RING, pos, Vec3.f_82478_,
            r0, r1, life, rgb, rgb, alpha, 0f, 0f);
        // Must come after construction; otherwise the ring keeps the default +Y normal and lies
        // flat horizontally.
        p.setNormal(normal);
        Minecraft.m_91087_().f_91061_.m_107344_(p);
    }

    /** Additive blend, depth-tested with depth writes off, so overlapping particles accumulate. */
    public static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
        @Override public void m_6505_(BufferBuilder b, TextureManager tm) {
            // Depth writes are off so particles do not hide each other by draw order; the end
            // method restores the mask and the blend function.
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.enableBlend();
            // Source colour times alpha is added to what is behind, so black adds nothing and dark
            // colours vanish instead of darkening.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            // Starts a quad batch whose vertex elements match what put writes: position, uv,
            // colour, light.
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }
        @Override public void m_6294_(Tesselator t) {
            // Draws the batch before restoring state, so the restored defaults do not affect these
            // quads.
            t.m_85914_();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }
        @Override public String toString() { return "MINEPIECE_AW_ADDITIVE"; }
    };

    /* ---------------------------------------------------------------------------------------- */

    static final class AwParticle extends TextureSheetParticle {
        private final Kind kind;
        /**
         * size0 and size1 are the start and end quad sizes, a0 is the peak alpha, and spin is the
         * per-tick angle step after randomisation.
         */
        private final float size0, size1, a0, spin, grav;
        private final float r0, g0, b0, r1, g1, b1;
        private org.joml.Vector3f normal = new org.joml.Vector3f(0, 1, 0);
        /**
         * Unit rotation axis, set only for SHARD and read only in the SHARD render branch.
         */
        private org.joml.Vector3f tumble;
        private float tumbleOffset;
        private final boolean additive;

        AwParticle(ClientLevel level, SpriteSet set, Kind kind, Vec3 pos, Vec3 vel,
                   float size0, float size1, int life,
                   int rgb0, int rgb1, float alpha, float gravity, float spin) {
            super(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
            this.kind = kind;
            this.f_107215_ = vel.f_82479_; this.f_107216_ = vel.f_82480_; this.f_107217_ = vel.f_82481_;
            this.size0 = size0; this.size1 = size1;
            // Lifetime is at least 2 ticks, so the progress fraction in the tick never divides by
            // zero.
            this.f_107225_ = Math.max(2, life);
            this.a0 = alpha;
            this.grav = gravity;
            // Random sign and a factor in 0.6 to 1.4, so a spin of 0.05 becomes something between
            // ±0.03 and ±0.07 per tick.
            this.spin = (this.f_107223_.m_188499_() ? 1 : -1) * spin * (0.6f + 0.8f * this.f_107223_.m_188501_());
            // Unpacks 0xRRGGBB into 0 to 1 channels, ignoring bits above 24; 0xFF8000 gives 1.0,
            // about 0.502 and 0.
            this.r0 = ((rgb0 >> 16) & 0xFF) / 255f;
            this.g0 = ((rgb0 >> 8) & 0xFF) / 255f;
            this.b0 = (rgb0 & 0xFF) / 255f;
            this.r1 = ((rgb1 >> 16) & 0xFF) / 255f;
            this.g1 = ((rgb1 >> 8) & 0xFF) / 255f;
            this.b1 = (rgb1 & 0xFF) / 255f;
            this.additive = kind != Kind.SMOKE;
            this.f_107219_ = kind == Kind.EMBER || kind == Kind.SHARD;
            // Only the first frame uses size0 directly; each tick recomputes the size from the
            // size curve.
            this.f_107663_ = size0;
            // Random starting angle in [0, 2π), copied into the previous-angle field so the first
            // frame does not interpolate from zero.
            this.f_107231_ = this.f_107204_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
            if (kind == Kind.SHARD) {
                tumble = new org.joml.Vector3f(this.f_107223_.m_188501_() - 0.5f,
                    this.f_107223_.m_188501_() - 0.5f, this.f_107223_.m_188501_() - 0.5f);
                // Avoids normalising a near-zero vector, which would give NaN components.
                if (tumble.lengthSquared() < 1.0e-4f) tumble.set(0, 1, 0);
                tumble.normalize();
            }
            // Alpha starts at 0, so the particle stays invisible until its first tick computes the
            // fade-in.
            this.f_107227_ = r0; this.f_107228_ = g0; this.f_107229_ = b0; this.f_107230_ = 0f;
            this.m_108335_(set);
        }

        /** Set the ring plane normal (used only by {@link Kind#RING}). */
        void setNormal(Vec3 n) {
            Vec3 nn = n.m_82541_();
            this.normal = new org.joml.Vector3f((float) nn.f_82479_, (float) nn.f_82480_, (float) nn.f_82481_);
        }

        @Override public void m_5989_() {
            // Saves the current position and angle as the previous values before moving; render
            // interpolates between the two with the partial tick.
            f_107209_ = f_107212_; f_107210_ = f_107213_; f_107211_ = f_107214_;
            f_107204_ = f_107231_;
            // Age increments after the comparison, so a particle with lifetime L runs L updates
            // and is removed on the next call.
            if (f_107224_++ >= f_107225_) { m_107274_(); return; }
            // Gravity is scaled by 0.04 per tick: positive values pull down and negative ones
            // lift.
            f_107216_ -= 0.04 * grav;
            // Moves by the current velocity before drag, so drag only shortens the next tick's
            // step.
            m_6257_(f_107215_, f_107216_, f_107217_);
            // Drag is 0.9 for smoke, ring, star and glow, 0.93 for sparks and 0.96 for embers and
            // shards; a spark at speed 1 drops to about 0.93^10 ≈ 0.48 after ten ticks.
            float drag = kind == Kind.SMOKE ? 0.9f : kind == Kind.SPARK ? 0.93f : 0.96f;
            if (kind == Kind.RING || kind == Kind.STAR || kind == Kind.GLOW) drag = 0.9f;
            f_107215_ *= drag; f_107216_ *= drag; f_107217_ *= drag;

            // Progress f runs from 0 toward 1; the ring's ease-out 1-(1-f)^2 has it 75% grown at f
            // = 0.5.
            float f = f_107224_ / (float) f_107225_;
            float ease = kind == Kind.RING ? 1f - (1f - f) * (1f - f) : f;
            f_107663_ = Mth.m_14179_(ease, size0, size1);
            f_107227_ = Mth.m_14179_(f, r0, r1);
            f_107228_ = Mth.m_14179_(f, g0, g1);
            f_107229_ = Mth.m_14179_(f, b0, b1);
            // quick fade-in, then fade-out over the last part of the life.
            float fadeIn = Math.min(1f, f / 0.08f);
            // Fade-out spans the last 45% of life: at f = 0.8 this factor is 0.2 / 0.45 ≈ 0.44.
            float fadeOut = Math.min(1f, (1f - f) / 0.45f);
            // Ember flicker swings alpha between 0.5 and 1.0 of its value, with the phase offset
            // by the particle's angle so embers do not pulse in step.
            float flick = kind == Kind.EMBER ? 0.75f + 0.25f * Mth.m_14031_(f_107224_ * 1.7f + f_107231_) : 1f;
            f_107230_ = a0 * fadeIn * fadeOut * flick;
            // The angle advances after alpha is set, so the flicker uses the angle from before
            // this step.
            this.f_107231_ += spin;
        }

        @Override public ParticleRenderType m_7556_() {
            // Smoke uses a standard sheet render type from the base class instead of the additive
            // one.
            return additive ? ADDITIVE : ParticleRenderType.f_107431_;
        }

        /**
         * For smoke the constant is only a floor through Math.max, so the world's own light can
         * still brighten it.
         */
        @Override protected int m_6355_(float pt) {
            // additive/emissive effects render full-bright; smoke respects worldly darkness a bit.
            return kind == Kind.SMOKE ? Math.max(super.m_6355_(pt), 0x00A000A0) : 0x00F000F0;
        }

        /** Builds the quad's four corners explicitly from two half-axis vectors chosen per kind. */
        @Override public void m_5744_(VertexConsumer vc, Camera cam, float pt) {
            Vec3 cp = cam.m_90583_();
            // The position is interpolated between the previous and current ticks and made
            // relative to the camera.
            float px = (float)(Mth.m_14139_(pt, f_107209_, f_107212_) - cp.f_82479_);
            float py = (float)(Mth.m_14139_(pt, f_107210_, f_107213_) - cp.f_82480_);
            float pz = (float)(Mth.m_14139_(pt, f_107211_, f_107214_) - cp.f_82481_);
            // s acts as a half-size: each corner sits at ±A±B, so the quad spans 2s along each
            // axis.
            float s = m_5902_(pt);
            org.joml.Vector3f A = new org.joml.Vector3f(), B = new org.joml.Vector3f();
            switch (kind) {
                case SPARK -> {
                    // velocity-stretched: long along its flight direction, facing the camera.
                    org.joml.Vector3f dir = new org.joml.Vector3f((float) f_107215_, (float) f_107216_, (float) f_107217_);
                    float sp = dir.length();
                    // Near-zero velocity falls back to vertical, which avoids dividing by a speed
                    // of about zero.
                    if (sp < 1.0e-4f) dir.set(0, 1, 0); else dir.div(sp);
                    org.joml.Vector3f view = new org.joml.Vector3f(px, py, pz).normalize();
                    org.joml.Vector3f side = dir.cross(view, new org.joml.Vector3f());
                    // When the flight direction lies along the view ray the cross product
                    // vanishes, so an X-axis fallback keeps the quad from collapsing.
                    if (side.lengthSquared() < 1.0e-6f) side.set(1, 0, 0);
                    side.normalize();
                    // Length grows with speed up to a cap: speed 0.5 gives (1.2 + 1.75) times s,
                    // and any speed from about 1.43 upward reaches the 6.2 maximum.
                    A.set(dir).mul(s * (1.2f + Math.min(sp * 3.5f, 5f)));
                    B.set(side).mul(s * 0.35f);
                }
                case RING -> {
                    // flat quad in the authored plane.
                    org.joml.Vector3f n = normal;
                    // The helper axis is chosen so it is never near-parallel to the normal, which
                    // would zero the cross product.
                    org.joml.Vector3f h = Math.abs(n.y) < 0.99f ? new org.joml.Vector3f(0, 1, 0) : new org.joml.Vector3f(1, 0, 0);
                    org.joml.Vector3f u = n.cross(h, new org.joml.Vector3f()).normalize();
                    org.joml.Vector3f v = n.cross(u, new org.joml.Vector3f()).normalize();
                    A.set(u).mul(s); B.set(v).mul(s);
                }
                case SHARD -> {
                    // tumbling quad: spins about a per-particle axis as it travels.
                    Quaternionf q = new Quaternionf().rotationAxis(Mth.m_14179_(pt, f_107204_, f_107231_), tumble.x, tumble.y, tumble.z);
                    q.transform(new org.joml.Vector3f(s, 0, 0), A);
                    q.transform(new org.joml.Vector3f(0, s, 0), B);
                }
                default -> {
                    // Other kinds billboard to the camera rotation, turned about the view axis by
                    // the interpolated spin angle.
                    Quaternionf q = cam.m_253121_();
                    float ang = Mth.m_14179_(pt, f_107204_, f_107231_);
                    Quaternionf r = new Quaternionf(q).rotateZ(ang);
                    r.transform(new org.joml.Vector3f(s, 0, 0), A);
                    r.transform(new org.joml.Vector3f(0, s, 0), B);
                }
            }
            float u0 = m_5970_(), u1 = m_5952_(), v0 = m_5951_(), v1 = m_5950_();
            int light = m_6355_(pt);
            // Corners go round as −A−B, −A+B, +A+B, +A−B, with u running from u1 to u0 along A and
            // v from v1 to v0 along B.
            put(vc, px - A.x - B.x, py - A.y - B.y, pz - A.z - B.z, u1, v1, light);
            put(vc, px - A.x + B.x, py - A.y + B.y, pz - A.z + B.z, u1, v0, light);
            put(vc, px + A.x + B.x, py + A.y + B.y, pz + A.z + B.z, u0, v0, light);
            put(vc, px + A.x - B.x, py + A.y - B.y, pz + A.z - B.z, u0, v1, light);
        }

        private void put(VertexConsumer vc, float x, float y, float z, float u, float v, int light) {
            // Colour and alpha come from the tick-updated fields and are not interpolated with the
            // partial tick.
            vc.m_5483_(x, y, z).m_7421_(u, v).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }
}
