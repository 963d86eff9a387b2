package net.mcreator.minepiece.mochi.render;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static net.mcreator.minepiece.mochi.render.MochiMesh.clamp01;
import static net.mcreator.minepiece.mochi.render.MochiMesh.easeInOut;
import static net.mcreator.minepiece.mochi.render.MochiMesh.easeOut;
import static net.mcreator.minepiece.mochi.render.MochiMesh.rnd;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.mochi.AmadareMochiVfxEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Amadare Mochi: a sealed zone ring, 12 dough tendrils that hover and slam
 * down on their targets, the puddles and splashes those slams leave, and a
 * finale burst that scatters dough over the zone.
 */
@OnlyIn(Dist.CLIENT)
public class AmadareMochiRenderer extends MochiVfxRenderer<AmadareMochiVfxEntity> {

    public AmadareMochiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    protected void draw(AmadareMochiVfxEntity e, double t, float pt, Vec3 o, MochiMesh dough, MochiMesh glow) {
        Level l = e.m_9236_();
        Vec3 zone = e.viewZone();
        // A zero-length zone vector means the zone position hasn't arrived yet, so nothing is
        // drawn.
        if (zone.m_82556_() < 1e-3) return; // zone not known yet
        Entity owner = e.viewOwner;

        // ── sealed zone rings ───────────────────────────────────────────────
        zoneDome(l, glow, t, zone);
        // ── the 12 rain mochi ───────────────────────────────────────────────
        for (int i = 0; i < 12; i++)
            tendril(l, e, dough, glow, t, zone, i);
        // ── puddle + splash + ring under each slam ─────────────────────────
        for (AmadareMochiVfxEntity.Impact im : e.impactView())
            impact(dough, glow, t, im);
        // ── finale burst ───────────────────────────────────────────────────
        if (t >= 116.0) finale(dough, glow, t, zone);

        white(dough);
    }

    /**
     * Two unlit glow rings marking the sealed zone, the outer one following
     * the ground height, fading in at the start and out at the end.
     */
    private void zoneDome(Level l, MochiMesh glow, double t, Vec3 zone) {
        double a = fade(t, 3, 6, 140.0, 12);
        if (a <= 0.01) return;
        // The outer ring follows the ground height sampled at 48 points. The inner ring is drawn
        // flat.
        double[] ys = ringYs(l, zone.f_82479_, zone.f_82480_, zone.f_82481_, 12, 48);
        light(glow, (float) (0.34 * a));
        glow.annulus(zone.f_82479_, zone.f_82480_, zone.f_82481_, 11.75, 12.25, 48, ys, 0.08);
        light(glow, (float) (0.22 * a));
        glow.annulus(zone.f_82479_, zone.f_82480_, zone.f_82481_, 8.35, 8.65, 40, null, 0.1);
    }

    private static Vec3 bez(Vec3 a, Vec3 b, Vec3 c, Vec3 d, double f) {
    	double u = 1 - f;
    	return a.m_82490_(u * u * u).m_82549_(b.m_82490_(3 * u * u * f)).m_82549_(c.m_82490_(3 * u * f * f)).m_82549_(d.m_82490_(f * f * f));
    }

    /**
     * One rain mochi: staggered growth from the ground, hover → strike →
     * settle into the zone centre, plus the aiming reticle under its target.
     */
    private void tendril(Level l, AmadareMochiVfxEntity e, MochiMesh dough, MochiMesh glow, double t, Vec3 zone, int i) {
        double grow = easeOut((t - (18.0 + i * 1.2)) / 16);
        if (grow <= 0.01) return;
        // Starts shrinking 6 ticks after the 116 finale and is gone by about tick 140.
        double s = 1 - easeInOut((t - 116.0 - 6) / 18); // shrinks away as the zone ends
        if (s < 0.03) return;
        Vec3 an = e.anchor != null ? e.anchor : zone;
        double ang = i * PI * 2 / 12 + (rnd(i) - 0.5) * 0.3;
        double rho = 8.5 * (0.9 + 0.2 * rnd(i + 7));
        double bx = an.f_82479_ + cos(ang) * rho;
        double bz = an.f_82481_ + sin(ang) * rho;
        Vec3 base = new Vec3(bx, groundY(l, bx, an.f_82480_, bz) - 0.3, bz);
        Vec3 hover = new Vec3(zone.f_82479_ + cos(ang) * 3, zone.f_82480_ + 7.0 + 1.2 * rnd(i + 3), zone.f_82481_ + sin(ang) * 3);
        Vec3 tg = e.tgt[i];
        double slam = e.slamC[i];
        boolean strike = tg != null && t < slam + 10;
        Vec3 desired;
        double k0;
        // State order matters: the centre tuck overrides any strike, the impact pose covers the
        // last 4 ticks before the slam through 10 after it, and the warning pose covers everything
        // earlier in the strike window.
        if (t >= 108.0) { // tuck down into the zone centre
            desired = zone.m_82520_(cos(ang) * 0.9, 0.7, sin(ang) * 0.9);
            k0 = 0.28;
        } else if (strike && t >= slam - 4) { // impact pose: rounded mass at the floor
            desired = tg.m_82520_(0, 0.5, 0);
            k0 = 0.7;
        } else if (strike) { // warning: loom above the target
            desired = tg.m_82520_(0, 5.5, 0);
            k0 = 0.2;
        } else {
            desired = hover;
            k0 = 0.15;
        }
        // Head position and time are stored on the entity between frames, so the head eases toward
        // its target rather than jumping when the state changes.
        Vec3 cur = e.head[i] != null ? e.head[i] : hover;
        // The first frame for a tendril steps one tick. Later gaps are capped at 4 ticks so a
        // stalled or paused client doesn't snap the head, and a negative gap counts as zero.
        double dt = e.headT[i] <= 0 ? 1 : Math.max(0, Math.min(4, t - e.headT[i]));
        // Frame-rate independent smoothing: moving a fraction 1-(1-k0)^dt of the gap covers the
        // same distance whether dt ticks come in one frame or several. For example, with k0 = 0.2
        // and dt = 2, the head closes 1-0.8² = 36% of the gap.
        cur = cur.m_82549_(desired.m_82546_(cur).m_82490_(1 - Math.pow(1 - k0, dt)));
        e.head[i] = cur;
        e.headT[i] = t;
        Vec3 head = cur;

        // ── shape states ────────────────────────────────────────────────────
        double v = 0, pressU = 0, sq = 0;
        if (strike) {
            // The stretch ramps quadratically over the 4 ticks leading up to the slam and is only
            // applied up to the slam tick itself.
            if (t <= slam) v = clamp01((t - (slam - 4)) / 4) * clamp01((t - (slam - 4)) / 4); // stretch slam
            pressU = clamp01((t - (slam - 6)) / 6); // wobble damping before the slam
            // The squash factor is 1 at the slam and decays by about 20% per tick. At 10 ticks
            // after the slam it is near 0.11.
            if (t >= slam) sq = exp(-(t - slam) * 0.22); // post-impact squash decay
        }

        // ── column: base anchored to the ground, arcs up and over ───────────
        double hh = Math.max(2.0, head.f_82480_ - base.f_82480_);
        double horiz = Math.hypot(head.f_82479_ - base.f_82479_, head.f_82481_ - base.f_82481_);
        Vec3 p1 = base.m_82520_((head.f_82479_ - base.f_82479_) * 0.15, 0.55 * hh + 4.0, (head.f_82481_ - base.f_82481_) * 0.15);
        Vec3 p2 = head.m_82520_(0, 3.5 + 0.18 * horiz, 0); // control point above the head
        int n = 20;
        List<Vec3> path = new ArrayList<>(n + 1);
        for (int k = 0; k <= n; k++) {
            // Scaling f by grow makes a partly grown tendril trace only the first part of the full
            // curve, so its tip climbs along the final path.
            double f = grow * k / n;
            double sw = sin(t * 0.22 + f * 6 + i) * 0.4 * sin(f * PI) * (1 - pressU); // side-to-side wobble
            Vec3 pp = bez(base, p1, p2, head, f);
            path.add(pp.m_82520_(-sin(ang) * sw, 0.3 * sw, cos(ang) * sw));
        }
        dough.tube(path, f -> s * (0.66 - 0.30 * f), 8, t, 0.05);
        Vec3 tip = path.get(n);
        Vec3 before = path.get(n - 1);
        Vec3 dir = tip.m_82546_(before);
        // This falls back to straight down when the last segment has zero length, so the basis
        // below never has to normalise a zero vector.
        dir = dir.m_82556_() < 1e-8 ? new Vec3(0, -1, 0) : dir.m_82541_();
        double gs = (0.6 + 0.4 * grow) * s;
        double rx = 0.74 * gs * (1 + 0.45 * sq); // pancake impact blob
        // The blob stretches vertically while v builds, then flattens while sq is high. For
        // example, at the slam tick (v=1, sq=1) the vertical scale is 1-0.45 = 0.55 of rest.
        double ry = 0.82 * gs * (1 + 0.55 * v * (1 - sq) - 0.45 * sq);
        Vec3[] bs = MochiMesh.basis(dir);
        Vec3 hc = tip.m_82549_(dir.m_82490_(0.35 * gs));
        dough.blobB(hc, bs[0], bs[1], bs[2], rx, ry, rx, t, 0.06, i, 8, 10);

        if (strike && t >= slam && t < slam + 5) { // inner glow flash on impact
            light(glow, (float) (0.5 * (1 - (t - slam) / 5)));
            glow.blob(hc.f_82479_, hc.f_82480_, hc.f_82481_, rx * 1.35, ry * 1.35, rx * 1.35, t, 0.05, 2.0, 6, 10);
        }
        // drips shed from a fully grown, downward-hanging head that is not slamming
        if (dir.f_82480_ < -0.4) {
            // Drips only fall outside the impact pose, once the tendril is nearly fully grown and
            // before the centre tuck.
            if ((!strike || !(t >= slam - 4)) && grow > 0.95 && t < 108.0) {
                double ph = (t * 0.045 + rnd(i + 11)) % 1;
                // The drop grows along its fall phase and shrinks to zero over the last 15% of the
                // phase, so it vanishes before the phase wraps back to 0.
                double dr = (0.14 + 0.10 * ph) * (1 - clamp01((ph - 0.85) / 0.15)) * s;
                if (dr > 0.05)
                    dough.drop(new Vec3(hc.f_82479_, hc.f_82480_ - ry - 0.2 - ph * 3, hc.f_82481_), dr, ph * 1.2, t, i);
            }
        }
        // ── aiming reticle: tighten, brighten and fill in as strike nears ──
        if (strike && t < slam && t >= 18.0) {
            // Progress runs from aim start to the slam. The divisor is at least 1 so that an aim
            // start at or after the slam can't divide by zero or blow up.
            double u = clamp01((t - e.aimStart[i]) / Math.max(1.0, slam - e.aimStart[i]));
            // The reticle radius tightens from 3.78 (u=0) to 2.7 (u=1).
            double rt = 2.7 * (1.4 - 0.4 * u);
            boolean frozen = t >= slam - 5; // the ring locks in bright
            light(glow, (float) (0.15 + 0.45 * u + (frozen ? 0.15 : 0)));
            glow.annulus(tg.f_82479_, tg.f_82480_, tg.f_82481_, rt - 0.2, rt + 0.2, 32, null, 0.12);
            light(glow, (float) (0.10 + 0.25 * u));
            glow.annulus(tg.f_82479_, tg.f_82480_, tg.f_82481_, 0, 2.7 * u, 24, null, 0.1);
        }
    }

    /**
     * Ground mark from one slam: a spreading puddle that fades later, a few
     * splash blobs thrown outward, and a brief expanding glow ring.
     */
    private void impact(MochiMesh dough, MochiMesh glow, double t, AmadareMochiVfxEntity.Impact im) {
        double a = t - im.tick();
        // Fades 30–45 ticks after the slam, and also with the zone end on the same timeline the
        // tendrils use.
        double s = (1 - easeInOut((a - 30) / 15)) * (1 - easeInOut((t - 116.0 - 6) / 18));
        if (s < 0.03) return;
        Vec3 tg = im.pos();
        int i = im.i();
        dough.puddle(tg.f_82479_, tg.f_82480_ + 0.02, tg.f_82481_, 2.565 * easeOut(a / 6) * s, 0.4 * s * (0.6 + 0.4 * exp(-a * 0.1)), t, i);
        if (a < 16) for (int k = 0; k < 6; k++) {
            double ck = rnd(k + i * 7);
            double a2 = PI * 2 * ck;
            double sp = 0.28 + 0.2 * rnd(k + 3 + i); // radial splash speed per tick
            // Splash blobs follow a parabola with 0.7 upward speed and 0.12 gravity per tick², so
            // they peak near a≈5.8.
            double y = tg.f_82480_ + 0.4 + 0.7 * a - 0.06 * a * a;
            // Blobs that have fallen back below the ground are skipped rather than drawn
            // underground.
            if (y < tg.f_82480_ + 0.1) continue; // not above the ground
            dough.blob(new Vec3(tg.f_82479_ + cos(a2) * sp * a, y, tg.f_82481_ + sin(a2) * sp * a), 0.2 * (1 - a / 16), t, 0.1, k);
        }
        if (a < 10) {
            light(glow, (float) (0.5 * (1 - a / 10)));
            glow.annulus(tg.f_82479_, tg.f_82480_, tg.f_82481_, 0.8 + a * 0.4, 1.3 + a * 0.4, 32, null, 0.12);
        }
    }

    /**
     * Finale: a glow burst above the zone centre, three staggered shock rings,
     * sixteen dough chunks flung out that flatten where they land, and a
     * spreading puddle at the centre.
     */
    private void finale(MochiMesh dough, MochiMesh glow, double t, Vec3 zone) {
        double a = t - 116.0;
        Vec3 c = zone.m_82520_(0, 2.0, 0); // burst point, 2 blocks above the zone floor
        // ── burst glow: expands while dying out ────────────────────────────
        if (a < 10) {
            double u = a / 10;
            light(glow, (float) (0.6 * pow(1 - u, 1.4)));
            double rr = 5 * (0.4 + 0.9 * easeOut(u));
            glow.blob(c.f_82479_, c.f_82480_, c.f_82481_, rr, rr, rr, t, 0.04, 3.0, 12, 16);
        }
        // three staggered shockwave rings expanding along the floor
        for (int k = 0; k < 3; k++) {
            double ak = a - k * 3;
            // Each ring starts 3 ticks after the previous one and lives for 18 ticks.
            if (ak <= 0 || ak >= 18) continue;
            double rr = ak * 0.9;
            light(glow, (float) (0.5 * (1 - ak / 18)));
            glow.annulus(zone.f_82479_, zone.f_82480_, zone.f_82481_, rr, rr + 0.7 + 0.2 * k, 64, null, 0.15);
        }
        // ── flung dough chunks, fading out ─────────────────────────────────
        double fo = clamp01((34 - a) / 10); // faded dough: semi-transparent
        dough.alpha((float) (0.96 * fo));
        for (int k = 0; k < 16; k++) {
            double ck = rnd(k + 40);
            double ang = PI * 2 * ck;
            double sp = 0.4 + 0.7 * rnd(k + 43);
            double vy = 0.5 + 0.8 * rnd(k + 45);
            double size = (0.4 + 0.6 * rnd(k + 47)) * pow(1 - clamp01(a / 34), 0.7);
            // The exp factor slows the outward drift over time, so chunks don't travel without
            // limit.
            double x = c.f_82479_ + cos(ang) * sp * a * exp(-a * 0.02);
            double z = c.f_82481_ + sin(ang) * sp * a * exp(-a * 0.02);
            double y = c.f_82480_ + vy * a - 0.05 * a * a;
            double floor = zone.f_82480_ + size * 0.4; // chunks rest and flatten on the floor
            // A chunk that falls below the floor is pinned there and drawn flattened: 1.2 wide and
            // 0.55 tall.
            boolean landed = y < floor;
            dough.blob(x, landed ? floor : y, z, size * (landed ? 1.2 : 1.0), size * (landed ? 0.55 : 0.9), size * (landed ? 1.2 : 1.0), t, 0.25, k, 8, 10);
        }
        // ── spreading puddle at the centre ─────────────────────────────────
        double pr = 5.0 * easeOut(a / 8) * (1 - clamp01((a - 14) / 16));
        if (pr > 0.2) dough.puddle(zone.f_82479_, zone.f_82480_ + 0.02, zone.f_82481_, pr, 0.7 * (1 - clamp01((a - 10) / 18)), t, 4);
        // Resets the dough colour and alpha after the faded chunks, so later dough in this frame
        // is not drawn translucent.
        white(dough);
    }
}
