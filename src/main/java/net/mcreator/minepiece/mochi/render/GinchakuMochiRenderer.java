/*
 * Draws a timed client-side effect around the zone point given by the entity, choosing phases by
 * the tick value t. The draw method runs a fading seal of rings and rotating spokes, a central
 * puddle that pulses after each volley, ten donuts on stalks with arms that punch toward the
 * centre, and a finale of flash, rings, flying dough and fragments. Geometry goes into two shared
 * meshes: dough for solid shapes and glow for light. Tint and alpha set on dough persist between
 * calls, so each drawing path ends by calling white on it.
 */
package net.mcreator.minepiece.mochi.render;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.mochi.GinchakuMochiVfxEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 銀着餅の演出描画。
 *
 *  t<88     密封: 外周の環・内側の細い環・回転する放射状の条。
 *  22-83    中央の餅だまり（斉射ごとに脈動）と、10個のドーナツ・茎・腕。
 *  83+      終幕: 閃光、広がる環、飛び散る餅、ドーナツの破片、広がって消える餅だまり。
 */
@OnlyIn(Dist.CLIENT)
public class GinchakuMochiRenderer extends MochiVfxRenderer<GinchakuMochiVfxEntity> {

    /**
     * The donut tube in donutAndArm is built as DR * size by DT * size, so both radii scale with
     * the same grow-and-dissolve factor.
     */
    private static final double DR = 1.55;   // donut major radius
    private static final double DT = 0.58;   // donut tube radius

    public GinchakuMochiRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    protected void draw(GinchakuMochiVfxEntity e, double t, float pt, Vec3 o, MochiMesh dough, MochiMesh glow) {
        Level l = e.m_9236_();
        Vec3 g = e.viewZone();
        // Draws nothing when the zone vector measures below 0.001 by this call.
        if (g.m_82556_() < 0.001) return;
        Entity owner = e.viewOwner;

        // The phases overlap: the seal runs until 88 while the finale starts at 83, so from 83 to
        // 88 the fading seal and the finale draw together.
        if (t < 88) seal(l, glow, t, g);
        if (t >= 22)  centre(dough, glow, t, g);
        if (t >= 22) {
            // All arms aim at this point, 1.3 above the zone, and their reach is measured to it.
            Vec3 c = g.m_82520_(0, 1.3, 0);
            for (int i = 0; i < 10; i++) donutAndArm(l, dough, glow, t, g, c, i);
        }
        if (t >= 83) finish(dough, glow, t, g);

        white(dough);
    }

    // ------------------------------------------------------------------
    //  密封。外周の環、内側の細い環、回転する放射状の条。
    // ------------------------------------------------------------------
    private void seal(Level l, MochiMesh glow, double t, Vec3 g) {
        // Fades in over ticks 0 to 6 and out over 80 to 86; for example, t=3 gives 0.5 and t=84
        // gives about 0.33.
        double a = MochiMesh.clamp01(t / 6) * MochiMesh.clamp01((86 - t) / 6);
        // Radius stays 10 until t=22, then shrinks by 1/60 per tick down to the 0.55 floor,
        // reached at t=49, so the ring ends at 5.5.
        double arenaR = 10 * (t < 22 ? 1.0 : Math.max(0.55, 1.0 - (t - 22) / 60));
        // 外周の環（地形の高さに沿う）
        double[] ys = ringYs(l, g.f_82479_, g.f_82480_, g.f_82481_, arenaR, 48);
        light(glow, (float) (0.38 * a));
        glow.annulus(g.f_82479_, g.f_82480_, g.f_82481_, arenaR - 0.25, arenaR + 0.25, 48, ys, 0.08);
        // 内側の細い環
        light(glow, (float) (0.28 * a));
        glow.annulus(g.f_82479_, g.f_82480_, g.f_82481_, 6.38, 6.62, 36, null, 0.1);
        // 回転する放射状の条
        for (int i = 0; i < 8; i++) {
            // Adding a quarter turn per index spreads the eight spokes evenly, while t * 0.04
            // turns them all together.
            double ang = t * 0.04 + i * Math.PI / 4;
            Vec3 from = new Vec3(g.f_82479_ + Math.cos(ang) * 1.5, g.f_82480_ + 0.14, g.f_82481_ + Math.sin(ang) * 1.5);
            Vec3 to   = new Vec3(g.f_82479_ + Math.cos(ang) * 6.5, g.f_82480_ + 0.14, g.f_82481_ + Math.sin(ang) * 6.5);
            light(glow, (float) (0.22 * a));
            glow.ribbon(from, to, 0.3, new Vec3(0, 1, 0));
        }
    }

    // ------------------------------------------------------------------
    //  中央の餅だまり。斉射ごとに脈動する。
    // ------------------------------------------------------------------
    private void centre(MochiMesh dough, MochiMesh glow, double t, Vec3 g) {
        // Stops at 83, where the finale draws its own spreading puddle instead.
        if (t >= 83) return;
        // 斉射の3後から立ち上がり、指数的に減衰する膨らみ
        double pulse = 0;
        for (int v : GinchakuMochiVfxEntity.VOLLEY) {
            // Each volley sets the pulse to 1 three ticks after it fires, then decays as exp(-0.3
            // * ticks), to about 0.05 after ten ticks; taking the maximum lets overlapping volleys
            // keep the stronger pulse.
            if (t >= v + 3) pulse = Math.max(pulse, Math.exp(-(t - v - 3) * 0.3));
        }
        double rad = 3.0 * MochiMesh.easeOut((t - 22) / 10) + 0.5 * pulse;
        dough.puddle(g.f_82479_, g.f_82480_ + 0.02, g.f_82481_, rad, 0.35 + 0.35 * pulse, t, 7);
        light(glow, (float) (0.12 + 0.3 * pulse));
        glow.annulus(g.f_82479_, g.f_82480_, g.f_82481_, rad, rad + 0.5 + 0.8 * (1 - pulse), 40, null, 0.1);
    }

    // ------------------------------------------------------------------
    //  1本の腕の打撃量。最後の k は t=80 の締めの一撃（全腕共通）。
    // ------------------------------------------------------------------
    private static double punch(int arm, double t, double[] out) {
        // returns punch extension factor, and writes windup into out[0]
        double best = 0, wind = 0;
        // The extra pass at k == VOLLEY.length is the closing blow at t=80, which applies to every
        // arm without the armPunches check.
        for (int k = 0; k <= GinchakuMochiVfxEntity.VOLLEY.length; k++) {
            boolean fin = k == GinchakuMochiVfxEntity.VOLLEY.length;
            if (!fin && !GinchakuMochiVfxEntity.armPunches(arm, k)) continue;
            double a = t - (fin ? 80 : GinchakuMochiVfxEntity.VOLLEY[k]);
            // Each blow only matters from 4 ticks before to 12 ticks after it; a normal blow rises
            // until 3, holds until 5.5 and falls over 6.5 ticks, ending at 12.
            if (a < -4 || a > 12) continue;
            // Wind-up eases from 0 to 1 over the 4 ticks before a blow; the rise afterwards is
            // quadratic, so at a=1.5 the extension is 0.25.
            if (a < 0) wind = Math.max(wind, MochiMesh.easeInOut((a + 4) / 4));
            else if (a < 3) best = Math.max(best, (a / 3) * (a / 3));
            else if (a < (fin ? 7.5 : 5.5)) best = 1;
            else best = Math.max(best, 1 - MochiMesh.easeInOut((a - (fin ? 7.5 : 5.5)) / 6.5));
        }
        // The caller passes a one-element array to receive the wind-up next to the returned
        // extension.
        out[0] = wind;
        return best;
    }

    private void donutAndArm(Level l, MochiMesh dough, MochiMesh glow, double t, Vec3 g, Vec3 c, int i) {
        // Each donut starts 1.4 ticks after the previous one, so donut 9 begins at t=34.6 and is
        // fully grown 12 ticks later.
        double u = MochiMesh.clamp01((t - (22 + i * 1.4)) / 12);
        if (u <= 0) return;
        // Dissolving runs from t=88 to t=102; once the scale s drops below 0.03, the donut, stalk
        // and arm are skipped.
        double dissolve = MochiMesh.clamp01((t - 80 - 8) / 14); // 終幕で溶けて消える
        double s = 1.0 - MochiMesh.easeInOut(dissolve);
        if (s < 0.03) return;
        double size = MochiMesh.easeOutBack(u) * s;

        double ang = i * Math.PI * 2 / 10 + 0.15;
        // finish rebuilds this angle, radius and height from the same rnd calls to drop fragments
        // where the donuts were, without the sine bob added below.
        double rho = 6.5 * (0.9 + 0.2 * MochiMesh.rnd(i + 1));
        double dx = g.f_82479_ + Math.cos(ang) * rho, dz = g.f_82481_ + Math.sin(ang) * rho;
        double ground = groundY(l, dx, g.f_82480_, dz);
        double h = 3.0 + 2.4 * MochiMesh.rnd(i + 2);
        Vec3 D = new Vec3(dx, g.f_82480_ + h + Math.sin(t * 0.12 + i) * 0.15, dz);
        Vec3 dir = c.m_82546_(D).m_82541_();

        // ---- 茎 ----
        double sg = MochiMesh.easeOut((t - (22 + i * 1.4)) / 8) * s;
        if (sg > 0.02) {
            List<Vec3> stalk = new ArrayList<>();
            // The stalk ends 0.93 * size under the donut centre, so it meets the ring rather than
            // passing through it.
            Vec3 top = D.m_82520_(0, -0.9299999999999999 * size, 0);
            for (int k = 0; k <= 8; k++) {
                double f = k / 8.0;
                double sw = Math.sin(t * 0.2 + f * 5 + i) * 0.18 * f;
                // The stalk runs from 0.3 below the ground to the top; sway grows with f, so the
                // base stays fixed and the top sways most.
                stalk.add(new Vec3(dx + sw, ground - 0.3 + (top.f_82480_ - (ground - 0.3)) * f, dz - sw));
            }
            double sgg = sg;
            dough.tube(stalk, fr -> sgg * (0.5 - 0.15 * fr), 6, t, 0.05);
            dough.puddle(dx, ground + 0.02, dz, 1.1 * sg, 0.3 * sg, t, i);
        }
        // ---- ドーナツ ----
        dough.torus(D, dir, DR * size, DT * size, t, 0.05, i);

        // ---- 腕 ----
        double armGrow = MochiMesh.easeOut((t - (40 + i * 0.4)) / 8);
        if (armGrow <= 0.02) return;
        double[] w = new double[1];
        double q = punch(i, t, w);
        double dist = c.m_82554_(D);
        // When q is 0 the arm rests at 1.6, shrinking to 0.88 at full wind-up; when q is 1 it
        // reaches dist - 1, so with dist 7 the fist stops 1 short of the centre.
        double reach = 1.6 * (1 - 0.45 * w[0]) * (1 - q) + (dist - 1.0) * q;   // 溜めで縮み、打撃で中心近くまで伸びる
        reach *= armGrow;
        // The path starts 0.4 behind the donut centre and runs reach + 0.4, so the tip lands at D
        // plus reach along dir.
        Vec3 start = D.m_82546_(dir.m_82490_(0.4));                 // ドーナツ中心のやや後方から発する
        Vec3[] bs = MochiMesh.basis(dir);
        int n = 12;
        List<Vec3> path = new ArrayList<>(n + 1);
        for (int k = 0; k <= n; k++) {
            double f = (double) k / n;
            // The sway is scaled by 1 - q, so the arm straightens fully during a blow.
            double sw = Math.sin(t * 0.3 + f * 5 + i) * 0.12 * (1 - q);
            path.add(start.m_82549_(dir.m_82490_((reach + 0.4) * f))
                    .m_82549_(bs[0].m_82490_(sw)).m_82549_(bs[2].m_82490_(sw * 0.6)));
        }
        double ss = s;
        dough.tube(path, fr -> ss * (0.46 + 0.1 * fr), 8, t, 0.04);

        // ---- 先端側から暗い被膜が伸び、発光で縁取る ----
        double coat = MochiMesh.clamp01((t - (44 + i * 0.4)) / 6);
        // With coat 0 this gives 12 and no coating is drawn; with coat 1 it gives 3, coating path
        // points 3 through 12 from the tip backwards.
        int from = (int) Math.floor(n * (1 - 0.7 * coat));
        if (from < n - 1) {
            List<Vec3> sub = new ArrayList<>(path.subList(from, n + 1));
            dough.tint(0.07f, 0.06f, 0.1f, 0.98f);
            dough.tube(sub, fr -> ss * 0.6, 8, t, 0.02);
            double flash = q > 0.95 ? 0.35 : 0;                      // 打撃時のフラッシュ
            glow.tint(0.6f, 0.35f, 1.0f, (float) (0.12 + 0.08 * Math.sin(t * 0.5 + i) + flash));
            glow.tube(sub, fr -> ss * 0.72, 6, t, 0.02);
        }
        // ---- 拳 + 打撃の発光球 ----
        Vec3 tip = path.get(n);
        // The fist curls from 0.2 at rest to 1 at full extension.
        double curl = MochiMesh.clamp01(0.2 + 0.8 * q);
        dough.tint(0.07f, 0.06f, 0.1f, 0.98f);
        dough.fist(tip.m_82549_(dir.m_82490_(0.8 * s)), dir, 1.6 * s * armGrow, curl, t, i * 3);
        // q passes 0.95 during the hold phase and in the last moments of the rise, at a above
        // about 2.92.
        if (q > 0.95) {   // 打撃時の発光球
            glow.tint(0.65f, 0.4f, 1.0f, 0.45f);
            Vec3 k = tip.m_82549_(dir.m_82490_(1.3 * s));
            glow.blob(k.f_82479_, k.f_82480_, k.f_82481_, 1.1 * s, 1.1 * s, 1.1 * s, t, 0.05, 1, 6, 10);
        }
        white(dough);
    }

    // ------------------------------------------------------------------
    //  終幕：中心の閃光→広がる環→飛び散る餅→ドーナツの破片→広がって消える餅だまり。
    // ------------------------------------------------------------------
    private void finish(MochiMesh dough, MochiMesh glow, double t, Vec3 g) {
        // a counts ticks since the finale began at 83.
        double a = t - 83;
        Vec3 c = g.m_82520_(0, 2.0, 0);

        // 中心の閃光
        if (a < 12) {
            double u = a / 12;
            glow.tint(0.75f, 0.55f, 1.0f, (float) (0.6 * Math.pow(1 - u, 1.4)));
            double rr = 7 * (0.3 + 0.9 * MochiMesh.easeOut(u));
            glow.blob(c.f_82479_, c.f_82480_, c.f_82481_, rr, rr, rr, t, 0.04, 3, 12, 16);
        }
        // 時間差で広がる3重の環
        for (int k = 0; k < 3; k++) {
            // Each of the three rings starts 3 ticks after the previous one, grows 1.1 per tick
            // and lives 18 ticks, so it ends at a radius of about 19.8.
            double ak = a - k * 3;
            if (ak <= 0 || ak >= 18) continue;
            double rr = ak * 1.1;
            light(glow, (float) (0.5 * (1 - ak / 18)));
            glow.annulus(g.f_82479_, g.f_82480_, g.f_82481_, rr, rr + 0.7 + 0.2 * k, 64, null, 0.15);
        }
        // 飛び散って地面に落ちる餅
        double fo = MochiMesh.clamp01((40 - a) / 10);
        // Fully opaque until a=30, then fading to zero at a=40.
        dough.alpha((float) (0.96 * fo));
        for (int k = 0; k < 18; k++) {
            double ang = Math.PI * 2 * MochiMesh.rnd(k), sp = 0.55 + 0.85 * MochiMesh.rnd(k + 3);
            double vy = 0.5 + 0.9 * MochiMesh.rnd(k + 5), size = (0.5 + 0.8 * MochiMesh.rnd(k + 7)) * Math.pow(1 - MochiMesh.clamp01(a / 40), 0.7);
            // Horizontal travel is damped by exp(-0.02a); at a=20 a blob is about 13.4 * sp from
            // the centre.
            double x = c.f_82479_ + Math.cos(ang) * sp * a * Math.exp(-a * 0.02);
            double z = c.f_82481_ + Math.sin(ang) * sp * a * Math.exp(-a * 0.02);
            // Each blob rises at vy and falls back; with vy 0.5 it returns to the start height at
            // a=10.
            double y = c.f_82480_ + vy * a - 0.05 * a * a;                          // 放物線
            double floor = g.f_82480_ + size * 0.4;
            // A landed blob is held at the floor and flattened to read as a splat.
            boolean landed = y < floor;
            dough.blob(x, landed ? floor : y, z, size * (landed ? 1.2 : 1), size * (landed ? 0.55 : 0.9), size * (landed ? 1.2 : 1), t, 0.25, k, 8, 10);
        }
        // ドーナツの位置から落ちる破片
        if (a > 5) {
            for (int i = 0; i < 10; i++) {
                double ang0 = i * Math.PI * 2 / 10 + 0.15, rho0 = 6.5 * (0.9 + 0.2 * MochiMesh.rnd(i + 1));
                Vec3 D = new Vec3(g.f_82479_ + Math.cos(ang0) * rho0, g.f_82480_ + 3.0 + 2.4 * MochiMesh.rnd(i + 2), g.f_82481_ + Math.sin(ang0) * rho0);
                double b = a - 5;
                for (int k = 0; k < 4; k++) {
                    double d2 = ang0 + (MochiMesh.rnd(i * 4 + k + 60) - 0.5) * 1.2, sp = 0.15 + 0.3 * MochiMesh.rnd(i * 4 + k + 80);
                    // A fragment peaks at b=3.75 and returns to its start height at b=7.5; its
                    // size reaches the 0.05 cutoff at b=27.
                    double y = D.f_82480_ + 0.3 * b - 0.04 * b * b, size = 0.5 * (1 - MochiMesh.clamp01(b / 30));
                    if (y < g.f_82480_ + 0.2 || size < 0.05) continue;
                    dough.blob(new Vec3(D.f_82479_ + Math.cos(d2) * sp * b, y, D.f_82481_ + Math.sin(d2) * sp * b), size, t, 0.2, k + i);
                }
            }
        }
        // 広がってから縮んで消える餅だまり
        double R = 7 * MochiMesh.easeOut(a / 10) * (1 - MochiMesh.clamp01((a - 18) / 20));
        // The puddle grows over the first 10 ticks, shrinks from a=18 until it vanishes at a=38,
        // and is skipped below radius 0.2.
        if (R > 0.2) dough.puddle(g.f_82479_, g.f_82480_ + 0.02, g.f_82481_, R, 0.5 * (1 - MochiMesh.clamp01((a - 14) / 20)), t, 4);

        white(dough);
    }
}
