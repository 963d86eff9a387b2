/*
 * Drives a timed full-screen shader effect drawn after the GUI each frame, with a windup mode and
 * a burst mode that are started by triggerWindup or triggerBurst. Shared static state (mode, tick,
 * skill, startMs) is advanced by the client tick handler and read by the GUI render handler. Each
 * frame, uniformsAt interpolates five uniform values from the active keyframe table at the current
 * tick. renderFrame copies the main render target into a scratch texture and draws it back through
 * the shader. Tick limits, a wall-clock limit, a missing shader, a render error, world unload and
 * logout all return the state to idle.
 */
package net.mcreator.minepiecevisuals.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.IntBuffer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * 盖尔技能的全屏 GUI 着色器效果。
 *
 * 模式:
 *  - WINDUP(前戏):由 triggerWindup 触发,插值到末关键点后保持并缓降,超时后复位;
 *  - BURST(释放脉冲):由 triggerBurst 触发,按技能选用关键点表,播完后复位。
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public class GuraQuakeShaderHandler {

	private enum Mode { IDLE, WINDUP, BURST }
	private static Mode mode = Mode.IDLE;
	private static int tick = 0;
	/**
	 * Selects the burst table; it keeps its last value after reset, and any id other than 26, 27
	 * or 28 uses BURST_25.
	 */
	private static int skill = 25;
	private static long startMs = 0L;

	// 关键点格式:{Scatter, Crack, Flash, Fall, Heal}
	private static final float[][] WINDUP_KEYS = {
			{0.22f, 0.10f, 0.05f, 0.12f, 0f},
			{0.52f, 0.34f, 0.04f, 0.30f, 0f},
	};
	/**
	 * Tick positions of the windup keyframes, matched by index to WINDUP_KEYS; ticks past 18 fall
	 * into the hold-and-decay branch of uniformsAt.
	 */
	private static final int[] WINDUP_TIMES = {0, 18};

	// WINDUP 兜底超时(tick),到达后复位
	private static final int WINDUP_TIMEOUT = 300;

	// BURST 关键点的 tick 时间轴,各技能共用
	private static final int[] BURST_TIMES = {0, 4, 8, 12, 16, 20};
	/**
	 * Each burst table needs one row per BURST_TIMES entry, since uniformsAt indexes rows by the
	 * same loop counter.
	 */
	private static final float[][] BURST_25 = {
			{0.00f, 0.30f, 0.55f, 0.05f, 0f},
			{0.50f, 0.85f, 0.18f, 0.30f, 0f},
			{0.85f, 0.90f, 0.05f, 0.55f, 0f},
			{0.70f, 0.70f, 0.00f, 0.60f, 0.15f},
			{0.30f, 0.35f, 0.00f, 0.55f, 0.55f},
			{0.00f, 0.00f, 0.00f, 0.25f, 1.00f},
	};
	private static final float[][] BURST_26 = {
			{0.00f, 0.35f, 0.70f, 0.00f, 0f},
			{0.55f, 1.00f, 0.30f, 0.15f, 0f},
			{0.95f, 1.00f, 0.08f, 0.35f, 0f},
			{0.75f, 0.75f, 0.00f, 0.50f, 0.15f},
			{0.30f, 0.35f, 0.00f, 0.60f, 0.55f},
			{0.00f, 0.00f, 0.00f, 0.25f, 1.00f},
	};
	private static final float[][] BURST_27 = {
			{0.00f, 0.40f, 0.85f, 0.00f, 0f},
			{0.60f, 1.00f, 0.40f, 0.20f, 0f},
			{1.10f, 1.00f, 0.10f, 0.40f, 0f},
			{0.90f, 0.80f, 0.00f, 0.55f, 0.15f},
			{0.35f, 0.40f, 0.00f, 0.60f, 0.55f},
			{0.00f, 0.00f, 0.00f, 0.25f, 1.00f},
	};
	private static final float[][] BURST_28 = {
			{0.00f, 0.35f, 0.65f, 0.05f, 0f},
			{0.55f, 0.95f, 0.25f, 0.25f, 0f},
			{0.45f, 0.60f, 0.02f, 0.35f, 0.10f},
			{0.95f, 1.00f, 0.10f, 0.45f, 0.05f},
			{0.35f, 0.40f, 0.00f, 0.55f, 0.55f},
			{0.00f, 0.00f, 0.00f, 0.25f, 1.00f},
	};

	public static boolean isActive() {
		return mode != Mode.IDLE;
	}

	/** 触发前戏;同一技能已在前戏中时只把 tick 夹到末关键点,不重置 startMs。 */
	public static void triggerWindup(int skillId) {
		if (mode == Mode.WINDUP && skill == skillId) {
			// Clamping to 18 sets the decay offset in uniformsAt to zero, so the hold returns to
			// full strength. Because startMs is kept, WINDUP_MAX_MS still counts from the first
			// trigger.
			tick = Math.min(tick, WINDUP_TIMES[WINDUP_TIMES.length - 1]);
			return;
		}
		mode = Mode.WINDUP;
		skill = skillId;
		tick = 0;
		startMs = Util.m_137550_();
	}

	/** 切换到释放脉冲,按技能选用 BURST 关键点表。 */
	public static void triggerBurst(int skillId) {
		mode = Mode.BURST;
		skill = skillId;
		tick = 0;
		startMs = Util.m_137550_();
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		if (mode == Mode.IDLE)
			return;
		// When mc.f_91063_ is null the effect is dropped instead of advanced.
		if (Minecraft.m_91087_().f_91063_ == null) {
			reset();
			return;
		}
		// A burst renders at ticks 0 through 20 and resets once tick reaches 21; a windup resets
		// at tick 300.
		tick++;
		if (mode == Mode.WINDUP) {
			if (tick >= WINDUP_TIMEOUT)
				reset();
		} else if (tick > BURST_TIMES[BURST_TIMES.length - 1]) {
			reset();
		}
	}

	private static float[][] burstTable() {
		return switch (skill) {
			case 26 -> BURST_26;
			case 27 -> BURST_27;
			case 28 -> BURST_28;
			default -> BURST_25;
		};
	}

	/** 当前 5 个 uniform 的值(在两个关键点之间线性插值)。顺序:Scatter,Crack,Flash,Fall,Heal。 */
	private static float[] uniformsAt() {
		float[][] keys = mode == Mode.WINDUP ? WINDUP_KEYS : burstTable();
		int[] times = mode == Mode.WINDUP ? WINDUP_TIMES : BURST_TIMES;
		// For example, windup at tick 9 falls in segment 0 with f = 9/18 = 0.5, so Scatter = 0.22
		// + 0.30 * 0.5 = 0.37. Burst skill 25 at tick 6 uses segment 1 with f = 2/4 = 0.5, giving
		// Scatter 0.675.
		if (tick <= times[0])
			return keys[0].clone();
		for (int i = 0; i < times.length - 1; i++) {
			if (tick <= times[i + 1]) {
				float f = (float) (tick - times[i]) / (times[i + 1] - times[i]);
				float[] out = new float[5];
				for (int j = 0; j < 5; j++)
					out[j] = keys[i][j] + (keys[i + 1][j] - keys[i][j]) * f;
				return out;
			}
		}
		// Only reached past the last key time. A burst gets the final row unchanged, but that case
		// is rare because onClientTick resets soon after.
		float[] last = keys[keys.length - 1].clone();
		if (mode == Mode.WINDUP) {
			// 超出末关键点后,在 span 个 tick 内把全部数值缓降到 hold 倍
			float hold = 0.3f;
			int span = 36;
			// At tick 36, over = 18 and f = 0.5, so the factor is 0.5 + 0.15 = 0.65 and Scatter
			// becomes 0.52 * 0.65 = 0.338. From over 36 onward the factor stays at 0.3.
			int over = tick - times[times.length - 1];
			if (over > 0) {
				float f = Math.min(1f, over / (float) span);
				for (int j = 0; j < 5; j++) last[j] *= (1f - f) + hold * f;
			}
		}
		return last;
	}

	/** 按真实耗时计的时长上限(ms),超过后画一帧 CLEAN 并复位。 */
	private static final long BURST_MAX_MS    = 3000L;
	private static final long WINDUP_MAX_MS   = 20000L;

	private static long maxDurationMs() {
		return mode == Mode.WINDUP ? WINDUP_MAX_MS : BURST_MAX_MS;
	}

	/**
	 * Scratch colour copy of the main target, rebuilt on size change and freed on unload or
	 * logout.
	 */
	private static TextureTarget copyTarget;
	// glGetIntegerv 的复用缓冲
	private static final IntBuffer CLIP_TMP = BufferUtils.createIntBuffer(8);

	/** 不带任何效果的 uniform 值,超时收尾时使用。 */
	private static final float[] CLEAN = {0f, 0f, 0f, 0f, 1f};

	@SubscribeEvent
	public static void onRenderGuiPost(RenderGuiEvent.Post event) {
		if (mode == Mode.IDLE) return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91063_ == null) return;
		RenderTarget main = mc.m_91385_();
		if (main.f_83915_ <= 0 || main.f_83916_ <= 0) return;
		// Past the wall-clock limit one CLEAN frame is attempted and any error from it is ignored.
		// State is reset whether or not that frame succeeds.
		if (Util.m_137550_() - startMs > maxDurationMs()) {
			ShaderInstance charS = GuraQuakeShaders.get();
			if (charS != null) {
				try { renderFrame(event, main, charS, CLEAN); } catch (Exception charE) {}
			}
			reset();
			return;
		}
		ShaderInstance s = GuraQuakeShaders.get();
		// Without a compiled shader there is nothing to draw, so the effect ends instead of
		// retrying each frame.
		if (s == null) { reset(); return; }
		try {
			renderFrame(event, main, s, uniformsAt());
		} catch (Exception charE) {
			reset();
		}
	}

	/**
	 * 把主 RT 复制到 copyTarget,再用着色器以 copyTarget 为纹理全屏绘制回主 RT;
	 * 改动过的 GL 状态在 finally 中恢复。
	 */
	private static void renderFrame(RenderGuiEvent.Post event,
			RenderTarget main, ShaderInstance s, float[] u) {
		// A stale copy is destroyed before replacement so a resize does not leave its framebuffer
		// allocated.
		if (copyTarget == null || copyTarget.f_83915_ != main.f_83915_ || copyTarget.f_83916_ != main.f_83916_) {
			if (copyTarget != null) {
				try {
					copyTarget.m_83930_();
				} catch (Exception e) {
				}
			}
			copyTarget = new TextureTarget(main.f_83915_, main.f_83916_, true, false);
		}
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copyTarget.f_83920_);
		// Only colour is blitted, with nearest filtering; depth and stencil stay in the main
		// target.
		GL30.glBlitFramebuffer(0, 0, main.f_83915_, main.f_83916_, 0, 0, copyTarget.f_83915_, copyTarget.f_83916_,
				GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);
		main.m_83947_(true);

		s.m_173356_("Scatter").m_5985_(u[0]);
		s.m_173356_("Crack").m_5985_(u[1]);
		s.m_173356_("Flash").m_5985_(u[2]);
		s.m_173356_("Fall").m_5985_(u[3]);
		s.m_173356_("Heal").m_5985_(u[4]);
		// Math.max guards against a zero height.
		s.m_173356_("Aspect").m_5985_((float) main.f_83915_ / Math.max(1, main.f_83916_));

		RenderSystem.setShader(() -> s);
		RenderSystem.setShaderTexture(0, copyTarget.m_83975_());
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
		// 记下绘制前的 GL 状态,finally 中恢复
		boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
		boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
		boolean cullFace = GL11.glIsEnabled(GL11.GL_CULL_FACE);
		boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
		// clear() resets the shared buffer's position so each glGetIntegerv call writes from index
		// 0.
		CLIP_TMP.clear();
		GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, CLIP_TMP);
		int scX = CLIP_TMP.get(0), scY = CLIP_TMP.get(1), scW = CLIP_TMP.get(2), scH = CLIP_TMP.get(3);
		boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
		boolean stencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
		CLIP_TMP.clear();
		GL11.glGetIntegerv(GL11.GL_COLOR_WRITEMASK, CLIP_TMP);
		boolean cmR = CLIP_TMP.get(0) != 0, cmG = CLIP_TMP.get(1) != 0, cmB = CLIP_TMP.get(2) != 0, cmA = CLIP_TMP.get(3) != 0;
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		RenderSystem.disableBlend();
		// Scissor, stencil and colour mask are switched with raw GL calls, and their earlier
		// values are restored the same way in finally.
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
		GL11.glDisable(GL11.GL_STENCIL_TEST);
		GL11.glColorMask(true, true, true, true);

		Matrix4f oldProj = null;
		boolean mvPushed = false;
		try {
			// GUI 缩放后的窗口尺寸
			int w = event.getWindow().m_85445_();
			int h = event.getWindow().m_85446_();
			// Returning here still runs finally, where mvPushed false and oldProj null skip the
			// matrix restore.
			if (w <= 0 || h <= 0) return;

			oldProj = new Matrix4f(RenderSystem.getProjectionMatrix());
			// Ortho from top h to bottom 0 puts y = 0 at the top of the screen, in GUI
			// coordinates.
			RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, w, h, 0, -1000, 1000),
					VertexSorting.f_276633_);
			PoseStack mv = RenderSystem.getModelViewStack();
			mv.m_85836_();
			mvPushed = true;
			// The pushed entry is set to identity so the quad uses raw GUI-scaled coordinates; the
			// pop in finally undoes it.
			mv.m_166856_();
			RenderSystem.applyModelViewMatrix();

			Matrix4f pose = new Matrix4f();
			BufferBuilder bb = Tesselator.m_85913_().m_85915_();
			bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
			// The UV v=1 at the top maps to the top of the texture, which keeps the copy in
			// screen orientation to match GL's bottom-up framebuffer.
			bb.m_252986_(pose, 0, 0, 0).m_7421_(0, 1).m_5752_();
			bb.m_252986_(pose, 0, h, 0).m_7421_(0, 0).m_5752_();
			bb.m_252986_(pose, w, h, 0).m_7421_(1, 0).m_5752_();
			bb.m_252986_(pose, w, 0, 0).m_7421_(1, 1).m_5752_();
			BufferUploader.m_231202_(bb.m_231175_());
		} finally {
			try {
				if (mvPushed) {
					PoseStack mv = RenderSystem.getModelViewStack();
					mv.m_85849_();
					RenderSystem.applyModelViewMatrix();
				}
				if (oldProj != null)
					RenderSystem.setProjectionMatrix(oldProj, VertexSorting.f_276633_);
			} catch (Exception charE) {
			}
			// The disabled states restore unconditionally; stencil and scissor were turned off
			// above, so only re-enabling them is needed.
			RenderSystem.depthMask(depthMask);
			if (depthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
			if (cullFace) RenderSystem.enableCull(); else RenderSystem.disableCull();
			if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
			try {
				GL11.glColorMask(cmR, cmG, cmB, cmA);
				if (stencil) GL11.glEnable(GL11.GL_STENCIL_TEST);
				// The saved scissor box is reapplied because other code may rely on the region as
				// well as on the enable flag.
				if (scissor) { GL11.glEnable(GL11.GL_SCISSOR_TEST); GL11.glScissor(scX, scY, scW, scH); }
			} catch (Exception charE) {
			}
		}
	}

	/**
	 * copyTarget is kept so a later trigger reuses it at the same size.
	 */
	private static void reset() {
		mode = Mode.IDLE;
		tick = 0;
		startMs = 0L;
	}

	/**
	 * Errors from destroying the target are swallowed, and the field is nulled either way so
	 * renderFrame allocates a fresh one.
	 */
	private static void freeCopy() {
		// 释放 copyTarget 的 GL 帧缓冲
		if (copyTarget != null) {
			try {
				copyTarget.m_83930_();
			} catch (Exception e) {
			}
			copyTarget = null;
		}
	}

	@SubscribeEvent
	public static void onWorldUnload(LevelEvent.Unload event) {
		reset();
		freeCopy();
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		reset();
		freeCopy();
	}
}
