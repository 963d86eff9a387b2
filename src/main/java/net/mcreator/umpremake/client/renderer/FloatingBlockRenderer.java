/*
 * Draws a floating block entity as a group of block models. Each block sits at its own offset, and
 * all of them are turned by the same three rotations read from the entity's synced data. Each
 * block is drawn in its own push/pop pose scope through the block render dispatcher taken from the
 * context at construction.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.umpremake.entity.FloatingBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class FloatingBlockRenderer extends EntityRenderer<FloatingBlockEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public FloatingBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = 0.5f;
    }

    @Override
    public void m_7392_(FloatingBlockEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The base call runs first, so the empty-list return below does not skip it.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);

        if (entity.getBlocks().isEmpty()) {
            return;
        }

        // Rotations are read once per frame and shared by every block in the group.
        float rotX = entity.m_20088_().m_135370_(FloatingBlockEntity.ROTATION_X);
        float rotY = entity.m_20088_().m_135370_(FloatingBlockEntity.ROTATION_Y);
        float rotZ = entity.m_20088_().m_135370_(FloatingBlockEntity.ROTATION_Z);

        for (FloatingBlockEntity.BlockData blockData : entity.getBlocks()) {
            poseStack.m_85836_();

            poseStack.m_85837_(blockData.offset.f_82479_, blockData.offset.f_82480_, blockData.offset.f_82481_);

            // Rotating after the move to the offset turns each block about its own position, in
            // radians, in the order X, then Y, then Z.
            poseStack.m_252781_(Axis.f_252529_.m_252961_(rotX));
            poseStack.m_252781_(Axis.f_252436_.m_252961_(rotY));
            poseStack.m_252781_(Axis.f_252403_.m_252961_(rotZ));
            
            // Block models span 0 to 1, so this shift centres each cube on the rotation pivot.
            poseStack.m_85837_(-0.5, -0.5, -0.5);

            BlockState blockState = blockData.state;
            // Invisible render shapes, such as air, have no model to draw.
            if (blockState.m_60799_() != RenderShape.INVISIBLE) {
                blockRenderer.m_110912_(blockState, poseStack, bufferSource, packedLight, OverlayTexture.f_118083_);
            }

            // Popping restores the pose, so one block's offset and rotation do not carry into the
            // next.
            poseStack.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(FloatingBlockEntity entity) {
        return new ResourceLocation("textures/block/stone.png");
    }
}
