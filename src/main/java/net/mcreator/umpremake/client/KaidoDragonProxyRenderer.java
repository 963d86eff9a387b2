package net.mcreator.umpremake.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.mcreator.umpremake.KaidoDragonManager;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Keeps a local "visual proxy" KaidouEntity for every player in dragon mode (the morphed set). The
 * proxy follows the real player, gets its animation procedure from the synced skill value and is
 * rendered in place of the player.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public class KaidoDragonProxyRenderer {
	/**
	 * One proxy per morphed player's UUID. Entries are only created on the client tick and removed
	 * by drop, logout or the tick's cleanup pass.
	 */
	private static final Map<UUID, KaidouEntity> PROXIES = new ConcurrentHashMap<>();
	/** The last animation procedure applied to each proxy. */
	private static final Map<UUID, String> LAST_ANIM = new ConcurrentHashMap<>();

	/**
	 * The animation procedure currently requested for each player, and the number of consecutive
	 * ticks it has been requested so far.
	 */
	private static final Map<UUID, String> PENDING_ANIM = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> PENDING_TICKS = new ConcurrentHashMap<>();
	/**
	 * A procedure must be requested on this many ticks in a row before it is applied, so one- to
	 * three-tick blips never reach the proxy.
	 */
	private static final int ANIM_GRACE_TICKS = 4;

	/**
	 * Removes every trace of one player; all four maps must be cleared together, or a fresh proxy
	 * would inherit stale animation state.
	 */
	public static void drop(UUID id) {
		PROXIES.remove(id);
		LAST_ANIM.remove(id);
		PENDING_ANIM.remove(id);
		PENDING_TICKS.remove(id);
	}

	public static KaidouEntity getProxy(UUID id) {
		return PROXIES.get(id);
	}

	/**
	 * Proxies belong to the old level, so all state is wiped on logout rather than carried into
	 * the next world.
	 */
	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		PROXIES.clear();
		LAST_ANIM.clear();
		PENDING_ANIM.clear();
		PENDING_TICKS.clear();
	}

	// ================= driving the proxy (client tick) =================

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Runs once per tick, at END only, after the client world has advanced.
		if (event.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;

		// Drop proxies for players no longer morphed or who left the world.
		PROXIES.keySet().removeIf(id -> {
			// Removing the animation entries inside the predicate keeps the four maps in step with
			// PROXIES.
			if (!KaidoDragonClientData.isDragonMode(id) || mc.f_91073_.m_46003_(id) == null) {
				LAST_ANIM.remove(id);
				PENDING_ANIM.remove(id);
				PENDING_TICKS.remove(id);
				return true;
			}
			return false;
		});

		// Update / create a proxy for every morphed player in the world.
		for (UUID id : KaidoDragonClientData.morphedPlayers()) {
			Player p = mc.f_91073_.m_46003_(id);
			if (p == null)
				continue;
			// One player's failing proxy must not stop the others from updating or crash the tick.
			try {
				updateProxy(p);
			} catch (Throwable ignored) {
			}
		}
	}

	// ================= hiding the real player =================

	/**
	 * While morphed, the real player's body is never rendered. Where a live proxy exists it is drawn
	 * in its place, except for the local player in first person, whose proxy is drawn by
	 * {@link #onRenderLevelStage} instead.
	 */
	@SubscribeEvent
	public static void onRenderPlayer(RenderLivingEvent.Pre<?, ?> event) {
		if (!(event.getEntity() instanceof Player p))
			return;
		UUID id = p.m_20148_();
		if (!KaidoDragonClientData.isDragonMode(id))
			return;
		// Cancelled before the proxy checks, so the human body stays hidden even while no proxy
		// exists yet.
		event
				.setCanceled(true); // hide the real player body everywhere in dragon mode
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		KaidouEntity proxy = PROXIES.get(id);
		if (proxy == null || proxy.m_213877_())
			return;

		// Own first-person view: the proxy is drawn in onRenderLevelStage.
		if (id.equals(mc.f_91074_ == null ? null : mc.f_91074_.m_20148_()) && mc.f_91066_.m_92176_().m_90612_())
			return;

		// Draw the dragon at the player's spot instead of the human, at the origin of the pose the
		// player would have been rendered with.
		try {
			// The event's pose is already at the player's origin, which is why the proxy is drawn
			// at offset 0,0,0.
			PoseStack poseStack = event.getPoseStack();
			// Undo any scale already on the pose so the dragon stays at its own size.
			cancelExternalScale(poseStack);
			mc.m_91290_().m_114384_(proxy, 0, 0, 0, proxy.m_146908_(), event.getPartialTick(), poseStack,
					event.getMultiBufferSource(), event.getPackedLight());
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Measures the scale of the current pose from the length of its first matrix row and, if it is
	 * noticeably different from 1, scales by its inverse.
	 */
	private static void cancelExternalScale(PoseStack ps) {
		try {
			Matrix4f pose = ps.m_85850_().m_252922_();
			// The length of the first row is the x scale of the pose. For example, a uniform scale
			// of 0.5 gives a length of 0.5, and scaling by 2 restores 1.
			float scale = (float) Math.sqrt(pose.m00() * pose.m00() + pose.m01() * pose.m01() + pose.m02() * pose.m02());
			// Near-zero scales are skipped to avoid dividing by almost nothing; values within
			// 0.001 of 1 are left untouched.
			if (scale > 0.0001f && Math.abs(scale - 1.0f) > 0.001f) {
				float inv = 1.0f / scale;
				ps.m_85841_(inv, inv, inv);
			}
		} catch (Throwable ignored) {
		}
	}

	// ================= drawing (the actual dragon, where the player is) =================

	/**
	 * Draws the local player's proxy at its interpolated world position while the camera is in first
	 * person.
	 */
	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// Drawn after the entities so it shares the world pass; the position is made
		// camera-relative below.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.f_91074_ == null)
			return;
		if (!mc.f_91066_.m_92176_().m_90612_())
			return;
		if (!KaidoDragonClientData.isDragonMode(mc.f_91074_.m_20148_()))
			return;
		KaidouEntity proxy = PROXIES.get(mc.f_91074_.m_20148_());
		if (proxy == null || proxy.m_213877_())
			return;
		Camera cam = mc.f_91063_.m_109153_();
		if (cam == null)
			return;
		Vec3 camPos = cam.m_90583_();
		float pt = event.getPartialTick();
		try {
			PoseStack ps = event.getPoseStack();
			// Interpolating between the previous and current positions with the partial tick gives
			// smooth motion between ticks; updateProxy copies the player's old positions into
			// these fields.
			double ix = Mth.m_14139_(pt, proxy.f_19854_, proxy.m_20185_());
			double iy = Mth.m_14139_(pt, proxy.f_19855_, proxy.m_20186_());
			double iz = Mth.m_14139_(pt, proxy.f_19856_, proxy.m_20189_());
			// The push/pop in finally keeps the shared pose stack balanced even when rendering
			// throws.
			ps.m_85836_();
			try {
				mc.m_91290_().m_114384_(proxy, ix - camPos.f_82479_, iy - camPos.f_82480_, iz - camPos.f_82481_, proxy.m_146908_(),
						pt, ps, mc.m_91269_().m_110104_(),
						mc.m_91290_().m_114394_(proxy, pt));
			} finally {
				ps.m_85849_();
			}
		} catch (Throwable t) {
			// A render failure must never throw out of the event and nuke the frame.
		}
	}

	// ================= internals =================

	private static void updateProxy(Player player) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		UUID id = player.m_20148_();
		KaidouEntity proxy = PROXIES.get(id);
		if (proxy == null || proxy.m_213877_()) {
			try {
				// The entity is only created, never added to the level, so it is ticked and
				// rendered solely by this class.
				proxy = MinepieceModEntities.KAIDOU.get().m_20615_(mc.f_91073_);
			} catch (Throwable ignored) {
				return;
			}
			if (proxy == null)
				return;
			proxy.getPersistentData().m_128359_("ump_kaido_owner", player.m_20149_()); // owner tag
			proxy.m_21557_(true);
			proxy.m_20242_(true);
			proxy.m_20225_(true);
			proxy.m_6593_(Component
					.m_237113_(player.m_36316_().getName()));
			proxy.m_20340_(true);
			PROXIES.put(id, proxy);
			// A new proxy starts with no animation history, so the first procedure is applied
			// after the grace period.
			LAST_ANIM.remove(id);
			PENDING_ANIM.remove(id);
			PENDING_TICKS.remove(id);
		}

		// Keep the proxy in form 2.
		AttributeInstance form = proxy.m_21051_(MinepieceModAttributes.FORM.get());
		// The form is checked every tick, so anything that changes it is reset on the next tick.
		if (form != null && form.m_22115_() != 2)
			form.m_22100_(2);

		// Apply the texture for the player's chosen colour.
		String wantTexture = KaidoDragonManager.textureForColor(KaidoDragonClientData.getColor(id));
		try {
			if (!wantTexture.equals(proxy.getTexture()))
				proxy.setTexture(wantTexture);
		} catch (Throwable ignored) {
		}

		// Size from the configured Kaido scale (default 0.6).
		try {
			AttributeInstance size = proxy.m_21051_(MinepieceModAttributes.SIZE.get());
			double want = MpvConfig.num(MpvConfig.KAIDO_SCALE, 0.6);
			// The 0.001 tolerance avoids rewriting the attribute every tick over floating-point
			// noise.
			if (size != null && Math.abs(size.m_22115_() - want) > 0.001)
				size.m_22100_(want);
		} catch (Throwable ignored) {
		}

		// Mirror the player's sprint state.
		proxy.m_6858_(player.m_20142_());

		// Velocity from the player. Clamp sub-noise motion to rest so a tiny drift never kicks in
		// the movement animation while standing still.
		Vec3 pv = player.m_20184_();
		double hSpeed = Math.sqrt(pv.f_82479_ * pv.f_82479_ + pv.f_82481_ * pv.f_82481_);
		// Motion counts as rest only when both the horizontal speed and the vertical speed are
		// below 0.05.
		if (hSpeed < 0.05 && Math.abs(pv.f_82480_) < 0.05)
			pv = Vec3.f_82478_;
		proxy.m_20256_(pv);
		double skill = KaidoDragonClientData.getSkill(id);
		String skillAnim = KaidoDragonManager.mapSeiryuSkillToAnimation(skill);
		String wantProc = skillAnim != null ? skillAnim : "empty";
		int ticksSeen;
		// A different request restarts the count at 1. For example, four consecutive ticks of the
		// same name reach the grace count on the fourth.
		if (!wantProc.equals(PENDING_ANIM.get(id))) {
			PENDING_ANIM.put(id, wantProc);
			PENDING_TICKS.put(id, 1);
			ticksSeen = 1;
		} else {
			Integer t = PENDING_TICKS.get(id);
			ticksSeen = (t == null ? 1 : t + 1);
			PENDING_TICKS.put(id, ticksSeen);
		}
		// Only apply a procedure once it has been requested for ANIM_GRACE_TICKS ticks in a row, so
		// single-tick blips are ignored.
		if (ticksSeen >= ANIM_GRACE_TICKS && !wantProc.equals(LAST_ANIM.get(id))) {
			LAST_ANIM.put(id, wantProc);
			try {
				proxy.setAnimationProcedure(wantProc);
			} catch (Throwable ignored) {
			}
		}
		try {
			// The proxy is ticked manually because it is not in the level.
			proxy.m_8119_();
		} catch (Throwable ignored) {
		}
		// Reposition AFTER tick so any physics drift is overwritten with the real player's place.
		proxy.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
		// The old positions and rotations are copied from the player so that interpolation between
		// frames matches the player exactly.
		proxy.f_19854_ = player.f_19854_;
		proxy.f_19855_ = player.f_19855_;
		proxy.f_19856_ = player.f_19856_;
		proxy.f_19860_ = player.f_19860_;
		proxy.f_19859_ = player.f_19859_;
		proxy.m_5616_(player.m_6080_());
		proxy.f_20886_ = player.f_20886_;
		proxy.f_20883_ = player.f_20883_;
		proxy.f_20884_ = player.f_20884_;
		// The tick count is taken from the player so that tick-driven animation stays in step with
		// the player.
		proxy.f_19797_ = player.f_19797_;
		try {
			proxy.m_6853_(player.m_20096_());
			proxy.m_20124_(player.m_20089_());
		} catch (Throwable ignored) {
		}
	}
}
