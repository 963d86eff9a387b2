package net.mcreator.umpremake.kaidovfx.client;

import net.mcreator.umpremake.kaidovfx.net.VfxPacket;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Garp's VFX — Fist of Love, Impact Dash, Blue Hole, Haoshoku. Built from
 * {@link Fx} and the ClientVfx primitives; every effect also adds
 * {@link Shake} on the client.
 */
public final class GarpVfx {
    private static final Vec3 UP = new Vec3(0, 1, 0);
    private static final float[][] HOT = ClientVfx.HOT;
    private static final float[][] DARK = ClientVfx.DARK;
    private static final float[][] SMOKE = ClientVfx.SMOKE;
    private static final float[][] BLUE = ClientVfx.BLUE;
    private static final float[][] RED = ClientVfx.RED;
    /** Fist of Love curves: white, warm gold, deep gold at the base. */
    static final float[][] GOLD = {{1f, 0.98f, 0.80f}, {1f, 0.78f, 0.28f}, {0.85f, 0.35f, 0.05f}};
    /** Violet-white galaxy palette. */
    static final float[][] GALAXY = {{1f, 1f, 1f}, {0.6f, 0.78f, 1f}, {0.5f, 0.25f, 0.95f}};

    public static void handle(ClientLevel level, VfxPacket p, Vec3 pos, Vec3 dir) {
        // Bit 0 of extra selects the haki variant; each handler then swaps its usual palette
        // (GOLD, BLUE or GALAXY) for RED and passes the flag on to bolt.
        boolean haki = (p.extra & 1) != 0;
        // Ids this class does not handle fall through to the empty default, so an unknown id draws
        // nothing and adds no shake.
        switch (p.id) {
            case GARP_CHARGE -> charge(level, p, pos, dir, haki);
            case GARP_DASH_START -> dashStart(level, p, pos, dir, haki);
            case GARP_DASH -> dash(level, p, pos, dir, haki);
            case BLUEHOLE_WINDUP -> blueHoleWindup(level, p, pos, haki);
            case BLUEHOLE_IMPACT -> blueHoleImpact(level, p, pos, haki);
            case BLUEHOLE_PULSE -> blueHolePulse(level, p, pos, haki);
            case INF_HIT -> infHit(level, p, pos, dir, haki);
            case INF_FINAL -> infFinal(level, p, pos, dir, haki);
            // The CONQ handlers take no haki flag: they always use RED or DARK and pass true to
            // every bolt, whatever bit 0 of extra holds.
            case CONQ_CHARGE -> conqCharge(level, p, pos, dir);
            case CONQ_STRIKE -> conqStrike(level, p, pos, dir);
            case CONQ_AFTER -> conqAfter(level, p, pos, dir);
            case GD_FLASH -> gdFlash(level, p, pos, dir, haki);
            case GD_MARCH -> gdMarch(level, p, pos, dir, haki);
            case GI_CHARGE -> giCharge(level, p, pos, dir, haki);
            case GI_LEAP -> giLeap(level, p, pos, haki);
            case GI_SLAM -> giSlam(level, p, pos, dir, haki);
            case GI_WAVE_TICK -> giWaveTick(level, p, pos, dir, haki);
            default -> {}
        }
    }

    /** Fist of Love charge: a growing gold fist, sparks gathering on it and
     *  a pressure ring that widens as it charges. */
    private static void charge(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale, w = p.aux, prog = p.prog;
        float[][] pal = haki ? RED : GOLD;
        Vec3 f = ClientVfx.flat(dir);
        // The fist point is half a scale up and 0.8 * aux forward along the flat facing direction.
        // conqCharge places it the same way.
        Vec3 fist = pos.m_82520_(0, s * 0.5, 0).m_82549_(f.m_82490_(w * 0.8));
        // fist aura grows and brightens as it charges
        ClientVfx.glow(l, fist, s * (0.5f + prog * 1.0f), s * 0.7f, 2, pal, 0.35f + prog * 0.45f);
        ClientVfx.flare(l, fist, s * (0.6f + prog * 1.4f), s * 0.9f, 2, pal, 0.3f + prog * 0.5f);
        // sparks gathering toward the body centre
        for (int i = 0; i < ClientVfx.cnt(2 + prog * 4); i++) {
            Vec3 s0 = pos.m_82520_(0, s * 0.5, 0).m_82549_(ClientVfx.rndDir(r).m_82490_(s * (1.1 + r.m_188500_() * 1.2)));
            // The velocity is 10% of the offset back to the centre per tick. With drag 1.0 there
            // is no slowdown, so the sparks move steadily toward the body.
            Vec3 v = pos.m_82520_(0, s * 0.5, 0).m_82546_(s0).m_82490_(0.10);
            Fx.at(l, s0).vel(v).drag(1.0f).axis(v).tex("streak")
              .len(s * 0.6f, s * 0.12f).size(s * 0.05f, s * 0.02f).life(10).ramp(pal).alpha(0.95f).spawn();
        }
        // pressure ring
        if (r.m_188503_(2) == 0)
            ClientVfx.ringFlat(l, pos.m_82520_(0, 0.08, 0), s * 0.4f, s * (1.5f + prog * 2.2f), 12, pal, 0.55f);
        // residual lightning around the body
        for (int i = 0; i < ClientVfx.cnt(1 + prog * 2); i++) {
            ClientVfx.bolt(l, pos.m_82520_((r.m_188500_() - 0.5) * w * 1.5, s * r.m_188500_(), (r.m_188500_() - 0.5) * w * 1.5),
              ClientVfx.rndDir(r), s * (0.4f + r.m_188501_() * 0.5f), s * 0.18f, 3 + r.m_188503_(2), haki);
        }
        // cracks appearing under the feet
        if (r.m_188503_(3) == 0) {
            double ang = r.m_188500_() * Math.PI * 2;
            Vec3 rad = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            float br = s * (1.2f + prog * 2.5f);
            // The crack is moved out by 0.45 of its own size along its radial direction, so one
            // edge sits near the centre and the rest extends outward.
            Vec3 gp = pos.m_82520_(0, 0.04, 0).m_82549_(rad.m_82490_(br * 0.45));
            Fx.at(l, gp).tex("crack_" + r.m_188503_(2)).orient(UP, rad).size(br, br)
              .life(24).ramp(pal).alpha(0.85f).fade(0.05f, 1.3f).spawn();
            // A second, darker blended crack is placed 0.01 lower and outlives the coloured one,
            // so a dark scar is left after the glow fades.
            Fx.at(l, gp.m_82520_(0, -0.01, 0)).tex("crack_" + r.m_188503_(2)).blend().orient(UP, rad).size(br, br)
              .life(32).ramp(DARK).alpha(0.8f).fade(0.05f, 1.1f).spawn();
        }
        // smoke rising
        Fx.at(l, pos.m_82520_((r.m_188500_() - 0.5) * w * 2, 0.1, (r.m_188500_() - 0.5) * w * 2))
          .vel(0, 0.07, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
          .size(s * 0.4f, s * 1.1f).life(20).alpha(0.3f).spawn();
        Shake.add(pos, 0.05f + prog * 0.15f, 40f);
    }

    /** Impact Dash start: burst of force, shockwave and wind. */
    private static void dashStart(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        float[][] pal = haki ? RED : GOLD;
        Vec3 f = ClientVfx.flat(dir);
        Shake.add(pos, 0.7f, 80f);
        ClientVfx.flare(l, pos.m_82520_(0, 0.3, 0), s * 4.0f, s * 7.0f, 8, pal, 1.0f);
        // horizontal shockwave rings
        for (int i = 0; i < 2; i++)
            ClientVfx.ringFlat(l, pos.m_82520_(0, 0.08, 0), s * 0.5f, s * (4f + i * 2f), 10 + i * 4, i == 0 ? HOT : pal, 0.9f);
        // shock streaks that shoot backwards
        for (int i = 0; i < ClientVfx.cnt(12 + 6); i++) {
            // The streaks aim mostly backward (opposite f) with random jitter up to 0.5, then are
            // normalised and given a speed of 0.7 to 1.8.
            Vec3 v = f.m_82490_(-1).m_82549_(ClientVfx.rndDir(r).m_82490_(0.5)).m_82541_().m_82490_(0.7 + r.m_188500_() * 1.1);
            Fx.at(l, pos.m_82520_(0, s * 0.5, 0)).vel(v).drag(0.90f).axis(v).tex("streak")
              .len(s * 1.5f, s * 0.2f).size(s * 0.07f, s * 0.02f).life(10).ramp(pal).alpha(0.95f).spawn();
        }
        ClientVfx.dustRing(l, pos, s, 34);
        ClientVfx.debris(l, pos, ClientVfx.cnt(24), 0.65f);
    }

    /** Impact Dash per tick: motion streak and trail ending at `to`;
     *  `delta` is the movement vector leading up to `to`. */
    private static void dash(ClientLevel l, VfxPacket p, Vec3 to, Vec3 delta, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        float[][] pal = haki ? RED : GOLD;
        double len = delta.m_82553_();
        // A near-zero delta would make the 1.0 / len scale below blow up. Skipping the tick here
        // means u is always a unit vector.
        if (len < 1.0e-4) return;
        Vec3 u = delta.m_82490_(1.0 / len);
        Vec3 center = to.m_82520_(0, s * 0.5, 0);
        // central beam: intense and already fading
        Fx.at(l, center.m_82546_(delta.m_82490_(0.5))).axis(u).tex("streak")
          .len((float) len * 1.5f + s * 1.5f, (float) len * 1.5f + s * 1.5f).size(s * 0.7f, s * 0.18f)
          .life(7).ramp(pal).alpha(0.9f).fade(0.02f, 1.2f).spawn();
        // trail along the path: glows with lightning on every other step
        int steps = Mth.m_14045_((int) Math.ceil(len / (s * 0.6)), 1, 8);
        for (int i = 0; i < steps; i++) {
            // Points step back from center toward the start of the move (i / steps of delta), so
            // the trail runs from `to` back along the path just covered.
            Vec3 p0 = center.m_82546_(delta.m_82490_((double) i / steps));
            ClientVfx.glow(l, p0, s * 1.6f, s * 0.4f, 9, pal, 0.5f);
            if (i % 2 == 0)
                ClientVfx.bolt(l, p0.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 0.4)),
                  u.m_82490_(-1).m_82549_(ClientVfx.rndDir(r).m_82490_(0.9)), s * (0.6f + r.m_188501_() * 0.6f), s * 0.18f, 3 + r.m_188503_(2), haki);
        }
        // impact wave ahead
        if (r.m_188503_(2) == 0)
            ClientVfx.ringFacing(l, center.m_82549_(u.m_82490_(s * 0.5)), u, s * 0.5f, s * 2.6f, 7, pal, 0.5f);
        // wind smoke behind
        for (int i = 0; i < ClientVfx.cnt(3); i++)
            Fx.at(l, to.m_82520_((r.m_188500_() - 0.5) * s * 0.5, 0.15, (r.m_188500_() - 0.5) * s * 0.5))
              .vel(u.m_82490_(-0.12).m_82520_(0, 0.08, 0)).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
              .size(s * 0.6f, s * 1.6f).life(20).alpha(0.4f).spawn();
        Shake.add(to, 0.1f, 40f);
    }

    /** Blue Hole phase 1 — charging overhead: blue sphere + arcing lightning. */
    private static void blueHoleWindup(ClientLevel l, VfxPacket p, Vec3 pos, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        float[][] pal = haki ? RED : BLUE;
        Vec3 sky = pos.m_82520_(0, s * 1.45, 0);
        Shake.add(pos, 0.4f, 70f);
        ClientVfx.flare(l, sky, s * 3.0f, s * 5.0f, 6, pal, 1.0f);
        ClientVfx.glow(l, sky, s * 2.4f, s * 3.4f, 7, pal, 0.9f);
        // faint ring on the ground
        ClientVfx.ringFlat(l, pos.m_82520_(0, 0.08, 0), s * 0.6f, s * 4.0f, 10, pal, 0.8f);
        // lightning crackling around the sphere
        for (int i = 0; i < ClientVfx.cnt(5); i++)
            ClientVfx.bolt(l, sky.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 0.4)),
              ClientVfx.rndDir(r), s * (0.8f + r.m_188501_()), s * 0.25f, 4, haki);
        Fx.at(l, sky.m_82520_(0, -s * 0.4, 0)).axis(UP).tex("streak").len(s * 3f, s * 3f)
          .size(s * 0.5f, s * 0.1f).life(6).ramp(pal).alpha(0.8f).spawn();
    }

    /** Blue Hole phase 2 — impact: heat flash, dark hole on the ground,
     *  expanding rings, lightning columns, radial cracks, smoke and debris. */
    private static void blueHoleImpact(ClientLevel l, VfxPacket p, Vec3 at, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        float[][] pal = haki ? RED : BLUE;
        Vec3 g = at.m_82520_(0, s * 0.3, 0);
        Shake.add(at, 2.0f, 130f);
        // the flash of heat — perceptible from afar
        ClientVfx.flare(l, g, s * 7.0f, s * 15.0f, 12, HOT, 1.0f);
        ClientVfx.glow(l, g, s * 5.0f, s * 11.0f, 14, pal, 0.95f);
        // dark hole opening on the ground
        Fx.at(l, at.m_82520_(0, 0.05, 0)).tex("glow").flat().blend().ramp(DARK)
          .size(s * 2.0f, s * 7.0f).life(46).alpha(0.9f).sizePow(0.5f).fade(0.03f, 1.1f).spawn();
        Fx.at(l, at.m_82520_(0, 0.07, 0)).tex("ring_soft").flat().blend().ramp(DARK)
          .size(s, s * 11.0f).life(26).alpha(0.8f).sizePow(0.5f).spawn();
        // rings expanding across the field
        for (int i = 0; i < 5; i++)
            ClientVfx.ringFlat(l, at.m_82520_(0, 0.09, 0), s, s * (6f + i * 3f), 12 + i * 4, i % 2 == 0 ? HOT : pal, 0.95f);
        // vertical lightning columns over the impact
        for (int i = 0; i < ClientVfx.cnt(8); i++) {
            double a = r.m_188500_() * Math.PI * 2, rr = s * r.m_188500_() * 1.6;
            ClientVfx.bolt(l, at.m_82520_(Math.cos(a) * rr, s * 4.5, Math.sin(a) * rr),
              UP, s * 9.0f, s * 1.0f, 8 + r.m_188503_(6), haki);
        }
        Fx.at(l, at.m_82520_(0, s * 4f, 0)).axis(UP).tex("streak").len(s * 9f, s * 9f)
          .size(s * 1.6f, s * 0.3f).life(10).ramp(pal).alpha(0.85f).fade(0.02f, 1.0f).spawn();
        // radial ground cracks with lightning running along them
        for (int i = 0; i < ClientVfx.cnt(12); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            Vec3 rad = new Vec3(Math.cos(a), 0, Math.sin(a));
            float br = s * (4f + r.m_188501_() * 4f);
            Vec3 gp = at.m_82520_(0, 0.05, 0).m_82549_(rad.m_82490_(br * 0.45));
            Fx.at(l, gp).tex("crack_" + r.m_188503_(2)).orient(UP, rad).size(br, br)
              .life(60).ramp(pal).alpha(0.95f).fade(0.02f, 1.5f).spawn();
            Fx.at(l, gp.m_82520_(0, -0.01, 0)).tex("crack_" + r.m_188503_(2)).blend().orient(UP, rad).size(br, br)
              .life(80).ramp(DARK).alpha(0.9f).fade(0.02f, 1.2f).spawn();
            Vec3 ax = rad.m_82520_(0, 0.12, 0).m_82541_();
            // Each bolt points along its crack direction, tilted slightly upward by the 0.12 lift
            // before normalising.
            ClientVfx.bolt(l, at.m_82549_(rad.m_82490_(s * (1.5 + r.m_188500_() * 3.0))).m_82520_(0, 0.6, 0), ax,
              s * 3.0f, s * 0.5f, 6 + r.m_188503_(5), haki);
        }
        // smoke rising around the impact
        for (int i = 0; i < ClientVfx.cnt(34); i++) {
            double a = r.m_188500_() * Math.PI * 2, rr = s * (0.5 + r.m_188500_() * 3.5);
            Fx.at(l, at.m_82520_(Math.cos(a) * rr, 0.3, Math.sin(a) * rr))
              .vel(Math.cos(a) * 0.1, 0.18 + r.m_188500_() * 0.5, Math.sin(a) * 0.1)
              .tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
              .size(s * 0.9f, s * 3.2f).life(34 + r.m_188503_(20)).alpha(0.55f)
              .drag(0.95f).spin((r.m_188501_() - 0.5f) * 0.1f).spawn();
        }
        // craters / debris on the ground
        ClientVfx.dustRing(l, at, s * 1.2f, 90);
        ClientVfx.debris(l, at, ClientVfx.cnt(70), 1.0f);
        // glowing fragments thrown upward
        for (int i = 0; i < ClientVfx.cnt(50); i++) {
            Vec3 dd = ClientVfx.rndDir(r);
            // The vertical part of the velocity is made positive with abs plus 0.2, so every
            // fragment starts upward before gravity takes over.
            Vec3 v = new Vec3(dd.f_82479_ * 0.6, Math.abs(dd.f_82480_) * 1.1 + 0.2, dd.f_82481_ * 0.6);
            Fx.at(l, g).vel(v).tex("dot").ramp(pal).size(s * 0.13f, s * 0.01f)
              .life(24 + r.m_188503_(18)).grav(1.0f).spawn();
        }
    }

    /** Blue Hole residual pulses: flashes, rings and a bit of lightning. */
    private static void blueHolePulse(ClientLevel l, VfxPacket p, Vec3 at, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        // k falls from 1.0 to 0.5 as prog goes from 0 to 1, so the flare at the end of the attack
        // is half its size at the start.
        float k = 1.0f - p.prog * 0.5f;   // pulses weaken as the attack ends
        float[][] pal = haki ? RED : BLUE;
        Shake.add(at, 0.5f, 80f);
        ClientVfx.flare(l, at.m_82520_(0, s * 0.3, 0), s * 4.0f * k, s * 7.0f * k, 8, pal, 0.9f);
        ClientVfx.ringFlat(l, at.m_82520_(0, 0.09, 0), s, s * (7f + p.prog * 6f), 12, pal, 0.8f);
        for (int i = 0; i < ClientVfx.cnt(5); i++) {
            double a = r.m_188500_() * Math.PI * 2, rr = s * (1 + r.m_188500_() * 4);
            ClientVfx.bolt(l, at.m_82520_(Math.cos(a) * rr, s * 2, Math.sin(a) * rr),
              UP, s * 4.5f, s * 0.6f, 5 + r.m_188503_(4), haki);
        }
        ClientVfx.dustRing(l, at, s, 24);
        ClientVfx.debris(l, at, ClientVfx.cnt(18), 0.8f);
    }

    /** Impact HIT VFX (every blow): one pop per blow that grows brighter and
     *  bigger as prog approaches 1, building a crescendo. */
    private static void infHit(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        // prog is clamped to 0..1 here, so k stays between 0.7 and 1.5 and the shake between 0.25
        // and 0.55.
        float prog = Mth.m_14036_(p.prog, 0f, 1f);
        float k = 0.7f + prog * 0.8f;                // crescendo: each hit hits harder
        float[][] pal = haki ? RED : GOLD;
        // A near-zero dir would give no direction when normalised, so it falls back to straight
        // up. The same guard appears in every handler that orients effects along dir.
        Vec3 nrm = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
        Shake.add(pos, 0.25f + prog * 0.3f, 80f);
        // hot core flash
        ClientVfx.flare(l, pos, s * 3.0f * k, s * 5.5f * k, 6, HOT, 1.0f);
        ClientVfx.glow(l, pos, s * 2.5f * k, s * 4.5f * k, 8, pal, 0.85f);
        // hard body of the hit oriented along the hit direction
        Fx.at(l, pos).tex("burst").orient(nrm, UP).size(s * 3.0f * k, s * 6.5f * k)
          .life(7).ramp(pal).alpha(1.0f).fade(0.02f, 1.0f).roll(r.m_188501_() * 6f).spawn();
        // dark burst overlaid, slightly larger
        Fx.at(l, pos).tex("burst").blend().ramp(DARK).orient(nrm, UP)
          .size(s * 3.4f * k, s * 7.0f * k).life(8).alpha(0.6f).fade(0.02f, 1.0f)
          .roll(r.m_188501_() * 6f).spawn();
        // shockwave rings facing the hit direction
        ClientVfx.ringFacing(l, pos, nrm, s * 0.6f * k, s * 5.5f * k, 9, pal, 0.9f);
        ClientVfx.ringFacing(l, pos, nrm, s * 0.4f * k, s * 3.5f * k, 7, HOT, 0.8f);
        // flat ring below the hit
        ClientVfx.ringFlat(l, new Vec3(pos.f_82479_, pos.f_82480_ - s * 0.7, pos.f_82481_), s * 0.5f, s * 5.0f * k, 10, pal, 0.5f);
        // directional streaks biased along the hit direction
        for (int i = 0; i < ClientVfx.cnt(16 * k); i++) {
            Vec3 v = nrm.m_82549_(ClientVfx.rndDir(r).m_82490_(1.0)).m_82541_().m_82490_(0.5 + r.m_188500_() * 1.2);
            Fx.at(l, pos).vel(v).drag(0.90f).axis(v).tex("streak")
              .len(s * 1.3f, s * 0.2f).size(s * 0.07f, s * 0.02f)
              .life(9 + r.m_188503_(6)).ramp(pal).alpha(0.95f).spawn();
        }
        // residual lightning near the core
        for (int i = 0; i < ClientVfx.cnt(3); i++)
            ClientVfx.bolt(l, pos.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 0.6)), ClientVfx.rndDir(r),
              s * (1f + r.m_188501_()), s * 0.3f, 4, haki);
        // probe a few blocks down for the ground -> dust/debris/cracks there
        Vec3 floor = ground(l, pos, 8);
        if (floor != null) {
            // The dust count rises from 10 to 22 as prog goes from 0 to 1. The cast truncates, so
            // prog 0.5 gives 16.
            ClientVfx.dustRing(l, floor, s * 0.8f, (int) (10 + 12 * prog));
            ClientVfx.debris(l, floor, ClientVfx.cnt(8 + 12 * prog), 0.6f);
            if (r.m_188503_(3) == 0) {
                Vec3 f = ClientVfx.flat(nrm);
                Fx.at(l, floor.m_82520_(0, 0.05, 0).m_82549_(f.m_82490_(s))).tex("crack_" + r.m_188503_(2))
                  .orient(UP, f).size(s * 3.0f, s * 3.0f).life(30).ramp(pal).alpha(0.8f)
                  .fade(0.03f, 1.3f).spawn();
            }
        }
    }

    /** Impact FINAL VFX: central explosion, shockwaves, streaks, smoke and
     *  cracks spreading on the ground below. */
    private static void infFinal(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        float[][] pal = haki ? RED : GOLD;
        Vec3 nrm = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
        Shake.add(pos, 1.9f, 130f);
        ClientVfx.flare(l, pos, s * 8.0f, s * 16.0f, 12, HOT, 1.0f);
        ClientVfx.glow(l, pos, s * 6.0f, s * 12.0f, 14, pal, 0.95f);
        // overlapping bursts oriented along the hit direction
        Fx.at(l, pos).tex("burst").orient(nrm, UP).size(s * 6.0f, s * 16.0f)
          .life(11).ramp(pal).alpha(1.0f).fade(0.02f, 1.0f).roll(0.4f).spawn();
        Fx.at(l, pos).tex("burst").orient(nrm, UP).size(s * 4.0f, s * 12.0f)
          .life(9).ramp(HOT).alpha(1.0f).fade(0.02f, 1.0f).roll(1.4f).spawn();
        // concentric shockwaves stacked along the hit direction
        for (int i = 0; i < 5; i++)
            ClientVfx.ringFacing(l, pos.m_82549_(nrm.m_82490_(i * 0.4 * s)), nrm, s * 0.8f, s * (6f + i * 2.8f), 10 + i * 3, i % 2 == 0 ? HOT : pal, 0.95f);
        // flat rings below the hit
        for (int i = 0; i < 4; i++)
            ClientVfx.ringFlat(l, new Vec3(pos.f_82479_, pos.f_82480_ - s * 0.7, pos.f_82481_), s, s * (7f + i * 3f), 12 + i * 4, i == 0 ? HOT : pal, 0.9f);
        // kinetic lightning burst
        ClientVfx.radialBolts(l, pos, ClientVfx.cnt(16), s * 0.8f, s * 4.5f, s * 0.7f, haki);
        // kinetic streaks in all directions
        for (int i = 0; i < ClientVfx.cnt(40); i++) {
            Vec3 v = ClientVfx.rndDir(r).m_82490_(0.7 + r.m_188500_() * 1.5);
            Fx.at(l, pos).vel(v).drag(0.92f).axis(v).tex("streak")
              .len(s * 2.2f, s * 0.3f).size(s * 0.1f, s * 0.03f)
              .life(11).ramp(pal).alpha(0.95f).spawn();
        }
        // air/smoke flung out of the impact point
        for (int i = 0; i < ClientVfx.cnt(16); i++)
            Fx.at(l, pos).vel(ClientVfx.rndDir(r).m_82490_(0.3)).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
              .size(s * 1.4f, s * 4.5f).life(34).alpha(0.5f).spawn();
        // dust, debris and cracks on the ground below
        Vec3 floor = ground(l, pos, 10);
        if (floor != null) {
            ClientVfx.dustRing(l, floor, s * 1.2f, 70);
            ClientVfx.debris(l, floor, ClientVfx.cnt(50), 0.95f);
            for (int i = 0; i < ClientVfx.cnt(8); i++) {
                double a = r.m_188500_() * Math.PI * 2;
                Vec3 rad = new Vec3(Math.cos(a), 0, Math.sin(a));
                float br = s * (3.5f + r.m_188501_() * 3f);
                Fx.at(l, floor.m_82520_(0, 0.05, 0).m_82549_(rad.m_82490_(br * 0.45))).tex("crack_" + r.m_188503_(2))
                  .orient(UP, rad).size(br, br).life(60).ramp(pal).alpha(0.9f).fade(0.02f, 1.5f).spawn();
            }
        }
    }

    // === CONQ VFX (Conqueror: charge + strike + afterimage) ===================

    /** Conqueror charge: a black core on the fist, red glow and lightning
     *  spiralling up around the body, dark smoke, rings and cracks. */
    private static void conqCharge(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir) {
        RandomSource r = l.f_46441_;
        float s = p.scale, w = p.aux, prog = p.prog;
        Vec3 f = ClientVfx.flat(dir);
        Vec3 fist = pos.m_82520_(0, s * 0.5, 0).m_82549_(f.m_82490_(w * 0.8));
        // black core compressing on the fist
        Fx.at(l, fist).tex("glow").blend().ramp(DARK)
          .size(s * (1.1f + prog), s * (1.3f + prog)).life(2).alpha(0.95f)
          .fade(0.01f, 0.3f).spawn();
        ClientVfx.glow(l, fist, s * (1.5f + prog * 1.5f), s * 2.0f, 2, RED, 0.35f + prog * 0.4f);
        ClientVfx.flare(l, fist, s * (0.8f + prog * 1.6f), s * 1.2f, 2, RED, 0.3f + prog * 0.5f);
        // red lightning spiralling up around the body
        for (int i = 0; i < ClientVfx.cnt(2 + prog * 4); i++) {
            double a = r.m_188500_() * Math.PI * 2, rr = w * (0.6 + r.m_188500_() * 0.9);
            Vec3 s0 = pos.m_82520_(Math.cos(a) * rr, s * (0.05 + r.m_188500_() * 0.9), Math.sin(a) * rr);
            // The bolt direction is the circle tangent at angle a plus an upward part, which makes
            // the bolts spiral upward around the body.
            Vec3 v = new Vec3(-Math.sin(a) * 0.5, 0.8 + r.m_188500_() * 0.5, Math.cos(a) * 0.5);
            ClientVfx.bolt(l, s0, v, s * (0.5f + r.m_188501_() * 0.7f), s * 0.26f, 3 + r.m_188503_(3), true);
        }
        // dark smoke rising around the feet
        for (int i = 0; i < ClientVfx.cnt(2); i++) {
            double a = r.m_188500_() * Math.PI * 2, rr = w * (0.5 + r.m_188500_());
            Fx.at(l, pos.m_82520_(Math.cos(a) * rr, r.m_188500_() * 0.3, Math.sin(a) * rr))
              .vel(0, 0.07 + r.m_188500_() * 0.06, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(DARK)
              .size(s * 0.5f, s * 1.5f).life(28).alpha(0.4f).spawn();
        }
        // randomly oriented red rings and a red pressure ring on the floor
        for (int i = 0; i < ClientVfx.cnt(1 + prog * 3); i++) {
            // Each iteration has a 1-in-3 chance, so only about a third of the cnt count actually
            // spawns rings.
            if (r.m_188503_(3) == 0)
                Fx.at(l, pos.m_82520_(0, s * 0.5, 0)).tex("ring").orient(ClientVfx.rndDir(r), UP)
                  .size(s, s * (4f + prog * 3f)).life(12).ramp(RED).alpha(0.4f).sizePow(0.6f).fade(0.05f, 1.0f).spawn();
        }
        if (r.m_188503_(2) == 0) {
            Fx.at(l, pos.m_82520_(0, 0.09, 0)).tex("ring_soft").flat().blend().ramp(DARK)
              .size(s * 0.5f, s * (3f + prog * 4f)).life(14).alpha(0.6f).sizePow(0.5f).spawn();
            ClientVfx.ringFlat(l, pos.m_82520_(0, 0.1, 0), s * 0.4f, s * (3f + prog * 4f), 14, RED, 0.55f);
        }
        // red cracks appearing under the feet
        if (r.m_188503_(3) == 0) {
            double ang = r.m_188500_() * Math.PI * 2;
            Vec3 rad = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            float br = s * (1.5f + prog * 3f);
            Fx.at(l, pos.m_82520_(0, 0.04, 0).m_82549_(rad.m_82490_(br * 0.45))).tex("crack_" + r.m_188503_(2))
              .orient(UP, rad).size(br, br).life(28).ramp(RED).alpha(0.85f).fade(0.05f, 1.3f).spawn();
        }
        Shake.add(pos, 0.08f + prog * 0.2f, 50f);
    }

    /** Conqueror strike: red shockwaves, radial lightning, streaks and cracks. */
    private static void conqStrike(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        Vec3 nrm = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
        Shake.add(pos, 2.4f, 160f);
        // blinding core + black red envelope + burst oriented to the fist
        ClientVfx.flare(l, pos, s * 9.0f, s * 20.0f, 14, HOT, 1.0f);
        Fx.at(l, pos).tex("glow").blend().ramp(DARK)
          .size(s * 6.0f, s * 16.0f).life(22).alpha(0.9f).spawn();
        ClientVfx.glow(l, pos, s * 6.0f, s * 13.0f, 14, RED, 0.9f);
        Fx.at(l, pos).tex("burst").orient(nrm, UP).size(s * 8.0f, s * 20.0f)
          .life(12).ramp(RED).alpha(1.0f).fade(0.02f, 1.0f).roll(0.3f).spawn();
        Fx.at(l, pos).tex("burst").blend().ramp(DARK).orient(nrm, UP)
          .size(s * 9.0f, s * 22.0f).life(14).alpha(0.8f).fade(0.02f, 1.0f).roll(1.1f).spawn();
        // ground reading: a black scar expands on the floor below the fist;
        // without ground in range it is placed one scale below pos
        Vec3 floor = ground(l, pos, 12);
        // If no ground is found within 12 blocks, the scar and cracks fall back to one scale below
        // pos instead of being skipped.
        Vec3 gpos = floor != null ? floor : new Vec3(pos.f_82479_, pos.f_82480_ - s, pos.f_82481_);
        Fx.at(l, gpos.m_82520_(0, 0.05, 0)).tex("ring_soft").flat().blend().ramp(DARK)
          .size(s * 2.0f, s * 18.0f).life(40).alpha(0.9f).sizePow(0.5f).fade(0.03f, 1.1f).spawn();
        // shockwaves pushing outward along the ground
        for (int i = 0; i < 5; i++)
            ClientVfx.ringFlat(l, gpos.m_82520_(0, 0.1, 0), s, s * (9f + i * 4f), 14 + i * 5, i % 2 == 0 ? RED : HOT, 0.95f);
        // shockwave rings stacked along the strike direction
        for (int i = 0; i < 3; i++)
            ClientVfx.ringFacing(l, pos.m_82549_(nrm.m_82490_(i * 0.6 * s)), nrm, s, s * (8f + i * 4f), 12 + i * 4, RED, 0.9f);
        // radial lightning from the fist
        ClientVfx.radialBolts(l, pos, ClientVfx.cnt(26), s, s * 6f, s * 0.9f, true);
        // vertical lightning columns over the ground
        for (int i = 0; i < ClientVfx.cnt(14); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double rr = s * (1.0 + r.m_188500_() * 6.0);
            ClientVfx.bolt(l, gpos.m_82520_(Math.cos(a) * rr, s * 5, Math.sin(a) * rr), UP, s * 10f, s * 1.1f, 8 + r.m_188503_(8), true);
        }
        // kinetic streaks in all directions
        for (int i = 0; i < ClientVfx.cnt(60); i++) {
            Vec3 v = ClientVfx.rndDir(r).m_82490_(0.7 + r.m_188500_() * 1.6);
            Fx.at(l, pos).vel(v).drag(0.92f).axis(v).tex("streak")
              .len(s * 2.6f, s * 0.3f).size(s * 0.1f, s * 0.03f).life(12).ramp(RED).alpha(0.95f).spawn();
        }
        // cracks opening on the ground
        for (int i = 0; i < ClientVfx.cnt(14); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            Vec3 rad = new Vec3(Math.cos(a), 0, Math.sin(a));
            float br = s * (5f + r.m_188501_() * 5f);
            Fx.at(l, gpos.m_82520_(0, 0.05, 0).m_82549_(rad.m_82490_(br * 0.45))).tex("crack_" + r.m_188503_(2))
              .orient(UP, rad).size(br, br).life(70).ramp(RED).alpha(0.95f).fade(0.02f, 1.5f).spawn();
            Fx.at(l, gpos.m_82520_(0, 0.04, 0).m_82549_(rad.m_82490_(br * 0.45))).tex("crack_" + r.m_188503_(2)).blend()
              .orient(UP, rad).size(br, br).life(90).ramp(DARK).alpha(0.9f).fade(0.02f, 1.2f).spawn();
        }
        // dark smoke flung outward
        for (int i = 0; i < ClientVfx.cnt(24); i++)
            Fx.at(l, pos).vel(ClientVfx.rndDir(r).m_82490_(0.35)).tex("smoke_" + r.m_188503_(3)).blend().ramp(DARK)
              .size(s * 1.8f, s * 6.0f).life(40).alpha(0.55f).spawn();
        ClientVfx.dustRing(l, gpos, s * 1.4f, 100);
        ClientVfx.debris(l, gpos, ClientVfx.cnt(80), 1.1f);
    }

    /** Conqueror afterimage: lingering lightning, red motes and a fading ring. */
    private static void conqAfter(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        for (int i = 0; i < ClientVfx.cnt(4); i++) {
            Vec3 o = pos.m_82549_(ClientVfx.rndDir(r).m_82490_(s * (1 + r.m_188500_() * 3)));
            ClientVfx.bolt(l, o, ClientVfx.rndDir(r), s * (1.2f + r.m_188501_() * 1.5f), s * 0.4f, 4 + r.m_188503_(4), true);
        }
        for (int i = 0; i < ClientVfx.cnt(6); i++) {
            Vec3 v = new Vec3((r.m_188500_() - 0.5) * 0.3, 0.1 + r.m_188500_() * 0.3, (r.m_188500_() - 0.5) * 0.3);
            Fx.at(l, pos.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 2))).vel(v).tex("dot").ramp(RED)
              .size(s * 0.12f, s * 0.01f).life(26).alpha(0.9f).spawn();
        }
        // Alpha and shake both scale by (1 - prog), so they reach zero at prog 1. If prog goes
        // above 1 they turn negative.
        ClientVfx.ringFlat(l, pos.m_82520_(0, -s * 0.5, 0), s, s * (10f + p.prog * 8f), 14, RED, 0.5f * (1 - p.prog));
        Shake.add(pos, 0.2f * (1 - p.prog), 100f);
    }

    // === GD VFX (FLASH + MARCHA LEGENDARIA) ===================================

    /** FLASH (activation): soft glow around the player + directional aura. */
    private static void gdFlash(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale, prog = p.prog;
        float[][] pal = haki ? RED : GALAXY;
        ClientVfx.flare(l, pos, s * (2 + prog * 3), s * 3.0f, 3, pal, 0.7f + prog * 0.3f);
        ClientVfx.glow(l, pos, s * (1.5f + prog * 2.5f), s * 2.5f, 3, pal, 0.6f);
        for (int i = 0; i < ClientVfx.cnt(4); i++) {   // sparks drawn inward
            Vec3 s0 = pos.m_82549_(ClientVfx.rndDir(r).m_82490_(s * (1.2 + r.m_188500_() * 1.5)));
            Vec3 v = pos.m_82546_(s0).m_82490_(0.125);
            Fx.at(l, s0).vel(v).drag(1.0f).tex("dot").ramp(pal)
              .size(s * 0.2f, s * 0.03f).life(8).alpha(0.95f).spawn();
        }
        // The ring's start size shrinks from 3 to 1 scale as prog rises, while its end size stays
        // at 0.5, so it contracts toward the player.
        ClientVfx.ringFacing(l, pos, ClientVfx.flat(dir), s * (3 - prog * 2), s * 0.5f, 6, pal, 0.5f);
        Shake.add(pos, 0.15f + prog * 0.2f, 60f);
    }

    /** MARCHA LEGENDARIA: three pulses erupting two blocks apart along the
     *  dash axis. */
    private static void gdMarch(ClientLevel l, VfxPacket p, Vec3 to, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale, L = p.aux;
        float[][] pal = haki ? RED : GALAXY;
        Vec3 f = ClientVfx.flat(dir);
        // side is perpendicular to the flat direction, in the horizontal plane. This assumes
        // flat(dir) is never vertical, since a vertical vector crossed with UP would give a zero
        // vector to normalise.
        Vec3 side = f.m_82537_(UP).m_82541_();
        Shake.add(to.m_82549_(f.m_82490_(L + 3)), 0.9f, 110f);
        for (int k = 0; k < 3; k++) {
            // The pulses sit at L+1, L+3 and L+5 ahead of `to`. The shake centre and the trail
            // midpoint at L+3 match the middle pulse.
            float dist = L + 1 + k * 2;                      // two blocks apart from each other
            Vec3 g0 = to.m_82549_(f.m_82490_(dist));
            // The probe starts 6 blocks above the pulse point and reaches 20 down, so it finds a
            // floor that is higher or lower than the dash line. When none is found, the pulse is
            // drawn at the unadjusted point.
            Vec3 g = ground(l, g0.m_82520_(0, 6, 0), 20);    // eruption on the floor
            if (g == null) g = g0;
            ClientVfx.flare(l, g.m_82520_(0, s * 0.6, 0), s * 4.0f, s * 7.0f, 8, k == 1 ? HOT : pal, 1.0f);
            ClientVfx.glow(l, g.m_82520_(0, s * 0.5, 0), s * 3.2f, s * 5.5f, 10, pal, 0.9f);
            Fx.at(l, g.m_82520_(0, s * 2.5, 0)).axis(UP).tex("streak").len(s * 6f, s * 6f)
              .size(s * 1.5f, s * 0.4f).life(9).ramp(pal).alpha(0.95f).fade(0.02f, 1.0f).spawn();
            ClientVfx.ringFlat(l, g.m_82520_(0, 0.1, 0), s * 0.8f, s * 6.5f, 11, pal, 0.9f);
            ClientVfx.ringFlat(l, g.m_82520_(0, 0.12, 0), s * 0.5f, s * 4f, 9, HOT, 0.8f);
            ClientVfx.bolt(l, g.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * s * 2)).m_82520_(0, s * 3f, 0), UP, s * 6.5f, s * 0.8f, 6 + r.m_188503_(5), haki);
            for (int i = 0; i < ClientVfx.cnt(8); i++) {     // sparks/embers flung out
                Vec3 v = new Vec3((r.m_188500_() - 0.5) * 0.5, 0.4 + r.m_188500_() * 0.9, (r.m_188500_() - 0.5) * 0.5);
                Fx.at(l, g.m_82520_(0, 0.3, 0)).vel(v).tex(r.m_188499_() ? "flare" : "dot").ramp(pal)
                  .size(s * 0.5f, s * 0.04f).life(24 + r.m_188503_(14)).grav(0.7f).spin(0.05f).roll(r.m_188501_() * 3f).spawn();
            }
            ClientVfx.dustRing(l, g, s, 18);
            ClientVfx.debris(l, g, ClientVfx.cnt(18), 0.9f);
            // cracks spreading from each pulse
            Vec3 gp = g.m_82520_(0, 0.05, 0).m_82549_(f.m_82490_(1.5));
            Fx.at(l, gp).tex("crack_" + r.m_188503_(2)).orient(UP, f).size(s * 4.5f, s * 4.5f)
              .life(70).ramp(pal).alpha(0.95f).fade(0.02f, 1.5f).spawn();
            Fx.at(l, gp.m_82520_(0, -0.01, 0)).tex("crack_" + r.m_188503_(2)).blend().orient(UP, f)
              .size(s * 4.5f, s * 4.5f).life(90).ramp(DARK).alpha(0.9f).fade(0.02f, 1.2f).spawn();
        }
        // trail connecting the pulses
        Vec3 mid = to.m_82549_(f.m_82490_(L + 3)).m_82520_(0, s * 0.5, 0);
        Fx.at(l, mid).tex("ring").orient(f, UP).size(s * 2f, s * 9f).life(8).ramp(pal)
          .alpha(0.7f).sizePow(0.6f).fade(0.03f, 1.0f).spawn();
        for (int i = 0; i < ClientVfx.cnt(10); i++) {
            Vec3 v = f.m_82490_(1.2 + r.m_188500_() * 1.5).m_82520_(0, (r.m_188500_() - 0.3) * 0.3, 0).m_82549_(side.m_82490_((r.m_188500_() - 0.5) * 0.5));
            Fx.at(l, mid.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * s * 4))).vel(v).drag(0.92f).axis(v)
              .tex("streak").len(s * 2f, s * 0.3f).size(s * 0.08f, s * 0.02f).life(9).ramp(pal).alpha(0.9f).spawn();
        }
        // The finishing burst at L+7 (two blocks past the last pulse) is drawn only on packets
        // whose prog is above 0.95.
        if (p.prog > 0.95f) {   // final burst at the end of the march
            Vec3 e = to.m_82549_(f.m_82490_(L + 7));
            ClientVfx.flare(l, e.m_82520_(0, s, 0), s * 6f, s * 11f, 12, pal, 1.0f);
            ClientVfx.ringFlat(l, e.m_82520_(0, 0.1, 0), s, s * 10f, 14, pal, 0.9f);
        }
    }

    // === GI HAOSHOKU VFX (CHARGE + LEAP + SLAM + WAVE) ========================

    /** GI charge: galaxy aura, swirling motes, a pressure ring and floor
     *  cracks while charging. */
    private static void giCharge(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale, w = p.aux, prog = p.prog;
        float[][] pal = haki ? RED : GALAXY;
        Vec3 c = pos.m_82520_(0, s * 0.5, 0);
        // galaxy aura growing with the charge
        ClientVfx.glow(l, c, s * (1.0f + prog * 1.6f), s * 1.6f, 2, pal, 0.25f + prog * 0.4f);
        for (int i = 0; i < ClientVfx.cnt(3 + prog * 5); i++) {
            double a = r.m_188500_() * Math.PI * 2, rr = w * (0.8 + r.m_188500_() * 1.6);
            // The motes start on a ring 0.8 to 2.4 times aux around the feet and move along the
            // tangent with some lift, which makes them swirl upward.
            Vec3 sp = pos.m_82520_(Math.cos(a) * rr, r.m_188500_() * 0.3, Math.sin(a) * rr);
            Vec3 tang = new Vec3(-Math.sin(a), 0, Math.cos(a));
            Fx.at(l, sp).vel(tang.m_82490_(0.22).m_82520_(0, 0.12 + r.m_188500_() * 0.2, 0)).drag(0.97f)
              .tex(r.m_188503_(3) == 0 ? "flare" : "dot").ramp(pal).size(s * 0.28f, s * 0.03f)
              .life(26 + r.m_188503_(12)).alpha(0.95f).spin(0.04f).roll(r.m_188501_() * 3f).spawn();
        }
        // streaks gathering on the body centre
        for (int i = 0; i < ClientVfx.cnt(1 + prog * 3); i++) {
            Vec3 s0 = c.m_82549_(ClientVfx.rndDir(r).m_82490_(s * (1.2 + r.m_188500_() * 1.4)));
            Vec3 v = c.m_82546_(s0).m_82490_(0.10);
            Fx.at(l, s0).vel(v).drag(1.0f).axis(v).tex("streak")
              .len(s * 0.7f, s * 0.12f).size(s * 0.05f, s * 0.02f).life(10).ramp(pal).alpha(0.95f).spawn();
        }
        if (r.m_188503_(3) == 0)
            ClientVfx.ringFlat(l, pos.m_82520_(0, 0.09, 0), s * 0.4f, s * (2f + prog * 3f), 14, pal, 0.55f);
        // floor cracks telegraphing the coming slam
        if (r.m_188503_(3) == 0) {
            double ang = r.m_188500_() * Math.PI * 2;
            Vec3 rad = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            float br = s * (1.5f + prog * 3f);
            Fx.at(l, pos.m_82520_(0, 0.04, 0).m_82549_(rad.m_82490_(br * 0.45))).tex("crack_" + r.m_188503_(2))
              .orient(UP, rad).size(br, br).life(26).ramp(pal).alpha(0.85f).fade(0.05f, 1.3f).spawn();
        }
        Shake.add(pos, 0.06f + prog * 0.15f, 40f);
    }

    /** GI LEAP: takeoff burst with galaxy shockwave rings, a vertical flash,
     *  flung shards, dust and debris. */
    private static void giLeap(ClientLevel l, VfxPacket p, Vec3 pos, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        float[][] pal = haki ? RED : GALAXY;
        Shake.add(pos, 1.0f, 90f);
        // hot core
        ClientVfx.flare(l, pos.m_82520_(0, 0.3, 0), s * 5.0f, s * 9.0f, 10, HOT, 1.0f);
        // concentric ground rings
        for (int i = 0; i < 4; i++)
            ClientVfx.ringFlat(l, pos.m_82520_(0, 0.09, 0), s * 0.6f, s * (5f + i * 2.5f), 10 + i * 4, i % 2 == 0 ? pal : HOT, 0.9f);
        // vertical flash over the mark
        Fx.at(l, pos.m_82520_(0, s * 3f, 0)).axis(UP).tex("streak").len(s * 7f, s * 7f)
          .size(s * 1.6f, s * 0.4f).life(10).ramp(pal).alpha(0.9f).fade(0.02f, 1.0f).spawn();
        // flame shards flung outward in the palette colours
        for (int i = 0; i < ClientVfx.cnt(30); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double sp = 0.3 + r.m_188500_() * 0.7;
            // The shards spread in a horizontal ring at speeds of 0.3 to 1.0, with a small random
            // upward part.
            Vec3 v = new Vec3(Math.cos(a) * sp, 0.05 + r.m_188500_() * 0.5, Math.sin(a) * sp);
            Fx.at(l, pos.m_82520_(0, 0.3, 0)).vel(v).drag(0.92f).tex("flame_" + r.m_188503_(4)).ramp(pal)
              .size(s * 0.9f, s * 0.2f).life(14 + r.m_188503_(8)).alpha(0.7f).spawn();
        }
        ClientVfx.dustRing(l, pos, s, 60);
        ClientVfx.debris(l, pos, ClientVfx.cnt(50), 0.9f);
    }

    /** GI SLAM: the most intense shock: white core, rings in three planes,
     *  spiral of sparks, lightning and a ground crater. */
    private static void giSlam(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        float s = p.scale;
        float[][] pal = haki ? RED : GALAXY;
        Vec3 nrm = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
        Shake.add(pos, 2.4f, 170f);
        // blinding impact core + galaxy envelope
        ClientVfx.flare(l, pos, s * 10.0f, s * 22.0f, 14, HOT, 1.0f);
        ClientVfx.glow(l, pos, s * 8.0f, s * 16.0f, 16, pal, 0.95f);
        Fx.at(l, pos).tex("glow").blend().ramp(DARK)
          .size(s * 5.0f, s * 14.0f).life(22).alpha(0.8f).spawn();
        // palette burst + hot burst
        Fx.at(l, pos).tex("burst").orient(nrm, UP).size(s * 8.0f, s * 24.0f)
          .life(13).ramp(pal).alpha(1.0f).fade(0.02f, 1.0f).roll(0.2f).spawn();
        Fx.at(l, pos).tex("burst").orient(nrm, UP).size(s * 5.0f, s * 17.0f)
          .life(11).ramp(HOT).alpha(1.0f).fade(0.02f, 1.0f).roll(1.2f).spawn();
        // concentric shockwaves in three perpendicular planes
        for (int i = 0; i < 3; i++) {
            float sz = s * (10f + i * 4f);
            ClientVfx.ringFlat(l, pos, s, sz, 14 + i * 4, pal, 0.9f);
            ClientVfx.ringFacing(l, pos, ClientVfx.flat(nrm), s, sz, 14 + i * 4, pal, 0.8f);
            // flat(nrm) crossed with UP gives the third axis, so with ringFlat and the flat(nrm)
            // ring the three rings lie in mutually perpendicular planes.
            ClientVfx.ringFacing(l, pos, ClientVfx.flat(nrm).m_82537_(UP).m_82541_(), s, sz, 14 + i * 4, i == 0 ? HOT : pal, 0.8f);
        }
        // rings stacked along the impact direction
        for (int i = 0; i < 5; i++)
            ClientVfx.ringFacing(l, pos.m_82549_(nrm.m_82490_(i * 0.8 * s)), nrm, s,
              s * (8f + i * 3.5f), 12 + i * 3, i % 2 == 0 ? HOT : pal, 0.95f);
        // sparks sprayed in all directions
        for (int i = 0; i < ClientVfx.cnt(70); i++) {
            Vec3 v = ClientVfx.rndDir(r).m_82490_(0.4 + r.m_188500_() * 1.2);
            Fx.at(l, pos).vel(v).drag(0.95f).tex(r.m_188503_(3) == 0 ? "flare" : "dot").ramp(pal)
              .size(s * 0.6f, s * 0.04f).life(30 + r.m_188503_(30)).alpha(0.95f).spin(0.05f).roll(r.m_188501_() * 3f).spawn();
        }
        // three-armed spiral in the plane perpendicular to the impact direction
        Vec3 pu = nrm.m_82537_(UP);
        if (pu.m_82556_() < 1e-6) pu = new Vec3(1, 0, 0);
        pu = pu.m_82541_();
        Vec3 pv = nrm.m_82537_(pu).m_82541_();
        for (int arm = 0; arm < 3; arm++) {
            for (int i = 0; i < ClientVfx.cnt(26); i++) {
                // 2.094 is about 2π/3, so the three arms start 120° apart. Each later particle
                // turns 0.22 rad further and moves 0.065 further out, which traces the spiral.
                double ang = arm * 2.094 + i * 0.22, rad = 0.2 + i * 0.065;
                Vec3 v = pu.m_82490_(Math.cos(ang) * rad).m_82549_(pv.m_82490_(Math.sin(ang) * rad));
                Fx.at(l, pos).vel(v.m_82490_(0.9)).drag(0.95f).tex("dot").ramp(pal)
                  .size(s * 0.35f, s * 0.03f).life(26 + i).alpha(0.95f).spawn();
            }
        }
        // kinetic lightning burst
        ClientVfx.radialBolts(l, pos, ClientVfx.cnt(24), s, s * 6f, s * 0.9f, haki);
        // fast kinetic streaks
        for (int i = 0; i < ClientVfx.cnt(40); i++) {
            Vec3 v = ClientVfx.rndDir(r).m_82490_(0.8 + r.m_188500_() * 1.6);
            Fx.at(l, pos).vel(v).drag(0.92f).axis(v).tex("streak")
              .len(s * 2.8f, s * 0.3f).size(s * 0.1f, s * 0.03f).life(12).ramp(pal).alpha(0.95f).spawn();
        }
        // crater on the ground below
        Vec3 g = ground(l, pos, 30);
        if (g != null) {
            ClientVfx.ringFlat(l, g.m_82520_(0, 0.1, 0), s, s * 14f, 16, pal, 0.8f);
            ClientVfx.dustRing(l, g, s * 1.4f, 90);
            ClientVfx.debris(l, g, ClientVfx.cnt(60), 1.0f);
        }
    }

    /** GI WAVE TICK: small glow, ring, motes and occasional lightning at the
     *  wave front, no room-spanning ring. */
    private static void giWaveTick(ClientLevel l, VfxPacket p, Vec3 pos, Vec3 dir, boolean haki) {
        RandomSource r = l.f_46441_;
        // scale is floored at 2 so the wave-front effect stays visible even when the packet's
        // scale is small.
        float s = Math.max(p.scale, 2f);
        float[][] pal = haki ? RED : GALAXY;
        Vec3 nrm = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
        ClientVfx.glow(l, pos, s * 0.9f, s * 1.1f, 3, pal, 0.35f);
        ClientVfx.ringFacing(l, pos, nrm, s * 0.6f, s * 1.5f, 9, pal, 0.6f);
        for (int i = 0; i < ClientVfx.cnt(6); i++) {
            Vec3 o = pos.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 0.5));
            // The motes drift against nrm, back behind the wave front.
            Fx.at(l, o).vel(nrm.m_82490_(-0.12)).tex(r.m_188503_(3) == 0 ? "flare" : "dot").ramp(pal)
              .size(s * 0.2f, s * 0.02f).life(18).alpha(0.9f).spin(0.05f).spawn();
        }
        if (r.m_188503_(2) == 0)
            ClientVfx.bolt(l, pos.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 0.5)), ClientVfx.rndDir(r), s * 0.6f, s * 0.15f, 4, haki);
        Shake.add(pos, 0.1f, 70f);
    }

    /** First solid block within maxDown blocks below pos, or null (mid-air). */
    private static Vec3 ground(ClientLevel l, Vec3 pos, double maxDown) {
        // The probe moves down in half-block steps from d = 0, so for maxDown 8 it samples 17
        // heights, and the block that contains pos itself is tested first.
        for (double d = 0; d <= maxDown; d += 0.5) {
            BlockPos bp = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - d, pos.f_82481_);
            // A block counts as ground when its collision shape is not empty, so blocks without a
            // collision shape are passed through.
            if (!l.m_8055_(bp).m_60812_(l, bp).m_83281_())
                return new Vec3(pos.f_82479_, bp.m_123342_() + 1.0, pos.f_82481_); // floor top
        }
        // Null means nothing solid was found within range. Each caller decides what to do then:
        // skip the ground effects, fall back to a point one scale below, or use the raw point.
        return null;
    }

    private GarpVfx() {}
}
