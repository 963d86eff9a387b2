package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** The faint blue hull aura, drawn as a slightly inflated shell over the player model. */
@OnlyIn(Dist.CLIENT)
public class Gear5AuraLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");

	public Gear5AuraLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing,
			float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
		// Nothing is drawn for spectators, invisible players or players whose cached Gear 5 flag
		// is off.
		if (p.m_5833_() || p.m_20145_() || !Gear5ClientData.isGear5(p))
			return;
		// Pulse stays in [0, 1], so alpha runs from 0.05 to 0.10 and the shell scale from 1.03 to
		// 1.045.
		float pulse = 0.5f + 0.5f * Mth.m_14031_(age * 0.35f);
		float a = 0.05f + 0.05f * pulse;
		VertexConsumer vc = buf.m_6299_(RenderType.m_110488_(WHITE));
		// Hide the head and hat parts while the shell is drawn.
		PlayerModel<AbstractClientPlayer> m = m_117386_();
		// Visibility is saved before hiding so the model is handed back exactly as it came,
		// whatever earlier layers set.
		boolean hv = m.f_102808_.f_104207_;
		boolean hh = m.f_102809_.f_104207_;
		m.f_102808_.f_104207_ = false;
		m.f_102809_.f_104207_ = false;
		// Scale the model slightly around the body centre; the scale pulses with age.
		final float S = 1.03f + 0.015f * pulse, B = 0.75f;
		for (int rep = 0; rep < 1; rep++) {
			ps.m_85836_();
			// Translating by B, scaling, then translating back grows the shell about a point 0.75
			// units down rather than the origin, so it inflates around the body instead of
			// drifting off.
			ps.m_85837_(0, B, 0);
			ps.m_85841_(S, S, S);
			ps.m_85837_(0, -B, 0);
			// Full-bright light 0xF000F0 keeps the aura the same glow in darkness and daylight.
			m_117386_().m_7695_(ps, vc, 0xF000F0, OverlayTexture.f_118083_, 0.55f, 0.75f, 1.0f, a);
			ps.m_85849_();
		}
		// Restore the head and hat visibility so later layers are unaffected.
		m.f_102808_.f_104207_ = hv;
		m.f_102809_.f_104207_ = hh;
	}
}
