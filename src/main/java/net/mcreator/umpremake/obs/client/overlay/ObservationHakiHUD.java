/*
 * Draws a right-edge Observation Haki panel and floating per-target cards each frame from one
 * static entry point, reading all ability state from the player's dodge-charges capability. render
 * checks the config flag, a present local player and level 2 or more, then moves two fade values
 * toward their goals and draws each layer only while its alpha is above 0.01. The panel is built
 * from a shared card background, three evenly spaced square badges and up to two diamond-pip
 * charge rows. Target cards collect living entities within a level-scaled range, order them,
 * project a point above each onto the screen and place at most five cards, clamped to the screen
 * edges. Every colour passes through withAlpha, so one fade value scales a whole layer.
 */
package net.mcreator.umpremake.obs.client.overlay;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.handler.HakiUtils;
import net.mcreator.umpremake.obs.handler.ObservationHakiConfig;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Vector3f;

/**
 * Compact right-edge HUD for Observation Haki (shown from Haki level 2).
 *
 * - Main panel:
 *     [ Haki badge ]  [ Vision toggle ]  [ Future Sight status ]
 *     Dodge row: diamond pips (up to 8) — LOCKED below Haki 4
 *     Auto row: diamond pips (up to 8, red) — only at Haki 4+ and when maxCharges > 0
 * - Target cards: only while Vision is toggled on at Haki 4+, anchored
 *   above each detected target (up to five) and projected onto the screen.
 *
 * Both layers fade in and out smoothly; the main panel fades out when no
 * ability has anything to show.
 */
public class ObservationHakiHUD {

	// ─────────────────────────── Theme ───────────────────────────
	private static final int C_BG = 0xE60A0A12;                 
	private static final int C_BG_INSET = 0xF0000000;           
	private static final int C_BORDER = 0x40FFFFFF;             
	private static final int C_ACCENT = 0xFF35C5FF;
	private static final int C_GOOD = 0xFF4ADE80;               
	private static final int C_WARN = 0xFFFFD93D;               
	private static final int C_BAD = 0xFFFF5C5C;                
	private static final int C_MUTED = 0xFF6B7280;              
	private static final int C_TEXT = 0xFFF2F4F8;               
	private static final int C_TEXT_DIM = 0xB3F2F4F8;           

	/**
	 * Future Sight ring and glyph colours, picked through tierColor, which clamps any tier into
	 * these three slots.
	 */
	private static final int[] FS_TIER = {
			0xFF9966CC,  
			0xFFBB33FF,  
			0xFFFF66FF,  
	};

	/**
	 * Cycled by the drawn card's index modulo five, so each on-screen card takes its colour from
	 * its draw order, not from which entity it is.
	 */
	private static final int[] TARGET_ACCENTS = {
			0xFFFFD93D,  
			0xFF4ADE80,  
			0xFFFF6B6B,  
			0xFF5CC8FF,  
			0xFFFF9FF3,  
	};

	// ─────────────────────────── Layout ───────────────────────────
	private static final int PANEL_W = 128;
	private static final int PANEL_H = 58;
	private static final int MARGIN_RIGHT = 12;

	private static final int BADGE = 16;
	private static final int PIP = 8;

	private static final int MAX_TARGET_LABELS = 5;

	// ─────────────────────────── Animation ───────────────────────────
	private static final float FADE_PER_SECOND = 3.5f; 
	/**
	 * Fade state that persists between calls; approach moves each value toward 0 or 1, and render
	 * skips a layer while its value is at or below 0.01.
	 */
	private static float mainAlpha = 0f;
	private static float targetsAlpha = 0f;
	/**
	 * Zero means no frame has been timed yet, so the first tickDelta call returns 0 instead of a
	 * huge delta.
	 */
	private static long lastFrameNanos = 0L;

	// ─────────────────────────── Attributes ───────────────────────────
	private static Attribute observationAttribute = null;

	/**
	 * Lazily resolved and cached; while the lookup yields null the field stays null, so the lookup
	 * is repeated on later calls.
	 */
	private static Attribute observationAttribute() {
		if (observationAttribute == null)
			observationAttribute = ForgeRegistries.ATTRIBUTES.getValue(
					new ResourceLocation("minepiece", "observation_haki_level"));
		return observationAttribute;
	}

	// ─────────────────────────── Entry point ───────────────────────────

	public static void render(GuiGraphics graphics, float partialTick) {
		if (!ObservationHakiConfig.isOverlayEnabled())
			return;

		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		if (player == null)
			return;

		int hakiLevel = HakiUtils.getLocalHakiLevel(player);
		if (hakiLevel < 2)
			return;

		// If the capability is absent, nothing is drawn and tickDelta is not called, so the next
		// delta may be long; the 0.1 s cap in tickDelta keeps the fade from jumping.
		player.getCapability(DodgeChargesCapability.CAPABILITY).ifPresent( cap -> {
			int screenW = mc.m_91268_().m_85445_();
			int screenH = mc.m_91268_().m_85446_();
			float dt = tickDelta();

			// The panel stays visible while any ability has something to show; only when all four
			// checks are false does it fade out.
			boolean mainActive = cap.isVisionEnabled()
					|| cap.getCurrentCharges() > 0
					|| cap.getAutoDodgeCharges() > 0
					|| cap.isFutureSightUnlocked();
			mainAlpha = approach(mainAlpha, mainActive ? 1f : 0f, dt);

			boolean targetsActive = cap.isVisionEnabled() && hakiLevel >= 4;
			targetsAlpha = approach(targetsAlpha, targetsActive ? 1f : 0f, dt);

			// The panel is 12 px from the right edge and vertically centred, e.g. on a 480x270
			// screen x = 480 - 128 - 12 = 340 and y = 135 - 29 = 106.
			int panelX = screenW - PANEL_W - MARGIN_RIGHT;
			int panelY = (screenH / 2) - (PANEL_H / 2);

			if (mainAlpha > 0.01f)
				drawPanel(graphics, panelX, panelY, cap, hakiLevel, mainAlpha);

			if (targetsAlpha > 0.01f)
				drawTargetCards(graphics, player, hakiLevel, screenW, screenH, targetsAlpha);
		});
	}

	// ─────────────────────────── Animation helpers ───────────────────────────

	private static float tickDelta() {
		long now = System.nanoTime();
		// Capped at 0.1 s so a pause or a long frame moves the fade by at most one small step.
		float dt = lastFrameNanos == 0 ? 0f : (now - lastFrameNanos) / 1e9f;
		lastFrameNanos = now;
		return Math.min(dt, 0.1f);
	}

	private static float approach(float current, float target, float dt) {
		// At 3.5 per second, a full 0 to 1 fade takes about 0.29 s; at 60 fps dt is about 0.0167,
		// giving a step of about 0.058. The min and max clamps stop the value from overshooting
		// its target.
		float step = FADE_PER_SECOND * dt;
		if (current < target) return Math.min(target, current + step);
		if (current > target) return Math.max(target, current - step);
		return current;
	}

	// ─────────────────────────── Main panel ───────────────────────────

	private static void drawPanel(GuiGraphics g, int x, int y,
								  DodgeChargesCapability cap, int level, float alpha) {
		drawCard(g, x, y, PANEL_W, PANEL_H, alpha);

		int padding = 6;
		int badgeY = y + padding;

		// The free width after padding and three badges is split into two gaps: 128 - 12 - 48 =
		// 68, so each gap is 34 and the badges start at offsets 6, 56 and 106, ending 6 px from
		// the right edge.
		int badgeGap = PANEL_W - padding * 2 - 3 * BADGE;
		int gap = badgeGap / 2; 

		drawHakiBadge(g, x + padding, badgeY, level, alpha);
		drawVisionBadge(g, x + padding + BADGE + gap, badgeY, cap.isVisionEnabled(), alpha);
		drawFutureSightBadge(g, x + padding + (BADGE + gap) * 2, badgeY, cap, level, alpha);

		// Rows start one pip height below the badges, at panel y + 30; the Auto row sits 14 px
		// lower at y + 44, so the Auto row is still drawn above the 58 px bottom.
		int barsY = badgeY + BADGE + PIP;
		// The displayed maximum is capped at 8 pips, and below level 4 the row shows LOCKED
		// instead of pips.
		drawChargeRow(g, x + padding, barsY, "Dodge", C_ACCENT,
				cap.getCurrentCharges(), Math.min(cap.getMaxCharges(), 8),
				level >= 4, alpha);

		if (level >= 4 && cap.getAutoDodgeMaxCharges() > 0) {
			int autoY = barsY + PIP + 6;
			drawChargeRow(g, x + padding, autoY, "Auto", C_BAD,
					cap.getAutoDodgeCharges(), Math.min(cap.getAutoDodgeMaxCharges(), 8),
					true, alpha);

			if (cap.getAutoDodgeRegenCooldown() > 0 && cap.getAutoDodgeCharges() < cap.getAutoDodgeMaxCharges()) {
				Font font = Minecraft.m_91087_().f_91062_;
				// Cooldown divided by 20 with integer division, so e.g. 130 shows as "6s". The
				// text is right-aligned to the panel's inner edge on the same row as the Auto
				// pips.
				String cd = (cap.getAutoDodgeRegenCooldown() / 20) + "s";
				g.m_280056_(font, cd, x + PANEL_W - font.m_92895_(cd) - padding, autoY,
						withAlpha(C_MUTED, alpha), true);
			}
		}
	}

	private static void drawCard(GuiGraphics g, int x, int y, int w, int h, float alpha) {
		// Two overlapping rectangles, one inset horizontally and one vertically, leave the four
		// corner pixels unfilled, which gives the card slightly clipped corners before the border
		// and the top accent line are drawn.
		g.m_280509_(x + 1, y, x + w - 1, y + h, withAlpha(C_BG, alpha));
		g.m_280509_(x, y + 1, x + w, y + h - 1, withAlpha(C_BG, alpha));
		outline(g, x, y, w, h, withAlpha(C_BORDER, alpha));
		g.m_280509_(x + 1, y, x + w - 1, y + 1, withAlpha(C_ACCENT, alpha));
	}

	private static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
		g.m_280509_(x, y, x + w, y + 1, color);
		g.m_280509_(x, y + h - 1, x + w, y + h, color);
		g.m_280509_(x, y, x + 1, y + h, color);
		g.m_280509_(x + w - 1, y, x + w, y + h, color);
	}

	private static void circleBadgeBase(GuiGraphics g, int cx, int cy, int radius,
										int ringColor, float alpha) {
		// The badge is a square of side 2 * radius, a dark fill with a one-pixel outline in the
		// ring colour; with BADGE 16 that is 16x16 centred on (cx, cy).
		g.m_280509_(cx - radius, cy - radius, cx + radius, cy + radius,
				withAlpha(0xF0000000, alpha));
		outline(g, cx - radius, cy - radius, radius * 2, radius * 2,
				withAlpha(ringColor, alpha));
	}

	// ─────────────────────────── Badges ───────────────────────────

	private static void drawHakiBadge(GuiGraphics g, int x, int y, int level, float alpha) {
		int r = BADGE / 2;
		int cx = x + r, cy = y + r;
		circleBadgeBase(g, cx, cy, r, C_ACCENT, alpha);

		Font font = Minecraft.m_91087_().f_91062_;
		String text = String.valueOf(level);
		// Centred horizontally by half the text width; the - 4 offset is the vertical offset
		// applied to centre the digit on the badge.
		g.m_280056_(font, text, cx - font.m_92895_(text) / 2, cy - 4,
				withAlpha(C_TEXT, alpha), true);
		drawTinyLabel(g, "HAKI", cx, y + BADGE + 1, alpha);
	}

	private static void drawVisionBadge(GuiGraphics g, int x, int y, boolean active, float alpha) {
		int r = BADGE / 2;
		int cx = x + r, cy = y + r;
		int color = active ? C_GOOD : C_MUTED;
		circleBadgeBase(g, cx, cy, r, color, alpha);

		// Procedural eye
		g.m_280509_(cx - 4, cy - 1, cx + 4, cy + 2, withAlpha(color, alpha));
		g.m_280509_(cx - 1, cy - 3, cx + 2, cy + 4, withAlpha(color, alpha));
		g.m_280509_(cx, cy - 1, cx + 1, cy + 1, withAlpha(0xF0000000, alpha));

		drawTinyLabel(g, "VISION", cx, y + BADGE + 1, alpha);
	}

	private static void drawFutureSightBadge(GuiGraphics g, int x, int y,
											 DodgeChargesCapability cap, int level, float alpha) {
		int r = BADGE / 2;
		int cx = x + r, cy = y + r;
		// Future Sight counts as unlocked only when the capability reports it and the level is at
		// least 10; ready further requires a cooldown of zero or less.
		boolean unlocked = cap.isFutureSightUnlocked() && level >= 10;
		boolean ready = unlocked && cap.getFutureSightCooldown() <= 0;

		// An unlocked badge that is still cooling down keeps a grey ring, but its plus-shaped
		// glyph already shows the tier colour.
		int ringColor = !unlocked ? C_MUTED : (ready ? tierColor(cap.getFutureSightTier()) : C_MUTED);
		circleBadgeBase(g, cx, cy, r, ringColor, alpha);

		int glyph = withAlpha(unlocked ? tierColor(cap.getFutureSightTier()) : C_MUTED, alpha);
		g.m_280509_(cx - 1, cy - 5, cx + 2, cy + 5, glyph);
		g.m_280509_(cx - 5, cy - 1, cx + 5, cy + 2, glyph);

		String caption;
		if (!unlocked) caption = "SIGHT";
		else caption = ready ? ("T" + cap.getFutureSightTier() + " READY") : (cap.getFutureSightCooldown() / 20 + "s");

		drawTinyLabel(g, caption, cx, y + BADGE + 1, alpha, ready ? C_GOOD : C_TEXT_DIM);
	}

	private static int tierColor(int tier) {
		// Maps tier 1, 2, 3 to indices 0, 1, 2 and clamps the rest, so tier 0 or below uses the
		// first colour and tier 4 or above uses the last.
		return FS_TIER[Math.max(0, Math.min(2, tier - 1))];
	}

	private static void drawTinyLabel(GuiGraphics g, String text, int cx, int y, float alpha) {
		drawTinyLabel(g, text, cx, y, alpha, C_TEXT_DIM);
	}

	private static void drawTinyLabel(GuiGraphics g, String text, int cx, int y, float alpha, int color) {
		Font font = Minecraft.m_91087_().f_91062_;
		// The pose stack calls around the draw move the origin to the label centre and scale by
		// 0.7, then restore the previous pose so later draws are unaffected. The text is drawn at
		// minus half its width so it is centred in the scaled space.
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(cx, y, 0);
		pose.m_85841_(0.7f, 0.7f, 1f);
		g.m_280056_(font, text, -font.m_92895_(text) / 2, 0, withAlpha(color, alpha), false);
		pose.m_85849_();
	}

	// ─────────────────────────── Charge rows ───────────────────────────

	private static void drawChargeRow(GuiGraphics g, int x, int y,
									  String label, int color, int current, int max,
									  boolean unlocked, float alpha) {
		Font font = Minecraft.m_91087_().f_91062_;
		g.m_280056_(font, label, x, y + 1, withAlpha(C_TEXT_DIM, alpha), false);
		int labelW = 34;

		if (!unlocked) {
			g.m_280056_(font, "LOCKED", x + labelW, y + 1, withAlpha(C_MUTED, alpha), false);
			return;
		}

		int pipX = x + labelW;
		// Each pip slot is 10 px wide, so 8 pips span 80 px, and the counter starts 3 px after the
		// last slot.
		int spacing = PIP + 2;
		for (int i = 0; i < max; i++) {
			int px = pipX + i * spacing;
			// Pips fill left to right; with current 3 and max 5, slots 0 to 2 are filled and 3 to
			// 4 stay dark.
			boolean filled = i < current;
			drawDiamondPip(g, px, y, PIP, filled, color, alpha);
		}
		String counter = current + "/" + max;
		g.m_280056_(font, counter, pipX + max * spacing + 3, y + 1,
				withAlpha(C_TEXT_DIM, alpha), false);
	}

	private static void drawDiamondPip(GuiGraphics g, int x, int y, int size,
									   boolean filled, int color, float alpha) {
		int half = size / 2;
		int cx = x + half, cy = y + half;
		int bg = withAlpha(0xFF1A1A2E, alpha);
		int fillColor = withAlpha(filled ? color : 0xFF2A2A3E, alpha);

		// Builds the diamond row by row from each tip toward the middle: row i is 2i + 1 px wide,
		// drawn once from the top and mirrored from the bottom, so with size 8 the widths run 1,
		// 3, 5, 7, 9 and the centre row is drawn twice. Only the two tip rows use the fill colour;
		// the rest use the dark background.
		for (int i = 0; i <= half; i++) {
			int w = i;
			g.m_280509_(cx - w, cy - half + i, cx + w + 1, cy - half + i + 1,
					i == 0 ? fillColor : bg);
			g.m_280509_(cx - w, cy + half - i, cx + w + 1, cy + half - i + 1,
					i == 0 ? fillColor : bg);
		}
		if (filled) g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, withAlpha(0xFFFFFFFF, alpha * 0.8f));
	}

	// ─────────────────────────── Per-entity target cards ───────────────────────────

	private static void drawTargetCards(GuiGraphics g, LocalPlayer player,
										int level, int screenW, int screenH, float alpha) {
		List<LivingEntity> candidates = findTargetsInVision(player, level);
		if (candidates.isEmpty()) return;

		int drawn = 0;

		for (LivingEntity target : candidates) {
			// At most five cards are drawn; a target whose anchor point cannot be projected is
			// skipped without using up a slot or an accent colour.
			if (drawn >= MAX_TARGET_LABELS) break;
			Optional<int[]> screenPos = project(player,
					target.m_20185_(),
					target.m_20186_() + target.m_20206_() + 0.4,
					target.m_20189_(),
					screenW, screenH);
			if (screenPos.isEmpty()) continue;

			drawTargetCard(g, target, player, level, drawn, screenPos.get(), screenW, screenH, alpha);
			drawn++;
		}
	}

	private static void drawTargetCard(GuiGraphics g, LivingEntity target,
									   LocalPlayer player, int level, int index,
									   int[] anchor, int screenW, int screenH, float alpha) {
		Font font = Minecraft.m_91087_().f_91062_;
		String name = target.m_5446_().getString();
		// Names longer than 14 characters keep their first 12 and gain "..", so the result is 14
		// characters.
		if (name.length() > 14) name = name.substring(0, 12) + "..";

		int accent = TARGET_ACCENTS[index % TARGET_ACCENTS.length];
		// The card is at least 70 px wide and otherwise fits the name plus 26 px of room for the
		// distance and level text on the right.
		int cardW = Math.max(70, font.m_92895_(name) + 26);
		int cardH = 26;
		int cx = anchor[0];
		int cy = anchor[1] - cardH - 6;

		// The card is centred above the projected point with its bottom 6 px above it, then
		// clamped to stay at least 4 px inside every screen edge, so off-side targets pin to the
		// border.
		int cardX = Math.max(4, Math.min(cx - cardW / 2, screenW - cardW - 4));
		int cardY = Math.max(4, Math.min(cy, screenH - cardH - 4));

		drawCard(g, cardX, cardY, cardW, cardH, alpha * 0.95f);
		g.m_280509_(cardX + 1, cardY, cardX + cardW - 1, cardY + 1, withAlpha(accent, alpha));
		g.m_280056_(font, "◈ " + name, cardX + 4, cardY + 3, withAlpha(accent, alpha), false);

		// The health fraction is capped at 1 and falls back to 0 when the maximum is not positive;
		// e.g. 10 of 20 gives 0.5, which is not above 0.6 but is above 0.3, so the bar is yellow.
		float hpPct = target.m_21233_() > 0 ? Math.min(target.m_21223_() / target.m_21233_(), 1f) : 0f;
		int hpColor = hpPct > 0.6f ? C_GOOD : hpPct > 0.3f ? C_WARN : C_BAD;
		String hpText = (int) target.m_21223_() + "/" + (int) target.m_21233_();
		g.m_280056_(font, hpText, cardX + 4, cardY + 13, withAlpha(C_TEXT_DIM, alpha), false);

		int barW = cardW - 8;
		int barX = cardX + 4;
		int barY = cardY + 21;
		g.m_280509_(barX, barY, barX + barW, barY + 3, withAlpha(0x33FFFFFF, alpha));
		g.m_280509_(barX, barY, barX + (int) (barW * hpPct), barY + 3, withAlpha(hpColor, alpha));

		// From level 7 the target's own observation level is shown, and only when the attribute is
		// registered, present on the target and positive.
		if (level >= 7) {
			Attribute attr = observationAttribute();
			if (attr != null && target.m_21051_(attr) != null) {
				int targetLevel = (int) target.m_21051_(attr).m_22135_();
				if (targetLevel > 0) {
					String lvText = "Lv" + targetLevel;
					g.m_280056_(font, lvText, cardX + cardW - font.m_92895_(lvText) - 4, cardY + 3,
							withAlpha(C_MUTED, alpha), false);
				}
			}
		}

		float dist = player.m_20270_(target);
		String distText = String.format("%.1fm", dist);
		g.m_280056_(font, distText, cardX + cardW - font.m_92895_(distText) - 4, cardY + 13,
				withAlpha(C_MUTED, alpha), false);
	}

	// ─────────────────────────── 3D → Screen projection ───────────────────────────

	private static Optional<int[]> project(LocalPlayer player, double wx, double wy, double wz,
										   int screenW, int screenH) {
		Minecraft mc = Minecraft.m_91087_();
		Camera camera = mc.f_91063_.m_109153_();
		Vec3 camPos = camera.m_90583_();

		double dx = wx - camPos.f_82479_;
		double dy = wy - camPos.f_82480_;
		double dz = wz - camPos.f_82481_;

		// Express the offset in camera space: right, up and forward
		Vector3f look = camera.m_253058_();
		Vector3f up = camera.m_253028_();
		Vector3f left = camera.m_252775_();
		double ex = -(dx * left.x() + dy * left.y() + dz * left.z());
		double ey = dx * up.x() + dy * up.y() + dz * up.z();
		double ez = dx * look.x() + dy * look.y() + dz * look.z();

		// Points behind the camera, or less than 0.1 along the view direction, have no usable
		// projection and give an empty result.
		if (ez <= 0.1) return Optional.empty();

		double fov = mc.f_91066_.m_231837_().m_231551_();
		double tanHalfFov = Math.tan(Math.toRadians(fov / 2));

		// Perspective divide with both axes scaled by half the screen height, so pixels stay
		// square. E.g. with a fov of 70, tan 35 is about 0.70, so a point 10 ahead and 7 to the
		// right maps to sx = screenH / 2 + screenW / 2.
		int sx = (int) (ex / (ez * tanHalfFov) * (screenH / 2.0) + screenW / 2.0);
		int sy = (int) (-(ey / (ez * tanHalfFov)) * (screenH / 2.0) + screenH / 2.0);

		return Optional.of(new int[]{sx, sy});
	}

	// ─────────────────────────── Utilities ───────────────────────────

	private static int withAlpha(int argb, float alpha) {
		int a = (argb >>> 24) & 0xFF;
		// Multiplies the colour's own alpha by the fade instead of replacing it; e.g. the
		// background's 0xE6 (230) at fade 0.5 becomes 115, clamped to 0 to 255.
		a = Math.max(0, Math.min(255, (int) (a / 255f * alpha * 255f)));
		return (a << 24) | (argb & 0x00FFFFFF);
	}

	// ─────────────────────────── Target detection ───────────────────────────

	private static List<LivingEntity> findTargetsInVision(LocalPlayer player, int level) {
		// The range grows by 4 blocks per level: 32 at level 4 and 56 at level 10. It sets both
		// the pick distance and the half-size of the search box.
		double range = 16.0 + level * 4.0;
		List<LivingEntity> targets = new ArrayList<>();

		HitResult hit = player.m_19907_(range, 0, false);
		// The entity hit along the player's look direction is added first. The box query below
		// then adds others, and contains skips any entity already in the list.
		if (hit instanceof EntityHitResult entityHit) {
			Entity e = entityHit.m_82443_();
			if (e instanceof LivingEntity living && living.m_6084_() && living != player) {
				targets.add(living);
			}
		}

		List<LivingEntity> nearby = player.m_9236_().m_6443_(
				LivingEntity.class,
				player.m_20191_().m_82400_(range),
				e -> e.m_6084_() && e != player && !e.m_20145_() && !e.m_7307_(player)
		);
		for (LivingEntity e : nearby) {
			if (!targets.contains(e)) targets.add(e);
		}

		// Sorting ascending by the value player::m_20280_ gives for each target decides which five
		// entities get cards and which accent each card takes, so the entity found by the look
		// check has no fixed place after sorting.
		targets.sort(Comparator.comparingDouble(player::m_20280_));
		return targets;
	}

	// No-op: target cards are drawn on the 2D overlay in render
	public static void renderTargetHologram(Object poseStackOrGui, Object cameraOrPartialTick, float partialTick) {
	}
}
