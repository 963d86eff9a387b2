/*
 * Draws a domain's client-side visuals and spawns its particles in phases keyed to age and radius.
 * renderEarly draws only the spinning sky dome. renderLate shows a cast orb while the radius is
 * still tiny. Once the radius has grown, it layers the sea, ribs, a shrine rising along the
 * entity's facing, glow, ripples, slashes and an outside haze. tickParticles spawns particles for
 * the cast, expand, active and collapse windows of the domain type. Every layer fetches its buffer
 * for a render type and flushes it straight after emitting, so draw order follows code order.
 */
package net.mcreator.umpremake.jjk.client.visual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.mcreator.umpremake.jjk.JjkDomainType;
import net.mcreator.umpremake.jjk.client.JjkDomainGeometry;
import net.mcreator.umpremake.jjk.client.JjkDomainRenderTypes;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Malevolent Shrine domain visuals: sky dome, blood sea, rib cage and a shrine
 * that rises out of the sea, ripple rings and slashes, plus the particle effects
 * of the cast, expand and collapse phases.
 */
public class JjkMalevolentShrineVisuals extends JjkDomainVisuals {
	/**
	 * Shared base height: the sea discs, rib and shrine placement and slash heights are all offset
	 * from this.
	 */
	private static final float FLOOR_Y = -0.98f;
	/**
	 * Each names a PNG under textures/domain in the umpremake namespace, resolved once in the
	 * constructor through tex.
	 */
	public ResourceLocation sky, sea, bone, lacquer, roof, slash, softLine, white, cracks;
	/**
	 * Distance of the shrine from the centre as a fraction of the type's maxRadius; for example,
	 * maxRadius 40 puts it 18 blocks out.
	 */
	public float shrineDistanceFrac = 0.45f;

	public JjkMalevolentShrineVisuals() {
		sky = tex("shrine_sky");
		sea = tex("blood_sea");
		bone = tex("bone");
		lacquer = tex("lacquer");
		roof = tex("roof_tile");
		slash = tex("slash");
		softLine = tex("soft_line");
		white = tex("white");
		cracks = tex("shell_cracks");
		// Inherited field from JjkDomainVisuals, set here to a deep red.
		this.flashRgb = 0xD01010;
	}

	private static ResourceLocation tex(String name) {
		return new ResourceLocation("umpremake", "textures/domain/" + name + ".png");
	}

	@Override
	public void renderEarly(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainEntity d, JjkDomainType type,
			float age, float r) {
		// Sky dome, slowly spinning around the vertical axis.
		RenderType rt = JjkDomainRenderTypes.domeAlways(sky);
		VertexConsumer vc = bs.m_6299_(rt);
		ps.m_85836_();
		// Spin angle grows by 0.006 per unit of age, so one full turn takes 60000 units.
		ps.m_252781_(Axis.f_252436_.m_252977_(age * 0.006f));
		JjkDomainGeometry.sphere(vc, ps.m_85850_().m_252922_(), r, 24, 48, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 1f);
		ps.m_85849_();
		bs.m_109912_(rt);
	}

	@Override
	public void renderLate(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainEntity d, JjkDomainType t,
			float age, float r, boolean inside, float pt, Vec3 camRel) {
		// Below this radius nothing but the cast orb is drawn, and only while age is still inside
		// the cast window; otherwise the method draws nothing.
		if (r < 0.05f) {
			if (age < t.castTicks)
				castOrb(ps, bs, age, t.castTicks);
			return;
		}
		// The mesh fields read below come from JjkShrineMeshes, so it is initialised before any of
		// them is used.
		JjkShrineMeshes.init();

		float maxR = t.maxRadius;
		float yaw = d.m_146908_(); // shrine is placed along the entity's facing
		// Degrees to radians; with yaw 0 the shrine sits at (0, dist), and with yaw 90 at (-dist,
		// 0).
		float yawRad = yaw * 0.017453292f;
		float dist = maxR * shrineDistanceFrac;
		float sx = -Mth.m_14031_(yawRad) * dist;
		float sz = Mth.m_14089_(yawRad) * dist;

		// ---- Blood sea floor --------------------------------------------------
		RenderType rtSea = JjkDomainRenderTypes.domeOuter(sea);
		VertexConsumer vcSea = bs.m_6299_(rtSea);
		JjkDomainGeometry.seaDisc(vcSea, ps.m_85850_().m_252922_(), FLOOR_Y, r, 26, 72, 6.0f, age * 0.0020f,
				age * 0.0013f, age, 0.04f, 0.85f, 0.85f, 0.85f, 1f);
		bs.m_109912_(rtSea);

		// ---- Ribs: centred on the dome, scaled with the current radius ----------
		float k = Math.max(0.02f, r / maxR);
		ps.m_85836_();
		ps.m_252880_(0f, FLOOR_Y, 0f);
		// Same turn as the shrine below, so ribs and shrine face the same way.
		ps.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
		ps.m_85841_(k, k, k);
		drawMesh(ps, bs, JjkShrineMeshes.RIBS, bone, 0.85f, 0.80f, 0.75f);
		ps.m_85849_();

		// ---- Shrine rising out of the sea as the dome expands -------------------
		float rise = (1f - JjkDomainGeometry
				.smooth((r - (dist - 10.0f)) / 12.0f)) * -26f;
		// Small sideways jitter on x that lasts until 10 units after expansion ends.
		float shake = age < t.expandEnd() + 10 ? Mth.m_14031_(age * 2.7f) * 0.06f : 0f;
		// The shrine is skipped while it is almost fully sunk, that is, while rise is at or below
		// -25.
		boolean shrineVisible = rise > -25.0f;
		if (shrineVisible) {
			ps.m_85836_();
			ps.m_252880_(sx + shake, FLOOR_Y + rise, sz);
			ps.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
			drawMesh(ps, bs, JjkShrineMeshes.BONE, bone, 1f, 1f, 1f);
			drawMesh(ps, bs, JjkShrineMeshes.LACQUER, lacquer, 1f, 1f, 1f);
			drawMesh(ps, bs, JjkShrineMeshes.ROOF, roof, 1f, 1f, 1f);
			// Same lacquer texture, tinted near black.
			drawMesh(ps, bs, JjkShrineMeshes.DARK, lacquer, 0.07f, 0.05f, 0.05f);
			ps.m_85849_();
		}

		// ---- Additive glow layer over the sea, then the shrine's emissive parts --
		RenderType rtGl = JjkDomainRenderTypes.additive(sea);
		VertexConsumer vcGl = bs.m_6299_(rtGl);
		// Sits 0.03 above the floor sea and scrolls the opposite way in x, with its own tint and
		// alpha.
		JjkDomainGeometry.seaDisc(vcGl, ps.m_85850_().m_252922_(), FLOOR_Y + 0.03f, r, 20, 72, 9.0f,
				-age * 0.0030f, age * 0.0020f, age + 40f, 0.05f, 1.0f, 0.35f, 0.25f, 0.35f);
		bs.m_109912_(rtGl);
		if (shrineVisible) {
			RenderType rtE = JjkDomainRenderTypes.additive(white);
			VertexConsumer vcE = bs.m_6299_(rtE);
			ps.m_85836_();
			// No shake offset here, so the emissive glow does not jitter with the shrine body.
			ps.m_252880_(sx, FLOOR_Y + rise, sz);
			ps.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
			// Pulse swings between 0.4 and 1.0.
			float pulse = 0.7f + 0.3f * Mth.m_14031_(age * 0.2f);
			JjkShrineMeshes.GLOW.emit(vcE, ps.m_85850_().m_252922_(), 0f, 0f, 0f, 1f, 0.08f, 0.03f, pulse);
			ps.m_85849_();
			bs.m_109912_(rtE);
		}

		// ---- Ripple rings --------------------------------------------------------
		RenderType rtL = JjkDomainRenderTypes.additive(softLine);
		VertexConsumer vcL = bs.m_6299_(rtL);
		Matrix4f m = ps.m_85850_().m_252922_();
		// edge ring fading out after the expansion ends
		if (age < t.expandEnd() + 20) {
			// Alpha is 1 until expandEnd and then drops linearly to 0 over 20 units; at
			// expandEnd+5 it is 0.75.
			float a = 1f - Mth.m_14036_((age - t.expandEnd()) / 20f, 0f, 1f);
			JjkDomainGeometry.ring(vcL, m, -0.93f, r - 2.2f, r + 0.3f, 96, r * 0.4f, age * 0.03f, 1f, 0.15f, 0.08f, a);
		}
		// 3 staggered ripple rings expanding from the centre
		for (int i = 0; i < 3; i++) {
			// Phase f wraps every 60/0.35, about 171 age units, and the three rings are a third of
			// a cycle apart. Radius grows to 18 while alpha fades from 0.45 to 0.
			float f = ((age * 0.35f) + i * 20f) % 60f / 60f;
			float rr = f * 18f;
			JjkDomainGeometry.ring(vcL, m, -0.92f, rr - 0.25f, rr + 0.25f, 48, rr * 0.5f, 0f, 1f, 0.20f, 0.12f,
					(1f - f) * 0.45f);
		}
		bs.m_109912_(rtL);
		// ripples around the shrine
		ps.m_85836_();
		// Only horizontal offset; the ring height is passed to ring directly.
		ps.m_252880_(sx, 0f, sz);
		RenderType rtL2 = JjkDomainRenderTypes.additive(softLine);
		VertexConsumer vcL2 = bs.m_6299_(rtL2);
		for (int i = 0; i < 3; i++) {
			float f = ((age * 0.3f) + i * 20f) % 60f / 60f;
			// These rings grow from radius 7 out to 23 around the shrine.
			float rr = 7.0f + f * 16f;
			JjkDomainGeometry.ring(vcL2, ps.m_85850_().m_252922_(), -0.92f, rr - 0.3f, rr + 0.3f, 64, rr * 0.5f, 0f,
					1f, 0.20f, 0.12f, (1f - f) * 0.4f);
		}
		bs.m_109912_(rtL2);
		ps.m_85849_();

		// ---- Slashes (deterministic lifecycle) -----------------------------------
		if (age > t.expandEnd() - 8)
			slashes(ps, bs, age, r, camRel);

		// ---- Outer haze when seen from outside, brighter during collapse --------
		if (!inside) {
			RenderType rtH = JjkDomainRenderTypes.additive(sky);
			VertexConsumer vcH = bs.m_6299_(rtH);
			// Haze is brighter once the collapse has started.
			float glow = age > t.collapseStart() ? 0.45f : 0.16f;
			// Slightly larger than the dome, so it sits just outside it.
			JjkDomainGeometry.sphere(vcH, ps.m_85850_().m_252922_(), r * 1.01f, 24, 48, 1f, 1f, age * 0.001f, 0f, 1f,
					0.6f, 0.50f, glow);
			bs.m_109912_(rtH);
		}
	}

	/** Draws a static mesh with the current pose and the given tint. */
	private static void drawMesh(PoseStack ps, MultiBufferSource.BufferSource bs, JjkStaticMesh mesh,
			ResourceLocation tex, float r, float g, float b) {
		RenderType rt = JjkDomainRenderTypes.domeOuter(tex);
		mesh.emit(bs.m_6299_(rt), ps.m_85850_().m_252922_(), 0f, 0f, 0f, r, g, b, 1f);
		bs.m_109912_(rt);
	}

	/** Cast phase: orb growing with the cast progress + orbiting rings. */
	private void castOrb(PoseStack ps, MultiBufferSource.BufferSource bs, float age, int castTicks) {
		// Cast progress clamped to 0..1.
		float p = Mth.m_14036_(age / castTicks, 0f, 1f);
		RenderType rt = JjkDomainRenderTypes.additive(cracks);
		VertexConsumer vc = bs.m_6299_(rt);
		// Base radius grows from 0.14 to 0.59 with progress, then wobbles by 15 percent either
		// way.
		float rad = (0.14f + 0.45f * p) * (1f + 0.15f * Mth.m_14031_(age * 1.7f));
		ps.m_85836_();
		ps.m_252781_(Axis.f_252436_.m_252977_(-age * 7f));
		JjkDomainGeometry.sphere(vc, ps.m_85850_().m_252922_(), rad, 12, 24, 3f, 1.5f, age * 0.02f, 0f, 1f, 0.12f,
				0.06f, 0.4f + 0.5f * p);
		ps.m_85849_();
		bs.m_109912_(rt);

		RenderType rt2 = JjkDomainRenderTypes.additive(softLine);
		VertexConsumer vc2 = bs.m_6299_(rt2);
		for (int i = 0; i < 3; i++) {
			ps.m_85836_();
			ps.m_252781_(Axis.f_252436_.m_252977_(age * (7f + i * 4f) + i * 70f));
			ps.m_252781_(Axis.f_252529_.m_252977_(20f + i * 60f));
			// Each ring shrinks by 1.4 over the cast, from 2.0+0.3i down to 0.6+0.3i, and is
			// tilted on its own axes.
			float rr = 2.0f - 1.4f * p + i * 0.3f;
			JjkDomainGeometry.ring(vc2, ps.m_85850_().m_252922_(), 0f, rr - 0.06f, rr + 0.06f, 48, 6.0f, age * 0.1f,
					1f, 0.15f, 0.08f, 0.4f + 0.5f * p);
			ps.m_85849_();
		}
		bs.m_109912_(rt2);
	}

	// =====================================================================
	//  Slashes: thin ribbon quads spawned from a deterministic hash, so the
	//  same slashes appear on every client; they fade fast and are only
	//  drawn inside the dome.
	// =====================================================================

	private static float hash(int seed, int salt) {
		// Integer mixing with wrapping overflow; the low 24 bits divided by 2^24 give a value in
		// [0,1), fixed for each seed and salt pair.
		int h = seed * 374761393 + salt * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		h ^= h >>> 16;
		return (h & 0xFFFFFF) / 16777216f;
	}

	private void slashes(PoseStack ps, MultiBufferSource.BufferSource bs, float age, float r, Vec3 camRel) {
		RenderType rt = JjkDomainRenderTypes.additive(slash);
		VertexConsumer vc = bs.m_6299_(rt);
		Matrix4f m = ps.m_85850_().m_252922_();
		// Each bucket is a spawn batch two age units apart. The loop checks six of them, but life
		// discards old ones. At age 23 the bucket is 11; b=6 gives life 1.1 and is skipped, b=7
		// gives 0.9, and b=11 gives 0.1.
		int bucket = (int) (age / 2f); // spawn every 2 ticks
		for (int b = bucket - 5; b <= bucket; b++) {
			if (b < 0)
				continue;
			float life = (age - b * 2f) / 10f;         // ~0.5s lifespan
			if (life < 0f || life >= 1f)
				continue;
			for (int k = 0; k < 14; k++) {             // a few per spawn, stacking to a cloud
				// The id is unique for each bucket and index pair, so every slash keeps its random
				// values across frames.
				int id = b * 14 + k;
				// ~60% around the camera, ~40% spread over the dome
				float px, pz;
				// Indices below 8 land within 13 blocks of the camera in x and z. The rest use a
				// square-root radius, which spreads them evenly over a disc of 0.9r.
				if (k < 8) {
					px = (float) camRel.f_82479_ + (hash(id, 1) - 0.5f) * 26f;
					pz = (float) camRel.f_82481_ + (hash(id, 2) - 0.5f) * 26f;
				} else {
					double ang = hash(id, 3) * Math.PI * 2.0;
					double dd = Math.sqrt(hash(id, 4)) * r * 0.9;
					px = (float) (Math.cos(ang) * dd);
					pz = (float) (Math.sin(ang) * dd);
				}
				// Height ranges from 0.5 to 9.5 above the floor.
				float py = FLOOR_Y + 0.5f + hash(id, 5) * 9.0f;
				// Slashes whose centre falls outside the sphere of radius r are dropped.
				if (px * px + py * py + pz * pz > r * r)
					continue; // outside the dome
				float ang = hash(id, 6) * 6.2832f;
				float tilt = (hash(id, 7) - 0.5f) * 1.6f;
				// Unit direction built from a heading and a tilt of up to 0.8 radians either way.
				float dx = Mth.m_14089_(ang) * Mth.m_14089_(tilt), dy = Mth.m_14031_(tilt),
						dz = Mth.m_14031_(ang) * Mth.m_14089_(tilt);
				// Length is 4 to 12 and reaches full size once life passes 1/7.
				float len = (4.0f + 8.0f * hash(id, 8)) * Math.min(1f, life * 7f);
				float w = 0.25f + 0.35f * hash(id, 9);
				// Alpha falls from 1 to 0 over the lifespan, slightly faster than linear.
				float alpha = (float) Math.pow(1f - life, 1.4);
				// billboard: cross of travel axis with (particle-pos -> camera)
				float vx = px - (float) camRel.f_82479_, vy = py - (float) camRel.f_82480_,
						vz = pz - (float) camRel.f_82481_;
				// Cross product of the slash direction and the camera-to-slash vector gives a
				// width axis facing the camera. It vanishes when the two are parallel, and such
				// slashes are skipped.
				float cx = dy * vz - dz * vy, cy = dz * vx - dx * vz, cz = dx * vy - dy * vx;
				float cl = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
				if (cl < 1e-4f)
					continue;
				cx /= cl;
				cy /= cl;
				cz /= cl;
				cx *= w * 0.5f;
				cy *= w * 0.5f;
				cz *= w * 0.5f;
				float hx = dx * len * 0.5f, hy = dy * len * 0.5f, hz = dz * len * 0.5f;
				// slash tint
				float cr = 1.0f, cg = 0.45f, cb = 0.35f;
				// The four quad corners run start to end along one side and back along the other,
				// with matching UVs.
				JjkDomainGeometry.v(vc, m, px - hx + cx, py - hy + cy, pz - hz + cz, 0, 0, cr, cg, cb, alpha);
				JjkDomainGeometry.v(vc, m, px + hx + cx, py + hy + cy, pz + hz + cz, 1, 0, cr, cg, cb, alpha);
				JjkDomainGeometry.v(vc, m, px + hx - cx, py + hy - cy, pz + hz - cz, 1, 1, cr, cg, cb, alpha);
				JjkDomainGeometry.v(vc, m, px - hx - cx, py - hy - cy, pz - hz - cz, 0, 1, cr, cg, cb, alpha);
			}
		}
		bs.m_109912_(rt);
	}

	/**
	 * Picks uniform directions on a sphere, using u as the vertical component, with a speed drawn
	 * uniformly between sMin and sMax.
	 */
	private static void burst(ClientLevel lv, Vec3 c, int count, double sMin, double sMax) {
		RandomSource rnd = lv.f_46441_;
		DustParticleOptions blood = new DustParticleOptions(new Vector3f(0.65f, 0.02f, 0.02f), 1.8f);
		for (int i = 0; i < count; i++) {
			double u = rnd.m_188500_() * 2 - 1;
			double th = rnd.m_188500_() * Math.PI * 2;
			double s = Math.sqrt(1 - u * u);
			double sp = sMin + rnd.m_188500_() * (sMax - sMin);
			lv.m_7106_(blood, c.f_82479_, c.f_82480_, c.f_82481_, s * Math.cos(th) * sp, u * sp,
					s * Math.sin(th) * sp);
		}
	}

	@Override
	public void tickParticles(ClientLevel lv, JjkDomainEntity d, JjkDomainType t, float r, boolean localIn,
			LocalPlayer p) {
		RandomSource rnd = lv.f_46441_;
		// Integer tick count here, so the equality checks below fire on exactly one tick.
		int age = d.f_19797_;
		Vec3 c = d.m_20182_();
		// Expansion particles start one block below the entity position.
		double floor = c.f_82480_ - 1.0;
		DustParticleOptions blood = new DustParticleOptions(new Vector3f(0.65f, 0.02f, 0.02f), 1.8f);

		// Cast: blood drawn in from the surroundings towards the centre.
		if (age < t.castTicks) {
			float pr = (float) age / t.castTicks;
			// Spawn radius shrinks from 4.5 to 0.5 over the cast, and each particle moves 10
			// percent of its horizontal offset back toward the centre.
			double rad = 4.0 * (1.0 - pr) + 0.5;
			for (int i = 0; i < 5; i++) {
				double a = rnd.m_188500_() * Math.PI * 2;
				double x = c.f_82479_ + Math.cos(a) * rad, z = c.f_82481_ + Math.sin(a) * rad,
						y = c.f_82480_ + (rnd.m_188500_() - 0.4) * 2.4;
				lv.m_7106_(blood, x, y, z, (c.f_82479_ - x) * 0.1, (c.f_82480_ - y) * 0.04, (c.f_82481_ - z) * 0.1);
			}
			if (age % 2 == 0)
				lv.m_7106_(ParticleTypes.f_123762_, c.f_82479_ + (rnd.m_188500_() - 0.5),
						c.f_82480_ + (rnd.m_188500_() - 0.5), c.f_82481_ + (rnd.m_188500_() - 0.5), 0, 0.02, 0);
		}
		// Fires once, on the tick the cast ends: one particle at the centre plus a 90-particle
		// burst.
		if (age == t.castTicks) {
			lv.m_7106_(ParticleTypes.f_235902_, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0);
			burst(lv, c, 90, 0.2, 0.9);
		}

		// Expand: eruption along the growing ring.
		if (age >= t.castTicks && age <= t.expandEnd() + 4) {
			for (int i = 0; i < 40; i++) {
				double a = rnd.m_188500_() * Math.PI * 2;
				double cs = Math.cos(a), sn = Math.sin(a);
				lv.m_7106_(blood, c.f_82479_ + cs * r, floor + 0.1 + rnd.m_188500_() * 0.3, c.f_82481_ + sn * r,
						cs * 0.1, 0.12 + rnd.m_188500_() * 0.1, sn * 0.1);
			}
			for (int i = 0; i < 6; i++) {
				double a = rnd.m_188500_() * Math.PI * 2;
				lv.m_7106_(ParticleTypes.f_123755_, c.f_82479_ + Math.cos(a) * r, floor + 0.3,
						c.f_82481_ + Math.sin(a) * r, 0, 0.05, 0);
			}
		}

		// Ambient particles around the local player while inside the active domain.
		if ((localIn || p.m_20182_().m_82554_(c) < r)
				&& age > t.expandEnd() && age < t.collapseStart()) {
			for (int i = 0; i < 4; i++)
				lv.m_7106_(ParticleTypes.f_123783_, p.m_20185_() + (rnd.m_188500_() - 0.5) * 24,
						p.m_20186_() + rnd.m_188500_() * 10, p.m_20189_() + (rnd.m_188500_() - 0.5) * 24, 0, -0.01,
						0);
			lv.m_7106_(ParticleTypes.f_123784_, p.m_20185_() + (rnd.m_188500_() - 0.5) * 16,
					p.m_20186_() + rnd.m_188500_() * 6, p.m_20189_() + (rnd.m_188500_() - 0.5) * 16, 0, 0.01, 0);
		}

		// Collapse: final outward burst.
		if (age == t.collapseStart() + t.collapseTicks - 2) {
			lv.m_7106_(ParticleTypes.f_235902_, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0);
			burst(lv, c, 180, 0.4, 1.3);
		}
	}
}
