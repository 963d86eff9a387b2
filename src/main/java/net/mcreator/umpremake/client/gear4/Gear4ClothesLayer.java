package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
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
 * Luffy's gear-4 clothing: an open black jacket (front panels, back, ragged
 * hem tabs and flared sleeves), the bare chest with its scar marks, the red
 * shorts with a waistband and a gold button, and frilled cuffs at the knees.
 *
 * <p>The jacket and the shorts each grow in over their own stage of the
 * transformation. Sleeves are skipped while {@link Gear4Arms#hidden} says the
 * arm is hidden, exactly like {@link Gear4LimbLayer}.</p>
 */
@OnlyIn(Dist.CLIENT)
public class Gear4ClothesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/** Solid-white mask so the vertex colors pass through untinted. */
	private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
	/** The frilled cuff texture used at the knees. */
	private static final ResourceLocation FUR = new ResourceLocation("umpremake", "textures/entity/gear4/fur_cuff.png");

	private static final float[] JACKET = {0.070f, 0.070f, 0.090f};
	private static final float[] SHORTS = {0.760f, 0.170f, 0.110f};
	private static final float[] SHORTS_D = {0.580f, 0.110f, 0.080f};
	private static final float[] SKIN = {0.950f, 0.680f, 0.480f}; // bare chest skin
	private static final float[] SKIN_D = {0.830f, 0.550f, 0.380f}; // belly shading
	private static final float[] SCAR = {0.900f, 0.470f, 0.520f}; // scar marks
	private static final float[] BUTTON = {0.970f, 0.820f, 0.120f};

	/** Per-hem-tab drop in model pixels (varied so the hem looks ragged). */
	private static final float[] HEM = {0.80f, 2.00f, 1.10f, 2.40f, 0.90f, 1.70f};

	public Gear4ClothesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing,
			float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
		float prog = Gear4Look.visual(p, pt);
		if (p.m_5833_() || p.m_20145_() || prog <= 0f)
			return; // hidden player or not transformed → nothing to draw
		Gear4Debug.dump("clothes", p, prog);
		boolean anim = prog < 1f;
		// Stages overlap: at prog 0.3 the jacket is at (0.3-0.05)/0.4 and the shorts at
		// (0.3-0.2)/0.4, assuming stage maps linearly between its bounds.
		float qJ = Gear4Prim.stage(prog, 0.05f, 0.45f); // jacket grows in first
		float qSh = Gear4Prim.stage(prog, 0.20f, 0.60f); // shorts follow
		PlayerModel<AbstractClientPlayer> m = m_117386_();
		VertexConsumer w = buf.m_6299_(Gear4Prim.rt(WHITE, anim));
		VertexConsumer fur = buf.m_6299_(Gear4Prim.rt(FUR, anim));
		// A floor of block and sky light 10 keeps the clothes from going darker than that in
		// shadow.
		int l = Math.max(light, LightTexture.m_109885_(10, 10));
		int fb = 0xF000F0;
		// The finally block resets the shared alpha so a throw here cannot leave later layers
		// drawing faded.
		try {
			// ── TORSO (body part basis, boxes in model pixels) ──
			ps.m_85836_();
			// The body basis is applied once and kept after the jacket pop, so the shorts below
			// use the same torso space.
			m.f_102810_.m_104299_(ps);
			if (qJ > 0f) {
				ps.m_85836_();
				// the jacket grows downward from the shoulders with its stage
				ps.m_85841_(1f, Math.max(qJ, 0.001f), 1f);
				// One model pixel is 1/16 of a block, so boxes are given in pixel units.
				ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
				Gear4Prim.alpha = qJ;
				torso(ps, w, l);
				ps.m_85849_();
			}
			// shorts top at the waist
			ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
			if (qSh > 0f) {
				Gear4Prim.alpha = qSh;
				cuboid(ps, w, -4.5f, 9.2f, -2.7f, 4.5f, 12.3f, 2.7f, SHORTS, l); // shorts
				cuboid(ps, w, -4.55f, 9.2f, -2.75f, 4.55f, 9.9f, 2.75f, SHORTS_D, l); // waistband
				cuboid(ps, w, -0.4f, 10.3f, -2.95f, 0.4f, 11.1f, -2.75f, BUTTON, l); // gold button
			}
			// Balances the push before the torso basis; sleeves and legs start from the
			// untransformed pose.
			ps.m_85849_();
			// ── SLEEVES: flared jacket sleeve on each visible arm ──
			if (qJ > 0f) {
				Gear4Prim.alpha = qJ;
				// The same hidden test as the limb layer, so the coat and the sleeve vanish
				// together.
				if (!Gear4Arms.hidden(p, true, m.f_102811_))
					sleeve(ps, w, m.f_102811_, -1f, qJ, l);
				if (!Gear4Arms.hidden(p, false, m.f_102812_))
					sleeve(ps, w, m.f_102812_, 1f, qJ, l);
			}
			// ── LEGS: shorts legs with frilled cuffs ──
			if (qSh > 0f) {
				Gear4Prim.alpha = qSh;
				// Both legs share the cuff texture at full-bright light fb instead of the scene
				// light.
				shorts(ps, w, fur, m.f_102813_, qSh, l, fb);
				shorts(ps, w, fur, m.f_102814_, qSh, l, fb);
			}
		} finally {
			Gear4Prim.alpha = 1f;
		}
	}

	/**
	 * The bare chest and the open jacket, in torso-local model pixels
	 * (y-down).
	 */
	private static void torso(PoseStack ps, VertexConsumer w, int l) {
		// bare chest between the open jacket fronts
		cuboid(ps, w, -2.8f, -0.2f, -2.45f, 2.8f, 9.4f, -2.30f, SKIN, l);
		// three shading bars across the belly
		for (int i = 0; i < 3; i++)
			cuboid(ps, w, -2.6f, 4.9f + i * 1.5f, -2.5f, 2.6f, 5.1f + i * 1.5f, -2.40f, SKIN_D, l);
		// centre line down the belly
		cuboid(ps, w, -0.15f, 3.9f, -2.5f, 0.15f, 9.2f, -2.40f, SKIN_D, l);
		// two mirrored diagonal rows of scar marks forming an X on the chest
		for (int i = 0; i < 9; i++) {
			// Nine steps of 0.6 in x and 0.9 in y run from (-2.4, 0.6) to (2.4, 7.8); the mirrored
			// copy at -x forms the X.
			float x = -2.40f + i * 0.60f, y = 0.60f + i * 0.90f;
			cuboid(ps, w, x - 0.65f, y - 0.65f, -2.65f, x + 0.65f, y + 0.65f, -2.5f, SCAR, l);
			cuboid(ps, w, -x - 0.65f, y - 0.65f, -2.65f, -x + 0.65f, y + 0.65f, -2.5f, SCAR, l);
		}
		// jacket panels: left + right front
		cuboid(ps, w, -5.0f, -0.5f, -2.85f, -2.8f, 8.8f, 2.85f, JACKET, l);
		// The 5.6-pixel gap between the two front panels leaves the chest open.
		cuboid(ps, w, 2.8f, -0.5f, -2.85f, 5.0f, 8.8f, 2.85f, JACKET, l);
		// jacket back
		cuboid(ps, w, -5.0f, -0.5f, 1.70f, 5.0f, 8.8f, 2.85f, JACKET, l);
		// ragged hem tabs along the bottom of each front panel
		for (int i = 0; i < 3; i++) {
			float len = HEM[i];
			// Tabs step 0.73 pixels apart; the left front uses HEM[0..2] and the right front uses
			// HEM[3..5].
			cuboid(ps, w, -5.0f + i * 0.73f, 8.8f, -2.85f, -4.3f + i * 0.73f, 8.8f + len, -2.20f, JACKET, l); // front-left
			cuboid(ps, w, 2.8f + i * 0.73f, 8.8f, -2.85f, 3.5f + i * 0.73f, 8.8f + HEM[i + 3], -2.20f, JACKET, l); // front-right
		}
		// Eleven back tabs cycle through the six HEM drops with i % 6.
		for (int i = 0; i < 11; i++)
			cuboid(ps, w, -5.0f + i * 0.91f, 8.8f, 1.70f, -4.1f + i * 0.91f, 8.8f + HEM[i % 6], 2.85f, JACKET, l); // back hem
		// jacket pieces over each shoulder
		cuboid(ps, w, -4.40f, -1.8f, -1.40f, -2.6f, 0.4f, 2.40f, JACKET, l);
		cuboid(ps, w, 2.6f, -1.8f, -1.4f, 4.4f, 0.4f, 2.4f, JACKET, l);
	}

	/** One flared jacket sleeve + hanging tabs, in arm-local model pixels. */
	private static void sleeve(PoseStack ps, VertexConsumer w, ModelPart arm, float cx, float q, int l) {
		ps.m_85836_();
		arm.m_104299_(ps); // y grows down the arm
		ps.m_85841_(1f, Math.max(q, 0.001f), 1f);
		ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
		// the sleeve body around the upper arm
		cuboid(ps, w, cx - 2.7f, -2.7f, -2.7f, cx + 2.7f, 3.0f, 2.7f, JACKET, l);
		// four hanging tabs at the open cuff
		for (int k = 0; k < 4; k++) {
			// Quarter-turn steps offset by 0.6 rad place the four tabs around the cuff, away from
			// the axes.
			float a = k * 1.5707964f + 0.6f;
			float px = cx + (float) Mth.m_14089_(a) * 2.2f, pz = (float) Mth.m_14031_(a) * 2.2f;
			// HEM[1..4] are reused at 70% length for the sleeve tabs.
			float len = HEM[k + 1] * 0.7f;
			cuboid(ps, w, px - 0.9f, 3.0f, pz - 0.9f, px + 0.9f, 3.0f + len, pz + 0.9f, JACKET, l);
		}
		ps.m_85849_();
	}

	/** One shorts leg with a darker hem band and the frilled cuff at the knee. */
	private static void shorts(PoseStack ps, VertexConsumer w, VertexConsumer fur, ModelPart leg, float q, int l,
			int fb) {
		ps.m_85836_();
		leg.m_104299_(ps);
		// Legs grow down from the hip with their stage, like the sleeves.
		ps.m_85841_(1f, Math.max(q, 0.001f), 1f);
		ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
		cuboid(ps, w, -2.95f, -0.5f, -2.95f, 2.95f, 6.8f, 2.95f, SHORTS, l);
		cuboid(ps, w, -3.0f, 5.6f, -3.0f, 3.0f, 6.8f, 3.0f, SHORTS_D, l); // darker hem band above the cuff
		// The ring is drawn with fur at full-bright fb, not the shared light l.
		Gear4Prim.ruffleRing(ps, fur, 0f, 0f, 3.6f, 3.6f, 5.2f, 9.0f, fb); // frilled cuff at the knee
		ps.m_85849_();
	}

	private static void cuboid(PoseStack ps, VertexConsumer vc, float x0, float y0, float z0, float x1, float y1,
			float z1, float[] c, int l) {
		Gear4Prim.box(ps, vc, x0, y0, z0, x1, y1, z1, c[0], c[1], c[2], 1f, l);
	}
}
