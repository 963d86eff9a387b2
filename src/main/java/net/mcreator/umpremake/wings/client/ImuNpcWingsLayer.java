package net.mcreator.umpremake.wings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.UmpImuEntity;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders the shared Imu wings model on a geckolib Imu NPC's back in a fixed
 * spread pose. Geckolib counterpart of {@link ImuWingsLayer}; same
 * model/texture via {@link ImuWingsModel}.
 */
@OnlyIn(Dist.CLIENT)
public class ImuNpcWingsLayer<T extends UmpImuEntity & GeoAnimatable> extends GeoRenderLayer<T> {
	/** Wing size multiplier. */
	public static float WING_SCALE = 1.0F;

	// back anchor on the npc body, in pixels (feet origin, +y up)
	private static final float ANCHOR_Y = 21.0F;
	private static final float ANCHOR_Z = 4.4F;
	// fixed spread pose (weights fold, spread, glide, flap)
	private static final float[] SPREAD = { 0, 1, 0, 0 };

	public ImuNpcWingsLayer(GeoRenderer<T> renderer) {
		super(renderer);
	}

	@Override
	public void render(PoseStack poseStack, T entity, BakedGeoModel bakedModel, RenderType renderType,
			MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight,
			int packedOverlay) {
		// Invisible or dead npcs draw no wings.
		if (entity.m_20145_() || !entity.m_6084_())
			return;
		ImuWingsModel model = ImuWingsModel.get();
		if (model == null)
			return;
		// Pose is fixed with age 0, so npcs show no sway, flap or ripple.
		model.applyPose(SPREAD, 0f);
		poseStack.m_85836_();
		// Anchor pixels become blocks at 1/16, so y 21 is 1.3125 blocks and z 4.4 is 0.275.
		poseStack.m_252880_(0.0F, ANCHOR_Y * 0.0625F, ANCHOR_Z * 0.0625F);
		// Flips y: the anchor is measured with +y up, while the model is drawn in the usual y-down
		// model space.
		poseStack.m_85841_(1.0F, -1.0F, 1.0F);
		// The model's exported scale is divided out; with file scale 2 and WING_SCALE 1 the wings
		// are drawn at 0.5.
		float s = WING_SCALE / model.scale;
		poseStack.m_85841_(s, s, s);
		try {
			VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(ImuWingsModel.TEXTURE));
			// Light is at least block and sky level 10, so the wings never render darker than
			// that.
			model.render(poseStack, vc, Math.max(packedLight, LightTexture.m_109885_(10, 10)),
					OverlayTexture.f_118083_);
		} catch (Throwable e) {
			// a failed draw just skips this frame
		} finally {
			// Popped in finally, so a failed draw still leaves the pose stack balanced.
			poseStack.m_85849_();
		}
	}
}
