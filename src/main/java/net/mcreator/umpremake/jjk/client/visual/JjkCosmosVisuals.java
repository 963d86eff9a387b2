/*
 * Draws a cosmic domain theme configured through public texture and tuning fields. renderLate
 * chooses one of three looks from the radius and the camera position. While the radius is still
 * near zero during casting it shows a growing orb with rings. Viewed from outside, it shows a dome
 * with glowing crack layers. From inside, it shows a sky of nebula, galaxies, stars, ribbons and a
 * grid. A shock ring and an outer flash shell run for expandTicks plus 25 ticks after casting, and
 * tickParticles spawns client particles keyed to the integer age.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Generic cosmos visual, parameterised by textures and tuning so any domain
 * can reuse it.
 *
 * Before casting completes: a small pulsing orb with orbiting rings.
 * Outside: dome shell, nebula layer, glowing crack layers, and a shock ring
 * that expands once casting completes.
 * Inside: nebula shell, galaxy and twinkling star sprites, an optional black
 * hole, light ribbons and an optional floor grid.
 */
public class JjkCosmosVisuals extends JjkDomainVisuals {
	/**
	 * Height below the domain centre shared by the floor grid and the edge particles, so the two
	 * line up.
	 */
	private static final float FLOOR_Y = -1.0F;

	/** textures, set by subclasses */
	public ResourceLocation base;
	public ResourceLocation nebula;
	public ResourceLocation star;
	public ResourceLocation galaxy;
	public ResourceLocation streams;
	public ResourceLocation blackHole;
	public ResourceLocation cracks;
	public boolean floorGrid = true;

	/**
	 * Counts, seed and palette are read only when sky() first builds the sky data, so changing
	 * them later has no effect.
	 */
	public int starCount = 1400;
	public int galaxyCount = 7;
	public int ribbonCount = 64;
	public long seed = 1337L;
	public float blackHoleAzimuth = 0.6F;
	public float blackHoleElevation = 0.32F;
	public float blackHoleSize = 0.24F;
	/**
	 * Ribbon colours as RGB in 0..1, handed to the sky data.
	 */
	public float[][] ribbonPalette = {
			{1.00F, 1.00F, 1.00F},
			{1.00F, 1.00F, 1.00F},
			{0.60F, 0.90F, 1.00F},
			{0.35F, 0.55F, 1.00F},
			{0.60F, 0.40F, 1.00F},
			{1.00F, 0.40F, 0.80F},
			{1.00F, 0.95F, 0.60F}};

	private JjkSkyData sky;

	/**
	 * Built on first call, then the same instance is returned every frame, so star and ribbon
	 * layout stays fixed.
	 */
	public JjkSkyData sky() {
		if (sky == null)
			sky = new JjkSkyData(starCount, galaxyCount, ribbonCount, seed, ribbonPalette);
		return sky;
	}

	/** hook for subclass-specific interior decorations */
	protected void renderExtra(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainEntity d, float pt, float radius) {
	}

	@Override
	public void renderEarly(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainEntity d, JjkDomainType type, float age, float r) {
		// Draws the base texture as a full sphere of radius r, turning 0.01 degrees per tick, so
		// 100 ticks give one degree.
		RenderType rt = JjkDomainRenderTypes.domeAlways(base);
		VertexConsumer vc = bs.m_6299_(rt);
		ps.m_85836_();
		ps.m_252781_(Axis.f_252436_.m_252977_(age * 0.01F));
		JjkDomainGeometry.sphere(vc, ps.m_85850_().m_252922_(), r, 24, 48, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F);
		ps.m_85849_();
		// Ending this batch here draws the shell before the renderer redraws entities over it.
		bs.m_109912_(rt);
	}

	@Override
	public void renderLate(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainEntity d, JjkDomainType type, float age, float r, boolean inside, float pt, Vec3 camRel) {
		// Below 0.05 the domain is not open: the orb appears only while age is under castTicks,
		// and otherwise nothing is drawn.
		if (r < 0.05F) {
			if (age < type.castTicks)
				drawCastOrb(ps, bs, age, type.castTicks);
			return;
		}
		// The shock ring draws from inside and outside alike and returns early outside its time
		// window.
		drawShockRing(ps, bs, type, age);
		if (inside) {
			drawInterior(ps, bs, type, age, r);
			// Subclass extras draw only from inside, after the sky.
			renderExtra(ps, bs, d, pt, r);
		} else {
			drawExterior(ps, bs, type, age, r);
		}
	}

	private void drawCastOrb(PoseStack ps, MultiBufferSource.BufferSource bs, float age, int castTicks) {
		// p is casting progress clamped to 0..1. With castTicks 40 at age 20, p = 0.5, so the orb
		// radius is 0.12 + 0.19 = 0.31 before its ±12% pulse.
		float p = Mth.m_14036_(age / castTicks, 0.0F, 1.0F);
		RenderType rt = JjkDomainRenderTypes.additive(cracks);
		VertexConsumer vc = bs.m_6299_(rt);
		float rad = (0.12F + 0.38F * p) * (1.0F + 0.12F * Mth.m_14031_(age * 1.3F));
		ps.m_85836_();
		ps.m_252781_(Axis.f_252436_.m_252977_(age * 6.0F));
		JjkDomainGeometry.sphere(vc, ps.m_85850_().m_252922_(), rad, 12, 24, 3.0F, 1.5F, age * 0.02F, 0.0F, 0.5F, 0.8F, 1.0F, 0.35F + 0.5F * p);
		ps.m_85849_();
		bs.m_109912_(rt);
		RenderType rt2 = JjkDomainRenderTypes.additive(streams);
		VertexConsumer vc2 = bs.m_6299_(rt2);
		for (int i = 0; i < 3; i++) {
			ps.m_85836_();
			ps.m_252781_(Axis.f_252436_.m_252977_(age * (8.0F + i * 5.0F) + i * 60.0F));
			ps.m_252781_(Axis.f_252529_.m_252977_(25.0F + i * 55.0F));
			// The rings contract as casting goes on. Ring 0 goes from 1.8 at p = 0 to 0.5 at p =
			// 1, and each later ring is 0.25 larger. Each ring is 0.08 wide.
			float rr = 1.8F - 1.3F * p + i * 0.25F;
			JjkDomainGeometry.ring(vc2, ps.m_85850_().m_252922_(), 0.0F, rr - 0.04F, rr + 0.04F, 48, 6.0F, age * 0.1F, 0.6F, 0.85F, 1.0F, 0.4F + 0.5F * p);
			ps.m_85849_();
		}
		bs.m_109912_(rt2);
	}

	private void drawShockRing(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainType type, float age) {
		// The window runs from castTicks to castTicks plus expandTicks plus 25. With castTicks 40
		// and expandTicks 20, it covers ages 40 to 85.
		float span = type.expandTicks + 25.0F;
		if (age < type.castTicks || age > type.castTicks + span)
			return;
		float p = (age - type.castTicks) / span;
		float inv = 1.0F - p;
		// Cubic ease-out that is fast at first, then slows: at p = 0.5, inv = 0.5 and eased =
		// 0.875.
		float eased = 1.0F - inv * inv * inv;
		// The ring grows from 8% to 138% of maxRadius, overshooting the dome. Its width shrinks
		// from 6.2 to 1.2, and alpha falls as inv squared from 0.9 to 0.
		float ringR = type.maxRadius * (0.08F + 1.3F * eased);
		float width = 1.2F + 5.0F * inv;
		float a = inv * inv * 0.9F;
		RenderType rt = JjkDomainRenderTypes.additive(streams);
		VertexConsumer vc = bs.m_6299_(rt);
		Matrix4f m = ps.m_85850_().m_252922_();
		JjkDomainGeometry.ring(vc, m, -0.97F, ringR - width, ringR, 96, ringR * 0.5F, age * 0.05F, 0.75F, 0.9F, 1.0F, a);
		// The second ring sits at 78% of the outer ring's radius with half the width and half the
		// alpha, and its texture scrolls the other way.
		JjkDomainGeometry.ring(vc, m, -0.96F, ringR * 0.78F - width * 0.5F, ringR * 0.78F, 96, ringR * 0.4F, -age * 0.05F, 0.6F, 0.8F, 1.0F, a * 0.5F);
		bs.m_109912_(rt);
	}

	private void drawInterior(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainType type, float age, float r) {
		JjkSkyData sk = sky();
		// Worked example: at r equal to 0.8 of maxRadius, fade = (0.8 − 0.6) / 0.4 = 0.5, reaching
		// 1 at full radius.
		float fade = Mth.m_14036_((r / type.maxRadius - 0.6F) / 0.4F, 0.0F, 1.0F); // cosmos fades in above 60% radius

		// nebula shell just inside the dome
		RenderType rtN = JjkDomainRenderTypes.additive(nebula);
		VertexConsumer vcN = bs.m_6299_(rtN);

		ps.m_85836_();
		// The nebula is tilted 18 degrees and spins at 0.03 degrees per tick, three times the
		// dome's rate.
		ps.m_252781_(Axis.f_252529_.m_252977_(18.0F));
		ps.m_252781_(Axis.f_252436_.m_252977_(age * 0.03F));
		JjkDomainGeometry.sphere(vcN, ps.m_85850_().m_252922_(), r * 0.995F, 24, 48, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.95F * fade);
		ps.m_85849_();
		bs.m_109912_(rtN);

		// galaxy sprites on a slowly rotating far shell
		ps.m_85836_();
		ps.m_252781_(Axis.f_252436_.m_252977_(age * 0.02F));
		// Galaxies and stars share this rotated matrix, so they turn together, and the pose is
		// popped only after both batches.
		Matrix4f ms = ps.m_85850_().m_252922_();

		RenderType rtG = JjkDomainRenderTypes.additive(galaxy);
		VertexConsumer vcG = bs.m_6299_(rtG);

		for (JjkSkyData.Galaxy g : sk.galaxies) {
			// Positions are unit directions scaled by the radius, and sizes are fractions of it,
			// so the sky grows with the dome.
			float dist = r * 0.99F, hs = g.size * r;
			JjkDomainGeometry.sprite(vcG, ms, g.dx * dist, g.dy * dist, g.dz * dist,
					g.rx, g.ry, g.rz, g.ux, g.uy, g.uz, hs, hs, g.r, g.g, g.b, 0.85F * fade);
		}
		bs.m_109912_(rtG);

		// stars on a far shell with per-star twinkle
		RenderType rtS = JjkDomainRenderTypes.additive(star);
		VertexConsumer vcS = bs.m_6299_(rtS);
		for (JjkSkyData.Star s : sk.stars) {
			// Stars sit at 98.5% of the radius, just inside the galaxies at 99%.
			float dist = r * 0.985F, hs = s.size * r;
			// Brightness swings between 0.3 and 1.0 times fade, with each star using its own speed
			// and phase.
			float tw = (0.65F + 0.35F * Mth.m_14031_(age * s.speed + s.phase)) * fade;
			JjkDomainGeometry.sprite(vcS, ms, s.dx * dist, s.dy * dist, s.dz * dist,
					s.rx, s.ry, s.rz, s.ux, s.uy, s.uz, hs, hs, s.r, s.g, s.b, tw);
		}
		bs.m_109912_(rtS);
		ps.m_85849_();

		// black hole at a fixed sky direction, translucent
		if (blackHole != null) {
			RenderType rtB = JjkDomainRenderTypes.translucent(blackHole);
			VertexConsumer vcB = bs.m_6299_(rtB);
			// Converts angles in radians to a direction, with elevation up from horizontal and
			// azimuth around Y. The defaults 0.32 and 0.6 give about (0.78, 0.31, 0.54).
			double dx = Math.cos(blackHoleElevation) * Math.cos(blackHoleAzimuth);
			double dy = Math.sin(blackHoleElevation);
			double dz = Math.cos(blackHoleElevation) * Math.sin(blackHoleAzimuth);
			// Yields the sprite's right and up vectors as six floats, in the order the sprite call
			// takes them.
			float[] b = JjkSkyData.basis(dx, dy, dz);
			float dist = r * 0.98F, hs = blackHoleSize * r;
			// Uses the pose after the star pop, so the black hole does not turn with the stars.
			JjkDomainGeometry.sprite(vcB, ps.m_85850_().m_252922_(), (float) dx * dist, (float) dy * dist, (float) dz * dist,
					b[0], b[1], b[2], b[3], b[4], b[5], hs, hs, 1.0F, 1.0F, 1.0F, fade);
			bs.m_109912_(rtB);
		}

		// ribbons + floor grid drawn last
		RenderType rtR = JjkDomainRenderTypes.additive(streams);
		VertexConsumer vcR = bs.m_6299_(rtR);
		// Ribbons and the grid use the unrotated pose.
		Matrix4f m = ps.m_85850_().m_252922_();
		for (JjkSkyData.Ribbon rb : sk.ribbons)
			JjkDomainGeometry.ribbon(vcR, m, rb, r, age, fade);
		if (floorGrid)
			JjkDomainGeometry.floorGrid(vcR, m, r, FLOOR_Y, age, fade);
		bs.m_109912_(rtR);
	}

	private void drawExterior(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainType type, float age, float r) {
		// The outside dome uses the outer dome render type at full radius, with the same spin as
		// the early shell.
		RenderType rtD = JjkDomainRenderTypes.domeOuter(base);
		VertexConsumer vcD = bs.m_6299_(rtD);
		ps.m_85836_();
		ps.m_252781_(Axis.f_252436_.m_252977_(age * 0.01F));
		JjkDomainGeometry.sphere(vcD, ps.m_85850_().m_252922_(), r, 24, 48, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F);
		ps.m_85849_();
		bs.m_109912_(rtD);

		RenderType rtN = JjkDomainRenderTypes.additive(nebula);
		VertexConsumer vcN = bs.m_6299_(rtN);
		ps.m_85836_();
		ps.m_252781_(Axis.f_252436_.m_252977_(age * 0.03F));
		// The nebula sits 0.3% outside the dome so it layers over it.
		JjkDomainGeometry.sphere(vcN, ps.m_85850_().m_252922_(), r * 1.003F, 24, 48, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.9F);
		ps.m_85849_();
		bs.m_109912_(rtN);

		// afterExpand rises from 0 to 1 over the 25 ticks after expansion ends. Glow eases from 1
		// down to a pulse between 0.14 and 0.30, and stays at 1 before expandEnd.
		float afterExpand = Mth.m_14036_((age - type.expandEnd()) / 25.0F, 0.0F, 1.0F);
		float baseGlow = 0.22F + 0.08F * Mth.m_14031_(age * 0.1F);
		float glow = Mth.m_14179_(afterExpand, 1.0F, baseGlow);
		// During collapse the glow climbs from the pulse back to 1 over collapseTicks, replacing
		// the value above.
		if (age > type.collapseStart()) {
			glow = Mth.m_14179_(Mth.m_14036_((age - type.collapseStart()) / (float) type.collapseTicks, 0.0F, 1.0F), baseGlow, 1.0F);
		}
		RenderType rtC = JjkDomainRenderTypes.additive(cracks);
		VertexConsumer vcC = bs.m_6299_(rtC);
		Matrix4f m = ps.m_85850_().m_252922_();
		// Two crack layers, at 100.6% and 103% of the radius, scroll in opposite directions, with
		// the outer one at 35% of the glow.
		JjkDomainGeometry.sphere(vcC, m, r * 1.006F, 36, 72, 6.0F, 3.0F, age * 0.002F, 0.0F, 0.55F, 0.78F, 1.0F, glow);
		JjkDomainGeometry.sphere(vcC, m, r * 1.03F, 24, 48, 3.0F, 1.5F, -age * 0.004F, 0.0F, 0.4F, 0.6F, 1.0F, glow * 0.35F);

		float span = type.expandTicks + 25.0F;
		// Uses the shock ring's window and easing: a flash shell grows from maxRadius to 1.7 times
		// it while alpha falls from 0.5 to 0.
		if (age >= type.castTicks && age <= type.castTicks + span) {
			float p = (age - type.castTicks) / span;
			float inv = 1.0F - p;
			float eased = 1.0F - inv * inv * inv;
			JjkDomainGeometry.sphere(vcC, m, type.maxRadius * (1.0F + 0.7F * eased), 24, 48, 4.0F, 2.0F, age * 0.01F, 0.0F, 0.7F, 0.85F, 1.0F, inv * inv * 0.5F);
		}
		bs.m_109912_(rtC);
	}

	/**
	 * Sends count particles from the centre in directions spread evenly over a sphere. u is the
	 * height in −1..1 and s the matching horizontal radius, so s² + u² = 1 and each velocity's
	 * length equals sp.
	 */
	private static void burst(ClientLevel lv, Vec3 c, int count, double speedMin, double speedMax) {
		RandomSource rnd = lv.f_46441_;
		for (int i = 0; i < count; i++) {
			double u = rnd.m_188500_() * 2.0 - 1.0;
			double th = rnd.m_188500_() * Math.PI * 2.0;
			double s = Math.sqrt(1.0 - u * u);
			double sp = speedMin + rnd.m_188500_() * (speedMax - speedMin);
			lv.m_7106_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_,
					s * Math.cos(th) * sp, u * sp, s * Math.sin(th) * sp);
		}
	}

	@Override
	public void tickParticles(ClientLevel lv, JjkDomainEntity d, JjkDomainType t, float r, boolean localIn, LocalPlayer p) {
		RandomSource rnd = lv.f_46441_;
		// Uses the whole-tick age, so each equality test below fires on exactly one tick.
		int age = d.f_19797_;
		Vec3 c = d.m_20182_();
		double floor = c.f_82480_ + FLOOR_Y;

		if (age < t.castTicks) {
			float pr = (float) age / (float) t.castTicks;
			// The spawn circle shrinks from 4.5 at age 0 to 0.5 at castTicks, and particles drift
			// toward the centre at 10% of their offset horizontally.
			double rad = 4.0 * (1.0 - pr) + 0.5;
			for (int i = 0; i < 5; i++) {
				double a = rnd.m_188500_() * Math.PI * 2.0;
				double x = c.f_82479_ + Math.cos(a) * rad;
				double z = c.f_82481_ + Math.sin(a) * rad;
				double y = c.f_82480_ + (rnd.m_188500_() - 0.4) * 2.4;
				lv.m_7106_(ParticleTypes.f_123810_, x, y, z, (c.f_82479_ - x) * 0.1, (c.f_82480_ - y) * 0.04, (c.f_82481_ - z) * 0.1);
			}
			// Adds one extra particle near the centre on every third tick.
			if (age % 3 == 0)
				lv.m_7106_(ParticleTypes.f_175830_, c.f_82479_ + (rnd.m_188500_() - 0.5), c.f_82480_ + (rnd.m_188500_() - 0.5), c.f_82481_ + (rnd.m_188500_() - 0.5), 0.0, 0.0, 0.0);
		}
		// A single flash and a burst of 80 fire on the tick casting completes.
		if (age == t.castTicks) {
			lv.m_7106_(ParticleTypes.f_235902_, c.f_82479_, c.f_82480_, c.f_82481_, 0.0, 0.0, 0.0);
			burst(lv, c, 80, 0.2, 0.9);
		}
		// Through expansion plus 4 ticks, 36 particles per tick appear on the current radius just
		// above floor height, moving outward.
		if (age >= t.castTicks && age <= t.expandEnd() + 4) {
			for (int i = 0; i < 36; i++) {
				double a = rnd.m_188500_() * Math.PI * 2.0;
				double cs = Math.cos(a), sn = Math.sin(a);
				lv.m_7106_(ParticleTypes.f_123810_, c.f_82479_ + cs * r, floor + 0.1 + rnd.m_188500_() * 0.3, c.f_82481_ + sn * r, cs * 0.15, 0.04 + rnd.m_188500_() * 0.06, sn * 0.15);
			}
		}
		// Ambient particles around the local player appear only while the player is inside and the
		// domain is fully open.
		if (localIn && age > t.expandEnd() && age < t.collapseStart()) {
			for (int i = 0; i < 3; i++) {
				lv.m_7106_(ParticleTypes.f_123810_, p.m_20185_() + (rnd.m_188500_() - 0.5) * 24.0,
						p.m_20186_() + (rnd.m_188500_() - 0.3) * 12.0,
						p.m_20189_() + (rnd.m_188500_() - 0.5) * 24.0,
						(rnd.m_188500_() - 0.5) * 0.01, (rnd.m_188500_() - 0.5) * 0.01, (rnd.m_188500_() - 0.5) * 0.01);
			}
		}
		// A final flash and a burst of 160 fire two ticks before the collapse span ends.
		if (age == t.collapseStart() + t.collapseTicks - 2) {
			lv.m_7106_(ParticleTypes.f_235902_, c.f_82479_, c.f_82480_, c.f_82481_, 0.0, 0.0, 0.0);
			burst(lv, c, 160, 0.4, 1.2);
		}
	}
}
