/*
 * Draws the client-side visuals of a ConquerorVisualEntity: each frame the render method turns the
 * entity's elapsed ticks, lifetime and color mode into one of fourteen effect shapes, or draws
 * nothing. Several shapes have two forms, chosen by MpvRules.fxNext(). One is a legacy form built
 * from quads emitted straight through vQuad as bolts, rings, tubes, shells and billboards. The
 * other is a ribbon form that collects paths into a per-frame Fx object and hands them to HakiFx
 * through fxDraw. Every effect reads size, width, direction, tint and seed from the entity, takes
 * its colors from six-row palettes through pal, and fades with oneShotAlpha, followAlpha or its
 * own curve. Geometry lives in entity-local coordinates under the current PoseStack matrix; the
 * rim-lit shapes and the coat effects also use world positions of the camera or the holder.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiecevisuals.client.MpvRenderTypes;
import net.mcreator.minepiecevisuals.entity.ConquerorVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ConquerorVisualRenderer extends EntityRenderer<ConquerorVisualEntity> {

    /**
     * WHITE carries the solid bodies, bands, cracks and legacy bolts, GLOW only the quads drawn by
     * billboardSoft; both are built once, when the class loads, from textures in the
     * minepiecevisuals namespace.
     */
    private static final RenderType WHITE = RenderType.m_234338_(new ResourceLocation("minepiecevisuals", "textures/common/white.png"));
    private static final RenderType GLOW = RenderType.m_234338_(new ResourceLocation("minepiecevisuals", "textures/common/glow.png"));

    /**
     * Written as the light value of every vertex in vQuad in place of the light argument that the
     * render method receives, so the effects keep the same brightness wherever the entity stands.
     */
    private static final int FULL_BRIGHT = 15728880;

    /**
     * Palettes indexed by tint through pal: one row per tint, six rows per table, one table per
     * color role, each row an RGB triple in 0..1. EDGE lines the crescent's outer edge and the
     * lance's sheath and emitter glow.
     */
    private static final float[][] EDGE = {{1.00F, 0.88F, 0.82F}, {1.00F, 0.93F, 0.62F}, {0.78F, 0.62F, 1.00F}, {0.62F, 1.00F, 0.72F}, {0.70F, 0.90F, 1.00F}, {0.88F, 0.93F, 1.00F}};
    /**
     * FILL is the main body and halo color; every ribbon effect also stores it as Fx.cFill.
     */
    private static final float[][] FILL = {{0.85F, 0.12F, 0.16F}, {0.90F, 0.28F, 0.12F}, {0.45F, 0.14F, 0.85F}, {0.10F, 0.68F, 0.30F}, {0.14F, 0.44F, 0.95F}, {0.50F, 0.56F, 0.66F}};
    /**
     * DARK tints the inner crescent band, outer domes, shells, cylinders and crack halos; in
     * ribbon mode it becomes Fx.cDark, the blended inner trim.
     */
    private static final float[][] DARK = {{0.14F, 0.02F, 0.045F}, {0.15F, 0.05F, 0.03F}, {0.08F, 0.03F, 0.14F}, {0.02F, 0.10F, 0.05F}, {0.02F, 0.05F, 0.14F}, {0.05F, 0.055F, 0.08F}};
    /**
     * HOT is a near-white tinted highlight for crests, cores, ridges and most soft glows.
     */
    private static final float[][] HOT = {{1.00F, 0.96F, 0.90F}, {1.00F, 0.97F, 0.88F}, {0.93F, 0.90F, 1.00F}, {0.90F, 1.00F, 0.92F}, {0.90F, 0.97F, 1.00F}, {0.97F, 0.98F, 1.00F}};
    /**
     * RIM is the saturated accent for outer glows and ring edges and becomes Fx.cRim, the lit
     * shell of each ribbon and the color of tip glows.
     */
    private static final float[][] RIM = {{1.00F, 0.20F, 0.22F}, {1.00F, 0.38F, 0.16F}, {0.66F, 0.32F, 1.00F}, {0.25F, 1.00F, 0.50F}, {0.30F, 0.65F, 1.00F}, {0.78F, 0.84F, 1.00F}};
    /**
     * Pure white for bolt cores in the legacy fork, pillar, beam and haki forks, the same for
     * every tint.
     */
    private static final float[] CORE = {1.00F, 1.00F, 1.00F};

    /**
     * Besides the base setup, only the inherited f_114477_ field is set to 0; the renderer keeps
     * no per-entity state, so everything a frame needs is rebuilt inside the render call.
     */
    public ConquerorVisualRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    /**
     * Answers true for every entity, frustum and position without consulting the frustum, so
     * effects that reach far from the entity origin, such as beams of ten blocks or more and wide
     * rings, are still drawn when the origin itself lies outside the view.
     */
    @Override
    public boolean m_5523_(ConquerorVisualEntity e, Frustum f, double x, double y, double z) {
        return true;
    }

    /**
     * Clamps a tint to a palette row: 0..5 pass through, anything else falls back to row 0; e.g.
     * tint 3 gives row 3, while tint 9 or -1 gives row 0.
     */
    private static int pal(int tint) {
        return tint < 0 || tint >= 6 ? 0 : tint;
    }

    /**
     * The five accessors hand out the shared palette rows themselves, not copies, so callers must
     * only read them; a write would change that color in every later frame.
     */
    static float[] edge(int t) {
        return EDGE[pal(t)];
    }

    static float[] fill(int t) {
        return FILL[pal(t)];
    }

    static float[] dark(int t) {
        return DARK[pal(t)];
    }

    static float[] hot(int t) {
        return HOT[pal(t)];
    }

    static float[] rim(int t) {
        return RIM[pal(t)];
    }

    // Dispatches on the color mode; unknown modes fall back to the crescent.
    @Override
    public void m_7392_(ConquerorVisualEntity entity, float yaw, float partialTicks, PoseStack ps, MultiBufferSource buf, int light) {
        // A stored lifetime below 2 counts as 2, so a lifetime of 0 or 1 still shows for two ticks
        // and the progress ratios t / life in the effect methods never divide by zero.
        int life = Math.max(2, entity.getLifetime());
        // t is f_19797_ plus the partial tick, a continuous time every effect animates from; e.g.
        // tick 10 with partial 0.25 gives t = 10.25.
        float t = entity.f_19797_ + partialTicks;
        // Once t reaches the lifetime nothing is drawn, not even the base renderer call at the end
        // of this method.
        if (t >= life) return;
        // The color mode selects the effect shape, not a color; values 0..13 each have their own
        // branch below.
        int mode = entity.getColorMode();
        // MpvRules.conquerorRender can veto a mode as a whole; a vetoed mode draws nothing and
        // skips the base call too.
        if (!MpvRules.conquerorRender(mode)) return;
        if (mode == 0) {
            renderCrescent(entity, ps, buf, t, life);
        } else if (mode == 1) {
            renderHaki(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 2) {
            renderRing(entity, ps, buf, t, life);
        } else if (mode == 3) {
            renderLance(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 4) {
            renderPillar(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 5) {
            renderCoat(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 6) {
            renderFork(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 7) {
            renderShock(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 8) {
            renderBeam(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 9) {
            renderAura(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 10) {
            renderAnime(entity, ps, buf, t, life, partialTicks);
        } else if (mode == 11) {
            // Modes 11 to 13, like mode 10 through renderAnime, hand the whole frame to HakiShows
            // together with the rotation from this.f_114476_.m_253208_(), the one billboardSoft
            // applies to its quads.
            HakiShows.wifiRise(entity, ps, buf, t, life, partialTicks, this.f_114476_.m_253208_());
        } else if (mode == 12) {
            HakiShows.wifiStorm(entity, ps, buf, t, life, partialTicks, this.f_114476_.m_253208_());
        } else if (mode == 13) {
            HakiShows.wifiStrike(entity, ps, buf, t, life, partialTicks, this.f_114476_.m_253208_());
        } else {
            // Any other mode that passes the rule check, e.g. 14 or -1, is drawn as the crescent.
            renderCrescent(entity, ps, buf, t, life);
        }
        // Reached after every dispatched effect, including those that returned early inside their
        // own method because their alpha was too low or the camera could not be read.
        super.m_7392_(entity, yaw, partialTicks, ps, buf, light);
    }

    // Per-frame shared render state for the HakiFx ribbon pipeline: continuous time, camera
    // position in entity-local coords, camera basis and a single entity-local model matrix.
    private static final class Fx {
        float time;                    // continuous life time (not floored)
        /**
         * Paths collected by the builders before fxDraw; fxDraw renders every entry in the
         * additive passes and, when the core rule allows, in the blended trim pass.
         */
        List<HakiFx.Path> paths = new ArrayList<>();
        /**
         * End points of bolt trunks gathered by fxBolt and fxFan; fxDraw places one glow on each
         * when its tipGlow argument exceeds 0.01.
         */
        List<Vec3> tips = new ArrayList<>();
        Vec3 camLocal = Vec3.f_82478_; // camera position in entity-local coords
        Matrix4f m;                    // entity-local model matrix
        Vector3f right = new Vector3f(1f, 0f, 0f); // camera basis (glow billboards)
        Vector3f up = new Vector3f(0f, 1f, 0f);
        /**
         * Opacity factor that every pass in fxDraw and fxGroundRings multiplies in; each caller
         * sets it from its fade curve before drawing.
         */
        float A = 1f;
        /**
         * Base ribbon width, scaled per path by Path.w() and by MpvRules.fxWidth() before fxDraw
         * widens it for halo, shell and trim; e.g. 0.13 with path weight 0.6 and width factor 1
         * gives 0.078.
         */
        float w = 0.1f;
        /**
         * Halo color (cFill), shell and tip-glow color (cRim) and trim color (cDark); they start
         * out null, so each caller assigns all three before fxDraw.
         */
        float[] cFill, cRim, cDark;
    }

    // Stores the camera position relative to the entity; returns false if there is no camera.
    private static boolean localCam(ConquerorVisualEntity e, float pt, Fx fx) {
        try {
            // Camera position minus the entity position interpolated at pt, so the ribbons get the
            // view point in the same local frame as their points. Any exception in this chain is
            // caught, and every caller then skips the effect for that frame.
            fx.camLocal = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(e.m_20318_(pt));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Adds one bolt (shape reseeded per step) and records the end of its trunk as a tip.
    private static void fxBolt(Fx fx, Vec3 a, Vec3 b, int seed, int idx, int step,
                               float jag, int depth, int branches) {
        // Mixing step into the seed keeps a bolt's shape fixed while step stays the same and
        // redraws it when step changes; callers derive step from floor(t * k), so e.g. k = 0.5
        // reshapes every two ticks.
        int s = HakiFx.mix(seed, idx, step);
        List<HakiFx.Path> bolt = HakiFx.lightning(a, b, s, jag, depth, branches);
        fx.paths.addAll(bolt);
        // The first path from HakiFx.lightning is taken as the trunk and its last point becomes
        // the tip, so lightning must return at least one path holding at least one point.
        List<Vec3> trunk = bolt.get(0).pts();
        fx.tips.add(trunk.get(trunk.size() - 1));
    }

    // Fan of bolts from near the origin outwards, one per jittered sector around the Y axis.
    private static void fxFan(Fx fx, int seed, int count, int step, float jag,
                              float yStart, float yEnd, float reachMin, float reachMax,
                              double sectorJitter) {
        // Zero or negative count adds nothing and keeps the circle from being divided by zero.
        if (count <= 0) return;
        // Each bolt owns an equal slice of the circle; e.g. count 5 gives slices of 2π/5 ≈ 1.257
        // rad.
        double sector = (Math.PI * 2) / count;
        for (int i = 0; i < count; i++) {
            // The slice angle moves by up to half a slice times sectorJitter either way; with
            // count 4 and jitter 0.9 the shift stays within about ±0.71 rad, for rnd values
            // between 0 and 1.
            double ang = i * sector + (HakiFx.rnd(seed, i, 7) - 0.5f) * sector * sectorJitter;
            // Salts 7, 11, 13 and 17 on the same index give independent random values for angle,
            // reach, start height and end height.
            float reach = reachMin + (reachMax - reachMin) * HakiFx.rnd(seed, i, 11);
            float y0 = yStart + (yEnd - yStart) * HakiFx.rnd(seed, i, 13);
            // The end height wanders up to 0.6 above or below the start but never drops below 0.1,
            // which keeps fan ends above the local ground plane.
            float y1 = Math.max(0.1f, y0 + (HakiFx.rnd(seed, i, 17) - 0.5f) * 1.2f);
            // Each bolt starts on a circle of radius 0.6 around the Y axis and ends at its reach
            // in the same direction.
            Vec3 a = new Vec3(Math.cos(ang) * 0.6, y0, Math.sin(ang) * 0.6);
            Vec3 b = new Vec3(Math.cos(ang) * reach, y1, Math.sin(ang) * reach);
            int s = HakiFx.mix(seed, i, step);
            // Bolts reaching more than 1.6 times reachMin get two branches, shorter ones one,
            // always at depth 4; e.g. reachMin 1.0 and reach 1.7 gives two.
            List<HakiFx.Path> bolt = HakiFx.lightning(a, b, s, jag, 4, reach > reachMin * 1.6f ? 2 : 1);
            fx.paths.addAll(bolt);
            List<Vec3> trunk = bolt.get(0).pts();
            fx.tips.add(trunk.get(trunk.size() - 1));
        }
    }

    // Upward bolts rising from the ground into the sky.
    private static void fxRise(Fx fx, int seed, int count, int step, float jag,
                               float baseY, float topY, float spread) {
        if (count <= 0) return;
        for (int i = 0; i < count; i++) {
            // Random indices start at 100, apart from the 0-based indices the other builders feed
            // to rnd with the same seed.
            float vx = (HakiFx.rnd(seed, 100 + i, 1) - 0.5f) * spread;
            float vz = (HakiFx.rnd(seed, 100 + i, 2) - 0.5f) * spread;
            // End height is topY scaled by 0.82..1.42 for rnd values between 0 and 1; subtracting
            // 0.3 instead of 0.5 biases the bolts upward.
            float vy = topY + (HakiFx.rnd(seed, 100 + i, 3) - 0.3f) * topY * 0.6f;
            // The start sits at a quarter of the end's horizontal offset, so each bolt leans
            // outward as it rises.
            Vec3 a = new Vec3(vx * 0.25f, baseY, vz * 0.25f);
            // The end stays at least 0.4 above baseY, so a bolt never points downward or shrinks
            // to zero length.
            Vec3 b = new Vec3(vx, Math.max(baseY + 0.4f, vy), vz);
            fx.paths.addAll(HakiFx.lightning(a, b, HakiFx.mix(seed, 100 + i, step),
                    jag, 4, 1));
        }
    }

    /**
     * Rotates the unit X and Y axes by the rotation read through Minecraft.m_91087_() so
     * HakiFx.glow can span its quads with them; if anything throws, the world X and Y defaults
     * from the Fx initializer stay in place.
     */
    private static void fxCameraAxes(Fx fx) {
        try {
            Quaternionf q = Minecraft.m_91087_().m_91290_().m_253208_();
            fx.right = q.transform(new Vector3f(1f, 0f, 0f));
            fx.up = q.transform(new Vector3f(0f, 1f, 0f));
        } catch (Exception ignored) {}
    }

    // Shared emission: additive halo + lit shell ribbons, a blended dark inner trim,
    // one glow under the whole effect and glows at the bolt tips.
    private static void fxDraw(MultiBufferSource buf, Fx fx, float breathe,
                               float glowSize, float tipGlow) {
        // The three rule factors are read once per call: glow at or below 0.01 skips the halo
        // ribbons, core at or below 0.01 skips the whole trim pass, and width scales every ribbon
        // and tip glow.
        float glowK = MpvRules.fxGlow();
        float coreK = MpvRules.fxCore();
        float widthK = MpvRules.fxWidth();
        // All additive ribbons go to one consumer first and the blended trim consumer is requested
        // afterwards, so each path's dark trim is emitted after the lit shells of all paths.
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        for (HakiFx.Path p : fx.paths) {
            // Per-path width: e.g. fx.w 0.13, path weight 1 and width factor 1 give 0.13, so the
            // halo spans widths 0.676 and 0.208 and the shell 0.364 and 0.104.
            float w = fx.w * p.w() * widthK;
            if (glowK > 0.01f) {
                // Halo ribbon, wide and faint at 0.42 of A, in the fill color and scaled by the
                // glow factor.
                HakiFx.ribbon(add, fx.m, p.pts(), fx.camLocal, w * 5.2f, w * 1.6f,
                        fx.A * 0.42f * breathe * glowK, fx.cFill, true);
            }
            HakiFx.ribbon(add, fx.m, p.pts(), fx.camLocal,                       // lit outer shell
                    w * 2.8f, w * 0.8f, fx.A * 0.95f * breathe, fx.cRim, true);
        }
        if (coreK > 0.01f) {
            VertexConsumer core = buf.m_6299_(MpvRenderTypes.BOLT_BLEND); // dark inner trim
            for (HakiFx.Path p : fx.paths) {
                float w = fx.w * p.w() * widthK;
                // The trim's opacity caps the core factor at 1, so a core rule above 1 cannot lift
                // it past A times breathe.
                HakiFx.ribbon(core, fx.m, p.pts(), fx.camLocal,
                        w * 1.5f, w * 0.5f, fx.A * Math.min(1f, coreK) * breathe, fx.cDark, false);
            }
        }
        // The glow consumer is only requested when at least one glow will be drawn.
        if (glowSize > 0.01f || tipGlow > 0.01f) {
            VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
            if (glowSize > 0.01f) {
                // Central glow at height 1.1 above the local origin in the fill color, scaled by
                // the glow factor; callers control only its size.
                HakiFx.glow(gl, fx.m, fx.right, fx.up, 0f, 1.1f, 0f, glowSize,
                        fx.A * 0.32f * breathe * glowK, fx.cFill);
            }
            if (tipGlow > 0.01f) {
                // One glow per recorded tip, five times the base width times the width factor,
                // regardless of the path's own weight.
                for (Vec3 tp : fx.tips) {
                    HakiFx.glow(gl, fx.m, fx.right, fx.up, (float) tp.f_82479_, (float) tp.f_82480_,
                            (float) tp.f_82481_, fx.w * widthK * 5f, fx.A * 0.5f * breathe, fx.cRim);
                }
            }
        }
    }

    // Expanding ground rings with a continuous phase so ripples move smoothly.
    private static void fxGroundRings(MultiBufferSource buf, Fx fx, int rings, float maxR,
                                      float speed, float y) {
        if (rings <= 0) return;
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        float hw = fx.w * MpvRules.fxWidth() * 2.2f;
        for (int k = 0; k < rings; k++) {
            // Phase of ring k in 0..1: rings sit evenly offset by k / rings and advance one full
            // cycle every speed ticks, and the second modulo folds a negative remainder back into
            // range. E.g. rings 3, speed 20 and time 10 give phases 0.5, 0.833 and 0.167.
            float q = (((fx.time / speed + (float) k / rings) % 1f) + 1f) % 1f;
            // At q = 0.5 the radius is maxR times 0.06 + 0.94 × 0.75 = 0.765; a ring starts at 6%
            // of maxR when q is 0.
            float rr = maxR * (0.06f + 0.94f * (1f - (1f - q) * (1f - q))); // ease-out expansion
            // Fade rises linearly over the first eighth of a cycle, then decays with (1 - q)²;
            // e.g. q = 0.05 gives 0.9025 × 0.4 ≈ 0.36 and q = 0.5 gives 0.25.
            float fade = (1f - q) * (1f - q) * Math.min(1f, q * 8f);
            HakiFx.ring(add, fx.m, y, rr, hw * 3.2f, 64, fx.A * fade * 0.45f * MpvRules.fxGlow(), fx.cFill, true);
            // The rim ring lies 0.01 above the halo ring, so the two do not share one plane.
            HakiFx.ring(add, fx.m, y + 0.01f, rr, hw * 1.1f, 64, fx.A * fade * 0.95f, fx.cRim, true);
        }
    }

    // Looks up the wearer entity by its stored UUID in the client level.
    private LivingEntity findHolder(ConquerorVisualEntity e) {
        try {
            // A missing or empty UUID string means no holder; a malformed string makes
            // UUID.fromString throw, and the catch turns that into null as well.
            String s = e.getHolderUuid();
            if (s == null || s.isEmpty()) return null;
            UUID id = UUID.fromString(s);
            Minecraft mc = Minecraft.m_91087_();
            // Without a client level there is nothing to search.
            if (mc.f_91073_ == null) return null;
            // A linear scan of the level's entities on every call; an entity with the matching
            // UUID that is not a LivingEntity does not count, and the method then ends with null.
            for (Entity en : mc.f_91073_.m_104735_()) {
                if (en.m_20148_().equals(id) && en instanceof LivingEntity le) return le;
            }
        } catch (Exception ignored) {}
        return null;
    }

    // Approximate hand world position: eye + forward (swing-driven reach) + body-right offset.
    private static Vec3 handWorldPos(LivingEntity h, HumanoidArm arm, float pt) {
        try {
            // Eye position and look vector are read at the partial tick so the anchor moves
            // smoothly between ticks.
            Vec3 eye = h.m_20299_(pt);
            Vec3 look = h.m_20252_(pt);
            // Body yaw interpolated by pt from f_20884_ to f_20883_, then turned into the
            // horizontal right vector (-cos, 0, -sin).
            float yBody = Mth.m_14179_(pt, h.f_20884_, h.f_20883_);
            double yawRad = Math.toRadians(yBody);
            Vec3 right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));
            // A left main arm mirrors the sideways offset to the other side.
            int side = (arm == HumanoidArm.RIGHT) ? 1 : -1;
            float swing = 0f;
            // A failure reading the swing leaves it at 0; the value is clamped to 0..1 either way.
            try { swing = h.m_21324_(pt); } catch (Exception ignored) {}
            swing = Math.max(0f, Math.min(1f, swing));
            float fwd = 0.5f + 0.42f * swing;     // reaches further out while swinging
            // Forward by fwd along the look, sideways 0.31, then down 0.48 plus up to 0.10 more
            // while swinging; e.g. swing 0.5 gives fwd 0.71 and a drop of 0.53.
            return eye.m_82549_(look.m_82490_(fwd))
                      .m_82549_(right.m_82490_(0.31f * side))
                      .m_82520_(0, -0.48 - 0.10f * swing, 0);
        } catch (Exception e) {
            // If any holder query above throws, the anchor falls back to three quarters of the
            // holder's height above its position.
            return h.m_20182_().m_82520_(0, h.m_20206_() * 0.75, 0);   // chest fallback
        }
    }

    // Pillar: downward trunk bolts, a helix around them and a ring at the top.
    private void fxPillar(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf,
                          float t, int life, float pt) {
        // Length at least 5 and width at least 0.14, so tiny stored sizes still give a visible
        // column.
        float len = Math.max(5.0f, e.getSize());
        float w = Math.max(0.14f, e.getWidth());
        // One-shot fade with a one-tick ramp; nearly invisible frames return before anything is
        // allocated.
        float A = oneShotAlpha(t, life, 1.0f);
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) return;
        fx.m = ps.m_85850_().m_252922_();
        fx.A = A;
        // Ribbon width grows slowly with the stored width; e.g. width 1.0 gives 0.17.
        fx.w = 0.13f + 0.04f * w;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float breathe = 0.80f + 0.20f * (float) Math.sin(t * 4.2f + seed * 1.3f);
        // step changes every two ticks, which reseeds every trunk bolt.
        int step = (int) Math.floor(t * 0.5f);
        float jag = MpvRules.fxJag();
        // A third of the rule's bolt count, at least 2; e.g. 9 bolts give 3 trunks, 120° apart and
        // rotated by seed × 0.4.
        int trunks = Math.max(2, MpvRules.fxBolts() / 3);
        for (int i = 0; i < trunks; i++) {
            double a = 6.2831853 * i / trunks + seed * 0.4;
            // Each trunk starts 0.35w to 0.65w from the axis just below the origin and ends 1.4
            // times as far out at depth len, so the trunks spread as they descend.
            float off = w * (0.35f + 0.3f * HakiFx.rnd(seed, i, 5));
            Vec3 a0 = new Vec3((float) Math.cos(a) * off, -0.2f, (float) Math.sin(a) * off);
            Vec3 b = new Vec3((float) Math.cos(a) * off * 1.4f, -len, (float) Math.sin(a) * off * 1.4f);
            // Depth 5 and two branches per trunk, with jaggedness reduced to 0.8 of the rule
            // value.
            fx.paths.addAll(HakiFx.lightning(a0, b, HakiFx.mix(seed, i, step), jag * 0.8f, 5, 2));
        }
        List<Vec3> helix = new ArrayList<>();
        // 25 helix points covering 8 rad, about 1.27 turns, from the origin down to -len at radius
        // 1.9w.
        int hs = 24;
        float rad = w * 1.9f;
        for (int i = 0; i <= hs; i++) {
            float f = (float) i / hs;
            float ang = f * 8f + seed;
            helix.add(new Vec3((float) Math.cos(ang) * rad, -len * f, (float) Math.sin(ang) * rad));
        }
        // Weight 0.6 makes the helix thinner than the trunks in every fxDraw pass.
        fx.paths.add(new HakiFx.Path(helix, 0.6f, 0f));
        VertexConsumer add1 = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Ring of radius 2.4w just below the origin, drawn straight into the additive consumer
        // before fxDraw.
        HakiFx.ring(add1, fx.m, -0.05f, w * 2.4f, fx.w * MpvRules.fxWidth() * 1.6f, 32, A * 0.5f, fx.cRim, true);
        // Central glow of size 2.2w, with the tip glow factor at 0.7.
        fxDraw(buf, fx, breathe, w * 2.2f, 0.7f);
    }

    // --- CRESCENT: thick arc with darker inner band, ridge energy and a lightning stab ---
    private void renderCrescent(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
        // Radius at least 1.2 and band width at least 0.12.
        float maxR = Math.max(1.2f, e.getSize());
        float band = Math.max(0.12f, e.getWidth());
        // Lifetimes above 60 ticks mark a crescent that follows: it uses the follow fade and is
        // drawn at full size from the first frame, while shorter lifetimes grow and fade as a
        // one-shot.
        boolean glued = life > 60;
        float alpha = glued ? followAlpha(t, life) : oneShotAlpha(t, life, 0.8f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        float seed = e.getSeed();
        float prog = glued ? 1f : Math.min(1f, t / life);
        // Ease-out growth moves the radius from 35% to 100% of maxR; e.g. life 30 and t 15 give
        // prog 0.5, ease 0.75 and r = 0.8375 maxR.
        float ease = glued ? 1f : 1f - (1f - prog) * (1f - prog);
        float r = maxR * (0.35f + 0.65f * ease);

        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero direction falls back to +Z.
        if (dl < 1e-4f) { dx = 0; dy = 0; dz = 1; dl = 1; }
        dx /= dl; dy /= dl; dz /= dl;
        float ux = 0, uy = 1, uz = 0;
        // The helper up axis is world Y unless the direction is within about 26° of vertical;
        // there X is used so the cross product below cannot vanish.
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        // r = d × up is the first in-plane axis and w = r × d the second, so the arc lies in the
        // plane perpendicular to the direction.
        float rx = dy * uz - dz * uy, ry = dz * ux - dx * uz, rz = dx * uy - dy * ux;
        float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (rl < 1e-4f) { rx = 1; ry = 0; rz = 0; rl = 1; }
        rx /= rl; ry /= rl; rz /= rl;
        float wx = ry * dz - rz * dy, wy = rz * dx - rx * dz, wz = rx * dy - ry * dx;

        VertexConsumer c = buf.m_6299_(WHITE);          // opaque body
        VertexConsumer add; // glow ridge

        Matrix4f m = ps.m_85850_().m_252922_();
        // A 0.8..1.0 flicker and a ±2% radius breathing, both phase-shifted by seed so crescents
        // with different seeds pulse out of step.
        float flick = 0.9f + 0.1f * (float) Math.sin(t * 5.5f + seed * 1.7f);
        float breathe = 1f + 0.02f * (float) Math.sin(t * 3.2f + seed);
        r *= breathe;
        float a0 = -1.44f, a1 = 1.44f;                  // ~165 deg of crescent

        // body: outer band plus a smaller darker inner band
        crescentBand(c, m, rx, ry, rz, wx, wy, wz, r, band * (0.9f + 0.4f * ease),
                a0, a1, 44, alpha * 0.95f * flick, edge(tint), fill(tint), seed, t);
        // Inner band at 70% radius over a narrower ±1.1 rad arc, in fill-to-dark colors, with seed
        // offset 4 so its shimmer runs out of phase.
        crescentBand(c, m, rx, ry, rz, wx, wy, wz, r * 0.7f, band * 0.55f,
                -1.1f, 1.1f, 30, alpha * 0.55f * flick, fill(tint), dark(tint), seed + 4f, t);

        // hot ridge lines along the cutting edge
        add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        // Additive ridge at 97% radius; a second ridge at 86% goes into a fresh WHITE consumer.
        crescentRidge(add, m, rx, ry, rz, wx, wy, wz, r * 0.97f, band * 0.13f,
                a0, a1, 44, alpha * 0.95f * flick, hot(tint), seed + 2f);
        // WHITE is requested again after the additive consumer; the blended ridge and the arc bolt
        // below both draw into it.
        c = buf.m_6299_(WHITE);
        crescentRidge(c, m, rx, ry, rz, wx, wy, wz, r * 0.86f, band * 0.12f,
                a0, a1, 44, alpha * 0.80f * flick, hot(tint), seed + 2f);

        // jagged lightning stab riding part of the arc
        float fa0 = a0 + 0.35f, fa1 = fa0 + 1.1f;
        // The stab starts 0.35 rad past the arc start, spans 1.1 rad at 80% radius in 12 segments,
        // and uses seed + 20 so its jitter differs from the bands.
        arcBolt(c, m, rx, ry, rz, wx, wy, wz, r * 0.80f, fa0, fa1, 12,
                band * 0.16f, alpha * 0.75f * flick, seed + 20f, t, hot(tint), rim(tint));

        // glowing tips at both ends (big crescents only)
        if (maxR >= 1.6f) {
            // s = -1 and +1 give the two ends; each gets a small hot glow and a larger faint rim
            // glow.
            for (int s = -1; s <= 1; s += 2) {
                float ang = 1.44f * s;
                float ax = (float) Math.sin(ang), ay = (float) Math.cos(ang);
                // Glow position at the breathing radius r, using sin of the angle on the r axis
                // and cos on the w axis.
                float tx = rx * ax * r + wx * ay * r, ty = ry * ax * r + wy * ay * r, tz = rz * ax * r + wz * ay * r;
                this.billboardSoft(ps, buf, tx, ty, tz, band * 1.8f, alpha * 0.6f * flick, hot(tint));
                this.billboardSoft(ps, buf, tx, ty, tz, band * 3.2f, alpha * 0.2f * flick, rim(tint));
            }
        }
    }

    // Tapered crescent band: fill face from the outer rim inwards plus a thin outer edge face.
    private static void crescentBand(VertexConsumer c, Matrix4f m,
                                     float rx, float ry, float rz, float wx, float wy, float wz,
                                     float R, float band, float a0, float a1, int segs, float alpha,
                                     float[] edge, float[] fill, float seed, float t) {
        // Nothing is drawn for near-zero alpha or a radius of 0.2 or less.
        if (alpha <= 0.01f || R <= 0.2f) return;
        // Shimmer varies the band width by up to 6% at a fast 9 rad per tick.
        float shimmer = 0.94f + 0.06f * (float) Math.sin(t * 9f + seed);
        for (int i = 0; i < segs; i++) {
            float f0 = (float) i / segs, f1 = (float) (i + 1) / segs;
            double ang0 = a0 + (a1 - a0) * f0;
            double ang1 = a0 + (a1 - a0) * f1;
            // Taper follows sin(π f) remapped to 0.1..1, so the band is full width mid-arc and a
            // tenth wide at the tips; e.g. f 0.25 gives 0.1 + 0.9 × 0.707 ≈ 0.74.
            float tap0 = (float) Math.sin(Math.PI * Math.min(1f, Math.max(0f, f0)));
            float tap1 = (float) Math.sin(Math.PI * Math.min(1f, Math.max(0f, f1)));
            tap0 = 0.1f + 0.9f * tap0; tap1 = 0.1f + 0.9f * tap1;
            float b0 = band * tap0 * shimmer, b1 = band * tap1 * shimmer;

            float c0 = (float) Math.cos(ang0), s0 = (float) Math.sin(ang0);
            float c1 = (float) Math.cos(ang1), s1 = (float) Math.sin(ang1);
            // outer and inner rim points
            float[] o0 = {rx * c0 * R + wx * s0 * R, ry * c0 * R + wy * s0 * R, rz * c0 * R + wz * s0 * R};
            float[] o1 = {rx * c1 * R + wx * s1 * R, ry * c1 * R + wy * s1 * R, rz * c1 * R + wz * s1 * R};
            // Inner points lie b inward from the outer rim along the same radial direction.
            float[] i0 = {rx * c0 * (R - b0) + wx * s0 * (R - b0), ry * c0 * (R - b0) + wy * s0 * (R - b0), rz * c0 * (R - b0) + wz * s0 * (R - b0)};
            float[] i1 = {rx * c1 * (R - b1) + wx * s1 * (R - b1), ry * c1 * (R - b1) + wy * s1 * (R - b1), rz * c1 * (R - b1) + wz * s1 * (R - b1)};

            // u runs 0..3 along the arc, repeating the texture three times; v is 0 on the outer
            // rim and 1 on the inner edge.
            float u0 = f0 * 3f, u1 = f1 * 3f;
            // fill face, drawn both ways so it is visible from either side
            vQuad(c, m, o0[0], o0[1], o0[2], alpha * 0.75f, fill[0], fill[1], fill[2], u0, 0f,
                    o1[0], o1[1], o1[2], alpha * 0.75f, fill[0], fill[1], fill[2], u1, 0f,
                    i1[0], i1[1], i1[2], alpha * 0.5f, fill[0], fill[1], fill[2], u1, 1f,
                    i0[0], i0[1], i0[2], alpha * 0.5f, fill[0], fill[1], fill[2], u0, 1f);
            // Reverse-winding copy of the fill face, with slightly different corner alphas, so the
            // band shows from both sides.
            vQuad(c, m, i0[0], i0[1], i0[2], alpha * 0.65f, fill[0], fill[1], fill[2], u0, 1f,
                    i1[0], i1[1], i1[2], alpha * 0.5f, fill[0], fill[1], fill[2], u1, 1f,
                    o1[0], o1[1], o1[2], alpha * 0.75f, fill[0], fill[1], fill[2], u1, 0f,
                    o0[0], o0[1], o0[2], alpha * 0.9f, fill[0], fill[1], fill[2], u0, 0f);
            // thin edge face just outside the outer rim
            float e0 = b0 * 0.3f, e1 = b1 * 0.3f;
            // The edge strip reaches 30% of the local band width outside R and fades from full
            // alpha on the rim to 70% at its outer edge.
            float[] e00 = {rx * c0 * (R + e0) + wx * s0 * (R + e0), ry * c0 * (R + e0) + wy * s0 * (R + e0), rz * c0 * (R + e0) + wz * s0 * (R + e0)};
            float[] e11 = {rx * c1 * (R + e1) + wx * s1 * (R + e1), ry * c1 * (R + e1) + wy * s1 * (R + e1), rz * c1 * (R + e1) + wz * s1 * (R + e1)};
            vQuad(c, m, o0[0], o0[1], o0[2], alpha, edge[0], edge[1], edge[2], u0, 0f,
                    o1[0], o1[1], o1[2], alpha, edge[0], edge[1], edge[2], u1, 0f,
                    e11[0], e11[1], e11[2], alpha * 0.7f, edge[0], edge[1], edge[2], u1, 1f,
                    e00[0], e00[1], e00[2], alpha * 0.7f, edge[0], edge[1], edge[2], u0, 1f);
            vQuad(c, m, e00[0], e00[1], e00[2], alpha * 0.7f, edge[0], edge[1], edge[2], u0, 1f,
                    e11[0], e11[1], e11[2], alpha * 0.7f, edge[0], edge[1], edge[2], u1, 1f,
                    o1[0], o1[1], o1[2], alpha, edge[0], edge[1], edge[2], u1, 0f,
                    o0[0], o0[1], o0[2], alpha, edge[0], edge[1], edge[2], u0, 0f);
        }
    }

    // Thin glowing ridge band along the cutting edge
    private static void crescentRidge(VertexConsumer c, Matrix4f m,
                                      float rx, float ry, float rz, float wx, float wy, float wz,
                                      float R, float w, float a0, float a1, int segs, float alpha,
                                      float[] col, float seed) {
        if (alpha <= 0.01f) return;
        for (int i = 0; i < segs; i++) {
            float f0 = (float) i / segs, f1 = (float) (i + 1) / segs;
            double ang0 = a0 + (a1 - a0) * f0;
            double ang1 = a0 + (a1 - a0) * f1;
            // The ridge taper remaps sin(π f) to 0.2..1, so the ridge keeps a fifth of its width
            // at the tips.
            float tap0 = (float) Math.sin(Math.PI * f0);
            float tap1 = (float) Math.sin(Math.PI * f1);
            tap0 = 0.2f + 0.8f * tap0; tap1 = 0.2f + 0.8f * tap1;
            float c0 = (float) Math.cos(ang0), s0 = (float) Math.sin(ang0);
            float c1 = (float) Math.cos(ang1), s1 = (float) Math.sin(ang1);
            float[] p0 = {rx * c0 * R + wx * s0 * R, ry * c0 * R + wy * s0 * R, rz * c0 * R + wz * s0 * R};
            float[] p1 = {rx * c1 * R + wx * s1 * R, ry * c1 * R + wy * s1 * R, rz * c1 * R + wz * s1 * R};
            // The inner ridge edge lies w × taper inward from R; the outer edge sits exactly on R.
            float[] q0 = {rx * c0 * (R - w * tap0) + wx * s0 * (R - w * tap0), ry * c0 * (R - w * tap0) + wy * s0 * (R - w * tap0), rz * c0 * (R - w * tap0) + wz * s0 * (R - w * tap0)};
            float[] q1 = {rx * c1 * (R - w * tap1) + wx * s1 * (R - w * tap1), ry * c1 * (R - w * tap1) + wy * s1 * (R - w * tap1), rz * c1 * (R - w * tap1) + wz * s1 * (R - w * tap1)};
            float u0 = f0 * 3f, u1 = f1 * 3f;
            // Both windings are drawn, the inner edge at 60% alpha.
            vQuad(c, m, p0[0], p0[1], p0[2], alpha, col[0], col[1], col[2], u0, 0f,
                    p1[0], p1[1], p1[2], alpha, col[0], col[1], col[2], u1, 0f,
                    q1[0], q1[1], q1[2], alpha * 0.6f, col[0], col[1], col[2], u1, 1f,
                    q0[0], q0[1], q0[2], alpha * 0.6f, col[0], col[1], col[2], u0, 1f);
            vQuad(c, m, q0[0], q0[1], q0[2], alpha * 0.6f, col[0], col[1], col[2], u0, 1f,
                    q1[0], q1[1], q1[2], alpha * 0.6f, col[0], col[1], col[2], u1, 1f,
                    p1[0], p1[1], p1[2], alpha, col[0], col[1], col[2], u1, 0f,
                    p0[0], p0[1], p0[2], alpha, col[0], col[1], col[2], u0, 0f);
        }
    }

    // Jagged lightning stab riding the crescent path
    private static void arcBolt(VertexConsumer c, Matrix4f m,
                                float rx, float ry, float rz, float wx, float wy, float wz,
                                float R, float fa0, float fa1, int segs, float w, float a,
                                float seed, float t, float[] core, float[] glow) {
        // segs + 1 points along the arc, e.g. 13 for the crescent's 12 segments.
        List<Vec3> pts = new ArrayList<>();
        for (int i = 0; i <= segs; i++) {
            float f = (float) i / segs;
            double ang = fa0 + (fa1 - fa0) * f;
            // Jitter comes from hash01 drifting with t × 0.11, so the stab crawls instead of
            // jumping; for hash values in 0..1 it stays within ±0.11.
            float jit = (hash01(seed + i * 3.3f + t * 0.11f) - 0.5f) * 0.22f;
            // That jitter moves the radius by under 1% and the angle by under 0.007 rad.
            float rr = R * (1f + jit * 0.08f);
            double aj = ang + jit * 0.06f;
            pts.add(new Vec3(
                    rx * (float) Math.cos(aj) * rr + wx * (float) Math.sin(aj) * rr,
                    ry * (float) Math.cos(aj) * rr + wy * (float) Math.sin(aj) * rr,
                    rz * (float) Math.cos(aj) * rr + wz * (float) Math.sin(aj) * rr));
        }
        for (int i = 0; i < pts.size() - 1; i++) {
            Vec3 p0 = pts.get(i), p1 = pts.get(i + 1);
            // Core pass at 0.42 of the width in the core color, then a 1.45-wide pass at 36% alpha
            // in the glow color.
            boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                    (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, w * 0.42f, a, core);
            boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                    (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, w * 1.45f, a * 0.36f, glow);
        }
    }

    // --- HAKI: glowing domes, charge flash, rising forks and column, thin rings ---
    private void renderHaki(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        // MpvRules.fxNext picks the ribbon version; otherwise the legacy quads are drawn.
        if (MpvRules.fxNext()) { fxHaki(e, ps, buf, t, life, pt); return; }
        renderHakiLegacy(e, ps, buf, t, life);
    }

    /**
     * Legacy haki built only from quads: nested domes, an early flash, rotating forks, a vertical
     * column, rings and, for large radii, ground cracks and expanding bands.
     */
    private void renderHakiLegacy(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
        // Radius at least 2.5, growing from 0 with ease-out; e.g. prog 0.5 gives r = 0.75 maxR.
        float maxR = Math.max(2.5f, e.getSize());
        float alpha = oneShotAlpha(t, life, 0.8f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        float seed = e.getSeed();
        float prog = Math.min(1f, t / life);
        float ease = 1f - (1f - prog) * (1f - prog);
        float r = maxR * ease;
        // World position of the entity, used by drawDomeCap only to judge the camera angle; the
        // dome vertices themselves stay local.
        Vec3 center = e.m_20182_();

        VertexConsumer c = buf.m_6299_(WHITE);
        VertexConsumer add;
        Matrix4f m = ps.m_85850_().m_252922_();

        // three nested domes: dark outer, fill middle, hot inner
        drawDomeCap(c, m, center, r, r * 0.66f, alpha * (1f - prog) * 0.72f, dark(tint)[0], dark(tint)[1], dark(tint)[2], 8, 32);
        drawDomeCap(c, m, center, r * 0.74f, r * 0.46f, alpha * (1f - prog) * 0.62f, fill(tint)[0], fill(tint)[1], fill(tint)[2], 6, 28);
        drawDomeCap(c, m, center, r * 0.45f, r * 0.28f, alpha * (1f - prog * 0.7f) * 0.5f, hot(tint)[0], hot(tint)[1], hot(tint)[2], 5, 24);

        // origin flash, forks rising towards the center and an energy column
        float flash = Math.max(0f, 1f - prog * 2f);
        // The flash falls from 1 to 0 over the first half of the lifetime and is skipped once it
        // drops to 0.02.
        if (flash > 0.02f) {
            // Billboard sizes add a fixed 1.1 and 1.6 so the flash has a size even while r is
            // still near 0.
            this.billboardSoft(ps, buf, 0f, 0.6f, 0f, r * 1.25f * flash + 1.1f, alpha * flash * 0.9f, hot(tint));
            this.billboardSoft(ps, buf, 0f, 0.6f, 0f, r * 2.2f * flash + 1.6f, alpha * flash * 0.35f, rim(tint));
        }
        c = buf.m_6299_(WHITE);
        // Six forks evenly spaced and rotating at 0.45 rad per tick, each from 0.8r at height 0.35
        // up to 0.3r from the axis at height 0.8r, 0.6 rad further around.
        int forks = 6;
        for (int i = 0; i < forks; i++) {
            double a0 = seed * 1.3 + i * (Math.PI * 2 / forks) + t * 0.45;
            Vec3 a = new Vec3((float) Math.cos(a0) * r * 0.8f, 0.35f, (float) Math.sin(a0) * r * 0.8f);
            Vec3 b = new Vec3((float) Math.cos(a0 + 0.6) * r * 0.3f, r * 0.8f, (float) Math.sin(a0 + 0.6) * r * 0.3f);
            // Three subdivision passes give 9 points per fork, displacement starting at 0.7.
            List<Vec3> pts = fractalLine(a, b, seed + i * 13.7f, t, 0.7f, 3);
            for (int k = 0; k < pts.size() - 1; k++) {
                Vec3 p0 = pts.get(k), p1 = pts.get(k + 1);
                boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                        (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.10f, alpha * (1f - prog * 0.5f) * 0.9f, CORE);
                boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                        (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.26f, alpha * 0.36f * (1f - prog * 0.5f), rim(tint));
            }
        }
        // Column width is 10% of r but at least 0.5; the column reaches 4 above 1.5r.
        float beamW = Math.max(0.5f, r * 0.10f);
        boltSegment(c, m, 0f, 0.4f, 0f, 0f, r * 1.5f + 4f, 0f, beamW * 0.45f, alpha * (1f - prog) * 0.85f, hot(tint));
        boltSegment(c, m, 0f, 0.4f, 0f, 0f, r * 1.5f + 4f, 0f, beamW * 1.2f, alpha * (1f - prog) * 0.30f, rim(tint));
        // Soft glow at the column top, fading with (1 - prog).
        this.billboardSoft(ps, buf, 0f, r * 1.5f + 4f, 0f, r * 0.5f + 1.0f, alpha * (1f - prog) * 0.5f, hot(tint));

        // thin rings lying on the ground
        add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        // The ground rings lie in the XZ plane, with axes X and Z passed explicitly, at heights
        // 0.15 and 0.32.
        ringThin(add, m, 0f, 0.15f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, r * 0.99f, 56, alpha * 0.9f, rim(tint));
        ringThin(add, m, 0f, 0.32f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, r * 0.90f, 48, alpha * 0.55f, hot(tint));

        // pulsing inner rings, then ground cracks and expanding bands for large radii
        float pulseR = r * (0.55f + 0.25f * (float) Math.sin(t * 6f + seed));
        // The pulse radius swings between 0.3r and 0.8r at 6 rad per tick; the pair is skipped
        // while it is 0.4 or less.
        if (pulseR > 0.4f) {
            ringThin(add, m, 0f, 0.30f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, pulseR, 44, alpha * 0.5f, rim(tint));
            ringThin(add, m, 0f, 0.55f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, pulseR * 0.7f, 36, alpha * 0.35f, hot(tint));
        }
        // Cracks and expanding bands appear only once r exceeds 2.5; with maxR 2.5 that never
        // happens because r ends at exactly 2.5.
        if (r > 2.5f) {
            c = buf.m_6299_(WHITE);
            drawGroundCracks(c, m, 0f, 0.10f, 0f, r * 0.85f, alpha * (1f - prog * 0.55f) * 1.0f, seed, rim(tint), fill(tint), 14);
            for (int k = 0; k < 3; k++) {
                // Band k runs while 1.5 prog - 0.16 k lies in 0..1: band 0 from prog 0 to 0.667,
                // band 1 from 0.107 to 0.773, band 2 from 0.213 to 0.880.
                float q = prog * 1.5f - k * 0.16f;
                if (q < 0f || q > 1f) continue;
                // Bands reach 1.15 maxR, never less than 0.6, with the inner edge at 86% of the
                // outer.
                float rr = Math.max(0.6f, maxR * 1.15f * q);
                drawBand(c, m, 0.14f + k * 0.06f, rr, rr * 0.86f, 56, alpha * (1f - q) * 0.55f, k == 0 ? hot(tint) : rim(tint));
            }
        }
    }

    // Ribbon version of the haki: forks around the sphere rising inwards, a column, rings.
    private void fxHaki(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        float maxR = Math.max(2.5f, e.getSize());
        // Life is floored at 1 before dividing, like in fxShock.
        float prog = Math.min(1f, t / Math.max(1f, life));
        float A = oneShotAlpha(t, life, 0.8f);
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        float ease = 1f - (1f - prog) * (1f - prog);
        // Sphere radius with ease-out growth from 0 to maxR.
        float r = maxR * ease;

        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) return;
        fx.m = ps.m_85850_().m_252922_();
        // Ribbon opacity also fades to 15% over the lifetime, while the rings below use the
        // undamped A.
        fx.A = A * (1f - prog * 0.85f);
        // Ribbon width grows with the current radius; e.g. r 5 gives 0.18.
        fx.w = 0.10f + 0.016f * r;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float breathe = 0.90f + 0.10f * (float) Math.sin(t * 2.6f + seed);
        // Bolt shapes reseed whenever floor(0.6 t) changes, about every 1.67 ticks.
        int step = (int) Math.floor(t * 0.6f);
        float jag = MpvRules.fxJag();
        // At least four bolts, each in its own slice of the circle and shifted by up to a quarter
        // slice either way.
        int n = Math.max(4, MpvRules.fxBolts());
        double sector = Math.PI * 2 / n;
        for (int i = 0; i < n; i++) {
            double ang = i * sector + (HakiFx.rnd(seed, i, 7) - 0.5f) * sector * 0.5;
            float h = r * (0.55f + 0.45f * HakiFx.rnd(seed, i, 11));
            // Bolts start on the ground at 0.92r and end 0.22r from the axis, 0.5 rad further
            // around, at 55% to 100% of r in height.
            Vec3 a = new Vec3(Math.cos(ang) * r * 0.92f, 0.3f, Math.sin(ang) * r * 0.92f);
            Vec3 b = new Vec3(Math.cos(ang + 0.5) * r * 0.22f, h, Math.sin(ang + 0.5) * r * 0.22f);
            fx.paths.addAll(HakiFx.lightning(a, b, HakiFx.mix(seed, i, step), jag, 4, 1));
        }
        // Central column bolt from 0.4 up to 1.5r + 4; index 55 keeps its seed apart from the ring
        // bolts' indices 0 to n - 1 while n stays at 55 or below.
        fx.paths.addAll(HakiFx.lightning(new Vec3(0, 0.4f, 0), new Vec3(0, r * 1.5f + 4f, 0),
                HakiFx.mix(seed, 55, step), jag * 0.8f, 4, 2));
        // Rings need r above 1.2; smaller spheres draw only bolts and glows.
        if (r > 1.2f) {
            VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
            float hw = fx.w * MpvRules.fxWidth() * 2.6f;
            HakiFx.ring(add, fx.m, 0.12f, r * 0.99f, hw * 1.2f, 56, A * 0.9f, fx.cRim, true);
            HakiFx.ring(add, fx.m, 0.3f, r * 0.88f, hw * 1.0f, 48, A * 0.5f, fx.cFill, true);
            // Ripples out to 1.15 maxR, one cycle every 20 ticks, with the ring count taken from
            // the rules.
            fxGroundRings(buf, fx, MpvRules.fxRings(), maxR * 1.15f, 20f, 0.1f);
        }
        float flash = Math.max(0f, 1f - prog * 2f);
        // The glow grows with r and, during the first half of life, with the flash; e.g. maxR 5
        // and prog 0.25 give r ≈ 2.19, flash 0.5 and a size of 1.6 + 1.09 + 0.98 ≈ 3.68.
        float glowSize = 1.6f + r * 0.5f + (flash > 0.02f ? r * flash * 0.9f : 0f);
        fxDraw(buf, fx, breathe, glowSize, 1.0f);
    }

    /**
     * Draws nothing itself: HakiShows.anime receives the full frame state and the rotation from
     * this.f_114476_.m_253208_().
     */
    private void renderAnime(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf,
                             float t, int life, float pt) {
        HakiShows.anime(e, ps, buf, t, life, pt, this.f_114476_.m_253208_());
    }

    // --- RING: expanding wave front with a trailing echo ring and radial fins ---
    private void renderRing(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
        // Ring radius at least 1.5.
        float maxR = Math.max(1.5f, e.getSize());
        int tint = e.getTint();
        int seed = e.getSeed();
        float prog = Math.min(1f, t / life);
        float ease = 1f - (1f - prog) * (1f - prog);
        float alpha = oneShotAlpha(t, life, 1.0f);
        if (alpha <= 0.01f) return;

        float nx = e.getDirX(), ny = e.getDirY(), nz = e.getDirZ();
        float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // The direction is the ring's normal; a zero direction falls back to +Y, a ring lying
        // flat.
        if (nl < 1e-4f) { nx = 0; ny = 1; nz = 0; nl = 1; }
        nx /= nl; ny /= nl; nz /= nl;
        // u = (nz, 0, -nx) is horizontal and perpendicular to n; for a vertical n it vanishes, and
        // X is used instead.
        float ux = nz, uy = 0, uz = -nx;
        float ul = (float) Math.sqrt(ux * ux + uz * uz);
        if (ul < 1e-4f) { ux = 1; uy = 0; uz = 0; ul = 1; }
        ux /= ul; uz /= ul;
        // v = n × u completes the ring plane, so every point below is a combination of u and v.
        float vx = ny * uz - nz * uy, vy = nz * ux - nx * uz, vz = nx * uy - ny * ux;

        VertexConsumer c = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        Matrix4f m = ps.m_85850_().m_252922_();

        float r = Math.max(0.4f, maxR * ease);                // current wavefront radius

        float waveA = alpha * (1f - prog * prog);             // intensity fades as it travels
        // The segment count follows the radius, clamped to 48..96; e.g. r 20 gives 64.
        int segs = (int) Math.min(96f, Math.max(48f, r * 3.2f));
        // Three nested annuli: a wide dark base, a rim band, and a thin crest at the outer edge
        // whose alpha flickers with flick.
        drawThinRing(c, m, r, r * 0.80f, segs, waveA * 0.55f, dark(tint), ux, uy, uz, vx, vy, vz);
        drawThinRing(c, m, r * 0.96f, r * 0.84f, segs, waveA * 0.75f, rim(tint), ux, uy, uz, vx, vy, vz);
        drawThinRing(c, m, r * 0.995f, r * 0.955f, segs, waveA * flick(t, seed), hot(tint), ux, uy, uz, vx, vy, vz);    // crest
        // trailing echo ring
        float prog2 = Math.max(0f, prog * 1.5f - 0.3f);
        // The echo runs from prog 0.2 to about 0.867, trailing the main front at its own radius
        // maxR × prog2.
        if (prog2 < 1f && prog2 > 0f) {
            float r2 = Math.max(0.4f, maxR * prog2);
            drawThinRing(c, m, r2, r2 * 0.86f, segs, waveA * 0.35f * (1f - prog2), rim(tint), ux, uy, uz, vx, vy, vz);
        }

        // Ribbon mode replaces the straight fins and the flash billboard with jagged bolts and
        // fxDraw, then returns; the annuli above are drawn in both modes.
        if (MpvRules.fxNext()) {
            Fx fx = new Fx();
            fx.time = t;
            fx.m = m;
            // Uses the entity position without the partial tick, and on failure puts the camera 8
            // along +Z instead of skipping the effect as localCam's callers do.
            try { fx.camLocal = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(e.m_20182_()); }
            catch (Exception ex) { fx.camLocal = new Vec3(0, 0, 8); }
            fx.A = waveA;
            fx.w = 0.055f + 0.004f * r;
            fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
            fxCameraAxes(fx);
            int step = (int) Math.floor(t * 0.6f);
            float jag = MpvRules.fxJag();
            // Half the rule's bolt count, at least 4; indices start at 200 so these seeds differ
            // from the other builders' indices.
            int fins = Math.max(4, MpvRules.fxBolts() / 2);
            for (int i = 0; i < fins; i++) {
                // Fins turn slowly with progress, 0.4 rad over the whole lifetime.
                double a = Math.PI * 2 * i / fins + seed * 0.5 + prog * 0.4;
                float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
                // Each fin crosses the front from 0.86r to 1.18r along one direction in the ring
                // plane.
                Vec3 p0 = new Vec3((ux * ca + vx * sa) * r * 0.86f, (uy * ca + vy * sa) * r * 0.86f,
                        (uz * ca + vz * sa) * r * 0.86f);
                Vec3 p1 = new Vec3((ux * ca + vx * sa) * r * 1.18f, (uy * ca + vy * sa) * r * 1.18f,
                        (uz * ca + vz * sa) * r * 1.18f);
                fx.paths.addAll(HakiFx.lightning(p0, p1, HakiFx.mix(seed, 200 + i, step), jag, 3, 1));
            }
            float flash2 = Math.max(0f, 1f - prog * 3f);
            // flick serves as the breathe factor; the central glow shows only in the first third
            // of life at a fixed size, and tip glows stay at 0.5.
            fxDraw(buf, fx, flick(t, seed), flash2 > 0.02f ? maxR * 0.6f + 0.7f : 0f, 0.5f);
            return;
        }
        // radial fins across the wave front
        for (int i = 0; i < 8; i++) {
            // Legacy fins: eight fixed bolts from 0.88r to 1.14r, each with its own flicker phase
            // 2.1 rad apart.
            double a = Math.PI * 2 * i / 8.0 + seed * 0.5 + prog * 0.4;
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
            float fl = 0.55f + 0.45f * (float) Math.sin(t * 2.6f + i * 2.1f + seed);
            float x0 = (ux * ca + vx * sa) * r * 0.88f, y0 = (uy * ca + vy * sa) * r * 0.88f, z0 = (uz * ca + vz * sa) * r * 0.88f;
            float x1 = (ux * ca + vx * sa) * r * 1.14f, y1 = (uy * ca + vy * sa) * r * 1.14f, z1 = (uz * ca + vz * sa) * r * 1.14f;
            boltSegment(c, m, x0, y0, z0, x1, y1, z1, 0.08f, waveA * fl * 0.85f, hot(tint));
            boltSegment(c, m, x0, y0, z0, x1, y1, z1, 0.18f, waveA * fl * 0.32f, rim(tint));
        }
        // Flash billboard only during the first third of the lifetime.
        float flash = Math.max(0f, 1f - prog * 3f);
        if (flash > 0.02f) {
            this.billboardSoft(ps, buf, 0f, 0f, 0f, maxR * 0.6f * flash + 0.7f, alpha * flash * 0.8f, hot(tint));
        }
    }

    // Flat ring between radii o and inn in the plane spanned by (ux,uy,uz) and (vx,vy,vz).
    private static void drawThinRing(VertexConsumer c, Matrix4f m, float o, float inn, int segs,
                                     float a, float[] col, float ux, float uy, float uz, float vx, float vy, float vz) {
        // Skips faint rings and very small radii; the annulus runs from the inner radius inn to
        // the outer radius o.
        if (a <= 0.01f || o <= 0.15f || inn <= 0.04f) return;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float[] o0 = {ux * c0 * o + vx * s0 * o, uy * c0 * o + vy * s0 * o, uz * c0 * o + vz * s0 * o};
            float[] o1 = {ux * c1 * o + vx * s1 * o, uy * c1 * o + vy * s1 * o, uz * c1 * o + vz * s1 * o};
            float[] i0 = {ux * c0 * inn + vx * s0 * inn, uy * c0 * inn + vy * s0 * inn, uz * c0 * inn + vz * s0 * inn};
            float[] i1 = {ux * c1 * inn + vx * s1 * inn, uy * c1 * inn + vy * s1 * inn, uz * c1 * inn + vz * s1 * inn};
            // u spans 0..3 around the ring; the outer edge has full alpha, the inner edge 70%.
            float u0 = (float) i / segs * 3f, u1 = (float) (i + 1) / segs * 3f;
            float r = col[0], g = col[1], b = col[2];
            vQuad(c, m, o0[0], o0[1], o0[2], a, r, g, b, u0, 0f, o1[0], o1[1], o1[2], a, r, g, b, u1, 0f,
                    i1[0], i1[1], i1[2], a * 0.7f, r, g, b, u1, 1f, i0[0], i0[1], i0[2], a * 0.7f, r, g, b, u0, 1f);
            vQuad(c, m, i0[0], i0[1], i0[2], a * 0.7f, r, g, b, u0, 1f, i1[0], i1[1], i1[2], a * 0.7f, r, g, b, u1, 1f,
                    o1[0], o1[1], o1[2], a, r, g, b, u1, 0f, o0[0], o0[1], o0[2], a, r, g, b, u0, 0f);
        }
    }

    // --- LANCE: bright core needle, helix strands, a band behind the tip and tip glows ---
    private void renderLance(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        // MpvRules.fxNext picks the ribbon lance; otherwise the needles below are drawn.
        if (MpvRules.fxNext()) { fxLance(e, ps, buf, t, life, pt); return; }
        float len = Math.max(2.0f, e.getSize());
        float w = Math.max(0.10f, e.getWidth());
        // Same split as the crescent: lifetimes above 60 use the follow fade.
        boolean glued = life > 60;
        float alpha = glued ? followAlpha(t, life) : oneShotAlpha(t, life, 0.8f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        float seed = e.getSeed();
        float flick = 0.9f + 0.1f * (float) Math.sin(t * 6f + seed);

        // The direction is used as stored, without normalizing, so its length scales the needle
        // along with len.
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        // hot core needle + wider edge-colored needle
        VertexConsumer c = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        Matrix4f m = ps.m_85850_().m_252922_();
        // Three needles from the same base: a hot core 0.45w wide, an edge sheath 1.15w, and a
        // 2.1w sheen reaching 72% of the length.
        needle3(c, m, 0f, 0f, 0f, dx * len, dy * len, dz * len, w * 0.45f, alpha * flick, hot(tint));
        needle3(c, m, 0f, 0f, 0f, dx * len, dy * len, dz * len, w * 1.15f, alpha * 0.6f * flick, edge(tint));
        // shorter wide sheen around the core
        needle3(c, m, 0f, 0f, 0f, dx * len * 0.72f, dy * len * 0.72f, dz * len * 0.72f, w * 2.1f, alpha * 0.28f * flick, fill(tint));

        // two helix strands around the core, half a turn apart
        for (int h = 0; h < 2; h++) {
            // Each strand has 21 points over 12 rad, about 1.9 turns, the second offset by π, with
            // the radius shrinking from 1.6w at the base to 0.7w at the tip.
            List<Vec3> helix = new ArrayList<>();
            int hs = 20;
            for (int i = 0; i <= hs; i++) {
                float f = (float) i / hs;
                float ang = f * 12f + h * 3.14159f + seed;
                float rad = w * (1.6f - f * 0.9f);
                // The perpendicular basis is rebuilt from the direction for every point, giving
                // the same result each time.
                float ux = 0f, uy = 1f, uz = 0f;
                if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
                float px = dy * uz - dz * uy, py = dz * ux - dx * uz, pz = dx * uy - dy * ux;
                float pl = (float) Math.sqrt(px * px + py * py + pz * pz);
                if (pl < 1e-4f) { px = 1; py = 0; pz = 0; pl = 1; }
                px /= pl; py /= pl; pz /= pl;
                float qx = py * dz - pz * dy, qy = pz * dx - px * dz, qz = px * dy - py * dx;
                helix.add(new Vec3(dx * len * f + (px * (float) Math.cos(ang) + qx * (float) Math.sin(ang)) * rad,
                        dy * len * f + (py * (float) Math.cos(ang) + qy * (float) Math.sin(ang)) * rad,
                        dz * len * f + (pz * (float) Math.cos(ang) + qz * (float) Math.sin(ang)) * rad));
            }
            for (int i = 0; i < helix.size() - 1; i++) {
                Vec3 a = helix.get(i), b = helix.get(i + 1);
                boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                        (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 0.24f, alpha * 0.6f * flick, rim(tint));
            }
        }

        // thin bands around the origin, perpendicular to the direction
        float ux = 0f, uy = 1f, uz = 0f;
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        float rx = dy * uz - dz * uy, ry = dz * ux - dx * uz, rz = dx * uy - dy * ux;
        float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (rl < 1e-4f) { rx = 1; ry = 0; rz = 0; rl = 1; }
        rx /= rl; ry /= rl; rz /= rl;
        float wx = ry * dz - rz * dy, wy = rz * dx - rx * dz, wz = rx * dy - ry * dx;
        // Rings of radius 1.9w and 2.8w around the origin, perpendicular to the direction;
        // ringPerp puts their inner edge at 80% of that.
        ringPerp(c, m, rx, ry, rz, wx, wy, wz, w * 1.9f, 28, alpha * 0.7f * flick, rim(tint));
        ringPerp(c, m, rx, ry, rz, wx, wy, wz, w * 2.8f, 28, alpha * 0.35f * flick, hot(tint));

        // glow at the tip and at the origin
        this.billboardSoft(ps, buf, dx * len, dy * len, dz * len, w * 3.0f, alpha * 0.85f * flick, hot(tint));
        this.billboardSoft(ps, buf, dx * len, dy * len, dz * len, w * 5.2f, alpha * 0.28f * flick, rim(tint));
        this.billboardSoft(ps, buf, 0f, 0f, 0f, w * 2.2f, alpha * 0.5f * flick, edge(tint));   // faint emitter
    }

    // Ribbon version of the lance: straight core path, a side bolt and a helix.
    private void fxLance(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        float len = Math.max(2.0f, e.getSize());
        float w = Math.max(0.10f, e.getWidth());
        // Unlike the legacy branch, the ribbon lance always uses the follow fade, whatever the
        // lifetime.
        float A = followAlpha(t, life);
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The direction is normalized here, with zero falling back to +Y, so the tip lies exactly
        // len away.
        if (dl < 1e-4f) { dx = 0; dy = 1; dz = 0; dl = 1; }
        dx /= dl; dy /= dl; dz /= dl;
        Vec3 tip = new Vec3(dx * len, dy * len, dz * len);

        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) return;
        fx.m = ps.m_85850_().m_252922_();
        fx.A = A;
        // Ribbon width from the stored width; e.g. 0.5 gives 0.1125.
        fx.w = 0.085f + 0.055f * w;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float flick = 0.9f + 0.1f * (float) Math.sin(t * 6f + seed);
        int step = (int) Math.floor(t * 0.5f);
        float jag = MpvRules.fxJag();
        // Straight two-point core path at full weight, wrapped in a new ArrayList so it is a
        // modifiable list.
        fx.paths.add(new HakiFx.Path(new ArrayList<>(List.of(Vec3.f_82478_, tip)), 1f, 0f));
        // Horizontal offset perpendicular to the direction and half the width long; the side bolt
        // runs from 0.2 of it at the base to 0.4 of it beside the tip.
        Vec3 off = new Vec3(-dz, 0, dx).m_82490_(w * 0.5f);
        fx.paths.addAll(HakiFx.lightning(off.m_82490_(0.2f), tip.m_82549_(off.m_82490_(0.4f)),
                HakiFx.mix(seed, 3, step), jag * 0.7f, 4, 1));

        float ux = 0f, uy = 1f, uz = 0f;
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        float px = dy * uz - dz * uy, py = dz * ux - dx * uz, pz = dx * uy - dy * ux;
        float pl = (float) Math.sqrt(px * px + py * py + pz * pz);
        if (pl < 1e-4f) { px = 1; py = 0; pz = 0; pl = 1; }
        px /= pl; py /= pl; pz /= pl;
        float qx = py * dz - pz * dy, qy = pz * dx - px * dz, qz = px * dy - py * dx;
        List<Vec3> helix = new ArrayList<>();
        int hs = 20;
        for (int i = 0; i <= hs; i++) {
            float f = (float) i / hs;
            // One strand of 21 points over 9 rad, about 1.43 turns, with radius 1.5w narrowing to
            // 0.7w.
            float ang = f * 9f + seed;
            float rad = w * (1.5f - f * 0.8f);
            helix.add(new Vec3(dx * len * f + (px * (float) Math.cos(ang) + qx * (float) Math.sin(ang)) * rad,
                    dy * len * f + (py * (float) Math.cos(ang) + qy * (float) Math.sin(ang)) * rad,
                    dz * len * f + (pz * (float) Math.cos(ang) + qz * (float) Math.sin(ang)) * rad));
        }
        fx.paths.add(new HakiFx.Path(helix, 0.55f, 0f));
        VertexConsumer add2 = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Origin glow drawn before fxDraw and scaled by the glow rule; fxDraw gets glow size 0, so
        // it adds no central glow of its own.
        HakiFx.glow(add2, fx.m, fx.right, fx.up, 0f, 0f, 0f, w * 2.2f, A * 0.5f * flick * MpvRules.fxGlow(), fx.cFill);
        fxDraw(buf, fx, flick, 0f, 1f);
    }

    // Sharp needle from (x0,y0,z0) to (x1,y1,z1) made of three crossed triangles.
    private static void needle3(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                                float x1, float y1, float z1, float w, float a, float[] col) {
        // Skips faint, thin and zero-length needles.
        if (a <= 0.01f || w <= 0.02f) return;
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dl < 1e-5f) return;
        dx /= dl; dy /= dl; dz /= dl;
        float ux = 0f, uy = 1f, uz = 0f;
        // The up helper switches to X near vertical so p = d × up cannot vanish.
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        float px = dy * uz - dz * uy, py = dz * ux - dx * uz, pz = dx * uy - dy * ux;
        float pl = (float) Math.sqrt(px * px + py * py + pz * pz);
        if (pl < 1e-4f) { px = 1; py = 0; pz = 0; pl = 1; }
        px /= pl; py /= pl; pz /= pl;
        float qx = py * dz - pz * dy, qy = pz * dx - px * dz, qz = px * dy - py * dx;
        // Third blade at 60° from p, between p and q; together p, q and r give three crossed
        // blades around the axis.
        float rx = px * 0.5f + qx * 0.866f, ry = py * 0.5f + qy * 0.866f, rz = pz * 0.5f + qz * 0.866f;
        float r = col[0], g = col[1], b = col[2];
        // Half width at the base; every blade narrows to a point at (x1, y1, z1).
        float hw = w * 0.5f;
        quadNeedle(c, m, x0, y0, z0, x1, y1, z1, px, py, pz, hw, a, r, g, b);
        quadNeedle(c, m, x0, y0, z0, x1, y1, z1, qx, qy, qz, hw, a, r, g, b);
        quadNeedle(c, m, x0, y0, z0, x1, y1, z1, rx, ry, rz, hw, a, r, g, b);
    }

    /**
     * Triangle from the two base corners to the tip, written as a quad whose last two vertices
     * coincide; the second call repeats it in reverse order so it shows from both sides.
     */
    private static void quadNeedle(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                                   float x1, float y1, float z1, float px, float py, float pz,
                                   float hw, float a, float r, float g, float b) {
        vQuad(c, m, x0 - px * hw, y0 - py * hw, z0 - pz * hw, a, r, g, b, 0f, 0f,
                x0 + px * hw, y0 + py * hw, z0 + pz * hw, a, r, g, b, 0f, 1f,
                x1, y1, z1, a, r, g, b, 1f, 0.5f, x1, y1, z1, a, r, g, b, 1f, 0.5f);
        vQuad(c, m, x1, y1, z1, a, r, g, b, 1f, 0.5f, x1, y1, z1, a, r, g, b, 1f, 0.5f,
                x0 + px * hw, y0 + py * hw, z0 + pz * hw, a, r, g, b, 0f, 1f,
                x0 - px * hw, y0 - py * hw, z0 - pz * hw, a, r, g, b, 0f, 0f);
    }

    // --- PILLAR: downward column of pulsing tube segments, fractal tendrils with branches,
    //     glows at both ends and cracks and rings at the bottom ---
    private void renderPillar(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        if (MpvRules.fxNext()) { fxPillar(e, ps, buf, t, life, pt); return; }
        // Length at least 5 and width at least 0.14, the same floors as the ribbon pillar.
        float len = Math.max(5.0f, e.getSize());
        float w = Math.max(0.14f, e.getWidth());
        float alpha = oneShotAlpha(t, life, 1.0f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        float seed = e.getSeed();
        // Flicker between 0.56 and 1.0.
        float flick = 0.78f + 0.22f * (float) Math.sin(t * 6.5f + seed * 1.3f);

        VertexConsumer c = buf.m_6299_(WHITE);
        Matrix4f m = ps.m_85850_().m_252922_();

        // segmented body: each segment bulges on an oscillating phase, with core, mid and outer shells
        int sides = 10;
        // The segment count is len / 3 clamped to 6..16; e.g. len 30 gives 10, and len 12 gives 6.
        int steps = Math.max(6, Math.min(16, (int) (len / 3f)));
        float[] hot = hot(tint), rim = rim(tint);
        for (int s = 0; s < steps; s++) {
            float f0 = (float) s / steps, f1 = (float) (s + 1) / steps;
            float fm = (f0 + f1) * 0.5f;
            float taper = 1f - fm * 0.15f;                       // column tapers slightly downward
            // A ±8% bulge travels along the column at 4 rad per tick.
            float bulge = 1f + 0.08f * (float) Math.sin(s * 1.1f - t * 4f);
            // n mixes two waves into a 0..1 value that only varies the core alpha between 80% and
            // 100%.
            float n = 0.5f + 0.5f * (float) (Math.sin(s * 2.1f - t * 4f) * Math.sin(s * 0.7f + t * 2.5f));
            float coreR = w * 0.45f * taper * bulge;
            float midR = w * 1.15f * taper * bulge;
            float outR = w * 2.00f * taper * bulge;
            for (int k = 0; k < sides; k++) {
                double a0 = Math.PI * 2 * k / sides, a1 = Math.PI * 2 * (k + 1) / sides;
                // white core, then hot fill, then faint corona
                tubeQuadY(c, m, f0 * len, f1 * len, coreR, a0, a1, alpha * 0.85f * flick * (0.8f + 0.2f * n), 1f, 1f, 1f);
                tubeQuadY(c, m, f0 * len, f1 * len, midR, a0, a1, alpha * 0.38f * flick, hot[0], hot[1], hot[2]);
                tubeQuadY(c, m, f0 * len, f1 * len, outR, a0, a1, alpha * 0.15f * flick, rim[0], rim[1], rim[2]);
            }
        }

        // two fractal tendrils from the top down to the ground, with short side branches
        for (int arm = 0; arm < 2; arm++) {
            // The second arm uses seed + 41.7 and starts 0.28 to the side, so the two tendrils
            // take different shapes.
            float armSeed = seed + arm * 41.7f;
            Vec3 top = new Vec3(arm == 1 ? 0.28f : 0f, 0.0, 0.0);
            // The bottom end wanders up to 0.6 in x and z from the top's offset.
            Vec3 bot = new Vec3(top.f_82479_ + (hash01(armSeed * 7f) - 0.5f) * 1.2f, -len,
                    top.f_82481_ + (hash01(armSeed * 11f) - 0.5f) * 1.2f);
            // Four subdivisions give 17 points; the second arm's time is offset by 0.7 so the arms
            // sway out of step.
            List<Vec3> pts = fractalLine(top, bot, armSeed, t + arm * 0.7f, w * 2.4f, 4);
            for (int i = 0; i < pts.size() - 1; i++) {
                Vec3 a = pts.get(i), b = pts.get(i + 1);
                boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                        (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 0.40f, alpha * flick, CORE);
                boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                        (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 1.40f, alpha * 0.34f * flick, hot(tint));
                // short branch off every third segment
                if (i % 3 == 1 && i < pts.size() - 2) {
                    // Branches grow from segments with i % 3 == 1 but never from the last segment;
                    // with 16 segments that is i = 1, 4, 7, 10 and 13.
                    Vec3 dir = b.m_82546_(a);
                    double dl = dir.m_82553_();
                    // A zero-length segment skips its branch only; the segment itself was already
                    // drawn.
                    if (dl < 1e-4) continue;
                    dir = dir.m_82541_();
                    Vec3 up = Math.abs(dir.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    Vec3 p1 = dir.m_82537_(up).m_82541_();
                    // Branch length 5w plus up to 2 from hash01; the end lies 0.4 of that sideways
                    // and 0.5 of it onward from the segment midpoint.
                    float bl = w * 5.0f + hash01(armSeed + i * 3.1f) * 2f;
                    Vec3 bend = new Vec3((a.f_82479_ + b.f_82479_) * 0.5, (a.f_82480_ + b.f_82480_) * 0.5, (a.f_82481_ + b.f_82481_) * 0.5)
                            .m_82549_(p1.m_82490_(bl * 0.4f)).m_82549_(dir.m_82490_(bl * 0.5f));
                    boltSegment(c, m, (float) ((a.f_82479_ + b.f_82479_) * 0.5), (float) ((a.f_82480_ + b.f_82480_) * 0.5), (float) ((a.f_82481_ + b.f_82481_) * 0.5),
                            (float) bend.f_82479_, (float) bend.f_82480_, (float) bend.f_82481_, w * 0.28f, alpha * flick * 0.8f, hot(tint));
                }
            }
        }

        // glows at the top and at the impact point
        this.billboardSoft(ps, buf, 0f, 0f, 0f, w * 3.6f, alpha * 0.85f * flick, hot(tint));
        this.billboardSoft(ps, buf, 0f, -len, 0f, w * 4.6f, alpha * 0.90f * flick, hot(tint));
        this.billboardSoft(ps, buf, 0f, -len, 0f, w * 8.5f, alpha * 0.20f * flick, rim(tint));
        // ground cracks and rings at the impact point
        drawGroundCracks(buf.m_6299_(WHITE), m, 0f, -len + 0.10f, 0f, Math.max(4.5f, len * 0.3f), alpha * 0.9f * flick, seed, rim(tint), dark(tint), 12);
        // Cracks at least 4.5 in radius and two rings of 0.24 len and 0.16 len sit just above the
        // impact point at -len, each on a freshly requested WHITE consumer.
        ringThin(buf.m_6299_(WHITE), m, 0f, -len + 0.15f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, len * 0.24f, 32, alpha * 0.5f * flick, rim(tint));
        ringThin(buf.m_6299_(WHITE), m, 0f, -len + 0.35f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, len * 0.16f, 28, alpha * 0.4f * flick, hot(tint));
    }

    // --- COAT: layered shells, rings and crackling bolts anchored at the holder's hand;
    //     without a known holder only a faint shell at the entity position ---
    private void renderCoat(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float partialTicks) {
        if (MpvRules.fxNext()) { fxCoat(e, ps, buf, t, life, partialTicks); return; }
        // The legacy coat always uses the follow fade.
        float alpha = followAlpha(t, life);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        LivingEntity holder = findHolder(e);
        // Shell radius is 0.55 of size clamped to 0.24..0.42; e.g. size 0.5 gives 0.275, and size
        // 2 gives 0.42.
        float baseR = Math.max(0.24f, Math.min(0.42f, e.getSize() * 0.55f));
        // A ±8% pulse at 10 rad per tick, offset by the seed.
        float pulse = 0.92f + 0.08f * (float) Math.sin((t + e.getSeed()) * 10f);
        float r = baseR * pulse;

        Vec3 handPos = null;
        if (holder != null) {
            HumanoidArm arm = HumanoidArm.RIGHT;
            // The holder's main arm; a failure keeps RIGHT.
            try { arm = holder.m_5737_(); } catch (Exception ignored) {}
            handPos = handWorldPos(holder, arm, partialTicks);
        }
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero direction falls back to +Y.
        if (dl < 1e-4f) { dx = 0; dy = 1; dz = 0; dl = 1; }
        dx /= dl; dy /= dl; dz /= dl;

        VertexConsumer vc = buf.m_6299_(WHITE);

        Matrix4f m;
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        float[] hotC = hot(tint), rimC = rim(tint);
        if (handPos != null) {
            // draw relative to the hand, translated from the entity position
            Vec3 c0 = e.m_20182_();
            // Pushing before translating to the hand lets the pop below restore the caller's pose;
            // the branch has no early return, so the pop always follows.
            ps.m_85836_();
            // Offset from the entity position to the hand, making the hand the local origin for
            // everything until the pop.
            ps.m_252880_((float) (handPos.f_82479_ - c0.f_82479_), (float) (handPos.f_82480_ - c0.f_82480_), (float) (handPos.f_82481_ - c0.f_82481_));
            m = ps.m_85850_().m_252922_();
            Vec3 shellCenter = handPos;
            // The shells get the hand's world position only for the camera-angle alpha; their
            // vertices stay around the local origin.
            drawShell(vc, m, shellCenter, 0f, r * 1.05f, alpha, dark(tint)[0], dark(tint)[1], dark(tint)[2], 0.16f, 0.7f, 10, 20);
            drawShell(vc, m, shellCenter, 0f, r * 0.78f, alpha, fill(tint)[0], fill(tint)[1], fill(tint)[2], 0.10f, 0.6f, 8, 16);
            // The innermost shell goes to the additive consumer; the outer two use WHITE.
            drawShell(add, m, shellCenter, 0f, r * 0.50f, alpha * 0.8f, hot(tint)[0], hot(tint)[1], hot(tint)[2], 0.08f, 0.5f, 6, 12);
            // rings perpendicular to the direction
            float ux = 0f, uy = 1f, uz = 0f;
            if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
            float rx = dy * uz - dz * uy, ry = dz * ux - dx * uz, rz = dx * uy - dy * ux;
            float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
            if (rl < 1e-4f) { rx = 1; ry = 0; rz = 0; rl = 1; }
            rx /= rl; ry /= rl; rz /= rl;
            float wx = ry * dz - rz * dy, wy = rz * dx - rx * dz, wz = rx * dy - ry * dx;
            ringPerp(add, m, rx, ry, rz, wx, wy, wz, r * 1.35f, 30, alpha * 0.8f, rimC);
            ringPerp(add, m, rx, ry, rz, wx, wy, wz, r * 1.90f, 26, alpha * 0.4f, hotC);
            // crackling bolts rising around the hand
            float seed = e.getSeed();
            // Four bolts 90° apart, circling at 1.1 rad per tick, from just below the hand up to
            // 1.9r.
            for (int i = 0; i < 4; i++) {
                float a0 = seed + i * 1.5707f + t * 1.1f;
                Vec3 a = new Vec3((float) Math.cos(a0) * r * 0.7f, -r * 0.3f, (float) Math.sin(a0) * r * 0.7f);
                Vec3 b = new Vec3((float) Math.cos(a0 + 0.9f) * r * 0.4f, r * 1.9f, (float) Math.sin(a0 + 0.9f) * r * 0.4f);
                List<Vec3> pts = fractalLine(a, b, seed + i * 9.1f, t, 0.22f, 3);
                for (int k = 0; k < pts.size() - 1; k++) {
                    Vec3 p0 = pts.get(k), p1 = pts.get(k + 1);
                    boltSegment(vc, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                            (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.06f, alpha * 0.85f, hotC);
                    boltSegment(vc, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                            (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.13f, alpha * 0.32f, rimC);
                }
            }
            // faint trail back against the direction
            boltSegment(add, m, 0f, 0f, 0f, -dx * r * 3.2f, -dy * r * 3.2f, -dz * r * 3.2f, r * 0.3f, alpha * 0.45f, rimC);
            // Both glows are drawn at the hand because billboardSoft pushes on top of the
            // hand-translated pose.
            this.billboardSoft(ps, buf, 0f, 0f, 0f, r * 0.7f, alpha * 0.6f, hotC);
            this.billboardSoft(ps, buf, 0f, 0f, 0f, r * 1.6f, alpha * 0.22f, rimC);
            // The pop matches the push above.
            ps.m_85849_();
            try {
                if (holder == Minecraft.m_91087_().f_91074_
                        && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
                }
            } catch (Exception ignored) {}
        } else {
            // No holder found: a single dark shell at the entity, with the entity position used
            // for the angle test.
            m = ps.m_85850_().m_252922_();
            drawShell(vc, m, e.m_20182_(), 0f, r, alpha, dark(tint)[0], dark(tint)[1], dark(tint)[2], 0.12f, 0.6f, 8, 16);
        }
    }

    // --- FORK: fractal lightning along the direction with random side branches ---
    private void renderFork(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        if (MpvRules.fxNext()) { fxFork(e, ps, buf, t, life, pt); return; }
        float len = Math.max(1.5f, e.getSize());
        float w = Math.max(0.08f, e.getWidth());
        // Same 60-tick split as the crescent and lance.
        boolean glued = life > 60;
        float alpha = glued ? followAlpha(t, life) : oneShotAlpha(t, life, 1.0f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        float seed = e.getSeed();
        float flick = 0.78f + 0.22f * (float) Math.sin(t * 7.5f + seed * 1.9f);
        // The direction is taken as stored, not normalized, so the end point is dir × len.
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        Vec3 s = new Vec3(0, 0, 0);
        Vec3 en = new Vec3(dx * len, dy * len, dz * len);
        // Forks longer than 12 get five subdivisions (33 points), others four (17 points).
        int iters = len > 12f ? 5 : 4;
        // Displacement starts at 2.6w and shrinks with each pass inside fractalLine.
        List<Vec3> pts = fractalLine(s, en, seed, t, w * 2.6f, iters);
        VertexConsumer c = buf.m_6299_(WHITE);
        Matrix4f m = ps.m_85850_().m_252922_();
        for (int i = 0; i < pts.size() - 1; i++) {
            Vec3 a = pts.get(i), b = pts.get(i + 1);
            boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                    (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 0.42f, alpha * flick, CORE);
            boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                    (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 1.45f, alpha * 0.36f * flick, hot(tint));
            boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                    (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 2.8f, alpha * 0.15f * flick, rim(tint));
            // Only odd segments before the last one can branch; br then decides which do.
            if (i % 2 == 1 && i < pts.size() - 2) {
                // br drifts slowly with t × 0.07, so branches appear and vanish gradually; values
                // above 0.48 draw a branch, above 0.75 also a twig.
                float br = hash01(seed * 13.7f + i * 7.3f + t * 0.07f);
                if (br > 0.48f) {
                    Vec3 mid = new Vec3((a.f_82479_ + b.f_82479_) * 0.5, (a.f_82480_ + b.f_82480_) * 0.5, (a.f_82481_ + b.f_82481_) * 0.5);
                    Vec3 dir = b.m_82546_(a).m_82541_();
                    Vec3 up = Math.abs(dir.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    Vec3 p1 = dir.m_82537_(up).m_82541_();
                    Vec3 p2 = dir.m_82537_(p1).m_82541_();
                    float ang = hash01(seed * 19f + i * 4.2f) * 6.2831855f;
                    // Branch length 6.5w plus 3 br; the end lies 0.6 of that along the segment and
                    // 0.42 of it sideways in the random perpendicular direction ang.
                    float bLen = w * 6.5f + br * 3f;
                    Vec3 off = p1.m_82490_((float) Math.cos(ang) * bLen * 0.42f)
                            .m_82549_(p2.m_82490_((float) Math.sin(ang) * bLen * 0.42f));
                    Vec3 bEnd = mid.m_82549_(dir.m_82490_(bLen * 0.6f)).m_82549_(off);
                    boltSegment(c, m, (float) mid.f_82479_, (float) mid.f_82480_, (float) mid.f_82481_,
                            (float) bEnd.f_82479_, (float) bEnd.f_82480_, (float) bEnd.f_82481_, w * 0.28f, alpha * flick * 0.85f, CORE);
                    boltSegment(c, m, (float) mid.f_82479_, (float) mid.f_82480_, (float) mid.f_82481_,
                            (float) bEnd.f_82479_, (float) bEnd.f_82480_, (float) bEnd.f_82481_, w * 0.9f, alpha * 0.32f * flick, hot(tint));
                    if (br > 0.75f) {
                        // second twig continuing from the branch end
                        Vec3 tw = bEnd.m_82549_(dir.m_82490_(bLen * 0.3f)).m_82549_(off.m_82490_(0.4f));
                        boltSegment(c, m, (float) bEnd.f_82479_, (float) bEnd.f_82480_, (float) bEnd.f_82481_,
                                (float) tw.f_82479_, (float) tw.f_82480_, (float) tw.f_82481_, w * 0.2f, alpha * flick * 0.65f, hot(tint));
                    }
                }
            }
        }
        this.billboardSoft(ps, buf, 0f, 0f, 0f, w * 2.6f, alpha * 0.8f * flick, hot(tint));
        this.billboardSoft(ps, buf, 0f, 0f, 0f, w * 4.8f, alpha * 0.22f * flick, rim(tint));
        // End glows only for lengths of 2.2 and more.
        if (len >= 2.2f) {
            this.billboardSoft(ps, buf, (float) en.f_82479_, (float) en.f_82480_, (float) en.f_82481_, w * 3.0f, alpha * 0.75f * flick, hot(tint));
            this.billboardSoft(ps, buf, (float) en.f_82479_, (float) en.f_82480_, (float) en.f_82481_, w * 5.6f, alpha * 0.2f * flick, rim(tint));
        }
    }

    /**
     * Ribbon fork: one branched lightning bolt from the origin to dir × len, with the direction
     * taken as stored.
     */
    private void fxFork(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        float len = Math.max(1.5f, e.getSize());
        float w = Math.max(0.08f, e.getWidth());
        // The ribbon fork always uses the follow fade, whatever the lifetime.
        float A = followAlpha(t, life);
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) return;
        fx.m = ps.m_85850_().m_252922_();
        fx.A = A;
        // Ribbon width from the stored width; e.g. 0.5 gives 0.125.
        fx.w = 0.1f + 0.05f * w;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float flick = 0.78f + 0.22f * (float) Math.sin(t * 5f + seed * 1.9f);
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        Vec3 en = new Vec3(dx * len, dy * len, dz * len);
        int step = (int) Math.floor(t * 0.6f);
        float jag = MpvRules.fxJag();
        // Branch count from the density rule, rounded and at least 1; e.g. density 0.6 gives 1,
        // and 1.5 gives 3.
        int branches = Math.max(1, Math.round(2f * MpvRules.fxDensity()));
        // Jaggedness 1.5 times the rule value, depth 5 for lengths above 12, otherwise 4.
        fx.paths.addAll(HakiFx.lightning(Vec3.f_82478_, en, HakiFx.mix(seed, 0, step), jag * 1.5f,
                len > 12f ? 5 : 4, branches));
        // Central glow 2.6w; the tip glow factor is 1 for lengths of 2.2 and more and 0 below
        // that.
        fxDraw(buf, fx, flick, w * 2.6f, len >= 2.2f ? 1f : 0f);
    }

    // --- SHOCK: expanding ground bands, growing domes and an early flash ---
    private void renderShock(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        if (MpvRules.fxNext()) { fxShock(e, ps, buf, t, life, pt); return; }
        // Radius 1.6 times size, at least 5.
        float maxR = Math.max(5f, e.getSize() * 1.6f);
        float prog = Math.min(1f, t / life);
        // One-shot fade with a 1.2-tick ramp.
        float alpha = oneShotAlpha(t, life, 1.2f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        Vec3 center = e.m_20182_();
        VertexConsumer c = buf.m_6299_(WHITE);
        VertexConsumer add;
        Matrix4f m = ps.m_85850_().m_252922_();
        // Five bands, each starting 0.09 of progress after the last: band k runs while 1.3 prog -
        // 0.09 k lies in 0..1, so band 0 ends at prog ≈ 0.77 and band 4 starts at ≈ 0.28 and is
        // still showing at prog 1.
        for (int k = 0; k < 5; k++) {
            float q = prog * 1.3f - k * 0.09f;
            if (q < 0f || q > 1f) continue;
            float rr = Math.max(0.6f, maxR * q);
            // Bands climb as they expand: y = 0.22 + q × 0.22 maxR + 0.05 k.
            float y = 0.22f + q * maxR * 0.22f + k * 0.05f;
            // Band alpha decays with (1 - q)².
            float a = alpha * (1f - q) * (1f - q) * 0.85f;
            // WHITE and FLAME_ADD consumers are requested anew for each band, alternating between
            // the two render types.
            c = buf.m_6299_(WHITE);
            drawBand(c, m, y, rr, rr * 0.86f, 64, a * 0.7f, k == 0 ? hot(tint) : rim(tint));
            add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
            // Additive crest on the outer 5.5% of the band, 0.05 higher.
            drawBand(add, m, y + 0.05f, rr * 1.0f, rr * 0.945f, 64, a * 0.8f, hot(tint));
        }
        c = buf.m_6299_(WHITE);
        // Dome radius grows from 0.45 maxR to maxR and height from 0.5 to 0.45 maxR + 0.5, while
        // both fade with (1 - prog).
        float domeR = Math.max(0.8f, maxR * (0.45f + prog * 0.55f));
        drawDomeCap(c, m, center, domeR, maxR * 0.45f * prog + 0.5f, alpha * (1f - prog) * 0.8f,
                rim(tint)[0], rim(tint)[1], rim(tint)[2], 6, 28);
        drawDomeCap(c, m, center, domeR * 0.7f, maxR * 0.32f * prog + 0.35f, alpha * (1f - prog) * 0.55f,
                hot(tint)[0], hot(tint)[1], hot(tint)[2], 5, 24);
        // The flash lasts for the first 1/2.4 ≈ 42% of life.
        float flash = Math.max(0f, 1f - prog * 2.4f);
        if (flash > 0.02f) {
            this.billboardSoft(ps, buf, 0f, 1f, 0f, maxR * 0.9f * flash + 1f, alpha * flash * 0.9f, hot(tint));
            this.billboardSoft(ps, buf, 0f, 1f, 0f, maxR * 1.8f * flash + 1.4f, alpha * flash * 0.25f, rim(tint));
        }
    }

    /**
     * Ribbon shock: ground-hugging bolts in all directions, looping ground ripples and a flash
     * glow early in the lifetime.
     */
    private void fxShock(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        float maxR = Math.max(5f, e.getSize() * 1.6f);
        float prog = Math.min(1f, t / Math.max(1f, life));
        float A = oneShotAlpha(t, life, 1.2f);
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) return;
        fx.m = ps.m_85850_().m_252922_();
        fx.A = A;
        // Ribbon width grows with maxR; e.g. maxR 8 gives 0.158.
        fx.w = 0.11f + 0.006f * maxR;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float breathe = 0.9f + 0.1f * (float) Math.sin(t * 2.2f + seed);
        int step = (int) Math.floor(t * 0.5f);
        float jag = MpvRules.fxJag();
        // At least five ground bolts.
        int n = Math.max(5, MpvRules.fxBolts());
        double sector = Math.PI * 2 / n;
        // bolts crawling outwards along the ground
        for (int i = 0; i < n; i++) {
            double ang = i * sector + (HakiFx.rnd(seed, i, 7) - 0.5f) * sector * 0.6;
            // Reach grows from 0.35 maxR to full maxR by prog ≈ 0.77, times a per-bolt factor of
            // 0.8..1.2.
            float reach = maxR * (0.35f + 0.65f * Math.min(1f, prog * 1.3f)) * (0.8f + 0.4f * HakiFx.rnd(seed, i, 11));
            // Bolts hug the ground, from y 0.15 at radius 0.8 down to 0.1 at their reach.
            Vec3 a = new Vec3(Math.cos(ang) * 0.8f, 0.15f, Math.sin(ang) * 0.8f);
            Vec3 b = new Vec3(Math.cos(ang) * reach, 0.1f, Math.sin(ang) * reach);
            fx.paths.addAll(HakiFx.lightning(a, b, HakiFx.mix(seed, i, step), jag * 1.3f, 4, 1));
        }
        // Two more ripples than the rule asks for, never fewer than three, one cycle every 14
        // ticks.
        fxGroundRings(buf, fx, Math.max(3, MpvRules.fxRings() + 2), maxR, 14f, 0.18f);
        float flash = Math.max(0f, 1f - prog * 2.4f);
        // Central glow only while the flash lasts; tip glows at 0.7.
        fxDraw(buf, fx, breathe, flash > 0.02f ? maxR * 0.9f * flash + 1f : 0f, 0.7f);
    }

    /**
     * Ribbon beam: parallel trunk bolts around the axis, two helices and a mid-beam glow.
     */
    private void fxBeam(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        // Beam length 1.25 times size, at least 10; width at least 0.35.
        float len = Math.max(10f, e.getSize() * 1.25f);
        float w = Math.max(0.35f, e.getWidth());
        float A = oneShotAlpha(t, life, 1.0f);
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero direction falls back to straight down.
        if (dl < 1e-4f) { dx = 0; dy = -1; dz = 0; dl = 1; }
        dx /= dl; dy /= dl; dz /= dl;
        Vec3 axis = new Vec3(dx * len, dy * len, dz * len);
        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) return;
        fx.m = ps.m_85850_().m_252922_();
        fx.A = A;
        fx.w = 0.14f + 0.03f * w;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float breathe = 0.86f + 0.14f * (float) Math.sin(t * 3.1f + seed);
        int step = (int) Math.floor(t * 0.5f);
        float jag = MpvRules.fxJag();
        int trunks = Math.max(2, MpvRules.fxBolts() / 3);
        float ux = 0f, uy = 1f, uz = 0f;
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        float px = dy * uz - dz * uy, py = dz * ux - dx * uz, pz = dx * uy - dy * ux;
        float pl = (float) Math.sqrt(px * px + py * py + pz * pz);
        if (pl < 1e-4f) { px = 1; py = 0; pz = 0; pl = 1; }
        px /= pl; py /= pl; pz /= pl;
        float qx = py * dz - pz * dy, qy = pz * dx - px * dz, qz = px * dy - py * dx;
        // parallel trunk bolts around the beam axis
        for (int i = 0; i < trunks; i++) {
            double a = 6.2831853 * i / trunks + seed * 0.3;
            // Trunks run parallel to the axis, 0.3w to 0.55w off it, evenly spaced around it and
            // rotated by seed × 0.3.
            float off = w * (0.3f + 0.25f * HakiFx.rnd(seed, i, 3));
            Vec3 o = new Vec3((px * (float) Math.cos(a) + qx * (float) Math.sin(a)) * off,
                    (py * (float) Math.cos(a) + qy * (float) Math.sin(a)) * off,
                    (pz * (float) Math.cos(a) + qz * (float) Math.sin(a)) * off);
            fx.paths.addAll(HakiFx.lightning(o, axis.m_82549_(o), HakiFx.mix(seed, i, step), jag * 0.7f, 5, 2));
        }
        // two helix strands half a turn apart
        for (int h = 0; h < 2; h++) {
            List<Vec3> helix = new ArrayList<>();
            // Two strands of 27 points over 9 rad at radius 2w, offset by π.
            int hs = 26;
            float rad = w * 2f;
            for (int i = 0; i <= hs; i++) {
                float f = (float) i / hs;
                float ang = f * 9f + h * 3.14159f + seed;
                helix.add(new Vec3(dx * len * f + (px * (float) Math.cos(ang) + qx * (float) Math.sin(ang)) * rad,
                        dy * len * f + (py * (float) Math.cos(ang) + qy * (float) Math.sin(ang)) * rad,
                        dz * len * f + (pz * (float) Math.cos(ang) + qz * (float) Math.sin(ang)) * rad));
            }
            fx.paths.add(new HakiFx.Path(helix, 0.6f, 0f));
        }
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Glow at the midpoint of the beam, scaled by the glow rule.
        HakiFx.glow(add, fx.m, fx.right, fx.up, (float) axis.f_82479_ * 0.5f, (float) axis.f_82480_ * 0.5f,
                (float) axis.f_82481_ * 0.5f, w * 2.2f, A * 0.5f * breathe * MpvRules.fxGlow(), fx.cFill);
        // fxDraw adds its own central glow at (0, 1.1, 0) in local space, not along the axis.
        fxDraw(buf, fx, breathe, w * 2.6f, 0.8f);
    }

    // --- BEAM: tapered glowing tube along the direction, fractal core, side bolts,
    //     rings at the far end and cracks at the origin ---
    private void renderBeam(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        if (MpvRules.fxNext()) { fxBeam(e, ps, buf, t, life, pt); return; }
        // Same length and width floors as fxBeam.
        float len = Math.max(10f, e.getSize() * 1.25f);
        float w = Math.max(0.35f, e.getWidth());
        float alpha = oneShotAlpha(t, life, 1.0f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        float seed = e.getSeed();
        float flick = 0.84f + 0.16f * (float) Math.sin(t * 5.5f + seed);
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        VertexConsumer c = buf.m_6299_(WHITE);
        Matrix4f m = ps.m_85850_().m_252922_();
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dl < 1e-4f) { dx = 0; dy = -1; dz = 0; dl = 1; }
        dx /= dl; dy /= dl; dz /= dl;
        float ex = dx * len, ey = dy * len, ez = dz * len;
        float ux = 0f, uy = 1f, uz = 0f;
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        float rx = dy * uz - dz * uy, ry = dz * ux - dx * uz, rz = dx * uy - dy * ux;
        float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (rl < 1e-4f) { rx = 1; ry = 0; rz = 0; rl = 1; }
        rx /= rl; ry /= rl; rz /= rl;
        float wx = ry * dz - rz * dy, wy = rz * dx - rx * dz, wz = rx * dy - ry * dx;
        int sides = 12;
        // len / 3 clamped to 8..20 tube segments; e.g. len 30 gives 10.
        int steps = Math.max(8, Math.min(20, (int) (len / 3f)));
        float[] hotC = hot(tint), rimC = rim(tint);
        for (int s = 0; s < steps; s++) {
            float f0 = (float) s / steps, f1 = (float) (s + 1) / steps;
            float fm = (f0 + f1) * 0.5f;
            // The tube tapers by up to 22% toward the far end and bulges ±8% on a wave moving at
            // 3.5 rad per tick.
            float taper = 1f - fm * 0.22f;
            float bulge = 1f + 0.08f * (float) Math.sin(s * 0.9f - t * 3.5f);
            float coreR = w * 0.5f * taper * bulge;
            float midR = w * 1.2f * taper * bulge;
            float outR = w * 2.1f * taper * bulge;
            for (int k = 0; k < sides; k++) {
                double a0 = Math.PI * 2 * k / sides, a1 = Math.PI * 2 * (k + 1) / sides;
                tubeQuad(c, m, dx, dy, dz, rx, ry, rz, wx, wy, wz, f0 * len, f1 * len, coreR, a0, a1,
                        alpha * 0.9f * flick, 1f, 1f, 1f);
                tubeQuad(c, m, dx, dy, dz, rx, ry, rz, wx, wy, wz, f0 * len, f1 * len, midR, a0, a1,
                        alpha * 0.42f * flick, hotC[0], hotC[1], hotC[2]);
                tubeQuad(c, m, dx, dy, dz, rx, ry, rz, wx, wy, wz, f0 * len, f1 * len, outR, a0, a1,
                        alpha * 0.16f * flick, rimC[0], rimC[1], rimC[2]);
            }
        }
        Vec3 s0 = new Vec3(0, 0, 0);
        Vec3 e0 = new Vec3(ex, ey, ez);
        // Fractal core with three passes, 9 points, starting displacement 1.4w.
        List<Vec3> pts = fractalLine(s0, e0, seed, t, w * 1.4f, 3);
        for (int i = 0; i < pts.size() - 1; i++) {
            Vec3 a = pts.get(i), b = pts.get(i + 1);
            boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                    (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 0.3f, alpha * 0.85f, CORE);
            boltSegment(c, m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                    (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, w * 0.95f, alpha * 0.3f, hot(tint));
        }
        // Four side bolts rotating at 0.7 rad per tick, from 0.15 len to 0.7 len below the origin
        // on the local Y axis rather than along the direction.
        for (int i = 0; i < 4; i++) {
            double a0 = seed + i * 1.5708 + t * 0.7;
            float rr = w * (2f + hash01(seed + i * 3.1f) * 1f);
            Vec3 a = new Vec3((float) Math.cos(a0) * rr, -len * 0.15f, (float) Math.sin(a0) * rr);
            Vec3 b = new Vec3((float) Math.cos(a0 + 0.8) * rr * 0.6f, -len * 0.7f, (float) Math.sin(a0 + 0.8) * rr * 0.6f);
            List<Vec3> pts1 = fractalLine(a, b, seed + i * 7.7f, t, 0.5f, 3);
            for (int k = 0; k < pts1.size() - 1; k++) {
                Vec3 p0 = pts1.get(k), p1 = pts1.get(k + 1);
                boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                        (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.12f, alpha * 0.7f * flick, hot(tint));
                boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                        (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.26f, alpha * 0.3f * flick, rim(tint));
            }
        }
        float ux2 = ux, uy2 = uy, uz2 = uz;
        // rings at the far end of the beam
        add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        // Push and translate to the far end so ringPerp, which centers on the origin, draws there;
        // the pop returns to m for the remaining pieces.
        ps.m_85836_();
        ps.m_252880_(ex, ey, ez);
        Matrix4f mt = ps.m_85850_().m_252922_();
        ringPerp(add, mt, rx, ry, rz, wx, wy, wz, w * 3f, 36, alpha * 0.6f * flick, hot(tint));
        ringPerp(add, mt, rx, ry, rz, wx, wy, wz, w * 4.6f, 36, alpha * 0.32f * flick, rim(tint));
        ps.m_85849_();
        // Ground ring of radius 3.4w around the origin in the XZ plane.
        ringThin(add, m, 0f, 0.2f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, w * 3.4f, 40, alpha * 0.5f * flick, rim(tint));
        this.billboardSoft(ps, buf, 0f, 0f, 0f, w * 3f, alpha * 0.8f * flick, hot(tint));
        this.billboardSoft(ps, buf, ex, ey, ez, w * 4f, alpha * 0.75f * flick, hot(tint));
        this.billboardSoft(ps, buf, ex, ey, ez, w * 7f, alpha * 0.22f * flick, rim(tint));
        c = buf.m_6299_(WHITE);
        // Cracks at least 5 in radius around the origin.
        drawGroundCracks(c, m, 0f, 0.1f, 0f, Math.max(5f, w * 4f), alpha * 0.8f * flick, seed, rim(tint), dark(tint), 12);
    }

    // --- AURA: rim-lit cylinders, rising bolts, ground rings and traveling ripples ---
    private void renderAura(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        if (MpvRules.fxNext()) { fxAura(e, ps, buf, t, life, pt); return; }
        // Radius 1.35 times size, at least 1.8; height 1.25 times width, at least 6.
        float rad = Math.max(1.8f, e.getSize() * 1.35f);
        float h = Math.max(6f, e.getWidth() * 1.25f);
        boolean glued = life > 60;
        float alpha = glued ? followAlpha(t, life) : oneShotAlpha(t, life, 1.2f);
        if (alpha <= 0.01f) return;
        int tint = e.getTint();
        float seed = e.getSeed();
        // ±5% breathing is applied to the radius before anything is built from it.
        float pulse = 0.95f + 0.05f * (float) Math.sin(t * 2.8f + seed);
        rad *= pulse;
        VertexConsumer c = buf.m_6299_(WHITE);
        VertexConsumer add;
        Matrix4f m = ps.m_85850_().m_252922_();
        // World position used only for the cylinders' camera-angle alpha.
        Vec3 center = e.m_20182_();
        // Three nested cylinders of shrinking radius and height; the innermost goes to the
        // additive consumer.
        drawCylinder(c, m, center, rad, h, alpha * 0.7f, dark(tint), seed, 24);
        drawCylinder(c, m, center, rad * 0.72f, h * 0.85f, alpha * 0.55f, fill(tint), seed + 3f, 20);
        add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        drawCylinder(add, m, center, rad * 0.45f, h * 0.7f, alpha * 0.45f, hot(tint), seed + 6f, 16);
        c = buf.m_6299_(WHITE);
        // Eight rising bolts, one per 45°, each turning at its own rate of 0.5..0.6 rad per tick.
        for (int i = 0; i < 8; i++) {
            double a0 = seed * 0.7 + i * (Math.PI / 4) + t * (0.5 + 0.1 * hash01(seed + i));
            double a1 = a0 + 0.8 + hash01(seed + i * 2.2f) * 0.4;
            float r0 = rad * (0.55f + hash01(seed + i * 1.3f) * 0.4f);
            float r1 = r0 * 0.6f;
            Vec3 a = new Vec3((float) Math.cos(a0) * r0, 0.2f, (float) Math.sin(a0) * r0);
            // Each bolt ends at 60% of its start radius, 0.8..1.2 rad further around, at 55% to
            // 95% of the height.
            Vec3 b = new Vec3((float) Math.cos(a1) * r1, h * (0.55f + hash01(seed + i * 4.4f) * 0.4f), (float) Math.sin(a1) * r1);
            List<Vec3> pts = fractalLine(a, b, seed + i * 5.5f, t, 0.45f, 3);
            for (int k = 0; k < pts.size() - 1; k++) {
                Vec3 p0 = pts.get(k), p1 = pts.get(k + 1);
                boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                        (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.1f, alpha * 0.8f, hot(tint));
                boltSegment(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_,
                        (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, 0.24f, alpha * 0.3f, rim(tint));
            }
        }
        add = buf.m_6299_(MpvRenderTypes.FLAME_ADD);
        ringThin(add, m, 0f, 0.18f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, rad * 1.4f, 48, alpha * 0.75f, rim(tint));
        ringThin(add, m, 0f, 0.35f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, rad * 1.08f, 44, alpha * 0.5f, hot(tint));
        // three ripples moving outwards and upwards
        float wprog = (t * 0.35f + seed * 0.13f) % 1f;
        // The ripple phase advances 0.35 per tick, a full cycle in about 2.86 ticks; the three
        // ripples sit a third of a cycle apart.
        for (int k = 0; k < 3; k++) {
            float q = (wprog + k / 3f) % 1f;
            // Ripples grow from 1.2 to 3.4 times the radius and rise from 0.2 to 1.1 while fading
            // with (1 - q)²; those at 0.02 or below are skipped.
            float rr = rad * (1.2f + q * 2.2f);
            float wa = alpha * (1f - q) * (1f - q) * 0.6f;
            if (wa > 0.02f) {
                ringThin(add, m, 0f, 0.2f + q * 0.9f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, rr, 48, wa, k == 0 ? hot(tint) : rim(tint));
            }
        }
        for (int i = 0; i < 2; i++) {
            // Two faint glows high in the column, offset randomly within half the radius either
            // way.
            float ey = h * (0.6f + i * 0.2f);
            this.billboardSoft(ps, buf, (hash01(seed + i * 3f) - 0.5f) * rad, ey, (hash01(seed + i * 7f) - 0.5f) * rad,
                    rad * 0.5f, alpha * 0.28f, rim(tint));
        }
        this.billboardSoft(ps, buf, 0f, 0.6f, 0f, rad * 1.1f, alpha * 0.45f, hot(tint));
        c = buf.m_6299_(WHITE);
        drawGroundCracks(c, m, 0f, 0.1f, 0f, rad * 1.8f, alpha * 0.65f, seed, rim(tint), dark(tint), 10);
    }

    /**
     * Ribbon aura: rising and fanning bolts around a column, ground ripples and a central glow,
     * with a fade curve partly supplied by MpvRules.fxFade.
     */
    private void fxAura(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        float rad = Math.max(1.8f, e.getSize() * 1.35f);
        float h = Math.max(6f, e.getWidth() * 1.25f);
        float lifeF = Math.max(1f, life);
        // Fade in over 3 ticks, multiplied by MpvRules.fxFade of the life fraction; the product is
        // capped at 1.
        float A = Math.min(1f, Math.min(1f, t / 3f) * MpvRules.fxFade(Math.min(1f, t / lifeF)));
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) return;
        fx.m = ps.m_85850_().m_252922_();
        fx.A = A;
        // Ribbon width grows with the radius; e.g. radius 3 gives 0.105.
        fx.w = 0.075f + 0.01f * rad;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float breathe = 0.9f + 0.1f * (float) Math.sin(t * 2.4f + seed);
        int step = (int) Math.floor(t * 0.5f);
        float jag = MpvRules.fxJag();
        int density = MpvRules.fxBolts();
        // 80% of the bolt count rises from 0.25 to about the column height; e.g. 10 bolts give 8
        // rising bolts and 5 fan bolts.
        fxRise(fx, seed, (int) (density * 0.8f), step, jag, 0.25f, h, rad * 1.15f);
        // Fan bolts start between 0.35h and 0.75h and reach 0.7..1.25 times the radius; seed + 31
        // gives them values independent of the rising bolts.
        fxFan(fx, seed + 31, (int) (density * 0.5f), step, jag, h * 0.35f, h * 0.75f, rad * 0.7f, rad * 1.25f, 0.9);
        int rings = MpvRules.fxRings();
        if (rings > 0) {
            VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
            // Ground ripples out to 1.5 times the radius, one cycle every 26 ticks.
            fxGroundRings(buf, fx, rings, rad * 1.5f, 26f, 0.06f);
            if (rings == 0) {
                float hw = fx.w * MpvRules.fxWidth() * 2.4f;
                HakiFx.ring(add, fx.m, 0.06f, rad * 1.05f, hw * 1.2f, 56, A * 0.7f, fx.cRim, true);
            }
        }
        // Central glow of 2.4 plus 0.55 of the radius.
        float glowSize = 2.4f + rad * 0.55f;
        fxDraw(buf, fx, breathe, glowSize, 1f);
    }

    // Ribbon version of the coat: bolts spiralling around the hand plus a trailing bolt.
    private void fxCoat(ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt) {
        // The ribbon coat always uses the follow fade.
        float A = followAlpha(t, life);
        if (A <= 0.01f) return;
        int tint = e.getTint();
        int seed = e.getSeed();
        LivingEntity holder = findHolder(e);
        // Unlike the legacy coat, the ribbon version draws nothing without a holder.
        if (holder == null) return;
        HumanoidArm arm = HumanoidArm.RIGHT;
        try { arm = holder.m_5737_(); } catch (Exception ignored) {}
        Vec3 hand = handWorldPos(holder, arm, pt);
        Vec3 c0 = e.m_20182_();
        // Push before translating to the hand; both the early return and the normal end pop it.
        ps.m_85836_();
        ps.m_252880_((float) (hand.f_82479_ - c0.f_82479_), (float) (hand.f_82480_ - c0.f_82480_), (float) (hand.f_82481_ - c0.f_82481_));
        Fx fx = new Fx();
        fx.time = t;
        if (!localCam(e, pt, fx)) {
            ps.m_85849_();
            return;
        }
        // localCam measured from the entity; subtracting the hand offset makes it relative to the
        // new origin at the hand.
        fx.camLocal = fx.camLocal.m_82546_(hand.m_82546_(c0));
        fx.m = ps.m_85850_().m_252922_();
        fx.A = A;
        // A fixed thin width; stored size and width play no part in the ribbon coat.
        fx.w = 0.055f;
        fx.cFill = fill(tint); fx.cRim = rim(tint); fx.cDark = dark(tint);
        fxCameraAxes(fx);
        float breathe = 0.9f + 0.1f * (float) Math.sin(t * 3.1f + seed);
        // Bolts reseed every 1/0.7 ≈ 1.43 ticks.
        int step = (int) Math.floor(t * 0.7f);
        float jag = MpvRules.fxJag();
        // At least three bolts; f spreads their start heights evenly from -0.55 to 0.95, e.g.
        // three bolts start at -0.55, 0.2 and 0.95.
        int n = Math.max(3, MpvRules.fxBolts() / 2);
        for (int i = 0; i < n; i++) {
            float f = (float) i / Math.max(1, n - 1);
            // Evenly spaced around the hand and circling at 1.3 rad per tick.
            double ang = seed * 0.6 + i * (Math.PI * 2 / n) + t * 1.3;
            float rad = 0.22f + 0.1f * HakiFx.rnd(seed, i, 3);
            float y = -0.55f + 1.5f * f;
            Vec3 a = new Vec3((float) Math.cos(ang) * rad, y, (float) Math.sin(ang) * rad);
            // Each bolt climbs 0.35..0.6, but its end never goes above 1.9.
            float y2 = Math.min(1.9f, y + 0.35f + 0.25f * HakiFx.rnd(seed, i, 9));
            Vec3 b = new Vec3((float) Math.cos(ang + 0.8) * rad * 0.6f, y2, (float) Math.sin(ang + 0.8) * rad * 0.6f);
            fx.paths.addAll(HakiFx.lightning(a, b, HakiFx.mix(seed, i, step), jag, 3, 1));
        }
        float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
        // Trail bolt against the stored direction, 1.1 times its length, with index 77 for its own
        // seed.
        fx.paths.addAll(HakiFx.lightning(Vec3.f_82478_, new Vec3(-dx * 1.1f, -dy * 1.1f, -dz * 1.1f),
                HakiFx.mix(seed, 77, step), jag * 1.2f, 3, 1));
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        float hw = fx.w * MpvRules.fxWidth() * 2.6f;
        // Ring of radius 0.42 around the hand, breathing with the effect.
        HakiFx.ring(add, fx.m, 0f, 0.42f, hw * 1.1f, 28, A * 0.55f * breathe, fx.cRim, true);
        fxDraw(buf, fx, breathe, 1.5f, 0.6f);
        // The pop comes after the ring and fxDraw, which used the hand-translated matrix stored in
        // fx.m.
        ps.m_85849_();
        try {
            if (holder == Minecraft.m_91087_().f_91074_
                    && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            }
        } catch (Exception ignored) {}
    }

    // Slightly tapering open cylinder, brighter where the surface is seen edge-on.
    private static void drawCylinder(VertexConsumer c, Matrix4f m, Vec3 center, float rad, float h, float a,
                                     float[] col, float seed, int segs) {
        // Skips faint or thin cylinders; without a camera position no rim alpha can be computed,
        // so nothing is drawn.
        if (a <= 0.02f || rad <= 0.2f) return;
        Vec3 cam;
        try {
            cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        } catch (Exception ex) {
            return;
        }
        // Five rows; the radius shrinks by 35% from bottom to top and wobbles ±6% at each row
        // edge, driven by the seed.
        int rows = 5;
        for (int j = 0; j < rows; j++) {
            float y0 = h * j / rows;
            float y1 = h * (j + 1) / rows;
            // E.g. row 2 starts at rad × 0.86 × (1 + 0.06 sin(seed + 3.4)).
            float r0 = rad * (1f - 0.35f * j / rows) * (1f + 0.06f * (float) Math.sin(seed + j * 1.7f));
            float r1 = rad * (1f - 0.35f * (j + 1) / rows) * (1f + 0.06f * (float) Math.sin(seed + (j + 1) * 1.7f));
            for (int i = 0; i < segs; i++) {
                double p0 = Math.PI * 2 * i / segs, p1 = Math.PI * 2 * (i + 1) / segs;
                float[] q00 = {(float) Math.cos(p0) * r0, y0, (float) Math.sin(p0) * r0};
                float[] q10 = {(float) Math.cos(p1) * r0, y0, (float) Math.sin(p1) * r0};
                float[] q11 = {(float) Math.cos(p1) * r1, y1, (float) Math.sin(p1) * r1};
                float[] q01 = {(float) Math.cos(p0) * r1, y1, (float) Math.sin(p0) * r1};
                // Alpha per corner from cylAlpha, so faces seen head-on fade and the silhouette
                // edges stay bright.
                float a00 = cylAlpha(cam, center, q00, r0, a);
                float a10 = cylAlpha(cam, center, q10, r0, a);
                float a11 = cylAlpha(cam, center, q11, r1, a);
                float a01 = cylAlpha(cam, center, q01, r1, a);
                float u0 = (float) i / segs * 3f, u1 = (float) (i + 1) / segs * 3f;
                float v0 = (float) j / rows, v1 = (float) (j + 1) / rows;
                vQuad(c, m, q00[0], q00[1], q00[2], a00, col[0], col[1], col[2], u0, v0,
                        q10[0], q10[1], q10[2], a10, col[0], col[1], col[2], u1, v0,
                        q11[0], q11[1], q11[2], a11, col[0], col[1], col[2], u1, v1,
                        q01[0], q01[1], q01[2], a01, col[0], col[1], col[2], u0, v1);
                vQuad(c, m, q01[0], q01[1], q01[2], a01, col[0], col[1], col[2], u0, v1,
                        q11[0], q11[1], q11[2], a11, col[0], col[1], col[2], u1, v1,
                        q10[0], q10[1], q10[2], a10, col[0], col[1], col[2], u1, v0,
                        q00[0], q00[1], q00[2], a00, col[0], col[1], col[2], u0, v0);
            }
        }
    }

    // Horizontal rim factor: stronger where the view ray runs along the cylinder surface.
    private static float cylAlpha(Vec3 cam, Vec3 cen, float[] loc, float rad, float a) {
        float ox = loc[0], oz = loc[2];
        // Horizontal vector from the camera to the vertex in world space, entity position plus the
        // local offset.
        double wx = cen.f_82479_ + ox - cam.f_82479_;
        double wz = cen.f_82481_ + oz - cam.f_82481_;
        double dist = Math.sqrt(wx * wx + wz * wz);
        // Zero distance or radius returns 0 instead of dividing by zero.
        if (dist < 1e-4 || rad < 1e-4) return 0f;
        // |cos| between that view vector and the outward normal (ox, oz)/rad; the normal has unit
        // length only because loc lies at radius rad.
        double dot = Math.abs((wx * ox + wz * oz) / (dist * rad));
        float rim = (float) (1.0 - dot);
        // Facing the camera gives 0.1 a, a grazing view gives a; e.g. dot 0.5 gives a × (0.1 + 0.9
        // × 0.25) = 0.325 a.
        return a * (0.1f + 0.9f * rim * rim);
    }

    // Midpoint-displacement lightning path from start to end; the shape reseeds every 3 ticks.
    private List<Vec3> fractalLine(Vec3 start, Vec3 end, float seed, float t, float displacement, int iterations) {
        List<Vec3> pts = new ArrayList<>();
        pts.add(start);
        pts.add(end);
        float disp = displacement;
        // tStep jumps by 0.37 every three ticks, reseeding all hash inputs; e.g. t from 6 up to 9
        // gives 0.74.
        float tStep = (float) Math.floor(t / 3f) * 0.37f;
        // A continuous sine term of up to 10% of the starting displacement lets the path sway
        // between reseeds.
        float timeJitter = (float) Math.sin(t * 0.9f + seed * 1.3f) * disp * 0.1f;
        // Each pass inserts one midpoint per segment, so n passes give 2^n + 1 points, e.g. 9
        // after three passes.
        for (int it = 0; it < iterations; it++) {
            List<Vec3> nxt = new ArrayList<>();
            for (int i = 0; i < pts.size() - 1; i++) {
                Vec3 a = pts.get(i), b = pts.get(i + 1);
                Vec3 mid = a.m_82549_(b).m_82490_(0.5);
                Vec3 ab = b.m_82546_(a);
                double len = ab.m_82553_();
                // Degenerate segment: a is kept and no midpoint is added.
                if (len < 1e-4) {
                    nxt.add(a);
                    continue;
                }
                Vec3 dir = ab.m_82541_();
                // The perpendicular basis p1, p2 comes from an up helper that switches to X when
                // the segment is within about 28° of vertical.
                Vec3 up = Math.abs(dir.f_82480_) < 0.88 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                Vec3 p1 = dir.m_82537_(up).m_82541_();
                Vec3 p2 = dir.m_82537_(p1).m_82541_();
                float h1 = hash01(seed * 31f + i * 17 + it * 9 + tStep);
                float h2 = hash01(seed * 19f + i * 23 + it * 7 + tStep * 1.3f);
                float ang = h1 * 6.2831855f;
                float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
                // Offset magnitude in ±disp plus the sway, applied in the random direction ang
                // around the segment.
                float mag = (h2 - 0.5f) * 2f * disp + timeJitter * (0.4f + 0.3f * h1);
                // smaller displacement near the ends
                float f = (float) i / Math.max(1, pts.size() - 1);
                // f is the segment's place in the current list, so the envelope multiplier runs
                // from 0.35 at the first segment to 1 mid-path.
                float env = (float) Math.sin(f * Math.PI);
                mag *= 0.35f + 0.65f * env;
                Vec3 off = p1.m_82490_(ca * mag).m_82549_(p2.m_82490_(sa * mag));
                mid = mid.m_82549_(off);
                nxt.add(a);
                nxt.add(mid);
            }
            // The end point is appended once after the loop, so both endpoints never move.
            nxt.add(pts.get(pts.size() - 1));
            pts = nxt;
            // Displacement shrinks to 55% per pass: 1, 0.55, 0.3025 and so on.
            disp *= 0.55f;
        }
        return pts;
    }

    // Segment drawn as two crossed double-sided quads.
    private static void boltSegment(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                                    float x1, float y1, float z1, float w, float a, float[] col) {
        // Skips faint segments, widths of 0.02 or less and zero-length segments.
        if (a <= 0.01f || w <= 0.02f) return;
        float r = col[0], g = col[1], b = col[2];
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dl < 1e-5f) return;
        dx /= dl; dy /= dl; dz /= dl;
        float ux = 0f, uy = 1f, uz = 0f;
        // The up helper switches to X near vertical so the cross product cannot vanish.
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        float px = dy * uz - dz * uy, py = dz * ux - dx * uz, pz = dx * uy - dy * ux;
        float pl = (float) Math.sqrt(px * px + py * py + pz * pz);
        if (pl < 1e-4f) { px = 1; py = 0; pz = 0; pl = 1; }
        px /= pl; py /= pl; pz /= pl;
        float qx = py * dz - pz * dy, qy = pz * dx - px * dz, qz = px * dy - py * dx;
        // hw is half the width; crossQuads draws two perpendicular planes along the segment.
        float hw = w * 0.5f;
        crossQuads(c, m, x0, y0, z0, x1, y1, z1, px, py, pz, qx, qy, qz, hw, a, r, g, b);
    }

    // Same geometry as boltSegment with a lower minimum width.
    private static void boltThin(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                                 float x1, float y1, float z1, float w, float a, float[] col) {
        // The only difference from boltSegment: widths down to 0.015 are still drawn.
        if (a <= 0.01f || w <= 0.015f) return;
        float r = col[0], g = col[1], b = col[2];
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dl < 1e-5f) return;
        dx /= dl; dy /= dl; dz /= dl;
        float ux = 0f, uy = 1f, uz = 0f;
        if (Math.abs(dy) > 0.9f) { ux = 1; uy = 0; uz = 0; }
        float px = dy * uz - dz * uy, py = dz * ux - dx * uz, pz = dx * uy - dy * ux;
        float pl = (float) Math.sqrt(px * px + py * py + pz * pz);
        if (pl < 1e-4f) { px = 1; py = 0; pz = 0; pl = 1; }
        px /= pl; py /= pl; pz /= pl;
        float qx = py * dz - pz * dy, qy = pz * dx - px * dz, qz = px * dy - py * dx;
        float hw = w * 0.5f;
        crossQuads(c, m, x0, y0, z0, x1, y1, z1, px, py, pz, qx, qy, qz, hw, a, r, g, b);
    }

    /**
     * Four quads: the p plane in both windings, then the q plane in both windings; u runs 0..1
     * along the segment and v 0..1 across it.
     */
    private static void crossQuads(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                                   float x1, float y1, float z1, float px, float py, float pz,
                                   float qx, float qy, float qz, float hw, float a, float r, float g, float b) {
        vQuad(c, m, x0 - px * hw, y0 - py * hw, z0 - pz * hw, a, r, g, b, 0f, 0f,
                x0 + px * hw, y0 + py * hw, z0 + pz * hw, a, r, g, b, 0f, 1f,
                x1 + px * hw, y1 + py * hw, z1 + pz * hw, a, r, g, b, 1f, 1f,
                x1 - px * hw, y1 - py * hw, z1 - pz * hw, a, r, g, b, 1f, 0f);
        vQuad(c, m, x1 - px * hw, y1 - py * hw, z1 - pz * hw, a, r, g, b, 1f, 0f,
                x1 + px * hw, y1 + py * hw, z1 + pz * hw, a, r, g, b, 1f, 1f,
                x0 + px * hw, y0 + py * hw, z0 + pz * hw, a, r, g, b, 0f, 1f,
                x0 - px * hw, y0 - py * hw, z0 - pz * hw, a, r, g, b, 0f, 0f);
        vQuad(c, m, x0 - qx * hw, y0 - qy * hw, z0 - qz * hw, a, r, g, b, 0f, 0f,
                x0 + qx * hw, y0 + qy * hw, z0 + qz * hw, a, r, g, b, 0f, 1f,
                x1 + qx * hw, y1 + qy * hw, z1 + qz * hw, a, r, g, b, 1f, 1f,
                x1 - qx * hw, y1 - qy * hw, z1 - qz * hw, a, r, g, b, 1f, 0f);
        vQuad(c, m, x1 - qx * hw, y1 - qy * hw, z1 - qz * hw, a, r, g, b, 1f, 0f,
                x1 + qx * hw, y1 + qy * hw, z1 + qz * hw, a, r, g, b, 1f, 1f,
                x0 + qx * hw, y0 + qy * hw, z0 + qz * hw, a, r, g, b, 0f, 1f,
                x0 - qx * hw, y0 - qy * hw, z0 - qz * hw, a, r, g, b, 0f, 0f);
    }

    // One side panel of a tube along the direction (dx,dy,dz), between distances d0 and d1.
    private static void tubeQuad(VertexConsumer c, Matrix4f m, float dx, float dy, float dz,
                                 float rx, float ry, float rz, float wx, float wy, float wz,
                                 float d0, float d1, float radius, double a0, double a1, float alpha,
                                 float r, float g, float b) {
        // Skips radii under 0.03 and faint panels.
        if (radius < 0.03f || alpha <= 0.01f) return;
        float c0x = (float) Math.cos(a0), s0x = (float) Math.sin(a0);
        float c1x = (float) Math.cos(a1), s1x = (float) Math.sin(a1);
        // Corners at distance d along the direction plus the radius in the r-w plane; corners 00
        // and 10 share angle a0, corners 11 and 01 share a1.
        float x00 = dx * d0 + (rx * c0x + wx * s0x) * radius, y00 = dy * d0 + (ry * c0x + wy * s0x) * radius, z00 = dz * d0 + (rz * c0x + wz * s0x) * radius;
        float x10 = dx * d1 + (rx * c0x + wx * s0x) * radius, y10 = dy * d1 + (ry * c0x + wy * s0x) * radius, z10 = dz * d1 + (rz * c0x + wz * s0x) * radius;
        float x11 = dx * d1 + (rx * c1x + wx * s1x) * radius, y11 = dy * d1 + (ry * c1x + wy * s1x) * radius, z11 = dz * d1 + (rz * c1x + wz * s1x) * radius;
        float x01 = dx * d0 + (rx * c1x + wx * s1x) * radius, y01 = dy * d0 + (ry * c1x + wy * s1x) * radius, z01 = dz * d0 + (rz * c1x + wz * s1x) * radius;
        // u wraps the texture four times around the tube; v advances 0.1 per block along it.
        float u0 = (float) (a0 / (Math.PI * 2)) * 4f, u1 = (float) (a1 / (Math.PI * 2)) * 4f;
        float v0 = d0 * 0.1f, v1 = d1 * 0.1f;
        vQuad(c, m, x00, y00, z00, alpha, r, g, b, u0, v0, x10, y10, z10, alpha, r, g, b, u0, v1,
                x11, y11, z11, alpha, r, g, b, u1, v1, x01, y01, z01, alpha, r, g, b, u1, v0);
        vQuad(c, m, x01, y01, z01, alpha, r, g, b, u1, v0, x11, y11, z11, alpha, r, g, b, u1, v1,
                x10, y10, z10, alpha, r, g, b, u0, v1, x00, y00, z00, alpha, r, g, b, u0, v0);
    }

    // One side panel of a tube going straight down from y = -d0 to y = -d1.
    private static void tubeQuadY(VertexConsumer c, Matrix4f m, float d0, float d1, float radius,
                                  double a0, double a1, float alpha, float r, float g, float b) {
        // Same rejection as tubeQuad.
        if (radius < 0.03f || alpha <= 0.01f) return;
        float c0x = (float) Math.cos(a0), s0x = (float) Math.sin(a0);
        float c1x = (float) Math.cos(a1), s1x = (float) Math.sin(a1);
        float x00 = c0x * radius, z00 = s0x * radius;
        float x10 = c0x * radius, z10 = s0x * radius;
        float x11 = c1x * radius, z11 = s1x * radius;
        float x01 = c1x * radius, z01 = s1x * radius;
        // The tube runs downward, so distance d becomes y = -d.
        float y00 = -d0, y10 = -d1, y11 = -d1, y01 = -d0;
        float u0 = (float) (a0 / (Math.PI * 2)) * 4f, u1 = (float) (a1 / (Math.PI * 2)) * 4f;
        float v0 = d0 * 0.1f, v1 = d1 * 0.1f;
        vQuad(c, m, x00, y00, z00, alpha, r, g, b, u0, v0, x10, y10, z10, alpha, r, g, b, u0, v1,
                x11, y11, z11, alpha, r, g, b, u1, v1, x01, y01, z01, alpha, r, g, b, u1, v0);
        vQuad(c, m, x01, y01, z01, alpha, r, g, b, u1, v0, x11, y11, z11, alpha, r, g, b, u1, v1,
                x10, y10, z10, alpha, r, g, b, u0, v1, x00, y00, z00, alpha, r, g, b, u0, v0);
    }

    // Ring around the origin in the plane spanned by (rx,ry,rz) and (wx,wy,wz), inner radius 0.8 * rad.
    private static void ringPerp(VertexConsumer c, Matrix4f m, float rx, float ry, float rz,
                                 float wx, float wy, float wz, float rad, int segs, float a, float[] col) {
        if (a <= 0.02f || rad <= 0.12f) return;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            // Inner edge at 0.8 rad with 60% alpha, outer edge at rad with full alpha, both
            // windings drawn.
            float[] p00 = rp(rx, ry, rz, wx, wy, wz, rad * 0.8f, a0);
            float[] p01 = rp(rx, ry, rz, wx, wy, wz, rad * 0.8f, a1);
            float[] p10 = rp(rx, ry, rz, wx, wy, wz, rad, a0);
            float[] p11 = rp(rx, ry, rz, wx, wy, wz, rad, a1);
            float u0 = (float) i / segs * 3f, u1 = (float) (i + 1) / segs * 3f;
            vQuad(c, m, p00[0], p00[1], p00[2], a * 0.6f, col[0], col[1], col[2], u0, 1f,
                    p01[0], p01[1], p01[2], a * 0.6f, col[0], col[1], col[2], u1, 1f,
                    p11[0], p11[1], p11[2], a, col[0], col[1], col[2], u1, 0f,
                    p10[0], p10[1], p10[2], a, col[0], col[1], col[2], u0, 0f);
            vQuad(c, m, p10[0], p10[1], p10[2], a, col[0], col[1], col[2], u0, 0f,
                    p11[0], p11[1], p11[2], a, col[0], col[1], col[2], u1, 0f,
                    p01[0], p01[1], p01[2], a * 0.6f, col[0], col[1], col[2], u1, 1f,
                    p00[0], p00[1], p00[2], a * 0.6f, col[0], col[1], col[2], u0, 1f);
        }
    }

    /**
     * Point at radius rad and angle a in the plane of axes r and w, around the origin.
     */
    private static float[] rp(float rx, float ry, float rz, float wx, float wy, float wz, float rad, double a) {
        float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
        return new float[]{rx * ca * rad + wx * sa * rad, ry * ca * rad + wy * sa * rad, rz * ca * rad + wz * sa * rad};
    }

    // Thin ring around (cx,cy,cz) in the plane spanned by the two axes, inner radius 0.88 * radius.
    private static void ringThin(VertexConsumer c, Matrix4f m, float cx, float cy, float cz,
                                 float rx, float ry, float rz, float wx, float wy, float wz,
                                 float radius, int segs, float a, float[] col) {
        if (a <= 0.02f || radius <= 0.12f) return;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float ca0 = (float) Math.cos(a0), sa0 = (float) Math.sin(a0);
            float ca1 = (float) Math.cos(a1), sa1 = (float) Math.sin(a1);
            // Inner edge at 0.88 of the radius; e.g. radius 5 gives a band 0.6 wide.
            float[] p00 = {cx + (rx * ca0 + wx * sa0) * radius * 0.88f, cy + (ry * ca0 + wy * sa0) * radius * 0.88f, cz + (rz * ca0 + wz * sa0) * radius * 0.88f};
            float[] p01 = {cx + (rx * ca1 + wx * sa1) * radius * 0.88f, cy + (ry * ca1 + wy * sa1) * radius * 0.88f, cz + (rz * ca1 + wz * sa1) * radius * 0.88f};
            float[] p10 = {cx + (rx * ca0 + wx * sa0) * radius, cy + (ry * ca0 + wy * sa0) * radius, cz + (rz * ca0 + wz * sa0) * radius};
            float[] p11 = {cx + (rx * ca1 + wx * sa1) * radius, cy + (ry * ca1 + wy * sa1) * radius, cz + (rz * ca1 + wz * sa1) * radius};
            float u0 = (float) i / segs * 3f, u1 = (float) (i + 1) / segs * 3f;
            vQuad(c, m, p00[0], p00[1], p00[2], a * 0.6f, col[0], col[1], col[2], u0, 1f,
                    p01[0], p01[1], p01[2], a * 0.6f, col[0], col[1], col[2], u1, 1f,
                    p11[0], p11[1], p11[2], a, col[0], col[1], col[2], u1, 0f,
                    p10[0], p10[1], p10[2], a, col[0], col[1], col[2], u0, 0f);
            vQuad(c, m, p10[0], p10[1], p10[2], a, col[0], col[1], col[2], u0, 0f,
                    p11[0], p11[1], p11[2], a, col[0], col[1], col[2], u1, 0f,
                    p01[0], p01[1], p01[2], a * 0.6f, col[0], col[1], col[2], u1, 1f,
                    p00[0], p00[1], p00[2], a * 0.6f, col[0], col[1], col[2], u0, 1f);
        }
    }

    // Jagged radial cracks on a horizontal plane, narrowing towards their ends.
    private static void drawGroundCracks(VertexConsumer c, Matrix4f m, float cx, float cy, float cz, float radius,
                                         float a, float seed, float[] col1, float[] col2, int rays) {
        if (a <= 0.02f) return;
        for (int i = 0; i < rays; i++) {
            // Ray angle: even spacing plus a seed rotation and up to ±0.15 rad per ray.
            double ang = Math.PI * 2 * i / rays + seed * 0.26 + Math.sin(seed + i) * 0.15;
            // Ray length 62% to 100% of the radius; width at the center 0.22..0.46.
            double len = radius * (0.62 + 0.38 * hash01(seed * 7f + i * 3.1f));
            double w0 = 0.22 + hash01(seed * 11f + i * 5.7f) * 0.24;
            double x0 = cx, z0 = cz;
            double x1 = cx + (float) Math.cos(ang) * len;
            double z1 = cz + (float) Math.sin(ang) * len;
            int segs = 5;
            float px0 = (float) x0, pz0 = (float) z0;
            for (int s = 0; s < segs; s++) {
                float f = (float) (s + 1) / segs;
                float tx = (float) (x0 + (x1 - x0) * f);
                float tz = (float) (z0 + (z1 - z0) * f);
                // Each of the five joints jitters up to ±0.7 in x and z, the same amount whatever
                // the radius.
                float jx = tx + (hash01(seed * 17f + s * 9 + i * 7) - 0.5f) * 1.4f;
                float jz = tz + (hash01(seed * 19f + s * 11 + i * 9) - 0.5f) * 1.4f;
                // The width shrinks to 48% at the tip and the alpha to 68%; the wider halo pass
                // fades to 72%.
                float w = (float) (w0 * (1.0 - f * 0.52));
                boltSegment(c, m, px0, cy, pz0, jx, cy, jz, w, a * (1f - f * 0.32f), col1);
                boltSegment(c, m, px0, cy, pz0, jx, cy, jz, w * 2.1f, a * 0.3f * (1f - f * 0.28f), col2);
                // The jittered joint becomes the next segment's start, keeping the crack
                // connected.
                px0 = jx;
                pz0 = jz;
            }
        }
    }

    /**
     * Eight-ray version of drawGroundCracks.
     */
    private static void drawGroundCracks(VertexConsumer c, Matrix4f m, float cx, float cy, float cz, float radius,
                                         float a, float seed, float[] col1, float[] col2) {
        drawGroundCracks(c, m, cx, cy, cz, radius, a, seed, col1, col2, 8);
    }

    /**
     * Forwards every argument to billboardSoft unchanged.
     */
    private void billboardAdd(PoseStack ps, MultiBufferSource buf, float x, float y, float z, float s, float a,
                              float[] col) {
        billboardSoft(ps, buf, x, y, z, s, a, col);
    }

    // Camera-facing soft glow quad of size s centered at (x,y,z).
    private void billboardSoft(PoseStack ps, MultiBufferSource buf, float x, float y, float z, float s, float a,
                               float[] col) {
        // Skips faint or tiny glows.
        if (a <= 0.01f || s <= 0.05f) return;
        // Push, translate to the glow's center and rotate by this.f_114476_.m_253208_(), so the
        // quad spanned in the XY plane turns with that rotation; the pop restores the caller's
        // pose.
        ps.m_85836_();
        ps.m_252880_(x, y, z);
        ps.m_252781_(this.f_114476_.m_253208_());
        Matrix4f m = ps.m_85850_().m_252922_();
        VertexConsumer c = buf.m_6299_(GLOW);
        // h is half of s, so s is the full side length.
        float h = s * 0.5f;
        vQuad(c, m, -h, -h, 0f, a, col[0], col[1], col[2], 0f, 0f,
                h, -h, 0f, a, col[0], col[1], col[2], 1f, 0f,
                h, h, 0f, a, col[0], col[1], col[2], 1f, 1f,
                -h, h, 0f, a, col[0], col[1], col[2], 0f, 1f);
        ps.m_85849_();
    }

    // Flat horizontal annulus at height yOff.
    private static void drawBand(VertexConsumer c, Matrix4f m, float yOff, float outer, float inner, int segs,
                                 float alpha, float[] col) {
        // Skips faint bands and outer radii of 0.2 or less or inner radii of 0.05 or less; the
        // inner edge is drawn at 60% alpha.
        if (alpha <= 0.01f || outer <= 0.2f || inner <= 0.05f) return;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float[] o0 = {(float) Math.cos(a0) * outer, yOff, (float) Math.sin(a0) * outer};
            float[] o1 = {(float) Math.cos(a1) * outer, yOff, (float) Math.sin(a1) * outer};
            float[] i0 = {(float) Math.cos(a0) * inner, yOff, (float) Math.sin(a0) * inner};
            float[] i1 = {(float) Math.cos(a1) * inner, yOff, (float) Math.sin(a1) * inner};
            float u0 = (float) i / segs * 3f, u1 = (float) (i + 1) / segs * 3f;
            vQuad(c, m, o0[0], o0[1], o0[2], alpha, col[0], col[1], col[2], u0, 0f,
                    o1[0], o1[1], o1[2], alpha, col[0], col[1], col[2], u1, 0f,
                    i1[0], i1[1], i1[2], alpha * 0.6f, col[0], col[1], col[2], u1, 1f,
                    i0[0], i0[1], i0[2], alpha * 0.6f, col[0], col[1], col[2], u0, 1f);
            vQuad(c, m, i0[0], i0[1], i0[2], alpha * 0.6f, col[0], col[1], col[2], u0, 1f,
                    i1[0], i1[1], i1[2], alpha * 0.6f, col[0], col[1], col[2], u1, 1f,
                    o1[0], o1[1], o1[2], alpha, col[0], col[1], col[2], u1, 0f,
                    o0[0], o0[1], o0[2], alpha, col[0], col[1], col[2], u0, 0f);
        }
    }

    // Rim-lit sphere around (0,cy,0).
    private void drawShell(VertexConsumer c, Matrix4f m, Vec3 center, float cy, float rad, float a, float r, float g,
                           float b, float base, float rimW, int lat, int lon) {
        // Skips faint or tiny shells; without a camera position no rim alpha can be computed, so
        // nothing is drawn.
        if (a <= 0.01f || rad <= 0.15f) return;
        Vec3 cam;
        try {
            cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        } catch (Exception e) {
            return;
        }
        for (int j = 0; j < lat; j++) {
            // Latitude from 0 to π covers the full sphere; each patch is drawn in both windings.
            double th0 = Math.PI * j / lat, th1 = Math.PI * (j + 1) / lat;
            for (int i = 0; i < lon; i++) {
                double ph0 = Math.PI * 2 * i / lon, ph1 = Math.PI * 2 * (i + 1) / lon;
                float[] q00 = ballPoint(rad, cy, th0, ph0);
                float[] q10 = ballPoint(rad, cy, th0, ph1);
                float[] q11 = ballPoint(rad, cy, th1, ph1);
                float[] q01 = ballPoint(rad, cy, th1, ph0);
                float a00 = ballAlpha(cam, center, cy, q00, rad, a, base, rimW);
                float a10 = ballAlpha(cam, center, cy, q10, rad, a, base, rimW);
                float a11 = ballAlpha(cam, center, cy, q11, rad, a, base, rimW);
                float a01 = ballAlpha(cam, center, cy, q01, rad, a, base, rimW);
                float u0 = (float) i / lon * 2f, u1 = (float) (i + 1) / lon * 2f;
                float v0 = (float) j / lat, v1 = (float) (j + 1) / lat;
                vQuad(c, m, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0,
                        q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1);
                vQuad(c, m, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1,
                        q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0);
            }
        }
    }

    /**
     * Coarse 6 × 10 version of drawShell.
     */
    private void drawShell(VertexConsumer c, Matrix4f m, Vec3 center, float cy, float rad, float a, float r, float g,
                           float b, float base, float rimW) {
        drawShell(c, m, center, cy, rad, a, r, g, b, base, rimW, 6, 10);
    }

    // Rim-lit upper half-ellipsoid with horizontal radius rad and height h.
    private void drawDomeCap(VertexConsumer c, Matrix4f m, Vec3 center, float rad, float h, float a, float r, float g,
                             float b, int lat, int lon) {
        if (a <= 0.01f || rad <= 0.15f) return;
        Vec3 cam;
        try {
            cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        } catch (Exception e) {
            return;
        }
        for (int j = 0; j < lat; j++) {
            // Latitude only reaches π/2, so only the upper half is built; base 0.03 and rim weight
            // 0.5 are fixed for all domes.
            double th0 = (Math.PI / 2) * j / lat, th1 = (Math.PI / 2) * (j + 1) / lat;
            for (int i = 0; i < lon; i++) {
                double ph0 = Math.PI * 2 * i / lon, ph1 = Math.PI * 2 * (i + 1) / lon;
                float[] q00 = domePoint(rad, h, th0, ph0);
                float[] q10 = domePoint(rad, h, th0, ph1);
                float[] q11 = domePoint(rad, h, th1, ph1);
                float[] q01 = domePoint(rad, h, th1, ph0);
                float a00 = ballAlpha(cam, center, 0f, q00, rad, a, 0.03f, 0.5f);
                float a10 = ballAlpha(cam, center, 0f, q10, rad, a, 0.03f, 0.5f);
                float a11 = ballAlpha(cam, center, 0f, q11, rad, a, 0.03f, 0.5f);
                float a01 = ballAlpha(cam, center, 0f, q01, rad, a, 0.03f, 0.5f);
                float u0 = (float) i / lon * 2f, u1 = (float) (i + 1) / lon * 2f;
                float v0 = (float) j / lat, v1 = (float) (j + 1) / lat;
                vQuad(c, m, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0,
                        q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1);
                vQuad(c, m, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1,
                        q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0);
            }
        }
    }

    /**
     * Coarse 3 × 14 version of drawDomeCap.
     */
    private void drawDomeCap(VertexConsumer c, Matrix4f m, Vec3 center, float rad, float h, float a, float r, float g,
                             float b) {
        drawDomeCap(c, m, center, rad, h, a, r, g, b, 3, 14);
    }

    /**
     * Sphere point at polar angle th from +Y and azimuth ph, lifted by cy.
     */
    private static float[] ballPoint(float r, float cy, double th, double ph) {
        return new float[]{(float) (Math.sin(th) * Math.cos(ph)) * r, (float) Math.cos(th) * r + cy,
                (float) (Math.sin(th) * Math.sin(ph)) * r};
    }

    /**
     * Ellipsoid point with horizontal radius r and vertical radius h; th 0 is the top.
     */
    private static float[] domePoint(float r, float h, double th, double ph) {
        float ring = (float) Math.sin(th);
        return new float[]{(float) Math.cos(ph) * ring * r, (float) Math.cos(th) * h, (float) Math.sin(ph) * ring * r};
    }

    // Rim factor for a surface point: base + rimW, scaled up where the view ray grazes the surface.
    private static float ballAlpha(Vec3 cam, Vec3 cen, float cy, float[] loc, float rad, float a, float base,
                                   float rimW) {
        // Offset from the sphere center; subtracting cy removes the lift that ballPoint added.
        float ox = loc[0], oy = loc[1] - cy, oz = loc[2];
        double wx = cen.f_82479_ + ox - cam.f_82479_;
        double wy = cen.f_82480_ + oy - cam.f_82480_;
        double wz = cen.f_82481_ + oz - cam.f_82481_;
        double dist = Math.sqrt(wx * wx + wy * wy + wz * wz);
        if (dist < 1e-4 || rad < 1e-4) return 0f;
        // |cos| between the view vector and the outward direction, treating the offset as having
        // length rad.
        double dot = Math.abs((wx * ox + wy * oy + wz * oz) / (dist * rad));
        float rim = (float) (1.0 - dot);
        // E.g. base 0.16 and rimW 0.7 give 0.16 a where the surface faces the camera and 0.86 a at
        // the silhouette.
        return a * (base + rimW * rim * rim);
    }

    // Fades in over `ramp` ticks, holds, then fades out over the last 32% of the lifetime.
    private static float oneShotAlpha(float t, int life, float ramp) {
        // Fade-out starts at 68% of life; e.g. life 30 fades from t 20.4, so t 25 gives 5 / 9.6 ≈
        // 0.52.
        float fadeStart = life * 0.68f;
        float a;
        // Ramp-in: with ramp 0.8, t 0.4 gives 0.5.
        if (t < ramp) {
            a = t / ramp;
        } else if (t < fadeStart) {
            a = 1f;
        } else {
            // A divisor of at least 1 keeps very short lifetimes from dividing by a tiny fade
            // window.
            a = Math.max(0f, (life - t) / Math.max(1f, life - fadeStart));
        }
        return Math.max(0f, Math.min(1f, a));
    }

    // Fades in over 3 ticks and out over the last 12 ticks.
    private static float followAlpha(float t, int life) {
        float rem = life - t;
        // E.g. life 100: t 1.5 gives 0.5, and t 94 leaves 6 ticks and gives 0.5; for lifetimes
        // under 15 the two ramps overlap and the smaller value wins.
        float a = t < 3f ? t / 3f : 1f;
        if (rem < 12f) {
            a = Math.min(a, Math.max(0f, rem / 12f));
        }
        return Math.max(0f, Math.min(1f, a));
    }

    /**
     * Slow flicker between 0.56 and 1.0 at 2.6 rad per tick, phase-shifted by the seed.
     */
    private static float flick(float t, float seed) {
        return 0.78f + 0.22f * (float) Math.sin(t * 2.6f + seed * 1.4f);
    }

    // Pseudo-random value in [0, 1) from a float seed.
    private static float hash01(float n) {
        float x = (float) Math.sin(n * 127.1f) * 43758.547f;
        // Subtracting the floor keeps only the fractional part, in 0..1 even when the product is
        // negative.
        return x - (float) Math.floor(x);
    }

    /**
     * Writes four vertices in argument order, each with its own position through m, color, alpha
     * and uv, plus the shared OverlayTexture.f_118083_ value, FULL_BRIGHT and a fixed (0, 1, 0)
     * vector; callers build double-sided faces by calling it twice in reverse order.
     */
    private static void vQuad(VertexConsumer c, Matrix4f m,
                              float x0, float y0, float z0, float a0, float r0, float g0, float b0, float u0, float v0,
                              float x1, float y1, float z1, float a1, float r1, float g1, float b1, float u1, float v1,
                              float x2, float y2, float z2, float a2, float r2, float g2, float b2, float u2, float v2,
                              float x3, float y3, float z3, float a3, float r3, float g3, float b3, float u3, float v3) {
        c.m_252986_(m, x0, y0, z0).m_85950_(r0, g0, b0, a0).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(r1, g1, b1, a1).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(r2, g2, b2, a2).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(r3, g3, b3, a3).m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(ConquerorVisualEntity e) {
        // Returns a new ResourceLocation for the white texture on each call; the drawing itself
        // binds textures through WHITE, GLOW and the MpvRenderTypes types.
        return new ResourceLocation("minepiecevisuals", "textures/common/white.png");
    }
}
