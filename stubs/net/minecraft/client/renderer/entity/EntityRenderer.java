// Stand-in for Minecraft: the base entity renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
	protected final EntityRenderDispatcher f_114476_;
	private final Font f_174005_;
	protected float f_114477_;

	protected EntityRenderer(EntityRendererProvider.Context context) {
		this.f_114476_ = context.m_174022_();
		this.f_174005_ = context.m_174028_();
	}

	public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
		// Minecraft also keeps leashed entities visible when their leash holder is in view; this
		// stub has no leash case.
		return entity.f_19811_ || frustum.m_113029_(entity.m_20191_().m_82400_(0.5D));
	}

	public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
		if (m_6512_(entity))
			m_7649_(entity, entity.m_5446_(), poseStack, buffers, light);
	}

	protected boolean m_6512_(T entity) {
		return entity.m_20151_() && entity.m_7770_() != null;
	}

	public abstract ResourceLocation m_5478_(T entity);

	public Font m_114481_() {
		return f_174005_;
	}

	protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int light) {
		poseStack.m_85836_();
		poseStack.m_252880_(0.0F, entity.m_20206_() + 0.5F, 0.0F);
		poseStack.m_252781_(f_114476_.m_253208_());
		poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
		Font font = m_114481_();
		// Only the see-through pass is drawn, with no background, and tags are not skipped by
		// distance; Minecraft draws the text a second time normally and hides tags too far from
		// the camera.
		font.m_272077_(name, -font.m_92852_(name) / 2.0F, 0, 0x20FFFFFF, false, poseStack.m_85850_().m_252922_(), buffers, Font.DisplayMode.SEE_THROUGH, 0, light);
		poseStack.m_85849_();
	}
}
