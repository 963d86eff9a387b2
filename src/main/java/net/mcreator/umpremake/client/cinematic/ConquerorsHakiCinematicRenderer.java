/*
 * Plays a timed full-screen cinematic overlay on the client. triggerSolo or triggerClash store the
 * participants in static fields, and begin stamps a start time. render is called each frame with
 * the GUI graphics and reads that shared state. It turns elapsed wall-clock time into a 0..1
 * progress value and paints layers in a fixed order: vignette, letterbox bars, optional shock
 * rings and cracks, the solo or clash scene, then a full-screen flash. Each scene looks up live
 * entities by id every frame and draws them through drawEntityDoll, which temporarily alters the
 * entity and restores it afterward. Small easing, hashing and colour helpers at the end shape the
 * animation curves.
 */
package net.mcreator.umpremake.client.cinematic;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.ConquerorsHakiConfigHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

/**
 * Cinematic HUD overlay (client only) for Conqueror's Haki.
 *
 * <p>
 * Draws letterbox bars, an edge vignette, shock rings, crack lines, title
 * cards and the live entity model of the caster (solo) or of both fighters
 * (clash). Entities are resolved by id from the client level.
 *
 * <p>
 * Timings are authored in TICKS (20 tps). Wall-clock ms are converted
 * with {@code ticks * 50}.
 */
@OnlyIn(Dist.CLIENT)
public final class ConquerorsHakiCinematicRenderer {

	/**
	 * Fallback lengths in ticks. The triggers use them when the requested duration is zero or
	 * negative, and the reduced-motion value caps whatever was chosen, so a 65-tick clash becomes
	 * 32.
	 */
	private static final int DEFAULT_DURATION_TICKS = 45;
	private static final int CLASH_DURATION_TICKS = 65;
	private static final int REDUCED_MOTION_DURATION_TICKS = 32;

	/**
	 * Selects which scene render draws; nothing else branches on it.
	 */
	private enum Kind { SOLO, CLASH }

	/**
	 * All playback state is static, so a new trigger overwrites a running cinematic instead of
	 * queuing behind it. A startMs of 0 marks "not playing".
	 */
	private static Kind kind = Kind.SOLO;
	private static long startMs = 0;
	private static int durationTicks = 0;
	/**
	 * -1 means no entity; resolveDoll returns null for any negative id, which is how the solo
	 * trigger suppresses a second doll.
	 */
	private static int entityId1 = -1;
	private static int entityId2 = -1;
	private static String name1 = "";
	private static String name2 = "";
	private static int level1 = 0;
	private static int level2 = 0;
	/**
	 * Snapshot of the config taken in begin, so toggling the setting mid-cinematic changes neither
	 * length nor layers until the next trigger.
	 */
	private static boolean reducedMotion = false;

	private ConquerorsHakiCinematicRenderer() {}

	// ------------------------------------------------------------------------
	// Trigger API
	// ------------------------------------------------------------------------
	public static void triggerSolo(int casterEntityId, String caster, int level, int requestedDurationTicks) {
		// The config gates and client checks all run before any field is written, so a rejected
		// trigger leaves an in-progress cinematic untouched.
		if (!ConquerorsHakiConfigHandler.areVisualEffectsEnabled()) return;
		if (!ConquerorsHakiConfigHandler.isHakiCinematicEnabled()) return;
		if (Minecraft.m_91087_() == null || Minecraft.m_91087_().f_91074_ == null) return;

		kind = Kind.SOLO;
		entityId1 = casterEntityId;
		entityId2 = -1;
		name1 = cleanName(caster);
		name2 = "";
		// Levels are clamped to 1..10 before display, so 0 shows as Lv.1 and 15 as Lv.10.
		level1 = clampLevel(level);
		level2 = 0;
		// A non-positive request falls back to 45 ticks; begin then applies the reduced-motion cap
		// and the 20..140 clamp.
		begin(requestedDurationTicks <= 0 ? DEFAULT_DURATION_TICKS : requestedDurationTicks);
	}

	public static void triggerClash(int id1, int id2, String fighter1, String fighter2,
			int lvl1, int lvl2, int requestedDurationTicks) {
		if (!ConquerorsHakiConfigHandler.areVisualEffectsEnabled()) return;
		if (!ConquerorsHakiConfigHandler.isHakiCinematicEnabled()) return;
		if (Minecraft.m_91087_() == null || Minecraft.m_91087_().f_91074_ == null) return;

		// Same sequence as the solo trigger; id1, fighter1 and lvl1 become the left doll and
		// label, the second set the right.
		kind = Kind.CLASH;
		entityId1 = id1;
		entityId2 = id2;
		name1 = cleanName(fighter1);
		name2 = cleanName(fighter2);
		level1 = clampLevel(lvl1);
		level2 = clampLevel(lvl2);
		// Non-positive requests fall back to the longer 65-tick clash default.
		begin(requestedDurationTicks <= 0 ? CLASH_DURATION_TICKS : requestedDurationTicks);
	}

	/**
	 * Reduced motion caps first, then the hard 20..140 clamp applies. A request of 5 becomes 20
	 * and 300 becomes 140; with reduced motion, 100 becomes 32.
	 */
	private static void begin(int duration) {
		reducedMotion = ConquerorsHakiConfigHandler.isReducedMotionEnabled();
		if (reducedMotion) duration = Math.min(duration, REDUCED_MOTION_DURATION_TICKS);
		durationTicks = Math.max(20, Math.min(140, duration));
		// Writing startMs last is what makes isActive turn true. It is wall-clock time, so
		// playback length does not follow game ticks or pausing.
		startMs = System.currentTimeMillis();
	}

	// ------------------------------------------------------------------------
	// Render
	// ------------------------------------------------------------------------
	public static boolean isActive() {
		// startMs 0 is the idle marker; render also sets it to cancel playback when effects are
		// disabled.
		if (startMs == 0 || durationTicks <= 0) return false;
		// Active while elapsed time stays under duration × 50 ms; 45 ticks gives 2250 ms. The 50L
		// keeps the product in long arithmetic.
		return elapsedMs() < durationTicks * 50L;
	}

	public static void render(GuiGraphics graphics, float partialTick) {
		if (!isActive()) return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
		// Zeroing startMs ends the cinematic outright rather than pausing it, so re-enabling
		// effects will not resume it.
		if (!ConquerorsHakiConfigHandler.areVisualEffectsEnabled()) { startMs = 0; return; }

		int screenW = mc.m_91268_().m_85445_();
		int screenH = mc.m_91268_().m_85446_();
		// Fraction of the duration elapsed: 1125 ms into a 45-tick (2250 ms) run gives 0.5. The
		// clamp covers a frame landing past the end or a clock stepping backwards.
		float progress = elapsedMs() / (float) (durationTicks * 50);
		progress = Math.max(0f, Math.min(1f, progress));

		float intensity = ConquerorsHakiConfigHandler.getEffectIntensity();
		// Reduced motion dims the intensity-driven layers by 40%, on top of skipping rings,
		// cracks, dome and beams.
		if (reducedMotion) intensity *= 0.6f;

		// Draw order is paint order: each call covers the ones before it.
		drawVignette(graphics, screenW, screenH, progress, intensity);
		drawJaggedBars(graphics, screenW, screenH, progress, intensity);
		if (!reducedMotion) {
			drawShockRings(graphics, screenW, screenH, progress, intensity);
			drawCrackLines(graphics, screenW, screenH, progress, intensity);
		}
		if (kind == Kind.CLASH) {
			drawClashScene(graphics, screenW, screenH, progress, intensity);
		} else {
			drawSoloScene(graphics, screenW, screenH, progress, intensity);
		}
		drawImpactFlash(graphics, screenW, screenH, progress, intensity);
	}

	private static long elapsedMs() {
		return System.currentTimeMillis() - startMs;
	}

	// ------------------------------------------------------------------------
	// SOLO scene - single haki-shrouded real entity + slamming title
	// ------------------------------------------------------------------------
	private static void drawSoloScene(GuiGraphics g, int w, int h, float progress, float intensity) {
		Font font = Minecraft.m_91087_().f_91062_;
		int cy = h / 2;

		// caster doll (real model) on a pedestal, centre of the screen
		LivingEntity doll = resolveDoll(entityId1);
		if (doll != null) {
			// Feet sit 100 px below screen centre, and the pedestal panel rises 150 px from there.
			int feetY = cy + 100;
			float dollAlphaScale = dollPop(progress);
			// Combines the height-fitted base scale with the pop curve. At progress 0 pop is 0.3,
			// so a base of 48 starts at 14. Below 5 both the doll and its pedestal are skipped.
			int scale = (int) (dollScaleFor(doll, 1.0f) * dollAlphaScale);
			if (scale > 4) {
				// pedestal
				int cx = w / 2;
				g.m_280509_(cx - 70, feetY - 150, cx + 70, feetY + 4, withAlpha(0x550000, 0.45f * intensity));
				g.m_280509_(cx - 70, feetY - 150, cx - 68, feetY + 4, withAlpha(0xFF2200, 0.8f * intensity));
				g.m_280509_(cx + 68, feetY - 150, cx + 70, feetY + 4, withAlpha(0xFF2200, 0.8f * intensity));
				// gentle sway
				float sway = reducedMotion ? 0f : (float) Math.sin(elapsedMs() / 900.0) * 0.45f;
				// baseTurn of 30 adds 30 degrees to both the body value and the yaw on top of the
				// sway.
				drawEntityDoll(g, doll, cx, feetY, scale, sway, 0f, 30f);
			}
		}

		// title card (staggered slide-in so it feels like a movie slate)
		float inStart = 0.12f;
		float holdEnd = 0.82f;
		// Text holds until 82% progress, then fades over the last 18% with a cubic ease-in. At
		// 0.91, fade is 0.5 and alpha is 0.875.
		float fade = clamp01((progress - holdEnd) / (1f - holdEnd));
		float globalAlpha = 1.0f - easeInCubic(fade);
		// Returning here skips only the text; the doll above has already been drawn.
		if (globalAlpha <= 0.01f) return;

		float line1T = easeOutCubic((progress - inStart) / 0.25f);
		float line2T = easeOutCubic((progress - inStart - 0.10f) / 0.25f);
		float subT = easeOutCubic((progress - inStart - 0.20f) / 0.25f);

		drawBigLine(g, font, "CONQUEROR'S", w, cy - 102, 2.2f, line1T, globalAlpha, 0xFFFF2A2A, true);
		drawBigLine(g, font, "H A K I", w, cy - 68, 2.6f, line2T, globalAlpha, 0xF5F5F5, true);

		// An empty name, for example from a null caster, suppresses the subtitle entirely.
		if (subT > 0.01f && !name1.isEmpty()) {
			drawCenteredLabel(g, font, name1 + "  -  Lv." + level1, w / 2, cy + 112, 0xFFAA88, clamp01(subT) * globalAlpha);
		}
	}

	// ------------------------------------------------------------------------
	// CLASH scene - mirrored double-exposure dolls + white-hot collision core
	// ------------------------------------------------------------------------
	private static void drawClashScene(GuiGraphics g, int w, int h, float progress, float intensity) {
		Font font = Minecraft.m_91087_().f_91062_;
		int cx = w / 2;
		int cy = h / 2;

		float holdEnd = 0.85f;
		// The clash holds slightly longer than solo, fading only over the last 15%.
		float fade = clamp01((progress - holdEnd) / (1f - holdEnd));
		float globalAlpha = 1.0f - easeInCubic(fade);

		// split background tint: red left, violet right
		float toneEnv = (float) Math.sin(clamp01(progress / 0.85f) * Math.PI);
		if (toneEnv > 0.01f) {
			g.m_280509_(0, 0, cx, h, withAlpha(0x550000, 0.10f * toneEnv * intensity));
			g.m_280509_(cx, 0, w, h, withAlpha(0x220044, 0.12f * toneEnv * intensity));
		}

		// collision core bloom
		float envelope = toneEnv;
		if (envelope > 0.01f && !reducedMotion) {
			g.m_280509_(cx - 6, 0, cx + 6, h, withAlpha(0xFF4444, envelope * 0.30f * intensity));
			g.m_280509_(cx - 2, 0, cx + 2, h, withAlpha(0xFFFFFF, envelope * 0.55f * intensity));
		}

		// dolls flanking the collision point
		int offset = Math.min(w * 22 / 100, 170);
		int feetY = cy + 85;
		float pop = dollPop(progress);
		// Entities are no longer looked up once the scene has faded nearly out.
		LivingEntity left = globalAlpha > 0.02f ? resolveDoll(entityId1) : null;
		LivingEntity right = globalAlpha > 0.02f ? resolveDoll(entityId2) : null;

		// title
		drawBigLine(g, font, "CONQUEROR'S CLASH", w, cy - 124, 2.0f, easeOutCubic(progress / 0.22f), globalAlpha, 0xFFFFCC33, true);

		if (globalAlpha > 0.02f && pop > 0.05f) {
			float sway = reducedMotion ? 0f : (float) Math.sin(elapsedMs() / 850.0) * 0.25f;
			if (left != null) {
				// Clash dolls aim for 80% of the solo height. Unlike the solo doll, they are
				// forced to at least 5 instead of being skipped.
				int scaleL = Math.max(5, (int) (dollScaleFor(left, 0.8f) * pop));
				// Opposite offsets of ±0.85 turn the models toward each other (±17 degrees body,
				// ±34 yaw). Sway is added on one side and subtracted on the other, so the two rock
				// as mirror images.
				drawEntityDoll(g, left, cx - offset, feetY, scaleL, -0.85f + sway, 0f, 0f);
			}
			if (right != null) {
				int scaleR = Math.max(5, (int) (dollScaleFor(right, 0.8f) * pop));
				// mirrored: face the enemy
				drawEntityDoll(g, right, cx + offset, feetY, scaleR, 0.85f - sway, 0f, 0f);
			}

			// haki dome + converging energy
			if (!reducedMotion) {
				// Both effects centre 10 px below the middle and reach out to the doll positions.
				drawClashDome(g, cx, cy + 10, offset, progress, intensity);
				drawConvergingBeams(g, cx, cy + 10, offset, progress, intensity);
			}
		}

		// VS flash
		if (globalAlpha > 0.02f) {
			// abs(sin) over a 280 ms period keeps the pulse between 0.55 and 1.
			float pulse = 0.55f + 0.45f * (float) Math.abs(Math.sin(elapsedMs() / 280.0));
			drawBigLine(g, font, "VS",
				w, cy + 18, 1.9f, easeOutCubic(progress / 0.30f), globalAlpha * pulse, 0xFFFF2A2A, true);
		}

		// names under dolls
		if (!name1.isEmpty()) drawCenteredLabel(g, font, name1 + "  Lv." + level1, cx - offset, feetY + 14, 0xFFAA66, globalAlpha);
		// Labels sit 14 px under each doll's feet and use the full scene alpha with no slide.
		if (!name2.isEmpty()) drawCenteredLabel(g, font, name2 + "  Lv." + level2, cx + offset, feetY + 14, 0xCCAAFF, globalAlpha);
	}

	// ------------------------------------------------------------------------
	// Entity doll rendering: look up the level entity by id and render it
	// through the EntityRenderDispatcher with death pose, swimming and
	// upside-down names temporarily neutralised.
	// ------------------------------------------------------------------------
	private static LivingEntity resolveDoll(int id) {
		// A negative id means "no entity" and never reaches the lookup.
		if (id < 0) return null;
		try {
			Minecraft mc = Minecraft.m_91087_();
			if (mc == null || mc.f_91073_ == null) return null;
			Entity e = mc.f_91073_.m_6815_(id);
			// Only a LivingEntity for which m_213877_() is false is returned. Anything else, or
			// any exception during lookup, yields null and the scene omits that doll.
			if (!(e instanceof LivingEntity living) || e.m_213877_()) return null;
			return living;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Borrows a real entity: every field changed below is saved first and written back after the
	 * draw. The dispatch call is wrapped so that a throwing renderer still reaches the restore
	 * block.
	 */
	private static void drawEntityDoll(GuiGraphics g, LivingEntity entity, int x, int feetY, int scale,
									   float yawOffset, float pitch, float baseTurn) {
		Minecraft mc = Minecraft.m_91087_();

		// pitch is scaled by 20 degrees. Both callers pass 0, so tilt is the identity and faceCam
		// is a plain 180-degree rotation about Z.
		Quaternionf tilt = new Quaternionf().rotateX((float) Math.toRadians(pitch * 20.0f));
		Quaternionf faceCam = new Quaternionf().rotateZ((float) Math.PI);
		faceCam.mul(tilt);

		float oldBody = entity.f_20883_;
		float oldYaw = entity.m_146908_();
		float oldPitch = entity.m_146909_();
		float oldHeadO = entity.f_20886_;
		float oldHead = entity.f_20885_;

		// With yawOffset 0.5 and baseTurn 0, f_20883_ becomes 190 and the yaw 200. f_20885_ and
		// f_20886_ are then set equal to that new yaw.
		entity.f_20883_ = 180.0f + yawOffset * 20.0f + baseTurn;
		entity.m_146922_(180.0f + yawOffset * 40.0f + baseTurn);
		entity.m_146926_(-pitch * 20.0f);
		entity.f_20885_ = entity.m_146908_();
		entity.f_20886_ = entity.m_146908_();

		// neutralise the death pose
		int oldDeathTime = entity.f_20919_;
		boolean deathNeutralized = false;
		// Zeroed only when positive; the flag ensures the value is written back only if it was
		// changed.
		if (oldDeathTime > 0) { entity.f_20919_ = 0; deathNeutralized = true; }

		boolean wasSwimming = entity.m_6069_();
		boolean swimNeutralized = false;
		if (wasSwimming) {
			// Flag errors are swallowed, but swimNeutralized is still set, so the original value
			// is re-applied afterward either way.
			try { entity.m_20282_(false); } catch (Exception ignored) {}
			swimNeutralized = true;
		}

		// these names would render the model upside down
		Component oldCustomName = null;
		boolean nameNeutralized = false;
		// Any failure reading or clearing the name is ignored so the doll is still drawn.
		try {
			String plainName = entity.m_7755_().getString();
			if ("Dinnerbone".equals(plainName) || "Grumm".equals(plainName)) {
				oldCustomName = entity.m_7770_();
				entity.m_6593_(null);
				nameNeutralized = true;
			}
		} catch (Exception ignored) {}

		PoseStack pose = g.m_280168_();
		// The pose pushed here is popped only at the very end, after the entity is restored; every
		// push and pop in between must stay balanced.
		pose.m_85836_();
		pose.m_252880_(x, feetY, 1050f);
		pose.m_85841_(1f, 1f, -1f);
		RenderSystem.applyModelViewMatrix();
		Lighting.m_166384_();
		pose.m_85841_(scale, scale, scale);
		pose.m_252781_(faceCam);

		EntityRenderDispatcher dispatcher = mc.m_91290_();
		// Dispatcher settings changed here are reset right after drawing, to true and an identity
		// quaternion, before the entity fields are restored.
		dispatcher.m_252923_(new Quaternionf(tilt).conjugate());
		dispatcher.m_114468_(false);
		MultiBufferSource.BufferSource buffer = g.m_280091_();
		try {
			RenderSystem.runAsFancy(() ->
				dispatcher.m_114384_(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, pose, buffer, 15728880)
			);
		} catch (Exception ignored) {}
		// Batched geometry is flushed before the dispatcher settings are reset and the matrix is
		// popped.
		buffer.m_109911_();

		dispatcher.m_114468_(true);
		dispatcher.m_252923_(new Quaternionf());

		// restore
		entity.f_20883_ = oldBody;
		entity.m_146922_(oldYaw);
		entity.m_146926_(oldPitch);
		entity.f_20886_ = oldHeadO;
		entity.f_20885_ = oldHead;
		if (deathNeutralized) entity.f_20919_ = oldDeathTime;
		if (swimNeutralized) { try { entity.m_20282_(wasSwimming); } catch (Exception ignored) {} }
		if (nameNeutralized) { try { entity.m_6593_(oldCustomName); } catch (Exception ignored) {} }

		pose.m_85849_();
		RenderSystem.applyModelViewMatrix();
		Lighting.m_84931_();
	}

	/**
	 * Size multiplier: starts at 0.3, eases to 1 by 18% progress, holds, then shrinks over the
	 * last 20%. At 0.9 it is 0.875, and at 1.0 it bottoms out at the 0.01 floor.
	 */
	private static float dollPop(float progress) {
		// pop in / shrink out
		float inPop = 0.3f + 0.7f * easeOutCubic(progress / 0.18f);
		float outShrink = 1.0f - easeInCubic((progress - 0.80f) / 0.20f);
		return Math.max(0.01f, inPop * clamp01(outShrink));
	}

	/**
	 * Divides a 92-px target (times factor) by m_20206_(), floored at 0.5, then clamps to 10..64.
	 * A value of 1.8 gives 51, or 40 with the clash factor 0.8.
	 */
	private static int dollScaleFor(LivingEntity doll, float factor) {
		float targetPx = 92f * factor;
		float h = doll != null ? Math.max(0.5f, doll.m_20206_()) : 1.9f;
		// feet anchored at feetY; scale so the model roughly spans targetPx tall
		return Math.max(10, Math.min(64, (int) (targetPx / h)));
	}

	// ------------------------------------------------------------------------
	// Clash VFX helpers
	// ------------------------------------------------------------------------
	private static void drawClashDome(GuiGraphics g, int cx, int cy, int halfSpan, float progress, float intensity) {
		// Grows over the first 35% and releases over the last 25%. t is their product, so the dome
		// is full size between 0.35 and 0.75.
		float grow = easeOutCubic(progress / 0.35f);
		float release = 1.0f - easeInCubic((progress - 0.75f) / 0.25f);
		float t = clamp01(grow) * clamp01(release);
		if (t <= 0.01f) return;
		float flicker = 0.65f + 0.35f * (float) Math.sin(elapsedMs() / 90.0);

		// Radius widens from 35% to 100% of halfSpan + 46; with halfSpan 132 the full radii are
		// 178 by about 110.
		float rx = (halfSpan + 46) * (0.35f + 0.65f * t);
		float ry = rx * 0.62f;
		drawEllipseOutline(g, cx, cy, rx, ry, withAlpha(0xFF2A00, 0.55f * t * flicker * intensity), 3);
		drawEllipseOutline(g, cx, cy, rx * 0.82f, ry * 0.82f, withAlpha(0xFFAA33, 0.40f * t * flicker * intensity), 2);
		drawEllipseOutline(g, cx, cy, rx * 1.12f, ry * 1.12f, withAlpha(0xFFFFFF, 0.22f * t * flicker * intensity), 1);
	}

	private static void drawEllipseOutline(GuiGraphics g, int cx, int cy, float rx, float ry, int color, int thick) {
		if (rx < 4 || ry < 4) return;
		// Ellipses are drawn as dots; the count tracks size with a floor of 48, so radii 178 and
		// 110 give 259 dots.
		int steps = (int) Math.max(48, (rx + ry) * 0.9f);
		for (int i = 0; i < steps; i++) {
			double a = (2 * Math.PI * i) / steps;
			int x = (int) (cx + Math.cos(a) * rx);
			int y = (int) (cy + Math.sin(a) * ry);
			// Each dot is a square of 3 px for thick 3 or 2, and 1 px for thick 1.
			g.m_280509_(x - thick / 2, y - thick / 2, x + thick / 2 + 1, y + thick / 2 + 1, color);
		}
	}

	private static void drawConvergingBeams(GuiGraphics g, int cx, int cy, int halfSpan, float progress, float intensity) {
		float envelope = (float) Math.sin(clamp01(progress / 0.85f) * Math.PI);
		if (envelope <= 0.02f) return;
		int chestY = cy - 30;
		// side is -1, then +1: a red beam starts at the left doll and a violet beam at the right,
		// both easing toward the centre.
		for (int side = -1; side <= 1; side += 2) {
			int startX = cx + side * halfSpan;
			int sheath = side < 0 ? 0xFF2200 : 0x8833FF;
			int segs = 22;
			for (int s = 0; s <= segs; s++) {
				float u = s / (float) segs;
				// arc bows the path up to 14 px upward at its middle. The hash-based jitter of
				// ±4·envelope px is fixed per segment, so it does not flicker between frames.
				float arc = (float) Math.sin(u * Math.PI) * -14f;
				int jitter = (int) ((hash01(side * 500 + s * 37) - 0.5f) * 8f * envelope);
				int x = (int) (startX + (cx - startX) * easeOutCubic(u));
				int y = (int) (chestY + arc * (1f - u * 0.4f)) + jitter;
				// Brightness falls toward the centre: at u = 1 it is 45% of the starting value.
				float widthT = (1f - u * 0.55f) * envelope * intensity;
				g.m_280509_(x - 3, y - 3, x + 4, y + 4, withAlpha(sheath, 0.45f * widthT));
				g.m_280509_(x - 1, y - 1, x + 2, y + 2, withAlpha(0xFFFFFF, 0.75f * widthT));
			}
		}
		// central star core
		int starR = (int) (8 + 10 * envelope);
		// A horizontal and a vertical bar cross at chest height, growing from 8 to 18 px
		// half-length with the envelope.
		g.m_280509_(cx - starR, cy - 34, cx + starR, cy - 26, withAlpha(0xFFFFFF, 0.70f * envelope * intensity));
		g.m_280509_(cx - 4, cy - 30 - starR, cx + 4, cy - 30 + starR, withAlpha(0xFFFF66, 0.60f * envelope * intensity));
	}

	// ------------------------------------------------------------------------
	// Layer: dark red edge vignette that pulses with the haki
	// ------------------------------------------------------------------------
	private static void drawVignette(GuiGraphics g, int w, int h, float progress, float intensity) {
		float envelope = (float) Math.sin(progress * Math.PI);
		// The edge grows to 16% of the height during the first third of progress and stays there;
		// the top and bottom bands are each half of it.
		int edge = (int) (h * 0.16f * easeOutCubic(Math.min(1f, progress * 3f)));
		if (edge <= 0) return;
		int pulse = (int) (40f * envelope * intensity);
		// Alpha is 90 plus up to 40·intensity at mid-progress, capped at 255; the side strips use
		// half of it.
		int baseAlpha = 90 + pulse;
		int topColor = (Math.min(255, baseAlpha) << 24) | 0x0A0000;
		int sideColor = (Math.min(255, baseAlpha / 2) << 24) | 0x0A0000;
		g.m_280509_(0, 0, w, edge / 2, topColor);
		g.m_280509_(0, h - edge / 2, w, h, topColor);
		int sideW = Math.max(6, w / 40);
		g.m_280509_(0, 0, sideW, h, sideColor);
		g.m_280509_(w - sideW, 0, w, h, sideColor);
	}

	// ------------------------------------------------------------------------
	// Layer: jagged cinematic letterbox bars with magma/crimson rim
	// ------------------------------------------------------------------------
	private static void drawJaggedBars(GuiGraphics g, int w, int h, float progress, float intensity) {
		float inT = easeOutCubic(progress / 0.22f);
		float outT = easeInCubic((progress - 0.78f) / 0.22f);
		// Bars slide in over 0–0.22 and out over 0.78–1. The clamp keeps their difference in 0..1,
		// and bars reach 14% of the height.
		float barT = clamp01(inT - outT);
		if (barT <= 0.001f) return;
		int maxBar = (int) (h * 0.14f);
		int barH = (int) (maxBar * barT);
		if (barH <= 0) return;

		int black = 0xFF060308;
		int crimson = 0xFFB30000;
		int darkRed = 0xFF4A0000;

		g.m_280509_(0, 0, w, barH, black);
		g.m_280509_(0, h - barH, w, h, black);

		// A 2-px crimson rim lines the inner edge of each bar, with a 1-px dark-red line just
		// outside it.
		g.m_280509_(0, barH - 2, w, barH, withIntensity(crimson, intensity));
		g.m_280509_(0, h - barH, w, h - barH + 2, withIntensity(crimson, intensity));
		g.m_280509_(0, barH, w, barH + 1, withIntensity(darkRed, intensity));
		g.m_280509_(0, h - barH - 1, w, h - barH, withIntensity(darkRed, intensity));

		int toothW = Math.max(8, w / 90);
		// Each column (at least 8 px wide) gets a fixed hashed jag of up to ±5 px scaled by barT
		// and intensity. Columns with a non-positive value get no tooth.
		for (int x = 0; x < w; x += toothW) {
			int jag = (int) (((hash01(x * 31 + 7) - 0.5f) * 10f) * barT * intensity);
			if (jag > 0) {
				g.m_280509_(x, barH, x + toothW / 2, barH + jag, withIntensity(darkRed, intensity));
				g.m_280509_(x, h - barH - jag, x + toothW / 2, h - barH, withIntensity(darkRed, intensity));
			}
		}
	}

	// ------------------------------------------------------------------------
	// Layer: expanding rectangular shock rings
	// ------------------------------------------------------------------------
	private static void drawShockRings(GuiGraphics g, int w, int h, float progress, float intensity) {
		float cx = w / 2f;
		float cy = h / 2f;
		float maxR = Math.min(w, h) * 0.55f;
		for (int ring = 0; ring < 2; ring++) {
			// Ring 0 expands over progress 0–0.55, and ring 1 starts 0.08 later. Each is skipped
			// outside its window and fades linearly as it grows; its height is 0.6 of its width.
			float local = clamp01((progress - 0.08f * ring) / 0.55f);
			if (local <= 0 || local >= 1) continue;
			float r = maxR * easeOutCubic(local);
			float alpha = (1f - local) * (ring == 0 ? 0.55f : 0.35f) * intensity;
			int color = withAlpha(0xFF2222, alpha);
			int thick = ring == 0 ? 3 : 2;
			int x0 = (int) (cx - r), x1 = (int) (cx + r);
			int y0 = (int) (cy - r * 0.6f), y1 = (int) (cy + r * 0.6f);
			g.m_280509_(x0, y0, x1, y0 + thick, color);
			g.m_280509_(x0, y1 - thick, x1, y1, color);
			g.m_280509_(x0, y0, x0 + thick, y1, color);
			g.m_280509_(x1 - thick, y0, x1, y1, color);
		}
	}

	// ------------------------------------------------------------------------
	// Layer: jagged energy crack lines running down the screen
	// ------------------------------------------------------------------------
	private static void drawCrackLines(GuiGraphics g, int w, int h, float progress, float intensity) {
		float envelope = (float) Math.sin(clamp01(progress / 0.8f) * Math.PI);
		if (envelope <= 0.01f) return;
		int cx = w / 2;
		int cy = h / 2;
		int lines = 7;
		for (int i = 0; i < lines; i++) {
			float seed = i * 137.5f;
			// Fixed hashed offsets spread the seven columns up to ±35% of the width from centre,
			// reaching full spread at half progress.
			float spread = (hash01((int) seed) - 0.5f) * w * 0.7f;
			int xBase = (int) (cx + spread * easeOutCubic(progress * 2f));
			int segs = 8;
			// draw a jagged column of small steps from the top of the screen to the bottom
			int prevX = xBase;
			int prevY = 0;
			int color = withAlpha(i % 2 == 0 ? 0xFF3333 : 0x7A0000, envelope * 0.7f * intensity);
			for (int s = 1; s <= segs; s++) {
				float t = s / (float) segs;
				int y = (int) (t * h);
				// Each of the 8 steps shifts by a fixed hashed amount of up to ±13·envelope px.
				int x = xBase + (int) (((hash01((int) (seed + s * 17)) - 0.5f) * 26f) * envelope);
				// Each step is a 2-px-wide vertical rect at the lesser of the previous and current
				// x, so the column reads as a staircase.
				g.m_280509_(Math.min(prevX, x), prevY, Math.min(prevX, x) + 2, y, color);
				prevX = x;
				prevY = y;
			}
			// Only the middle line, i = 3, adds the centre flash, up to 20 px wide.
			if (i == lines / 2) {
				// star flash at core
				int r = (int) (10 * envelope);
				g.m_280509_(cx - r, cy - 1, cx + r, cy + 1, withAlpha(0xFF5555, envelope * 0.8f * intensity));
			}
		}
	}

	// ------------------------------------------------------------------------
	// Text helpers: large scaled title + shadowed centered label
	// ------------------------------------------------------------------------
	private static void drawBigLine(GuiGraphics g, Font font, String text, int screenW, int y,
									float scale, float slideT, float globalAlpha, int rgb, boolean shadow) {
		if (slideT <= 0.01f) return;
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		float centerX = screenW / 2f;
		// The slide direction comes from the parity of text.hashCode, so a given string enters
		// from the same side every time.
		float dir = ((text.hashCode() & 1) == 0) ? -1f : 1f;
		float slideOffset = (1.0f - easeOutCubic(slideT)) * 120f * dir;
		// The text starts at normal size and 120 px off to one side, reaching its full scale at
		// its resting position.
		float sc = 1.0f + (scale - 1.0f) * easeOutCubic(slideT);
		pose.m_252880_(centerX + slideOffset, y, 0f);
		pose.m_85841_(sc, sc, 1f);
		// The shadow uses the same alpha with black RGB, offset 2 px right and down. The top byte
		// of rgb is replaced, so 0xFFFF2A2A and 0xF5F5F5 behave alike.
		int alpha = (int) (255 * clamp01(slideT) * globalAlpha);
		int color = (alpha << 24) | (rgb & 0xFFFFFF);
		int x = -font.m_92895_(text) / 2;
		if (shadow) g.m_280056_(font, text, x + 2, 2, (alpha << 24), false);
		g.m_280056_(font, text, x, 0, color, false);
		pose.m_85849_();
	}

	private static void drawCenteredLabel(GuiGraphics g, Font font, String text, int cx, int y, int rgb, float alpha) {
		if (alpha <= 0.01f) return;
		int a = (int) (255 * clamp01(alpha));
		int color = (a << 24) | (rgb & 0xFFFFFF);
		int x = cx - font.m_92895_(text) / 2;
		// 1-px black drop shadow, drawn first so the coloured text sits on top.
		g.m_280056_(font, text, x + 1, y + 1, a << 24, false);
		g.m_280056_(font, text, x, y, color, false);
	}

	// ------------------------------------------------------------------------
	// Impact flash tied to the first beats + the tail out-strike
	// ------------------------------------------------------------------------
	private static void drawImpactFlash(GuiGraphics g, int w, int h, float progress, float intensity) {
		// The opening white flash fades quadratically from alpha 200 over the first 16%; at 0.08
		// it is 50. The closing dark-red tint rises linearly to 90 at the end, with nothing drawn
		// in between and alphas of 4 or less skipped.
		if (progress < 0.16f) {
			float t = 1f - progress / 0.16f;
			int a = (int) (200 * t * t * Math.min(1f, intensity));
			if (a > 4) g.m_280509_(0, 0, w, h, (a << 24) | 0xFFFFFF);
		} else if (progress > 0.85f) {
			float t = (progress - 0.85f) / 0.15f;
			int a = (int) (90 * t * Math.min(1f, intensity));
			if (a > 4) g.m_280509_(0, 0, w, h, (a << 24) | 0x550000);
		}
	}

	// ------------------------------------------------------------------------
	// Utilities
	// ------------------------------------------------------------------------
	private static String cleanName(String name) {
		// null becomes empty, which hides the label; names over 20 characters keep only the first
		// 20.
		if (name == null) return "";
		String trimmed = name.length() > 20 ? name.substring(0, 20) : name;
		return trimmed;
	}

	private static int clampLevel(int level) {
		return Math.max(1, Math.min(10, level));
	}

	/**
	 * Deterministic integer hash mapped to 0..1. The same n yields the same value every frame,
	 * which keeps jags, cracks and jitter steady; products are masked to 32 bits, and the low 24
	 * bits are divided by 0xFFFFFF.
	 */
	private static float hash01(int n) {
		long x = (n * 2654435761L) & 0xFFFFFFFFL;
		x ^= (x >>> 13);
		x = (x * 1274126177L) & 0xFFFFFFFFL;
		x ^= (x >>> 16);
		return (x & 0xFFFFFF) / (float) 0xFFFFFF;
	}

	private static int withAlpha(int rgb, float alpha) {
		// Alpha is clamped to 0..1 before scaling, so 0.5 gives 127 and anything above 1 gives
		// 255.
		int a = (int) (255f * Math.max(0f, Math.min(1f, alpha)));
		return (a << 24) | (rgb & 0xFFFFFF);
	}

	private static int withIntensity(int argb, float intensity) {
		// Scales RGB by intensity clamped to 0.4..1.5 and keeps the original alpha. Each channel
		// caps at 255: 0xB3 becomes 255 at 1.5 and 71 at 0.4.
		float k = Math.max(0.4f, Math.min(1.5f, intensity));
		int alphaBits = (argb >>> 24);
		int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * k));
		int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * k));
		int b = Math.min(255, (int) ((argb & 0xFF) * k));
		return (alphaBits << 24) | (r << 16) | (g << 8) | b;
	}

	private static float easeOutCubic(float t) {
		// Both easings clamp their input, so callers can pass raw out-of-range ratios;
		// easeOutCubic(0.5) is 0.875 and easeInCubic(0.5) is 0.125.
		t = clamp01(t);
		float u = 1f - t;
		return 1f - (u * u * u);
	}

	private static float easeInCubic(float t) {
		t = clamp01(t);
		return t * t * t;
	}

	private static float clamp01(float v) {
		return v < 0 ? 0 : Math.min(1, v);
	}
}
