/*
 * A radial selection wheel for Haki abilities, drawn on a ring around a central seal-like disc.
 * Each frame the render method reads the ability state held on the client and the player's
 * effects, lays out nine or ten plaques by angle, and maps the mouse angle to a hovered slot. A
 * left click on an unlocked slot, or closing the screen while one is hovered, passes that slot
 * index to HakiRadialHandler.onSelect. The activated flag stops one interaction from selecting
 * twice. The static open method shows the screen only when it is not already the current one.
 */
package net.mcreator.umpremake.client.gui;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.client.ConquerorCoatingClientData;
import net.mcreator.umpremake.client.EmissionClientData;
import net.mcreator.umpremake.client.HakiKeybindingHandler;
import net.mcreator.umpremake.client.HardeningClientData;
import net.mcreator.umpremake.client.InternalDestructionClientData;
import net.mcreator.umpremake.client.haki.HakiOverlayState;
import net.mcreator.umpremake.network.AwakeningSyncPacket;
import net.mcreator.umpremake.network.HakiRadialHandler;
import net.mcreator.umpremake.obs.handler.HakiUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class HakiRadialScreen extends Screen {
	/**
	 * Every per-slot array is indexed by slot number, so NAMES, ICONS, TYPES, DESCRIPTIONS and
	 * REQUIREMENTS must keep the same order and length. NAMES.length is also the full button count
	 * used once awakening is available.
	 */
	private static final String[] NAMES = { "Passive", "Vision", "Future Sight", "Armament", "Hardening", "Emission", "Int. Destr.", "Conq. Coat", "Conq. Haki", "Awakening" };
	private static final String[] ICONS = { "\u25ce", "\u25C9", "\u2726", "\u2B22", "\u2B23", "\u26A1", "\u2620", "\u2B50", "\u2605", "\u2733" };

	// Ability group of each slot, used to pick the default icon ink. Type 0 = passive,
	// 1 = Observation, 2 = Armament, 3 = Conqueror's, 4 = awakening.
	private static final int[] TYPES = { 0, 1, 1, 2, 2, 2, 3, 3, 3, 4 };

	private static final String[] DESCRIPTIONS = { "Open your passive ability.", "Toggle Observation vision.", "Trigger Future Sight dodge.", "Toggle Armament coating ON/OFF.", "Toggle Full-Body Hardening.", "Toggle Emission (Ryuo flow).", "Toggle Internal Destruction.", "Turn your Conqueror's coating off, or wear it again.", "Toggle the Conqueror's Haki effect on/off.", "Swap this fruit's techniques for their awakened versions." };

	/**
	 * A null entry means the slot has no requirement line. The tooltip then drops that row and
	 * shrinks from 52 to 40 pixels tall. The entries carry section-sign formatting codes, which
	 * stripColors removes before their width is measured.
	 */
	private static final String[] REQUIREMENTS = { null, "\u00A77Need: \u00A7bObservation Level 2+", "\u00A77Need: \u00A7dFuture Sight \u00A77advancement", "\u00A77Need: \u00A78Basic Armament \u00A77advancement", "\u00A77Need: \u00A78Full-Body Hardening \u00A77advancement", "\u00A77Need: \u00A78Emission \u00A77advancement", "\u00A77Need: \u00A75Internal Destruction \u00A77advancement", "\u00A77Need: \u00A78Armament Level 10+", null, "\u00A77Need: an awakened Mera Mera or Gura Gura" };

	// Slot indices of the dedicated high-level sockets.
	private static final int SLOT_CONQUEROR = 7;
	private static final int SLOT_CONQ_HAKI = 8;
	private static final int SLOT_AWAKENING = 9;
	// Number of base wand buttons shown until the awakening fruit is owned.
	private static final int BASE_SLOTS = 9;

	// Awakening plaque palette — a fiery amber/gold motif.
	private static final int AWAKE_DEEP = 0xFF7A3C00;
	private static final int AWAKE_GOLD = 0xFFFFC24A;
	private static final int AWAKE_HOT = 0xFFFFF0B0;

	// Parchment / wanted-poster palette.
	private static final int PARCHMENT = 0xFFE8D5A3;
	private static final int PARCHMENT_DARK = 0xFFC9A86A;
	private static final int PARCHMENT_EDGE = 0xFF8A6B3D;
	private static final int INK = 0xFF3A2A1A;
	private static final int WOOD_DARK = 0xFF1D130B;
	private static final int GOLD = 0xFFD8A93C;
	private static final int WAX_RED = 0xFFA02727;
	private static final int WAX_DARK = 0xFF6E1A1A;
	private static final int ROPE = 0xFF7A5C33;

	// Emission plaque palette — embered ink.
	private static final int EMBER_DEEP = 0xFF9A4A00;
	private static final int EMBER = 0xFFCC5E00;
	private static final int EMBER_HOT = 0xFFFF8A2A;

	// Black Flash plaque palette — deep void with crimson lightning.
	private static final int VOID_TOP = 0xFF1B1418;
	private static final int VOID_BOT = 0xFF0A080A;
	private static final int CURSE_EDGE = 0xFF5E1A1A;
	private static final int FLASH_RED = 0xFFFF2A2A;
	private static final int FLASH_DIM = 0xFF8E1F1F;

	/**
	 * Plaques sit on a circle of RING_RADIUS around the screen centre. Hovering counts from
	 * DEAD_ZONE (30) out to RING_RADIUS + 52 (160) pixels, and BUTTON_HALF is half a plaque's
	 * side.
	 */
	private static final int RING_RADIUS = 108;
	private static final int BUTTON_HALF = 26;
	private static final int DEAD_ZONE = 30;

	/**
	 * Recomputed on every render. The close handler reads it for release-to-select, and the centre
	 * disc uses it for its subtitle; -1 means nothing is hovered.
	 */
	private int hoveredIndex = -1;
	/**
	 * Set when the screen is constructed. Every animation takes its age in milliseconds from this
	 * value.
	 */
	private long openTime = System.currentTimeMillis();
	/**
	 * True once an action has already been taken (a click selection or the key code 256 close), so
	 * that closing the screen does not send a second selection. The close handler always resets
	 * it.
	 */
	private boolean activated = false;

	// How many wand buttons to lay out: 9, or 10 once the awakening fruit is owned.
	private int buttonCount() {
		// Called many times per frame, so the slot count follows the synced awakening state
		// without any caching.
		Player p = Minecraft.m_91087_().f_91074_;
		return awakeningAvailable(p) ? NAMES.length : BASE_SLOTS;
	}

	private static boolean awakeningAvailable(Player player) {
		if (player == null)
			return false;
		// Availability depends only on the second element of the int array synced for this
		// player's UUID being positive.
		int[] st = AwakeningSyncPacket.get(player.m_20148_());
		return st[1] > 0;
	}

	private static boolean awakeningActive(Player player) {
		if (player == null)
			return false;
		return AwakeningSyncPacket.isActive(player.m_20148_());
	}

	public HakiRadialScreen() {
		super(Component.m_237119_());
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Key code 256 is the GLFW Escape key. Setting activated before closing turns Escape into
		// a cancel, so the hovered slot is not selected.
		if (keyCode == 256) {
			this.activated = true;
			this.m_7379_();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// Only button 0 (left) selects. The slot is recomputed from the click position instead of
		// the cached hover, and locked or out-of-range slots fall through to the default handling.
		if (button == 0) {
			int idx = getHoveredIndex((int) mx, (int) my, this.f_96543_ / 2, this.f_96544_ / 2);
			if (idx >= 0 && idx < buttonCount() && isUnlocked(Minecraft.m_91087_().f_91074_, idx)) {
				this.activated = true;
				HakiRadialHandler.onSelect(idx);
				this.m_7379_();
				return true;
			}
		}
		return super.m_6375_(mx, my, button);
	}

	@Override
	public void m_7379_() {
		// Release-to-select: a close with no earlier action picks the slot under the cursor. If
		// there is no player, the unlock check is skipped and the selection still goes through.
		if (!this.activated && this.hoveredIndex >= 0 && this.hoveredIndex < buttonCount()) {
			Player p = Minecraft.m_91087_().f_91074_;
			if (p == null || isUnlocked(p, this.hoveredIndex)) {
				HakiRadialHandler.onSelect(this.hoveredIndex);
			}
		}
		// Reset before the keybinding handler is told the wheel closed, so a later close on this
		// instance starts clean.
		this.activated = false;
		HakiKeybindingHandler.notifyHakiWheelClosed();
		super.m_7379_();
	}

	@Override
	public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null)
			return;

		int cx = this.f_96543_ / 2;
		int cy = this.f_96544_ / 2;
		// Pop-in easing: anim rises linearly to 1 over 220 ms, and ease = 1 - (1 - anim)^2
		// decelerates. At 110 ms anim is 0.5 and ease is 0.75. The breathe value swings by ±1.5
		// with a period of about 3.8 seconds.
		long age = System.currentTimeMillis() - this.openTime;
		float anim = Math.min(1.0F, age / 220F);
		float ease = 1.0F - (1.0F - anim) * (1.0F - anim);
		float breathe = (float) Math.sin(age / 600.0) * 1.5F;

		// Atmospheric sea backdrop
		drawSeaBackdrop(gfx, cx, cy, age);

		// Rope ring with compass ticks and plank bands
		drawRopeRing(gfx, cx, cy, RING_RADIUS, ease, breathe);
		drawCompassTicks(gfx, cx, cy, RING_RADIUS);

		// The hover is updated after the ring is drawn but before the plaques, so the highlight
		// and the centre subtitle match this frame's mouse position.
		this.hoveredIndex = getHoveredIndex(mouseX, mouseY, cx, cy);

		// Slot plaques
		int n = buttonCount();
		for (int i = 0; i < n; i++) {
			boolean unlocked = isUnlocked(player, i);
			double angle = slotAngle(i, n);
			float pop = ease;
			// Plaques slide inward while the screen opens: at ease 0 they sit at 108 + 26 = 134
			// pixels from the centre, and at ease 1 they sit exactly on RING_RADIUS.
			int dist = (int) (RING_RADIUS + (1.0F - pop) * BUTTON_HALF);
			int bx = cx + (int) (Math.cos(angle) * dist);
			int by = cy + (int) (Math.sin(angle) * dist);
			boolean hover = (i == this.hoveredIndex);

			drawParchmentPlaque(gfx, bx, by, i, hover, unlocked, player, age);
		}

		// Captain's wanted poster center
		drawWantedCenter(gfx, cx, cy, ease, breathe);

		// Tooltip
		if (this.hoveredIndex >= 0) {
			// The tooltip is drawn last so it covers the plaques. The hint line shows only when
			// nothing is hovered.
			drawScrollTooltip(gfx, mouseX, mouseY, this.hoveredIndex, player);
		} else {
			drawHint(gfx, cx, cy);
		}
	}

	// ── backdrop ────────────────────────────────────────────────────────────────

	private void drawSeaBackdrop(GuiGraphics gfx, int cx, int cy, long age) {
		// Vignette darkening
		gfx.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xE0181410, 0xE00A0E18);
		// Soft sea bands
		int steps = 24;
		// Besides the full-screen gradient, each pass draws a one-pixel horizontal streak at y =
		// 14, 26, …, 290. Its alpha is a/3 with a = 10 + 60t², rising from 3 at the first step to
		// 21 at the last.
		for (int i = 0; i < steps; i++) {
			float t = (float) i / steps;
			int a = (int) (10 + 60 * t * t);
			int col = (a << 24) | 0x000000;
			int m = 14 + i * 12;
			gfx.m_280509_(m, m, this.f_96543_ - m, this.f_96544_ - m, 0x00000000);
			// darken edges slightly
			gfx.m_280509_(0, m, this.f_96543_, m + 1, (a / 3) << 24 | 0x1A1208);
		}
	}

	private void drawRopeRing(GuiGraphics gfx, int cx, int cy, int radius, float ease, float breathe) {
		// The ring grows from 90% to 100% of the radius as ease goes to 1, plus a ±0.6 pixel
		// breathing wobble. For radius 108 it starts at about 97 and settles near 108.
		int r = (int) (radius * (0.90F + 0.10F * ease) + breathe * 0.4F);
		// Rope bead circle: alternating hemp tones
		for (int a = 0; a < 360; a += 4) {
			double rad = Math.toRadians(a);
			int px = cx + (int) (Math.cos(rad) * r);
			int py = cy + (int) (Math.sin(rad) * r);
			// Ninety 3×3 beads at 4° steps alternate between the two hemp tones by the parity of
			// their step number.
			boolean light = ((a / 4) % 2) == 0;
			int c = light ? 0xFF9A7440 : 0xFF5E4225;
			gfx.m_280509_(px - 1, py - 1, px + 2, py + 2, c);
		}
		// soft inner and outer rings for the parchment band
		drawCircleOutline(gfx, cx, cy, r + 4, 0x66D8A93C);
		drawCircleOutline(gfx, cx, cy, r - 5, 0x55D8A93C);

		// Plank dividers between sections
		int n = buttonCount();
		for (int i = 0; i < n; i++) {
			// Offsetting by π/n puts each divider halfway between two neighbouring slots, running
			// from 34 pixels inside the ring to 2 pixels outside it.
			double mid = slotAngle(i, n) + (Math.PI / n);
			int x1 = cx + (int) (Math.cos(mid) * (r - 34));
			int y1 = cy + (int) (Math.sin(mid) * (r - 34));
			int x2 = cx + (int) (Math.cos(mid) * (r + 2));
			int y2 = cy + (int) (Math.sin(mid) * (r + 2));
			drawLine(gfx, x1, y1, x2, y2, 0x885E4225);
		}
	}

	/**
	 * Uses the fixed radius, not the animated one. The 24 ticks start 44 pixels inside it (64
	 * pixels from the centre for 108), and every 90° tick is longer and gold.
	 */
	private void drawCompassTicks(GuiGraphics gfx, int cx, int cy, int radius) {
		// Tall ticks at cardinal directions, short ticks elsewhere — nautical chart feel
		for (int a = 0; a < 360; a += 15) {
			double rad = Math.toRadians(a);
			boolean cardinal = (a % 90 == 0);
			int len = cardinal ? 9 : 4;
			int x1 = cx + (int) (Math.cos(rad) * (radius - 44));
			int y1 = cy + (int) (Math.sin(rad) * (radius - 44));
			int x2 = cx + (int) (Math.cos(rad) * (radius - 44 + len));
			int y2 = cy + (int) (Math.sin(rad) * (radius - 44 + len));
			int col = cardinal ? GOLD : 0x887A5C33;
			drawLine(gfx, x1, y1, x2, y2, col);
		}
	}

	// ── slot plaques ────────────────────────────────────────────────────────────

	private void drawParchmentPlaque(GuiGraphics gfx, int bx, int by, int index, boolean hover, boolean unlocked, Player player, long age) {
		// Special sockets get their own bespoke builds; everything else shares the wand/parchment build.
		if (index == 6) {
			// Slot 6 and the awakening slot are drawn by their own methods. Every other slot
			// shares the parchment layout below.
			drawBlackFlashPlaque(gfx, bx, by, hover, unlocked, player, age);
			return;
		}
		if (index == SLOT_AWAKENING) {
			drawAwakeningPlaque(gfx, bx, by, hover, unlocked, player, age);
			return;
		}
		boolean isEmber = (index == 5);
		// Hovering grows an unlocked plaque from 52 to 58 pixels square. The icon scale and the
		// fill colours change under the same hover-and-unlocked condition.
		int half = BUTTON_HALF + (hover && unlocked ? 3 : 0);
		int x0 = bx - half;
		int y0 = by - half;
		int x1 = bx + half;
		int y1 = by + half;

		// Background color: parchment, brighter when hovered.
		int fillTop = (hover && unlocked) ? 0xFFF3DFAE : PARCHMENT;
		int fillBot = (hover && unlocked) ? 0xFFE4C07E : PARCHMENT_DARK;

		// glow rim when hovered
		if (hover && unlocked) {
			// The glow ring's alpha pulses between 20 and 80 with the sine of age/180.
			int pulse = (int) (50 + 30 * Math.sin(age / 180.0));
			int ringCol = isEmber ? EMBER : 0xD8A93C;
			drawCircleOutline(gfx, bx, by, half + 6, (pulse << 24) | ringCol);
		}

		// Drop shadow, dark frame and edge
		gfx.m_280509_(x0 + 3, y0 + 4, x1 + 3, y1 + 4, 0x88000000);
		gfx.m_280509_(x0 - 2, y0 - 2, x1 + 2, y1 + 2, WOOD_DARK);
		gfx.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, PARCHMENT_EDGE);
		// vertical gradient fill
		int h = y1 - y0;
		for (int y = y0 + 1; y < y1 - 1; y++) {
			// Each one-pixel row blends top to bottom by its offset from y0 over the plaque
			// height. The Math.max guard keeps the divisor at least 1.
			float t = (float) (y - y0) / Math.max(1, h);
			int col = lerpColor(fillTop, fillBot, t);
			gfx.m_280509_(x0 + 1, y, x1 - 1, y + 1, col);
		}
		// corner slivers
		gfx.m_280509_(x0 + 1, y0 + 1, x0 + 4, y0 + 2, 0xFF6E4E26);
		gfx.m_280509_(x1 - 4, y1 - 2, x1 - 1, y1 - 1, 0xFF6E4E26);

		// Icon + label (scaled, ink color on parchment)
		boolean active = isActiveState(player, index);
		int iconColor = slotIconInk(index, unlocked, active);
		int nameColor = unlocked ? (active ? 0xFF5E2E0E : INK) : 0xFF6B6257;
		if (!unlocked)
			iconColor = 0xFF6B6257;

		// icon
		String icon = ICONS[index];
		float scale = (hover && unlocked) ? 1.35F : 1.15F;
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(bx, by - 4, 0);
		gfx.m_280168_().m_85841_(scale, scale, 1.0F);
		gfx.m_280056_(this.f_96547_, icon, -this.f_96547_.m_92895_(icon) / 2, -5, iconColor, false);
		gfx.m_280168_().m_85849_();

		// name
		String name = NAMES[index];
		int nw = this.f_96547_.m_92895_(name);
		// Labels shrink so that their scaled width is about 40 pixels, with a cap of 0.85. A
		// 60-pixel name draws at 40/60 ≈ 0.67.
		float ns = Math.min(0.85F, 40.0F / Math.max(1, nw));
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(bx, by + 13, 0);
		gfx.m_280168_().m_85841_(ns, ns, 1.0F);
		gfx.m_280056_(this.f_96547_, name, -nw / 2, -4, nameColor, false);
		gfx.m_280168_().m_85849_();

		// Status LED in the top-right corner
		int ty = y0 + 3;
		int dot;
		// LED colour order: locked is red, then the Emission slot (amber or grey), then other
		// toggles (green or grey). Passive and Future Sight show gold, since isActiveState never
		// reports them active.
		if (!unlocked)
			dot = 0xFFB03030;
		else if (index == 5)
			dot = active ? EMBER : 0xFF8A8A8A;
		else if (isToggleSlot(index))
			dot = active ? 0xFF3FA34D : 0xFF8A8A8A;
		else
			dot = active ? 0xFF3FA34D : GOLD;
		gfx.m_280509_(x1 - 7, ty, x1 - 2, ty + 5, WOOD_DARK);
		gfx.m_280509_(x1 - 6, ty + 1, x1 - 3, ty + 4, dot);

		// Lock x / toggle ON-OFF badge
		if (!unlocked) {
			// dark X over plaque
			drawLine(gfx, x0 + 5, y0 + 5, x1 - 5, y1 - 5, 0x885E4225);
			drawLine(gfx, x1 - 5, y0 + 5, x0 + 5, y1 - 5, 0x885E4225);
			String mark = "!";
			gfx.m_280056_(this.f_96547_, mark, bx - this.f_96547_.m_92895_(mark) / 2, by - 22, 0xFFFF5555, true);
		} else if (isToggleSlot(index)) {
			String tag = active ? "ON" : "OFF";
			int tw = this.f_96547_.m_92895_(tag);
			int tagCol = active ? (index == 5 ? EMBER_DEEP : 0xFF2E7D32) : 0xFF5A5248;
			gfx.m_280168_().m_85836_();
			gfx.m_280168_().m_252880_(bx, by + 21, 0);
			gfx.m_280168_().m_85841_(0.6F, 0.6F, 1.0F);
			gfx.m_280056_(this.f_96547_, tag, -tw / 2, 0, tagCol, false);
			gfx.m_280168_().m_85849_();
		}
	}

	/**
	 * The Internal Destruction socket in Black Flash style: a dark void plaque with a crackling
	 * red rim and jagged red lightning, three bolts when active and two otherwise.
	 */
	private void drawBlackFlashPlaque(GuiGraphics gfx, int bx, int by, boolean hover, boolean unlocked, Player player, long age) {
		// Counted active only when unlocked, so a locked slot can never show the active crimson
		// styling.
		boolean active = unlocked && isActiveState(player, 6);
		int half = BUTTON_HALF + (hover && unlocked ? 3 : 0);
		int x0 = bx - half, y0 = by - half, x1 = bx + half, y1 = by + half;

		// uneven crackle from two sine beats; damped when locked or inactive
		double f1 = Math.sin(age / 90.0);
		double f2 = Math.sin(age / 57.0 + 1.7);
		// The two sines are averaged and mapped to 0..1. Locked slots are scaled into 0..0.35 and
		// inactive ones into 0.25..0.70. Because of this, the outer ring drawn above 0.72 can only
		// appear while the slot is active.
		float crackle = (float) ((f1 * 0.5 + f2 * 0.5) * 0.5 + 0.5); // 0..1
		if (!unlocked)
			crackle *= 0.35F;
		else if (!active)
			crackle = 0.25F + crackle * 0.45F;

		// red rim light
		int rimAlpha = (int) (70 + 130 * crackle + (hover && unlocked ? 40 : 0));
		// The alpha can reach 70 + 130 + 40 = 240 on hover, which stays under the clamp.
		if (rimAlpha > 255)
			rimAlpha = 255;
		drawCircleOutline(gfx, bx, by, half + 6, (rimAlpha << 24) | 0xFF2A2A);
		if (crackle > 0.72F)
			drawCircleOutline(gfx, bx, by, half + 9, ((int) (crackle * 90) << 24) | 0xFF2A2A);

		// drop shadow + void body
		gfx.m_280509_(x0 + 3, y0 + 4, x1 + 3, y1 + 4, 0x88000000);
		gfx.m_280509_(x0 - 2, y0 - 2, x1 + 2, y1 + 2, 0xFF0A0606);
		gfx.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, unlocked ? CURSE_EDGE : 0xFF3A2E2E);
		int h = y1 - y0;
		for (int y = y0 + 1; y < y1 - 1; y++) {
			float t = (float) (y - y0) / Math.max(1, h);
			gfx.m_280509_(x0 + 1, y, x1 - 1, y + 1, lerpColor(VOID_TOP, VOID_BOT, t));
		}

		// jagged lightning from the top of the plaque to the bottom
		if (unlocked) {
			int bolts = active ? 3 : 2;
			long bucket = age / 140L; // bolt shapes change every 140 ms
			for (int b = 0; b < bolts; b++) {
				// The seed changes every 140 ms bucket and differs per bolt by 101. On a 52-pixel
				// plaque the start x is x0 + 4 + |seed × 13| mod 44. For bucket 0 and bolt 1, the
				// seed is 101, 1313 mod 44 is 37, and the bolt starts at x0 + 41.
				long seed = (bucket * 31L + b * 101);
				int sx = x0 + 4 + (int) (Math.abs(seed * 13L) % Math.max(1, (x1 - x0) - 8));
				drawBolt(gfx, sx, y0 + 3, y1 - 3, seed, active ? FLASH_RED : FLASH_DIM);
			}
		}

		// icon
		String icon = ICONS[6];
		int iconColor = !unlocked ? 0xFF6B6257 : (active ? 0xFFFF5A4A : 0xFFB08A7A);
		float scale = (hover && unlocked) ? 1.35F : 1.15F;
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(bx, by - 4, 0);
		gfx.m_280168_().m_85841_(scale, scale, 1.0F);
		gfx.m_280056_(this.f_96547_, icon, -this.f_96547_.m_92895_(icon) / 2, -5, iconColor, false);
		gfx.m_280168_().m_85849_();

		// label
		String name = NAMES[6];
		int nw = this.f_96547_.m_92895_(name);
		float ns = Math.min(0.85F, 40.0F / Math.max(1, nw));
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(bx, by + 13, 0);
		gfx.m_280168_().m_85841_(ns, ns, 1.0F);
		gfx.m_280056_(this.f_96547_, name, -nw / 2, -4, !unlocked ? 0xFF6B6257 : (active ? 0xFFFF8A7A : PARCHMENT_DARK), false);
		gfx.m_280168_().m_85849_();

		// status LED (crimson when active)
		int dot = !unlocked ? 0xFFB03030 : (active ? FLASH_RED : 0xFF8A8A8A);
		gfx.m_280509_(x1 - 7, y0 + 3, x1 - 2, y0 + 8, 0xFF0A0606);
		gfx.m_280509_(x1 - 6, y0 + 4, x1 - 3, y0 + 7, dot);

		// Lock x / ON-OFF badge
		if (!unlocked) {
			drawLine(gfx, x0 + 5, y0 + 5, x1 - 5, y1 - 5, 0x885E4225);
			drawLine(gfx, x1 - 5, y0 + 5, x0 + 5, y1 - 5, 0x885E4225);
			String mark = "!";
			gfx.m_280056_(this.f_96547_, mark, bx - this.f_96547_.m_92895_(mark) / 2, by - 22, 0xFFFF5555, true);
		} else {
			String tag = active ? "ON" : "OFF";
			int tw = this.f_96547_.m_92895_(tag);
			gfx.m_280168_().m_85836_();
			gfx.m_280168_().m_252880_(bx, by + 21, 0);
			gfx.m_280168_().m_85841_(0.6F, 0.6F, 1.0F);
			gfx.m_280056_(this.f_96547_, tag, -tw / 2, 0, active ? 0xFFFF5A4A : 0xFF5A5248, false);
			gfx.m_280168_().m_85849_();
		}
	}

	/** A jagged bolt from (sx, yTop) down to yBot, kinked by {@code seed}. */
	private void drawBolt(GuiGraphics gfx, int sx, int yTop, int yBot, long seed, int color) {
		// The bolt is five straight segments at evenly spaced heights. Each joint shifts by ((seed
		// >> 3s) mod 7) − 3, which is −3 to +3 pixels for a non-negative seed. With seed 101, the
		// first joint gets 12 mod 7 = 5, giving +2, and the second gets 1, giving −2.
		int segs = 5;
		int x = sx;
		int prevX = x, prevY = yTop;
		for (int s = 1; s <= segs; s++) {
			int y = yTop + (yBot - yTop) * s / segs;
			x = sx + (int) ((seed >> (s * 3)) % 7) - 3;
			drawLine(gfx, prevX, prevY, x, y, color);
			prevX = x;
			prevY = y;
		}
	}

	/**
	 * The awakening socket: a fiery sun-seal. Toggle-state driven, and warmer/brighter than the
	 * other toggle plaques so it reads as the crowning transformation. Shares the ON/OFF badge +
	 * status LED language — the LED lights when the awakening is active.
	 */
	private void drawAwakeningPlaque(GuiGraphics gfx, int bx, int by, boolean hover, boolean unlocked, Player player, long age) {
		// Slot 9 is laid out only when awakeningAvailable is true, and that is also its unlock
		// test. In practice this plaque is therefore drawn unlocked, and the locked colours are a
		// fallback.
		boolean active = unlocked && awakeningActive(player);
		int half = BUTTON_HALF + (hover && unlocked ? 3 : 0);
		int x0 = bx - half, y0 = by - half, x1 = bx + half, y1 = by + half;

		// smouldering amber pulse — faster when active, dim when locked
		double f1 = Math.sin(age / (active ? 130.0 : 420.0));
		double f2 = Math.sin(age / 71.0 + 2.1);
		float heat = (float) ((f1 * 0.6 + f2 * 0.4) * 0.5 + 0.5); // 0..1
		if (!unlocked)
			heat = 0.2F;
		else if (!active)
			heat = 0.3F + heat * 0.35F;

		// golden halo
		int rimAlpha = (int) (60 + 150 * heat + (hover && unlocked ? 40 : 0));
		if (rimAlpha > 255)
			rimAlpha = 255;
		drawCircleOutline(gfx, bx, by, half + 6, (rimAlpha << 24) | AWAKE_GOLD);
		if (active)
			drawCircleOutline(gfx, bx, by, half + 9, ((int) (heat * 110) << 24) | AWAKE_HOT);

		// drop shadow + sunstone body
		gfx.m_280509_(x0 + 3, y0 + 4, x1 + 3, y1 + 4, 0x88000000);
		gfx.m_280509_(x0 - 2, y0 - 2, x1 + 2, y1 + 2, 0xFF1A0E00);
		gfx.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, active ? AWAKE_GOLD : AWAKE_DEEP);
		// vertical amber gradient
		int h = y1 - y0;
		// Rows are offset from the plaque centre, and t runs from 1/(2·half − 2) up to just under
		// 1. When inactive, the hot and cool ends are the same colour, so the fill is flat deep
		// amber.
		for (int y = -half + 1; y < half - 1; y++) {
			float t = (float) (y + half) / (half * 2 - 2);
			int hot = active ? AWAKE_GOLD : AWAKE_DEEP;
			int cool = AWAKE_DEEP;
			gfx.m_280509_(x0 + 1, by + y, x1 - 1, by + y + 1, lerpColor(hot, cool, t));
		}
		// flame licks when active
		if (active) {
			int licks = 7;
			for (int i = 0; i < licks; i++) {
				// Seven specks sit on a circle of radius half − 2 and rotate by age/300 radians,
				// one turn about every 1.9 seconds.
				double a = (Math.PI * 2 * i / licks) + age / 300.0;
				int lx = bx + (int) (Math.cos(a) * (half - 2));
				int ly = by + (int) (Math.sin(a) * (half - 2));
				gfx.m_280509_(lx - 1, ly - 2, lx + 2, ly + 2, AWAKE_HOT);
			}
		}

		// icon
		String icon = ICONS[SLOT_AWAKENING];
		int iconColor = !unlocked ? 0xFF6B6257 : (active ? AWAKE_HOT : AWAKE_GOLD);
		float scale = (hover && unlocked) ? 1.35F : 1.15F;
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(bx, by - 4, 0);
		gfx.m_280168_().m_85841_(scale, scale, 1.0F);
		gfx.m_280056_(this.f_96547_, icon, -this.f_96547_.m_92895_(icon) / 2, -5, iconColor, false);
		gfx.m_280168_().m_85849_();

		// label
		String name = NAMES[SLOT_AWAKENING];
		int nw = this.f_96547_.m_92895_(name);
		float ns = Math.min(0.85F, 40.0F / Math.max(1, nw));
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(bx, by + 13, 0);
		gfx.m_280168_().m_85841_(ns, ns, 1.0F);
		gfx.m_280056_(this.f_96547_, name, -nw / 2, -4, !unlocked ? 0xFF6B6257 : (active ? AWAKE_HOT : AWAKE_GOLD), false);
		gfx.m_280168_().m_85849_();

		// status LED
		int dot = !unlocked ? 0xFFB03030 : (active ? AWAKE_HOT : 0xFF8A8A8A);
		gfx.m_280509_(x1 - 7, y0 + 3, x1 - 2, y0 + 8, 0xFF1A0E00);
		gfx.m_280509_(x1 - 6, y0 + 4, x1 - 3, y0 + 7, dot);

		// plain ON/OFF badge
		String tag = active ? "ON" : "OFF";
		int tw = this.f_96547_.m_92895_(tag);
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(bx, by + 21, 0);
		gfx.m_280168_().m_85841_(0.6F, 0.6F, 1.0F);
		gfx.m_280056_(this.f_96547_, tag, -tw / 2, 0, active ? AWAKE_HOT : 0xFF5A5248, false);
		gfx.m_280168_().m_85849_();
	}

	// ── wanted poster center ────────────────────────────────────────────────────

	private void drawWantedCenter(GuiGraphics gfx, int cx, int cy, float ease, float breathe) {
		// The disc grows with ease up to a radius of about 38, and the floor of 8 keeps it visible
		// on the first frames.
		int r = (int) (38.0F * ease + breathe * 0.5F);
		if (r < 8)
			r = 8;

		// Drop shadow
		gfx.m_280509_(cx - r - 6, cy - r - 3, cx + r + 6, cy + r + 9, 0x88000000);

		// Parchment body (scanlines)
		for (int y = -r; y <= r; y++) {
			// Filled as one-pixel scanlines: at row y the half-width is sqrt(r² − y²), so r = 38
			// and y = 30 give a half-width of 23.
			int w = (int) Math.sqrt(Math.max(0, r * r - y * y));
			gfx.m_280509_(cx - w, cy + y, cx + w, cy + y + 1, PARCHMENT);
		}
		// Edges
		drawCircleOutline(gfx, cx, cy, r, PARCHMENT_EDGE);
		drawCircleOutline(gfx, cx, cy, r - 3, GOLD);

		// Corner slivers
		gfx.m_280509_(cx - r, cy - r, cx - r + 8, cy - r + 2, 0xFF6E4E26);
		gfx.m_280509_(cx + r - 8, cy + r - 2, cx + r, cy + r, 0xFF6E4E26);

		// Red wax disc with a light inner ring
		int sr = 15;
		drawCircleOutline(gfx, cx, cy - 6, sr + 2, WAX_DARK);
		for (int y = -sr; y <= sr; y++) {
			int w = (int) Math.sqrt(Math.max(0, sr * sr - y * y));
			gfx.m_280509_(cx - w, cy - 6 + y, cx + w, cy - 6 + y + 1, WAX_RED);
		}
		drawCircleOutline(gfx, cx, cy - 6, sr - 3, 0xFFD98A8A);
		// skull glyph inside seal
		String skull = "\u2620";
		int skullW = this.f_96547_.m_92895_(skull);
		gfx.m_280056_(this.f_96547_, skull, cx - skullW / 2, cy - 10, 0xFFF3DFAE, false);

		// Center title
		String title = "HAKI";
		int tw = this.f_96547_.m_92895_(title);
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(cx, cy + 16, 0);
		gfx.m_280168_().m_85841_(1.3F, 1.3F, 1.0F);
		gfx.m_280056_(this.f_96547_, title, -tw / 2, -4, INK, false);
		gfx.m_280168_().m_85849_();

		// subtitle / hovered name
		String sub = (this.hoveredIndex >= 0) ? NAMES[this.hoveredIndex].toUpperCase() : "CHOOSE YOUR POWER";
		int sw = this.f_96547_.m_92895_(sub);
		gfx.m_280168_().m_85836_();
		gfx.m_280168_().m_252880_(cx, cy + 30, 0);
		gfx.m_280168_().m_85841_(0.55F, 0.55F, 1.0F);
		gfx.m_280056_(this.f_96547_, sub, -sw / 2, 0, 0xFF6E4E26, false);
		gfx.m_280168_().m_85849_();
	}

	private void drawHint(GuiGraphics gfx, int cx, int cy) {
		String hint = "Hold key \u2022 hover \u2022 release / click to unleash";
		int w = this.f_96547_.m_92895_(hint);
		gfx.m_280168_().m_85836_();
		// Placed at RING_RADIUS + 52 below the centre, the same distance as the outer edge of the
		// hover zone.
		gfx.m_280168_().m_252880_(cx, cy + RING_RADIUS + 52, 0);
		gfx.m_280168_().m_85841_(0.65F, 0.65F, 1.0F);
		gfx.m_280056_(this.f_96547_, hint, -w / 2, 0, 0xCCC9A86A, true);
		gfx.m_280168_().m_85849_();
	}

	// ── scroll tooltip ──────────────────────────────────────────────────────────

	private void drawScrollTooltip(GuiGraphics gfx, int mouseX, int mouseY, int index, Player player) {
		boolean unlocked = isUnlocked(player, index);
		boolean active = isActiveState(player, index);
		String title = NAMES[index];
		String desc = DESCRIPTIONS[index];
		String req = REQUIREMENTS[index];
		String status;
		int statusColor;
		// The status text has three cases: locked, a toggle slot with click-to-switch wording, or
		// Passive/Future Sight with ACTIVE or READY wording.
		if (!unlocked) {
			status = "LOCKED";
			statusColor = 0xFFFF5555;
		} else if (isToggleSlot(index)) {
			status = active ? "ENABLED \u2014 click to turn OFF" : "DISABLED \u2014 click to turn ON";
			statusColor = active ? 0xFF7CFC98 : 0xFFFFD98A;
		} else {
			// Non-toggle slots (Passive, Future Sight)
			status = active ? "ACTIVE \u2014 click to turn OFF" : "READY \u2014 click to turn ON";
			statusColor = active ? 0xFF7CFC98 : 0xFFFFD98A;
		}

		int wTitle = this.f_96547_.m_92895_(title);
		int wDesc = this.f_96547_.m_92895_(desc);
		int wReq = (req == null ? 0 : this.f_96547_.m_92895_(stripColors(req)));
		int wStatus = this.f_96547_.m_92895_(stripColors(status));
		// The width is the widest of the four visible lines plus 22 pixels of padding, with colour
		// codes removed before measuring. The height has three rows at 40 pixels, or four with a
		// requirement line at 52.
		int tw = Math.max(Math.max(wTitle, wDesc), Math.max(wReq, wStatus)) + 22;
		int th = (req == null ? 40 : 52);

		// The tooltip sits 14 pixels right of the cursor, clamped to keep a 6-pixel margin on the
		// right. With mouse x 300, width 180 and a 427-pixel screen, x = min(314, 241) = 241. If
		// the tooltip is wider than the screen, it pins to x = 6.
		int tx = Math.min(Math.max(mouseX + 14, 6), Math.max(6, this.f_96543_ - tw - 6));
		// Placed above the cursor: mouse y 200 with a 52-pixel tooltip gives y = 138, never less
		// than 6.
		int ty = Math.max(6, mouseY - th - 10);

		// drop shadow
		gfx.m_280509_(tx + 4, ty + 5, tx + tw + 4, ty + th + 5, 0x88000000);
		// wooden frame
		gfx.m_280509_(tx - 2, ty - 2, tx + tw + 2, ty + th + 2, WOOD_DARK);
		// parchment body
		gfx.m_280509_(tx, ty, tx + tw, ty + th, PARCHMENT);
		gfx.m_280509_(tx, ty, tx + tw, ty + 2, PARCHMENT_EDGE);
		gfx.m_280509_(tx, ty + th - 2, tx + tw, ty + th, PARCHMENT_EDGE);
		// little skull badge
		gfx.m_280056_(this.f_96547_, "\u2620 " + title, tx + 8, ty + 6, INK, false);
		gfx.m_280056_(this.f_96547_, desc, tx + 8, ty + 18, 0xFF5A4632, false);
		if (req != null) {
			// Drawn white so that the section-sign codes inside the requirement string set the
			// visible colours.
			gfx.m_280056_(this.f_96547_, req, tx + 8, ty + 28, 0xFFFFFFFF, true);
			gfx.m_280056_(this.f_96547_, status, tx + 8, ty + 40, statusColor, true);
		} else {
			gfx.m_280056_(this.f_96547_, status, tx + 8, ty + 28, statusColor, true);
		}
	}

	// ── helpers ─────────────────────────────────────────────────────────────────

	private boolean isToggleSlot(int index) {
		// Every slot except Passive (0) and Future Sight (2) is an on/off toggle.
		return index == 1 || index == 3 || index == 4 || index == 5 || index == 6 || index == SLOT_CONQUEROR || index == SLOT_CONQ_HAKI || index == SLOT_AWAKENING;
	}

	private boolean isActiveState(Player player, int index) {
		if (player == null)
			return false;
		// Any throwable from the client-data lookups reports the slot as inactive. Slots 0 and 2
		// fall to the default and always read false.
		try {
			return switch (index) {
				case 1 -> hasVisionMode(player);
				case 3 -> hasArmament(player);
				case 4 -> HardeningClientData.isHardeningActive(player.m_20148_());
				case 5 -> EmissionClientData.isEmissionActive(player.m_20148_());
				case 6 -> InternalDestructionClientData.isInternalEnabled(player.m_20148_());
				case SLOT_CONQUEROR -> ConquerorCoatingClientData.isCoatingEnabled(player.m_20148_());
				case SLOT_CONQ_HAKI -> hasSovereign(player);
				case SLOT_AWAKENING -> awakeningActive(player);
				default -> false;
			};
		} catch (Throwable ignored) {
		}
		return false;
	}

	private boolean hasArmament(Player player) {
		// Returns false if the registry object or its value is null, and any throwable from
		// resolving it also yields false.
		try {
			RegistryObject<MobEffect> reg = MinepieceModMobEffects.ARMAMENT_HAKI;
			if (reg == null)
				return false;
			MobEffect effect = reg.get();
			return effect != null && player.m_21023_(effect);
		} catch (Throwable ignored) {
		}
		return false;
	}

	private boolean hasSovereign(Player player) {
		try {
			RegistryObject<MobEffect> reg = MinepieceModMobEffects.SOVEREIGN_HAKI;
			if (reg == null)
				return false;
			MobEffect effect = reg.get();
			return effect != null && player.m_21023_(effect);
		} catch (Throwable ignored) {
		}
		return false;
	}

	private boolean hasVisionMode(Player player) {
		try {
			// Looks the effect up by the id umpremake:vision_mode on every call. An unregistered
			// id gives null and therefore false.
			MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("umpremake", "vision_mode"));
			return effect != null && player.m_21023_(effect);
		} catch (Throwable ignored) {
		}
		return false;
	}

	/**
	 * Slots 0, 2, 3, 4, 5 and 6 reach the final return and are unlocked without any check. Only
	 * slots 1, 7 and 9 can be locked.
	 */
	private boolean isUnlocked(Player player, int index) {
		if (index == SLOT_AWAKENING)
			return awakeningAvailable(player); // only present once the fruit is equipped
		if (index == SLOT_CONQUEROR)
			return HakiOverlayState.armamentLevel(player) >= 10; // Armament level gate
		if (index == SLOT_CONQ_HAKI)
			return true; // always available
		if (index == 1) {
			try {
				// If the level lookup throws, the Vision slot counts as locked.
				return HakiUtils.getLocalHakiLevel(player) >= 2;
			} catch (Throwable ignored) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Distances inside 30 pixels or beyond 160 pixels select nothing, so the centre acts as a
	 * cancel zone.
	 */
	private int getHoveredIndex(int mx, int my, int cx, int cy) {
		double dx = mx - cx, dy = my - cy;
		double dist = Math.sqrt(dx * dx + dy * dy);
		if (dist < DEAD_ZONE || dist > RING_RADIUS + 52)
			return -1;
		double angle = Math.atan2(dy, dx);
		if (angle < 0)
			angle += Math.PI * 2;
		int n = buttonCount();
		double slice = Math.PI * 2 / n;
		// Rotates the angle so that slot 0's wedge starts at 0, then wraps it into 0..2π. With 9
		// slots (40° each), a cursor straight right has angle 0 and adj = 0 + 90° + 20° = 110°.
		// That gives slot 2, whose centre is at −10°.
		double adj = ((angle - slotAngle(0, n) + slice / 2) % (Math.PI * 2) + Math.PI * 2) % (Math.PI * 2);
		// The min keeps a rounding result of exactly 2π from producing index n.
		return Math.min((int) (adj / slice), n - 1);
	}

	private static double slotAngle(int i, int n) {
		// Slot 0 sits straight up, and indices go clockwise on screen because y grows downward.
		return (-Math.PI / 2) + (2 * Math.PI * i / n);
	}

	private void drawCircleOutline(GuiGraphics gfx, int cx, int cy, int r, int color) {
		// Plots 180 single pixels at 2° steps. Large radii show gaps: at radius 35, neighbouring
		// points are about 1.2 pixels apart.
		for (int a = 0; a < 360; a += 2) {
			double rad = Math.toRadians(a);
			int px = cx + (int) (Math.cos(rad) * r);
			int py = cy + (int) (Math.sin(rad) * r);
			gfx.m_280509_(px, py, px + 1, py + 1, color);
		}
	}

	/** Pixel-stepped line used for dividers, ticks, crosses and bolts. */
	private void drawLine(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
		// Takes one step per pixel along the longer axis, including both endpoints. A zero-length
		// line still draws its single pixel.
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		if (steps == 0) {
			gfx.m_280509_(x0, y0, x0 + 1, y0 + 1, color);
			return;
		}
		for (int s = 0; s <= steps; s++) {
			float t = (float) s / steps;
			int px = (int) (x0 + (x1 - x0) * t);
			int py = (int) (y0 + (y1 - y0) * t);
			gfx.m_280509_(px, py, px + 1, py + 1, color);
		}
	}

	/**
	 * Blends all four ARGB channels, alpha included, and truncates toward zero. Halfway from
	 * 0xFF000000 to 0xFFFFFFFF gives 127 per colour channel, which is 0xFF7F7F7F.
	 */
	private static int lerpColor(int a, int b, float t) {
		int aA = (a >> 24) & 0xFF, aR = (a >> 16) & 0xFF, aG = (a >> 8) & 0xFF, aB = a & 0xFF;
		int bA = (b >> 24) & 0xFF, bR = (b >> 16) & 0xFF, bG = (b >> 8) & 0xFF, bB = b & 0xFF;
		int rA = (int) (aA + (bA - aA) * t);
		int rR = (int) (aR + (bR - aR) * t);
		int rG = (int) (aG + (bG - aG) * t);
		int rB = (int) (aB + (bB - aB) * t);
		return (rA << 24) | (rR << 16) | (rG << 8) | rB;
	}

	/**
	 * Checks run in priority order: locked grey, then the slot-specific colours for slots 9, 7, 8
	 * and 5, then green for any other active slot. Only inactive slots 0 to 4 fall through to
	 * their group colour from TYPES.
	 */
	private int slotIconInk(int index, boolean unlocked, boolean active) {
		if (!unlocked)
			return 0xFF6B6257;
		if (index == SLOT_AWAKENING)
			return active ? AWAKE_HOT : AWAKE_DEEP;
		if (index == SLOT_CONQUEROR)
			return active ? 0xFFFF4E4E : 0xFF7A1F1F;
		if (index == SLOT_CONQ_HAKI)
			return active ? 0xFFFF6B6B : WAX_DARK;
		if (index == 5)
			return active ? EMBER_HOT : EMBER_DEEP;
		if (active)
			return 0xFF2E7D32;
		return iconInk(TYPES[index], unlocked, active);
	}

	/**
	 * Reached only with a locked or active result already handled. In practice it just maps group
	 * 0, 1 or 2 to its ink, and any other group takes the default.
	 */
	private int iconInk(int type, boolean unlocked, boolean active) {
		if (!unlocked)
			return 0xFF6B6257;
		if (active)
			return 0xFF2E7D32;
		return switch (type) {
			case 0 -> 0xFF2E5E2E; // support
			case 1 -> 0xFF27408B; // observation
			case 2 -> 0xFF8B2E1A; // armament
			default -> 0xFF5E2E8B; // conqueror
		};
	}

	private static String stripColors(String s) {
		// Removes each section sign with the one code character after it, so that widths are
		// measured on the visible text only.
		return s.replaceAll("\u00A7[0-9a-fk-orA-FK-OR]", "");
	}

	public static void open(Player player) {
		Minecraft mc = Minecraft.m_91087_();
		// Returns without doing anything if this wheel is already the current screen. This avoids
		// replacing it and resetting its open time and hover state.
		if (mc.f_91080_ instanceof HakiRadialScreen)
			return;
		mc.m_91152_(new HakiRadialScreen());
	}
}
