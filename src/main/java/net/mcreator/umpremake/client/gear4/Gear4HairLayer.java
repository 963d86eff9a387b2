package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Luffy's gear-4 hair: a black cap over the skull, a dome of tufts spread over
 * the head with a golden-angle spiral (thinned out in front of the face), and
 * a few longer crest locks on top. Every piece grows in over its own stage of
 * the transformation and sways slowly with the entity's age.
 */
@OnlyIn(Dist.CLIENT)
public class Gear4HairLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final ResourceLocation CAP = new ResourceLocation("umpremake", "textures/entity/gear4/hair_cap_black.png");
	private static final ResourceLocation SPIKE = new ResourceLocation("umpremake", "textures/entity/gear4/hair_spike.png");

	/** The crest locks (x, y, z, lean x, lean y, lean z, height, width in
	 * model pixels). */
	private static final float[][] CREST = {
		{0, -8.4f, 1.5f, 0, -1f, 0.35f, 11f, 7.5f},
		{0, -8.2f, 4.0f, 0, -0.75f, 0.85f, 11f, 7.5f},
		{2.8f, -8.4f, 0.5f, 0.45f, -1f, 0.3f, 10f, 7.0f},
		{-2.8f, -8.4f, 0.5f, -0.45f, -1f, 0.3f, 10f, 7.0f},
		{4.4f, -7.0f, 2.5f, 1.0f, -0.7f, 0.5f, 9f, 6.5f},
		{-4.4f, -7.0f, 2.5f, -1.0f, -0.7f, 0.5f, 9f, 6.5f},
		{0, -8.6f, -1.8f, 0, -1f, -0.1f, 8f, 6.5f},
	};

	public Gear4HairLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing,
			float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
		float prog = Gear4Look.visual(p, pt);
		if (p.m_5833_() || p.m_20145_() || prog <= 0f)
			return; // hidden player or not transformed → nothing to draw
		Gear4Debug.dump("hair", p, prog);
		boolean anim = prog < 1f;
		// A light floor of 9 keeps the hair from going fully dark.
		int l = Math.max(light, LightTexture.m_109885_(9, 9));
		float t = age * 0.06f; // slow sway tempo
		ps.m_85836_();
		// Scale and pose are pushed before try, so the finally pop always matches them.
		m_117386_().f_102808_.m_104299_(ps); // head part: y-down, scalp at y=-8
		ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
		try {
			// ── THE CAP: black boxes over the crown, the back and both sides;
			// the front is left open for the face. ──
			float capQ = Gear4Prim.stage(prog, 0f, 0.30f);
			if (capQ > 0f) {
				VertexConsumer cap = buf.m_6299_(Gear4Prim.rt(CAP, anim));
				Gear4Prim.alpha = capQ;
				final float u0 = 1f;
				// crown, back, left and right panels
				Gear4Prim.box(ps, cap, -4.5f, -8.90f, -4.50f, 4.5f, -6.30f, 4.5f, u0, u0, u0, 1f, l);
				Gear4Prim.box(ps, cap, -4.5f, -8.90f, 3.3f, 4.5f, -0.8f, 4.60f, u0, u0, u0, 1f, l);
				Gear4Prim.box(ps, cap, -4.60f, -8.90f, -1.20f, -3.4f, -2.8f, 4.6f, u0, u0, u0, 1f, l);
				Gear4Prim.box(ps, cap, 3.4f, -8.90f, -1.20f, 4.60f, -2.8f, 4.6f, u0, u0, u0, 1f, l);
			}

			// ── THE DOME: tufts spread over the head on a golden-angle spiral,
			// each growing in a little later than the one before. Tufts low in
			// front of the face are skipped; the remaining front ones are short. ──
			VertexConsumer sp = buf.m_6299_(Gear4Prim.rt(SPIKE, anim));
			// 30 tufts; k runs 1/60..59/60 and up from about 0.98 to -0.13, so the spiral ends
			// just below the head's equator.
			int n = 30;
			for (int i = 0; i < n; i++) {
				float k = (i + 0.5f) / n;
				float up = 1f - 1.15f * k; // from the crown down past the equator
				// The max(0, …) clamp keeps sqrt off negatives from rounding.
				float rad = Mth.m_14116_(Math.max(0f, 1f - up * up)); // horizontal ring radius
				float th = i * 2.39996f; // golden angle, so neighbours never stack
				float dx = Mth.m_14089_(th) * rad, dy = -up, dz = Mth.m_14031_(th) * rad;
				// The front region is -z on the head, where the face is.
				boolean front = dz < -0.35f;
				// no tufts low in front of the face
				if (front && dy > -0.60f)
					continue;
				// Tuft i starts at 0.05+0.2i/30 and ends 0.25 later; the last starts near 0.243.
				float q = Gear4Prim.stage(prog, 0.05f + 0.20f * i / n, 0.30f + 0.20f * i / n);
				if (q <= 0f)
					continue;
				// root on the scalp, lean outward from the head with a slow wobble
				float px = dx * 4.4f, py = -4.0f + dy * 4.6f, pz = dz * 4.4f;
				float gx = dx * 1.15f + (float) Mth.m_14031_(t * 1.6f + i) * 0.12f; // lean + wobble
				float gy = dy - 0.55f + (float) Mth.m_14089_(t * 1.3f + i * 1.7f) * 0.10f;
				float gz = dz + 0.20f;
				// Crown tufts with up above 0.6 gain 2 pixels, and back tufts with dz above 0.3
				// gain 1.5.
				float h = 6.0f + 2.0f * (float) Mth.m_14031_(i * 1.9f)
					+ (up > 0.60f ? 2.0f : 0f) + (dz > 0.30f ? 1.5f : 0f);
				float w = 5.6f + 1.0f * (float) Mth.m_14089_(i * 2.7f);
				h *= 0.85f;
				w *= 0.9f;
				// Front tufts replace the computed size, so their length does not vary.
				if (front) { // short tufts in front
					h = 3.6f;
					w = 4.2f;
					gz -= 0.5f;
				}
				Gear4Prim.alpha = q;
				// Size scales with q, so tufts both fade in and grow.
				Gear4Prim.tuft(ps, sp, px, py, pz, gx, gy, gz, h * q, w * q, i * 0.9f, i & 3, 1f, l);
			}
			// ── The crest locks on top ──
			for (int j = 0; j < CREST.length; j++) {
				float[] c = CREST[j];
				// Each lock starts 0.03 later; the last, j=6, runs 0.43..0.68.
				float q = Gear4Prim.stage(prog, 0.25f + j * 0.03f, 0.50f + j * 0.03f);
				if (q <= 0f)
					continue;
				float sway = (float) Mth.m_14031_(t * 1.5f + j) * 0.15f;
				Gear4Prim.alpha = q;
				// Sway is added to both x and z lean so locks rock diagonally.
				Gear4Prim.tuft(ps, sp, c[0], c[1], c[2], c[3] + sway, c[4], c[5] + sway, c[6] * 0.85f * q, c[7] * 0.9f * q, j * 1.3f, (j + 1) & 3, 1f, l);
			}
		} finally {
			Gear4Prim.alpha = 1f;
			ps.m_85849_();
		}
	}
}
