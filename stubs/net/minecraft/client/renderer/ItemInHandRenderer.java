// Stand-in for Minecraft: renders held items and the bare arm in first person.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class ItemInHandRenderer {
	private final Minecraft f_109299_;

	public ItemInHandRenderer(Minecraft mc) {
		this.f_109299_ = mc;
	}

	public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers, int light) {
		if (!stack.m_41619_())
			f_109299_.m_91291_().m_269491_(entity, stack, context, leftHand, poseStack, buffers, entity.m_9236_(), light, OverlayTexture.f_118083_, entity.m_19879_() + context.ordinal());
	}

	void drawArm(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player, boolean right) {
		// Draws the arm with the pose stack untouched. Minecraft first moves and rotates it into
		// the first-person arm position.
		EntityRenderer<? super AbstractClientPlayer> r = f_109299_.m_91290_().m_114382_(player);
		if (r instanceof PlayerRenderer pr) {
			if (right)
				pr.m_117770_(poseStack, buffers, light, player);
			else
				pr.m_117813_(poseStack, buffers, light, player);
		}
	}
}
