package net.mcreator.umpremake.obs.client.vision;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Client-side Observation Vision overlay.
 * <p>
 * Reveals nearby living entities within the local player's reveal range
 * through walls via three layers:
 * <ol>
 *   <li>{@code RenderLivingEvent.Post} - tinted ghost re-render of vanilla-style
 *       mobs using a see-through {@link RenderType} (55% alpha).</li>
 *   <li>{@code GeoRenderEvent.Entity.Post} - tinted ghost re-render of Geckolib
 *       entities via {@code GeoRenderer.reRender}.</li>
 *   <li>{@code RenderLevelStageEvent} AFTER_ENTITIES - floating labels with name,
 *       health bar, HP line and stats.</li>
 * </ol>
 *
 * <p>Additionally the {@link Entity#f_19811_} flag is set on every in-range entity
 * and cleared again when it leaves range.
 *
 * <p>All of this is active only while {@link ObservationVisionHelper#isLocalVisionActive()}
 * is true for the local player. When vision ends, any forced flags are cleared.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ObservationVisionClientHandler {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Entity IDs on which we have set {@code f_19811_}. Tracked so the flag can be
	 * cleared when vision turns off or the entity leaves range.
	 */
	private static final Set<Integer> FORCED_IDS = new HashSet<>();

	/**
	 * Minimum player-tick gap between two diagnostic windows; at 20 ticks per second, 40 ticks is
	 * two seconds.
	 */
	private static final int DIAG_INTERVAL_TICKS = 40;
	/**
	 * Starts far in the past so the first window opens on the first report call.
	 */
	private static int lastDiagTick = -1000;
	/**
	 * These counters are zeroed at the end of each diagnostic window; the render handlers add to
	 * them between resets.
	 */
	private static int statInRange = 0;
	private static int statForced = 0;
	private static int statVanillaGhost = 0;
	private static int statGeckoGhost = 0;
	private static int statLabels = 0;

	/** Cache of ghost RenderTypes keyed by texture location, one per texture seen. */
	private static final Map<ResourceLocation, RenderType> GHOST_TYPES = new HashMap<>();

	/** Alpha of the ghost overlay. */
	private static final float GHOST_ALPHA = 0.55f;

	/**
	 * MultiBufferSource that always hands back the supplied ghost VertexConsumer.
	 * Used to force Geckolib to render into our tinted see-through buffer even
	 * if the renderer asks for its normal buffer type.
	 */
	private static final class GhostBufferSource implements MultiBufferSource {
		/**
		 * One consumer serves every RenderType asked for, so all geometry lands in the ghost
		 * batch.
		 */
		private final VertexConsumer ghostBuffer;

		GhostBufferSource(VertexConsumer ghostBuffer) {
			this.ghostBuffer = ghostBuffer;
		}

		@Override
		public VertexConsumer m_6299_(RenderType type) {
			return ghostBuffer;
		}
	}

	/**
	 * Build (and cache) a see-through translucent {@link RenderType} for the
	 * given texture: no culling, no depth writes, depth test always passes.
	 */
	private static RenderType ghostRenderType(ResourceLocation texture) {
		// One RenderType per texture; the map is never pruned, so it grows with the number of
		// distinct textures rendered.
		RenderType cached = GHOST_TYPES.get(texture);
		if (cached != null)
			return cached;
		// Depth test 519 is GL_ALWAYS, so the ghost draws over terrain; m_110691_(false) leaves it
		// out of outline rendering.
		RenderType created = RenderType.m_173215_("observation_vision_ghost",
				DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
				RenderType.CompositeState.m_110628_()
						.m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172679_))
						.m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
						.m_110685_(new RenderStateShard.TransparencyStateShard(
								"translucent_transparency",
								() -> {
									RenderSystem.enableBlend();
									RenderSystem.defaultBlendFunc();
								},
								() -> RenderSystem.disableBlend()))
						.m_110661_(new RenderStateShard.CullStateShard(false))
						.m_110671_(new RenderStateShard.LightmapStateShard(true))
						.m_110677_(new RenderStateShard.OverlayStateShard(true))
						.m_110663_(new RenderStateShard.DepthTestStateShard("always", 519))
						.m_110691_(false));
		GHOST_TYPES.put(texture, created);
		return created;
	}

	/**
	 * Tick handler - refreshes the set of flagged entities whenever vision is active.
	 * Clears the flag on previously flagged entities when vision ends.
	 */
	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Handles only the END phase, once per client tick, after the world has updated.
		if (event.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// With no player or level there is nothing to unflag; the IDs are dropped, because they
		// would not match entities in a later world.
		if (mc.f_91074_ == null || mc.f_91073_ == null) {
			FORCED_IDS.clear();
			return;
		}
		// Only rescan every 5 ticks.
		if (mc.f_91074_.f_19797_ % 5 != 0)
			return;
		// Vision turned off: unflag everything once, then do nothing until it is back on.
		if (!ObservationVisionHelper.isLocalVisionActive()) {
			restoreForced(mc);
			reportInactive(mc);
			return;
		}
		double range = ObservationVisionHelper.getRevealRange();
		// A range of 0 or less counts as off, so flags are cleared the same way.
		if (range <= 0) {
			restoreForced(mc);
			reportInactive(mc);
			return;
		}
		// This box grows the player box by range on each axis; shouldReveal then applies the exact
		// spherical distance test.
		AABB area = mc.f_91074_.m_20191_().m_82400_(range);
		// Diff: which IDs are still in range.
		Set<Integer> wanted = new HashSet<>();
		int inRange = 0;
		// A failed scan leaves wanted partly filled. The clear-out loop below then unflags every
		// forced ID that was not reached.
		try {
			for (LivingEntity e : mc.f_91073_.m_6443_(LivingEntity.class, area,
					(LivingEntity e2) -> e2 != mc.f_91074_)) {
				if (!ObservationVisionHelper.shouldReveal(e))
					continue;
				inRange++;
				wanted.add(e.m_19879_());
				// Flag is set on every tick an entity is in range, not only when first added, so
				// other code that clears it is overridden.
				e.f_19811_ = true;
			}
		} catch (Exception ex) {
			LOGGER.warn("[ObservationVision] entity scan failed", ex);
		}
		// Clear flags on IDs that have left range.
		for (int id : new HashSet<>(FORCED_IDS)) {
			if (wanted.contains(id))
				continue;
			// The entity may already be gone from the level; its ID is still dropped from the set.
			Entity e = mc.f_91073_.m_6815_(id);
			if (e != null)
				e.f_19811_ = false;
			FORCED_IDS.remove(id);
		}
		// Added only after the clear-out, so an entity still in range keeps its flag.
		FORCED_IDS.addAll(wanted);
		statInRange = inRange;
		statForced = wanted.size();
		reportDiagnostics(mc);
	}

	private static void reportDiagnostics(Minecraft mc) {
		int tick = mc.f_91074_.f_19797_;
		if (tick - lastDiagTick < DIAG_INTERVAL_TICKS)
			return;
		lastDiagTick = tick;
		// The window is reset without any output, so the counters only cover the current window.
		statInRange = statForced = statVanillaGhost = statGeckoGhost = statLabels = 0;
	}

	private static void reportInactive(Minecraft mc) {
		int tick = mc.f_91074_.f_19797_;
		if (tick - lastDiagTick < DIAG_INTERVAL_TICKS)
			return;
		lastDiagTick = tick;
	}

	private static boolean hasVisionEffect(Player player) {
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ObservationVisionHelper.VISION_MODE_ID);
		return effect != null && player.m_21023_(effect);
	}

	private static void restoreForced(Minecraft mc) {
		// An empty set is a cheap no-op, so this runs every rescan while vision is off.
		if (FORCED_IDS.isEmpty())
			return;
		if (mc != null && mc.f_91073_ != null) {
			for (int id : FORCED_IDS) {
				Entity e = mc.f_91073_.m_6815_(id);
				if (e != null)
					e.f_19811_ = false;
			}
		}
		FORCED_IDS.clear();
	}

	@SubscribeEvent
	public static void onWorldUnload(LevelEvent.Unload event) {
		// Only the IDs are dropped; the entities go away with the level, so their flags need no
		// clearing.
		FORCED_IDS.clear();
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		FORCED_IDS.clear();
	}

	// -------------------------------------------------------------------
	//  Ghost rendering
	// -------------------------------------------------------------------

	/** Per-type log-once guard so we see exactly one entry per skipped type. */
	private static final Set<String> GHOST_OK = new HashSet<>();
	private static final Set<String> GHOST_FAIL = new HashSet<>();

	private static void logGhost(String key, boolean ok, String detail) {
		// The key goes into a separate set for each outcome, so a type can warn once after it has
		// succeeded.
		Set<String> s = ok ? GHOST_OK : GHOST_FAIL;
		// Warns only on the first failure for each key; later failures of the same entity type are
		// silent.
		if (s.add(key) && !ok)
			LOGGER.warn("[ObservationVision] Model ghost skipped for {}: {}", key, detail);
	}

	/**
	 * Vanilla-style mob ghost. Fires on every living entity render, guarded by
	 * {@link ObservationVisionHelper#shouldReveal}. The model is re-rendered in its
	 * ghost tint through a see-through RenderType so it reads as a translucent
	 * silhouette through walls.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@SubscribeEvent
	public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
		LivingEntity entity;
		try {
			entity = event.getEntity();
		} catch (Exception e) {
			return;
		}
		if (!ObservationVisionHelper.shouldReveal(entity))
			return;
		// Key is the entity type's description id, so the log dedupe is per type, not per entity.
		String key = "vanilla:" + entity.m_6095_().m_20675_();
		float[] color = ObservationVisionHelper.getGhostColor(entity);
		try {
			LivingEntityRenderer renderer = event.getRenderer();
			EntityModel model = renderer.m_7200_();
			if (model == null) {
				logGhost(key, false, "null model");
				return;
			}
			ResourceLocation texture = renderer.m_5478_(entity);
			if (texture == null) {
				logGhost(key, false, "null texture");
				return;
			}
			// Blend, and draw without depth testing or depth writes.
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableDepthTest();
			RenderSystem.depthMask(false);

			RenderType renderType = ghostRenderType(texture);
			VertexConsumer buffer = event.getMultiBufferSource().m_6299_(renderType);
			// A partial tick of 0 feeds the hurt and white-flash overlay coordinates.
			int overlay = LivingEntityRenderer.m_115338_(entity, 0.0f);
			PoseStack ps = event.getPoseStack();
			// Matched by the pop in the finally below, so an exception cannot leave the event's
			// pose stack unbalanced.
			ps.m_85836_();
			try {
				// Model-space setup: rotate by interpolated body yaw, flip, then
				// shift the model down into place.
				float bodyYaw = Mth.m_14179_(event.getPartialTick(),
						entity.f_20884_, entity.f_20883_);
				// Mirrors the yaw, flip and offset the vanilla living renderer applies before
				// drawing the model, so the ghost lines up with the drawn entity.
				ps.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
				ps.m_85841_(-1.0f, -1.0f, 1.0f);
				// The -1.501 shift returns the model's root, about 1.5 blocks up, down to the
				// feet.
				ps.m_252880_(0.0f, -1.501f, 0.0f);
				model.m_7695_(ps, buffer, event.getPackedLight(), overlay,
						color[0], color[1], color[2], GHOST_ALPHA);
			} finally {
				ps.m_85849_();
			}

			// Flush the ghost batch before depth/blend state is reset.
			if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource buf) {
				try {
					buf.m_109912_(renderType);
				} catch (Exception ignored) {
				}
			}
			statVanillaGhost++;
			logGhost(key, true, "");
		} catch (Throwable ex) {
			logGhost(key, false, ex.toString());
		} finally {
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
		}
	}

	/**
	 * Geckolib ghost. Fires on every Geckolib entity render. Only acts when
	 * obs vision is active and the target is within revealable range. Re-renders
	 * the model into a tinted see-through buffer.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@SubscribeEvent
	public static void onGeoRenderPost(GeoRenderEvent.Entity.Post event) {
		Entity raw;
		try {
			raw = event.getEntity();
		} catch (Exception e) {
			return;
		}
		// Non-living Geckolib objects such as items or projectiles are skipped.
		if (!(raw instanceof LivingEntity entity))
			return;
		if (!ObservationVisionHelper.shouldReveal(entity))
			return;
		String key = "gecko:" + entity.m_6095_().m_20675_();
		float[] color = ObservationVisionHelper.getGhostColor(entity);
		try {
			if (!(raw instanceof GeoAnimatable animatable)) {
				logGhost(key, false, "not animatable");
				return;
			}
			GeoRenderer renderer = event.getRenderer();
			BakedGeoModel baked = event.getModel();
			if (renderer == null || baked == null) {
				logGhost(key, false, "null renderer/model");
				return;
			}
			ResourceLocation texture = renderer.getTextureLocation(animatable);
			if (texture == null) {
				logGhost(key, false, "null texture");
				return;
			}
			RenderType renderType = ghostRenderType(texture);
			MultiBufferSource buffers = event.getBufferSource();
			VertexConsumer buffer = buffers.m_6299_(renderType);
			int overlay = LivingEntityRenderer.m_115338_(entity, 0.0f);

			// No depth test and no depth writes, so the ghost draws on top of
			// terrain and other entities.
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableDepthTest();
			RenderSystem.depthMask(false);

			// Passing GhostBufferSource makes any inner layer lookup return the ghost buffer too.
			renderer.reRender(baked, event.getPoseStack(), new GhostBufferSource(buffer),
					animatable, renderType, buffer,
					event.getPartialTick(), event.getPackedLight(), overlay,
					color[0], color[1], color[2], GHOST_ALPHA);

			// Flush before the finally block resets GL state.
			if (buffers instanceof MultiBufferSource.BufferSource buf) {
				try {
					buf.m_109912_(renderType);
				} catch (Exception ignored) {
				}
			}
			statGeckoGhost++;
			logGhost(key, true, "");
		} catch (Throwable ex) {
			logGhost(key, false, ex.toString());
		} finally {
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
		}
	}

	// -------------------------------------------------------------------
	//  Nametag overlay
	// -------------------------------------------------------------------

	/**
	 * Draws floating labels for every revealed entity at {@code AFTER_ENTITIES},
	 * using see-through text so the label stays legible through walls.
	 */
	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// Labels draw once per frame, after all entities, so they sit on top of the ghosts.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91073_ == null)
			return;
		if (!ObservationVisionHelper.isLocalVisionActive())
			return;

		Vec3 cam = event.getCamera().m_90583_();
		boolean any = false;
		// Walks every rendered entity; shouldReveal limits the labels to living entities within
		// range.
		for (Entity e : mc.f_91073_.m_104735_()) {
			if (!(e instanceof LivingEntity entity))
				continue;
			if (!ObservationVisionHelper.shouldReveal(entity))
				continue;
			renderHealthLabel(entity, event.getPoseStack(), cam);
			statLabels++;
			any = true;
		}
		if (any) {
			// Flush the buffered label text so it actually draws.
			try {
				// Flushes the shared buffer source so text queued by renderHealthLabel is drawn at
				// this stage.
				mc.m_91269_().m_110104_().m_109911_();
			} catch (Exception ignored) {
			}
		}
	}

	private static void renderHealthLabel(LivingEntity entity, PoseStack poseStack, Vec3 cam) {
		Minecraft mc = Minecraft.m_91087_();
		Font font = mc.f_91062_;

		String name = ObservationVisionHelper.getTargetName(entity);
		int haki = ObservationVisionHelper.getTargetHakiLevel(entity);
		if (haki > 0)
			name = name + "  Haki" + haki;
		String hpLine = ObservationVisionHelper.getHpLine(entity);
		String stats = ObservationVisionHelper.getStatsLine(entity);

		float nameW = font.m_92895_(name);
		float hpW = font.m_92895_(hpLine);
		float statsW = stats.isEmpty() ? 0.0f : font.m_92895_(stats);
		float barW = 64.0f;
		float barH = 5.0f;
		float contentW = Math.max(nameW, Math.max(barW, Math.max(hpW, statsW)));
		// Panel spans the widest row plus 4 units of padding each side; e.g. a 40-wide name with a
		// 64 bar gives a half-width of 36.
		float bgHalf = contentW / 2.0f + 4.0f;
		// Vertical offsets of each row, top to bottom.
		float nameY = 0.0f;
		float barY = 10.0f;
		float hpY = 17.0f;
		float statsY = 26.0f;
		// Without a stats row the panel stops 8 units below the HP line.
		float bottom = stats.isEmpty() ? hpY + 8.0f : statsY + 8.0f;

		poseStack.m_85836_();
		// Position the label above the entity's head in world coordinates.
		poseStack.m_85837_(entity.m_20185_() - cam.m_7096_(),
				entity.m_20186_() - cam.m_7098_() + entity.m_20206_() + 0.75,
				entity.m_20189_() - cam.m_7094_());
		// Rotates to the camera orientation so the label always faces the viewer.
		poseStack.m_252781_(mc.m_91290_().m_253208_());
		// Flip and shrink to text scale, as nametags do.
		poseStack.m_85841_(-0.025f, -0.025f, 0.025f);

		Font.DisplayMode mode = Font.DisplayMode.SEE_THROUGH;
		Matrix4f pose = poseStack.m_85850_().m_252922_();

		// Translucent background panel.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableDepthTest();
		// Panel and bar are drawn right away through Tesselator, while text is buffered and drawn
		// at the later flush.
		fill(pose, -bgHalf, -3.0f, bgHalf, bottom + 3.0f, 0xA0000000);

		// HP bar background.
		fill(pose, -barW / 2.0f, barY, barW / 2.0f, barY + barH, 0xFF401010);
		// Filled portion.
		float frac = ObservationVisionHelper.getHpFraction(entity);
		if (frac > 0.0f) {
			// With frac clamped to 0..1, the fill never goes past the bar's right edge.
			fill(pose, -barW / 2.0f, barY, -barW / 2.0f + barW * frac, barY + barH,
					0xFF000000 | ObservationVisionHelper.getHpColor(entity));
		}
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();

		MultiBufferSource buffer = mc.m_91269_().m_110104_();
		font.m_272077_(Component.m_237113_(name), -nameW / 2.0f, nameY,
				ObservationVisionHelper.getNameColor(entity), false, pose, buffer, mode, 0, 0xF000F0);
		font.m_272077_(Component.m_237113_(hpLine), -hpW / 2.0f, hpY,
				ObservationVisionHelper.getHpColor(entity), false, pose, buffer, mode, 0, 0xF000F0);
		if (!stats.isEmpty()) {
			font.m_272077_(Component.m_237113_(stats), -statsW / 2.0f, statsY,
					0xAAAAAA, false, pose, buffer, mode, 0, 0xF000F0);
		}
		poseStack.m_85849_();
	}

	/** Quick filled-rect helper drawing a colored quad with the given matrix. */
	private static void fill(Matrix4f pose, float x1, float y1, float x2, float y2, int color) {
		// Color is ARGB; e.g. 0xA0000000 is black at 160/255, about 63% alpha.
		float a = (color >> 24 & 0xFF) / 255.0f;
		float r = (color >> 16 & 0xFF) / 255.0f;
		float g = (color >> 8 & 0xFF) / 255.0f;
		float b = (color & 0xFF) / 255.0f;
		RenderSystem.setShader(GameRenderer::m_172811_);
		BufferBuilder bb = Tesselator.m_85913_().m_85915_();
		bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		bb.m_252986_(pose, x1, y1, 0.0f).m_85950_(r, g, b, a).m_5752_();
		bb.m_252986_(pose, x1, y2, 0.0f).m_85950_(r, g, b, a).m_5752_();
		bb.m_252986_(pose, x2, y2, 0.0f).m_85950_(r, g, b, a).m_5752_();
		bb.m_252986_(pose, x2, y1, 0.0f).m_85950_(r, g, b, a).m_5752_();
		// Draws at once with the position-color shader set above.
		BufferUploader.m_231202_(bb.m_231175_());
	}
}
