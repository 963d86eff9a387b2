// Stand-in for GeckoLib: an entity renderer whose render runs the GeckoLib pipeline, its layers, the model's animations and the render events.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
	protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
	protected final GeoModel<T> model;
	protected T animatable;
	protected float scaleWidth = 1;
	protected float scaleHeight = 1;

	public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
		super(renderManager);
		this.model = model;
	}

	@Override
	public GeoModel<T> getGeoModel() {
		return model;
	}

	public T getAnimatable() {
		return animatable;
	}

	@Override
	public List<GeoRenderLayer<T>> getRenderLayers() {
		return renderLayers;
	}

	public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
		renderLayers.add(renderLayer);
		return this;
	}

	public GeoEntityRenderer<T> withScale(float scale) {
		scaleWidth = scale;
		scaleHeight = scale;
		return this;
	}

	@Override
	public ResourceLocation m_5478_(T animatable) {
		return getTextureLocation(animatable);
	}

	@Override
	public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		animatable = entity;
		poseStack.m_85836_();
		int overlay = entity instanceof LivingEntity living ? LivingEntityRenderer.m_115338_(living, 0) : OverlayTexture.f_118083_;
		BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
		RenderType renderType = getRenderType(entity, m_5478_(entity), bufferSource, partialTick);
		VertexConsumer buffer = renderType == null ? null : bufferSource.m_6299_(renderType);
		preRender(poseStack, entity, baked, bufferSource, buffer, false, partialTick, packedLight, overlay, 1, 1, 1, 1);
		if (!MinecraftForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Pre(this, poseStack, baked, bufferSource, partialTick, packedLight))) {
			for (GeoRenderLayer<T> layer : List.copyOf(renderLayers))
				layer.preRender(poseStack, entity, baked, renderType, bufferSource, buffer, partialTick, packedLight, overlay);
			actuallyRender(poseStack, entity, baked, renderType, bufferSource, buffer, false, partialTick, packedLight, overlay, 1, 1, 1, 1);
			for (GeoRenderLayer<T> layer : List.copyOf(renderLayers))
				layer.render(poseStack, entity, baked, renderType, bufferSource, buffer, partialTick, packedLight, overlay);
			postRender(poseStack, entity, baked, bufferSource, buffer, false, partialTick, packedLight, overlay, 1, 1, 1, 1);
			MinecraftForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Post(this, poseStack, baked, bufferSource, partialTick, packedLight));
		}
		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
			boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		if (!isReRender)
			poseStack.m_85841_(scaleWidth, scaleHeight, scaleWidth);
	}

	@Override
	public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
			VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		poseStack.m_85836_();
		LivingEntity living = animatable instanceof LivingEntity l ? l : null;
		float bodyYaw = living != null ? Mth.m_14189_(partialTick, living.f_20884_, living.f_20883_) : Mth.m_14189_(partialTick, animatable.f_19859_, animatable.m_146908_());
		applyRotations(animatable, poseStack, animatable.f_19797_ + partialTick, bodyYaw, partialTick);
		if (!isReRender) {
			Vec3 motion = animatable.m_20184_();
			float limbSwingAmount = living != null && living.m_6084_() ? Math.min(1, living.f_267362_.m_267731_()) : 0;
			AnimationState<T> state = new AnimationState<>(animatable, limbSwingAmount, partialTick, (Math.abs(motion.f_82479_) + Math.abs(motion.f_82481_)) / 2 >= 0.015);
			float headYaw = living != null ? Mth.m_14189_(partialTick, living.f_20886_, living.f_20885_) - bodyYaw : 0;
			state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(-headYaw, -Mth.m_14179_(partialTick, animatable.f_19860_, animatable.m_146909_())));
			this.model.handleAnimations(animatable, animatable.m_19879_(), state);
		}
		poseStack.m_252880_(0, 0.01f, 0);
		GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
		poseStack.m_85849_();
	}

	/**
	 * Only body yaw and the death tilt are applied, while GeckoLib's version also handles freezing
	 * shake, sleeping, spin attacks and upside-down name tags.
	 */
	protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - rotationYaw));
		if (animatable instanceof LivingEntity living && living.f_20919_ > 0) {
			float death = (float) Math.sqrt((living.f_20919_ + partialTick - 1) / 20f * 1.6f);
			poseStack.m_252781_(Axis.f_252403_.m_252977_(Math.min(1, death) * getDeathMaxRotation(animatable)));
		}
	}

	protected float getDeathMaxRotation(T animatable) {
		return 90f;
	}
}
