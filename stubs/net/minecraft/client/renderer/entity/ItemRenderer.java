// Stand-in for Minecraft: renders item stacks (an item's custom renderer, else one quad per stack into the asked buffer).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.joml.Matrix4f;

public class ItemRenderer {
	public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
		// No model is looked up: the result only answers whether it is 3D in the GUI (true just
		// for block items), and level, entity and seed are ignored.
		boolean gui3d = stack.m_41720_() instanceof BlockItem;
		return () -> gui3d;
	}

	public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
		m_269491_(null, stack, context, false, poseStack, buffers, level, light, overlay, seed);
	}

	public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
		if (stack.m_41619_())
			return;
		BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
		if (custom != null) {
			custom.m_108829_(stack, context, poseStack, buffers, light, overlay);
			return;
		}
		VertexConsumer vc = buffers.m_6299_(RenderType.m_110452_(TextureAtlas.f_118259_));
		Matrix4f m = poseStack.m_85850_().m_252922_();
		for (int i = 0; i < 4; i++)
			vc.m_252986_(m, i & 1, i >> 1, 0).m_6122_(255, 255, 255, 255).m_7421_(i & 1, i >> 1).m_86008_(overlay).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
	}
}
