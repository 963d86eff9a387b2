// Stand-in for Minecraft: renders a living entity's model and layers between the Forge RenderLivingEvent hooks.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
	protected M f_115290_;
	protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.f_115290_ = model;
		this.f_114477_ = shadowRadius;
	}

	public final boolean m_115326_(RenderLayer<T, M> layer) {
		return f_115291_.add(layer);
	}

	public M m_7200_() {
		return f_115290_;
	}

	public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
		if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers, light)))
			return;
		poseStack.m_85836_();
		f_115290_.f_102608_ = entity.m_21324_(partialTick);
		f_115290_.f_102609_ = entity.m_20159_();
		float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
		float headRot = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
		float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
		float ageInTicks = entity.f_19797_ + partialTick;
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyRot));
		poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
		m_7546_(entity, poseStack, partialTick);
		poseStack.m_252880_(0.0F, -1.501F, 0.0F);
		// Limb swing and its amount are always zero here, so models never animate walking;
		// Minecraft takes them from the entity's walk animation.
		f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
		f_115290_.m_6973_(entity, 0.0F, 0.0F, ageInTicks, headRot - bodyRot, pitch);
		boolean visible = !entity.m_20145_();
		if (visible)
			f_115290_.m_7695_(poseStack, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), light, m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
		if (!entity.m_5833_())
			for (RenderLayer<T, M> layer : f_115291_)
				layer.m_6494_(poseStack, buffers, light, entity, 0.0F, 0.0F, partialTick, ageInTicks, headRot - bodyRot, pitch);
		poseStack.m_85849_();
		super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
		MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffers, light));
	}

	public static int m_115338_(LivingEntity entity, float whiteOverlay) {
		// Always the plain overlay; Minecraft picks the red hurt or white-flash overlay from the
		// entity's state and the given amount.
		return OverlayTexture.f_118083_;
	}

	protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
	}

	protected boolean m_6512_(T entity) {
		return super.m_6512_(entity) && !entity.m_20145_();
	}
}
