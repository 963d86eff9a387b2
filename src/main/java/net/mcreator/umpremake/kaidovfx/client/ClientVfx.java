/*
 * Turns incoming effect packets into client-side particle sprites. handle refreshes the shared
 * size and density settings from the rules and drops the packet when either is not positive or
 * when that fighter's visuals are switched off. It then switches on the packet id: ids listed in
 * the switch build their effect in this class, and every other id goes to a per-fighter handler
 * chosen by comparing its ordinal with the first ordinal of each fighter's group. The effect
 * methods read scale, aux, prog and extra from the packet. They compose sprites through a small
 * set of static helpers (bolts, glows, flares, rings, dust and debris), which the fighter handlers
 * also call, and all randomness comes from the level's random source.
 */
package net.mcreator.umpremake.kaidovfx.client;

import net.mcreator.minepiecevisuals.util.MpvRules;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side dispatcher that turns VFX packets into particle effects.
 *
 * <p>Effects are built from sprites on colour ramps (glows, flares, rings,
 * streaks, bolts, flames and smoke); faction-specific packets are forwarded
 * to the matching fighter handler.
 */
public final class ClientVfx {
	/** VFX density multiplier applied to particle counts. */
	public static float DENSITY = 1.0f;

	/** Faction ordinal groups - keep the enum append-ordered. */
	private static final int ORD_MIHAWK = VfxId.SWORD_CHARGE.ordinal();
	/**
	 * Each constant is the first ordinal of one fighter's block of ids. The descending comparisons
	 * in handle and factionOn only route correctly while ORD_MIHAWK < ORD_GARP < ORD_SANJI <
	 * ORD_ZORO and each fighter's ids sit together after its first one.
	 */
	private static final int ORD_GARP = VfxId.GARP_CHARGE.ordinal();
	private static final int ORD_SANJI = VfxId.DIABLE_IGNITE.ordinal();
	private static final int ORD_ZORO = VfxId.ZORO_CHARGE.ordinal();

	// Colour ramps: hot core -> body -> edge
	static final float[][] BLUE = {{1.0f, 1.0f, 1.0f}, {0.55f, 0.82f, 1.0f}, {0.18f, 0.38f, 1.0f}};
	/**
	 * Each ramp is an array of RGB triples in 0..1 that is handed to Fx.ramp, and ramps differ in
	 * length (DARK has one entry, SMOKE and HOT two). Throughout the effects, BLUE is swapped for
	 * RED when the haki bit is set.
	 */
	static final float[][] WIND = {{1.0f, 1.0f, 1.0f}, {0.72f, 0.96f, 1.0f}, {0.35f, 0.8f, 1.0f}};
	static final float[][] FIRE = {{1.0f, 0.96f, 0.72f}, {1.0f, 0.56f, 0.12f}, {0.72f, 0.1f, 0.03f}};
	static final float[][] EMBER = {{1.0f, 0.92f, 0.55f}, {1.0f, 0.45f, 0.1f}, {0.5f, 0.08f, 0.02f}};
	static final float[][] RED = {{1.0f, 0.7f, 0.7f}, {1.0f, 0.12f, 0.15f}, {0.45f, 0.0f, 0.14f}};
	static final float[][] DARK = {{0.06f, 0.0f, 0.09f}};
	static final float[][] SMOKE = {{0.3f, 0.28f, 0.29f}, {0.12f, 0.11f, 0.12f}};
	static final float[][] HOT = {{1.0f, 1.0f, 0.9f}, {1.0f, 0.85f, 0.45f}};
	/**
	 * Shared world up axis. It is the fallback heading when a packet direction is near zero, the
	 * axis for vertical lightning, and the reference up vector passed to orient for rings that
	 * face a direction.
	 */
	private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

	public static void handle(VfxPacket p) {
		// Both values are re-read from the rules on every packet. Fx.SIZE and DENSITY are static,
		// so they apply to every sprite spawned until the next packet arrives.
		Fx.SIZE = MpvRules.vfxScale();
		DENSITY = MpvRules.vfxDensity();
		// A non-positive scale or density turns every effect off. This early return is the only
		// way to spawn nothing, because cnt never returns less than 1.
		if (Fx.SIZE <= 0f || DENSITY <= 0f)
			return;
		// Faction filtering runs before the level lookup, so a disabled fighter costs no further
		// work.
		if (!factionOn(p.id.ordinal()))
			return;
		// There is no client level while not in a world, and every effect method needs the level
		// both to spawn sprites and for its random source, so the packet is dropped.
		ClientLevel lv = Minecraft.m_91087_().f_91073_;
		if (lv == null)
			return;

		Vec3 pos = new Vec3(p.x, p.y, p.z);
		// thunderDash and diveTrail read it as the motion delta that ends at pos, and breathImpact
		// reads it as a surface normal. Most other methods normalise it and fall back to a fixed
		// heading when its squared length is below 1e-6.
		Vec3 dir = new Vec3(p.dx, p.dy, p.dz); // unit or delta depending on kind

		// Only the ids listed here are drawn in this class; every other id reaches the default
		// branch.
		switch (p.id) {
		case TRANSFORM -> transform(lv, p, pos);
		case AURA -> aura(lv, p, pos);
		case THUNDER_CHARGE -> thunderCharge(lv, p, pos);
		case THUNDER_OVERCHARGE -> thunderOvercharge(lv, p, pos);
		case THUNDER_LAUNCH -> thunderLaunch(lv, p, pos, dir);
		case THUNDER_DASH -> thunderDash(lv, p, pos, dir);
		case THUNDER_END -> thunderEnd(lv, p, pos, dir);
		case ASCENT -> ascent(lv, p, pos);
		case DIVE_START -> diveStart(lv, p, pos, dir);
		case DIVE_TRAIL -> diveTrail(lv, p, pos, dir);
		case DIVE_IMPACT -> diveImpact(lv, p, pos);
		case ORB_CHARGE -> orbCharge(lv, p, pos, dir);
		case ORB_RELEASE -> orbRelease(lv, p, pos, dir);
		case ORB_TRAIL -> orbTrail(lv, p, pos, dir);
		case ORB_IMPACT -> orbImpact(lv, p, pos);
		case WIND_GATHER -> windGather(lv, p, pos);
		case WIND_SLASH_BURST -> windSlashBurst(lv, p, pos, dir);
		case SLASH_TRAIL -> slashTrail(lv, p, pos, dir);
		case TORNADO_TICK -> tornadoTick(lv, p, pos);
		case BREATH_CHARGE -> breathCharge(lv, p, pos, dir);
		case BREATH_BEAM -> breathBeam(lv, p, pos, dir);
		case BREATH_IMPACT -> breathImpact(lv, p, pos, dir);
		case IKOKU_PULSE -> ikokuPulse(lv, p, pos);
		case HAKI_BURST -> hakiBurst(lv, p, pos);
		case HAKI_ACTIVATE -> hakiActivate(lv, p, pos);
		default -> {
			// The highest group is checked first. An ordinal at or above ORD_ZORO goes to ZoroVfx,
			// then Sanji, then Garp, and anything else that reaches here, including ordinals below
			// ORD_GARP, goes to MihawkVfx.
			int ord = p.id.ordinal();
			if (ord >= ORD_ZORO) {
				ZoroVfx.handle(lv, p, pos, dir);
			} else if (ord >= ORD_SANJI) {
				SanjiVfx.handle(lv, p, pos, dir);
			} else if (ord >= ORD_GARP) {
				GarpVfx.handle(lv, p, pos, dir);
			} else {
				MihawkVfx.handle(lv, p, pos, dir);
			}
		}
		}
	}

	/** Per-fighter visual faction toggles, defaulting to enabled when the rules fail. */
	private static boolean factionOn(int ord) {
		// Uses the same descending thresholds as the default branch of handle, so an id maps to
		// the same fighter in both places. Ordinals below ORD_MIHAWK use the Kaido toggle.
		try {
			if (ord >= ORD_ZORO)
				return MpvRules.vfxZoro();
			if (ord >= ORD_SANJI)
				return MpvRules.vfxSanji();
			if (ord >= ORD_GARP)
				return MpvRules.vfxGarp();
			if (ord >= ORD_MIHAWK)
				return MpvRules.vfxMihawk();
			return MpvRules.vfxKaido();
		} catch (Exception e) {
			return true; // rules unavailable
		}
	}

	// ---------------------------------------------------------------------
	// TRANSFORM - p.extra selects the target form (0, 1 or 2)
	// ---------------------------------------------------------------------
	private static void transform(ClientLevel lv, VfxPacket p, Vec3 pos) {
		// H is used as a vertical extent, since c sits at H/2 above pos, and W as a horizontal
		// radius. Every size and offset below is a multiple of one of them, so a larger body gets
		// a proportionally larger effect.
		RandomSource r = lv.f_46441_;
		float H = p.scale, W = p.aux;
		int to = p.extra;
		// Form 2 gives 1.25, form 1 gives 1.0, and any other extra value falls to 0.7. For
		// example, with H = 2 and form 2 the flash glow is sized from 2·3·1.25 = 7.5 to 2·7·1.25 =
		// 17.5.
		float big = to == 2 ? 1.25f : (to == 1 ? 1.0f : 0.7f); // form 2 is the biggest
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		Shake.add(pos, 1.3f * big, 100);
		// One bright flash, then ground rings
		glow(lv, c, H * 3.0f * big, H * 7.0f * big, 16, BLUE, 0.9f);
		flare(lv, c, H * 4.0f * big, H * 9.0f * big, 14, BLUE, 1f);
		// Three ground rings widen to 5H, 8H and 11H (times big) with lives of 14, 19 and 24; only
		// the middle one uses FIRE.
		for (int i = 0; i < 3; i++)
			ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.6f, H * (5 + i * 3.0f) * big, 14 + i * 5,
					i == 1 ? FIRE : BLUE, 0.85f);
		if (to == 0) { // form 0: extra flat rings
			for (int i = 0; i < 2; i++)
				Fx.at(lv, pos.m_82520_(0, 0.1, 0)).tex("ring").flat().size(H * 7f, H * 0.5f).life(12 + i * 4)
						.ramp(BLUE).alpha(0.8f).fade(0.05f, 0.8f).spawn();
		}
		// Lightning crown
		int n = cnt(9);
		// Crown bolts start on a circle of radius 0.5W to 2.3W, at height 2.5H·big, and point
		// straight up with length 5.5H·big.
		for (int i = 0; i < n; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = W * (0.5 + r.m_188500_() * 1.8);
			Vec3 bp = pos.m_82520_(Math.cos(a) * rad, H * 2.5 * big, Math.sin(a) * rad);
			bolt(lv, bp, UP, H * 5.5f * big, H * 0.9f, 8 + r.m_188503_(7), false);
		}
		// Swirling smoke column + long streak sparks
		int v = cnt(70);
		// Each pass spawns a smoke puff and a streak from the same point with related velocities.
		// The tangent (−sin a, 0, cos a) makes them circle the column, 0.18 to 0.63 is added
		// upward, and a −0.01 radial term pulls them slightly inward.
		for (int i = 0; i < v; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = W * (0.8 + r.m_188500_() * 1.4);
			Vec3 sp = pos.m_82520_(Math.cos(a) * rad, r.m_188500_() * H * 0.3, Math.sin(a) * rad);
			Vec3 tang = new Vec3(-Math.sin(a), 0, Math.cos(a));
			Vec3 vel = tang.m_82490_(0.28 * big).m_82520_(0, 0.18 + r.m_188500_() * 0.45, 0)
					.m_82520_(Math.cos(a) * -0.01, 0, Math.sin(a) * -0.01);
			Fx.at(lv, sp).vel(vel).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
					.life(28 + r.m_188503_(14)).size(H * 0.5f, H * 1.4f).alpha(0.5f)
					.spin((r.m_188501_() - 0.5f) * 0.1f).drag(0.95f).spawn();
			// axis(vel) stretches the streak along its own path, and it moves 10% faster than its
			// smoke puff.
			Fx.at(lv, sp).vel(vel.m_82490_(1.1)).axis(vel).tex("streak").len(H * 1.2f, H * 0.3f)
					.size(H * 0.1f, H * 0.03f).life(18 + r.m_188503_(8)).ramp(BLUE).alpha(0.9f).drag(0.96f)
					.spawn();
		}
		if (to == 2) { // form 2: rising fire
			// The sampled direction's y is taken as an absolute value, so every flame starts with
			// at least 0.15 upward speed whatever direction was drawn.
			for (int i = 0; i < cnt(45); i++) {
				Vec3 d = rndDir(r);
				Vec3 vel = new Vec3(d.f_82479_ * 0.5, Math.abs(d.f_82480_) * 0.4 + 0.15, d.f_82481_ * 0.5);
				Fx.at(lv, c).vel(vel).tex("flame_" + r.m_188503_(4)).ramp(FIRE)
						.life(16 + r.m_188503_(10)).size(H * 1.1f, H * 0.2f).alpha(0.8f)
						.spin((r.m_188501_() - 0.5f) * 0.2f).drag(0.93f).spawn();
			}
		}
		debris(lv, pos, cnt(30), 0.55f);
	}

	// ---------------------------------------------------------------------
	// AURA - bit 0 haki, bits 1-2 form, bit 3 intense
	// ---------------------------------------------------------------------
	private static void aura(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float H = p.scale, W = p.aux;
		// For extra = 13 (binary 1101), haki and intense are set and form = (13 >> 1) & 3 = 2.
		boolean haki = (p.extra & 1) != 0;
		boolean intense = (p.extra & 8) != 0;
		int form = (p.extra >> 1) & 3;
		// f multiplies every count: 1 normally, 1.5 for form 2, 2 when intense, and 3 for both. At
		// density 1 with f = 3, arcs = round(4.8) = 5 and rise = round(3.9) = 4.
		float f = (form == 2 ? 1.5f : 1f) * (intense ? 2f : 1f);
		// Crackling arcs hugging the body
		int arcs = cnt(1.6f * f);
		for (int i = 0; i < arcs; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = W * (0.45 + r.m_188500_() * 0.5);
			Vec3 bp = pos.m_82520_(Math.cos(a) * rad, r.m_188500_() * H, Math.sin(a) * rad);
			// The y offset is −0.35 rather than −0.5, so the axis has a mean y of +0.15 and arcs
			// lean upward on average.
			Vec3 ax = new Vec3(r.m_188500_() - 0.5, r.m_188500_() - 0.35, r.m_188500_() - 0.5);
			bolt(lv, bp, ax, H * (0.18f + r.m_188501_() * 0.25f), H * 0.09f, 3 + r.m_188503_(2), haki);
		}
		// Rising sparks
		int rise = cnt(1.3f * f);
		for (int i = 0; i < rise; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = W * (0.4 + r.m_188500_() * 0.7);
			Vec3 sp = pos.m_82520_(Math.cos(a) * rad, r.m_188500_() * H * 0.9, Math.sin(a) * rad);
			// Spark colour follows the haki bit, using RED when set and EMBER otherwise.
			Fx.at(lv, sp).vel(0, 0.04 + r.m_188500_() * 0.06, 0).tex("dot")
					.ramp(haki ? RED : EMBER).size(H * 0.06f, H * 0.01f).life(20 + r.m_188503_(14))
					.alpha(0.95f).grav(-0.15f).spawn();
		}
		// Form 2 / intense states add smoke wisps.
		if ((form == 2 || intense) && r.m_188503_(3) == 0)
			Fx.at(lv, pos.m_82520_((r.m_188500_() - 0.5) * W, r.m_188500_() * H * 0.2, (r.m_188500_() - 0.5) * W))
					.vel(0, 0.03, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(haki ? DARK : SMOKE)
					.size(H * 0.4f, H * 1f).life(34).alpha(0.3f).spawn();
	}

	// ---------------------------------------------------------------------
	// THUNDER CHARGE - grows with p.prog
	// ---------------------------------------------------------------------
	private static void thunderCharge(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		// Counts and sizes grow linearly with g. For example, g = 0 gives cnt(1) arcs and cnt(2)
		// streaks, while g = 1 gives cnt(4.5) and cnt(7), which round to 5 and 7 at density 1.
		float H = p.scale, W = p.aux, g = p.prog;
		boolean haki = (p.extra & 1) != 0;
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		// Soft energy glow that builds with g
		glow(lv, c, H * (0.9f + g * 1.4f), H * (1.0f + g * 1.6f), 2, haki ? RED : BLUE, 0.25f + g * 0.35f);
		// Bolts lashing around the body
		int arcs = cnt(1f + g * 3.5f);
		for (int i = 0; i < arcs; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = W * (0.55 + r.m_188500_() * 0.8);
			Vec3 bp = pos.m_82520_(Math.cos(a) * rad, H * (0.1 + r.m_188500_() * 0.85), Math.sin(a) * rad);
			// The axis follows the tangent of the circle at angle a, with a strong upward
			// component, so bolts climb while curling around the body.
			Vec3 ax = new Vec3(-Math.sin(a) * 0.5, 0.9 + r.m_188500_() * 0.4, Math.cos(a) * 0.5);
			bolt(lv, bp, ax, H * (0.5f + r.m_188501_() * 0.6f), H * 0.24f, 3 + r.m_188503_(3), haki);
		}
		// Converging streaks toward the centre
		int slabs = cnt(2f + g * 5f);
		for (int i = 0; i < slabs; i++) {
			Vec3 d = rndDir(r);
			// Each start point lies 1.1H to 2.4H from c. Its velocity is the remaining offset
			// divided by life, so a streak 2 blocks away with life 10 steps 0.2 toward c. Exact
			// arrival depends on drag staying at 1f; a lower drag would stop streaks short of c.
			Vec3 s = c.m_82549_(d.m_82490_(H * (1.1 + r.m_188500_() * 1.3)));
			int life = 10 + r.m_188503_(5);
			Vec3 vel = c.m_82546_(s).m_82490_(1.0 / life); // arrive exactly at the centre
			Fx.at(lv, s).vel(vel).drag(1f).axis(vel).tex("streak").len(H * 0.55f, H * 0.12f)
					.size(H * 0.06f, H * 0.02f).life(life).ramp(haki ? RED : BLUE).alpha(0.95f).spawn();
		}
		// Occasional ground ring
		if (r.m_188503_(4) == 0)
			ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.3f, H * (1.4f + g * 1.8f), 14,
					haki ? RED : BLUE, 0.55f);
		if (r.m_188503_(2) == 0)
			Fx.at(lv, pos.m_82520_((r.m_188500_() - 0.5) * W, 0.1, (r.m_188500_() - 0.5) * W)).vel(0, 0.06, 0)
					.tex("smoke_0").blend().ramp(SMOKE).size(H * 0.4f, H * 1.1f).life(20).alpha(0.3f).spawn();
	}

	// ---------------------------------------------------------------------
	// THUNDER OVERCHARGE - flash, ground ring and radial bolts
	// ---------------------------------------------------------------------
	private static void thunderOvercharge(ClientLevel lv, VfxPacket p, Vec3 pos) {
		float H = p.scale;
		// One-shot burst: a fixed shake, a flash, one ring from H to 5H, and cnt(6) bolts
		// radiating from the body centre.
		boolean haki = (p.extra & 1) != 0;
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		Shake.add(pos, 0.3f, 50);
		flare(lv, c, H * 3.0f, H * 5.0f, 8, haki ? RED : BLUE, 0.9f);
		ringFlat(lv, pos.m_82520_(0, 0.08, 0), H, H * 5.0f, 12, haki ? RED : BLUE, 0.8f);
		radialBolts(lv, c, cnt(6), H * 0.6f, H * 1.8f, H * 0.35f, haki);
	}

	// ---------------------------------------------------------------------
	// THUNDER LAUNCH
	// ---------------------------------------------------------------------
	private static void thunderLaunch(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		float H = p.scale, W = p.aux;
		boolean haki = (p.extra & 1) != 0;
		Shake.add(pos, 0.9f, 80);
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		// Flash + pressure rings
		flare(lv, c, H * 5f, H * 8f, 8, haki ? RED : BLUE, 1f);
		for (int i = 0; i < 3; i++)
			ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.5f, H * (4 + i * 2.2f), 9 + i * 4,
					i == 1 ? HOT : (haki ? RED : BLUE), 0.9f);
		// Vertical bolts around the body
		int lit = cnt(6);
		for (int i = 0; i < lit; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = W * (0.4 + r.m_188500_() * 1.3);
			bolt(lv, pos.m_82520_(Math.cos(a) * rad, H * 2.5, Math.sin(a) * rad), UP, H * 5.5f,
					H * 0.8f, 5 + r.m_188503_(5), haki);
		}
		// Streaks blasting out opposite to the launch direction
		Vec3 back = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_().m_82490_(-1);
		int d = cnt(24);
		for (int i = 0; i < d; i++) {
			Vec3 rd = rndDir(r);
			Vec3 o = back.m_82549_(rd.m_82490_(0.55)).m_82541_();
			Vec3 vel = o.m_82490_(0.8 + r.m_188500_() * 1.2);
			Fx.at(lv, c).vel(vel).drag(0.9f).axis(vel).tex("streak").len(H * 1.4f, H * 0.2f)
					.size(H * 0.09f, H * 0.02f).life(10 + r.m_188503_(6)).ramp(haki ? RED : BLUE)
					.alpha(0.95f).spawn();
		}
		// dustRing receives the unscaled base 36 and applies cnt itself, whereas debris expects a
		// count already passed through cnt.
		dustRing(lv, pos, H, 36);
		debris(lv, pos, cnt(26), 0.6f);
	}

	// ---------------------------------------------------------------------
	// THUNDER DASH - along the motion delta ending at pos
	// ---------------------------------------------------------------------
	private static void thunderDash(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 delta) {
		RandomSource r = lv.f_46441_;
		float H = p.scale;
		boolean haki = (p.extra & 1) != 0;
		// A length under 1e-4 means no movement, and the early return also protects the division
		// by L below.
		double L = delta.m_82553_();
		if (L < 1.0e-4)
			return;
		Vec3 dn = delta.m_82490_(1.0 / L);
		// c lifts pos to mid-body. The tail sprite is centred at c − delta/2, halfway back along
		// the move, and stretched to 1.6·L + H so it overhangs both ends of the move.
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		// Sample points are spaced about H/2 apart and their count is clamped to 1..8. For L = 3
		// and H = 2, ceil(3 / 1) = 3 samples at c, c − delta/3 and c − 2·delta/3; k stops before
		// steps, so the start of the move gets no sample.
		int steps = Mth.m_14045_((int) Math.ceil(L / (H * 0.5)), 1, 8);
		// Dash tail: one long fading streak, then glows and bolts along the path
		Fx.at(lv, c.m_82546_(delta.m_82490_(0.5))).axis(dn).tex("streak")
				.len((float) L * 1.6f + H, (float) L * 1.6f + H).size(H * 0.6f, H * 0.15f)
				.life(7).ramp(haki ? RED : BLUE).alpha(0.9f).fade(0.02f, 1.2f).spawn();
		for (int k = 0; k < steps; k++) {
			Vec3 q = c.m_82546_(delta.m_82490_((double) k / steps));
			glow(lv, q, H * 1.5f, H * 0.4f, 9, haki ? RED : BLUE, 0.55f);
			// Bolts point backward along −dn plus 0.9 of a random unit vector, so they trail the
			// fighter with a loose spread.
			Vec3 ax = dn.m_82490_(-1).m_82549_(rndDir(r).m_82490_(0.9));
			bolt(lv, q.m_82520_((r.m_188500_() - 0.5) * H * 0.4, (r.m_188500_() - 0.5) * H * 0.5,
					(r.m_188500_() - 0.5) * H * 0.4), ax, H * (0.7f + r.m_188501_() * 0.8f),
					H * 0.2f, 3 + r.m_188503_(3), haki);
		}
		// Facing ring + sparks flying up
		if (r.m_188503_(2) == 0)
			ringFacing(lv, c.m_82549_(dn.m_82490_(H * 0.4)), dn, H * 0.5f, H * 2.4f, 7, haki ? RED : BLUE, 0.45f);
		// Sparks kick up from just above the feet at pos, not from the body centre c.
		for (int i = 0; i < cnt(3); i++)
			Fx.at(lv, pos.m_82520_(0, 0.1, 0)).vel((r.m_188500_() - 0.5) * 0.3, 0.15 + r.m_188500_() * 0.25,
					(r.m_188500_() - 0.5) * 0.3).tex("dot").ramp(haki ? RED : BLUE)
					.size(H * 0.08f, H * 0.01f).life(12).grav(1.0f).spawn();
		Shake.add(pos, 0.12f, 40);
	}

	// ---------------------------------------------------------------------
	// THUNDER END
	// ---------------------------------------------------------------------
	private static void thunderEnd(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		float H = p.scale;
		boolean haki = (p.extra & 1) != 0;
		Shake.add(pos, 1.0f, 90);
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		// Big flash + wide shockwave + bolts
		flare(lv, c, H * 5.0f, H * 11.0f, 10, haki ? RED : BLUE, 1.0f);
		glow(lv, c, H * 4.0f, H * 8.0f, 12, haki ? RED : BLUE, 0.9f);
		for (int i = 0; i < 3; i++)
			ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 1.0f, H * (6.0f + i * 2.5f), 12 + i * 4,
					i == 0 ? HOT : (haki ? RED : BLUE), 0.9f);
		int lit = cnt(8);
		for (int i = 0; i < lit; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			// Unlike thunderLaunch, the radius of the bolt circle scales with H (0.8H to 3.0H),
			// not with W.
			double rad = H * (0.8 + r.m_188500_() * 2.2);
			bolt(lv, pos.m_82520_(Math.cos(a) * rad, H * 2.2, Math.sin(a) * rad), UP, H * 4.6f,
					H * 0.7f, 6 + r.m_188503_(6), haki);
		}
		radialBolts(lv, c, cnt(10), H * 0.8f, H * 3.0f, H * 0.5f, haki);
		dustRing(lv, pos, H, 40);
		debris(lv, pos, cnt(30), 0.7f);
	}

	// ASCENT - launch burst (prog < 0.5), then a downward fire trail
	private static void ascent(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float H = p.scale, W = p.aux;
		boolean haki = (p.extra & 1) != 0;
		// Below 0.5, prog draws the one-off launch burst; a packet with prog of 0.5 or more draws
		// the rising trail instead.
		if (p.prog < 0.5f) { // launch: flash, rings and flames at the feet
			Shake.add(pos, 0.7f, 80);
			flare(lv, pos.m_82520_(0, 0.3, 0), H * 4.0f, H * 7.0f, 8, FIRE, 1f);
			for (int i = 0; i < 2; i++)
				ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.5f, H * (4 + i * 2.0f), 10 + i * 4,
						i == 0 ? FIRE : (haki ? RED : BLUE), 0.9f);
			for (int i = 0; i < cnt(24); i++) {
				double a = r.m_188500_() * Math.PI * 2;
				// Flames spread horizontally in all directions at 0.3 to 0.8 with a small lift,
				// forming a flat burst at the feet.
				Vec3 vel = new Vec3(Math.cos(a) * (0.3 + r.m_188500_() * 0.5), 0.05 + r.m_188500_() * 0.3,
						Math.sin(a) * (0.3 + r.m_188500_() * 0.5));
				Fx.at(lv, pos.m_82520_(0, 0.2, 0)).vel(vel).tex("flame_" + r.m_188503_(4)).ramp(FIRE)
						.size(H * 0.9f, H * 0.2f).life(14 + r.m_188503_(8)).alpha(0.8f).drag(0.92f).spawn();
			}
			dustRing(lv, pos, H, 30);
			debris(lv, pos, cnt(24), 0.6f);
		} else { // rising: fire below + bolt + glow + smoke
			// These flames move downward at 0.2 to 0.4 from around the feet, so the trail hangs
			// below the rising fighter. The bolt starts 0.4H below pos and points up.
			for (int i = 0; i < cnt(5); i++)
				Fx.at(lv, pos.m_82520_((r.m_188500_() - 0.5) * W * 0.8, 0, (r.m_188500_() - 0.5) * W * 0.8))
						.vel((r.m_188500_() - 0.5) * 0.06, -0.2 - r.m_188500_() * 0.2,
								(r.m_188500_() - 0.5) * 0.06).tex("flame_" + r.m_188503_(4))
						.ramp(FIRE).size(H * 0.7f, H * 0.1f).life(14 + r.m_188503_(6)).alpha(0.85f)
						.drag(0.94f).spawn();
			bolt(lv, pos.m_82520_(0, -H * 0.4, 0), UP, H * 1.8f, H * 0.35f, 3, haki);
			glow(lv, pos.m_82520_(0, H * 0.1, 0), H * 1.6f, H * 0.5f, 6, FIRE, 0.5f);
			Fx.at(lv, pos.m_82520_(0, H * 0.1, 0)).vel(0, -0.03, 0).tex("smoke_" + r.m_188503_(3))
					.blend().ramp(SMOKE).size(H * 0.6f, H * 1.6f).life(26).alpha(0.4f).spawn();
		}
	}

	// DIVE_START - flash, facing ring and outward streaks
	private static void diveStart(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		float H = p.scale;
		boolean haki = (p.extra & 1) != 0;
		Shake.add(pos, 0.4f, 70);
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		// When dir is near zero this falls back to straight down, where most other handlers fall
		// back to UP.
		Vec3 d = dir.m_82556_() < 1.0e-6 ? new Vec3(0, -1, 0) : dir.m_82541_();
		flare(lv, c, H * 4f, H * 6f, 6, haki ? RED : BLUE, 1f);
		ringFacing(lv, c, d, H * 0.6f, H * 4f, 9, FIRE, 0.7f);
		for (int i = 0; i < cnt(14); i++) { // streaks bursting outward
			Vec3 o = rndDir(r);
			Vec3 vel = o.m_82490_(0.5 + r.m_188500_() * 0.5);
			Fx.at(lv, c).vel(vel).drag(0.9f).axis(vel).tex("streak").len(H * 1.2f, H * 0.2f)
					.size(H * 0.08f, H * 0.02f).life(10).ramp(haki ? RED : BLUE).alpha(0.95f).spawn();
		}
	}

	// DIVE_TRAIL - trail along the motion delta ending at pos
	private static void diveTrail(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 delta) {
		RandomSource r = lv.f_46441_;
		float H = p.scale, W = p.aux;
		boolean haki = (p.extra & 1) != 0;
		double L = delta.m_82553_();
		if (L < 1.0e-4)
			return;
		Vec3 dn = delta.m_82490_(1.0 / L);
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		// Same sampling as thunderDash, but spaced 0.6H and clamped to 1..6. Each sample adds
		// cnt(2) flames, a glow and one bolt, so cost grows with distance up to six samples.
		int steps = Mth.m_14045_((int) Math.ceil(L / (H * 0.6)), 1, 6);
		for (int k = 0; k < steps; k++) {
			Vec3 q = c.m_82546_(delta.m_82490_((double) k / steps));
			// flames trailing behind
			for (int i = 0; i < cnt(2); i++) {
				Vec3 o = q.m_82520_((r.m_188500_() - 0.5) * W * 0.5, (r.m_188500_() - 0.5) * H * 0.5,
						(r.m_188500_() - 0.5) * W * 0.5);
				// Flames drift backward along −dn at 0.1 to 0.4, with up to 0.03 of jitter on each
				// axis.
				Vec3 vel = dn.m_82490_(-(0.1 + r.m_188500_() * 0.3)).m_82520_(
						(r.m_188500_() - 0.5) * 0.06, (r.m_188500_() - 0.5) * 0.06, (r.m_188500_() - 0.5) * 0.06);
				Fx.at(lv, o).vel(vel).tex("flame_" + r.m_188503_(4)).ramp(FIRE)
						.size(H * (0.9f + r.m_188501_() * 0.4f), H * 0.2f).life(14 + r.m_188503_(7))
						.alpha(0.85f).spin((r.m_188501_() - 0.5f) * 0.2f).roll(r.m_188501_() * 6f).spawn();
			}
			glow(lv, q, H * 1.5f, H * 0.6f, 5, FIRE, 0.6f);
			bolt(lv, q.m_82520_((r.m_188500_() - 0.5) * H * 0.5, (r.m_188500_() - 0.5) * H * 0.5,
					(r.m_188500_() - 0.5) * H * 0.5), dn.m_82490_(-1).m_82549_(rndDir(r).m_82490_(0.7)),
					H * (0.8f + r.m_188501_() * 0.7f), H * 0.22f, 3 + r.m_188503_(2), haki);
		}
		// speed streak behind, smoke, facing ring and wind streaks around the path
		Fx.at(lv, c.m_82546_(dn.m_82490_(H * 1.2))).axis(dn).tex("streak").len(H * 3.5f, H * 3.5f)
				.size(H * 0.7f, H * 0.2f).life(6).ramp(HOT).alpha(0.8f).spawn();
		// Two smoke puffs sit 0.5H to 2H behind c along the motion; this count is not scaled by
		// density.
		for (int i = 0; i < 2; i++) {
			Vec3 o = c.m_82546_(dn.m_82490_(H * (0.5 + r.m_188500_() * 1.5)));
			Fx.at(lv, o).vel(0, 0.02, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
					.size(H * 0.8f, H * 2.2f).life(28).alpha(0.45f).spin((r.m_188501_() - 0.5f) * 0.1f).spawn();
		}
		if (r.m_188503_(2) == 0)
			ringFacing(lv, c.m_82549_(dn.m_82490_(H * 0.5)), dn, H * 0.7f, H * 2.8f, 7, FIRE, 0.45f);
		for (int i = 0; i < 3; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = H * (1.1 + r.m_188500_());
			// side and up form a basis perpendicular to dn, and perp handles near-vertical dives.
			// The three wind streaks therefore land on a circle of radius 1.1H to 2.1H around the
			// path, each aligned with dn.
			Vec3 side = perp(dn), up = dn.m_82537_(side).m_82541_();
			Vec3 o = c.m_82549_(side.m_82490_(Math.cos(a) * rad)).m_82549_(up.m_82490_(Math.sin(a) * rad));
			Fx.at(lv, o).axis(dn).tex("streak").len(H * 3f, H * 3f).size(H * 0.05f, H * 0.02f)
					.life(5).ramp(WIND).alpha(0.5f).spawn();
		}
		Shake.add(pos, 0.1f, 40);
	}

	// DIVE_IMPACT - flash, ground rings, flame column, bolts, dust, embers, debris
	private static void diveImpact(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float H = p.scale;
		boolean haki = (p.extra & 1) != 0;
		Shake.add(pos, 1.7f, 110);
		Vec3 c = pos.m_82520_(0, H * 0.4, 0);
		flare(lv, c, H * 6f, H * 14f, 12, HOT, 1f);
		glow(lv, c, H * 5f, H * 10f, 14, FIRE, 0.95f);
		// Four rings widen from 7H to 16H in steps of 3H, with FIRE on even i and the
		// haki-dependent colour on odd i.
		for (int i = 0; i < 4; i++) // staggered ground rings
			ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 1.0f, H * (7f + i * 3f), 12 + i * 4,
					i % 2 == 0 ? FIRE : (haki ? RED : BLUE), 0.9f);
		// Rising flame column
		for (int i = 0; i < cnt(50); i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = r.m_188500_() * H * 1.4;
			Vec3 sp = pos.m_82520_(Math.cos(a) * rad, 0.2, Math.sin(a) * rad);
			// Column flames start within 1.4H of pos and rise at 0.3 to 1.2, with only 0.08 of
			// outward drift.
			Vec3 vel = new Vec3(Math.cos(a) * 0.08, 0.3 + r.m_188500_() * 0.9, Math.sin(a) * 0.08);
			Fx.at(lv, sp).vel(vel).tex("flame_" + r.m_188503_(4)).ramp(FIRE).size(H * 1.3f, H * 0.3f)
					.life(18 + r.m_188503_(12)).alpha(0.85f).spin((r.m_188501_() - 0.5f) * 0.15f)
					.drag(0.95f).spawn();
		}
		for (int i = 0; i < cnt(12); i++) { // bolts pointing outward along the ground
			double a = r.m_188500_() * Math.PI * 2;
			// Directions are horizontal with a 0.12 upward tilt before normalising. Each bolt sits
			// 1.2H to 3H out and 0.6 above pos, pointing away from the centre.
			Vec3 d = new Vec3(Math.cos(a), 0.12, Math.sin(a)).m_82541_();
			double dist = H * (1.2 + r.m_188500_() * 1.8);
			bolt(lv, pos.m_82549_(d.m_82490_(dist)).m_82520_(0, 0.6, 0), d, H * 3f, H * 0.5f,
					6 + r.m_188503_(5), haki);
		}
		radialBolts(lv, c, cnt(8), H * 1.0f, H * 3.5f, H * 0.5f, haki);
		dustRing(lv, pos, H, 70);
		for (int i = 0; i < cnt(60); i++) {
			Vec3 d = rndDir(r);
			// y = |dy|·0.9 + 0.2, so every ember starts moving upward at 0.2 or more.
			Vec3 vel = new Vec3(d.f_82479_ * 0.5, Math.abs(d.f_82480_) * 0.9 + 0.2, d.f_82481_ * 0.5);
			Fx.at(lv, c).vel(vel).tex("dot").ramp(EMBER).size(H * 0.11f, H * 0.01f)
					.life(26 + r.m_188503_(20)).grav(1.0f).spawn();
		}
		debris(lv, pos, cnt(56), 0.9f);
	}

	// ORB_CHARGE - orb growing with p.prog: dark core, glow, bolts, converging streaks
	private static void orbCharge(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		// aux is floored at 0.6, so a zero or tiny width still yields a visible orb, and every
		// size here comes from W alone. The orb radius runs from 0.45W at g = 0 to 1.85W at g = 1;
		// with W = 1 and g = 0.5 it is 1.15.
		float W = Math.max(p.aux, 0.6f), g = p.prog;
		boolean haki = (p.extra & 1) != 0;
		float[][] pal = haki ? RED : BLUE;
		float orb = W * (0.45f + g * 1.4f);
		Vec3 d = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
		// Dark core
		Fx.at(lv, pos).tex("glow").blend().ramp(DARK)
				.size(orb * 1.5f, orb * 1.6f)
				.life(2).alpha(0.95f).fade(0.01f, 0.3f).spawn();
		// The core, glow and flare have life 2, so the orb drawn by one packet fades almost at
		// once and its size follows the latest g.
		glow(lv, pos, orb * 3.0f, orb * 3.4f, 2, pal, 0.5f);
		flare(lv, pos, orb * 2.6f, orb * 3.0f, 2, pal, 0.4f + g * 0.5f);
		int bolts = cnt(1f + g * 3f);
		for (int i = 0; i < bolts; i++) {
			Vec3 o = rndDir(r);
			// Bolts sit just outside the orb at 1.1·orb and point radially outward.
			bolt(lv, pos.m_82549_(o.m_82490_(orb * 1.1)), o, orb * (0.9f + r.m_188501_()),
					orb * 0.35f, 3 + r.m_188503_(2), haki);
		}
		int streaks = cnt(3f + g * 6f); // light collecting into the orb
		for (int i = 0; i < streaks; i++) {
			Vec3 o = rndDir(r);
			Vec3 s = pos.m_82549_(o.m_82490_(orb * (2.8 + r.m_188500_() * 2.5)));
			int life = 9 + r.m_188503_(4);
			// Uses the same arrival scheme as thunderCharge: velocity is the offset to pos divided
			// by life, with drag kept at 1.
			Vec3 vel = pos.m_82546_(s).m_82490_(1.0 / life);
			Fx.at(lv, s).vel(vel).drag(1.0f).axis(vel).tex("streak").len(orb * 1.2f, orb * 0.2f)
					.size(orb * 0.12f, orb * 0.03f).life(life).ramp(pal).alpha(0.95f).spawn();
		}
		// The ring faces d, and its alpha rises from 0.3 at g = 0 to 0.7 at g = 1.
		Fx.at(lv, pos).tex("ring").orient(d, UP).size(orb * 7f, orb * 1.3f).life(9).ramp(pal)
				.alpha(0.3f + g * 0.4f).fade(0.1f, 0.7f).spawn();
	}

	// ORB_RELEASE - flash, rings along dir, forward streaks and smoke
	private static void orbRelease(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		float W = Math.max(p.aux, 0.6f);
		boolean haki = (p.extra & 1) != 0;
		float[][] pal = haki ? RED : BLUE;
		Vec3 d = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
		Shake.add(pos, 0.7f, 80);
		flare(lv, pos, W * 3f, W * 7f, 8, pal, 1f);
		glow(lv, pos, W * 3f, W * 6f, 8, pal, 0.8f);
		// Each ring steps 0.4W further along d and widens from 4W to 8W; the first ring uses HOT.
		for (int i = 0; i < 3; i++) // rings spaced along the direction
			ringFacing(lv, pos.m_82549_(d.m_82490_(i * 0.4 * W)), d, W * 0.8f, W * (4f + i * 2f),
					8 + i * 3, i == 0 ? HOT : pal, 0.9f);
		int streaks = cnt(26);
		for (int i = 0; i < streaks; i++) {
			// Forward cone: d plus 0.35 of a random unit vector, renormalised, then scaled to a
			// speed of 0.9 to 2.5.
			Vec3 v = d.m_82549_(rndDir(r).m_82490_(0.35)).m_82541_();
			v = v.m_82490_(0.9 + r.m_188500_() * 1.6);
			Fx.at(lv, pos).vel(v).drag(0.9f).axis(v).tex("streak").len(W * 2f, W * 0.3f)
					.size(W * 0.12f, W * 0.03f).life(10 + r.m_188503_(6)).ramp(pal).alpha(0.95f).spawn();
		}
		// A fixed six smoke puffs, not scaled by density, drift slowly forward along d.
		for (int i = 0; i < 6; i++)
			Fx.at(lv, pos).vel(d.m_82490_(0.1).m_82549_(rndDir(r).m_82490_(0.12)))
					.tex("smoke_" + r.m_188503_(3)).blend().ramp(haki ? DARK : SMOKE)
					.size(W, W * 3f).life(24).alpha(0.5f).spawn();
	}

	// ORB_TRAIL - travelling orb along dir
	private static void orbTrail(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		// Sizes come from scale floored at 1, not from aux as in orbCharge and orbRelease, so any
		// scale below 1 draws as 1.
		float S = Math.max(p.scale, 1f);
		boolean haki = (p.extra & 1) != 0;
		float[][] pal = haki ? RED : BLUE;
		Vec3 d = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
		Fx.at(lv, pos).tex("glow").blend().ramp(DARK)
				.size(S * 1.4f, S * 1.5f).life(2).alpha(0.95f).fade(0.01f, 0.3f).spawn();
		glow(lv, pos, S * 3.2f, S * 3.4f, 2, pal, 0.55f);
		flare(lv, pos, S * 3.0f, S * 3.4f, 2, pal, 0.55f);
		for (int i = 0; i < 2; i++) {
			Vec3 o = rndDir(r);
			bolt(lv, pos.m_82549_(o.m_82490_(S * 0.7)), o, S * (0.9f + r.m_188501_()),
					S * 0.3f, 3, haki);
		}
		for (int i = 0; i < 3; i++) { // sparks drifting behind
			// Sparks drift backward against d at 0.05 to 0.2 with slight random scatter, so they
			// trail the orb.
			Vec3 vel = d.m_82490_(-(0.05 + r.m_188500_() * 0.15)).m_82549_(rndDir(r).m_82490_(0.05));
			Fx.at(lv, pos.m_82549_(rndDir(r).m_82490_(S * 0.4))).vel(vel)
					.tex("dot").ramp(pal).size(S * 0.35f, S * 0.02f).life(14)
					.alpha(0.9f).spawn();
		}
		Fx.at(lv, pos).vel(d.m_82490_(-0.05)).tex("smoke_" + r.m_188503_(3)).blend().ramp(haki ? DARK : SMOKE)
				.size(S * 1.2f, S * 2.6f).life(22).alpha(0.4f).spawn();
		// A ring facing d is added on about half of the trail packets.
		if (r.m_188503_(2) == 0)
			Fx.at(lv, pos).tex("ring").orient(d, UP).size(S * 1f, S * 3.4f).life(8).ramp(pal)
					.alpha(0.4f).fade(0.05f, 1f).spawn();
	}

	// ORB_IMPACT - flash, expanding rings, flames/sparks, bolts, smoke
	private static void orbImpact(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float S = Math.max(p.scale, 1f);
		boolean haki = (p.extra & 1) != 0;
		float[][] pal = haki ? RED : BLUE;
		Shake.add(pos, 0.9f, 70);
		flare(lv, pos, S * 7f, S * 14f, 10, pal, 1f);
		glow(lv, pos, S * 5f, S * 11f, 12, pal, 0.9f);
		Fx.at(lv, pos).tex("ring").size(S * 3f, S * 14f).life(12).ramp(pal).alpha(0.9f)
				.sizePow(0.5f).fade(0.03f, 1f).spawn();
		ringFlat(lv, pos, S * 2f, S * 11f, 12, HOT, 0.8f);
		// Texture and ramp come from two separate coin flips, so a dot may get FIRE and a flame
		// may get the palette.
		for (int i = 0; i < cnt(40); i++) {
			Vec3 v = rndDir(r).m_82490_(0.2 + r.m_188500_() * 0.7);
			Fx.at(lv, pos).vel(v).tex(r.m_188499_() ? "dot" : "flame_" + r.m_188503_(4))
					.ramp(r.m_188499_() ? pal : FIRE).size(S * 0.9f, S * 0.1f)
					.life(14 + r.m_188503_(10)).alpha(0.8f).drag(0.92f).spawn();
		}
		radialBolts(lv, pos, cnt(10), S * 0.8f, S * 3.2f, S * 0.5f, haki);
		for (int i = 0; i < cnt(14); i++)
			Fx.at(lv, pos).vel(rndDir(r).m_82490_(0.25)).tex("smoke_" + r.m_188503_(3)).blend()
					.ramp(haki ? DARK : SMOKE).size(S * 1.6f, S * 4.5f).life(30 + r.m_188503_(14))
					.alpha(0.5f).spawn();
	}

	// WIND_GATHER - swirling wind around the fighter, growing with p.prog
	private static void windGather(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float H = p.scale, W = p.aux, g = p.prog;
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		float time = lv.m_46467_(); // game time drives the swirl angle
		for (int k = 0; k < 3; k++) { // three swirl arms
			// The three arms are 2.094 rad apart, a third of a turn. Game time advances the base
			// angle by 0.5 rad per tick, so the arms rotate while packets keep arriving, and 0.3
			// rad of jitter is added on top.
			double a = time * 0.5 + k * 2.094 + r.m_188500_() * 0.3;
			double rad = W * (0.9 + r.m_188500_() * 0.8);
			Vec3 sp = pos.m_82520_(Math.cos(a) * rad, H * (0.05 + r.m_188500_() * 0.9), Math.sin(a) * rad);
			// This is the tangent of the circle with a 0.12 climb, used both as velocity and as
			// the sprite axis.
			Vec3 tang = new Vec3(-Math.sin(a), 0.12, Math.cos(a));
			Fx.at(lv, sp).vel(tang.m_82490_(0.35)).drag(0.98f).axis(tang).tex("streak")
					.len(H * (0.6f + g * 0.6f), H * 0.2f).size(H * 0.07f, H * 0.02f).life(12)
					.ramp(WIND).alpha(0.85f).spawn();
		}
		// Glow alpha rises from 0.15 at g = 0 to 0.45 at g = 1.
		glow(lv, c, H * (0.9f + g * 1.2f), H * 1.4f, 2, WIND, 0.15f + g * 0.3f);
		// A ring appears on about half of the packets and a stray bolt on a third; these bolts
		// never use the haki style.
		if (r.m_188503_(2) == 0)
			ringFlat(lv, pos.m_82520_(0, 0.08, 0), H * 0.4f, H * (2f + g * 2.5f), 12, WIND, 0.45f);
		if (r.m_188503_(3) == 0)
			bolt(lv, c.m_82520_((r.m_188500_() - 0.5) * W, (r.m_188500_() - 0.5) * H * 0.5, (r.m_188500_() - 0.5) * W),
					rndDir(r), H * 0.5f, H * 0.15f, 3, false);
		Fx.at(lv, pos.m_82520_((r.m_188500_() - 0.5) * W * 2, 0.1, (r.m_188500_() - 0.5) * W * 2))
				.vel(0, 0.08, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
				.size(H * 0.5f, H * 1.4f).life(22).alpha(0.3f).spawn();
	}

	// WIND_SLASH_BURST - slash sprites and streaks travelling along dir
	// (flattened to the ground plane)
	private static void windSlashBurst(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		// Any scale below 2 is drawn as 2. d is dir flattened to the horizontal, and side = d × UP
		// is the horizontal perpendicular used to orient the slash sprites and to spread the
		// streaks.
		float H = Math.max(p.scale, 2f);
		Vec3 d = flat(dir);
		Vec3 side = d.m_82537_(UP).m_82541_();
		Shake.add(pos, 0.55f, 80);
		// The three slash sprites launch forward at 0.8, 1.05 and 1.3 and grow with i, so the
		// larger ones pull ahead.
		for (int i = 0; i < 3; i++) // staggered slash sprites
			Fx.at(lv, pos.m_82520_(0, H * 0.4, 0)).vel(d.m_82490_(0.8 + i * 0.25)).drag(0.95f)
					.tex("slash").orient(side, d).size(H * (2.4f + i * 0.9f), H * (3.2f + i * 1.0f))
					.life(9 + i * 2).ramp(WIND).alpha(0.95f).fade(0.05f, 1f).spawn();
		ringFacing(lv, pos.m_82520_(0, H * 0.4, 0), d, H * 0.8f, H * 4.5f, 10, WIND, 0.8f);
		flare(lv, pos.m_82520_(0, H * 0.4, 0), H * 3f, H * 5f, 6, WIND, 0.9f);
		for (int i = 0; i < cnt(26); i++) { // streaks fanned across the front
			// Streak origins spread up to 1.1H to either side across the front and 0.1H to 0.9H
			// up; all of them fly along d at 1.4 to 3.2.
			Vec3 o = pos.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * H * 2.2))
					.m_82520_(0, H * (0.1 + r.m_188500_() * 0.8), 0);
			Vec3 v = d.m_82490_(1.4 + r.m_188500_() * 1.8);
			Fx.at(lv, o).vel(v).drag(0.92f).axis(v).tex("streak").len(H * (0.8f + r.m_188501_() * 1.4f), H * 0.2f)
					.size(H * 0.07f, H * 0.02f).life(10).ramp(WIND).alpha(0.9f).spawn();
		}
		dustRing(lv, pos, H * 0.8f, 24);
	}

	// SLASH_TRAIL - slash sprite with trailing streaks
	private static void slashTrail(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		// S is twice the scale, floored at 3, so scale 1 gives 3 and scale 2.5 gives 5.
		float S = Math.max(p.scale * 2f, 3f);
		Vec3 d = flat(dir);
		Vec3 side = d.m_82537_(UP).m_82541_();
		Fx.at(lv, pos).tex("slash").orient(side, d).size(S, S * 1.15f).life(5).ramp(WIND)
				.alpha(0.65f).fade(0.1f, 1f).spawn();
		for (int i = 0; i < cnt(4); i++) {
			// Origins scatter vertically within 0.45S of pos but only 0.3 sideways, and the
			// streaks move backward against d.
			Vec3 o = pos.m_82520_(0, (r.m_188500_() - 0.5) * S * 0.9, 0)
					.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * 0.6));
			Fx.at(lv, o).vel(d.m_82490_(-0.5 - r.m_188500_() * 0.4)).axis(d).tex("streak")
					.len(S * 0.5f, S * 0.1f).size(S * 0.04f, S * 0.015f).life(8)
					.ramp(WIND).alpha(0.8f).spawn();
		}
		if (r.m_188503_(3) == 0)
			bolt(lv, pos.m_82520_(0, (r.m_188500_() - 0.5) * S * 0.6, 0), rndDir(r),
					S * 0.35f, S * 0.1f, 3, false);
	}

	// TORNADO_TICK - spinning funnel of streaks and smoke
	private static void tornadoTick(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		// Height is floored at 3 and width at 1, so small or zero values still draw a sized
		// funnel.
		float H = Math.max(p.scale, 3f), W = Math.max(p.aux, 1f);
		float time = lv.m_46467_();
		for (int i = 0; i < cnt(5); i++) {
			double h = r.m_188500_(); // 0 bottom .. 1 top
			double rad = W * 0.35 + h * W * 1.2; // widens with altitude
			// time·0.6 turns the angle as game time advances and h·5 twists it with height, before
			// the random term scatters the point around the circle.
			double a = time * 0.6 + h * 5.0 + r.m_188500_() * 6.283;
			Vec3 sp = pos.m_82520_(Math.cos(a) * rad, h * H, Math.sin(a) * rad);
			Vec3 tang = new Vec3(-Math.sin(a), 0.2, Math.cos(a));
			Fx.at(lv, sp).vel(tang.m_82490_(0.45)).drag(0.97f).axis(tang).tex("streak")
					.len(H * 0.18f, H * 0.05f).size(H * 0.025f, H * 0.01f).life(10)
					.ramp(WIND).alpha(0.9f).spawn();
			// Only the first two streak positions also get a smoke puff, so a packet spawns at
			// most two.
			if (i < 2)
				Fx.at(lv, sp).vel(tang.m_82490_(0.3)).tex("smoke_" + r.m_188503_(3)).blend()
						.ramp(SMOKE).size(W * 0.9f, W * 1.8f).life(16).alpha(0.3f).spin(0.05f).spawn();
		}
		if (r.m_188503_(3) == 0) { // occasional vertical bolt inside the funnel
			double a = r.m_188500_() * 6.283;
			bolt(lv, pos.m_82520_(Math.cos(a) * W * 0.5, H * 0.5, Math.sin(a) * W * 0.5), UP,
					H * 0.9f, W * 0.5f, 4, false);
		}
		// A faint ground ring at alpha 0.25 spans 1.5W to 4W.
		ringFlat(lv, pos.m_82520_(0, 0.1, 0), W * 1.5f, W * 4f, 10, WIND, 0.25f);
	}

	// BREATH_CHARGE - fire orb growing with p.prog, flames streaming inward
	private static void breathCharge(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		float W = Math.max(p.aux, 0.6f), g = p.prog;
		Vec3 d = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
		// The orb radius runs from 0.5W at g = 0 to 2.1W at g = 1; with W = 1 and g = 0.25 it is
		// 0.9.
		float orb = W * (0.5f + g * 1.6f);
		// Two glows are layered: a wide FIRE glow and a HOT core at a bit under half its size.
		glow(lv, pos, orb * 2.4f, orb * 2.8f, 2, FIRE, 0.65f);
		glow(lv, pos, orb * 1.1f, orb * 1.3f, 2, HOT, 0.9f);
		flare(lv, pos, orb * 2.2f, orb * 2.6f, 2, HOT, 0.4f + g * 0.4f);
		int embers = cnt(4f + g * 8f);
		for (int i = 0; i < embers; i++) { // flames converging on the orb
			Vec3 o = rndDir(r);
			// Flames start 2W to 4.5W out and reach pos over their life, since velocity is offset
			// over life with drag 1, the same scheme as thunderCharge.
			Vec3 s = pos.m_82549_(o.m_82490_(W * (2.0 + r.m_188500_() * 2.5)));
			int life = 11 + r.m_188503_(3);
			Vec3 vel = pos.m_82546_(s).m_82490_(1.0 / life);
			Fx.at(lv, s).vel(vel).drag(1f).tex("flame_" + r.m_188503_(4)).ramp(FIRE)
					.size(orb * 1.1f, orb * 0.15f).life(life).alpha(0.8f).spin((r.m_188501_() - 0.5f) * 0.2f)
					.spawn();
		}
		for (int i = 0; i < cnt(2); i++) // embers drifting off the orb
			Fx.at(lv, pos.m_82549_(rndDir(r).m_82490_(orb))).vel(rndDir(r).m_82490_(0.05))
					.tex("dot").ramp(EMBER).size(W * 0.2f, W * 0.02f).life(20).grav(-0.1f).spawn();
		if (r.m_188503_(2) == 0)
			Fx.at(lv, pos.m_82549_(d.m_82490_(W * 0.5))).tex("ring").orient(d, UP)
					.size(W * 5.0f, W * 0.8f).life(10).ramp(FIRE).alpha(0.25f + g * 0.4f).fade(0.1f, 0.7f).spawn();
	}

	/** single stretched streak of length L along d, centred on mid */
	private static void shaft(ClientLevel lv, Vec3 mid, Vec3 d, double L, float w0, float w1,
							  int life, float[][] ramp, float alpha) {
		// Only breathBeam calls this, to stack concentric layers. Each call draws the same length
		// L along d centred on mid, so the layers differ only in width, ramp, life and alpha.
		Fx.at(lv, mid).axis(d).tex("streak").len((float) L, (float) L).size(w0, w1).life(life)
				.ramp(ramp).alpha(alpha).fade(0.03f, 0.8f).spawn();
	}

	// BREATH_BEAM - fire beam of length p.prog along dir: stacked shafts,
	// rings travelling along it, flames, smoke, embers and bolts. A non-zero
	// p.extra adds an end cap at the tip.
	private static void breathBeam(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 dir) {
		RandomSource r = lv.f_46441_;
		float W = Math.max(p.aux, 0.6f);
		// prog carries the beam length here. It is floored at 2, so a short or zero prog still
		// draws a 2-block beam, and mid and tip are derived from it.
		double L = Math.max(p.prog, 2.0);
		Vec3 d = dir.m_82556_() < 1.0e-6 ? UP : dir.m_82541_();
		// side and up span the plane across the beam. perp switches its reference axis for a
		// near-vertical d so the cross product does not collapse.
		Vec3 side = perp(d), up = d.m_82537_(side).m_82541_();
		Vec3 mid = pos.m_82549_(d.m_82490_(L * 0.5));
		Vec3 tip = pos.m_82549_(d.m_82490_(L));
		// The factor stays within 0.86..1.0 and depends only on L and W, so it changes when the
		// beam length changes between packets rather than over time.
		float fl = 0.93f + 0.07f * (float) Math.sin(L * 1.9f + W * 2.7f); // width flicker

		// --- The beam: stacked shafts (outer plume -> core) ---
		shaft(lv, mid, d, L, W * 3.2f, W * 3.5f * fl, 4, FIRE, 0.13f); // outer plume
		shaft(lv, mid, d, L, W * 2.0f, W * 2.2f * fl, 4, FIRE, 0.26f); // body
		shaft(lv, mid, d, L, W * 1.2f, W * 1.35f * fl, 3, EMBER, 0.46f); // flame wall
		shaft(lv, mid, d, L, W * 0.62f, W * 0.7f, 3, HOT, 0.92f); // hot core

		// --- Muzzle ---
		glow(lv, pos, W * 2.6f, W * 3.4f, 3, FIRE, 0.9f);
		flare(lv, pos, W * 3.0f, W * 4.0f, 3, HOT, 0.8f);

		// --- Rings travelling along the beam ---
		float ph = (lv.m_46467_() % 24L) / 24.0f;
		for (int k = 0; k < 2; k++) {
			// As q grows, a ring moves from 0.4W past the muzzle out to 0.4W + 0.86L, widens from
			// 1.1W to 3.0W and fades from alpha 0.56 to 0.18.
			float q = (ph + k * 0.5f) % 1f, rr = W * (1.1f + 1.9f * q);
			Fx.at(lv, pos.m_82549_(d.m_82490_(W * 0.4f + q * L * 0.86f))).tex("ring").orient(d, UP)
					.size(rr * 2f, rr * 2f).life(3).ramp(FIRE).alpha(0.18f + 0.38f * (1f - q))
					.fade(0.02f, 0.9f).spawn();
		}
		if (p.extra != 0) { // end cap at the tip
			Fx.at(lv, tip).tex("ring").orient(d, UP).size(W * 5f, W * 5.4f * fl).life(3).ramp(HOT)
					.alpha(0.75f).fade(0.02f, 0.9f).spawn();
			glow(lv, tip, W * 2.4f, W * 2.9f, 2, HOT, 0.7f);
		}

		// --- Flames spreading outward along the beam ---
		for (int i = 0, n = cnt(24); i < n; i++) {
			// s = L·u^1.25 packs flames toward the muzzle, and taking the square root of a uniform
			// value spreads points evenly over a disc. The disc radius W·(0.2 + 0.12s) widens with
			// distance, so the plume flares out; at s = 5 it is 0.8W.
			double s = L * Math.pow(r.m_188500_(), 1.25), rad = W * (0.2 + 0.12 * s) * Math.sqrt(r.m_188500_());
			double a = r.m_188500_() * Math.PI * 2;
			Vec3 off = side.m_82490_(Math.cos(a) * rad).m_82549_(up.m_82490_(Math.sin(a) * rad));
			Vec3 q = pos.m_82549_(d.m_82490_(s)).m_82549_(off);
			Vec3 v = d.m_82490_(0.9 + r.m_188500_() * 0.9).m_82549_(off.m_82490_(0.03));
			// Flame size also grows with distance, from 0.6W at the muzzle to 1.4W at s = 5.
			float sz = (float) (W * (0.6 + 0.16 * s));
			Fx.at(lv, q).vel(v).drag(0.97f).tex("flame_" + r.m_188503_(4)).ramp(FIRE)
					.size(sz * 0.7f, sz * 1.5f).life(9 + r.m_188503_(7)).alpha(0.75f)
					.spin((r.m_188501_() - 0.5f) * 0.2f).roll(r.m_188501_() * 6f).fade(0.08f, 1.1f).spawn();
		}
		// --- Smoke around the beam ---
		for (int i = 0, n = cnt(5); i < n; i++) {
			// Smoke keeps to the outer part of the beam, from 0.35L to L.
			double s = L * (0.35 + 0.65 * r.m_188500_());
			Vec3 q = pos.m_82549_(d.m_82490_(s)).m_82549_(rndDir(r).m_82490_(W * (0.3 + 0.1 * s)));
			Fx.at(lv, q).vel(d.m_82490_(0.4)).drag(0.96f).tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
					.size(W * 1.5f, W * 3.5f).life(22).alpha(0.45f).spin(0.04f).spawn();
		}
		// --- Embers ---
		for (int i = 0, n = cnt(8); i < n; i++) {
			double s = L * r.m_188500_();
			Vec3 q = pos.m_82549_(d.m_82490_(s)).m_82549_(rndDir(r).m_82490_(W * (0.2 + 0.1 * s)));
			Vec3 v = d.m_82490_(0.6 + r.m_188500_() * 0.9).m_82549_(rndDir(r).m_82490_(0.12));
			Fx.at(lv, q).vel(v).tex("dot").ramp(EMBER).size(W * 0.2f, W * 0.02f)
					.life(20 + r.m_188503_(10)).grav(0.3f).spawn();
		}
		// --- Bolts inside the beam ---
		for (int i = 0; i < 2; i++) {
			double s = L * r.m_188500_();
			Fx.at(lv, pos.m_82549_(d.m_82490_(s))).axis(d.m_82549_(rndDir(r).m_82490_(0.6))).tex("bolt_" + r.m_188503_(4))
					.len(W * 2.5f, W * 2.5f).size(W * 0.8f, W * 0.8f).life(3).ramp(FIRE).alpha(0.9f).fade(0.01f, 0.5f).spawn();
		}
		Shake.add(pos.m_82549_(d.m_82490_(L * 0.5)), 0.12f, 60);
	}

	// BREATH_IMPACT - where the breath meets a surface with the given normal
	private static void breathImpact(ClientLevel lv, VfxPacket p, Vec3 pos, Vec3 normal) {
		RandomSource r = lv.f_46441_;
		float W = Math.max(p.aux, 0.6f);
		// normal falls back to UP when near zero. Effects are offset along it: the glow and flare
		// sit 0.3 off the surface, and the debris point is moved 0.3 into it.
		Vec3 n = normal.m_82556_() < 1.0e-6 ? UP : normal.m_82541_();
		glow(lv, pos.m_82549_(n.m_82490_(0.3)), W * 4f, W * 7f, 8, FIRE, 0.9f);
		flare(lv, pos.m_82549_(n.m_82490_(0.3)), W * 4f, W * 6f, 6, HOT, 0.9f);
		Fx.at(lv, pos.m_82549_(n.m_82490_(0.05))).tex("ring").orient(n, UP)
				.size(W * 1.5f, W * 8f).life(12).ramp(FIRE).alpha(0.9f)
				.sizePow(0.5f).fade(0.03f, 1f).spawn();
		for (int i = 0; i < cnt(14); i++) { // flames bouncing off the surface
			// Flames leave along the normal mixed with 0.9 of a random direction at a speed of
			// 0.25 to 0.75; the embers below use a wider mix of 1.1.
			Vec3 v = n.m_82549_(rndDir(r).m_82490_(0.9)).m_82541_().m_82490_(0.25 + r.m_188500_() * 0.5);
			Fx.at(lv, pos.m_82549_(n.m_82490_(0.2))).vel(v).tex("flame_" + r.m_188503_(4))
					.ramp(FIRE).size(W * 1.1f, W * 0.2f).life(14 + r.m_188503_(8))
					.alpha(0.8f).drag(0.93f).spawn();
		}
		for (int i = 0; i < cnt(10); i++) // embers off the struck face
			Fx.at(lv, pos).vel(n.m_82549_(rndDir(r).m_82490_(1.1)).m_82541_().m_82490_(0.3 + r.m_188500_() * 0.6))
					.tex("dot").ramp(EMBER).size(W * 0.18f, W * 0.02f).life(24).grav(1.0f).spawn();
		for (int i = 0; i < 3; i++) // scorch smoke
			Fx.at(lv, pos.m_82549_(n.m_82490_(0.4))).vel(n.m_82490_(0.12)).tex("smoke_" + r.m_188503_(3))
					.blend().ramp(SMOKE).size(W * 1.6f, W * 4f).life(30).alpha(0.5f).spawn();
		// Moving pos 0.3 back along the normal shifts the block lookup in debris toward the struck
		// surface.
		debris(lv, pos.m_82546_(n.m_82490_(0.3)), cnt(6), 0.45f);
		Shake.add(pos, 0.15f, 50);
	}

	// IKOKU_PULSE - red/dark shockwave whose radius grows with p.prog
	private static void ikokuPulse(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float H = p.scale, g = p.prog;
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		// For example, H = 2 and g = 0.5 give R = 2·(8 + 2) = 20.
		float R = H * (8.0f + g * 4.0f); // 8..12 times H
		Shake.add(pos, 0.5f, 100);
		flare(lv, c, H * 4f, H * 7f, 8, RED, 1f);
		// Two flat rings (a dark soft one, with a red one 0.02 above it) and two vertical rings
		// facing the x and z axes all expand from H toward R, or toward 0.8R for the vertical
		// pair.
		Fx.at(lv, pos.m_82520_(0, 0.1, 0)).tex("ring_soft").flat().blend().ramp(DARK)
				.size(H, R).life(18).alpha(0.9f).sizePow(0.55f).fade(0.04f, 1f).spawn();
		Fx.at(lv, pos.m_82520_(0, 0.12, 0)).tex("ring").flat().ramp(RED)
				.size(H, R).life(18).alpha(0.95f).sizePow(0.55f).fade(0.04f, 1f).spawn();
		Fx.at(lv, c).tex("ring").orient(new Vec3(1, 0, 0), UP).ramp(RED)
				.size(H, R * 0.8f).life(14).alpha(0.7f).sizePow(0.55f).fade(0.04f, 1f).spawn();
		Fx.at(lv, c).tex("ring").orient(new Vec3(0, 0, 1), UP).ramp(RED)
				.size(H, R * 0.8f).life(14).alpha(0.7f).sizePow(0.55f).fade(0.04f, 1f).spawn();
		for (int i = 0; i < cnt(12); i++) { // bolts radiating outward
			double a = r.m_188500_() * Math.PI * 2;
			double dist = H * (2.0 + r.m_188500_() * 4.0);
			Vec3 d = new Vec3(Math.cos(a), 0.25, Math.sin(a)).m_82541_();
			// Bolts sit 2H to 6H out at height 0.6H, point outward with a 0.25 upward tilt, and
			// always use the haki style.
			bolt(lv, pos.m_82520_(d.f_82479_ * dist, H * 0.6, d.f_82481_ * dist), d,
					H * 3f, H * 0.6f, 6 + r.m_188503_(5), true);
		}
		for (int i = 0; i < cnt(20); i++) { // sparks bursting out
			Vec3 v = rndDir(r).m_82490_(0.3 + r.m_188500_() * 0.5);
			// Spark y is made non-negative and scaled by 0.8, so the burst forms a dome rather
			// than a sphere.
			Fx.at(lv, c).vel(new Vec3(v.f_82479_, Math.abs(v.f_82480_) * 0.8, v.f_82481_))
					.tex("dot").ramp(RED).size(H * 0.12f, H * 0.01f).life(26)
					.grav(-0.1f).drag(0.95f).spawn();
		}
		dustRing(lv, pos, H, 24);
	}

	// HAKI_BURST - outward red shockwave
	private static void hakiBurst(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float H = p.scale;
		// Fixed-size shockwave: the red ring and the dark soft ring both span H to 9H over a life
		// of 16, with cnt(16) haki bolts. Unlike ikokuPulse it has no prog term.
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		Shake.add(pos, 0.6f, 90);
		flare(lv, c, H * 3.5f, H * 6f, 8, RED, 1f);
		Fx.at(lv, c).tex("glow").blend().ramp(DARK).size(H * 2f, H * 5f).life(12).alpha(0.7f).spawn();
		ringFlat(lv, pos.m_82520_(0, 0.1, 0), H, H * 9f, 16, RED, 0.9f);
		Fx.at(lv, pos.m_82520_(0, 0.12, 0)).tex("ring_soft").flat().blend().ramp(DARK)
				.size(H, H * 9f).life(16).alpha(0.8f).sizePow(0.5f).spawn();
		radialBolts(lv, c, cnt(16), H * 0.6f, H * 3.8f, H * 0.55f, true);
		for (int i = 0; i < cnt(18); i++) {
			Vec3 v = rndDir(r).m_82490_(0.2 + r.m_188500_() * 0.5);
			Fx.at(lv, c).vel(v).tex("dot").ramp(RED).size(H * 0.12f, H * 0.01f).life(24).drag(0.94f).spawn();
		}
	}

	// HAKI_ACTIVATE - smaller red pulse with rising sparks
	private static void hakiActivate(ClientLevel lv, VfxPacket p, Vec3 pos) {
		RandomSource r = lv.f_46441_;
		float H = p.scale;
		Vec3 c = pos.m_82520_(0, H * 0.5, 0);
		Shake.add(pos, 0.3f, 50);
		flare(lv, c, H * 3f, H * 4.5f, 6, RED, 0.9f);
		ringFlat(lv, pos.m_82520_(0, 0.1, 0), H * 0.8f, H * 5f, 12, RED, 0.85f);
		Fx.at(lv, pos.m_82520_(0, 0.12, 0)).tex("ring_soft").flat().blend().ramp(DARK)
				.size(H * 0.8f, H * 5f).life(12).alpha(0.7f).sizePow(0.5f).spawn();
		radialBolts(lv, c, cnt(8), H * 0.5f, H * 2.2f, H * 0.4f, true);
		// Sparks start on a ring 0.3H to 1H from pos, 0.2 above it, and rise straight up at 0.1 to
		// 0.25.
		for (int i = 0; i < cnt(22); i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double rad = H * (0.3 + r.m_188500_() * 0.7);
			Fx.at(lv, pos.m_82520_(Math.cos(a) * rad, 0.2, Math.sin(a) * rad)).vel(0, 0.1 + r.m_188500_() * 0.15, 0)
					.tex("dot").ramp(RED).size(H * 0.1f, H * 0.01f).life(30).spawn();
		}
	}

	// =====================================================================
	// Helpers shared by the fighter VFX handlers
	// =====================================================================

	static int cnt(float base) {
		// Scales a base count by DENSITY, rounds to the nearest integer and never returns less
		// than 1, so every enabled element appears at least once. Density 0.5 with base 9 gives
		// round(4.5) = 5; density 0.1 with base 1.6 gives round(0.16) = 0, which is raised to 1.
		return Math.max(1, Math.round(base * DENSITY));
	}

	static Vec3 rndDir(RandomSource r) {
		// Gives a uniform direction on the unit sphere. z is uniform in −1..1 and the angle is
		// uniform around the axis, which by Archimedes' result spreads points evenly; s scales the
		// horizontal part so the vector has length 1.
		double a = r.m_188500_() * Math.PI * 2;
		double z = r.m_188500_() * 2 - 1;
		double s = Math.sqrt(1 - z * z);
		return new Vec3(s * Math.cos(a), z, s * Math.sin(a));
	}

	static Vec3 perp(Vec3 d) {
		// Returns a unit vector perpendicular to d, which callers normalise first. Crossing with
		// UP shrinks toward zero as d nears vertical, so when |y| exceeds 0.95 the x axis is used
		// instead.
		Vec3 h = Math.abs(d.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : UP;
		return d.m_82537_(h).m_82541_();
	}

	static Vec3 flat(Vec3 d) {
		// Drops the vertical part and normalises. A vertical or zero direction, whose horizontal
		// squared length is under 1e-6, falls back to +z so the slash effects always get a
		// heading.
		Vec3 f = new Vec3(d.f_82479_, 0, d.f_82481_);
		return f.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : f.m_82541_();
	}

	/** Lightning bolt sprite; haki adds a dark blended under-layer and turns the bolt red. */
	static void bolt(ClientLevel lv, Vec3 pos, Vec3 axis, float len, float width, int life, boolean haki) {
		// The texture index is drawn once and reused for both haki layers, so the dark under-layer
		// has the same shape as the red bolt at 1.5 times its width. Each call consumes one value
		// from the level's random source.
		String t = "bolt_" + lv.f_46441_.m_188503_(4);
		if (haki) {
			Fx.at(lv, pos).axis(axis).tex(t).blend().ramp(DARK).len(len, len)
					.size(width * 1.5f, width * 1.5f).life(life).alpha(0.9f).fade(0.01f, 0.5f).spawn();
			Fx.at(lv, pos).axis(axis).tex(t).ramp(RED).len(len, len).size(width, width)
					.life(life).alpha(1f).fade(0.01f, 0.5f).spawn();
		} else {
			Fx.at(lv, pos).axis(axis).tex(t).ramp(BLUE).len(len, len).size(width, width)
					.life(life).alpha(1f).fade(0.01f, 0.5f).spawn();
		}
	}

	/** random radial spray of bolts */
	static void radialBolts(ClientLevel lv, Vec3 c, int n, float r0, float len, float width, boolean haki) {
		// Each bolt is centred r0 + len/2 from c along its random direction, so a sprite centred
		// on its position reaches from about r0 out to r0 + len. Lives run from 5 to 9.
		for (int i = 0; i < n; i++) {
			Vec3 d = rndDir(lv.f_46441_);
			bolt(lv, c.m_82549_(d.m_82490_(r0 + len * 0.5)), d, len, width, 5 + lv.f_46441_.m_188503_(5), haki);
		}
	}

	/** single glow sprite */
	static void glow(ClientLevel lv, Vec3 p, float a, float b, int life, float[][] ramp, float alpha) {
		// Fixed fade of (0.03, 1) for every glow; only position, the two size values, life, ramp
		// and alpha vary per caller.
		Fx.at(lv, p).tex("glow").size(a, b).life(life).ramp(ramp).alpha(alpha).fade(0.03f, 1f).spawn();
	}

	/** flare sprite with a slow spin and random roll */
	static void flare(ClientLevel lv, Vec3 p, float a, float b, int life, float[][] ramp, float alpha) {
		// The roll starts at a random 0..3, so successive flares start at different angles.
		Fx.at(lv, p).tex("flare").size(a, b).life(life).ramp(ramp).alpha(alpha)
				.fade(0.03f, 1.2f).spin(0.03f).roll(lv.f_46441_.m_188501_() * 3f).spawn();
	}

	/** flat ground ring (shockwave) */
	static void ringFlat(ClientLevel lv, Vec3 p, float a, float b, int life, float[][] ramp, float alpha) {
		// sizePow(0.5f) and fade(0.03f, 1f) are fixed for every ground ring; ringFacing differs
		// only in orientation and in using sizePow 0.6.
		Fx.at(lv, p).tex("ring").flat().size(a, b).life(life).ramp(ramp).alpha(alpha)
				.sizePow(0.5f).fade(0.03f, 1f).spawn();
	}

	/** ring facing normal n */
	static void ringFacing(ClientLevel lv, Vec3 p, Vec3 n, float a, float b, int life, float[][] ramp, float alpha) {
		Fx.at(lv, p).tex("ring").orient(n, UP).size(a, b).life(life).ramp(ramp).alpha(alpha)
				.sizePow(0.6f).fade(0.03f, 1f).spawn();
	}

	/** ring of blended smoke puffs spreading outward along the ground */
	static void dustRing(ClientLevel lv, Vec3 pos, float H, int n) {
		RandomSource r = lv.f_46441_;
		// Puffs start on a circle of radius H/2 at height 0.3 and move outward along their own
		// angle at 0.25 to 0.8 with a slight lift. n is a base count passed through cnt, so
		// callers give unscaled numbers.
		for (int i = 0; i < cnt(n); i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double sp = 0.25 + r.m_188500_() * 0.55;
			Fx.at(lv, pos.m_82520_(Math.cos(a) * H * 0.5, 0.3, Math.sin(a) * H * 0.5))
					.vel(Math.cos(a) * sp, 0.03 + r.m_188500_() * 0.06, Math.sin(a) * sp)
					.tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE).size(H * 0.6f, H * 1.8f)
					.life(24 + r.m_188503_(14)).alpha(0.5f).drag(0.9f)
					.spin((r.m_188501_() - 0.5f) * 0.1f).spawn();
		}
	}

	/** block particles of the block below pos (stone when that is air) */
	static void debris(ClientLevel lv, Vec3 pos, int n, float speed) {
		RandomSource r = lv.f_46441_;
		// The position is floored to the block containing (x, y − 0.5, z), so a pos at ground
		// level samples the floor block.
		BlockState st = lv.m_8055_(BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - 0.5, pos.f_82481_));
		if (st.m_60795_())
			st = Blocks.f_50069_.m_49966_();
		// n is used as given, so callers apply cnt first. Each chunk leaves from a circle of
		// radius 0.8 around pos, 0.2 up, with horizontal speed (0.2 to 1.2)·speed and vertical
		// speed 0.25 plus up to 0.7·speed.
		for (int i = 0; i < n; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double sp = (0.2 + r.m_188500_()) * speed;
			lv.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, st),
					pos.f_82479_ + Math.cos(a) * 0.8, pos.f_82480_ + 0.2, pos.f_82481_ + Math.sin(a) * 0.8,
					Math.cos(a) * sp, 0.25 + r.m_188500_() * 0.7 * speed, Math.sin(a) * sp);
		}
	}

	/**
	 * Private constructor, because every member is static.
	 */
	private ClientVfx() {
	}
}
