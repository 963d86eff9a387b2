/*
 * Draws the entity as a group of block states from its block list, each moved by its own offset
 * from the entity origin, with no entity model. Blocks whose render shape is invisible are
 * skipped.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.mcreator.umpremake.entity.WaxChampionEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;

/**
 * <b>Wax Champion Renderer</b>
 * <p>Renderuje bloki z listy getBlocksList() jako osobne BlockState
 * rendery, każdy przesunięty o swój offset. Bez modelu entity.
 */
public class WaxChampionRenderer extends EntityRenderer<WaxChampionEntity> {

	private final BlockRenderDispatcher blockRenderer;

	public WaxChampionRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.blockRenderer = context.m_234597_();
		// Shadow radius for this entity.
		this.f_114477_ = 1.2f;
	}

	@Override
	public void m_7392_(WaxChampionEntity entity, float entityYaw, float partialTicks,
						PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// The base renderer runs before the blocks, so its own drawing, such as a name tag, still
		// happens.
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);

		List<WaxChampionEntity.BlockSnapshot> blocks = entity.getBlocksList();
		// A null or empty list draws nothing.
		if (blocks != null && !blocks.isEmpty()) {
			for (var b : blocks) {
				// Each push/pop pair keeps the offsets independent: offsets (1,0,0) and (0,1,0)
				// place blocks at those spots, not at (1,1,0).
				poseStack.m_85836_();
				poseStack.m_85837_(b.ox(), b.oy(), b.oz());
				// An invisible block is skipped, but the stack is still popped, so later blocks
				// stay aligned.
				if (b.state().m_60799_() != RenderShape.INVISIBLE) {
					this.blockRenderer.m_110912_(b.state(), poseStack, bufferSource,
							packedLight, OverlayTexture.f_118083_);
				}
				poseStack.m_85849_();
			}
		}
	}

	@Override
	public ResourceLocation m_5478_(WaxChampionEntity entity) {
		return new ResourceLocation("textures/block/stone.png");
	}
}
