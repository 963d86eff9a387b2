/*
 * Turns each incoming VfxPacket into client-side visual effects for one beat of a kick skill set.
 * handle bounds the packet's extra value to a palette index, then dispatches on the packet id to
 * one private routine per beat. Each routine reads p.scale as H, and where used p.aux as W and
 * p.prog as a progress value g, and sizes every effect from them. Routines keep no state between
 * calls; they draw randomness from the level's own source and pass their work to ClientVfx
 * helpers, Shake.add and builder chains ending in spawn(). The fourth argument of handle is a
 * facing for most beats, but for the dash and dive beats it is the movement for that step, and its
 * length sets the streak size.
 */
package net.mcreator.umpremake.kaidovfx.client;

import net.mcreator.umpremake.kaidovfx.net.VfxPacket;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Sanji skill VFX: fire kicks, Mouton dash, spin kick and Concasse.
 * The packet's extra value picks the palette (0 = neutral, 1 = fire, 2 = blue).
 */
public final class SanjiVfx {
    /**
     * Fixed world-up axis. It orients upright flames, gives the sideways vector through the cross
     * product, and is the fallback facing in kickHit.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * Local aliases of the shared ClientVfx ramps, so routines can override the chosen palette for
     * single effects, such as a HOT first ring or a DARK scorch.
     */
    private static final float[][] HOT = ClientVfx.HOT, DARK = ClientVfx.DARK, SMOKE = ClientVfx.SMOKE;
    /** White core through soft blue-white to a cool grey. */
    static final float[][] NEUTRAL = {{1f, 1f, 1f}, {0.86f, 0.90f, 0.98f}, {0.50f, 0.56f, 0.72f}};

    /**
     * Maps the bounded mode to a colour ramp: 2 gives BLUE, 1 gives FIRE, and anything else,
     * including 0, gives NEUTRAL. Each routine calls it once, so all effects in one beat share a
     * palette unless an override is passed.
     */
    private static float[][] pal(int mode) {
        return mode == 2 ? ClientVfx.BLUE : mode == 1 ? ClientVfx.FIRE : NEUTRAL;
    }

    public static void handle(ClientLevel lv, VfxPacket p, Vec3 foot, Vec3 look) {
        // Bounded to 0..2, so pal() and every s == 2 or s > 0 test only ever see those three
        // values; an extra of 5 becomes 2 and -1 becomes 0. Routines also use s == 0 to pick plain
        // streak or arc textures instead of flame ones.
        int s = Mth.m_14045_(p.extra, 0, 2);
        // One case per beat. Ids not listed reach the empty default and draw nothing. look is
        // passed through unchanged, so its meaning depends on the routine: a facing for the kicks,
        // but the step's motion for MOUTON_DASH and CONC_DIVE.
        switch (p.id) {
            case DIABLE_IGNITE -> diableIgnite(lv, p, foot, s);
            case DIABLE_RISE -> diableRise(lv, p, foot, look, s);
            case DIABLE_AURA -> diableAura(lv, p, foot, look, s);
            case KICK_CHARGE -> kickCharge(lv, p, foot, look, s);
            case KICK_STRIKE -> kickStrike(lv, p, foot, look, s);
            case KICK_HIT -> kickHit(lv, p, foot, look, s, 1.0f);
            case MOUTON_CHARGE -> moutonCharge(lv, p, foot, look, s);
            case MOUTON_DASH -> moutonDash(lv, p, foot, look, s);
            // Reuses kickHit with k = 1.5, which multiplies shake, sizes and base particle counts.
            // The wake base of 18 becomes 27, and the floor dust count becomes (int)(14 * 1.5) =
            // 21.
            case MOUTON_HIT -> kickHit(lv, p, foot, look, s, 1.5f); // bigger than the regular kick hit
            case SPINKICK_CHARGE -> spinCharge(lv, p, foot, look, s);
            case SPINKICK_TICK -> spinTick(lv, p, foot, s);
            case SPINKICK_FINISH -> spinFinish(lv, p, foot, s);
            case CONC_JUMP -> concJump(lv, p, foot, s);
            case CONC_DIVE -> concDive(lv, p, foot, look, s);
            case CONC_IMPACT -> concImpact(lv, p, foot, s);
            default -> {}
        }
    }

    // ===================== DIABLE JAMBE: foot ignition =====================

    /** Igniting a foot: a fire column up the leg with rings and embers. */
    private static void diableIgnite(ClientLevel lv, VfxPacket p, Vec3 o, int s) {
        // One-shot ignition beat. H sizes every flare, ring and flame, while W only sets the
        // radius of the wrap-around flames.
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux;
        float[][] pal = pal(s);
        Shake.add(o, 0.6f, 70);
        // column up the leg + a flaming pillar
        Vec3 leg = o.m_82520_(0, H * 0.3, 0);
        // In the blue mode (s == 2) this flare switches to the HOT ramp, giving a hot core inside
        // blue surroundings; the other modes keep their palette.
        ClientVfx.flare(lv, leg, H * 4.0f, H * 7.0f, 10, s == 2 ? HOT : pal, 1.0f);
        ClientVfx.glow(lv, leg, H * 3.0f, H * 5.0f, 12, pal, 0.9f);
        // expanding ring at the foot
        for (int i = 0; i < 3; i++) {
            // Three rings with growing outer radius and life. For H = 1 they reach 3.5, 5.5 and
            // 7.5, with lives 10, 14 and 18, and only the first uses HOT. Like every floor ring in
            // this class, they are raised 0.08 above o.
            ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.4f, H * (3.5f + i * 2.0f), 10 + i * 4,
                    i == 0 ? HOT : pal, 0.9f);
        }
        // wrap-around flames climbing the leg
        for (int i = 0; i < ClientVfx.cnt(26); i++) {
            // Random angle, and a radius between 0.4 W and 1.3 W around the foot. The velocity is
            // the tangent (-sin a, cos a) scaled by 0.05 plus an upward push of 0.12..0.37, so
            // flames curl around the leg while they climb.
            double a = r.m_188500_() * Math.PI * 2, rad = W * (0.4 + r.m_188500_() * 0.9);
            Vec3 at = o.m_82520_(Math.cos(a) * rad, r.m_188500_() * H * 0.2, Math.sin(a) * rad);
            Fx.at(lv, at).vel(new Vec3(-Math.sin(a) * 0.05, 0.12 + r.m_188500_() * 0.25, Math.cos(a) * 0.05)).axis(UP).drag(0.96f)
                    .tex("lick_" + r.m_188503_(2)).ramp(pal).len(H * (1.2f + r.m_188501_()), H * 0.4f)
                    .size(H * 0.55f, H * 0.12f).life(16 + r.m_188503_(8)).alpha(0.9f).fade(0.05f, 1).spawn();
        }
        // ember spray
        for (int i = 0; i < ClientVfx.cnt(20); i++) {
            // Horizontal components spread ±0.25 and the upward one is 0.15..0.65, so embers fan
            // up and out from the column centre.
            Vec3 v = new Vec3((r.m_188500_() - 0.5) * 0.5, 0.15 + r.m_188500_() * 0.5, (r.m_188500_() - 0.5) * 0.5);
            Fx.at(lv, leg).vel(v).tex("dot").ramp(pal).size(H * 0.1f, H * 0.01f).life(22 + r.m_188503_(14)).grav(0.4f).spawn();
        }
        // Bolts are drawn only in the blue mode.
        if (s == 2) {
            ClientVfx.radialBolts(lv, leg, ClientVfx.cnt(4), H * 0.3f, H * 1.4f, H * 0.2f, false);
        }
        ClientVfx.dustRing(lv, o, H, 20);
    }

    /** Flame rising as the charge fills. */
    private static void diableRise(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 look, int s) {
        // Called repeatedly while charging. g widens the glow, raises its opacity and grows the
        // floor ring: the glow's first size argument goes from 1.2 H at g = 0 to 2.2 H at g = 1,
        // and its opacity from 0.35 to 0.65.
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux, g = p.prog;
        float[][] pal = pal(s);
        ClientVfx.glow(lv, o.m_82520_(0, H * 0.25, 0), H * (1.2f + g), H * 1.4f, 3, pal, 0.35f + g * 0.3f);
        for (int i = 0; i < ClientVfx.cnt(5); i++) {
            // The angle advances with lv.m_46467_() at 0.45 per unit, so successive calls move the
            // flames round. The i * 1.26 step, about a fifth of 2π, spaces the base five flames
            // apart, and the 0..0.3 jitter keeps them from lining up exactly.
            double a = lv.m_46467_() * 0.45 + i * 1.26 + r.m_188500_() * 0.3;
            double rad = W * (0.7 + r.m_188500_() * 0.5);
            Vec3 at = o.m_82520_(Math.cos(a) * rad, r.m_188500_() * H * 0.15, Math.sin(a) * rad);
            // ORBIT flame: blades tangential so the spin shows
            Vec3 dir = new Vec3(-Math.sin(a), 0, Math.cos(a)).m_82490_(0.12).m_82520_(0, 0.14 + r.m_188500_() * 0.15, 0);
            Fx.at(lv, at).vel(dir).axis(UP).drag(0.96f).tex("lick_" + r.m_188503_(2)).ramp(pal)
                    .len(H * 0.9f, H * 0.3f).size(H * 0.4f, H * 0.1f).life(14).alpha(0.9f).fade(0.05f, 1).spawn();
        }
        // A coin flip, so the floor ring appears on about half the calls; its outer radius widens
        // from 1.5 H at g = 0 to 3.5 H at g = 1.
        if (r.m_188503_(2) == 0) {
            ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.3f, H * (1.5f + g * 2), 10, pal, 0.5f);
        }
    }

    /** Sustained aura on both legs. */
    private static void diableAura(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 look, int s) {
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux;
        float[][] pal = pal(s);
        // side is the horizontal perpendicular of the facing: the flattened look crossed with UP
        // and normalised. It places the two burning legs.
        Vec3 side = ClientVfx.flat(look).m_82537_(UP).m_82541_();
        // both legs burn
        for (int k = -1; k <= 1; k += 2) {
            // k runs -1 then 1, putting one burn point 0.22 W to each side of o and 0.12 H up.
            // Each point gets a glow and two flame licks per call.
            Vec3 foot = o.m_82549_(side.m_82490_(k * W * 0.22)).m_82520_(0, H * 0.12, 0);
            ClientVfx.glow(lv, foot, H * 0.7f, H * 0.8f, 3, pal, 0.3f);
            for (int i = 0; i < 2; i++) {
                Vec3 at = foot.m_82520_((r.m_188500_() - 0.5) * W * 0.2, r.m_188500_() * H * 0.28,
                        (r.m_188500_() - 0.5) * W * 0.2);
                Fx.at(lv, at).vel(0, 0.05 + r.m_188500_() * 0.05, 0).axis(UP).drag(0.97f)
                        .tex("lick_" + r.m_188503_(2)).ramp(pal).len(H * (0.45f + r.m_188501_() * 0.35f), H * 0.2f)
                        .size(H * 0.26f, H * 0.06f).life(9 + r.m_188503_(4)).alpha(0.9f).fade(0.05f, 1).spawn();
            }
        }
        // About one call in three adds a slowly rising ember. About one in five adds faint smoke,
        // grey SMOKE in the blue mode and DARK otherwise.
        if (r.m_188503_(3) == 0) {
            Fx.at(lv, o.m_82520_((r.m_188500_() - 0.5) * W, H * 0.3, (r.m_188500_() - 0.5) * W))
                    .vel(0, 0.06, 0).tex("dot").ramp(pal).size(H * 0.07f, H * 0.01f).life(24).alpha(0.9f).spawn();
        }
        if (r.m_188503_(5) == 0) {
            Fx.at(lv, o.m_82520_((r.m_188500_() - 0.5) * W, H * 0.3, (r.m_188500_() - 0.5) * W))
                    .vel(0, 0.04, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(s == 2 ? SMOKE : DARK)
                    .size(H * 0.3f, H * 0.8f).life(22).alpha(0.2f).spawn();
        }
    }

    // ===================== SHARED KICK BEATS =====================

    /** Leg-loading kick charge: energy collapsing inward onto the striking foot. */
    private static void kickCharge(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 look, int s) {
        // Per-call charge beat. The foot point is 0.2 H up and 0.3 W ahead along the flattened
        // look. g feeds the glow and flare arguments and raises the particle base count from 2 to
        // 4.
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux, g = p.prog;
        float[][] pal = pal(s);
        Vec3 fl = ClientVfx.flat(look);
        Vec3 foot = o.m_82520_(0, H * 0.2, 0).m_82549_(fl.m_82490_(W * 0.3));
        ClientVfx.glow(lv, foot, H * (0.6f + g * 0.9f), H * 0.9f, 2, pal, 0.35f + g * 0.4f);
        ClientVfx.flare(lv, foot, H * (0.7f + g), H * 0.9f, 2, pal, 0.3f + g * 0.4f);
        // charge collapsing inward around the foot
        for (int i = 0; i < ClientVfx.cnt(2 + g * 2); i++) {
            // Each particle starts 0.8 H to 1.6 H out in a random direction. Its velocity is one
            // eighth of the offset back toward the foot, with drag 1.0, life 8 and its axis along
            // its travel. For example, a start 1.2 H away gets a speed of 0.15 H.
            Vec3 at = foot.m_82549_(ClientVfx.rndDir(r).m_82490_(H * (0.8 + r.m_188500_() * 0.8)));
            Vec3 v = foot.m_82546_(at).m_82490_(0.125);
            Fx.at(lv, at).vel(v).drag(1.0f).axis(v.m_82490_(-1)).tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2))
                    .ramp(pal).len(H * 0.5f, H * 0.1f).size(H * 0.1f, H * 0.03f).life(8).alpha(0.9f).spawn();
        }
        // Half the calls add a floor ring whose outer radius grows from 1.2 H at g = 0 to 2.6 H at
        // g = 1.
        if (r.m_188503_(2) == 0) {
            ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.3f, H * (1.2f + g * 1.4f), 9, pal, 0.5f);
        }
    }

    /** The leg fired straight out: a forward fan of arcs. */
    private static void kickStrike(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 look, int s) {
        // One-shot release beat. at sits 0.45 H up and 0.3 W ahead of o, and fd is the flattened
        // facing that the fan turns around.
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux;
        float[][] pal = pal(s);
        Vec3 fd = ClientVfx.flat(look), fl = fd.m_82537_(UP).m_82541_();
        Vec3 at = o.m_82520_(0, H * 0.45, 0).m_82549_(fd.m_82490_(W * 0.3));
        // Neutral mode uses the plain arc texture; both coloured modes use the fire arc.
        String slash = s == 0 ? "arc" : "firearc";
        // three-arc fan spread around the forward direction
        Shake.add(o, 0.5f, 70);
        // rotY at -50, 0 and 50 degrees gives a three-arc fan around fd. Lives of 8, 9 and 10 make
        // the arcs end one after another. Each arc is oriented by UP and its own direction and
        // moves out along it at 0.5.
        for (int i = 0; i < 3; i++) {
            Vec3 d = rotY(fd, -50 + i * 50);
            Fx.at(lv, at).vel(d.m_82490_(0.5)).drag(0.9f).tex(slash).orient(UP, d)
                    .size(H * 3.2f, H * 5.6f).sizePow(0.6f).life(8 + i).ramp(pal).alpha(0.95f).fade(0.03f, 1).spawn();
        }
        // A larger, fainter arc along fd itself, drawn over the middle arc of the fan.
        Fx.at(lv, at).tex(slash).orient(UP, fd).size(H * 4.2f, H * 7.0f).sizePow(0.6f)
                .life(10).ramp(pal).alpha(0.7f).fade(0.03f, 1).spawn(); // center sweep
        // This flare sits 1.1 H further forward. Neutral keeps its palette; fire and blue switch
        // to HOT.
        ClientVfx.flare(lv, at.m_82549_(fd.m_82490_(H * 1.1)), H * 2.6f, H * 3.6f, 6, s == 0 ? pal : HOT, 0.95f);
        // shock blades pushing forward
        for (int i = 0; i < ClientVfx.cnt(16); i++) {
            // Random yaw within ±75 degrees of fd. Blades start 0.9 H out along that yaw and move
            // outward at 0.6..1.3, with their axis trailing behind.
            Vec3 d = rotY(fd, -75 + r.m_188501_() * 150);
            Vec3 tip = at.m_82549_(d.m_82490_(H * 0.9));
            Vec3 v = d.m_82490_(0.6 + r.m_188500_() * 0.7);
            Fx.at(lv, tip).vel(v).drag(0.92f).axis(v.m_82490_(-1)).tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2))
                    .ramp(pal).len(H * 1.1f, H * 0.3f).size(H * 0.24f, H * 0.05f).life(9 + r.m_188503_(4)).alpha(0.95f).spawn();
        }
        ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.5f, H * 4, 10, pal, 0.7f);
        ClientVfx.dustRing(lv, o, H * 0.8f, 16);
    }

    /** Shared kick impact: fire burst + wake + floor debris, scaled by k. */
    private static void kickHit(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 dir, int s, float k) {
        // Shared impact for KICK_HIT (k = 1) and MOUTON_HIT (k = 1.5). k multiplies shake, sizes,
        // ring radii and base particle counts, but not lives.
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux;
        float[][] pal = pal(s);
        // A near-zero dir would give no usable axis, so d falls back to UP. d orients the burst,
        // the facing rings and the wake.
        Vec3 d = dir.m_82556_() < 1e-6 ? UP : dir.m_82541_();
        Vec3 fl = ClientVfx.flat(dir);
        // The impact point is 0.5 H up and 1.4 H k + W ahead along the flattened direction. With H
        // = 1, W = 0.6 and k = 1.5, it lands 2.7 ahead of o.
        Vec3 at = o.m_82520_(0, H * 0.5, 0).m_82549_(fl.m_82490_(H * 1.4 * k + W));
        Shake.add(o, 0.8f * k, 90);
        // the boom: HOT flash + ramped flame burst + shockwave rings
        ClientVfx.flare(lv, at, H * 4.0f * k, H * 8.0f * k, 9, HOT, 1);
        ClientVfx.glow(lv, at, H * 3.2f * k, H * 6.5f * k, 11, pal, 0.9f);
        // A random roll of 0..6 radians keeps repeated hits from showing the burst at the same
        // angle.
        Fx.at(lv, at).tex("burst").orient(d, UP).size(H * 3.0f * k, H * 7.5f * k).life(8)
                .ramp(pal).alpha(1).fade(0.02f, 1).roll(r.m_188501_() * 6).spawn();
        ClientVfx.ringFacing(lv, at, d, H * 0.6f * k, H * 6 * k, 10, pal, 0.9f);
        ClientVfx.ringFacing(lv, at, d, H * 0.4f * k, H * 3.5f * k, 8, HOT, 0.8f);
        ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0).m_82549_(fl.m_82490_(H * 1.2 * k)), H * 0.5f, H * 5 * k, 11, pal, 0.8f);
        // fire wake pushed through
        for (int i = 0; i < ClientVfx.cnt(18 * k); i++) {
            // Each wake direction is d plus a random direction scaled by 0.9, then renormalised,
            // so the wake scatters around d instead of filling a sphere. Speeds are 0.5..1.7.
            Vec3 v = d.m_82549_(ClientVfx.rndDir(r).m_82490_(0.9)).m_82541_().m_82490_(0.5 + r.m_188500_() * 1.2);
            Fx.at(lv, at).vel(v).drag(0.9f).axis(v.m_82490_(-1)).tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2))
                    .ramp(pal).len(H * 1.4f, H * 0.3f).size(H * 0.22f, H * 0.05f).life(10 + r.m_188503_(6)).alpha(0.95f).spawn();
        }
        for (int i = 0; i < ClientVfx.cnt(12 * k); i++) {
            Vec3 v = ClientVfx.rndDir(r).m_82490_(0.2 + r.m_188500_() * 0.5);
            Fx.at(lv, at).vel(v).tex("dot").ramp(pal).size(H * 0.11f, H * 0.01f).life(22 + r.m_188503_(14)).grav(0.8f).spawn();
        }
        // Smoke is added only for the fire and blue palettes; neutral hits get none.
        if (s > 0) {
            for (int i = 0; i < 3; i++) {
                Fx.at(lv, at).vel(ClientVfx.rndDir(r).m_82490_(0.15)).tex("smoke_" + r.m_188503_(3))
                        .blend().ramp(SMOKE).size(H * 0.9f, H * 2.6f).life(24).alpha(0.4f).spawn();
            }
        }
        if (s == 2) ClientVfx.radialBolts(lv, at, ClientVfx.cnt(5), H * 0.4f, H * 2, H * 0.3f, false);
        // Floor effects need a surface. ground searches up to 6 below the impact point; when it
        // finds nothing, the dust ring and debris are skipped.
        Vec3 gr = ground(lv, at, 6);
        if (gr != null) {
            ClientVfx.dustRing(lv, gr, H * 0.8f, (int) (14 * k));
            ClientVfx.debris(lv, gr, ClientVfx.cnt(12 * k), 0.6f);
        }
    }

    // ===================== MOUTON =====================

    /** Leg loaded behind for the dash kick. */
    private static void moutonCharge(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 look, int s) {
        // The loaded foot is drawn 0.3 W behind and 0.2 W to the side, at 0.18 H up. g feeds the
        // glow and flare arguments, with flare opacity reaching 0.8 at g = 1, and raises the base
        // counts 2 + 3g and 1 + 2g.
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux, g = p.prog;
        float[][] pal = pal(s);
        Vec3 fl = ClientVfx.flat(look), side = fl.m_82537_(UP).m_82541_();
        // the leg drawn back and across
        Vec3 foot = o.m_82520_(0, H * 0.18, 0).m_82549_(fl.m_82490_(-W * 0.3)).m_82549_(side.m_82490_(W * 0.2));
        ClientVfx.glow(lv, foot, H * (0.7f + g), H * 1.0f, 2, pal, 0.35f + g * 0.45f);
        ClientVfx.flare(lv, foot, H * (0.8f + g * 1.3f), H * 1.0f, 2, pal, 0.3f + g * 0.5f);
        // Licks drift slightly backward (-0.03 along fl) and up by 0.05, so the loaded leg trails
        // flame behind it.
        for (int i = 0; i < ClientVfx.cnt(2 + g * 3); i++) {
            Vec3 at = foot.m_82549_(ClientVfx.rndDir(r).m_82490_(W * 0.3));
            Fx.at(lv, at).vel(fl.m_82490_(-0.03).m_82520_(0, 0.05, 0)).axis(UP).tex("lick_" + r.m_188503_(2))
                    .ramp(pal).len(H * 0.8f, H * 0.3f).size(H * 0.28f, H * 0.07f).life(10).alpha(0.9f).fade(0.05f, 1).spawn();
        }
        // streaks behind the body moving forward
        for (int i = 0; i < ClientVfx.cnt(1 + g * 2); i++) {
            // Streaks start 1.8 H to 3.0 H behind the body, at a random height of 0.15..0.85 H and
            // a side offset of ±0.5 H. They then move forward at 0.35 along fl with drag 1.0.
            Vec3 at = o.m_82520_(0, H * (0.15 + r.m_188500_() * 0.7), 0)
                    .m_82549_(fl.m_82490_(-H * (1.8 + r.m_188500_() * 1.2))).m_82549_(side.m_82490_((r.m_188500_() - 0.5) * H));
            Fx.at(lv, at).vel(fl.m_82490_(0.35)).drag(1.0f).axis(fl).tex("streak")
                    .len(H * 1.5f, H * 0.3f).size(H * 0.05f, H * 0.02f).life(8).ramp(pal).alpha(0.7f).spawn();
        }
        if (r.m_188503_(2) == 0) ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.3f, H * (1.4f + g * 1.8f), 10, pal, 0.5f);
        // One faint smoke puff per call, placed within ±W of o.
        Fx.at(lv, o.m_82520_((r.m_188500_() - 0.5) * W * 2, 0.1, (r.m_188500_() - 0.5) * W * 2))
                .vel(0, 0.05, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
                .size(H * 0.3f, H * 0.9f).life(16).alpha(0.25f).spawn();
        // Shake strength is 0.04 at g = 0, rising to 0.14 at g = 1.
        Shake.add(o, 0.04f + g * 0.1f, 40);
    }

    /** The dash itself: a flame streak along the movement + trail. */
    private static void moutonDash(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 delta, int s) {
        // delta is this step's movement (handle's look argument), not a facing. Its length sets
        // the streak length and the number of trail points.
        RandomSource r = lv.f_46441_;
        float H = p.scale;
        float[][] pal = pal(s);
        double dist = delta.m_82553_();
        // A near-zero step returns before the division by dist, so a frame without movement draws
        // nothing.
        if (dist < 1e-4) return;
        // Unit direction of travel, reused as the streak axis, the ring facing and the backward
        // push of the trail flames.
        Vec3 dn = delta.m_82490_(1.0 / dist);
        Vec3 foot = o.m_82520_(0, H * 0.45, 0);
        // a long flame streak along the path, then the nose flare
        Fx.at(lv, foot.m_82546_(delta.m_82490_(0.5))).axis(dn).tex("streak")
                .len((float) dist * 1.5f + H * 1.5f, (float) dist * 1.5f + H * 1.5f)
                .size(H * 0.6f, H * 0.15f).life(7).ramp(pal).alpha(0.9f).fade(0.02f, 1.2f).spawn();
        // Nose flare 0.6 H ahead of the body centre; it uses HOT except in neutral mode.
        ClientVfx.flare(lv, foot.m_82549_(dn.m_82490_(H * 0.6)), H * 1.8f, H * 0.8f, 5, s == 0 ? pal : HOT, 0.9f);
        // One trail point per 0.6 H travelled, rounded up and bounded to 1..6. With H = 1, a step
        // of 2 gives ceil(3.33) = 4 points, at fractions 0, 0.25, 0.5 and 0.75 back along delta; a
        // step of 10 still gives 6.
        int hops = Mth.m_14045_((int) Math.ceil(dist / (H * 0.6)), 1, 6);
        for (int i = 0; i < hops; i++) {
            // Points run from the current position back toward where the step began, so the trail
            // covers the path just crossed.
            Vec3 at = foot.m_82546_(delta.m_82490_((double) i / hops));
            ClientVfx.glow(lv, at, H * 1.4f, H * 0.4f, 8, pal, 0.5f);
            for (int j = 0; j < 2; j++) {
                Vec3 a = at.m_82520_((r.m_188500_() - 0.5) * H * 0.4, (r.m_188500_() - 0.5) * H * 0.5, (r.m_188500_() - 0.5) * H * 0.4);
                Fx.at(lv, a).vel(dn.m_82490_(-0.1)).axis(dn.m_82490_(-1)).tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2))
                        .ramp(pal).len(H * (1.4f + r.m_188501_()), H * 0.4f).size(H * 0.4f, H * 0.1f)
                        .life(10 + r.m_188503_(5)).alpha(0.9f).fade(0.05f, 1).spawn();
            }
        }
        // About half the steps add a ring facing the travel direction, 0.5 H ahead.
        if (r.m_188503_(2) == 0) ClientVfx.ringFacing(lv, foot.m_82549_(dn.m_82490_(H * 0.5)), dn, H * 0.5f, H * 2.6f, 7, pal, 0.5f);
        for (int i = 0; i < ClientVfx.cnt(2); i++) {
            Fx.at(lv, o.m_82520_((r.m_188500_() - 0.5) * H * 0.5, 0.15, (r.m_188500_() - 0.5) * H * 0.5))
                    .vel(dn.m_82490_(-0.1).m_82520_(0, 0.06, 0)).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
                    .size(H * 0.5f, H * 1.4f).life(18).alpha(0.35f).spawn();
        }
        Shake.add(o, 0.1f, 40);
    }

    // ===================== SPIN KICK =====================

    /** Spin charge: flame blades orbiting the body. */
    private static void spinCharge(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 look, int s) {
        // g raises the orbit radius from 0.9 W to 1.7 W, along with blade speed and length, and
        // lifts the base blade count from 3 to 7.
        RandomSource r = lv.f_46441_;
        float H = p.scale, W = p.aux, g = p.prog;
        float[][] pal = pal(s);
        ClientVfx.glow(lv, o.m_82520_(0, H * 0.2, 0), H * (1.0f + g * 1.2f), H * 1.4f, 2, pal, 0.3f + g * 0.4f);
        for (int i = 0; i < ClientVfx.cnt(3 + g * 4); i++) {
            // The angle is lv.m_46467_() times 0.4..0.9 (growing with g), plus i quarter turns
            // (1.57075 is about π/2), plus jitter. The base blades sit roughly 90 degrees apart
            // and sweep faster as the charge builds.
            double a = lv.m_46467_() * (0.4 + g * 0.5) + i * 1.57075 + r.m_188500_() * 0.3;
            double rad = W * (0.9 + g * 0.8);
            Vec3 at = o.m_82520_(Math.cos(a) * rad, H * (0.05 + r.m_188500_() * 0.3), Math.sin(a) * rad);
            // ORBIT: blades tangential so the spin shows
            Vec3 tang = new Vec3(-Math.sin(a), 0, Math.cos(a));
            // Velocity runs along the tangent with a small lift of 0.04, and the axis points
            // backward along it, so each blade trails its own motion.
            Fx.at(lv, at).vel(tang.m_82490_(0.3 + g * 0.2).m_82520_(0, 0.04, 0)).axis(tang.m_82490_(-1)).drag(0.97f)
                    .tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2)).ramp(pal)
                    .len(H * (0.8f + g * 0.6f), H * 0.4f).size(H * 0.3f, H * 0.08f).life(11).alpha(0.9f).fade(0.05f, 1).spawn();
        }
        // Random gates: a floor ring on about half the calls, and a small dust ring on about a
        // third.
        if (r.m_188503_(2) == 0) ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.4f, H * (1.8f + g * 2.4f), 11, pal, 0.55f);
        if (r.m_188503_(3) == 0) ClientVfx.dustRing(lv, o, H * 0.6f, 4);
        Shake.add(o, 0.04f + g * 0.1f, 40);
    }

    /** One spin tick: a full-body flame ring with whip arcs. */
    private static void spinTick(ClientLevel lv, VfxPacket p, Vec3 o, int s) {
        // R sets the whip arc size: 2.8 H at g = 0, 4.0 H at g = 1, and 3.4 H at g = 0.5.
        RandomSource r = lv.f_46441_;
        float H = p.scale, g = p.prog;
        float[][] pal = pal(s);
        Vec3 at = o.m_82520_(0, H * 0.4, 0);
        String slash = s == 0 ? "arc" : "firearc";
        float R = H * (2.8f + g * 1.2f);
        // Random starting roll in 0..2π. The two flat arcs are rolled to base and base + π,
        // opposite each other, so each tick shows the pair at a new angle.
        float base = r.m_188501_() * 6.283f;
        // flat whip arcs ringing the body, staggered rolls for circular motion
        for (int k = 0; k < 2; k++) {
            Fx.at(lv, at).tex(slash).flat().roll(base + k * 3.1416f).spin(0.5f)
                    .size(R, R * 1.15f).life(6).ramp(pal).alpha(0.95f).fade(0.03f, 1).spawn();
        }
        // shock blades racing around
        for (int i = 0; i < ClientVfx.cnt(6); i++) {
            // Blades start on a ring 0.8 H to 1.4 H from the body centre at a random angle, with
            // ±0.15 H height jitter, and race along the tangent at 0.5.
            double a = r.m_188500_() * Math.PI * 2, rad = H * (0.8 + r.m_188500_() * 0.6);
            Vec3 tang = new Vec3(-Math.sin(a), 0, Math.cos(a));
            Fx.at(lv, at.m_82520_(Math.cos(a) * rad, (r.m_188500_() - 0.5) * H * 0.3, Math.sin(a) * rad))
                    .vel(tang.m_82490_(0.5)).axis(tang.m_82490_(-1)).drag(0.95f).tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2))
                    .ramp(pal).len(H * 1.3f, H * 0.4f).size(H * 0.3f, H * 0.07f).life(8).alpha(0.95f).fade(0.05f, 1).spawn();
        }
        ClientVfx.flare(lv, at, H * 1.8f, H * 2.4f, 4, pal, 0.5f);
        // The floor ring's outer radius widens from 3 H at g = 0 to 5 H at g = 1.
        ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.8f, H * (3 + g * 2), 8, pal, 0.5f);
        if (r.m_188503_(2) == 0) ClientVfx.dustRing(lv, o, H * 0.8f, 5);
        Shake.add(o, 0.2f, 60);
    }

    /** Final spin: the concentrated burst blown out as a wall of fire. */
    private static void spinFinish(ClientLevel lv, VfxPacket p, Vec3 o, int s) {
        // One-shot finish with no g; every size comes from H.
        RandomSource r = lv.f_46441_;
        float H = p.scale;
        float[][] pal = pal(s);
        Vec3 at = o.m_82520_(0, H * 0.45, 0);
        Shake.add(o, 1.3f, 110);
        // THE BOOM
        ClientVfx.flare(lv, at, H * 6.0f, H * 12.0f, 12, HOT, 1);
        ClientVfx.glow(lv, at, H * 5.0f, H * 9.0f, 14, pal, 0.95f);
        // Four floor rings reaching 7, 10, 13 and 16 H, with lives 11, 15, 19 and 23. Even indices
        // use HOT and odd ones use the palette.
        for (int i = 0; i < 4; i++) {
            ClientVfx.ringFlat(lv, o.m_82520_(0, 0.09, 0), H * 0.8f, H * (7 + i * 3), 11 + i * 4,
                    i % 2 == 0 ? HOT : pal, 0.95f);
        }
        ClientVfx.ringFlat(lv, at, H * 1.0f, H * 9.0f, 12, pal, 0.8f); // raised shockwave
        for (int i = 0; i < ClientVfx.cnt(36); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            // A mostly horizontal outward blast: a unit horizontal direction plus a vertical part
            // of (-0.4..0.6) * 0.25, that is -0.1..0.15, all scaled by 0.7..1.8.
            Vec3 v = new Vec3(Math.cos(a), (r.m_188500_() - 0.4) * 0.25, Math.sin(a)).m_82490_(0.7 + r.m_188500_() * 1.1);
            Fx.at(lv, at).vel(v).drag(0.93f).axis(v.m_82490_(-1)).tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2))
                    .ramp(pal).len(H * 2.0f, H * 0.5f).size(H * 0.45f, H * 0.1f).life(12 + r.m_188503_(6)).alpha(0.95f).fade(0.04f, 1).spawn();
        }
        for (int i = 0; i < ClientVfx.cnt(26); i++) {
            Vec3 d = ClientVfx.rndDir(r);
            // Taking the absolute vertical component makes every ember start level or upward.
            Fx.at(lv, at).vel(new Vec3(d.f_82479_ * 0.6, Math.abs(d.f_82480_) * 0.8, d.f_82481_ * 0.6)).tex("dot")
                    .ramp(pal).size(H * 0.12f, H * 0.01f).life(26 + r.m_188503_(18)).grav(0.8f).spawn();
        }
        // Bolts are drawn only in the blue mode.
        if (s == 2) ClientVfx.radialBolts(lv, at, ClientVfx.cnt(8), H * 0.6f, H * 3, H * 0.4f, false);
        ClientVfx.dustRing(lv, o, H, 50);
        ClientVfx.debris(lv, o, ClientVfx.cnt(34), 0.8f);
    }

    // ===================== CONCASSE =====================

    /** Takeoff ground ring. */
    private static void concJump(ClientLevel lv, VfxPacket p, Vec3 o, int s) {
        // Takeoff beat; all sizes come from H.
        RandomSource r = lv.f_46441_;
        float H = p.scale;
        float[][] pal = pal(s);
        Shake.add(o, 0.8f, 80);
        ClientVfx.flare(lv, o.m_82520_(0, 0.3, 0), H * 4.5f, H * 8.0f, 9, HOT, 1);
        for (int i = 0; i < 3; i++) {
            // Three rings at 4, 6 and 8 H, with lives 10, 14 and 18; HOT is used on the first.
            ClientVfx.ringFlat(lv, o.m_82520_(0, 0.08, 0), H * 0.5f, H * (4 + i * 2), 10 + i * 4, i == 0 ? HOT : pal, 0.9f);
        }
        for (int i = 0; i < ClientVfx.cnt(20); i++) {
            // Flames start within 0.5 H of o and 0.2 up, with a slight outward push along their
            // angle and an upward speed of 0.2..0.6.
            double a = r.m_188500_() * Math.PI * 2, rad = r.m_188500_() * H * 0.5;
            Fx.at(lv, o.m_82520_(Math.cos(a) * rad, 0.2, Math.sin(a) * rad))
                    .vel(Math.cos(a) * 0.05, 0.2 + r.m_188500_() * 0.4, Math.sin(a) * 0.05).axis(UP).drag(0.95f)
                    .tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2)).ramp(pal).len(H * 1.6f, H * 0.5f).size(H * 0.5f, H * 0.12f)
                    .life(14 + r.m_188503_(8)).alpha(0.9f).fade(0.05f, 1).spawn();
        }
        ClientVfx.dustRing(lv, o, H, 40);
        ClientVfx.debris(lv, o, ClientVfx.cnt(26), 0.7f);
    }

    /** Fall wake along the movement; stronger when prog is above one half. */
    private static void concDive(ClientLevel lv, VfxPacket p, Vec3 o, Vec3 vel, int s) {
        // vel is this step's movement (handle's look argument). Only a prog strictly above 0.5
        // selects the strong wake; exactly 0.5 is still weak.
        RandomSource r = lv.f_46441_;
        float H = p.scale;
        boolean strong = p.prog > 0.5f;
        float[][] pal = pal(s);
        double len = vel.m_82553_();
        // A near-zero movement returns early, before the division below.
        if (len < 1e-4) return;
        Vec3 dn = vel.m_82490_(1.0 / len);
        Vec3 at = o.m_82520_(0, H * 0.45, 0);
        // k scales the streak, glow and flames: 1.3 for the strong wake, 0.8 otherwise.
        float k = strong ? 1.3f : 0.8f;
        // one long streak fading into the fall line
        Fx.at(lv, at.m_82546_(vel.m_82490_(0.5))).axis(dn).tex("streak")
                .len((float) len * 1.5f + H * 2.0f * k, (float) len * 1.5f + H * 2.0f * k)
                .size(H * 0.7f * k, H * 0.15f).life(7).ramp(pal).alpha(0.9f).fade(0.02f, 1.2f).spawn();
        // Same spacing rule as the dash: one point per 0.6 H of movement, bounded to 1..6. For
        // example, H = 1 with a strong step of 2 gives 4 points and a streak 2 * 1.5 + 2 * 1.3 =
        // 5.6 long.
        int hops = Mth.m_14045_((int) Math.ceil(len / (H * 0.6)), 1, 6);
        for (int i = 0; i < hops; i++) {
            Vec3 h = at.m_82546_(vel.m_82490_((double) i / hops));
            ClientVfx.glow(lv, h, H * 1.5f * k, H * 0.5f, 7, pal, 0.55f);
            // Strong dives add one more flame per point, a base of 3 instead of 2.
            for (int j = 0; j < ClientVfx.cnt(strong ? 3 : 2); j++) {
                Vec3 a = h.m_82520_((r.m_188500_() - 0.5) * H * 0.5, (r.m_188500_() - 0.5) * H * 0.5, (r.m_188500_() - 0.5) * H * 0.5);
                Fx.at(lv, a).vel(dn.m_82490_(-0.12)).axis(dn.m_82490_(-1)).tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2))
                        .ramp(pal).len(H * (1.6f + r.m_188501_()) * k, H * 0.5f).size(H * 0.5f * k, H * 0.12f)
                        .life(11 + r.m_188503_(5)).alpha(0.9f).fade(0.05f, 1).spawn();
            }
        }
        // Only strong dives get the nose flare, the facing ring (half the time), two smoke puffs
        // placed behind along -dn, and a shake.
        if (strong) {
            // bright nose flare at the leading edge
            ClientVfx.flare(lv, at.m_82549_(dn.m_82490_(H * 0.7)), H * 2.4f, H * 1.0f, 5, s == 0 ? pal : HOT, 0.95f);
            if (r.m_188503_(2) == 0) {
                ClientVfx.ringFacing(lv, at.m_82549_(dn.m_82490_(H * 0.5)), dn, H * 0.7f, H * 3, 7, pal, 0.5f);
            }
            for (int i = 0; i < 2; i++) { // smoke lined up behind
                Fx.at(lv, at.m_82546_(dn.m_82490_(H * (0.5 + r.m_188500_() * 1.5)))).vel(0, 0.02, 0)
                        .tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
                        .size(H * 0.7f, H * 1.9f).life(26).alpha(0.4f).spin(0.05f).spawn();
            }
            Shake.add(o, 0.12f, 50);
        }
    }

    /** Ground impact: fire pillar + shockwave + cracks + smoke (+ bolts in the blue mode). */
    private static void concImpact(ClientLevel lv, VfxPacket p, Vec3 o, int s) {
        // The largest beat. It has fixed proportions from H and no g.
        RandomSource r = lv.f_46441_;
        float H = p.scale;
        float[][] pal = pal(s);
        Vec3 at = o.m_82520_(0, H * 0.4, 0);
        Shake.add(o, 1.8f, 120);
        // THE BLOOM
        ClientVfx.flare(lv, at, H * 8.0f, H * 16.0f, 12, HOT, 1);
        ClientVfx.glow(lv, at, H * 6.0f, H * 11.0f, 14, pal, 0.95f);
        // scorch disc
        Fx.at(lv, o.m_82520_(0, 0.05, 0)).tex("ring_soft").flat().blend().ramp(DARK)
                .size(H, H * 8.0f).life(34).alpha(0.7f).sizePow(0.5f).fade(0.03f, 1.1f).spawn();
        // Four rings reaching 7, 10, 13 and 16 H, as in spinFinish, but with an inner size of H
        // and lives 12, 16, 20 and 24.
        for (int i = 0; i < 4; i++) {
            ClientVfx.ringFlat(lv, o.m_82520_(0, 0.1, 0), H, H * (7 + i * 3), 12 + i * 4, i % 2 == 0 ? HOT : pal, 0.95f);
        }
        // fire geyser
        for (int i = 0; i < ClientVfx.cnt(40); i++) {
            // Geyser flames start within 1.5 H of o and rise at 0.35..1.25, with a small outward
            // push.
            double a = r.m_188500_() * Math.PI * 2, rad = r.m_188500_() * H * 1.5;
            Vec3 e = o.m_82520_(Math.cos(a) * rad, 0.2, Math.sin(a) * rad);
            Fx.at(lv, e).vel(Math.cos(a) * 0.08, 0.35 + r.m_188500_() * 0.9, Math.sin(a) * 0.08).axis(UP).drag(0.96f)
                    .tex(s == 0 ? "streak" : "lick_" + r.m_188503_(2)).ramp(pal).len(H * (2 + r.m_188501_() * 2), H * 0.6f)
                    .size(H * 0.9f, H * 0.2f).life(16 + r.m_188503_(12)).alpha(0.9f).fade(0.05f, 1).spawn();
        }
        // ground cracks radiating from the strike
        for (int i = 0; i < ClientVfx.cnt(12); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            Vec3 rad = new Vec3(Math.cos(a), 0, Math.sin(a));
            // Crack length is 3.5 H to 7 H. The sprite centre sits 0.45 of that length out along
            // the radial, so the crack spans from near the strike outward.
            float len = H * (3.5f + r.m_188501_() * 3.5f);
            // Each crack has two layers, each picking its texture on its own: a palette layer at
            // 0.05 height with life 60, and a blended DARK layer just below at 0.04 with life 80.
            Fx.at(lv, o.m_82520_(0, 0.05, 0).m_82549_(rad.m_82490_(len * 0.45))).tex("crack_" + r.m_188503_(2)).orient(UP, rad)
                    .size(len, len).life(60).ramp(pal).alpha(0.95f).fade(0.02f, 1.5f).spawn();
            Fx.at(lv, o.m_82520_(0, 0.04, 0).m_82549_(rad.m_82490_(len * 0.45))).tex("crack_" + r.m_188503_(2)).blend().orient(UP, rad)
                    .size(len, len).life(80).ramp(DARK).alpha(0.85f).fade(0.02f, 1.2f).spawn();
        }
        // Bolts are drawn only in the blue mode.
        if (s == 2) {
            ClientVfx.radialBolts(lv, at, ClientVfx.cnt(10), H * 0.8f, H * 4, H * 0.5f, false);
        }
        for (int i = 0; i < ClientVfx.cnt(50); i++) {
            Vec3 d = ClientVfx.rndDir(r);
            // As in spinFinish, embers only rise, with an extra 0.2 upward so even horizontal
            // picks lift off.
            Fx.at(lv, at).vel(new Vec3(d.f_82479_ * 0.6, Math.abs(d.f_82480_) * 1.0 + 0.2, d.f_82481_ * 0.6)).tex("dot")
                    .ramp(pal).size(H * 0.12f, H * 0.01f).life(26 + r.m_188503_(20)).grav(1).spawn();
        }
        for (int i = 0; i < ClientVfx.cnt(14); i++) {
            Fx.at(lv, at).vel(ClientVfx.rndDir(r).m_82490_(0.3)).tex("smoke_" + r.m_188503_(3))
                    .blend().ramp(SMOKE).size(H * 1.4f, H * 4.2f).life(34).alpha(0.5f).spawn();
        }
        ClientVfx.dustRing(lv, o, H * 1.2f, 70);
        ClientVfx.debris(lv, o, ClientVfx.cnt(56), 0.95f);
    }

    // ===================== HELPERS =====================

    /** Rotates a direction around the Y axis, in degrees (used for the kick fan). */
    private static Vec3 rotY(Vec3 v, double deg) {
        // Rotates around Y by deg degrees and leaves Y untouched. With deg = 90, (1, 0, 0) becomes
        // (0, 0, -1); with 0 the input comes back unchanged.
        double a = Math.toRadians(deg), c = Math.cos(a), sn = Math.sin(a);
        return new Vec3(v.f_82479_ * c + v.f_82481_ * sn, v.f_82480_, -v.f_82479_ * sn + v.f_82481_ * c);
    }

    private static Vec3 ground(ClientLevel lv, Vec3 o, double maxDown) {
        // Samples straight down from o in steps of 0.5, up to maxDown inclusive, which is 13
        // samples for 6. It stops at the first block whose shape test reports non-empty and
        // returns null when no sample hits.
        for (double dy = 0; dy <= maxDown; dy += 0.5) {
            BlockPos bp = BlockPos.m_274561_(o.f_82479_, o.f_82480_ - dy, o.f_82481_);
            if (!lv.m_8055_(bp).m_60812_(lv, bp).m_83281_()) {
                // Keeps o's x and z, and sets y to the block's integer y plus 1, so floor effects
                // sit on the block's top rather than at the sample height.
                return new Vec3(o.f_82479_, bp.m_123342_() + 1.0, o.f_82481_);
            }
        }
        return null;
    }

    /**
     * Only static members, so the private constructor keeps the class from being instantiated from
     * outside.
     */
    private SanjiVfx() {}
}
