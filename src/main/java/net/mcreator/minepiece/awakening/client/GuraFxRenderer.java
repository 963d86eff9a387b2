/*
 * Draws the Gura awakening's ice effects each frame as a function of the effect time t, choosing
 * phases by time window. The charge runs before t 45, the pane from 45 to 105, the cone from 45 to
 * 65 and the fissure from 46 to 139, with the pane and fissure needing paneBuilt, while ground
 * waves are checked every frame. Each phase reads precomputed geometry from the entity (shards,
 * radials, ring lines, fissure paths, waves) and emits procedural meshes through FxMesh into
 * layers taken from the Painter. The renderer holds only constant colours, so phases stay
 * independent and may overlap.
 */
package net.mcreator.minepiece.awakening.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.awakening.AwakeningFx;
import net.mcreator.minepiece.awakening.GuraAwakeningVfxEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Procedural ice effects for the Gura awakening:
 *
 * <ol>
 *   <li><b>Charge</b> – layered ice orb at the fist with contracting rings and
 *       orbiting facets.</li>
 *   <li><b>Pane</b> – facet pane with growing radial bars and rings, then the
 *       facets burst outward with a flash.</li>
 *   <li><b>Shockwave</b> – rime cone along the gaze with tube walls and torus
 *       rims at its front.</li>
 *   <li><b>Fissure</b> – glowing cracks growing along the fissure paths and
 *       fading slowly.</li>
 *   <li><b>Wave</b> – expanding ground rings, rim torus and dome, leaving ice
 *       cracks behind.</li>
 * </ol>
 */
public class GuraFxRenderer extends AwakeningVfxRenderer<GuraAwakeningVfxEntity> {

    /**
     * Vertical axis used for the ground-wave tubes and rims, which always lie flat regardless of
     * gaze direction.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * Shared opaque colour tables; per-draw transparency is passed as a separate alpha argument on
     * each mesh call.
     */
    private static final float[] ICE = FxMesh.col(0xBFEFFF, 1f);
    private static final float[] WHITE_C = FxMesh.col(0xFFFFFF, 1f);
    private static final float[] CYAN = FxMesh.col(0x5ED8FF, 1f);
    private static final float[] DEEP = FxMesh.col(0x1E6FB8, 1f);

    public GuraFxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    protected void paint(GuraAwakeningVfxEntity e, float t, float pt, PoseStack ps, Painter P, Vec3 cam) {
        // The charge stops exactly where the pane and cone begin at t 45, so the handover has no
        // empty frame.
        if (t < 45f) charge(e, t, P);
        if (e.paneBuilt && t >= 45f
                && t < 105f) pane(e, t, P);
        if (t >= 45f && t < 65f) shockCone(e, t, P);
        if (e.paneBuilt && t >= 46f
                && t < 139f) fissure(e, t, P);
        // Waves have no global window; each wave is filtered by its own birth time inside waves().
        waves(e, e.m_9236_(), t, P);
    }

    /** Core orb, shells, orbiting facets and contracting rings. */
    private void charge(GuraAwakeningVfxEntity e, float t, Painter P) {
        Vec3 f = e.fist();
        Vec3 d = e.dir();
        // p is charge progress from 0 to 1, so the orb radius R grows from about 0.28 to about
        // 0.88, plus a small 0.06 wobble.
        double p = t / 45.0;
        double R = 0.28 + 0.6 * p + 0.06 * Math.sin(t * 0.7);
        var w = P.add(FxRenderTypes.WHITE);
        FxMesh.sphere(w, f, R * 0.55, 14, 20, WHITE_C, 1f, 0, 0, 0, 1f, 0, 0, 0);
        FxMesh.sphere(w, f, R, 18, 28, ICE, 0.85f, -2.2, 0, 0, 1f, 0.06 * p, 7, t);
        FxMesh.sphere(w, f, R * 1.7, 14, 22, CYAN, 0.35f, -3.0, 0, 0, 1f, 0.1 * p, 5, t * 1.3f);
        FxMesh.sphere(w, f, R * 3.2, 12, 18, DEEP, (float) (0.08 + 0.12 * p), 1.8, 0, 0, 1f, 0, 0, 0);

        // Rings contracting into the orb.
        for (int i = 0; i < 2; i++) {
            // u is a sawtooth with a 9-tick period and the second ring is offset by half a period;
            // its alpha sin(u·π)·0.9 is 0 at both ends and peaks at 0.9 mid-cycle, hiding the jump
            // when u wraps.
            double u = (t + i * 4.5) % 9.0 / 9.0;
            FxMesh.torus(w, f, d, Mth.m_14139_(u, 4.0, 0.5), 0.045, 40, 5,
                    i == 0 ? ICE : CYAN, (float) (Math.sin(u * Math.PI) * 0.9), 0f, 1f);
        }
        // Orbiting, tumbling ice facets.
        for (int i = 0; i < 6; i++) {
            // Six facets spaced π/3 apart cover the full circle and share one rotation speed.
            double a = t * 0.38 + i * Math.PI / 3.0;
            double rr = R + 0.55 + 0.1 * Math.sin(t * 0.2 + i);
            // b[0] and b[1] span the plane across the gaze, so the facets orbit around the fist
            // direction d.
            Vec3[] b = AwakeningFx.basis(d);
            Vec3 c = f.m_82549_(b[0].m_82490_(Math.cos(a) * rr)).m_82549_(b[1].m_82490_(Math.sin(a) * rr))
                    .m_82549_(d.m_82490_(Math.sin(t * 0.3 + i) * 0.25));
            // The tumble axis depends only on the index i, so each facet spins about its own fixed
            // axis.
            Vec3 ax = new Vec3(Math.sin(i * 1.7), Math.cos(i * 2.3), Math.sin(i * 0.9 + 1))
                    .m_82541_();
            // The triangle is defined around the origin, then rotated and moved to its orbit point
            // c.
            Vec3[] tri = {new Vec3(0.2, -0.12, 0), new Vec3(-0.15, -0.12, 0.08),
                    new Vec3(0.02, 0.24, -0.05)};
            for (int q = 0; q < 3; q++)
                tri[q] = c.m_82549_(FxMesh.rotate(tri[q], ax, t * 0.35 + i));
            FxMesh.poly(w, tri, ICE, 0.55f);
            FxMesh.polyEdges(w, tri, 0.03, WHITE_C, 0.95f);
        }
    }

    /** The transparent facet pane: growth, then dissolve burst. */
    private void pane(GuraAwakeningVfxEntity e, float t, Painter P) {
        float dt = t - 45f;
        var w = P.add(FxRenderTypes.WHITE);
        Vec3 c = e.paneCenter();

        // The build phase spans dt 0 to 9 while f saturates at dt 8; the dissolve branch therefore
        // starts at tt 1, so shards with delay under 1 are already moving on its first frame.
        if (dt < 9f) {
            // --- Build: facets fade in, radials and rings grow out ---
            double f = Mth.m_14036_(dt / 8f, 0, 1);
            float k = (float) FxMesh.smooth(dt / 2.0);
            for (var s : e.shards) {
                Vec3[] v = new Vec3[s.local.length];
                // Shard vertices are the shard centre plus its local offsets, rebuilt each frame
                // without touching the stored arrays.
                for (int i = 0; i < v.length; i++) v[i] = s.center.m_82549_(s.local[i]);
                FxMesh.poly(w, v, ICE, 0.14f * k);
            }
            // Shrinking bloom at the pane center.
            FxMesh.sphere(w, c, 1.6 * (1 - f) + 0.4, 12, 18, WHITE_C, (float) (1 - f * 0.7), 1.6, 0, 0, 1f,
                    0, 0, 0);
            for (var line : e.radials) {
                List<Vec3> part = AwakeningFx.partial(line, f);
                // Early in growth partial() can yield fewer than two points, which is too few for
                // a ribbon, so the line is skipped.
                if (part.size() < 2) continue;
                FxMesh.ribbon(w, part, 0.5, 0.22, CYAN, CYAN, 0.45f, false, 0, 0);
                FxMesh.ribbon(w, part, 0.15, 0.07, WHITE_C, ICE, 1f, false, 0, 0);
            }
            for (int k2 = 0; k2 < e.ringLines.size(); k2++) {
                // Ring k2 reads RINGS[k2 + 1], so RINGS needs at least one more entry than
                // ringLines; for an entry of 5.25, need is 0.5 and the ring appears at f 0.425 (dt
                // 3.4), fading in over the next 0.2 of f.
                double need = GuraAwakeningVfxEntity.RINGS[k2 + 1]
                        / 10.5;
                if (f < need * 0.85) continue;
                float a = (float) FxMesh.smooth((f - need * 0.85) / 0.2);
                FxMesh.ribbon(w, e.ringLines.get(k2), 0.32, 0.32, CYAN, CYAN, 0.35f * a, false, 0, 0);
                FxMesh.ribbon(w, e.ringLines.get(k2), 0.09, 0.09, WHITE_C, WHITE_C, 0.9f * a, false, 0, 0);
            }
            // Returning here keeps the build and dissolve drawing mutually exclusive.
            return;
        }

        // --- Dissolve: facets burst outward with arcing trajectories ---
        float tt = dt - 8f;
        for (var s : e.shards) {
            // st is time since this shard's release; before its delay the shard stays in place
            // with thicker edges.
            float st = tt - (float) s.delay;
            if (st < 0) {
                Vec3[] v = new Vec3[s.local.length];
                for (int i = 0; i < v.length; i++) v[i] = s.center.m_82549_(s.local[i]);
                FxMesh.poly(w, v, ICE, 0.16f);
                FxMesh.polyEdges(w, v, 0.12, WHITE_C, 0.9f);
                continue;
            }
            float life = 42f;
            // Alpha falls linearly over 42 ticks, for example st 21 gives a 0.5, and the shard
            // vanishes at st 42.
            float a = 1f - st / life;
            if (a <= 0) continue;
            // travel slows to zero near st 41.7, reaching about 20.8 times vel; the drop term adds
            // a fall of 1.8 at st 20.
            double travel = st * (1.0 - 0.012 * st); // decelerating burst
            Vec3 pos = s.center.m_82549_(s.vel.m_82490_(travel)).m_82520_(0, -0.0045 * st * st, 0);
            Vec3[] v = new Vec3[s.local.length];
            for (int i = 0; i < v.length; i++)
                v[i] = pos.m_82549_(FxMesh.rotate(s.local[i], s.axis, s.spin * st));
            FxMesh.poly(w, v, ICE, 0.55f * a);
            FxMesh.polyEdges(w, v, 0.1, WHITE_C, a);
        }
        // The residual flash where the pane was.
        if (tt < 10f) {
            // Over tt 0 to 10 the outer flash grows from radius 2 to 20 and the inner shell from 0
            // to 21, both fading to zero alpha.
            FxMesh.sphere(w, c, 2.0 + tt * 1.8, 20, 28, WHITE_C,
                    (float) (1 - tt / 10.0), 1.5, 0, 0, 1f, 0, 0, 0);
            FxMesh.sphere(w, c, tt * 2.1, 24, 36, ICE, (float) (0.7 * (1 - tt / 10.0)), -2.4, 0, 0, 1f, 0, 0, 0);
        }
    }

    /** The frozen cone: rime walls, frost front and rims. */
    private void shockCone(GuraAwakeningVfxEntity e, float t, Painter P) {
        float dt = t - 45f;
        // di indexes shockReach in integer steps clamped to 0..13; the fractional part of dt times
        // 2.6 fills in between steps until dt 14, so dt 3.5 gives shockReach(3) + 1.3.
        int di = Mth.m_14045_((int) dt, 0, 13);
        double reach = e.shockReach(di) + (dt < 14 ? (dt - di) * 2.6 : 0);
        // The fade input (dt - 12) / 8 starts at dt 12, and the cone window closes at dt 20.
        float k = (float) (1 - FxMesh.smooth((dt - 14f + 2f)
                / 8.0));
        Vec3 eye = e.eye();
        Vec3 d = e.dir();
        // The cone mouth widens with reach, so reach 20 gives r1 6.9.
        double r1 = 2.5 + 0.22 * reach;
        var rp = P.add(FxRenderTypes.RIPPLE);
        FxMesh.tube(rp, eye, d, reach, 2.5, r1, 40, 6, FxMesh.col(0xBFEFFF, 0.05f),
                FxMesh.col(0xBFEFFF, 0.7f), 0.8f * k, -1.0, 0f, -t * 0.15f, 6f, (float) (reach * 0.15), 0,
                0f);
        FxMesh.tube(rp, eye, d, reach * 0.92, 2.1, r1 * 0.8, 32, 4, FxMesh.col(0x5ED8FF, 0.05f),
                FxMesh.col(0x5ED8FF, 0.6f), 0.6f * k, -1.4, 0.5f, -t * 0.22f, 5f, (float) (reach * 0.12), 0,
                0f);

        var w = P.add(FxRenderTypes.WHITE);
        Vec3 fc = eye.m_82549_(d.m_82490_(reach));
        FxMesh.torus(w, fc, d, r1, 0.28, 48, 6, WHITE_C, k, 0f, 1f);
        // The second rim sits 1.2 behind the front along the gaze at 90 % of the radius.
        FxMesh.torus(w, fc.m_82546_(d.m_82490_(1.2)), d, r1 * 0.9, 0.16, 48, 6, CYAN, 0.8f * k, 0f, 1f);
        FxMesh.sphere(w, fc, r1 * 0.55, 16, 24, ICE, 0.18f * k, 2.0, 0, 0, 1f, 0, 0, 0);
    }

    /** Glowing cracks growing along the fissure paths; branches start later. */
    private void fissure(GuraAwakeningVfxEntity e, float t, Painter P) {
        if (e.fissure.isEmpty()) return;
        float dt = t - 45f;
        // The main crack reaches full length after 14 ticks.
        double f = Mth.m_14036_(dt / 14f, 0, 1);
        // Fading begins at dt 42 and spans 50 ticks, past the t 139 cutoff at dt 94.
        float fade = (float) (1 - FxMesh.smooth((dt - 14f - 28f)
                / 50.0));
        if (fade <= 0) return;
        float flick = 0.85f + 0.15f * Mth.m_14031_(t * 1.3f);
        var w = P.add(FxRenderTypes.WHITE);
        for (int i = 0; i < e.fissure.size(); i++) {
            // Branch i starts when the main crack reaches i/7 and stretches the remaining progress
            // to 0..1; for i 2, f 0.643 gives lf 0.5.
            double bf = i == 0 ? 0 : i / 7.0;
            double lf = i == 0 ? f : Mth.m_14008_((f - bf) / (1.0 - bf), 0, 1);
            List<Vec3> part = AwakeningFx.partial(e.fissure.get(i), lf);
            if (part.size() < 2) continue;
            // Branch ribbons are 60 % of the main crack's width.
            double wd = i == 0 ? 1.0 : 0.6;
            FxMesh.ribbon(w, part, wd * 2.4, wd * 1.2, CYAN, DEEP, 0.5f * fade * flick, true, 0, 0);
            FxMesh.ribbon(w, part, wd * 0.9, wd * 0.5, WHITE_C, ICE, 0.95f * fade * flick, true, 0, 0);
        }
    }

    /** Expanding ground shockwaves with rings and crack webs. */
    private void waves(GuraAwakeningVfxEntity e, Level l, float t, Painter P) {
        if (e.waves.isEmpty()) return;
        // Both passes walk the same snapshot copy of e.waves.
        List<GuraAwakeningVfxEntity.Wave> list = new ArrayList<>(e.waves);
        var rp = P.add(FxRenderTypes.RIPPLE);
        for (var wv : list) {
            float age = t - wv.birth;
            // Rings live for 11 ticks and waves not yet born are skipped.
            if (age < 0 || age >= 11f) continue;
            // The radius grows 2.2 per tick, from 2.2 to 24.2 at age 10, while k drops linearly
            // from 1 to about 0.36.
            double rad = (age + 1f) * 2.2;
            float k = 1f - age / 11f * 0.7f;
            Vec3 c = wv.center;
            FxMesh.tube(rp, c.m_82520_(0, 0.1, 0), UP, 2.6, rad, rad, 72, 1, FxMesh.col(0xDFF6FF, 0.9f),
                    FxMesh.col(0x5ED8FF, 0.0f), k, 0.0, 0f, -t * 0.1f, 16f, 1f, 0, 0f);
            FxMesh.tube(rp, c.m_82520_(0, 0.1, 0), UP, 1.6, rad - 1.4, rad - 1.4, 64, 1,
                    FxMesh.col(0x5ED8FF, 0.7f), FxMesh.col(0x5ED8FF, 0.0f), k * 0.8f, 0.0, 0.3f, -t * 0.13f,
                    14f, 1f, 0, 0f);
        }
        var w = P.add(FxRenderTypes.WHITE);
        for (var wv : list) {
            float age = t - wv.birth;
            // Waves past the ring window still fall through to draw their lingering crack web.
            if (age < 0) continue;
            if (age < 11f) {
                double rad = (age + 1f) * 2.2;
                float k = 1f - age / 11f * 0.7f;
                FxMesh.torus(w, wv.center.m_82520_(0, 0.25, 0), UP, rad, 0.24, 64, 5, WHITE_C, k, 0f, 1f);
                FxMesh.sphere(w, wv.center, rad * 0.98, 20, 36, ICE,
                        0.35f * (1f - age / 11f), -2.8, 0, 0, 1f, 0, 0, 0);
            }
            // Crack web, growing as the front passes and fading afterwards.
            double g = Mth.m_14008_(age / 9.0, 0, 1);
            float fade = (float) (1 - FxMesh.smooth((age - 12f)
                    / 16.0));
            if (fade <= 0) continue;
            for (var path : wv.cracks) {
                List<Vec3> part = AwakeningFx.partial(path, g);
                if (part.size() < 2) continue;
                FxMesh.ribbon(w, part, 0.8, 0.3, CYAN, DEEP, 0.5f * fade, true, 0, 0);
                FxMesh.ribbon(w, part, 0.28, 0.12, WHITE_C, ICE, 0.95f * fade, true, 0, 0);
            }
        }
    }
}
