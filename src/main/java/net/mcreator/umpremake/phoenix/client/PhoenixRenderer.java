package net.mcreator.umpremake.phoenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.umpremake.phoenix.PhoenixFormEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders the phoenix form on its owner: uniformly scaled, full-bright, without a shadow, and
 * leaning by the entity's visual pitch and roll.
 */
@OnlyIn(Dist.CLIENT)
public class PhoenixRenderer extends GeoEntityRenderer<PhoenixFormEntity> {

	/** Uniform render scale. */
	public static final float SCALE = 0.6F;
	/** Tip-to-tip half span after scale. */
	public static final float HALF_SPAN = 4.9F;
	/** Tail tip length behind the body. */
	public static final float TAIL_LEN = 5.6F;

	public PhoenixRenderer(EntityRendererProvider.Context ctx) {
		// Model loading and animation come from the GeckoLib renderer base.
		super(ctx, new PhoenixModel());
		this.withScale(SCALE);
		// Emissive texture parts light themselves.
		this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
		// No shadow.
		this.f_114477_ = 0.0F;
	}

	@Override
	public RenderType getRenderType(PhoenixFormEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource,
			float partialTick) {
		return RenderType.m_234338_(texture);
	}

	// Draw at the owner's interpolated position, always full-bright.
	@Override
	public void m_7392_(PhoenixFormEntity animatable, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		poseStack.m_85836_();
		Player owner = animatable.getOwner();
		if (owner != null) {
			// The offset from the entity to its owner is added here, so the model follows the
			// owner's interpolated position even if the entity itself lags.
			Vec3 offset = owner.m_20318_(partialTick).m_82546_(animatable.m_20318_(partialTick));
			poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
		}
		// Packed light 15728880 is 0xF000F0, maximum block and sky light, so the scene light value
		// passed in is ignored.
		super.m_7392_(animatable, entityYaw, partialTick, poseStack, bufferSource, 15728880);
		poseStack.m_85849_();
	}

	// Face the owner's interpolated yaw so the model turns smoothly with it.
	@Override
	protected void applyRotations(PhoenixFormEntity animatable, PoseStack poseStack, float age, float rotationYaw, float partialTick) {
		Player owner = animatable.getOwner();
		// With no owner this falls back to the yaw the renderer was given.
		float yaw = owner != null ? Mth.m_14189_(partialTick, owner.f_19859_, owner.m_146908_()) : rotationYaw;
		if (owner != null) {
			// The entity's own yaw is overwritten from the owner on every render.
			animatable.m_146922_(yaw);
			animatable.f_19859_ = owner.f_19859_;
		}
		super.applyRotations(animatable, poseStack, age, yaw, partialTick);

		float pitch = Mth.m_14179_(partialTick, animatable.visualPitchO, animatable.visualPitch);
		float roll = Mth.m_14179_(partialTick, animatable.visualRollO, animatable.visualRoll);
		// Roll and pitch pivot 0.9 blocks above the model origin.
		poseStack.m_85837_(0, 0.9, 0);
		// Roll is applied before pitch, so pitch acts in the already-rolled frame.
		poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
		poseStack.m_85837_(0, -0.9, 0);
	}
}
