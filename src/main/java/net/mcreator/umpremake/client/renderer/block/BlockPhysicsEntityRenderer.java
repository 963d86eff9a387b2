package net.mcreator.umpremake.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a multi-block physics entity by rendering each stored block state at its own offset, all
 * sharing the entity's synced rotation.
 */
public class BlockPhysicsEntityRenderer extends EntityRenderer<BlockPhysicsEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public BlockPhysicsEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = 0.5f;
    }

    @Override
    public void m_7392_(BlockPhysicsEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

        // An entity with no blocks draws nothing beyond what the base renderer already did.
        if (entity.getBlocks().isEmpty()) return;

        // Fetch synced Rotation
        float rx = entity.m_20088_().m_135370_(BlockPhysicsEntity.ROT_X);
        float ry = entity.m_20088_().m_135370_(BlockPhysicsEntity.ROT_Y);
        float rz = entity.m_20088_().m_135370_(BlockPhysicsEntity.ROT_Z);

        // Render each block
        for (BlockPhysicsEntity.BlockData bd : entity.getBlocks()) {
            // Each block gets its own push/pop pair so its offset and rotation never leak into the
            // next block.
            poseStack.m_85836_();
            
            // Apply Rotation before the offset, so every block turns about the entity origin and
            // the blocks turn as one body
            poseStack.m_252781_(Axis.f_252529_.m_252977_(rx));
            // Rotations are applied in X, then Y, then Z order; changing the order changes the
            // resulting orientation for combined angles.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(ry));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rz));
            
            // Translate to block's local position
            poseStack.m_85837_(bd.offset.f_82479_, bd.offset.f_82480_, bd.offset.f_82481_);
            
            // Move back by half block to keep the visual center on the offset
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            
            // Block models span 0 to 1, so after the half-block shift each block is centred on its
            // offset.
            BlockState state = bd.state; 

            // Only render if not invisible
            if (state.m_60799_() != RenderShape.INVISIBLE) {
                // Invisible-shape states are skipped so they produce no geometry.
                blockRenderer.m_110912_(state, poseStack, buffer, packedLight, 
                        OverlayTexture.f_118083_);
            }

            // Must match the push above or the pose stack is left unbalanced for later renderers.
            poseStack.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(BlockPhysicsEntity entity) {
        // A texture location is required by the base renderer even though blocks here are drawn
        // through the block renderer.
        return new ResourceLocation("textures/block/stone.png");
    }
}
