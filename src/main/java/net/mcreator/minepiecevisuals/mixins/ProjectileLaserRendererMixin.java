/*
 * Cancels the laser renderer's m_7392_ at its head whenever the entity is non-null and its
 * m_20145_() returns true, so none of the original drawing runs for that entity.
 */
package net.mcreator.minepiecevisuals.mixins;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.minepiece.client.renderer.ProjectileLaserRenderer;
import net.mcreator.minepiece.entity.ProjectileLaserEntity;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Skips rendering laser projectiles whose entity is flagged invisible.
@Mixin(value = ProjectileLaserRenderer.class, remap = false)
public class ProjectileLaserRendererMixin {

    @Inject(method = "m_7392_", at = @At("HEAD"), cancellable = true, remap = false)
    private void mpv$hidePikaLaser(ProjectileLaserEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        try {
            // A null entity or any thrown exception leaves the callback alone, and the original
            // method then renders as usual.
            if (entity != null && entity.m_20145_()) {
                ci.cancel();
            }
        } catch (Exception ignored) {
        }
    }
}
