/*
 * Turns incoming VFX packets into client-side particle bursts for a sword fighter's moves. handle
 * splits the packet's extra byte into a palette index and a variant, then dispatches on the packet
 * id to one builder per effect. Each builder reads scale, aux and prog from the packet, derives
 * positions from the origin o and the vector f, and emits sprites through the Fx builder chain and
 * the ClientVfx helpers; most also call Shake. Randomness comes from the level's RandomSource, and
 * the palettes are static arrays shared by every call. The private helpers perp, rotY, ground and
 * eyes supply the shared geometry, the ground probing and the eye sprites.
 */
package net.mcreator.umpremake.kaidovfx.client;

import net.mcreator.umpremake.kaidovfx.net.VfxPacket;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Client-side sword VFX: charge, start, dash and hit, plus the tiger, Ashura, tornado and kōh effects. */
public final class ZoroVfx {

	/**
	 * Vertical reference used for flat ring bases, the side vectors and the crack and arc
	 * orientation.
	 */
	private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
	/**
	 * These alias the ClientVfx palette arrays by reference, so any change made to those arrays
	 * also shows here.
	 */
	private static final float[][] HOT = ClientVfx.HOT;
	private static final float[][] DARK = ClientVfx.DARK;
	private static final float[][] SMOKE = ClientVfx.SMOKE;
	// kōh palette, also used for mode 1
	static final float[][] HELL = {{1f, 0.86f, 0.96f}, {0.78f, 0.16f, 0.58f}, {0.24f, 0f, 0.30f}};

	/**
	 * Only index 1 is special and selects HELL; every other index, 0 and 2 to 15 alike, gets
	 * MihawkVfx.pal(2). Builders also test pal == 1 on its own to add dark smoke, glows and bolts.
	 */
	private static float[][] pal(int p) {return p == 1 ? HELL : MihawkVfx.pal(2);}

	public static void handle(ClientLevel level, VfxPacket pk, Vec3 o, Vec3 f) {
		// extra packs two 4-bit fields: the low nibble is the palette and the next nibble is the
		// variant, so extra 0x51 gives pal 1 and v 5. Bits above the low byte are ignored.
		int pal = pk.extra & 0xF;
		int v = (pk.extra >> 4) & 0xF;
		// Unknown ids reach the empty default and draw nothing. Only the four ZORO_ ids receive
		// the variant, and the koh builders ignore both nibbles and always use HELL.
		switch (pk.id) {
			case ZORO_CHARGE -> charge(level, pk, o, f, pal, v);
			case ZORO_START -> start(level, pk, o, f, pal, v);
			case ZORO_DASH -> dash(level, pk, o, f, pal, v);
			case ZORO_HIT -> hit(level, pk, o, f, pal, v);
			case TIGER_SPAWN -> tigerSpawn(level, pk, o, f, pal);
			case ASHURA_SPAWN -> ashuraSpawn(level, pk, o, pal);
			case ASHURA_AURA -> ashuraAura(level, pk, o, pal);
			case ZTORNADO_TICK -> tornadoTick(level, pk, o, pal);
			case KOH_IGNITE -> kohIgnite(level, pk, o);
			case KOH_AURA -> kohAura(level, pk, o, f);
			default -> {}
		}
	}

	/**
	 * Charge-up: glows and flares at the three blades, inward converging
	 * cuts, and an occasional ground ring.
	 */
	private static void charge(ClientLevel level, VfxPacket pk, Vec3 o, Vec3 f, int pal, int v) {
		// prog scales glow size, alpha, cut count, ring size and shake, so the effect grows as the
		// charge advances. aux sets how far the blades sit from the body.
		RandomSource r = level.f_46441_;
		float s = pk.scale, aux = pk.aux;
		float prog = pk.prog;
		float[][] pl = pal(pal);
		Vec3 fd = ClientVfx.flat(f);
		// side is perpendicular to the flat facing. It places the two lower blades at plus and
		// minus 0.8 aux, while the third blade sits higher, at 0.85 s, and further forward.
		Vec3 side = fd.m_82537_(UP).m_82541_();
		Vec3[] blades = {
			o.m_82520_(0, s * 0.55, 0).m_82549_(side.m_82490_(-aux * 0.8)).m_82549_(fd.m_82490_(aux * 0.3)),
			o.m_82520_(0, s * 0.55, 0).m_82549_(side.m_82490_(aux * 0.8)).m_82549_(fd.m_82490_(aux * 0.3)),
			o.m_82520_(0, s * 0.85, 0).m_82549_(fd.m_82490_(aux * 0.4))};
		for (Vec3 b : blades) {
			ClientVfx.glow(level, b, s * (0.4f + prog * 0.7f), s * 0.6f, 2, pl, 0.3f + prog * 0.5f);
			ClientVfx.flare(level, b, s * (0.5f + prog * 0.9f), s * 0.7f, 2, pl, 0.3f + prog * 0.5f);
		}
		Vec3 hip = o.m_82520_(0, s * 0.5, 0);
		// Each cut spawns 0.9 to 2.0 scale units from the hip. Its velocity is one ninth of the
		// offset back to the hip, paired with life(9) and drag 1, which gives the converging look.
		for (int i = 0; i < ClientVfx.cnt(1f + prog * 3f); i++) {
			Vec3 sp = hip.m_82549_(ClientVfx.rndDir(r).m_82490_(s * (0.9 + r.m_188500_() * 1.1)));
			Vec3 in = hip.m_82546_(sp);
			Fx.at(level, sp).vel(in.m_82490_(1.0 / 9)).drag(1f).axis(in).tex("cutline")
					.len(s * 0.55f, s * 0.10f).size(s * 0.05f, s * 0.015f).life(9).ramp(pl)
					.alpha(0.9f).fade(0.05f, 1f).spawn();
		}
		// A random draw with bound 3 gates the ground ring, so it does not appear on every call.
		if (r.m_188503_(3) == 0)
			ClientVfx.ringFlat(level, o.m_82520_(0, 0.08, 0), s * 0.3f, s * (1.3f + prog * 1.8f), 12, pl, 0.5f);
		// Dark smoke appears for palette 1 or variant 5, scattered within plus or minus 0.8 aux of
		// the origin on x and z.
		if (pal == 1 || v == 5) {
			Fx.at(level, o.m_82520_((r.m_188500_() - 0.5) * aux * 1.6, 0.2, (r.m_188500_() - 0.5) * aux * 1.6))
					.vel(0, 0.07, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(DARK)
					.size(s * 0.5f, s * 1.4f).life(24).alpha(0.35f).spawn();
		}
		if (pal == 1 && r.m_188503_(2) == 0)
			ClientVfx.bolt(level, hip.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 0.5)),
					ClientVfx.rndDir(r), s * 0.7f, s * 0.2f, 3, true);
		// Shake strength runs from 0.04 at prog 0 to 0.16 at prog 1.
		Shake.add(o, 0.04f + prog * 0.12f, 40f);
	}

	/**
	 * Release: flare, ground and facing rings, and cut lines flung
	 * backwards. Variant 3 adds a wide horizontal cut.
	 */
	private static void start(ClientLevel level, VfxPacket pk, Vec3 o, Vec3 f, int pal, int v) {
		RandomSource r = level.f_46441_;
		float s = pk.scale;
		float[][] pl = pal(pal);
		Vec3 fd = ClientVfx.flat(f);
		Vec3 side = fd.m_82537_(UP).m_82541_();
		// Blade height shared by the flare, the facing ring and the backward cut lines.
		Vec3 at = o.m_82520_(0, s * 0.55, 0);
		Shake.add(o, 0.5f, 70f);
		ClientVfx.flare(level, at, s * 4f, s * 7f, 8, pl, 1f);
		for (int i = 0; i < 2; i++)
			ClientVfx.ringFlat(level, o.m_82520_(0, 0.08, 0), s * 0.5f, s * (4f + i * 2f), 10 + i * 4, i == 0 ? HOT : pl, 0.9f);
		ClientVfx.ringFacing(level, at.m_82549_(fd.m_82490_(s * 0.4)), fd, s * 0.5f, s * 3.5f, 9, pl, 0.8f);
		// cut lines flung backwards
		for (int i = 0; i < ClientVfx.cnt(16f); i++) {
			// Each direction is backward plus half a random direction, renormalised and then given
			// a speed between 0.7 and 1.8.
			Vec3 d = fd.m_82490_(-1).m_82549_(ClientVfx.rndDir(r).m_82490_(0.5)).m_82541_()
					.m_82490_(0.7 + r.m_188500_() * 1.1);
			Fx.at(level, at).vel(d).drag(0.9f).axis(d)
					.tex("cutline").len(s * 1.5f, s * 0.2f).size(s * 0.06f, s * 0.02f).life(10)
					.ramp(pl).alpha(0.95f).spawn();
		}
		// The wide cut sits 1.2 scale units ahead along side; its life of 5 keeps it to a brief
		// flash.
		if (v == 3)  // broad horizontal cut
			Fx.at(level, at.m_82549_(fd.m_82490_(s * 1.2))).axis(side).tex("cutline")
					.len(s * 9f, s * 9f).size(s * 0.5f, s * 0.08f).life(5).ramp(HOT).alpha(1f).fade(0.01f, 0.8f).spawn();
		ClientVfx.dustRing(level, o, s, 26);
		ClientVfx.debris(level, o, ClientVfx.cnt(14f), 0.55f);
	}

	/**
	 * Trail for one movement step. The vector parameter is the motion delta, not a facing, and its
	 * length sets how long the streak and the afterimages are.
	 */
	private static void dash(ClientLevel level, VfxPacket pk, Vec3 o, Vec3 delta, int pal, int v) {
		RandomSource r = level.f_46441_;
		float s = pk.scale, aux = pk.aux;
		float[][] pl = pal(pal);
		double len = delta.m_82553_();
		// A near-zero delta returns here, before the division by len on the next line.
		if (len < 1e-4) return;
		Vec3 d = delta.m_82490_(1 / len);
		// up2 is perpendicular to both d and side, which gives a local up for the afterimage
		// offsets even when the dash is not level.
		Vec3 side = perp(d), up2 = d.m_82537_(side).m_82541_();
		Vec3 at = o.m_82520_(0, s * 0.5, 0);
		// Example: len 2 and s 1 give a length of 4.5, and the afterimages use 1.2 times that,
		// which is 5.4.
		float length = (float) len * 1.5f + s * 1.5f;
		Fx.at(level, at.m_82546_(delta.m_82490_(0.5))).axis(d).tex("streak")
				.len(length, length).size(s * 0.6f, s * 0.15f).life(7)
				.ramp(pl).alpha(0.85f).fade(0.02f, 1.2f).spawn();
		// three afterimage blades trailing behind
		for (int i = -1; i <= 1; i++) {
			// i = -1, 0 and 1 spread the blades sideways by 0.9 aux each. The centre blade rides s
			// times 0.15 higher and uses HOT; the outer two drop by s times 0.05.
			Vec3 p = at.m_82546_(delta.m_82490_(0.5)).m_82549_(side.m_82490_(i * aux * 0.9))
					.m_82549_(up2.m_82490_(i == 0 ? s * 0.15 : -s * 0.05));
			Fx.at(level, p).axis(d).tex("cutline").len(length * 1.2f, length * 1.2f)
					.size(s * 0.22f, s * 0.04f).life(8).ramp(i == 0 ? HOT : pl)
					.alpha(1f).fade(0.02f, 1.2f).spawn();
		}
		// Roughly one glow per 0.6 scale units of travel: len 3 with s 1 gives ceil(5.0) = 5,
		// passed to Mth with the bounds 1 and 6. Glows sit at fractions 0, 1/steps and so on of
		// delta from at.
		int steps = Mth.m_14045_((int) Math.ceil(len / (s * 0.6)), 1, 6);
		for (int i = 0; i < steps; i++)
			ClientVfx.glow(level, at.m_82546_(delta.m_82490_(i / (double) steps)),
					s * 1.4f, s * 0.4f, 8, pl, 0.45f);
		if (r.m_188503_(2) == 0)
			ClientVfx.ringFacing(level, at.m_82549_(d.m_82490_(s * 0.5)), d, s * 0.5f, s * 2.6f, 7, pl, 0.45f);
		// Smoke drifts slightly against the dash and upward; palette 1 switches it from SMOKE to
		// DARK.
		for (int i = 0; i < ClientVfx.cnt(2f); i++)
			Fx.at(level, o.m_82520_((r.m_188500_() - 0.5) * s * 0.5, 0.15, (r.m_188500_() - 0.5) * s * 0.5))
					.vel(d.m_82490_(-0.1).m_82520_(0, 0.06, 0)).tex("smoke_" + r.m_188503_(3)).blend()
					.ramp(pal == 1 ? DARK : SMOKE).size(s * 0.5f, s * 1.4f).life(18).alpha(0.35f).spawn();
		if (pal == 1 && r.m_188503_(2) == 0)
			ClientVfx.bolt(level, at.m_82549_(ClientVfx.rndDir(r).m_82490_(s * 0.5)),
					d.m_82490_(-1).m_82549_(ClientVfx.rndDir(r).m_82490_(0.8)), s * 0.8f, s * 0.2f, 3, true);
		Shake.add(o, 0.1f, 40f);
	}

	/**
	 * Impact at the strike point: shared flare and rings, then
	 * variant-specific cut geometry. Variants 1, 4 and 5 crack the ground.
	 */
	private static void hit(ClientLevel level, VfxPacket pk, Vec3 o, Vec3 f, int pal, int v) {
		RandomSource r = level.f_46441_;
		float s = pk.scale, aux = pk.aux;
		float[][] pl = pal(pal);
		Vec3 d = f.m_82556_() < 1e-6 ? UP : f.m_82541_();
		Vec3 fd = ClientVfx.flat(f);
		Vec3 side = fd.m_82537_(UP).m_82541_();
		// Variants 4 and 5 reach 5 + aux, variants 0 and 1 reach 1.5 + aux, and all others reach
		// 3.5 + aux. For example, v 4 with aux 2 gives 7.0. The strike point lies that far along
		// the flat facing, at half scale height.
		double reach = v == 4 || v == 5 ? 5.0 + aux : (v == 0 || v == 1 ? 1.5 + aux : 3.5 + aux);
		Vec3 at = o.m_82520_(0, s * 0.5, 0).m_82549_(fd.m_82490_(reach));
		// gnd is null when no surface is found within 8 blocks below. The dust, debris and cracks
		// later fall back to another point in that case.
		Vec3 gnd = ground(level, at, 8);
		// n1 and n2 span the plane across the facing, and the cut axes of variants 0, 1 and 5 are
		// rotated within it.
		Vec3 n1 = perp(fd), n2 = fd.m_82537_(n1).m_82541_();
		// boost multiplies the shake, flare, glow and ring sizes and the spark, dust and debris
		// counts: 2.2 for v 5, 1.8 for v 4, otherwise 1.
		float boost = v == 5 ? 2.2f : (v == 4 ? 1.8f : 1.0f);
		Shake.add(o, 0.7f * boost, 100f);
		// universal: white-hot collision flare, colored burst, facing ring
		// and a ground ring
		ClientVfx.flare(level, at, s * 4f * boost, s * 8f * boost, 10, HOT, 1f);
		ClientVfx.glow(level, at, s * 3.2f * boost, s * 6.5f * boost, 12, pl, 0.9f);
		if (pal == 1 || v == 5)  // extra dark glow
			Fx.at(level, at).tex("glow").blend().ramp(DARK)
					.size(s * 3f * boost, s * 7f * boost).life(14).alpha(0.7f).spawn();
		ClientVfx.ringFacing(level, at, fd, s * 0.6f * boost, s * 6f * boost, 11, pl, 0.9f);
		ClientVfx.ringFlat(level, o.m_82520_(0, 0.08, 0).m_82549_(fd.m_82490_(reach * 0.7)),
				s * 0.5f, s * 5f * boost, 12, HOT, 0.8f);
		// v can be 0 to 15. Variants 6 to 15 also land in default, but with boost 1 and reach 3.5
		// + aux.
		switch (v) {
		case 0 -> { // three fanned cuts
			for (int i = 0; i < 3; i++) {
				// The angles are 15, 75 and 135 degrees. Each cut is drawn twice: a wide palette
				// layer under a narrower HOT core.
				double ang = Math.toRadians(i * 60 + 15);
				Vec3 ax = n1.m_82490_(Math.cos(ang)).m_82549_(n2.m_82490_(Math.sin(ang))).m_82541_();
				Fx.at(level, at).axis(ax).tex("cutline").len(s * 8f, s * 8f).size(s * 0.7f, s * 0.12f).life(12).ramp(pl).alpha(1f).fade(0.01f, 1f).spawn();
				Fx.at(level, at).axis(ax).tex("cutline").len(s * 5f, s * 5f).size(s * 0.3f, s * 0.06f).life(10).ramp(HOT).alpha(1f).fade(0.01f, 1f).spawn();
			}
		}
		case 1 -> { // three parallel angled cuts + wide facing ring
			double ang = Math.toRadians(35);
			Vec3 ax = n1.m_82490_(Math.cos(ang)).m_82549_(n2.m_82490_(Math.sin(ang))).m_82541_();
			// ax2 runs across ax, and the three cuts are stacked one scale unit apart along it to
			// form parallel slashes.
			Vec3 ax2 = ax.m_82537_(fd).m_82541_();
			for (int i = -1; i <= 1; i++) {
				Vec3 c = at.m_82549_(ax2.m_82490_(i * s * 1.0));
				Fx.at(level, c).axis(ax).tex("cutline").len(s * 8f, s * 8f).size(s * 0.7f, s * 0.12f).life(13).ramp(pl).alpha(1f).fade(0.01f, 1f).spawn();
				Fx.at(level, c).axis(ax).tex("cutline").len(s * 5.5f, s * 5.5f).size(s * 0.28f, s * 0.05f).life(11).ramp(HOT).alpha(1f).fade(0.01f, 1f).spawn();
			}
			ClientVfx.ringFacing(level, at, fd, s * 1f, s * 9f, 14, pl, 0.7f);
		}
		case 2 -> { // spinning double arcs + stacked rings + orbiting streaks
			for (int i = 0; i < 2; i++) {
				// A roll of i times 3.1416 puts the two arcs of each pair half a turn apart. The
				// lower pair adds a random roll and spins at +0.55; the upper pair, 0.8 s higher,
				// spins at -0.45.
				Fx.at(level, at).tex("arc").flat().roll(i * 3.1416f + r.m_188501_())
						.spin(0.55f).size(s * 5f, s * 9f).sizePow(0.6f).life(10)
						.ramp(pl).alpha(0.95f).fade(0.03f, 1f).spawn();
				Fx.at(level, at.m_82520_(0, s * 0.8, 0)).tex("arc").flat().roll(i * 3.1416f)
						.spin(-0.45f).size(s * 4f, s * 7f).sizePow(0.6f).life(11)
						.ramp(pl).alpha(0.85f).fade(0.03f, 1f).spawn();
			}
			// rising rings
			for (int i = 0; i < 4; i++)
				ClientVfx.ringFlat(level, at.m_82520_(0, i * s * 0.7, 0), s * 0.8f, s * (4f + i * 1.2f), 10 + i * 2, pl, 0.7f);
			for (int i = 0; i < ClientVfx.cnt(20f); i++) {
				// Streaks start on a ring of radius 0.8 s to 2.3 s, between -0.3 s and +0.7 s in
				// height. They move along the horizontal tangent with a small lift, so they circle
				// the strike point.
				double ang = r.m_188500_() * Math.PI * 2, rad = s * (0.8 + r.m_188500_() * 1.5);
				Vec3 p = at.m_82520_(Math.cos(ang) * rad, (r.m_188500_() - 0.3) * s, Math.sin(ang) * rad);
				Vec3 tang = new Vec3(-Math.sin(ang), 0, Math.cos(ang));
				Fx.at(level, p).vel(tang.m_82490_(0.4).m_82520_(0, 0.2, 0)).axis(tang).drag(0.96f).tex("streak")
						.len(s * 1.2f, s * 0.2f).size(s * 0.07f, s * 0.02f).life(14).ramp(pl).alpha(0.9f).spawn();
			}
		}
		case 3 -> { // wide horizontal cut + row of ground smoke
			Fx.at(level, at).axis(side).tex("cutline").len(s * 18f, s * 18f).size(s * 0.8f, s * 0.1f).life(10).ramp(pl).alpha(1f).fade(0.01f, 1f).spawn();
			Fx.at(level, at).axis(side).tex("cutline").len(s * 13f, s * 13f).size(s * 0.28f, s * 0.04f).life(9).ramp(HOT).alpha(1f).fade(0.01f, 1f).spawn();
			Fx.at(level, at).axis(side).tex("cutline").blend().ramp(pl).len(s * 20f, s * 20f).size(s * 1.8f, s * 0.3f).life(16).alpha(0.4f).fade(0.01f, 1.4f).spawn();
			// the flares bloom at each side's tip
			ClientVfx.flare(level, at.m_82549_(side.m_82490_( s * 7f)), s * 3f, s * 4f, 7, pl, 0.9f);
			ClientVfx.flare(level, at.m_82549_(side.m_82490_(-s * 7f)), s * 3f, s * 4f, 7, pl, 0.9f);
			// Eleven probes at 1.2 scale spacing cover plus or minus 6 s along side. Probes that
			// find no ground within 8 blocks get no smoke.
			for (int i = -5; i <= 5; i++) {
				Vec3 gp = ground(level, at.m_82549_(side.m_82490_(i * s * 1.2)), 8);
				if (gp != null)
					Fx.at(level, gp.m_82520_(0, 0.2, 0)).vel(0, 0.1 + r.m_188500_() * 0.12, 0)
							.tex("smoke_" + r.m_188503_(3)).blend().ramp(SMOKE)
							.size(s * 0.5f, s * 1.5f).life(20).alpha(0.4f).spawn();
			}
		}
		case 4 -> { // three fanned arc volleys + stacked rings + forward cut lines
			for (int i = 0; i < 3; i++) {
				// Volleys are aimed at -50, 0 and +50 degrees about the vertical axis. Each volley
				// has two stacked arcs (l = 0 and 1) plus one arc oriented on side.
				Vec3 di = rotY(fd, -50 + i * 50);
				for (int l = 0; l < 2; l++)
					Fx.at(level, o.m_82520_(0, s * 0.55, 0)).vel(di.m_82490_(0.8 + l * 0.2)).drag(0.92f)
							.tex("arc").orient(UP, di).size(s * (3.4f + l * 1.2f), s * (9f + l * 3f))
							.sizePow(0.6f).life(10 + l * 3).ramp(pl).alpha(0.95f - l * 0.2f).fade(0.03f, 1f).spawn();
				Fx.at(level, o.m_82520_(0, s * 0.55, 0)).vel(di.m_82490_(0.7)).drag(0.92f)
						.tex("arc").orient(side, di).size(s * 3.6f, s * 9f).sizePow(0.6f).life(11)
						.ramp(pl).alpha(0.85f).fade(0.03f, 1f).spawn();
			}
			for (int i = 0; i < 3; i++)
				ClientVfx.ringFlat(level, o.m_82520_(0, s * (0.4 + i * 1.3), 0), s, s * (8f + i * 3f), 14 + i * 3, pl, 0.85f);
			for (int i = 0; i < ClientVfx.cnt(24f); i++) {
				// A random yaw within plus or minus 90 degrees keeps these cut lines in the
				// forward half.
				Vec3 vv = rotY(fd, -90f + r.m_188501_() * 180f);
				Fx.at(level, o.m_82520_(0, s * (0.2 + r.m_188500_() * 0.7), 0))
						.vel(vv.m_82490_(0.9 + r.m_188500_() * 1.3)).drag(0.92f).axis(vv)
						.tex("cutline").len(s * 2f, s * 0.3f).size(s * 0.07f, s * 0.02f).life(10).ramp(pl).alpha(0.95f).spawn();
			}
		}
		default -> { // nine-cut fan, dark ground ring, bolts, streaks and smoke
			for (int i = 0; i < 9; i++) {
				// Nine angles run from 0 to 160 degrees in steps of 20, each jittered by up to 6.
				// Cuts 0, 3 and 6 use HOT, and the lifetimes cycle through 12, 14 and 16.
				double ang = Math.toRadians(i * 20 + r.m_188500_() * 6);
				Vec3 ax = n1.m_82490_(Math.cos(ang)).m_82549_(n2.m_82490_(Math.sin(ang))).m_82541_();
				Fx.at(level, at).axis(ax).tex("cutline").len(s * 11f, s * 11f).size(s * 0.9f, s * 0.12f)
						.life(12 + i % 3 * 2).ramp(i % 3 == 0 ? HOT : pl).alpha(1f).fade(0.01f, 1f).spawn();
			}
			// dark ground ring
			Fx.at(level, o.m_82520_(0, 0.05, 0)).tex("ring_soft").flat().blend().ramp(DARK)
					.size(s, s * 14f).life(36).alpha(0.9f).sizePow(0.5f).fade(0.03f, 1.1f).spawn();
			ClientVfx.radialBolts(level, at, ClientVfx.cnt(18f), s, s * 5, s * 0.8f, true);
			// radial streaks
			for (int i = 0; i < ClientVfx.cnt(40f); i++) {
				Vec3 vv = ClientVfx.rndDir(r).m_82490_(0.7 + r.m_188500_() * 1.5);
				Fx.at(level, at).vel(vv).drag(0.92f).axis(vv).tex("streak")
						.len(s * 2.4f, s * 0.3f).size(s * 0.09f, s * 0.03f).life(11).ramp(pl).alpha(0.95f).spawn();
			}
			for (int i = 0; i < ClientVfx.cnt(14f); i++)
				Fx.at(level, at).vel(ClientVfx.rndDir(r).m_82490_(0.3))
						.tex("smoke_" + r.m_188503_(3)).blend().ramp(DARK)
						.size(s * 1.6f, s * 5f).life(36).alpha(0.55f).spawn();
		}
		}
		// For palette 1 these extra bolts are added after whichever variant ran.
		if (pal == 1)  // extra bolts on top of everything
			ClientVfx.radialBolts(level, at, ClientVfx.cnt(6f), s * 0.6f, s * 3f, s * 0.5f, true);
		// universal: impact sparks + dust ring + debris + ground crack for some variants
		for (int i = 0; i < ClientVfx.cnt(18f * boost); i++) {
			Vec3 vv = ClientVfx.rndDir(r).m_82490_(0.2 + r.m_188500_() * 0.6);
			Fx.at(level, at).vel(vv).tex("dot").ramp(pl).size(s * 0.11f, s * 0.01f)
					.life(22 + r.m_188503_(14)).grav(0.8f).spawn();
		}
		// Without ground, the fallback point keeps the strike x and z at the fighter's origin
		// height.
		Vec3 dp = gnd != null ? gnd : new Vec3(at.f_82479_, o.f_82480_, at.f_82481_);
		// Example for v 5: boost 2.2 gives a radius of 0.9 s times 1.4 = 1.26 s. The count is
		// (int) of 24 times 2.2f, which is 52.800003 as a float and truncates to 52.
		ClientVfx.dustRing(level, dp, s * 0.9f * (boost > 1.5f ? 1.4f : 1f), (int) (24 * boost));
		ClientVfx.debris(level, dp, ClientVfx.cnt(16f * boost), 0.7f);
		// v >= 4 also covers 6 to 15, so every variant handled by default cracks the ground, as
		// does variant 1.
		if (v >= 4 || v == 1)  // variants 1, 4 and 5 crack the ground
			for (int i = 0; i < ClientVfx.cnt(6f * boost); i++) {
				double ang = r.m_188500_() * Math.PI * 2;
				Vec3 rad2 = new Vec3(Math.cos(ang), 0, Math.sin(ang));
				// Lengths run from 3 s to 6 s, times 1.4 for boosts above 1.5 (v 4 and 5). Each
				// crack is centred 0.45 len out along a random radial direction and drawn twice: a
				// palette layer with life 60, and a blended DARK layer just below it with life 80.
				float len = s * (3f + r.m_188501_() * 3f) * (boost > 1.5f ? 1.4f : 1f);
				Fx.at(level, dp.m_82520_(0, 0.05, 0).m_82549_(rad2.m_82490_(len * 0.45))).tex("crack_" + r.m_188503_(2))
						.orient(UP, rad2).size(len, len).life(60).ramp(pl).alpha(0.95f).fade(0.02f, 1.5f).spawn();
				Fx.at(level, dp.m_82520_(0, 0.04, 0).m_82549_(rad2.m_82490_(len * 0.45))).tex("crack_" + r.m_188503_(2))
						.blend().orient(UP, rad2).size(len, len).life(80).ramp(DARK).alpha(0.85f).fade(0.02f, 1.2f).spawn();
			}
	}

	/** Tiger spawn burst: flares, rings, three angled cuts and streaks. */
	private static void tigerSpawn(ClientLevel level, VfxPacket pk, Vec3 o, Vec3 f, int pal) {
		RandomSource r = level.f_46441_;
		// Scale is floored at 1.5 so small packets still give a visible burst. ashuraSpawn floors
		// at 2 and tornadoTick at 3.
		float s = Math.max(pk.scale, 1.5f);
		float[][] pl = pal(pal);
		Vec3 fd = ClientVfx.flat(f);
		Vec3 n1 = perp(fd), n2 = fd.m_82537_(n1).m_82541_();
		Vec3 at = o.m_82520_(0, s * 0.5, 0);
		Shake.add(o, 0.8f, 90f);
		ClientVfx.flare(level, at, s * 5f, s * 9f, 10, HOT, 1f);
		ClientVfx.glow(level, at, s * 4f, s * 7f, 12, pl, 0.9f);
		ClientVfx.ringFacing(level, at, fd, s * 0.8f, s * 8f, 12, pl, 0.9f);
		ClientVfx.ringFlat(level, o.m_82520_(0, 0.08, 0), s, s * 6f, 12, pl, 0.85f);
		double ang = Math.toRadians(35);  // three parallel angled cuts
		Vec3 ax = n1.m_82490_(Math.cos(ang)).m_82549_(n2.m_82490_(Math.sin(ang))).m_82541_();
		// Same parallel-slash construction as hit variant 1, but with 0.9 s spacing and a single
		// layer per cut.
		Vec3 ax2 = ax.m_82537_(fd).m_82541_();
		for (int i = -1; i <= 1; i++) {
			Vec3 c = at.m_82549_(ax2.m_82490_(i * s * 0.9));
			Fx.at(level, c).axis(ax).tex("cutline").len(s * 6f, s * 6f).size(s * 0.5f, s * 0.1f).life(11).ramp(pl).alpha(1f).fade(0.01f, 1f).spawn();
		}
		for (int i = 0; i < ClientVfx.cnt(30f); i++) {
			Vec3 vv = ClientVfx.rndDir(r).m_82490_(0.3 + r.m_188500_() * 0.7);
			Fx.at(level, at).vel(vv).drag(0.92f).axis(vv).tex("streak")
					.len(s * 1.6f, s * 0.3f).size(s * 0.08f, s * 0.02f).life(11).ramp(pl).alpha(0.95f).spawn();
		}
		ClientVfx.dustRing(level, o, s, 30);
		ClientVfx.debris(level, o, ClientVfx.cnt(20f), 0.7f);
	}

	/** Ashura spawn: flare, dark haze, rings, eyes and bolts. */
	private static void ashuraSpawn(ClientLevel level, VfxPacket pk, Vec3 o, int pal) {
		RandomSource r = level.f_46441_;
		float s = Math.max(pk.scale, 2f);
		float[][] pl = pal(pal);
		Vec3 at = o.m_82520_(0, s * 0.5, 0);
		Shake.add(o, 1f, 100f);
		ClientVfx.flare(level, at, s * 5f, s * 9f, 12, pl, 1f);
		Fx.at(level, at).tex("glow").blend().ramp(DARK).size(s * 3f, s * 7f).life(20).alpha(0.8f).spawn();
		for (int i = 0; i < 3; i++)  // three shock rings through dark haze
			ClientVfx.ringFlat(level, o.m_82520_(0, 0.08, 0), s * 0.6f, s * (5f + i * 2.5f), 12 + i * 4, i == 0 ? HOT : pl, 0.9f);
		for (int i = 0; i < ClientVfx.cnt(34f); i++) {
			// Smoke starts within 0.7 s of the origin, drifts slightly outward along its own angle
			// and rises at 0.12 to 0.47.
			double ang = r.m_188500_() * Math.PI * 2, rad = r.m_188500_() * s * 0.7;
			Fx.at(level, o.m_82520_(Math.cos(ang) * rad, 0.2, Math.sin(ang) * rad))
					.vel(Math.cos(ang) * 0.05, 0.12 + r.m_188500_() * 0.35, Math.sin(ang) * 0.05)
					.tex("smoke_" + r.m_188503_(3)).blend().ramp(DARK)
					.size(s * 0.9f, s * 2.8f).life(34 + r.m_188503_(16)).alpha(0.55f).drag(0.96f)
					.spin((r.m_188501_() - 0.5f) * 0.1f).spawn();
		}
		// The eyes sit at 0.8 s height with life 18, so they linger longer than the aura's eyes.
		eyes(level, o.m_82520_(0, s * 0.8, 0), s * 0.4f, 18);
		ClientVfx.radialBolts(level, at, ClientVfx.cnt(8f), s * 0.5f, s * 3f, s * 0.5f, true);
		ClientVfx.dustRing(level, o, s, 40);
	}

	/** Ashura dark aura: smoke, bolts, eyes, glow and ground cracks. */
	private static void ashuraAura(ClientLevel level, VfxPacket pk, Vec3 o, int pal) {
		RandomSource r = level.f_46441_;
		// aux is read as a reach radius. prog raises the smoke and bolt counts, eye size, glow,
		// ring size, crack length and shake.
		float s = pk.scale, reach = pk.aux, prog = pk.prog;
		float[][] pl = pal(pal);
		for (int i = 0; i < ClientVfx.cnt(2f + prog * 3f); i++) {
			// Smoke lands on an annulus from 0.5 to 1.5 times reach.
			double ang = r.m_188500_() * Math.PI * 2, rad = reach * (0.5 + r.m_188500_());
			Fx.at(level, o.m_82520_(Math.cos(ang) * rad, r.m_188500_() * 0.3, Math.sin(ang) * rad))
					.vel(0, 0.07 + r.m_188500_() * 0.08, 0)
					.tex("smoke_" + r.m_188503_(3)).blend().ramp(DARK)
					.size(s * 0.6f, s * 1.7f).life(28).alpha(0.4f).spawn();
		}
		for (int i = 0; i < ClientVfx.cnt(1f + prog * 3f); i++) {
			double ang = r.m_188500_() * Math.PI * 2, rad = reach * (0.6 + r.m_188500_() * 0.9);
			ClientVfx.bolt(level, o.m_82520_(Math.cos(ang) * rad, s * r.m_188500_(), Math.sin(ang) * rad),
					ClientVfx.rndDir(r), s * (0.5f + r.m_188501_() * 0.7f), s * 0.25f, 3 + r.m_188503_(3), true);
		}
		// Eye size is 0.2 s at prog 0 and 0.45 s at prog 1, with a short life of 5.
		eyes(level, o.m_82520_(0, s * 1.15f, 0), s * (0.2f + prog * 0.25f), 5);
		ClientVfx.glow(level, o.m_82520_(0, s * 0.5, 0), s * (1.4f + prog * 2f), s * 1.8f, 2, pl, 0.25f + prog * 0.3f);
		if (r.m_188503_(2) == 0)
			ClientVfx.ringFlat(level, o.m_82520_(0, 0.09, 0), s * 0.4f, s * (2.5f + prog * 3f), 12, pl, 0.55f);
		if (r.m_188503_(3) == 0) {
			double ang = r.m_188500_() * Math.PI * 2;
			Vec3 rad2 = new Vec3(Math.cos(ang), 0, Math.sin(ang));
			// Crack length runs from 1.5 s at prog 0 to 4.5 s at prog 1, and the crack is centred
			// 0.45 len out.
			float len = s * (1.5f + prog * 3f);
			Fx.at(level, o.m_82520_(0, 0.04, 0).m_82549_(rad2.m_82490_(len * 0.45))).tex("crack_" + r.m_188503_(2))
					.orient(UP, rad2).size(len, len).life(26).ramp(pl).alpha(0.85f).fade(0.05f, 1.3f).spawn();
		}
		Shake.add(o, 0.06f + prog * 0.2f, 50f);
	}

	/** Three pairs of eye sprites circling c. */
	private static void eyes(ClientLevel level, Vec3 c, float s, int life) {
		for (int i = 0; i < 3; i++) {
			// 2.094 approximates two thirds of pi, which spaces three faces about 120 degrees
			// apart. The level time term turns the whole group by 0.05 radians per time unit, so
			// later calls draw the eyes further round.
			double ang = i * 2.094 + level.m_46467_() * 0.05;  // 120°, slow drift
			// The faces sit on a circle of radius 3 s around c.
			Vec3 p = c.m_82520_(Math.cos(ang) * s * 3, 0, Math.sin(ang) * s * 3);
			// a pair of eyes per face, offset along the tangent
			for (int side = -1; side <= 1; side += 2) {
				// (-sin, cos) is the circle's tangent, and side = -1 and +1 place the two eyes 0.9
				// s to either side. That makes six eye sprites per call.
				Vec3 ph = p.m_82520_(-Math.sin(ang) * s * 0.9 * side, 0, Math.cos(ang) * s * 0.9 * side);
				Fx.at(level, ph).tex("eye").size(s * 1.6f, s * 1.4f).life(life).ramp(ClientVfx.RED).alpha(1).fade(0.1f, 0.8f).spawn();
			}
		}
	}

	/**
	 * Tornado tick: streaks and smoke swirling around the column, an
	 * occasional arc inside, and a low ground ring.
	 */
	private static void tornadoTick(ClientLevel level, VfxPacket pk, Vec3 o, int pal) {
		RandomSource r = level.f_46441_;
		float s = Math.max(pk.scale, 3f);  // height
		float rad0 = Math.max(pk.aux, 1f);  // throat
		float[][] pl = pal(pal);
		float t = level.m_46467_();
		for (int i = 0; i < ClientVfx.cnt(5f); i++) {  // the throat walls
			double h = r.m_188500_();
			// Radius grows with the height fraction h. With rad0 2 it is 0.7 at the base and 3.1
			// at the top, so the funnel widens upward.
			double rr = rad0 * 0.35 + h * rad0 * 1.2;
			// t times 0.6 turns the pattern with level time, h times 5 twists it with height, and
			// the random term adds up to a full turn (6.283).
			double ang = t * 0.6 + h * 5 + r.m_188500_() * 6.283;
			Vec3 p = o.m_82520_(Math.cos(ang) * rr, h * s, Math.sin(ang) * rr);
			// The fixed 0.2 vertical component makes the streaks spiral upward as they follow the
			// tangent.
			Vec3 tang = new Vec3(-Math.sin(ang), 0.2, Math.cos(ang));
			Fx.at(level, p).vel(tang.m_82490_(0.45)).drag(0.97f).axis(tang).tex("streak")
					.len(s * 0.2f, s * 0.05f).size(s * 0.03f, s * 0.01f).life(10)
					.ramp(pl).alpha(0.9f).spawn();
			// Only the first two iterations add smoke, so each call makes at most two puffs.
			if (i < 2)  // swirling smoke
				Fx.at(level, p).vel(tang.m_82490_(0.3)).tex("smoke_" + r.m_188503_(3)).blend()
						.ramp(pal == 1 ? DARK : SMOKE).size(rad0 * 0.9f, rad0 * 1.8f)
						.life(16).alpha(0.3f).spin(0.05f).spawn();
		}
		if (r.m_188503_(3) == 0) {  // occasional arc inside
			double ang = r.m_188500_() * 6.283;
			Fx.at(level, o.m_82520_(Math.cos(ang) * rad0 * 0.6, s * r.m_188500_(), Math.sin(ang) * rad0 * 0.6))
					.tex("arc").flat().roll(r.m_188501_() * 6).spin(0.5f)
					.size(rad0 * 2f, rad0 * 3f).life(6).ramp(pl).alpha(0.8f).spawn();
		}
		// A faint ground ring is drawn on every call, from 1.5 to 4 throat radii.
		ClientVfx.ringFlat(level, o.m_82520_(0, 0.1, 0), rad0 * 1.5f, rad0 * 4f, 10, pl, 0.25f);
	}

	/** kōh ignition: flares, rings, rising flame licks, smoke, bolts and eyes. */
	private static void kohIgnite(ClientLevel level, VfxPacket pk, Vec3 o) {
		RandomSource r = level.f_46441_;
		// The packet's extra is not used here. aux sets the radial spread of the flame licks and
		// the smoke.
		float s = pk.scale, aux = pk.aux;
		Vec3 at = o.m_82520_(0, s * 0.5, 0);
		Shake.add(o, 1f, 90f);
		ClientVfx.flare(level, at, s * 5f, s * 9f, 12, HELL, 1f);
		ClientVfx.glow(level, at, s * 4f, s * 7f, 14, HELL, 0.95f);
		Fx.at(level, at).tex("glow").blend().ramp(DARK).size(s * 3f, s * 8f).life(22).alpha(0.8f).spawn();
		for (int i = 0; i < 4; i++)
			ClientVfx.ringFlat(level, o.m_82520_(0, 0.09, 0), s * 0.6f, s * (5f + i * 2.5f), 12 + i * 4, i == 0 ? HOT : HELL, 0.95f);
		for (int i = 0; i < ClientVfx.cnt(34f); i++) {  // rising flame licks
			// Licks start 0.4 to 1.5 aux out and rise at 0.15 to 0.45 with a slight outward push
			// along their angle.
			double ang = r.m_188500_() * Math.PI * 2, rad = aux * (0.4 + r.m_188500_() * 1.1);
			Fx.at(level, o.m_82520_(Math.cos(ang) * rad, r.m_188500_() * s * 0.3, Math.sin(ang) * rad))
					.vel(Math.cos(ang) * 0.02, 0.15 + r.m_188500_() * 0.3, Math.sin(ang) * 0.02)
					.axis(UP).drag(0.96f)
					.tex("lick_" + r.m_188503_(2)).ramp(HELL)
					.len(s * (1.4f + r.m_188501_() * 1.2f), s * 0.5f).size(s * 0.6f, s * 0.14f)
					.life(18 + r.m_188503_(10)).alpha(0.9f).fade(0.05f, 1f).spawn();
		}
		for (int i = 0; i < ClientVfx.cnt(16f); i++)
			Fx.at(level, o.m_82520_((r.m_188500_() - 0.5) * aux * 2, 0.2, (r.m_188500_() - 0.5) * aux * 2))
					.vel(0, 0.1 + r.m_188500_() * 0.2, 0).tex("smoke_" + r.m_188503_(3)).blend()
					.ramp(DARK).size(s * 0.8f, s * 2.4f).life(36).alpha(0.5f).spawn();
		ClientVfx.radialBolts(level, at, ClientVfx.cnt(8f), s * 0.5f, s * 3f, s * 0.5f, true);
		eyes(level, o.m_82520_(0, s * 1.1, 0), s * 0.3f, 16);
		ClientVfx.dustRing(level, o, s, 30);
	}

	/**
	 * Lighter per-call version of kohIgnite: three flame licks on every call, plus a bolt and a
	 * smoke puff that are each gated by a random draw.
	 */
	private static void kohAura(ClientLevel level, VfxPacket pk, Vec3 o, Vec3 dir) {
		RandomSource r = level.f_46441_;
		float s = pk.scale, reach = pk.aux;
		for (int i = 0; i < 3; i++) {  // flame licks around the caster
			// Licks start 0.4 to 1.1 reach out from the caster, at heights up to 0.8 s.
			double ang = r.m_188500_() * Math.PI * 2, rad = reach * (0.4 + r.m_188500_() * 0.7);
			Fx.at(level, o.m_82520_(Math.cos(ang) * rad, r.m_188500_() * s * 0.8, Math.sin(ang) * rad))
					.vel(0, 0.05 + r.m_188500_() * 0.05, 0).axis(UP).drag(0.97f)
					.tex("lick_" + r.m_188503_(2)).ramp(HELL)
					.len(s * (0.5f + r.m_188501_() * 0.4f), s * 0.2f).size(s * 0.28f, s * 0.06f)
					.life(10 + r.m_188503_(5)).alpha(0.9f).fade(0.05f, 1f).spawn();
		}
		if (r.m_188503_(3) == 0)  // occasional small bolt
			ClientVfx.bolt(level, o.m_82520_((r.m_188500_() - 0.5) * reach * 2, s * r.m_188500_(), (r.m_188500_() - 0.5) * reach * 2),
					ClientVfx.rndDir(r), s * 0.4f, s * 0.12f, 3, true);
		if (r.m_188503_(4) == 0)
			Fx.at(level, o.m_82520_((r.m_188500_() - 0.5) * reach, s * 0.5, (r.m_188500_() - 0.5) * reach))
					.vel(0, 0.04, 0).tex("smoke_" + r.m_188503_(3)).blend().ramp(DARK)
					.size(s * 0.4f, s * 1f).life(24).alpha(0.3f).spawn();
	}

	/** A unit vector perpendicular to d, horizontal-ish. */
	private static Vec3 perp(Vec3 d) {
		// When d is nearly vertical (|y| > 0.95) the x axis replaces UP as the reference, so the
		// reference never lies almost along d. The result is normalised.
		Vec3 r = d.m_82537_(Math.abs(d.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : UP);
		return r.m_82541_();
	}

	/**
	 * Rotates v about the vertical axis by deg degrees and keeps y. For example, (1, 0, 0) at 90
	 * degrees gives (0, 0, -1).
	 */
	private static Vec3 rotY(Vec3 v, double deg) {
		double a = Math.toRadians(deg);
		double c = Math.cos(a), s = Math.sin(a);
		return new Vec3(v.f_82479_ * c + v.f_82481_ * s, v.f_82480_, -v.f_82479_ * s + v.f_82481_ * c);
	}

	private static Vec3 ground(ClientLevel level, Vec3 at, double down) {
		// Probes in 0.5 steps from at down to `down` inclusive, which is 17 probes for 8. It
		// returns at's x and z with y one above the first block that passes the shape check, or
		// null if no probe passes.
		for (double i = 0; i <= down; i += 0.5) {
			BlockPos bp = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - i, at.f_82481_);
			if (!level.m_8055_(bp).m_60812_(level, bp).m_83281_())
				return new Vec3(at.f_82479_, bp.m_123342_() + 1, at.f_82481_);
		}
		return null;
	}

	/**
	 * The private constructor blocks instances; all members are static.
	 */
	private ZoroVfx() {}
}
