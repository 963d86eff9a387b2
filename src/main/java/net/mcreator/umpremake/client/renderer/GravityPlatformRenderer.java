/*
 * Draws a gravity platform entity as ordinary block models, tilted as one piece by the two tilt
 * values synced in the entity's data. When the entity holds captured blocks, each one is drawn at
 * its stored offset. With no blocks, a placeholder disc of grass over dirt is drawn instead. Each
 * block gets its own pushed pose, so its transforms never carry over to the next block.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class GravityPlatformRenderer extends EntityRenderer<GravityPlatformEntity> {

	private final BlockRenderDispatcher blockRenderer;

	public GravityPlatformRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.blockRenderer = context.m_234597_();
		this.f_114477_ = 1.5F;
	}

	@Override
	public void m_7392_(GravityPlatformEntity entity, float yaw, float partialTick,
	                   PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
		// Tilt is read from the synced entity data on every frame, so the drawn angle follows the
		// values the server sends.
		float tiltX = entity.m_20088_().m_135370_(GravityPlatformEntity.TILT_X);
		float tiltZ = entity.m_20088_().m_135370_(GravityPlatformEntity.TILT_Z);

		if (entity.hasBlocks()) {
			for (BlockPhysicsEntity.BlockData data : entity.getBlocks()) {
				BlockState state = data.state;
				// Block states with an invisible render shape have no model to draw, so they are
				// skipped.
				if (state.m_60799_() == RenderShape.INVISIBLE) continue;
				poseStack.m_85836_();
				// Rotation is applied before the offset translation, so the whole platform turns
				// about the entity origin instead of each block turning about its own centre.
				poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltX));
				poseStack.m_252781_(Axis.f_252403_.m_252977_(tiltZ));
				poseStack.m_85837_(data.offset.f_82479_, data.offset.f_82480_, data.offset.f_82481_);
				// Block models span 0 to 1 from their corner, so shifting by half a block centres
				// each model on its offset.
				poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
				blockRenderer.m_110912_(state, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
				poseStack.m_85849_();
			}
		} else {
			// No captured blocks: draw a default grass disc with dirt underneath
			BlockState top = Blocks.f_50440_.m_49966_();
			BlockState under = Blocks.f_50493_.m_49966_();
			float radius = 3.0F;
			for (int gx = -(int) Math.ceil(radius); gx <= (int) Math.ceil(radius); gx++) {
				for (int gz = -(int) Math.ceil(radius); gz <= (int) Math.ceil(radius); gz++) {
					// Keeps only columns inside the circle. With radius 3 the loops run from -3 to
					// 3: (3,0) passes because 9 <= 9, while (2,3) fails because 13 > 9, which
					// leaves 29 columns.
					if (gx * gx + gz * gz > radius * radius) continue;
					poseStack.m_85836_();
					poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltX));
					poseStack.m_252781_(Axis.f_252403_.m_252977_(tiltZ));
					poseStack.m_252880_(gx, 0.0F, gz);
					poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
					blockRenderer.m_110912_(top, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
					poseStack.m_85849_();

					poseStack.m_85836_();
					poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltX));
					poseStack.m_252781_(Axis.f_252403_.m_252977_(tiltZ));
					// The dirt sits one block below the grass under the same tilt, so it stays
					// beneath its grass block when the platform leans.
					poseStack.m_85837_(gx, -1.0D, gz);
					poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
					blockRenderer.m_110912_(under, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
					poseStack.m_85849_();
				}
			}
		}
	}

	@Override
	public ResourceLocation m_5478_(GravityPlatformEntity entity) {
		return new ResourceLocation("textures/block/stone.png");
	}
}
