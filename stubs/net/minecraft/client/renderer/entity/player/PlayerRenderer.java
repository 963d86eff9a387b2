// Stand-in for Minecraft: the player renderer; posts the Forge RenderPlayerEvent hooks and draws arms in first person.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
		super(context, new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim), 0.5F);
		// Only the armor layer is added in this stub, whereas Minecraft's player renderer also
		// adds held-item, cape, elytra, arrow, custom-head and other layers.
		m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)), new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
	}

	public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
		if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, buffers, light)))
			return;
		PlayerModel<AbstractClientPlayer> model = m_7200_();
		// Every part is shown here whatever the skin customization or spectator mode, while
		// Minecraft hides the disabled overlay parts and shows only the head for spectators.
		model.m_8009_(true);
		model.f_102817_ = player.m_6047_();
		super.m_7392_(player, yaw, partialTick, poseStack, buffers, light);
		MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, poseStack, buffers, light));
	}

	public ResourceLocation m_5478_(AbstractClientPlayer player) {
		return player.m_108560_();
	}

	public void m_117770_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
		drawArm(poseStack, buffers, light, player, m_7200_().f_102811_, m_7200_().f_103375_);
	}

	public void m_117813_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
		drawArm(poseStack, buffers, light, player, m_7200_().f_102812_, m_7200_().f_103374_);
	}

	private void drawArm(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
		PlayerModel<AbstractClientPlayer> model = m_7200_();
		model.f_102608_ = 0.0F;
		model.f_102817_ = false;
		model.f_102818_ = 0.0F;
		model.m_6973_(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
		arm.f_104203_ = 0.0F;
		arm.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110452_(player.m_108560_())), light, OverlayTexture.f_118083_);
		sleeve.f_104203_ = 0.0F;
		sleeve.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), light, OverlayTexture.f_118083_);
	}
}
