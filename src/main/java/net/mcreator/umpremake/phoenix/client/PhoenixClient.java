package net.mcreator.umpremake.phoenix.client;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.umpremake.phoenix.PhoenixEntities;
import net.mcreator.umpremake.phoenix.PhoenixFormEntity;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-only wiring for the Phoenix transformation:
 *   - GeckoLib renderers for the form + ability flame,
 *   - a camera pull-back and FOV widening while the local player is phoenixed,
 *   - hiding the body and arms of phoenixed players.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PhoenixClient {

	private PhoenixClient() {}

	/** Players currently phoenixed, rebuilt each tick from the loaded form entities. */
	public static final Set<UUID> OWNERS = new HashSet<>();

	/** GeckoLib renderers for the form + the ability-effect entity. */
	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
		e.registerEntityRenderer(PhoenixEntities.FORM, PhoenixRenderer::new);
		e.registerEntityRenderer(PhoenixEntities.ABILITY, PhoenixAbilityRenderer::new);
	}

	@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
	public static final class ForgeBus {
		/** Camera eases back to this distance, plus a bonus that follows your speed. */
		private static final float CAM_BASE = 7.5F;
		private static final float CAM_SPEED_BONUS = 6.0F;
		private static float camExtra; // smoothed
		private static final float CAM_LIFT = 1.2F; // lifts the framing so you don't fill the view
		private static final float FOV_SPEED_BONUS = 16.0F;
		private static float fovExtra; // smoothed
		private static boolean wasPhoenix;
		private static boolean camFailed;
		private static CameraType prevCamera;
		private static Field camPos;

		private ForgeBus() {}

		private static double playerSpeed(Minecraft mc) {
			Vec3 v = mc.f_91074_.m_20184_();
			// Vertical speed is weighted by half, so falling or climbing widens the view less than
			// horizontal motion.
			return Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82480_ * v.f_82480_ * 0.5 + v.f_82481_ * v.f_82481_);
		}

		private static void setCameraPos(Camera cam, Vec3 v) {
			// Once reflection has thrown, every later call returns at once instead of retrying
			// each frame.
			if (camFailed) return;
			try {
				if (camPos == null) {
					// Takes the first Vec3-typed field declared on Camera; this relies on that
					// field being the position.
					for (Field f : Camera.class.getDeclaredFields()) {
						if (f.getType() == Vec3.class) {
							camPos = f;
							break;
						}
					}
					if (camPos != null) {
						camPos.setAccessible(true);
					}
				}
				if (camPos != null) {
					camPos.set(cam, v);
				}
			} catch (Throwable t) {
				camFailed = true; // reflection failed — stop moving the camera from now on
			}
		}

		private static void restoreCamera(Minecraft mc) {
			// prevCamera is null when the player was never phoenixed, so the camera type is left
			// untouched.
			if (prevCamera != null) {
				mc.f_91066_.m_92157_(prevCamera);
			}
			prevCamera = null;
			wasPhoenix = false;
			camExtra = 0;
			fovExtra = 0;
		}

		@SubscribeEvent
		public static void tick(TickEvent.ClientTickEvent e) {
			if (e.phase != TickEvent.Phase.END) return;
			Minecraft mc = Minecraft.m_91087_();
			// Clearing here keeps stale owners from hiding players in the next world, and undoes
			// the forced third-person view.
			if (mc.f_91073_ == null || mc.f_91074_ == null) {
				OWNERS.clear();
				if (wasPhoenix) restoreCamera(mc);
				return;
			}
			// Rebuilt from scratch every tick, so a form entity that unloads or loses its owner
			// drops out on the next tick.
			OWNERS.clear();
			for (Entity en : mc.f_91073_.m_104735_()) {
				if (en instanceof PhoenixFormEntity f && f.getOwner() != null) {
					OWNERS.add(f.getOwner().m_20148_());
				}
			}
			boolean now = OWNERS.contains(mc.f_91074_.m_20148_());
			// The current camera type is saved only on the rising edge, so it is not overwritten
			// with THIRD_PERSON_BACK on later ticks.
			if (now && !wasPhoenix) {
				prevCamera = mc.f_91066_.m_92176_();
				mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
			}
			if (!now && wasPhoenix) restoreCamera(mc);
			wasPhoenix = now;
		}

		/** Smoothly widen the FOV with speed instead of snapping into a zoom. */
		@SubscribeEvent
		public static void fov(ViewportEvent.ComputeFov e) {
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null || !OWNERS.contains(mc.f_91074_.m_20148_())) return;
			// Speed is scaled by 16 and capped at 16; a speed of 0.5 gives a target of 8 extra
			// degrees.
			float target = (float) Math.min(playerSpeed(mc) * FOV_SPEED_BONUS, FOV_SPEED_BONUS);
			// This eases 6% of the gap per frame, so the change follows frame rate, not ticks.
			fovExtra += (target - fovExtra) * 0.06F;
			e.setFOV(e.getFOV() + fovExtra);
		}

		/**
		 * Drop the third-person camera back and lift it a touch, eased in smoothly, without
		 * passing through blocks. If the reflective camera access ever fails, the camera is
		 * left alone for the rest of the session.
		 */
		@SubscribeEvent
		public static void cameraAngles(ViewportEvent.ComputeCameraAngles e) {
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null || mc.f_91073_ == null || !OWNERS.contains(mc.f_91074_.m_20148_())) return;
			// camExtra resets outside third-person-back so the pull-back eases in again from zero
			// on return.
			if (mc.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK) {
				camExtra = 0;
				return;
			}
			Camera cam = e.getCamera();
			double speed = playerSpeed(mc);
			// Hold a steady framing: a bit further back, a little higher. Only a small,
			// smoothed bonus tracks your speed, so it pulls back slightly when moving fast
			// instead of whipping in and out.
			float target = CAM_BASE + (float) Math.min(speed * 7.0, CAM_SPEED_BONUS);
			// Moves 7% of the remaining gap each frame.
			camExtra += (target - camExtra) * 0.07F;
			// Lift grows slightly with distance; at the full 13.5, lift is 1.2 + 0.675 = 1.875.
			float lift = CAM_LIFT + camExtra * 0.05F;
			Vector3f look = cam.m_253058_();
			Vector3f up = cam.m_253028_();
			Vec3 pos = cam.m_90583_();
			Vec3 want = pos.m_82492_(look.x() * camExtra, look.y() * camExtra, look.z() * camExtra)
					.m_82520_(up.x() * lift, up.y() * lift, up.z() * lift);
			// Wall check: never put the camera inside geometry.
			Vec3 eye = mc.f_91074_.m_20299_(mc.m_91296_());
			// The clip is traced from the player's eye, not the vanilla camera position, so the
			// check covers the whole path to the wanted spot.
			BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
					eye, want, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.f_91074_));
			if (hit.m_6662_() != HitResult.Type.MISS) {
				Vec3 dir = want.m_82546_(eye).m_82541_();
				// Stops 0.3 blocks short of the hit, back toward the eye, so the near plane does
				// not clip into the block.
				want = hit.m_82450_().m_82546_(dir.m_82490_(0.3));
			}
			setCameraPos(cam, want);
		}

		/** Phoenixed players' bodies are not rendered; the form entity stands in for them. */
		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void hidePlayer(RenderPlayerEvent.Pre e) {
			// Highest priority cancels the render before lower-priority listeners draw anything.
			if (OWNERS.contains(e.getEntity().m_20148_())) {
				e.setCanceled(true);
			}
		}

		/** Riders render the bird model, not the player — additive to hidePlayer above. */
		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void hideLiving(RenderLivingEvent.Pre<?, ?> e) {
			if (e.getEntity() instanceof Player p && OWNERS.contains(p.m_20148_())) {
				e.setCanceled(true);
			}
		}

		/** First-person: no arms either. */
		@SubscribeEvent
		public static void firstPerson(RenderArmEvent e) {
			if (e.getPlayer() != null && OWNERS.contains(e.getPlayer().m_20148_())) {
				e.setCanceled(true);
			}
		}

		/** Never leave the camera zoomed out after disconnecting while phoenixed. */
		@SubscribeEvent
		public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
			// Clears owners before restoring so no stale UUID hides players after reconnecting.
			OWNERS.clear();
			restoreCamera(Minecraft.m_91087_());
		}
	}
}
