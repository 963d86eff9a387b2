package net.mcreator.minepiece.mochi.render;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.mochi.NagareMochiVfxEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * ナガレモチの描画。
 * 詠唱→前方へ進む大波→崩壊と飛散、および盛り上がり(Mound)を描く。
 */
@OnlyIn(Dist.CLIENT)
public class NagareMochiRenderer extends MochiVfxRenderer<NagareMochiVfxEntity> {

    private static final int K = 28; // 波の横方向の分割数
    private static final int M = 13; // 波断面の前後方向の分割数

    // 崩壊の開始時刻と崩壊演出の長さ
    private static final int CRASH_T = 52;
    private static final int CRASH_LEN = 24;

    public NagareMochiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /** 波前の軸上距離 [m] = 2.0 + 1.35*(t-20) */
    private static double dist(double t) { return 2.0 + 1.35 * (t - 20); }
    /** 波の片側の横幅 [m] = 4.0 + 0.18*dist */
    private static double width(double dist) { return 4.0 + 0.18 * dist; }
    /** 波の高さ [m]（時間とともに低くなる） */
    private static double height(double t) { return 4.5 * (1.0 - 0.4 * MochiMesh.clamp01((t - 20) / 32.0)); }

    @Override
    protected void draw(NagareMochiVfxEntity e, double t, float pt, Vec3 o, MochiMesh dough, MochiMesh glow) {
        Level l = e.m_9236_();
        Vec3 d = e.viewDir();
        // Horizontal perpendicular to the view direction (d rotated 90 degrees about Y); its
        // length follows the horizontal part of d.
        Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_); // 横幅方向

        // 詠唱
        if (t < 20) charge(l, dough, glow, t, o, d, side);

        // 前進する大波
        if (t >= 20 && t < 76) tide(l, dough, glow, t, o, d, side);

        // 盛り上がり
        for (NagareMochiVfxEntity.Mound m : e.moundView()) mound(l, dough, glow, t, m);

        white(dough);
    }

    /* ---- 詠唱: 足元の溜まりと光る輪、前方の種へ収束する輪 ---- */
    private void charge(Level l, MochiMesh dough, MochiMesh glow, double t, Vec3 o, Vec3 d, Vec3 side) {
        double gy = groundY(l, o.f_82479_, o.f_82480_, o.f_82481_);
        double p = t / 20.0;
        dough.puddle(o.f_82479_, gy, o.f_82481_, 2.0 + 3.0 * p, 0.25 + 0.1 * Math.sin(t * 0.6), t, 1.0);
        light(glow, (float) (0.25 + 0.3 * p));
        glow.annulus(o.f_82479_, gy, o.f_82481_, 1.5 + 3.0 * p, 1.7 + 3.0 * p, 40, null, 0.14);

        Vec3 seedXZ = o.m_82549_(d.m_82490_(3.0));
        double sy = groundY(l, seedXZ.f_82479_, o.f_82480_, seedXZ.f_82481_);
        dough.puddle(seedXZ.f_82479_, sy + 0.02, seedXZ.f_82481_, 1.2 + 1.6 * p, 0.3 + 1.2 * p + 0.06 * Math.sin(t * 0.7), t, 3.0);
        for (int k = 0; k < 6; k++) {
            // Six rings spaced evenly in phase grow outward from 0.8 to 4.0 m and fade as they
            // grow, then wrap back to the start.
            double ph = (t * 0.06 + k / 6.0) % 1.0;
            double rr = 0.8 + 3.2 * ph;
            light(glow, (float) ((0.28 + 0.2 * p) * (1.0 - ph)));
            glow.annulus(seedXZ.f_82479_, sy, seedXZ.f_82481_, rr, rr + 0.22, 32, null, 0.12);
        }
        white(dough);
    }

    /* ---- 1つの盛り上がり（位置固定で生成→膨らみ→しぼんで消える） ---- */
    private void mound(Level l, MochiMesh dough, MochiMesh glow, double t, NagareMochiVfxEntity.Mound m) {
        double a = t - m.tick();
        // A mound is drawn only during its first 60 ticks; the ease-out over 45 to 60 brings it to
        // zero size, and below 0.03 it is not drawn.
        if (a < 0 || a > 60) return; // 生成から60tickで消える
        double gr = MochiMesh.easeOutBack(a / 8.0) * (1.0 - MochiMesh.easeInOut((a - 45) / 15.0));
        if (gr < 0.03) return;
        Vec3 p = m.pos();
        // 足元の溜まり＋本体
        dough.puddle(p.f_82479_, p.f_82480_ + 0.02, p.f_82481_, 2.2 * gr, 0.5 * gr, t, a * 0.01);
        dough.blob(p.f_82479_, p.f_82480_ + 0.9 * gr, p.f_82481_, 1.25 * gr, 1.45 * gr, 1.25 * gr,
                t, 0.10, p.f_82479_, 10, 14);
        // 周りを回る小さな塊
        for (int k = 0; k < 4; k++) {
            double ang = k * Math.PI / 2 + a * 0.05;
            dough.blob(p.f_82479_ + Math.cos(ang) * 1.0 * gr, p.f_82480_ + (0.5 + 0.5 * MochiMesh.rnd(k)) * gr,
                    p.f_82481_ + Math.sin(ang) * 1.0 * gr, 0.5 * gr, 0.5 * gr, 0.5 * gr, t, 0.15, k, 6, 8);
        }
        // 脈打つ光
        double pulse = 0.14 + 0.10 * Math.sin(a * 0.6);
        light(glow, (float) (pulse * gr));
        glow.blob(p.f_82479_, p.f_82480_ + 0.9 * gr, p.f_82481_, 1.55 * gr, 1.75 * gr, 1.55 * gr,
                t, 0.06, 2.0, 8, 12);
    }

    /* ---- 大波: 地形に沿って前進する波面。CRASH_T 以降は位置を固定して崩れる ---- */
    private void tide(Level l, MochiMesh dough, MochiMesh glow, double t, Vec3 o, Vec3 d, Vec3 side) {
        // Clamped just below CRASH_T so the front, width and height freeze at their last value
        // once the crash starts; dist(51.99) ≈ 2.0 + 1.35*31.99 ≈ 45.2 m.
        double ts = Math.min(t, CRASH_T - 0.01); // 崩壊後は front 固定
        double dist = dist(ts);
        double w = width(dist);
        double h = height(ts);
        // 崩壊: t=52〜68 で 0→1
        double collapse = MochiMesh.clamp01((t - CRASH_T) / (CRASH_LEN - 8));
        // Squared falloff: at collapse 0.5 the height factor is 0.25, and below 0.01 (collapse
        // above 0.9) the wave body is skipped entirely.
        double hk = Math.pow(1.0 - collapse, 2.0); // 崩壊で高さを失う

        Vec3 front = o.m_82549_(d.m_82490_(dist));
        double gy0 = groundY(l, o.f_82479_, o.f_82480_, o.f_82481_);
        // 術者の足元の溜まり（徐々に薄くなる）
        dough.puddle(o.f_82479_, gy0, o.f_82481_, 3.5, 0.6 * (1.0 - MochiMesh.clamp01((t - 28) / 30.0)), t, 2.0);

        // --- 波の本体 ---
        if (hk > 0.01) {
            // 横列ごとの地面の高さ・横方向の形状・波高
            double[] colGy = new double[K + 1];
            double[] colProf = new double[K + 1];
            double[] colH = new double[K + 1];
            for (int j = 0; j <= K; j++) {
                double s = -w + 2 * w * j / K;
                Vec3 pc = front.m_82549_(side.m_82490_(s));
                colGy[j] = groundY(l, pc.f_82479_, o.f_82480_, pc.f_82481_);
                // Elliptical profile across the wave, floored at 0.12 so the edge columns j=0 and
                // j=K keep some height instead of reaching zero.
                double prof = Math.max(0.12, Math.sqrt(Math.max(0, 1 - (s / w) * (s / w)))); // 中央が高い楕円形
                colProf[j] = prof;
                // 横方向の高さのムラ＋崩壊による減衰
                colH[j] = h * prof * (1 + 0.12 * Math.sin(s * 0.9 + t * 0.5)) * hk;
            }

            // 表面テクスチャを流す
            dough.scroll(1.6f, (float) (-t * 0.025), (float) (t * 0.03));
            double[] px = new double[M + 1];
            double[] py = new double[M + 1];
            // Back-slope length grows from 5.5 to 7.5 as the wave collapses.
            double rear = 5.5 + 2.0 * collapse; // 崩壊で後ろへ伸びる
            for (int j = 0; j <= K; j++) {
                double s = -w + 2 * w * j / K;
                double hh = colH[j];
                double curlR = Math.max(0.05, hh * 0.3);
                for (int i = 0; i <= M; i++) {
                    double u = i / (double) M; // 0=後縁, 1=前縁
                    // The first 65% of the section is a rising back slope that ends at height hh.
                    // The rest is a circular curl that starts tangent to the top and wraps forward
                    // over about 171 degrees.
                    if (u <= 0.65) {
                        double v = u / 0.65;
                        px[i] = -rear * Math.pow(1 - v, 1.6);
                        py[i] = hh * Math.pow(Math.sin(v * Math.PI / 2), 1.4);
                    } else {
                        double a = (u - 0.65) / 0.35 * Math.PI * 0.95; // 0→約171度の巻き込み
                        px[i] = curlR * Math.sin(a);
                        py[i] = hh - curlR * (1 - Math.cos(a));
                    }
                    px[i] *= 1 + collapse * 1.5; // 崩壊で前後に広がる
                }
                for (int i = 0; i <= M; i++) {
                    // One-sided differences at both ends keep the indices inside 0..M; the normal
                    // is left unnormalised for dough.set.
                    int i0 = Math.max(0, i - 1), i1 = Math.min(M, i + 1);
                    double tx = px[i1] - px[i0], ty = py[i1] - py[i0];
                    double nx = -ty, ny = tx; // 接線(tx,ty)に直交する法線
                    dough.set(i, j, K,
                            front.f_82479_ + d.f_82479_ * px[i] + side.f_82479_ * s, colGy[j] + py[i],
                            front.f_82481_ + d.f_82481_ * px[i] + side.f_82481_ * s,
                            d.f_82479_ * nx, ny, d.f_82481_ * nx);
                }
            }
            // Opacity stays at 0.9 while hk is at least 0.5, which holds until collapse reaches
            // about 0.29, and then fades with hk.
            dough.alpha((float) (0.90 * MochiMesh.clamp01(hk * 2.0))); // 崩壊で透ける
            dough.emit(M, K);
            // Restores the default texture scroll so later dough draws are not shifted.
            dough.scroll(1.0f, 0, 0);
            white(dough);

            // 波頭に沿った光の管
            List<Vec3> crest = new ArrayList<>(K + 1);
            for (int j = 0; j <= K; j++) {
                double s = -w + 2 * w * j / K;
                crest.add(new Vec3(front.f_82479_ + side.f_82479_ * s, colGy[j] + colH[j] + 0.15,
                        front.f_82481_ + side.f_82481_ * s));
            }
            light(glow, (float) (0.5 * hk));
            glow.tube(crest, q -> 0.13, 5, t, 0);
            // 波の先端付近に塊と拳を置く
            for (int j = 1; j < K; j++) {
                double s = -w + 2 * w * j / K;
                double hh = colH[j];
                double curlR = Math.max(0.05, hh * 0.3);
                // 1.28 rad lies on the curl arc of the section above, so the lip follows the curl
                // surface, including the collapse stretch.
                double a = 1.28;
                double fx = curlR * Math.sin(a) * (1 + collapse * 1.5);
                double fy = hh - curlR * (1 - Math.cos(a));
                Vec3 lip = new Vec3(front.f_82479_ + d.f_82479_ * fx + side.f_82479_ * s, colGy[j] + fy,
                        front.f_82481_ + d.f_82481_ * fx + side.f_82481_ * s);
                double r = (0.45 + 0.30 * MochiMesh.rnd(j)) * (0.4 + 0.6 * colProf[j]) * hk;
                if (j % 2 == 0) {
                    // 1列おきに揺れる塊
                    dough.blob(lip.f_82479_, lip.f_82480_ + 0.15 * Math.sin(t * 0.4 + j), lip.f_82481_,
                            r, r * 0.9, r, t, 0.25, j, 7, 9);
                }
                if (j == 4 || j == 9 || j == 14 || j == 19 || j == 24) {
                    if (collapse < 0.6) {
                        double sc = 0.85 * (0.5 + 0.5 * colProf[j]) * hk;
                        double curl = 0.5 + 0.5 * Math.sin(t * 0.3 + j);
                        dough.fist(lip.m_82549_(d.m_82490_(0.5)), d.m_82490_(0.8).m_82520_(0, -0.35, 0), sc, curl, t, j * 3);
                    }
                }
            }
        }

        // --- 波の通った後に残る溜まり ---
        if (t < CRASH_T) {
            for (int k = 0; k < 6; k++) {
                // Puddles every 4.2 m behind a point 3.5 m back from the front; ones closer than 1
                // m to the caster are skipped, so early in the advance most are absent.
                double bd = dist - 3.5 - k * 4.2; // 波前から後ろへ等間隔
                if (bd < 1.0) continue;
                // Seeds are fixed per k, so each puddle keeps the same sideways offset and radius
                // from tick to tick.
                double lat = (MochiMesh.rnd(k * 7) - 0.5) * w * 1.7;
                Vec3 c = o.m_82549_(d.m_82490_(bd)).m_82549_(side.m_82490_(lat));
                double cy = groundY(l, c.f_82479_, o.f_82480_, c.f_82481_);
                double r = 2.0 + 2.2 * MochiMesh.rnd(k + 9);
                dough.puddle(c.f_82479_, cy, c.f_82481_, r, 0.55 * (0.6 + 0.4 * Math.sin(t * 0.3 + k)), t, k);
            }
        }
        if (t >= CRASH_T) crash(l, dough, glow, t, o, d, side);
    }

    /* ---- 崩壊: 広がる光の輪、地面の溜まり、放物線を描いて飛び散る塊 ---- */
    private void crash(Level l, MochiMesh dough, MochiMesh glow, double t, Vec3 o, Vec3 d, Vec3 side) {
        double a = t - CRASH_T;
        // Uses CRASH_T - 1 (t=51), so the crash centre sits about 1.35 m behind where tide froze
        // the front, and the height is height(51) ≈ 2.76 m.
        double dist = dist(CRASH_T - 1); // 崩壊した波の位置で固定
        double w = width(dist);
        double h = height(CRASH_T - 1);
        Vec3 f0 = o.m_82549_(d.m_82490_(dist));
        double gy = groundY(l, f0.f_82479_, o.f_82480_, f0.f_82481_);

        // 終盤で薄くする
        double fadeOut = MochiMesh.clamp01((CRASH_LEN - a) / 8.0);
        light(glow, (float) (0.5 * Math.pow(1 - MochiMesh.clamp01(a / 12.0), 1.5))); // 広がる光の輪
        glow.annulus(f0.f_82479_, gy, f0.f_82481_, a * 0.9, a * 0.9 + 0.6, 56, null, 0.18);

        // 波前に沿って横に並ぶ溜まり
        for (int i = -3; i <= 3; i++) {
            Vec3 c = f0.m_82549_(side.m_82490_(i * w / 3.5));
            double cy = groundY(l, c.f_82479_, o.f_82480_, c.f_82481_);
            // Each puddle grows over the first 6 ticks and shrinks away between a=14 and a=24.
            double r = 3.2 * MochiMesh.easeOut(a / 6.0) * (1.0 - MochiMesh.clamp01((a - 14) / 10.0));
            if (r > 0.05) dough.puddle(c.f_82479_, cy, c.f_82481_, r, 0.5 * (1.0 - MochiMesh.clamp01((a - 12) / 12.0)), t, i + 11);
        }

        // 飛び散る塊
        dough.alpha((float) (0.96 * fadeOut));
        for (int k = 0; k < 20; k++) {
            double s = (MochiMesh.rnd(k + 70) - 0.5) * w * 1.6; // 波前の横位置
            double fw = 0.35 + 0.55 * MochiMesh.rnd(k + 3);      // 前方への速さ
            double sp = (MochiMesh.rnd(k + 33) - 0.5) * 0.5;     // 横方向への速さ
            double x = f0.f_82479_ + d.f_82479_ * fw * a + side.f_82479_ * (s + sp * a);
            double z = f0.f_82481_ + d.f_82481_ * fw * a + side.f_82481_ * (s + sp * a);
            // 打ち上げと重力落下（放物線）
            double y = gy + h * 0.7 + (0.8 + 0.7 * MochiMesh.rnd(k + 5)) * a - 0.075 * a * a;
            // Size shrinks with age but keeps a 0.05 floor, so pieces never reach zero size.
            double sz = (0.5 + 0.5 * MochiMesh.rnd(k + 13)) * (1 - MochiMesh.clamp01(a / CRASH_LEN)) + 0.05; // 時間とともに縮む
            if (y > gy - 0.2) dough.blob(x, y, z, sz, sz * 0.9, sz, t, 0.25, k, 7, 9);
        }
        white(dough);
    }
}
