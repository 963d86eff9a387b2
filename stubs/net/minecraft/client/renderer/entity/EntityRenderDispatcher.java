// Stand-in for Minecraft: finds the renderer of each entity and renders it; builds the renderers once after registration.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModLoader;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
	private final Minecraft mc;
	private Map<EntityType<?>, EntityRenderer<?>> f_114362_;
	private Map<String, EntityRenderer<? extends Player>> f_114363_;
	public Camera f_114358_;
	private Quaternionf f_252524_ = new Quaternionf();
	private boolean f_114377_ = true;

	public EntityRenderDispatcher(Minecraft mc) {
		this.mc = mc;
	}

	private void build() {
		if (f_114362_ != null)
			return;
		EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, mc.m_91289_(), mc.f_91063_.f_109055_, mc.m_91304_(), mc.m_167973_(), mc.f_91062_);
		f_114362_ = EntityRenderers.m_174049_(context);
		f_114363_ = EntityRenderers.m_174051_(context);
		ModLoader.get().postEvent(new EntityRenderersEvent.AddLayers(f_114362_, f_114363_, context));
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
		build();
		if (entity instanceof AbstractClientPlayer player) {
			EntityRenderer<? extends Player> r = f_114363_.get(player.m_108564_());
			return (EntityRenderer<? super T>) (r != null ? r : f_114363_.get("default"));
		}
		return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
	}

	/**
	 * Level and crosshair entity are ignored here; Minecraft stores both.
	 */
	public void m_114408_(Level level, Camera camera, Entity crosshairEntity) {
		this.f_114358_ = camera;
		this.f_252524_ = camera.m_253121_();
	}

	public void m_252923_(Quaternionf orientation) {
		this.f_252524_ = orientation;
	}

	public Quaternionf m_253208_() {
		return f_252524_;
	}

	public void m_114468_(boolean renderShadow) {
		this.f_114377_ = renderShadow;
	}

	public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
		EntityRenderer<? super E> r = m_114382_(entity);
		return r != null && r.m_5523_(entity, frustum, camX, camY, camZ);
	}

	public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
		EntityRenderer<? super E> r = m_114382_(entity);
		if (r == null)
			return;
		// Only the renderer's own draw runs here; Minecraft also draws the shadow, flames and
		// hitbox from this method.
		poseStack.m_85836_();
		poseStack.m_85837_(x, y, z);
		r.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
		poseStack.m_85849_();
	}

	public <E extends Entity> int m_114394_(E entity, float partialTick) {
		// Always full light in this stub; Minecraft reads the block and sky light at the entity.
		return LightTexture.m_109885_(15, 15);
	}
}
