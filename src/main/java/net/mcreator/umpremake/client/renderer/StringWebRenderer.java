package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.StringWebEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer do StringWebEntity. Zamiast modelu rysujemy proceduralną
 * siatkę linii przez ItoMathVisuals.spiderweb — geometria generowana
 * per-frame na podstawie stanu entity (visualRadius, visualYaw,
 * visualProgress).
 */
public class StringWebRenderer extends EntityRenderer<StringWebEntity> {

	/**
	 * The web is drawn procedurally, so a zero shadow radius keeps a ground shadow from appearing
	 * under it.
	 */
	public StringWebRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.f_114477_ = 0.0F;
	}

	// Always render — siatka wychodzi poza bbox entity, więc culling jest wyłączony.
	@Override
	public boolean m_5523_(StringWebEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}


	@Override
	public void m_7392_(StringWebEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffers, int packedLight) {
		float progress = entity.visualProgress();
		// Below this threshold the web is practically invisible, so nothing is drawn; a zero or
		// negative progress also exits here.
		if (progress <= 0.003f) return;

		// Ease-out (kwadratowy hamulec) — promień rośnie wolniej pod koniec.
		float eased = 1.0f - (1.0f - progress) * (1.0f - progress);
		// The radius is floored at 5% of visualRadius so the first frames never collapse to a
		// zero-size web. Example: progress 0.5 gives eased 0.75.
		double radius = entity.visualRadius() * Math.max(0.05, eased);
		double yaw = Math.toRadians(entity.visualYaw());
		// The web plane faces along the yaw direction; for yaw 0 the normal is (0, 0, 1), so the
		// web lies in the XY plane.
		Vec3 normal = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));

		// Push and pop are paired so the web's transforms do not leak into later renderers.
		poseStack.m_85836_();

		VertexConsumer vc = ItoMathVisuals.buffer(buffers);
		// Biała siatka — 12 promieni × 4 ringi, alpha rośnie z progress.
		ItoMathVisuals.spiderweb(poseStack, vc, normal, radius, 12, 4, 1f, 1f, 1f, Math.min(1.0f, progress * 2f) * 0.92f);
		// Mały biały ring w środku siatki.
		ItoMathVisuals.orientedRing(poseStack, vc, normal, 0.12, 0.0, 8, 1f, 1f, 1f);

		poseStack.m_85849_();
	}

	@Override
	public ResourceLocation m_5478_(StringWebEntity entity) {
		// The texture is plain white, so the line colour comes only from the RGBA passed to
		// ItoMathVisuals.
		return new ResourceLocation("umpremake", "textures/common/white.png");
	}
}
