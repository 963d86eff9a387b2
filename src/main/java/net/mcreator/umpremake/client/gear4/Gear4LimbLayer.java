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
 * Luffy's gear-4 limb coating: a textured box around each arm and leg,
 * attached to the model part so it follows every pose. The coat grows down
 * the limb with its stage of the transformation, arms before legs, and arms
 * are skipped while {@link Gear4Arms#hidden} says they are hidden.
 */
@OnlyIn(Dist.CLIENT)
public class Gear4LimbLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final ResourceLocation LIMB = new ResourceLocation("umpremake", "textures/entity/gear4/limb_armament.png");
	/** Gap between the limb surface and the coat, in model pixels. */
	private static final float PAD = 0.35f;
	/** Local y-down model pixels where the arm and leg coats start. */
	private static final float ARM_START = 3.2f;
	private static final float LEG_START = 7.8f;

	public Gear4LimbLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing,
			float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
		float prog = Gear4Look.visual(p, pt);
		if (p.m_5833_() || p.m_20145_() || prog <= 0f)
			return; // hidden player or not transformed → nothing to draw
		Gear4Debug.dump("limb", p, prog);
		boolean anim = prog < 1f;
		// Arms run 0.15..0.55 and legs 0.25..0.65, so the arms lead by 0.1.
		float qA = Gear4Prim.stage(prog, 0.15f, 0.55f); // arms first
		float qL = Gear4Prim.stage(prog, 0.25f, 0.65f); // legs follow
		VertexConsumer vc = buf.m_6299_(Gear4Prim.rt(LIMB, anim));
		int l = Math.max(light, LightTexture.m_109885_(10, 10));
		try {
			// each arm is coated only while it is shown
			if (!Gear4Arms.hidden(p, true, m_117386_().f_102811_))
				coat(ps, vc, m_117386_().f_102811_, -1f, ARM_START, 10.4f, -2f, qA, l);
			if (!Gear4Arms.hidden(p, false, m_117386_().f_102812_))
				coat(ps, vc, m_117386_().f_102812_, 1f, ARM_START, 10.4f, -2f, qA, l);
			// Legs use top 0, so at full growth V spans 7.8/12 = 0.65 to 12.4/12, clamped to 1.
			coat(ps, vc, m_117386_().f_102813_, 0f, LEG_START, 12.4f, 0f, qL, l);
			coat(ps, vc, m_117386_().f_102814_, 0f, LEG_START, 12.4f, 0f, qL, l);
		} finally {
			// Resets the shared alpha that coat leaves at q.
			Gear4Prim.alpha = 1f;
		}
	}

	/**
	 * Coat one limb from y0 down towards y1 (grown by q), mapping the texture's
	 * V over 12 pixels measured from {@code top}.
	 */
	private static void coat(PoseStack ps, VertexConsumer vc, ModelPart part, float cx, float y0, float y1, float top,
			float q, int l) {
		if (q <= 0f)
			return;
		// The coat grows only its bottom edge: at q 0.5 an arm reaches 3.2+7.2*0.5 = 6.8.
		float ye = y0 + (y1 - y0) * q;
		// V is clamped so coats longer than 12 pixels past top don't sample outside the texture.
		float v0 = Mth.m_14036_((y0 - top) / 12f, 0f, 1f);
		float v1 = Mth.m_14036_((ye - top) / 12f, 0f, 1f);
		ps.m_85836_();
		part.m_104299_(ps);
		ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
		Gear4Prim.alpha = q;
		// A half-width of 2.35 pixels around the limb centre.
		float h = 2.35f;
		Gear4Prim.vbox(ps, vc, cx - h, y0, -h, cx + h, ye, h, v0, v1, 1f, 1f, 1f, 1f, l);
		ps.m_85849_();
	}
}
