/*
 * Draws one awakening effect entity each frame in layers keyed to its elapsed tick t: a storm
 * sheet over the aim point, a rune seal on the ground, target warnings, a wreath around the owner,
 * the bolts, and the thunder pillar. Each layer builds a visibility factor from a fade-in window
 * and a fade-out window on t, and passes it as alpha to FxMesh primitives through pens taken from
 * the Painter. All state comes from the entity: smoothAim, warns, bolts, pillarStart and
 * pillarPos. The warns and bolts lists are copied before they are iterated.
 */
package net.mcreator.minepiece.awakening.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.awakening.AwakeningFx;
import net.mcreator.minepiece.awakening.GoroAwakeningVfxEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Goro awakening: a storm sheet above the aim point, a rune seal on the ground,
 * target warnings, a ring of lightning around the owner, the thunder bolts and the thunder pillar.
 */
public class GoroFxRenderer extends AwakeningVfxRenderer<GoroAwakeningVfxEntity> {

    /**
     * Shared vertical axis for the horizontal storm quads, the seal tube, the pillar tubes and the
     * ground ring.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private static final float[] BLUE = FxMesh.col(0x4FA8FF, 1.0f);
    private static final float[] LIGHT = FxMesh.col(0xBFE6FF, 1.0f);
    private static final float[] WHITE_C = FxMesh.col(0xFFFFFF, 1.0f);
    private static final float[] VIOLET = FxMesh.col(0x8A6CFF, 1.0f);
    private static final float[] DEEP = FxMesh.col(0x1B3C9A, 1.0f);

    public GoroFxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    protected void paint(GoroAwakeningVfxEntity e, float t, float pt, PoseStack ps, Painter P, Vec3 cam) {
        // The level is needed only by seal and warns, which lay decals onto the ground.
        Level l = e.m_9236_();

        storm(e, t, P);
        // This window covers the seal's own fades, which are fully out by tick 122.
        if (t >= 8 && t < 124) seal(e, l, t, P);
        warns(e, l, t, P);
        Entity owner = e.getOwner();
        // The wreath needs a live owner to follow. Its grow starts at 35 and its fade ends at 135,
        // matching this window.
        if (owner != null && t >= 35 && t < 135) halo(e, owner, t, pt, P);
        bolts(e, t, P);
        // A negative pillarStart means no pillar yet. 42 ticks matches the pillar's fade, which
        // reaches zero at dt 42.
        if (e.pillarStart >= 0 && t - e.pillarStart < 42f) pillar(e, t, P);
    }

    // ---------------------------------------------------------------- storm sheet

    private void storm(GoroAwakeningVfxEntity e, float t, Painter P) {
        // The fade-out argument reaches 1 at tick 133, so nothing visible is lost by stopping
        // here.
        if (t < 3 || t > 133) return;
        // A near-zero smoothAim (below 1.0E-3) counts as unset, so the storm centres on the entity
        // itself instead.
        Vec3 c = e.smoothAim.m_82556_() < 1.0E-3 ? e.m_20182_() : e.smoothAim;
        float in = (float) FxMesh.smooth((t - 3) / 28.0);
        float out = (float) (1.0 - FxMesh.smooth((t - 113) / 20.0));
        // The fade-in argument runs 0 to 1 over ticks 3 to 31, and the fade-out argument does the
        // same over ticks 113 to 133.
        float vis = in * out;
        // The radius factor starts at 0.4 and heads toward 1 as t/30 reaches 1, giving a full
        // radius of 24.8. At t=3 the argument is only 0.1.
        double R = 24.8 * (0.4 + 0.6 * FxMesh.smooth(t / 30.0));
        double h = 24.0;

        // Brightness follows the freshest bolt. For example, a bolt with life 10 at age 2 gives
        // 0.9*0.8=0.72. With no bolts the floor of 0.15 holds.
        float glow = 0.15f;
        for (GoroAwakeningVfxEntity.Bolt b : e.bolts)
            glow = Math.max(glow, 0.9f * (1f - (t - b.birth) / b.life));

        // Three dark alpha-blended layers are stacked upward, each smaller than the one below and
        // spinning opposite to its neighbour.
        FxMesh.Pen a = P.alpha(FxRenderTypes.STORM);
        FxMesh.texQuad(a, c.m_82520_(0, h, 0), UP, R, t * 0.012, FxMesh.col(0x0A0E22, 1.0f), 0.92f * vis);
        FxMesh.texQuad(a, c.m_82520_(0, h + 1.6, 0), UP, R * 0.82, -t * 0.017, FxMesh.col(0x141A38, 1.0f), 0.75f * vis);
        FxMesh.texQuad(a, c.m_82520_(0, h + 3.1, 0), UP, R * 0.58, t * 0.024, FxMesh.col(0x1C2448, 1.0f), 0.60f * vis);

        // Additive layers sit just below the dark sheet and scale with glow, so the cloud flashes
        // while a bolt is fresh.
        FxMesh.Pen g = P.add(FxRenderTypes.STORM);
        FxMesh.texQuad(g, c.m_82520_(0, h - 0.4, 0), UP, R * 0.96, t * 0.012 + 0.4, FxMesh.col(0x3A78FF, 1.0f),
                (0.12f + 0.50f * glow) * vis);
        FxMesh.texQuad(g, c.m_82520_(0, h - 0.9, 0), UP, R * 0.60, -t * 0.020, FxMesh.col(0xBFE6FF, 1.0f),
                (0.06f + 0.45f * glow) * vis);
    }

    // ----------------------------------------------------------------- ground seal

    private void seal(GoroAwakeningVfxEntity e, Level l, float t, Painter P) {
        Vec3 z = e.smoothAim;
        // Unlike storm, the seal has no fallback position and is skipped entirely until an aim
        // exists.
        if (z.m_82556_() < 1.0E-3) return;
        // Fades in over ticks 8 to 18 and out over ticks 106 to 122.
        float in = (float) FxMesh.smooth((t - 8) / 10.0);
        float out = (float) (1.0 - FxMesh.smooth((t - 106) / 16.0));
        float vis = in * out;

        FxMesh.Pen p = P.add(FxRenderTypes.RUNE_THUNDER);
        // Three concentric decals with radii 17.28, 8.96 and 3.52, each spinning at its own rate
        // and direction.
        FxMesh.groundDecal(p, l, z, 17.28, t * 0.012, FxMesh.col(0x4C9CFF, 1.0f), 0.85f * vis, 0.06);
        FxMesh.groundDecal(p, l, z, 8.96, -t * 0.020, FxMesh.col(0xBFE6FF, 1.0f), 0.75f * vis, 0.08);
        FxMesh.groundDecal(p, l, z, 3.52, t * 0.035, FxMesh.col(0xFFFFFF, 1.0f), 0.80f * vis, 0.10);

        FxMesh.Pen w = P.add(FxRenderTypes.ELECTRIC);
        // Electric tube sunk half a block below the aim, whose end colour has zero alpha.
        FxMesh.tube(w, z.m_82520_(0, -0.5, 0), UP, 5.5, 16, 16, 80, 1, FxMesh.col(0x4FA8FF, 0.9f), FxMesh.col(0x4FA8FF, 0f),
                0.55f * vis, 0, t * 0.012f, -t * 0.020f, 16, 1, 0, 0);
    }

    // -------------------------------------------------------------- reticle warns

    private void warns(GoroAwakeningVfxEntity e, Level l, float t, Painter P) {
        if (e.warns.isEmpty()) return;
        FxMesh.Pen p = P.add(FxRenderTypes.TARGET);
        for (GoroAwakeningVfxEntity.Warn w : new ArrayList<>(e.warns)) {
            // f is clamped life progress. For a life of 20 at age 10, f=0.5. Warns past their life
            // are skipped on the next line.
            float f = Mth.m_14036_((t - w.birth) / w.life, 0f, 1f);
            if (t - w.birth > w.life) continue;
            // A finale warn keeps a fixed 12.5 outer ring, while its inner ring grows from 15% to
            // full size as f reaches 1.
            if (w.finale) {
                double R = 12.5;
                FxMesh.groundDecal(p, l, w.pos, R, t * 0.070, FxMesh.col(0xE8F4FF, 1.0f), 0.35f + 0.65f * f, 0.12);
                FxMesh.groundDecal(p, l, w.pos, R * (0.15 + 0.85 * f), -t * 0.100, FxMesh.col(0x6AB4FF, 1.0f), 0.9f, 0.14);
            } else {
                // A normal warn shrinks as it matures: at f=0.5, R=3.8*0.82=3.116, and at f=1,
                // R=1.064. It turns white once f passes 0.6.
                double R = 3.8 * (1.0 - 0.72 * f * f);
                FxMesh.groundDecal(p, l, w.pos, R, t * 0.150, FxMesh.col(f > 0.6f ? 0xFFFFFF : 0x7AC0FF, 1.0f),
                        0.45f + 0.55f * f, 0.11);
            }
        }
    }

    // ----------------------------------------------------------------- thunder bolts

    private void bolts(GoroAwakeningVfxEntity e, float t, Painter P) {
        if (e.bolts.isEmpty()) return;
        FxMesh.Pen w = P.add(FxRenderTypes.WHITE);
        for (GoroAwakeningVfxEntity.Bolt b : new ArrayList<>(e.bolts)) {
            float age = t - b.birth;
            // Skips bolts that are not yet born or have already expired.
            if (age < 0 || age > b.life) continue;
            float k = 1f - age / b.life;
            // Full brightness for the first 2 ticks, then a flicker of 0.55 ± 0.45. The phase is
            // offset by birth so bolts born at different ticks do not flicker in step.
            float fl = age < 2 ? 1f : 0.55f + 0.45f * Mth.m_14031_(age * 4.1f + b.birth);
            float a = k * fl;
            double W = b.width;
            // Three nested ribbons: a wide blue halo at 3W and 40% alpha, a mid layer at 1.1W, and
            // a white core at 0.42W.
            FxMesh.ribbon(w, b.path, W * 3.0, W * 3.0, FxMesh.col(0x3A78FF, 1.0f), FxMesh.col(0x3A78FF, 1.0f), 0.40f * a, false, 0, 0);
            FxMesh.ribbon(w, b.path, W * 1.1, W * 1.1, FxMesh.col(0x9AD0FF, 1.0f), FxMesh.col(0x9AD0FF, 1.0f), 0.90f * a, false, 0, 0);
            FxMesh.ribbon(w, b.path, W * 0.42, W * 0.42, FxMesh.col(0xFFFFFF, 1.0f), FxMesh.col(0xFFFFFF, 1.0f), a, false, 0, 0);

            // Branches taper from their start width to a thinner end width.
            for (List<Vec3> br : b.branches) {
                FxMesh.ribbon(w, br, W * 0.9, W * 0.15, FxMesh.col(0x9AD0FF, 1.0f), FxMesh.col(0x3A78FF, 1.0f), 0.8f * a, false, 0, 0);
                FxMesh.ribbon(w, br, W * 0.25, W * 0.05, FxMesh.col(0xFFFFFF, 1.0f), FxMesh.col(0xBFE6FF, 1.0f), a, false, 0, 0);
            }
            // The path must be non-empty, because get(size-1) is read here. The impact glow sits
            // 0.4 above the end, shrinks with k from 2.6 (0.9 for chain bolts), and keeps a 0.1
            // minimum radius.
            Vec3 end = b.path.get(b.path.size() - 1);
            FxMesh.sphere(w, end.m_82520_(0, 0.4, 0), (b.chain ? 0.9 : 2.6) * k + 0.1, 10, 14,
                    FxMesh.col(0xBFE6FF, 1.0f), 0.75f * a, 1.6, 0, 0, 1, 0, 0, 0);
        }
    }

    // ------------------------------------------------------------- the tomoe wreath

    private void halo(GoroAwakeningVfxEntity e, Entity owner, float t, float pt, Painter P) {
        // Grows over ticks 35 to 43 and fades over ticks 123 to 135.
        float grow = (float) FxMesh.smooth((t - 35) / 8.0);
        float fade = (float) (1.0 - FxMesh.smooth((t - 123) / 12.0));
        float vis = grow * fade;

        Vec3 c = GoroAwakeningVfxEntity.haloCenter(owner, pt);
        Vec3 back = GoroAwakeningVfxEntity.haloBack(owner, pt);
        // The first two basis vectors serve as the cosine and sine axes of the ring plane.
        Vec3[] b = AwakeningFx.basis(back);
        // The radius goes from 0.76 up to 1.9 as grow reaches 1.
        double R = 1.9 * (0.4 + 0.6 * grow);
        int N = 8;
        Vec3[] pos = new Vec3[N];
        Vec3[] rad = new Vec3[N];
        for (int i = 0; i < N; i++) {
            // Eight points spaced 45 degrees apart, with the whole ring turning 0.09 radians per
            // tick.
            double a = t * 0.09 + i * Math.PI * 2.0 / N;
            rad[i] = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
            pos[i] = c.m_82549_(rad[i].m_82490_(R));
        }

        FxMesh.Pen w = P.add(FxRenderTypes.WHITE);
        FxMesh.torus(w, c, back, R, 0.055, 56, 6, FxMesh.col(0x6AB4FF, 1.0f), 0.95f * vis, 0, 1);
        FxMesh.torus(w, c, back, R * 0.80, 0.032, 48, 5, FxMesh.col(0xBFE6FF, 1.0f), 0.85f * vis, 0, 1);
        FxMesh.torus(w, c, back, R * 1.14, 0.022, 48, 5, FxMesh.col(0x8A6CFF, 1.0f), 0.60f * vis, 0, 1);
        FxMesh.sphere(w, c, R * 1.25, 12, 20, FxMesh.col(0x3A78FF, 1.0f), 0.08f * vis, 2.0, 0, 0, 1, 0, 0, 0);

        // Truncating t*0.5 changes the seed only every two ticks (t=10.7 gives 5*31=155), so the
        // arcs re-jag at that pace. The modulo on the next lines joins point 7 back to point 0.
        long seed = (long) (t * 0.5f) * 31;
        for (int i = 0; i < N; i++) {
            RandomSource r = RandomSource.m_216335_(seed + i);
            List<Vec3> arc = AwakeningFx.jaggedPath(pos[i], pos[(i + 1) % N], 0.20, 3, r);
            FxMesh.ribbon(w, arc, 0.24, 0.24, FxMesh.col(0x3A78FF, 1.0f), FxMesh.col(0x3A78FF, 1.0f), 0.55f * vis, false, 0, 0);
            FxMesh.ribbon(w, arc, 0.08, 0.08, FxMesh.col(0xFFFFFF, 1.0f), FxMesh.col(0xFFFFFF, 1.0f), 0.95f * vis, false, 0, 0);
        }
        for (int i = 0; i < N; i++) {
            // a short blade tube and a glow at each point of the ring...
            FxMesh.tube(w, pos[i].m_82546_(rad[i].m_82490_(0.13)), rad[i], 0.26, 0.30, 0.30, 14, 1,
                    FxMesh.col(0x4C9CFF, 1.0f), FxMesh.col(0x4C9CFF, 1.0f), 0.5f * vis, -0.8, 0, 0, 1, 1, 0, 0);
            FxMesh.sphere(w, pos[i], 0.55, 8, 12, FxMesh.col(0x6AB4FF, 1.0f), 0.3f * vis, 1.8, 0, 0, 1, 0, 0, 0);
        }
        // ...and the tomoe symbol on both faces of each blade, spinning in opposite directions
        FxMesh.Pen tp = P.add(FxRenderTypes.TOMOE);
        for (int i = 0; i < N; i++) {
            // The +i term offsets the spin of each blade. The back face is drawn at 70% alpha.
            FxMesh.texQuad(tp, pos[i].m_82549_(rad[i].m_82490_(0.135)), rad[i], 0.30, t * 0.12 + i, FxMesh.col(0xD8EEFF, 1.0f), vis);
            FxMesh.texQuad(tp, pos[i].m_82546_(rad[i].m_82490_(0.135)), rad[i], 0.30, -t * 0.12 + i,
                    FxMesh.col(0xD8EEFF, 1.0f), 0.7f * vis);
        }
    }

    // ------------------------------------------------------------- thunder pillar

    private void pillar(GoroAwakeningVfxEntity e, float t, Painter P) {
        // dt counts ticks since the pillar started.
        float dt = t - e.pillarStart;
        Vec3 c = e.pillarPos;
        double fade = 1.0 - dt / 42.0;
        // fade drops linearly from 1 to 0 over 42 ticks. vis stays at 1 until dt 21 and then
        // falls; for example, dt 31.5 gives fade 0.25 and vis 0.5.
        float vis = (float) Math.min(1, fade * 2.0);

        FxMesh.Pen el = P.add(FxRenderTypes.ELECTRIC);
        // Columns 95 blocks tall whose radii shrink with fade, down to fixed minimums (0.9 and 0.8
        // here) so the column never collapses.
        FxMesh.tube(el, c, UP, 95.0, 3.4 * fade + 0.9, 2.8 * fade + 0.8, 30, 6, FxMesh.col(0x4FA8FF, 1.0f),
                FxMesh.col(0x4FA8FF, 0.6f), 0.9f * vis, 0, 0, -t * 0.12f, 4.0f, 9.0f, 0.15, t);
        FxMesh.tube(el, c, UP, 95.0, 1.7 * fade + 0.45, 1.5 * fade + 0.40, 22, 6, FxMesh.col(0xBFE6FF, 1.0f),
                FxMesh.col(0xBFE6FF, 0.6f), vis, 0, t * 0.01f, -t * 0.20f, 3.0f, 12.0f, 0.10, t * 1.3f);
        FxMesh.Pen w = P.add(FxRenderTypes.WHITE);
        FxMesh.tube(w, c, UP, 95.0, 1.0 * fade + 0.25, 0.9 * fade + 0.22, 18, 1, WHITE_C, WHITE_C, vis, 0, 0, 0, 1, 1, 0, 0);
        FxMesh.tube(w, c, UP, 95.0, 6.0 * fade + 1.8, 5.0 * fade + 1.5, 28, 1, FxMesh.col(0x3A78FF, 1.0f), FxMesh.col(0x3A78FF, 1.0f), 0.4f * vis, 2.4, 0, 0, 1, 1, 0, 0);

        // A flash lasting 9 ticks that grows 1.8 per tick from a radius of 3, while its alpha
        // drops to zero.
        if (dt < 9) FxMesh.sphere(w, c.m_82520_(0, 1.5, 0), 3.0 + dt * 1.8, 20, 30, WHITE_C, (float) (1.0 - dt / 9.0), 1.4, 0, 0, 1, 0, 0, 0);
        // Two shockwave shells. The second starts 3 ticks later and reaches radius 42 at dt 24,
        // the moment its alpha hits zero.
        if (dt < 20) FxMesh.sphere(w, c, dt * 1.7, 26, 40, FxMesh.col(0x9AD0FF, 1.0f), (float) (0.8 * (1.0 - dt / 20.0)), -2.3, 0, 0, 1, 0, 0, 0);
        if (dt > 3 && dt < 24) FxMesh.sphere(w, c, (dt - 3) * 2.0, 26, 40, FxMesh.col(0xFFFFFF, 1.0f), (float) (0.5 * (1.0 - (dt - 3f) / 21.0)), -2.8, 0, 0, 1, 0, 0, 0);
        // ring expanding out across the ground
        if (dt < 18) FxMesh.torus(w, c.m_82520_(0, 0.3, 0), UP, dt * 2.0, 0.6, 56, 6, FxMesh.col(0xD8EEFF, 1.0f), (float) (1.0 - dt / 18.0), 0, 1);
    }

}
