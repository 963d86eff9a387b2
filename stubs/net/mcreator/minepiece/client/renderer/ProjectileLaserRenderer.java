// Stand-in for the base mod: the GeckoLib renderer of the Pika Pika laser projectile.
package net.mcreator.minepiece.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.mcreator.minepiece.entity.ProjectileLaserEntity;
import net.mcreator.minepiece.entity.model.MinepieceGeoModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ProjectileLaserRenderer extends GeoEntityRenderer<ProjectileLaserEntity> {
	public ProjectileLaserRenderer(EntityRendererProvider.Context context) {
		super(context, new MinepieceGeoModel<>("projectile_laser"));
	}

	// declared here: ProjectileLaserRendererMixin injects at its head
	@Override
	public void m_7392_(ProjectileLaserEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
	}
}
