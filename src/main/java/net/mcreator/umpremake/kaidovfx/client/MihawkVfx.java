/*
 * Turns VFX packets into client-side particle bursts for one sword-wielding character's moves.
 * handle unpacks the packet's extra byte into a palette index, a vertical flag, a two-bit class
 * and a charged flag, then dispatches on the packet id to one builder per move; unknown ids draw
 * nothing. Each builder reads scale, aux and prog from the packet as sizes or progress, takes
 * jitter from the level's RandomSource, chains Fx particle builders and ClientVfx presets, and
 * adds camera shake through Shake. Shared helpers compute the blade tip, perpendicular axes, Y
 * rotations, the class scale and a downward ground probe, and keep no state of their own.
 */
package net.mcreator.umpremake.kaidovfx.client;

import net.mcreator.umpremake.kaidovfx.net.VfxPacket;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Dracule Mihawk's client-side VFX. Palette id (low nibble) picks from {@link #PALS}; ids past the
 * end clamp to the last palette.
 */
public final class MihawkVfx {
    /**
     * World up axis. Crossing a flat forward vector with it gives the horizontal side vector used
     * by several builders, and it is the plane normal for horizontal arcs.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * Local aliases for the shared ClientVfx ramps let builders mix fixed colours with the
     * selected palette, for example a HOT inner line inside a palette-coloured cut.
     */
    private static final float[][] HOT = ClientVfx.HOT;
    private static final float[][] DARK = ClientVfx.DARK;
    /**
     * SMOKE is used only for blended smoke puffs, so smoke keeps the same colour whatever palette
     * the packet picks.
     */
    private static final float[][] SMOKE = ClientVfx.SMOKE;

    // pal id -> ramp (hot/mid/dark).
    private static final float[][][] PALS = {
            {{1f, 1f, 1f}, {0.55f, 0.82f, 1f}, {0.15f, 0.40f, 1f}},            // 0 azul (hielo)
            {{1f, 0.92f, 0.88f}, {1f, 0.22f, 0.20f}, {0.50f, 0f, 0.10f}},      // 1 rojo
            {{0.95f, 1f, 0.92f}, {0.40f, 1f, 0.45f}, {0.05f, 0.50f, 0.20f}},   // 2 verde
            {{1f, 0.93f, 1f}, {0.70f, 0.35f, 1f}, {0.30f, 0.05f, 0.60f}},      // 3 violeta
            {{1f, 1f, 0.86f}, {1f, 0.85f, 0.25f}, {0.70f, 0.40f, 0.02f}},      // 4 dorado
            {{1f, 1f, 1f}, {0.90f, 0.95f, 1f}, {0.60f, 0.70f, 0.90f}},         // 5 luz blanca
            {{0.96f, 0.88f, 1f}, {0.46f, 0.22f, 0.72f}, {0.12f, 0f, 0.20f}},   // 6 oscura (añade sombra DARK)
            ClientVfx.FIRE,                                                     // 7 fuego
            {{1f, 0.96f, 0.78f}, {0.90f, 0.76f, 0.42f}, {0.50f, 0.35f, 0.12f}} // 8 ocre
    };

    /**
     * Each palette holds three RGB triples, from hot to dark. The index is clamped into 0..8, and
     * handle passes the low nibble, so ids 9 through 15 all fall back to the last (ochre) ramp.
     * Entry 7 reuses the shared fire ramp instead of its own values.
     */
    static float[][] pal(int c) { return PALS[Mth.m_14045_(c, 0, PALS.length - 1)]; }

    /**
     * Entry point. dir is the facing for most moves, but assaultDash receives it as the movement
     * delta. All four flags come from one byte, so senders must pack them in this same layout.
     */
    public static void handle(ClientLevel level, VfxPacket pkt, Vec3 pos, Vec3 dir) {
        // Bit layout of extra: bits 0-3 are the palette, bit 4 is vertical, bits 5-6 are the class
        // and bit 7 is charged. Example: extra = 182 (128+32+16+4+2) gives col = 6, vert = true,
        // cls = 5 & 3 = 1 and charged = true.
        int col = pkt.extra & 15;
        boolean vert = (pkt.extra & 16) != 0;
        // After masking, the class is 0..3, which covers the whole domain of kOf and of the class
        // ternaries below.
        int cls = (pkt.extra >> 5) & 3;
        boolean charged = (pkt.extra & 128) != 0;
        // The palette is resolved once and passed down. The slash builders also get col so that
        // palette 6 can add its extra DARK shadow layer.
        float[][] pal = pal(col);
        // Only the slash family reads vert and cls, and only swordCharge reads charged; the other
        // moves ignore those bits.
        switch (pkt.id) {
            case SWORD_CHARGE -> swordCharge(level, pkt, pos, dir, pal, charged);
            case SLASH_RELEASE -> slashRelease(level, pkt, pos, dir, pal, col, vert, cls);
            case SLASH_FLIGHT -> slashFlight(level, pkt, pos, dir, pal, col, vert, cls);
            case SLASH_IMPACT -> slashImpact(level, pkt, pos, dir, pal, col, vert, cls);
            case SWEEP_BIG -> sweepBig(level, pkt, pos, dir, pal);
            case BARRAGE_TICK -> barrageTick(level, pkt, pos, dir, pal);
            case ASSAULT_CHARGE -> assaultCharge(level, pkt, pos, dir, pal);
            case ASSAULT_START -> assaultStart(level, pkt, pos, dir, pal);
            case ASSAULT_DASH -> assaultDash(level, pkt, pos, dir, pal);
            case ASSAULT_HIT -> assaultHit(level, pkt, pos, dir, pal);
            case CUT_FLASH -> cutFlash(level, pkt, pos, dir, pal);
            case SPIN_CUT -> spinCut(level, pkt, pos, dir, pal);
            case SPIN_RING -> spinRing(level, pkt, pos, dir, pal);
            case ENTITY_SLASH_CUT -> entitySlashCut(level, pkt, pos, dir, pal);
            case YASO_TICK -> yasoTick(level, pkt, pos, dir, pal);
            case PARRY_START -> parryStart(level, pkt, pos, dir, pal);
            case PARRY_PULSE -> parryPulse(level, pkt, pos, dir, pal);
            case PARRY_AURA -> parryAura(level, pkt, pos, dir, pal);
            case ULT_CHARGE -> ultCharge(level, pkt, pos, dir, pal);
            case ULT_RELEASE -> ultRelease(level, pkt, pos, dir, pal);
            // Unrecognised ids spawn nothing instead of failing.
            default -> {
            }
        }
    }

    // ═══ Carga de la espada: orbe en la punta que crece con prog + cortes que convergen hacia ella ═══
    private static void swordCharge(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p, boolean charged) {
        // All jitter comes from the level's shared random source, so two identical packets still
        // produce different bursts.
        RandomSource r = lv.f_46441_;
        // H is the size unit, W the forward reach to the blade tip, and g the charge progress,
        // which the formulas treat as 0..1.
        float H = pkt.scale, W = pkt.aux, g = pkt.prog;
        Vec3 tip = tip(pos, dir, H, W);
        // The orb radius grows linearly with progress: H = 2 gives 0.14 at g = 0 and 0.54 at g =
        // 1.
        float orb = H * (0.07f + g * 0.20f);
        ClientVfx.glow(lv, tip, orb * 3f, orb * 3.4f, 2, p, 0.45f + 0.4f * g);                 // orbe de carga que crece
        ClientVfx.flare(lv, tip, orb * 3.5f, orb * 4f, 2, p, 0.35f + g * 0.55f);
        // More converging cuts appear as the charge fills. The raw count 1 + 3g goes through
        // ClientVfx.cnt before use.
        for (int i = 0; i < ClientVfx.cnt(1 + g * 3); i++) {                                    // cortes que convergen en la punta
            // Start points sit 0.8H to 2.0H from the tip in a random direction. The velocity is
            // one ninth of the gap, with drag 1f and a life of 9, so each line heads into the tip.
            Vec3 c = tip.m_82549_(ClientVfx.rndDir(r).m_82490_(H * (0.8 + r.m_188500_() * 1.2)));
            Vec3 to = tip.m_82546_(c);
            Fx.at(lv, c).vel(to.m_82490_(1.0 / 9.0)).drag(1f).axis(to).tex("cutline")
                    .len(H * 0.55f, H * 0.10f).size(H * 0.05f, H * 0.015f).life(9).ramp(p).alpha(0.9f).fade(0.05f, 1f).spawn();
        }
        // About one call in four adds a ground ring whose outer radius widens with progress, from
        // 1.2H up to 2.8H.
        if (r.m_188503_(4) == 0) ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.3f, H * (1.2f + g * 1.6f), 12, p, 0.5f);
        // The full-charge look appears when the sender sets the charged bit, or on its own once
        // progress passes 0.9.
        if (charged || g > 0.9f) {                                                              // carga completa: cortes en el aire + humo
            airCut(lv, pos.m_82520_(0, H * 0.5, 0), H * 1.2f, H * 1.2f, H * 0.05f, 4, p);
            // Smoke rises from a random spot inside a W by W square around the feet.
            Fx.at(lv, pos.m_82520_((r.m_188500_() - 0.5) * W, 0.1, (r.m_188500_() - 0.5) * W)).vel(0, 0.04, 0)
                    .tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE).size(H * 0.4f, H * 1.0f)
                    .life(18).alpha(0.25f).spawn();
        }
    }

    // ── Tajo al soltarse: destello + arcos escalonados + esquirlas; escala con la clase (kOf). ──
    private static void slashRelease(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p,
                                     int col, boolean vert, int cls) {
        // Scale is floored at 1 so that small or zero packet scales still give a visible slash.
        RandomSource r = lv.f_46441_; float S = Math.max(pkt.scale, 1f);
        // d is the normalised facing, fl its horizontal part, and side the horizontal axis across
        // it. side is the arc plane normal for vertical slashes.
        Vec3 d = dirn(dir), fl = ClientVfx.flat(d), side = fl.m_82537_(UP).m_82541_();
        // Class multiplier: 1 for class 0, 0.7 for class 1, 1.6 for class 2 and 2.2 for class 3,
        // so class 1 is drawn smaller than class 0.
        float k = kOf(cls);

        // Shake strength follows the same uneven order as kOf: 0.1 for class 1, 0.4 for class 0,
        // 0.8 for class 2 and 1.4 for class 3.
        Shake.add(pos, cls == 3 ? 1.4f : cls == 2 ? 0.8f : cls == 1 ? 0.1f : 0.4f, 90f);
        ClientVfx.flare(lv, pos, S * 3.5f * k, S * 6f * k, 6, p, 1.0f);
        ClientVfx.glow(lv, pos, S * 3f * k, S * 5f * k, 8, p, 0.8f);
        // Palette 6 gets a second, blended glow with the DARK ramp on top of the coloured one.
        if (col == 6) Fx.at(lv, pos).tex("glow").blend().ramp(DARK).size(S * 3f * k, S * 5f * k).life(9).alpha(0.7f).spawn();

        // Each of the three arcs starts 0.5S further along d than the one before. Each also moves
        // faster, is larger and lives longer. Vertical slashes orient the arcs in the side plane
        // instead of the horizontal one.
        for (int i = 0; i < 3; i++)                                   // 3 arcos escalonados
            Fx.at(lv, pos.m_82549_(d.m_82490_(i * 0.5 * S))).vel(d.m_82490_(0.9 + i * 0.3)).drag(0.93f)
                    .tex("arc").orient(vert ? side : UP, d)
                    .size(S * (2f + i * 0.7f) * k, S * (2.6f + i * 0.9f) * k).life(8 + i * 2).ramp(p).alpha(0.9f).fade(0.03f, 1f).spawn();
        ClientVfx.ringFacing(lv, pos, d, S * 0.5f * k, S * 3.5f * k, 10, p, 0.8f);
        for (int i = 0; i < ClientVfx.cnt(18 * k); i++) {
            // Each shard direction is the facing nudged by up to 0.3 in a random direction,
            // renormalised and given a speed of 0.9 to 2.5, so the shards spray in a cone ahead.
            Vec3 v = d.m_82549_(ClientVfx.rndDir(r).m_82490_(0.3)).m_82541_().m_82490_(0.9 + r.m_188500_() * 1.6);
            Fx.at(lv, pos).vel(v).drag(0.90f).axis(v).tex("streak")
                    .len(S * 1.4f * k, S * 0.20f).size(S * 0.07f, S * 0.02f).life(9 + r.m_188503_(5)).ramp(p).alpha(0.95f).spawn();
        }
        // marca en suelo solo para las clases altas
        if (cls >= 2) {
            // Probes up to six blocks down. When nothing solid is found, the ground mark is
            // skipped.
            Vec3 g = ground(lv, pos, 6);
            if (g != null) { ClientVfx.dustRing(lv, g, S * 0.8f, 20); ClientVfx.debris(lv, g, ClientVfx.cnt(14), 0.6f); }
        }
    }

    // ── Tajo en vuelo (por tick): arco + estela + puntas; cerca del suelo deja grietas/polvo según la clase. ──
    private static void slashFlight(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p,
                                    int col, boolean vert, int cls) {
        // For this per-tick packet, prog carries the slash's age in ticks. It is used only for the
        // even-tick and every-third-tick cadences below.
        RandomSource r = lv.f_46441_; float S = Math.max(pkt.scale, 1f); int age = (int) pkt.prog;
        Vec3 d = dirn(dir), fl = ClientVfx.flat(d), side = fl.m_82537_(UP).m_82541_();
        float k = kOf(cls);
        // plane is the arc normal, and tipAxis is the other of the two axes, so the arc tips lie
        // along the axis the arc spans.
        Vec3 plane = vert ? side : UP;
        ClientVfx.glow(lv, pos, S * 1.6f * k, S * 1.8f * k, 2, p, 0.45f);
        if (col == 6) Fx.at(lv, pos).tex("glow").blend().ramp(DARK).size(S * 1.8f * k, S * 2f * k).life(3).alpha(0.6f).spawn();
        Fx.at(lv, pos).tex("arc").orient(plane, d).size(S * 2.2f * k, S * 2.4f * k).life(2).ramp(p).alpha(0.7f).fade(0.01f, 0.3f).spawn();
        // The trail streak is placed 1.2Sk behind the centre and points back along the path.
        Fx.at(lv, pos.m_82546_(d.m_82490_(S * 1.2 * k))).axis(d).tex("streak").len(S * 2.6f * k, S * 2.6f * k).size(S * 0.50f * k, S * 0.15f * k).life(5).ramp(p).alpha(0.7f).fade(0.02f, 1f).spawn();
        Vec3 tipAxis = vert ? UP : side;
        for (int s = -1; s <= 1; s += 2) {                                   // chispas en las dos puntas
            // s = -1 and s = 1 put sparks at both ends of the arc, S·k out along tipAxis and
            // slightly behind. The sparks drift backward and outward.
            Vec3 tp = pos.m_82549_(tipAxis.m_82490_(s * S * k)).m_82546_(d.m_82490_(S * 0.3));
            Fx.at(lv, tp).vel(d.m_82490_(-0.12).m_82549_(tipAxis.m_82490_(s * 0.04))).tex("dot").ramp(p).size(S * 0.22f * k, S * 0.02f).life(10).alpha(0.9f).spawn();
        }
        // Afterimage arcs on even ticks and facing rings on every third tick keep the trail dense
        // without spawning them every tick.
        if (age % 2 == 0) Fx.at(lv, pos.m_82546_(d.m_82490_(S * 0.8))).tex("arc").orient(plane, d).size(S * 2f * k, S * 2.2f * k).life(7).ramp(p).alpha(0.5f).fade(0.02f, 1.2f).spawn();
        if (age % 3 == 0) ClientVfx.ringFacing(lv, pos, d, S * 0.6f * k, S * 2.4f * k, 7, p, 0.4f);
        // Higher classes look further down for ground: 14 blocks for class 3, 8 for class 2 and
        // 3.5 otherwise. ground samples every 0.5, so a reach of 3.5 checks eight heights.
        double reach = cls == 3 ? 14 : cls == 2 ? 8 : 3.5;                   // alcance hacia el suelo según la clase
        Vec3 g = ground(lv, pos, reach);
        if (g != null) {
            if (cls >= 2) {                                                  // clases altas: grieta en el suelo
                // The crack is 4.5S long for class 3 and 3S for class 2. It is shifted back along
                // fl by 30% of its length so it trails the slash.
                float len = S * (cls == 3 ? 4.5f : 3f);
                Vec3 cp = g.m_82520_(0, 0.04, 0).m_82546_(fl.m_82490_(len * 0.3));
                Fx.at(lv, cp).tex("crack_" + r.m_188503_(2)).orient(UP, fl).size(len, len).life(cls == 3 ? 46 : 28).ramp(p).alpha(0.9f).fade(0.02f, 1.4f).spawn();
                // A blended DARK copy sits 0.01 lower and outlives the coloured crack, leaving a
                // shadow after the colour fades.
                Fx.at(lv, cp.m_82520_(0, -0.01, 0)).tex("crack_" + r.m_188503_(2)).blend().orient(UP, fl).size(len, len).life(cls == 3 ? 60 : 36).ramp(DARK).alpha(0.8f).fade(0.02f, 1.2f).spawn();
                for (int i = 0; i < ClientVfx.cnt(cls == 3 ? 4 : 2); i++) {  // polvo del corte
                    // Dust is scattered up to 0.7S across the path and up to 1 block along it.
                    Vec3 o = g.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * S * 1.4)).m_82549_(fl.m_82490_((r.m_188500_() - 0.5) * 2.0));
                    Fx.at(lv, o).vel(0, 0.12 + r.m_188500_() * 0.2, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE).size(S * 0.7f, S * 1.8f).life(24).alpha(0.4f).spawn();
                }
                if (age % 2 == 0) ClientVfx.debris(lv, g, ClientVfx.cnt(cls == 3 ? 5 : 2), 0.5f);
                // Class 3 shakes on every tick spent over ground, on top of the release shake.
                if (cls == 3) Shake.add(pos, 0.20f, 70f);
            } else if (age % 2 == 0) {
                // Low classes only puff a little smoke on even ticks when close to the ground.
                Fx.at(lv, g.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * S))).vel(0, 0.08, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE).size(S * 0.5f, S * 1.2f).life(18).alpha(0.3f).spawn();
            }
        }
    }

    // ── Impacto del tajo: destello, anillos, cortes en X, esquirlas, humo y polvo en el suelo. ──
    private static void slashImpact(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p,
                                    int col, boolean vert, int cls) {
        // Uses the same scale floor and class factor as the release and flight, so the impact size
        // matches the slash.
        RandomSource r = lv.f_46441_; float S = Math.max(pkt.scale, 1f); Vec3 d = dirn(dir); float k = kOf(cls);
        Shake.add(pos, cls == 3 ? 1.6f : cls == 2 ? 1.0f : cls == 1 ? 0.15f : 0.5f, 100f);
        ClientVfx.flare(lv, pos, S * 4f * k, S * 8f * k, 9, p, 1.0f);
        ClientVfx.glow(lv, pos, S * 3.5f * k, S * 7f * k, 10, p, 0.9f);
        if (col == 6) Fx.at(lv, pos).tex("glow").blend().ramp(DARK).size(S * 3f * k, S * 7f * k).life(14).alpha(0.7f).spawn();
        // Two rings: one faces the travel direction and one lies flat in HOT. Both start at S·k
        // and expand to roughly 6 to 7 times that.
        ClientVfx.ringFacing(lv, pos, d, S * k, S * 7f * k, 12, p, 0.9f);
        ClientVfx.ringFlat(lv, pos, S * k, S * 6f * k, 12, HOT, 0.7f);
        // a is perpendicular to d and b = d × a, so a + b and a - b are unit diagonals 90° apart
        // in the plane facing d, which forms the X.
        Vec3 a = perp(d); Vec3 b = d.m_82537_(a).m_82541_();                             // cortes cruzados en X
        for (Vec3 c : new Vec3[]{a.m_82549_(b).m_82541_(), a.m_82546_(b).m_82541_()}) {
            // Each diagonal gets a wide palette line, with a shorter, thinner HOT line on top as
            // the bright core.
            Fx.at(lv, pos).axis(c).tex("cutline").len(S * 5f * k, S * 5f * k).size(S * 0.60f * k, S * 0.15f).life(11).ramp(p).alpha(1f).fade(0.01f, 1f).spawn();
            Fx.at(lv, pos).axis(c).tex("cutline").len(S * 3.2f * k, S * 3.2f * k).size(S * 0.30f * k, S * 0.08f).life(9).ramp(HOT).alpha(1f).fade(0.01f, 1f).spawn();
        }
        // Shard count scales with class: the raw count is 26k before cnt, for example about 57 for
        // class 3.
        for (int i = 0; i < ClientVfx.cnt(26 * k); i++) {                                // esquirlas
            Vec3 v = ClientVfx.rndDir(r).m_82490_(0.4 + r.m_188500_() * 1.0);
            Fx.at(lv, pos).vel(v).drag(0.90f).axis(v).tex("streak")
                    .len(S * 1.3f * k, S * 0.20f).size(S * 0.07f, S * 0.02f).life(10 + r.m_188503_(8)).ramp(p).alpha(0.95f).spawn();
        }
        for (int i = 0; i < ClientVfx.cnt(10 * k); i++)
            Fx.at(lv, pos).vel(ClientVfx.rndDir(r).m_82490_(0.25)).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE).size(S, S * 3.5f).life(26).alpha(0.4f).spawn();
        Vec3 g = ground(lv, pos, 5);
        // The dustRing count (int)(22k) truncates: class 3 gives 48 and class 1 gives 15.
        if (g != null) { ClientVfx.dustRing(lv, g, S, (int) (22 * k)); ClientVfx.debris(lv, g, ClientVfx.cnt(16 * k), 0.8f); }
    }

    // ═══ Barrido amplio: abanico de arcos en capas + cortes radiales + anillos ═══
    private static void sweepBig(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        // Here W sets how far ahead of the body the sweep centre sits.
        float H = pkt.scale, W = pkt.aux;
        Vec3 fl = ClientVfx.flat(dir);
        // The sweep centre c is at half height, W forward along the horizontal facing.
        Vec3 c = pos.m_82520_(0, H * 0.5, 0).m_82549_(fl.m_82490_(W));
        Shake.add(pos, 0.9f, 90f);
        ClientVfx.flare(lv, c, H * 4f, H * 7f, 8, p, 1f);
        ClientVfx.glow(lv, c, H * 3f, H * 6f, 10, p, 0.8f);
        // Three layers of five arcs. Each later layer is faster, bigger, longer lived and fainter
        // (alpha 0.9, 0.75, 0.6).
        for (int layer = 0; layer < 3; layer++)
            for (int i = 0; i < 5; i++) {
                // The five headings, at -76, -38, 0, 38 and 76 degrees about Y, fan the arcs
                // across the front.
                Vec3 di = rotY(fl, -76 + i * 38);
                Fx.at(lv, c).vel(di.m_82490_(0.7 + layer * 0.15)).drag(0.90f).tex("arc").orient(UP, di)
                        .size(H * (2.2f + layer * 0.5f), H * (8f + layer * 2.5f)).sizePow(0.6f).life(9 + layer * 3)
                        .ramp(p).alpha(0.9f - layer * 0.15f).fade(0.03f, 1f).spawn();
            }
        for (int i = 0; i < ClientVfx.cnt(30); i++) {
            // Each radial cut takes a heading within ±90° of the facing and a height jitter of
            // ±0.35H.
            Vec3 v = rotY(fl, -90 + r.m_188501_() * 180);
            Vec3 o = c.m_82520_(0, (r.m_188500_() - 0.5) * H * 0.7, 0);
            Fx.at(lv, o).vel(v.m_82490_(0.9 + r.m_188500_() * 1.3)).drag(0.92f).axis(v).tex("cutline")
                    .len(H * 1.6f, H * 0.30f).size(H * 0.07f, H * 0.02f).life(9).ramp(p).alpha(0.95f).spawn();
        }
        ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.8f, H * 8f, 14, p, 0.8f);
        // The facing ring is pushed a further W ahead, so it sits 2W from the body.
        ClientVfx.ringFacing(lv, c.m_82549_(fl.m_82490_(W)), fl, H, H * 6f, 11, HOT, 0.7f);
        ClientVfx.dustRing(lv, pos, H, 34); ClientVfx.debris(lv, pos, ClientVfx.cnt(22), 0.7f);
    }

    // ═══ Ráfaga de tajos — cada tick: 3 cortes al azar + destello en la punta ═══
    private static void barrageTick(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale, W = pkt.aux;
        Vec3 c = pos.m_82520_(0, H * 0.55, 0);
        // Each call draws three independent air cuts around chest height, with a random length of
        // 0.9H to 2.2H and a life of 4 to 6.
        for (int i = 0; i < 3; i++)        // 3 tajos al azar por tick
            airCut(lv, c, H * 1.8f, H * (0.9f + r.m_188501_() * 1.3f), H * 0.06f, 4 + r.m_188503_(3), p);
        Vec3 tip = tip(pos, dir, H, W);
        ClientVfx.flare(lv, tip, H * 0.9f, H * 0.5f, 3, p, 0.8f);
        for (int i = 0; i < 4; i++) {
            Vec3 v = ClientVfx.rndDir(r).m_82490_(0.3 + r.m_188500_() * 0.4);
            Fx.at(lv, tip).vel(v).drag(0.90f).axis(v).tex("streak")
                    .len(H * 0.5f, H * 0.10f).size(H * 0.04f, H * 0.01f).life(8).ramp(p).alpha(0.9f).spawn();
        }
        // One call in three adds a faint ground ring.
        if (r.m_188503_(3) == 0) ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.4f, H * 2.2f, 8, p, 0.35f);
        Shake.add(pos, 0.06f, 40f);
    }

    // ═══ Asalto — carga: aura baja + destello en la punta + humo que converge + estelas hacia atrás ═══
    private static void assaultCharge(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        // g grows the aura and the tip flare, and also raises the number of smoke and streak
        // particles.
        float H = pkt.scale, W = pkt.aux, g = pkt.prog;
        Vec3 fl = ClientVfx.flat(dir);
        Vec3 tip = tip(pos, dir, H, W);
        ClientVfx.glow(lv, pos.m_82520_(0, 0.2, 0), H * (0.8f + g), H * 1.2f, 2, p, 0.30f + g * 0.30f);
        ClientVfx.flare(lv, tip, H * (0.5f + g * 0.9f), H * 0.9f, 2, p, 0.5f + g * 0.4f);
        for (int i = 0; i < ClientVfx.cnt(2 + g * 3); i++) {                  // humo que converge hacia los pies
            // Smoke spawns on a ring 0.9H to 1.7H around the feet. It moves toward pos at a
            // twelfth of the gap per tick with no drag, so it pulls inward.
            double a = r.m_188500_() * Math.PI * 2, rad = H * (0.9 + r.m_188500_() * 0.8);
            Vec3 o = pos.m_82520_(Math.cos(a) * rad, 0.15, Math.sin(a) * rad);
            Fx.at(lv, o).vel(pos.m_82546_(o).m_82490_(1.0 / 12)).drag(1f).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE).size(H * 0.4f, H * 0.1f).life(12).alpha(0.4f).spawn();
        }
        for (int i = 0; i < ClientVfx.cnt(1 + g * 2); i++) {                  // estelas desde atrás hacia adelante
            // Streaks start 2H to 3.5H behind the body, at random height and up to 0.6H to either
            // side, then move forward along fl.
            Vec3 o = pos.m_82520_(0, H * (0.15 + r.m_188500_() * 0.7), 0)
                    .m_82549_(fl.m_82490_(-(H * (2.0 + r.m_188500_() * 1.5)))).m_82549_(perp(fl).m_82490_((r.m_188500_() - 0.5) * H * 1.2));
            Fx.at(lv, o).vel(fl.m_82490_(0.35)).drag(1f).axis(fl).tex("streak")
                    .len(H * 1.6f, H * 0.30f).size(H * 0.05f, H * 0.02f).life(8).ramp(p).alpha(0.7f).spawn();
        }
        if (r.m_188503_(3) == 0) ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.3f, H * (1.2f + g * 1.6f), 10, p, 0.5f);
    }

    // ═══ Asalto — arranque: destello, ondas en el suelo, cortes hacia atrás ═══
    private static void assaultStart(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale;
        Vec3 fl = ClientVfx.flat(dir);
        Shake.add(pos, 0.7f, 80f);
        Vec3 c = pos.m_82520_(0, H * 0.5, 0);
        ClientVfx.flare(lv, pos.m_82520_(0, 0.30, 0), H * 4f, H * 7f, 8, p, 1f);
        for (int i = 0; i < 2; i++)                                            // 2 ondas de impulso en el suelo
            ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.5f, H * (4f + i * 2f), 10 + i * 4, i == 0 ? HOT : p, 0.9f);
        for (int i = 0; i < ClientVfx.cnt(20); i++) {                          // cortes disparados hacia atrás
            // Each backward cut direction is the reversed facing plus random noise of 0.5,
            // renormalised, with a speed of 0.7 to 1.8.
            Vec3 v = fl.m_82490_(-1).m_82549_(ClientVfx.rndDir(r).m_82490_(0.5)).m_82541_().m_82490_(0.7 + r.m_188500_() * 1.1);
            Fx.at(lv, c).vel(v).drag(0.90f).axis(v).tex("cutline").len(H * 1.5f, H * 0.20f).size(H * 0.06f, H * 0.02f).life(10).ramp(p).alpha(0.95f).spawn();
        }
        ClientVfx.dustRing(lv, pos, H, 30); ClientVfx.debris(lv, pos, ClientVfx.cnt(20), 0.6f);
    }

    // ═══ Asalto — dash: corte a lo largo del desplazamiento + brillos por tramos + bruma ═══
    private static void assaultDash(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 delta, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale;
        // The dir slot holds this tick's displacement, and its length L sets how long the mark is.
        double L = delta.m_82553_();
        // A tiny or zero displacement draws nothing, which also keeps the next line from dividing
        // by a zero length.
        if (L < 1e-4) return;
        Vec3 dn = delta.m_82490_(1.0 / L);
        Vec3 c = pos.m_82520_(0, H * 0.5, 0);
        // Marca alargada a lo largo del dash.
        Fx.at(lv, c.m_82546_(delta.m_82490_(0.5))).axis(dn).tex("cutline")
                .len((float) L * 1.4f + H * 2f, (float) L * 1.4f + H * 2f).size(H * 0.5f, H * 0.10f).life(7)
                .ramp(p).alpha(0.95f).fade(0.02f, 1.2f).spawn();
        // Both marks are centred half a displacement behind c, at the midpoint of this tick's
        // movement. The inner HOT mark is shorter and thinner.
        Fx.at(lv, c.m_82546_(delta.m_82490_(0.5))).axis(dn).tex("cutline")
                .len((float) L * 1.0f + H, (float) L * 1.0f + H).size(H * 0.22f, H * 0.05f).life(6)   // hoja fina dentro
                .ramp(HOT).alpha(1f).fade(0.02f, 1.2f).spawn();
        // One glow per 0.6H of travel, clamped to 1..6. Example: H = 1, L = 2 gives ceil(3.33) = 4
        // steps, with glows at c and at 1/4, 2/4 and 3/4 of delta behind it.
        int steps = Mth.m_14045_((int) Math.ceil(L / (H * 0.6)), 1, 6);
        for (int k = 0; k < steps; k++) {
            Vec3 q = c.m_82546_(delta.m_82490_((double) k / steps));
            ClientVfx.glow(lv, q, H * 1.3f, H * 0.3f, 10, p, 0.40f);
            // Only the first glow, at the current position, also gets a flare.
            if (k == 0) ClientVfx.flare(lv, q, H * 1.4f, H * 0.4f, 6, p, 0.5f);
        }
        // Half the time, a ring facing the motion is added 0.5H ahead.
        if (r.m_188503_(2) == 0) ClientVfx.ringFacing(lv, c.m_82549_(dn.m_82490_(H * 0.5)), dn, H * 0.5f, H * 2.4f, 7, p, 0.45f);
        for (int i = 0; i < ClientVfx.cnt(2); i++)                          // bruma en la huella
            Fx.at(lv, pos.m_82520_((r.m_188500_() - 0.5) * H * 0.5, 0.15, (r.m_188500_() - 0.5) * H * 0.5))
                    .vel(dn.m_82490_(-0.1).m_82520_(0, 0.06, 0)).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE).size(H * 0.5f, H * 1.4f).life(18).alpha(0.4f).spawn();
        // A small shake on every dash tick.
        Shake.add(pos, 0.1f, 40f);
    }

    // ═══ Asalto — golpe: flash multicapa + anillos + corte en X + esquirlas ═══
    private static void assaultHit(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale;
        Vec3 d = dirn(dir);
        Vec3 c = pos.m_82520_(0, H * 0.55, 0);
        Shake.add(pos, 0.9f, 90f);
        // The flash is layered: a HOT flare, then a fixed RED glow, then the palette glow, so the
        // hit reads red whatever the palette.
        ClientVfx.flare(lv, c, H * 5f, H * 9f, 10, HOT, 1f);
        ClientVfx.glow(lv, c, H * 4f, H * 8f, 10, ClientVfx.RED, 0.9f);
        ClientVfx.glow(lv, c, H * 3f, H * 6f, 12, p, 0.8f);
        ClientVfx.ringFacing(lv, c, d, H, H * 6f, 11, p, 0.9f);
        ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H, H * 6f, 12, HOT, 0.8f);
        Vec3 a = perp(d); Vec3 b = d.m_82537_(a).m_82541_();                    // corte en X
        for (var cv : new Vec3[]{a.m_82549_(b).m_82541_(), a.m_82546_(b).m_82541_()}) {
            Fx.at(lv, c).axis(cv).tex("cutline").len(H * 6f, H * 6f).size(H * 0.60f, H * 0.15f).life(12).ramp(p).alpha(1f).fade(0.01f, 1f).spawn();
            Fx.at(lv, c).axis(cv).tex("cutline").len(H * 4f, H * 4f).size(H * 0.28f, H * 0.07f).life(10).ramp(HOT).alpha(1f).fade(0.01f, 1f).spawn();
        }
        // Shards follow the facing nudged by 0.8 before renormalising, a wider cone than the slash
        // release. Every third shard uses RED.
        for (int i = 0; i < ClientVfx.cnt(30); i++) {                          // esquirlas sesgadas hacia adelante
            Vec3 v = d.m_82549_(ClientVfx.rndDir(r).m_82490_(0.8)).m_82541_().m_82490_(0.4 + r.m_188500_() * 1.1);
            Fx.at(lv, c).vel(v).drag(0.90f).axis(v).tex("streak")
                    .len(H * 1.2f, H * 0.20f).size(H * 0.07f, H * 0.02f).life(10 + r.m_188503_(6)).ramp(i % 3 == 0 ? ClientVfx.RED : p).alpha(0.95f).spawn();
        }
        ClientVfx.dustRing(lv, pos, H, 26); ClientVfx.debris(lv, pos, ClientVfx.cnt(20), 0.7f);
    }

    // ═══ Destello de corte: 2 tajos al azar delante (a W*2) + chispa ═══
    private static void cutFlash(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale, W = pkt.aux;
        Vec3 fl = ClientVfx.flat(dir);
        Vec3 side = fl.m_82537_(UP).m_82541_();
        // The centre is at chest height, 2W ahead.
        Vec3 c = pos.m_82520_(0, H * 0.55, 0).m_82549_(fl.m_82490_(W * 2));
        for (int i = 0; i < 2; i++) {                                          // tajos inclinados al azar
            // The tilt th lies within about ±1.1 radians. The cut axis blends side and up by its
            // cosine and sine, giving anything from level to steeply diagonal.
            double th = (r.m_188500_() - 0.5) * 2.2;
            Vec3 ax = side.m_82490_(Math.cos(th)).m_82549_(UP.m_82490_(Math.sin(th))).m_82541_();
            // Each cut is offset up to 0.5H in a random direction. The HOT line shares the core's
            // origin and axis.
            Vec3 o = c.m_82549_(ClientVfx.rndDir(r).m_82490_(H * 0.5));
            Fx.at(lv, o).axis(ax).tex("cutline").len(H * (3f + r.m_188501_() * 3f), H * 3f).size(H * 0.28f, H * 0.04f).life(5).ramp(p).alpha(1f).fade(0.01f, 0.8f).spawn();
            Fx.at(lv, o).axis(ax).tex("cutline").len(H * 2f, H * 2f).size(H * 0.10f, H * 0.02f).life(4).ramp(HOT).alpha(1f).fade(0.01f, 0.8f).spawn();
        }
        ClientVfx.flare(lv, c, H * 1.6f, H * 2.4f, 4, p, 0.8f);
        Shake.add(pos, 0.2f, 60f);
    }

    // ═══ Corte giratorio: barrido horizontal delante + destello + chispas ═══
    private static void spinCut(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale;
        // Using the flat direction keeps the swept arc horizontal even when looking up or down.
        Vec3 d = ClientVfx.flat(dir);                                 // dirección horizontal
        Vec3 side = d.m_82537_(UP).m_82541_();
        Vec3 c = pos.m_82520_(0, H * 0.55, 0);                        // a la altura del pecho
        Shake.add(pos, 0.35f, 70f);
        // Two arcs; the second is larger, faster, longer lived and 20% fainter.
        for (int i = 0; i < 2; i++) {                                 // arco barrido delante
            Fx.at(lv, c.m_82549_(d.m_82490_(H * 0.3))).vel(d.m_82490_(0.5 + i * 0.2)).drag(0.9f)
                    .tex("arc").orient(UP, d).size(H * (3.2f + i), H * (5f + i * 1.5f))
                    .sizePow(0.7f).life(7 + i * 2).ramp(p).alpha(1f - i * 0.2f).fade(0.03f, 1f).spawn();
        }
        // The flare is placed 1.4H ahead, where the sweep lands.
        ClientVfx.flare(lv, c.m_82549_(d.m_82490_(H * 1.4)), H * 2.4f, H * 3.2f, 5, p, 0.9f); // impacto
        for (int i = 0; i < ClientVfx.cnt(10); i++) {                 // chispas hacia adelante
            // Sparks start H ahead and spread sideways by up to ±0.6 before renormalising.
            Vec3 v = d.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * 1.2)).m_82541_().m_82490_(0.6 + r.m_188500_() * 0.9);
            Fx.at(lv, c.m_82549_(d.m_82490_(H))).vel(v).drag(0.90f).axis(v).tex("streak")
                    .len(H * 1.0f, H * 0.20f).size(H * 0.05f, H * 0.02f).life(9).ramp(p).alpha(0.9f).spawn();
        }
        ClientVfx.dustRing(lv, pos, H * 0.7f, 8);
    }

    // ═══ Anillo giratorio: onda expansiva en todas las direcciones ═══
    private static void spinRing(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale;
        // d only orients the two facing rings; the cuts fly out all around.
        Vec3 d = dirn(dir);
        Vec3 c = pos.m_82520_(0, H * 0.55, 0);
        Shake.add(pos, 1.1f, 100f);
        ClientVfx.flare(lv, c, H * 5f, H * 10f, 10, p, 1f);                          // flash expansivo
        ClientVfx.glow(lv, c, H * 4f, H * 8f, 12, p, 0.8f);
        ClientVfx.ringFlat(lv, c, H, H * 10f, 13, p, 0.95f);
        ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H, H * 8f, 13, HOT, 0.8f);
        ClientVfx.ringFacing(lv, c, d, H, H * 9f, 13, p, 0.8f);                       // aro frontal
        // The second facing ring uses d × UP, which turns it sideways so the two rings cross.
        ClientVfx.ringFacing(lv, c, d.m_82537_(UP).m_82541_(), H, H * 9f, 13, p, 0.6f); // aro vertical lateral
        for (int i = 0; i < ClientVfx.cnt(30); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            // Each heading is horizontal with a small vertical jitter of ±0.1, so the cuts fly out
            // nearly level in every direction.
            Vec3 v = new Vec3(Math.cos(a), (r.m_188500_() - 0.5) * 0.2, Math.sin(a));
            Fx.at(lv, c).vel(v.m_82490_(0.8 + r.m_188500_() * 1.2)).drag(0.92f).axis(v).tex("cutline")
                    .len(H * 2.2f, H * 0.30f).size(H * 0.06f, H * 0.02f).life(10).ramp(p).alpha(0.95f).spawn();
        }
        ClientVfx.dustRing(lv, pos, H, 40); ClientVfx.debris(lv, pos, ClientVfx.cnt(30), 0.8f);
    }

    // ═══ Corte sobre entidad: arcos en el plano girado por prog (grados) alrededor de la dirección,
    //     tajo cruzado + destello + chispas. ═══
    private static void entitySlashCut(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float S = Math.max(pkt.scale, 1f);
        // For this packet, prog is read as a tilt angle in degrees.
        double tilt = Math.toRadians(pkt.prog);
        Vec3 n = dirn(dir);
        Vec3 right = n.m_82537_(UP);
        // When facing straight up or down the cross product vanishes, so the X axis is used as
        // right instead.
        if (right.m_82556_() < 1e-6) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        // right, v and n form an orthonormal frame around the facing.
        Vec3 v = n.m_82537_(right).m_82541_();
        // Rotates right toward v by the tilt: 0° keeps the cut horizontal across the facing, and
        // 90° makes it run along v.
        Vec3 u = right.m_82490_(Math.cos(tilt)).m_82549_(v.m_82490_(Math.sin(tilt))).m_82541_();   // eje del corte girado
        // The line through the arc tips is perpendicular to both the facing and the cut axis.
        Vec3 tipsAxis = n.m_82537_(u).m_82541_();
        Shake.add(pos, 0.15f, 50f);
        for (int i = 0; i < 2; i++)
            Fx.at(lv, pos).vel(u.m_82490_(0.25 + i * 0.15)).drag(0.9f).tex("arc").orient(n, u)
                    .size(S * (3.2f + i * 1.0f), S * (4.4f + i * 1.4f)).sizePow(0.7f).life(6 + i * 2).ramp(p)
                    .alpha(1f - i * 0.25f).fade(0.03f, 1f).spawn();
        // An outer palette cut 5S long, with a shorter HOT core drawn next.
        Fx.at(lv, pos).axis(tipsAxis).tex("cutline").len(S * 5f, S * 5f).size(S * 0.35f, S * 0.06f).life(6)
                .ramp(p).alpha(1f).fade(0.01f, 0.8f).spawn();
        Fx.at(lv, pos).axis(tipsAxis).tex("cutline").len(S * 3f, S * 3f).size(S * 0.14f, S * 0.03f).life(5)
                .ramp(HOT).alpha(1f).fade(0.01f, 0.8f).spawn();
        ClientVfx.flare(lv, pos, S * 2f, S * 3f, 5, p, 0.9f);
        for (int i = 0; i < ClientVfx.cnt(8); i++) {
            Vec3 vv = ClientVfx.rndDir(r).m_82490_(0.2 + r.m_188500_() * 0.5);
            Fx.at(lv, pos).vel(vv).drag(0.90f).tex("dot").ramp(p)
                    .size(S * 0.14f, S * 0.01f).life(12).alpha(0.9f).spawn();
        }
    }

    /** Escala del efecto según la clase (cls 0..3). */
    private static float kOf(int cls) { return cls == 3 ? 2.2f : cls == 2 ? 1.6f : cls == 1 ? 0.7f : 1f; }

    /** Rotación alrededor del eje vertical. */
    private static Vec3 rotY(Vec3 v, double deg) {
        // Rotation about Y: x' = x cos + z sin and z' = z cos - x sin, with y unchanged. Example:
        // v = (1,0,0) and deg = 90 give (0,0,-1).
        double r = Math.toRadians(deg), c = Math.cos(r), s = Math.sin(r);
        return new Vec3(v.f_82479_ * c + v.f_82481_ * s, v.f_82480_, -v.f_82479_ * s + v.f_82481_ * c);
    }

    // ═══ Tick continuo: cortes en el aire + destello en la punta + onda que crece con prog ═══
    private static void yasoTick(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        // W only places the tip flare here.
        float H = pkt.scale, W = pkt.aux;
        Vec3 c = pos.m_82520_(0, H * 0.55, 0);
        for (int i = 0; i < 3; i++) {                                          // líneas rayando el aire
            // These cuts are larger than barrageTick's: radius 3H and length 1.2H to 3H.
            airCut(lv, c, H * 3.0f, H * (1.2f + r.m_188501_() * 1.8f), H * 0.07f, 4 + r.m_188503_(3), p);
        }
        ClientVfx.flare(lv, tip(pos, dir, H, W), H * 1.0f, H * 0.6f, 3, p, 0.8f);
        // The ground ring radius is 3H at prog 0 and grows to 7H at prog 1.
        ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.8f, H * (3f + pkt.prog * 4f), 12, p, 0.4f);   // onda que crece con prog
        Shake.add(pos, 0.08f, 40f);
    }

    // ═══ Parry — inicio: destello en la punta, anillos al frente, marca cruzada, onda en el suelo ═══
    private static void parryStart(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale, W = pkt.aux;
        // d is the full facing, while tip uses only its horizontal part.
        Vec3 d = dirn(dir), tip = tip(pos, dir, H, W);
        Shake.add(pos, 0.35f, 60f);
        ClientVfx.flare(lv, tip, H * 3.5f, H * 5f, 9, HOT, 1f);
        ClientVfx.glow(lv, tip, H * 2.5f, H * 4f, 10, p, 0.9f);
        // Two rings are stacked at the tip, HOT then palette, with radii 3H and 4.5H; the second
        // lasts 4 ticks longer.
        for (int i = 0; i < 2; i++)                                              // anillos apilados al frente
            ClientVfx.ringFacing(lv, tip, d, H * 0.3f, H * (3f + i * 1.5f), 9 + i * 4, i == 0 ? HOT : p, 0.9f);
        Vec3 a = perp(d); Vec3 b = d.m_82537_(a).m_82541_();                     // marca cruzada en la punta
        for (var cv : new Vec3[]{a.m_82549_(b).m_82541_(), a.m_82546_(b).m_82541_()})
            Fx.at(lv, tip).axis(cv).tex("cutline").len(H * 3f, H * 3f).size(H * 0.30f, H * 0.06f).life(8).ramp(p).alpha(1f).fade(0.01f, 1f).spawn();
        // onda oscura en el suelo
        Fx.at(lv, pos.m_82520_(0, 0.1, 0)).tex("ring_soft").flat().blend().ramp(DARK)
                .size(H * 1f, H * 6f).life(22).alpha(0.5f).sizePow(0.5f).spawn();
        // The palette ring is drawn 0.02 above the dark ring, with the same radius span and life.
        ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.12, 0), H, H * 6f, 22, p, 0.6f);
        // destellos que ascienden alrededor del cuerpo
        for (int i = 0; i < ClientVfx.cnt(16); i++) {
            // Sparkles appear 0.6H to 1.8H around the body and up to H high, then rise slowly
            // while spinning.
            double ang = r.m_188500_() * Math.PI * 2, rad = H * (0.6 + r.m_188500_() * 1.2);
            Fx.at(lv, pos.m_82520_(Math.cos(ang) * rad, r.m_188500_() * H, Math.sin(ang) * rad))
                    .vel(0, 0.03 + r.m_188500_() * 0.05, 0).tex("flare").ramp(p)
                    .size(H * 0.3f, H * 0.05f).life(28 + r.m_188503_(14)).alpha(0.9f).spin(0.03f).roll(r.m_188501_() * 3f).spawn();
        }
    }

    // ═══ Parry — pulso: anillo plano + anillo frontal ═══
    private static void parryPulse(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        float H = pkt.scale;
        Vec3 c = pos.m_82520_(0, H * 0.5, 0);
        ClientVfx.ringFlat(lv, c, H, H * 5f, 14, p, 0.5f);
        // dirn guards against a zero facing before the ring is oriented.
        ClientVfx.ringFacing(lv, c, dirn(dir), H, H * 5f, 14, p, 0.4f);
        Shake.add(pos, 0.06f, 30f);
    }

    // ═══ Parry — aura alrededor del cuerpo (tick) ═══
    private static void parryAura(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale, W = pkt.aux;
        Vec3 tip = tip(pos, dir, H, W);
        ClientVfx.flare(lv, tip, H * 0.9f, H * 0.5f, 4, p, 0.8f);              // brillo en la punta
        for (int i = 0; i < 3; i++) {
            // Three dots per call are scattered 0.5H to 1.3H out and up to H high, drifting up.
            double ang = r.m_188500_() * Math.PI * 2, rad = H * (0.5 + r.m_188500_() * 0.8);
            Fx.at(lv, pos.m_82520_(Math.cos(ang) * rad, r.m_188500_() * H, Math.sin(ang) * rad))
                    .vel(0, 0.04, 0).tex("dot").ramp(p).size(H * 0.1f, H * 0.01f).life(22).alpha(0.9f).spawn();
        }
        // One small air cut at mid-height on every tick.
        airCut(lv, pos.m_82520_(0, H * 0.5, 0), H * 1.2f, H * 0.8f, H * 0.04f, 4, p);
    }

    // ═══ Definitiva — carga: orbe en la punta que crece con prog, humo oscuro, cortes que convergen,
    //     grietas radiales en el suelo. ═══
    private static void ultCharge(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale, W = pkt.aux, g = pkt.prog;
        Vec3 tip = tip(pos, dir, H, W);
        // The orb is larger than in swordCharge, growing from 0.12H to 0.52H.
        float orb = H * (0.12f + g * 0.4f);                                 // orbe que crece con la carga
        ClientVfx.glow(lv, tip, orb * 3f, orb * 3.4f, 2, p, 0.55f + g * 0.35f);
        ClientVfx.flare(lv, tip, orb * 4f, orb * 4.4f, 2, p, 0.4f + g * 0.55f);
        for (int i = 0; i < ClientVfx.cnt(2); i++) {                        // humo oscuro ascendente
            // The dark smoke ring is sized by W rather than H, at 0.5W to 1.5W out.
            double a = r.m_188500_() * Math.PI * 2, rad = W * (0.5 + r.m_188500_());
            Fx.at(lv, pos.m_82520_(Math.cos(a) * rad, r.m_188500_() * 0.3, Math.sin(a) * rad))
                    .vel(0, 0.06 + r.m_188500_() * 0.06, 0).tex("smoke_" + r.m_188503_(3))
                    .blend().ramp(DARK).size(H * 0.5f, H * 1.4f).life(26).alpha(0.35f).spawn();
        }
        for (int i = 0; i < ClientVfx.cnt(2 + g * 5); i++) {                // cortes que se concentran en la punta
            // Converging cuts start further out, 1.2H to 3.2H, and move at a tenth of the gap per
            // tick.
            Vec3 c = tip.m_82549_(ClientVfx.rndDir(r).m_82490_(H * (1.2 + r.m_188500_() * 2.0)));
            Vec3 to = tip.m_82546_(c);
            Fx.at(lv, c).vel(to.m_82490_(0.1)).drag(1f).axis(to).tex("cutline")
                    .len(H * 0.8f, H * 0.12f).size(H * 0.06f, H * 0.015f).life(10).ramp(p).alpha(0.95f).fade(0.05f, 1f).spawn();
        }
        // grieta radial en el suelo
        Vec3 gp = ground(lv, pos, 3);
        // A crack needs ground within 3 blocks and a coin flip, so at most about half the ticks
        // add one.
        if (gp != null && r.m_188503_(2) == 0) {
            double a = r.m_188500_() * Math.PI * 2;
            Vec3 rad = new Vec3(Math.cos(a), 0, Math.sin(a));           // dirección radial
            float len = H * (1.5f + g * 3.0f);                          // grieta más grande con la carga
            // The crack is pushed outward by 45% of its length along a random radial heading. With
            // g = 1 and H = 1, len is 4.5 and the offset is 2.025.
            Vec3 cp = gp.m_82520_(0, 0.04, 0).m_82549_(rad.m_82490_(len * 0.45));    // desplazada hacia afuera del centro
            Fx.at(lv, cp).tex("crack_" + r.m_188503_(2)).orient(UP, rad).size(len, len).life(26).ramp(p).alpha(0.85f).fade(0.05f, 1.3f).spawn();
            Fx.at(lv, cp.m_82520_(0, -0.01, 0)).tex("crack_" + r.m_188503_(2)).blend().orient(UP, rad).size(len, len).life(34).ramp(DARK).alpha(0.8f).fade(0.05f, 1.1f).spawn();
        }
        // One call in four adds a ground ring, whose outer radius grows from 2H to 5H with the
        // charge.
        if (r.m_188503_(4) == 0) ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.4f, H * (2f + g * 3f), 14, p, 0.55f);
        // Shake ramps from 0.05 to 0.2 as the charge fills.
        Shake.add(pos, 0.05f + g * 0.15f, 40f);
    }

    // ═══ Definitiva — suelta: destello enorme, columna vertical, anillos en el suelo y al frente,
    //     cortes en todas las direcciones. ═══
    private static void ultRelease(ClientLevel lv, VfxPacket pkt, Vec3 pos, Vec3 dir, float[][] p) {
        RandomSource r = lv.f_46441_;
        float H = pkt.scale, W = pkt.aux;
        Vec3 d = dirn(dir);
        Vec3 tip = tip(pos, dir, H, W);
        Vec3 c = pos.m_82520_(0, H * 0.55, 0);
        // 1.8 is the largest Shake.add amount in this class.
        Shake.add(pos, 1.8f, 120f);
        ClientVfx.flare(lv, tip, H * 7f, H * 14f, 12, HOT, 1f);                  // destello enorme
        ClientVfx.glow(lv, c, H * 5f, H * 10f, 14, p, 0.9f);
        // A vertical column of cut line, centred 4.5H above the feet along UP.
        Fx.at(lv, pos.m_82520_(0, H * 4.5, 0)).axis(UP).tex("cutline")   // columna vertical
                .len(H * 11f, H * 11f).size(H * 0.7f, H * 0.1f).life(9).ramp(p).alpha(1f).fade(0.01f, 0.8f).spawn();
        // Four expanding ground rings alternate HOT and palette, reaching 7H, 10H, 13H and 16H
        // with lives from 12 to 24.
        for (int i = 0; i < 4; i++)                                        // anillos en el suelo expandiéndose
            ClientVfx.ringFlat(lv, pos.m_82520_(0, 0.08, 0), H, H * (7f + i * 3f), 12 + i * 4, i % 2 == 0 ? HOT : p, 0.9f);
        // Front rings are stacked 0.6H apart along d, starting at the tip, with the first one HOT.
        for (int i = 0; i < 3; i++)                                        // anillos frontales apilados
            ClientVfx.ringFacing(lv, tip.m_82549_(d.m_82490_(i * 0.6 * H)), d, H * 0.6f, H * (5f + i * 2.5f), 10 + i * 3, i == 0 ? HOT : p, 0.9f);
        for (int i = 0; i < ClientVfx.cnt(40); i++) {                      // cortes en todas las direcciones
            Vec3 v = ClientVfx.rndDir(r);
            Fx.at(lv, c).vel(v.m_82490_(0.8 + r.m_188500_() * 1.4)).drag(0.92f).axis(v).tex("cutline")
                    .len(H * 2.6f, H * 0.30f).size(H * 0.07f, H * 0.02f).life(11).ramp(p).alpha(0.95f).spawn();
        }
        // polvo + detritos en el suelo
        ClientVfx.dustRing(lv, pos, H, 60); ClientVfx.debris(lv, pos, ClientVfx.cnt(44), 0.9f);
    }

    // ── helpers ──
    private static Vec3 dirn(Vec3 d) { return d.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : d.m_82541_(); } // +Z si es casi nulo
    /** Un vector perpendicular a d (estable aunque d sea casi vertical). */
    private static Vec3 perp(Vec3 d) { Vec3 h = Math.abs(d.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : UP; return d.m_82537_(h).m_82541_(); }
    /**
     * Estimates the blade tip at 0.6H up and 0.9W forward on the horizontal facing. H = 2 and W =
     * 1 give 1.2 up and 0.9 ahead.
     */
    private static Vec3 tip(Vec3 pos, Vec3 dir, float H, float W) {
        return pos.m_82520_(0, H * 0.6, 0).m_82549_(ClientVfx.flat(dir).m_82490_(W * 0.9));
    }

    /**
     * Draws one random cut near center: an outer palette line plus an inner HOT core sharing its
     * origin and axis.
     */
    private static void airCut(ClientLevel lv, Vec3 center, float radius, float len, float width, int life, float[][] p) {
        RandomSource r = lv.f_46441_;
        // The origin is placed at 30% to 100% of radius in a random direction.
        Vec3 o = center.m_82549_(ClientVfx.rndDir(r).m_82490_(radius * (0.3 + r.m_188500_() * 0.7)));
        Vec3 ax = ClientVfx.rndDir(r);
        Fx.at(lv, o).axis(ax).tex("cutline").len(len, len).size(width, width * 0.3f)
                .life(life).ramp(p).alpha(1f).fade(0.01f, 0.8f).spawn();
        // The core is 60% as long, thinner, and lives one tick less but never under 2: life 4
        // gives 3, and life 2 stays 2.
        Fx.at(lv, o).axis(ax).tex("cutline").len(len * 0.6f, len * 0.6f).size(width * 0.4f, width * 0.1f)
                .life(Math.max(2, life - 1)).ramp(HOT).alpha(1f).fade(0.01f, 0.8f).spawn();
    }

    /** Busca hacia abajo (pasos de 0.5) el primer bloque con colisión; devuelve la cara superior o null. */
    private static Vec3 ground(ClientLevel lv, Vec3 pos, double maxDown) {
        // Samples from pos downward every 0.5, up to and including maxDown, starting at pos's own
        // block. A maxDown of 6 checks 13 heights.
        for (double dy = 0; dy <= maxDown; dy += 0.5) {
            BlockPos bp = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - dy, pos.f_82481_);
            // Returns on the first block whose collision shape is non-empty, so blocks without
            // collision are passed through. The result keeps pos's x and z and sits on top of that
            // block.
            if (!lv.m_8055_(bp).m_60812_(lv, bp).m_83281_())
                return new Vec3(pos.f_82479_, bp.m_123342_() + 1.0, pos.f_82481_);
        }
        // Returns null when nothing solid is within range; each caller in this class checks for
        // null before using the point.
        return null;
    }

    /**
     * Private constructor: the class only holds static members and is never instantiated.
     */
    private MihawkVfx() {}
}
