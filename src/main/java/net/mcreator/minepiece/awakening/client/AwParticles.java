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
     * Declaration order is load-bearing: ordinals index SETS and are matched against the
     * registered particle types by position, so reordering or inserting a kind rebinds sprites.
     */
    public enum Kind { GLOW, SPARK, EMBER, RING, SMOKE, STAR, SHARD }

    /** Per-{@link Kind} sprite set, bound from {@link AwakeningClient}. */
    private static final SpriteSet[] SETS = new SpriteSet[Kind.values().length];
    /** Call from the registered ParticleProviders.Sprite factory. */
    public static void bind(int ordinal, SpriteSet set) { SETS[ordinal] = set; }

    /** Render-quality density from the live particle setting, multiplied by common config. */
    public static float density() {
        // Falls back to full density when the option cannot be read, so effects still show.
        float v = 1.0f;
        try {
            v = switch ((ParticleStatus) Minecraft.getInstance().options.particles().get()) {
                case DECREASED -> 0.55f;
                case MINIMAL   -> 0.2f;
                default        -> 1.0f;
            };
        } catch (Throwable ignored) {}
        // Example: DECREASED with PARTICLE_SCALE 0.5 gives 0.55 * 0.5 = 0.275, so roughly one
        // spawn in four survives.
        return v * AwakeningConfig.PARTICLE_SCALE;
    }

    /**
     * Density of 1 or more always spawns and uses no random draw; below that a spawn survives with
     * probability d, so 0 drops everything.
     */
    private static boolean roll(Level l) {
        float d = density();
        return d >= 1.0f || l.random.nextFloat() < d;
    }

    /** Low-level spawn. {@code size0/size1}, {@code rgb0/rgb1} interpolate over life. */
    public static void spawn(Level l, Kind k, Vec3 pos, Vec3 vel,
                             float size0, float size1, int life,
                             int rgb0, int rgb1, float alpha, float gravity, float spin) {
        // Silently skips on the server side, before the kind's sprite set is bound, or when the
        // density roll fails.
        if (!(l instanceof ClientLevel cl) || SETS[k.ordinal()] == null || !roll(l)) return;
        AwParticle p = new AwParticle(cl, SETS[k.ordinal()], k, pos, vel, size0, size1,
            life, rgb0, rgb1, alpha, gravity, spin);
        Minecraft.getInstance().particleEngine.add(p);
    }

    // ---- shape helpers (each authored with velocity + colour + size + curves) ----

    public static void glow(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float alpha) {
        // Size shrinks to a fifth over the life; with no gravity or spin the glow only drifts with
        // its velocity and drag.
        spawn(l, Kind.GLOW, pos, vel, size, size * 0.2f, life, rgb0, rgb1, alpha, 0f, 0f);
    }

    public static void spark(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float gravity) {
        spawn(l, Kind.SPARK, pos, vel, size, size * 0.4f, life, rgb0, rgb1, 1f, gravity, 0f);
    }

    public static void ember(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float gravity) {
        spawn(l, Kind.EMBER, pos, vel, size, size * 0.3f, life, rgb0, rgb1, 1f, gravity, 0f);
    }

    public static void smoke(Level l, Vec3 pos, Vec3 vel, float size0, float size1, int life, int rgb, float alpha) {
        // Negative gravity makes smoke rise: each tick yd gains 0.04 * 0.01 = 0.0004.
        spawn(l, Kind.SMOKE, pos, vel, size0, size1, life, rgb, rgb, alpha, -0.01f, 0.03f);
    }

    /** Twinkling convergence/burst star. */
    public static void star(Level l, Vec3 pos, float size, int life, int rgb) {
        // Zero velocity, so a star stays put while it grows to 1.6 times its size and slowly
        // spins.
        spawn(l, Kind.STAR, pos, Vec3.ZERO, size, size * 1.6f, life, rgb, rgb, 1f, 0f, 0.05f);
    }

    /** Heavier flying fragment: tumbles as it travels. */
    public static void shard(Level l, Vec3 pos, Vec3 vel, float size, int life, int rgb0, int rgb1, float gravity) {
        // Spin here is a tumble rate in radians per tick about a random axis, not a screen-space
        // roll.
        spawn(l, Kind.SHARD, pos, vel, size, size * 0.8f, life, rgb0, rgb1, 0.95f, gravity, 0.35f);
    }

    /**
     * Expanding ring lying in the plane normal to {@code normal}, centred at {@code pos}.
     * The quad grows from scale {@code r0} to {@code r1} over the lifetime with an ease-out curve.
     */
    public static void ring(Level l, Vec3 pos, Vec3 normal, float r0, float r1, int life, int rgb, float alpha) {
        // Rings bypass the density roll, so they appear even on MINIMAL particle settings.
        if (!(l instanceof ClientLevel cl) || SETS[Kind.RING.ordinal()] == null) return;
        AwParticle p = new AwParticle(cl, SETS[Kind.RING.ordinal()], Kind.RING, pos, Vec3.ZERO,
            r0, r1, life, rgb, rgb, alpha, 0f, 0f);
        // Must run before the first render; otherwise the ring lies in the default horizontal
        // plane with normal +Y.
        p.setNormal(normal);
        Minecraft.getInstance().particleEngine.add(p);
    }

    /** Additive blend, depth-tested with depth writes off, so overlapping particles accumulate. */
    public static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
        @Override public void begin(BufferBuilder b, TextureManager tm) {
            // Depth writes off keeps overlapping additive quads from hiding each other while they
            // are still depth-tested against the world.
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::getParticleShader);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.enableBlend();
            // SRC_ALPHA, ONE adds colour scaled by alpha, so alpha dims a particle but never
            // darkens what is behind it.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            b.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }
        @Override public void end(Tesselator t) {
            t.end();
            // Restores the default blend and depth mask so particle types drawn after this one are
            // unaffected.
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }
        @Override public String toString() { return "MINEPIECE_AW_ADDITIVE"; }
    };

    /* ---------------------------------------------------------------------------------------- */

    static final class AwParticle extends TextureSheetParticle {
        private final Kind kind;
        private final float size0, size1, a0, spin, grav;
        private final float r0, g0, b0, r1, g1, b1;
        private org.joml.Vector3f normal = new org.joml.Vector3f(0, 1, 0);
        private org.joml.Vector3f tumble;
        private float tumbleOffset;
        private final boolean additive;

        AwParticle(ClientLevel level, SpriteSet set, Kind kind, Vec3 pos, Vec3 vel,
                   float size0, float size1, int life,
                   int rgb0, int rgb1, float alpha, float gravity, float spin) {
            super(level, pos.x, pos.y, pos.z);
            this.kind = kind;
            this.xd = vel.x; this.yd = vel.y; this.zd = vel.z;
            this.size0 = size0; this.size1 = size1;
            // A life below 2 is raised to 2, so the fade curves never divide by a zero lifetime.
            this.lifetime = Math.max(2, life);
            this.a0 = alpha;
            this.grav = gravity;
            // Spin gets a random sign and a factor in [0.6, 1.4), so identical calls still rotate
            // differently.
            this.spin = (this.random.nextBoolean() ? 1 : -1) * spin * (0.6f + 0.8f * this.random.nextFloat());
            // Colours are 0xRRGGBB; any alpha byte in the top eight bits is ignored.
            this.r0 = ((rgb0 >> 16) & 0xFF) / 255f;
            this.g0 = ((rgb0 >> 8) & 0xFF) / 255f;
            this.b0 = (rgb0 & 0xFF) / 255f;
            this.r1 = ((rgb1 >> 16) & 0xFF) / 255f;
            this.g1 = ((rgb1 >> 8) & 0xFF) / 255f;
            this.b1 = (rgb1 & 0xFF) / 255f;
            // Smoke alone draws with translucent blending, so it can darken the scene; every other
            // kind adds light.
            this.additive = kind != Kind.SMOKE;
            // Only embers and shards collide with blocks; the others pass through terrain.
            this.hasPhysics = kind == Kind.EMBER || kind == Kind.SHARD;
            this.quadSize = size0;
            this.roll = this.oRoll = this.random.nextFloat() * (float) (Math.PI * 2);
            if (kind == Kind.SHARD) {
                tumble = new org.joml.Vector3f(this.random.nextFloat() - 0.5f,
                    this.random.nextFloat() - 0.5f, this.random.nextFloat() - 0.5f);
                // Guards normalize against a near-zero random vector, which would produce NaN.
                if (tumble.lengthSquared() < 1.0e-4f) tumble.set(0, 1, 0);
                tumble.normalize();
            }
            // Starts invisible; the first tick applies the fade-in.
            this.rCol = r0; this.gCol = g0; this.bCol = b0; this.alpha = 0f;
            this.pickSprite(set);
        }

        /** Set the ring plane normal (used only by {@link Kind#RING}). */
        void setNormal(Vec3 n) {
            // A zero normal would normalize to NaN and break the ring's quad.
            Vec3 nn = n.normalize();
            this.normal = new org.joml.Vector3f((float) nn.x, (float) nn.y, (float) nn.z);
        }

        @Override public void tick() {
            // Previous values are saved before any update so render can interpolate between ticks.
            xo = x; yo = y; zo = z;
            oRoll = roll;
            // The post-increment lets a particle run exactly lifetime ticks before it is removed.
            if (age++ >= lifetime) { remove(); return; }
            // gravity 1 gives -0.04 blocks per tick each tick, before drag is applied.
            yd -= 0.04 * grav;
            move(xd, yd, zd);
            float drag = kind == Kind.SMOKE ? 0.9f : kind == Kind.SPARK ? 0.93f : 0.96f;
            // This overrides the previous line for these kinds; effectively embers and shards keep
            // 0.96.
            if (kind == Kind.RING || kind == Kind.STAR || kind == Kind.GLOW) drag = 0.9f;
            xd *= drag; yd *= drag; zd *= drag;

            float f = age / (float) lifetime;
            // Ease-out for rings: at f = 0.5 the ring is already 75% of the way from r0 to r1.
            float ease = kind == Kind.RING ? 1f - (1f - f) * (1f - f) : f;
            quadSize = Mth.lerp(ease, size0, size1);
            rCol = Mth.lerp(f, r0, r1);
            gCol = Mth.lerp(f, g0, g1);
            bCol = Mth.lerp(f, b0, b1);
            // quick fade-in, then fade-out over the last part of the life.
            float fadeIn = Math.min(1f, f / 0.08f);
            // Fading starts at 55% of the life, and alpha is 0 on the final tick.
            float fadeOut = Math.min(1f, (1f - f) / 0.45f);
            // Adding roll gives each ember a different flicker phase; alpha swings between 0.5 and
            // 1.0 of a0.
            float flick = kind == Kind.EMBER ? 0.75f + 0.25f * Mth.sin(age * 1.7f + roll) : 1f;
            alpha = a0 * fadeIn * fadeOut * flick;
            this.roll += spin;
        }

        @Override public ParticleRenderType getRenderType() {
            return additive ? ADDITIVE : ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        /**
         * Packed light with block and sky both at 15 is full-bright; smoke gets a floor of 10 so
         * it stays visible in darkness.
         */
        @Override protected int getLightColor(float pt) {
            // additive/emissive effects render full-bright; smoke respects worldly darkness a bit.
            return kind == Kind.SMOKE ? Math.max(super.getLightColor(pt), 0x00A000A0) : 0x00F000F0;
        }

        /** Builds the quad's four corners explicitly from two half-axis vectors chosen per kind. */
        @Override public void render(VertexConsumer vc, Camera cam, float pt) {
            Vec3 cp = cam.getPosition();
            // Positions are relative to the camera, which keeps float precision far from the
            // origin.
            float px = (float)(Mth.lerp(pt, xo, x) - cp.x);
            float py = (float)(Mth.lerp(pt, yo, y) - cp.y);
            float pz = (float)(Mth.lerp(pt, zo, z) - cp.z);
            float s = getQuadSize(pt);
            org.joml.Vector3f A = new org.joml.Vector3f(), B = new org.joml.Vector3f();
            switch (kind) {
                case SPARK -> {
                    // velocity-stretched: long along its flight direction, facing the camera.
                    org.joml.Vector3f dir = new org.joml.Vector3f((float) xd, (float) yd, (float) zd);
                    float sp = dir.length();
                    // A near-still spark falls back to pointing up instead of dividing by zero.
                    if (sp < 1.0e-4f) dir.set(0, 1, 0); else dir.div(sp);
                    org.joml.Vector3f view = new org.joml.Vector3f(px, py, pz).normalize();
                    org.joml.Vector3f side = dir.cross(view, new org.joml.Vector3f());
                    // When flight is along the view ray the cross product collapses; fall back to
                    // the X axis.
                    if (side.lengthSquared() < 1.0e-6f) side.set(1, 0, 0);
                    side.normalize();
                    // The long half-axis grows with speed and is capped at 6.2 * s, e.g. a speed
                    // of 1 gives s * 4.7.
                    A.set(dir).mul(s * (1.2f + Math.min(sp * 3.5f, 5f)));
                    B.set(side).mul(s * 0.35f);
                }
                case RING -> {
                    // flat quad in the authored plane.
                    org.joml.Vector3f n = normal;
                    // The helper axis is swapped when the normal is near vertical, so the cross
                    // product never degenerates.
                    org.joml.Vector3f h = Math.abs(n.y) < 0.99f ? new org.joml.Vector3f(0, 1, 0) : new org.joml.Vector3f(1, 0, 0);
                    org.joml.Vector3f u = n.cross(h, new org.joml.Vector3f()).normalize();
                    org.joml.Vector3f v = n.cross(u, new org.joml.Vector3f()).normalize();
                    A.set(u).mul(s); B.set(v).mul(s);
                }
                case SHARD -> {
                    // tumbling quad: spins about a per-particle axis as it travels.
                    Quaternionf q = new Quaternionf().rotationAxis(Mth.lerp(pt, oRoll, roll), tumble.x, tumble.y, tumble.z);
                    q.transform(new org.joml.Vector3f(s, 0, 0), A);
                    q.transform(new org.joml.Vector3f(0, s, 0), B);
                }
                default -> {
                    // Billboard: the quad faces the camera and is rolled in screen space.
                    Quaternionf q = cam.rotation();
                    float ang = Mth.lerp(pt, oRoll, roll);
                    Quaternionf r = new Quaternionf(q).rotateZ(ang);
                    r.transform(new org.joml.Vector3f(s, 0, 0), A);
                    r.transform(new org.joml.Vector3f(0, s, 0), B);
                }
            }
            float u0 = getU0(), u1 = getU1(), v0 = getV0(), v1 = getV1();
            int light = getLightColor(pt);
            // The corners are (-A-B), (-A+B), (+A+B), (+A-B); changing this order changes the
            // winding and the UV mapping.
            put(vc, px - A.x - B.x, py - A.y - B.y, pz - A.z - B.z, u1, v1, light);
            put(vc, px - A.x + B.x, py - A.y + B.y, pz - A.z + B.z, u1, v0, light);
            put(vc, px + A.x + B.x, py + A.y + B.y, pz + A.z + B.z, u0, v0, light);
            put(vc, px + A.x - B.x, py + A.y - B.y, pz + A.z - B.z, u0, v1, light);
        }

        private void put(VertexConsumer vc, float x, float y, float z, float u, float v, int light) {
            vc.vertex(x, y, z).uv(u, v).color(rCol, gCol, bCol, alpha).uv2(light).endVertex();
        }
    }
}
