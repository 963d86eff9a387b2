// Stand-in for Minecraft: renders single block states (emits one quad per block into the buffer).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;

public class BlockRenderDispatcher {
	public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
		// The block state is ignored, so every state gives the same quad.
		VertexConsumer vc = buffers.m_6299_(RenderType.m_110452_(TextureAtlas.f_118259_));
		Matrix4f m = poseStack.m_85850_().m_252922_();
		for (int i = 0; i < 4; i++)
			vc.m_252986_(m, i & 1, 1, i >> 1).m_6122_(255, 255, 255, 255).m_7421_(0, 0).m_86008_(overlay).m_85969_(light).m_5601_(0, 1, 0).m_5752_();
	}
}
