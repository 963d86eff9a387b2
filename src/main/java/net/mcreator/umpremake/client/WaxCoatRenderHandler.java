package net.mcreator.umpremake.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Renders a wax-coat overlay on any non-player mob whose UUID is in the client
 * synced coat set. Colored warm-wax with translucency so it reads as "a
 * coat of melted candle wax" around the entity rather than switching the
 * base mob texture.
 *
 * Two-pronged approach so we cover both mob families:
 *   - Vanilla {@link LivingEntityRenderer}: re-submits the vanilla model
 *     with the wax tint.
 *   - GeckoLib {@link GeoRenderer}: re-renders the GeckoLib model with
 *     the tint override.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WaxCoatRenderHandler {

	/**
	 * Drawn with a translucent render type so the base mob texture stays visible under the coat.
	 */
	private static final ResourceLocation WAX_TEXTURE =
			new ResourceLocation("umpremake", "textures/entity/wax_overlay.png");

	/**
	 * Warm off-white tint multiplied into the wax texture; a sets opacity, so the mob shows
	 * through faintly.
	 */
	private static final float R = 1.0f;
	private static final float G = 0.96f;
	private static final float B = 0.84f;
	private static final float A = 0.9f;

	@SubscribeEvent
	public static void onRenderLivingPost(RenderLivingEvent.Post event) {
		LivingEntity entity;
		try {
			// If the event cannot yield an entity, no overlay is drawn for it.
			entity = event.getEntity();
		} catch (Exception e) {
			return;
		}
		// Players never get the coat, even if their UUID is in the coated set.
		if (entity instanceof Player) return;
		if (!WaxCoatClientData.isCoated(entity.m_20148_())) return;

		try {
			// The cast fails for renderers that are not LivingEntityRenderer; the catch below then
			// skips the overlay.
			LivingEntityRenderer renderer = (LivingEntityRenderer) event.getRenderer();
			EntityModel model = (EntityModel) renderer.m_7200_();
			if (model == null) return;

			RenderType renderType = RenderType.m_110473_(WAX_TEXTURE);
			VertexConsumer buffer = event.getMultiBufferSource().m_6299_(renderType);
			// Passing 0 for the white-flash amount keeps the hurt-red overlay but never adds the
			// creeper-style flash.
			int overlay = LivingEntityRenderer.m_115338_(entity, 0F);
			PoseStack ps = event.getPoseStack();
			// Every transform below is undone in the finally block, so later renderers see the
			// pose stack unchanged.
			ps.m_85836_();
			try {
				// Match vanilla LivingEntityRenderer's body rotation so the
				// overlay sits on the mob the same way the base texture does.
				float bodyYaw = Mth.m_14179_(event.getPartialTick(),
						entity.f_20884_, entity.f_20883_);
				ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
				// Vanilla does the same scale(-1, -1, 1) for mobs so the
				// model renders right side up and unmirrored.
				ps.m_85841_(-1.0F, -1.0F, 1.0F);
				// Shift down into model space the way vanilla does before
				// rendering the model, so the coat lines up with the mob.
				ps.m_252880_(0.0F, -1.501F, 0.0F);
				// The model keeps whatever pose the base render left it in, so the coat follows
				// the current animation frame.
				model.m_7695_(ps, buffer,
						event.getPackedLight(),
						overlay, R, G, B, A);
			} finally {
				// Runs even if rendering throws, keeping push and pop balanced on the shared pose
				// stack.
				ps.m_85849_();
			}
		} catch (Throwable t) {
			// Never let an overlay crash the render pass.
		}
	}

	@SubscribeEvent
	public static void onGeoRenderPost(GeoRenderEvent.Entity.Post event) {
		// Raw entity access plus instanceof checks on the event's entity.
		Entity raw;
		try {
			raw = event.getEntity();
		} catch (Exception e) {
			return;
		}
		// GeckoLib also renders non-living entities; only living mobs can carry a coat.
		if (!(raw instanceof LivingEntity)) return;
		LivingEntity entity = (LivingEntity) raw;
		if (entity instanceof Player) return;
		if (!WaxCoatClientData.isCoated(entity.m_20148_())) return;

		try {
			// reRender needs the entity as a GeoAnimatable; any other entity gets no overlay.
			if (!(raw instanceof GeoAnimatable animatable)) return;
			GeoRenderer renderer = event.getRenderer();
			BakedGeoModel baked = event.getModel();
			if (renderer == null || baked == null) return;

			RenderType renderType = RenderType.m_110473_(WAX_TEXTURE);
			MultiBufferSource buffers = event.getBufferSource();
			VertexConsumer buffer = buffers.m_6299_(renderType);
			int overlay = LivingEntityRenderer.m_115338_(entity, 0F);

			// The caller's pose stack is passed through untouched, so the overlay sits on the
			// already transformed GeckoLib pose.
			renderer.reRender(baked, event.getPoseStack(), buffers, animatable,
					renderType, buffer, event.getPartialTick(),
					event.getPackedLight(), overlay,
					R, G, B, A);
		} catch (Throwable t) {
			// Swallow render-time exceptions rather than crash the client.
		}
	}
}
