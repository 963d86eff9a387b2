/*
 * A settings screen that shows one page of config rows at a time, picked from a tab bar. rebuild()
 * throws away every widget and both heading lists, then lays out the tabs, the rows that rowsFor
 * returns for the current page, and a shared Reset/Done pair. Each button callback writes to its
 * MpvConfig value, calls MpvConfig.save() and then rebuilds, so the labels show the new state.
 * Headings are not widgets: rebuild only records where they go, and the render override draws
 * them. Changes to the Kaido dragon color are also sent to the server.
 */
package net.mcreator.minepiecevisuals.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.mcreator.minepiecevisuals.entity.ConquerorVisualEntity;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.network.KaidoDragonColorPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * In-game settings for MinePiece Visuals. Pages are shown as tabs; every change is
 * written to the {@link MpvConfig} values and saved immediately.
 */
public class MpvConfigScreen extends Screen {
	/**
	 * Screen handed back to the client when this one closes (see m_7379_).
	 */
	private final Screen parent;

	/**
	 * The order of values() is the left-to-right order of the tabs. A new page also needs its own
	 * case in rowsFor, or it gets an empty list. It also needs a case in the hint switch
	 * expression in the render method, which will not compile without one.
	 */
	private enum Page {
		GLOBAL("Global"), CONQUEROR("Conqueror"), HAKI("Haki"), GARP("Garp"), GURA("Gura"), PIKA("Pika"), RUMBLE("Rumble"), KAIDO("Kaido"), VFX("Vfx");

		final String title;

		Page(String title) {
			this.title = title;
		}
	}

	/**
	 * Kept across rebuilds because it is an instance field, so tab clicks and button presses stay
	 * on the same page; a new screen instance starts on GLOBAL.
	 */
	private Page page = Page.GLOBAL;

	/**
	 * Vertical pitch of one slot: a 20-pixel widget plus a 4-pixel gap.
	 */
	private static final int STEP = 24;

	// section headings of the current page: {x, y, unused, index into headings}
	// (render() draws these as labels)
	private final List<int[]> headers = new ArrayList<>();
	/**
	 * Titles indexed by the fourth element of each headers entry; both lists are cleared together
	 * in rebuild so those indices stay valid.
	 */
	private final List<String> headings = new ArrayList<>();

	public MpvConfigScreen(Screen parent) {
		super(Component.m_237113_("MinePiece Visuals"));
		this.parent = parent;
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	protected void m_7856_() {
		// All layout happens in rebuild, so every init pass recomputes positions from the current
		// width and height.
		rebuild();
	}

	private void rebuild() {
		// Removes the widgets from the previous build first; without this each rebuild would stack
		// a new set on top of the old one.
		this.m_169413_();
		headers.clear();
		headings.clear();
		int cx = this.f_96543_ / 2;

		// tab bar (tabs always distinct: each is disabled while it's the current page)
		Page[] pages = Page.values();
		// Example: at width 854, (854 - 16) / 9 - 4 = 89, capped to 62. At width 320 it is 29,
		// raised to 40; nine 40-wide tabs plus eight 4-pixel gaps are 392 wide, so tabX becomes
		// 160 - 196 = -36.
		int tabW = Math.min(62, (this.f_96543_ - 16) / pages.length - 4);
		if (tabW < 40)
			tabW = 40;
		// Centers the whole tab row, counting the 4-pixel gaps between tabs.
		int tabX = cx - (tabW * pages.length + 4 * (pages.length - 1)) / 2;
		for (int i = 0; i < pages.length; i++) {
			final Page p = pages[i];
			Button tab = Button.m_253074_(Component.m_237113_(p.title), b -> {
				page = p;
				rebuild();
			}).m_252987_(tabX + i * (tabW + 4), 30, tabW, 20).m_253136_();
			// Only the tab for the page already shown is inactive, so clicking a tab always moves
			// to a different page.
			tab.f_93623_ = (p != page);
			this.m_142416_(tab);
		}

		// Rows are built fresh on each rebuild; they hold only references to config values and
		// defaults, so the widgets always read live values.
		List<Row> rows = rowsFor(page);
		int btnW = 150;
		// The two columns sit on either side of the center with a 6-pixel gap: the left ends 3
		// pixels before cx and the right starts 3 pixels after it.
		int lx = cx - btnW - 3;
		int rx = cx + 3;
		int y0 = 58;
		int step = STEP;
		// fit the column height to the usable area; rows beyond it go into a second column
		int usable = this.f_96544_ - y0 - 44;
		int perCol = Math.max(4, Math.min(18, usable / step));
		int slots = 0;
		for (int i = 0; i < rows.size(); i++) {
			Row r = rows.get(i);
			// Every slot past perCol goes into the second column; there is no third. With perCol
			// 5, the 12 CONQUEROR rows fill slots 5..11, which become rows 0..6 of the right
			// column.
			int col = (slots < perCol) ? 0 : 1;
			int row = (slots < perCol) ? slots : (slots - perCol);
			int x = (col == 0) ? lx : rx;
			int y = y0 + row * step;
			slots++;
			if (r instanceof HeaderRow h) {
				// headings take a slot but are drawn as labels, not widgets
				headings.add(h.title);
				// Entry is {x, y, 0, index into headings}; the heading still used up a slot, so
				// the next row moves down.
				headers.add(new int[] { x, y, 0, headings.size() - 1 });
				continue;
			}
			if (r instanceof ToggleRow t) {
				this.m_142416_(Button.m_253074_(t.text(), b -> {
					t.flip();
					MpvConfig.save();
					rebuild();
				}).m_252987_(x, y, btnW, 20).m_253136_());
			} else if (r instanceof CycleRow c) {
				this.m_142416_(Button.m_253074_(c.text(), b -> {
					c.next();
					MpvConfig.save();
					// Reference comparison with the config value, so only the row bound to
					// KAIDO_COLOR pushes its value to the server.
					if (c.value == MpvConfig.KAIDO_COLOR)
						syncDragonColor();
					rebuild();
				}).m_252987_(x, y, btnW, 20).m_253136_());
			} else if (r instanceof SliderRow s) {
				// The slider starts from the stored value, falling back to the row default. Each
				// applied value is written and saved at once. There is no rebuild here, so the
				// slider widget is not replaced while it is being dragged.
				this.m_142416_(new MpvSlider(x, y, btnW, 20, s.label, s.min, s.max, () -> MpvConfig.num(s.value, s.def), v -> {
					try {
						s.value.set(v);
					} catch (Exception ignored) {
					}
					MpvConfig.save();
				}));
			}
		}

		// shared bottom row: reset page + done
		this.m_142416_(Button.m_253074_(Component.m_237113_("Reset page"), b -> {
			// Uses a fresh row list for the current page; heading rows reset nothing.
			for (Row r : rowsFor(page))
				r.reset();
			MpvConfig.save();
			// The reset may have changed the dragon color, so the server is told the new value.
			if (page == Page.KAIDO)
				syncDragonColor();
			rebuild();
		}).m_252987_(cx - 155, this.f_96544_ - 28, 150, 20).m_253136_());
		// Done goes through m_7379_, which saves and returns to the parent screen.
		this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> this.m_7379_()).m_252987_(cx + 5, this.f_96544_ - 28, 150, 20).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		// Background first, then the widgets via super, then the text, so the labels are drawn on
		// top.
		this.m_280273_(g);
		super.m_88315_(g, mouseX, mouseY, partialTicks);
		g.m_280137_(this.f_96547_, "MinePiece Visuals -- " + page.title, this.f_96543_ / 2, 12, 0xFFFFFF);
		// section labels at their slots (current page only)
		for (int[] h : headers)
			g.m_280488_(this.f_96547_, headings.get(h[3]), h[0], h[1] + 6, 0xFFD8A0);
		String hint = switch (page) {
			case GLOBAL -> "Master switch, overall size and spawn density.";
			case CONQUEROR -> "Roger / Shanks layers. Colors live under Haki.";
			case HAKI -> "Haki colors, haki-level scaling, haoshoku entity, burst style.";
			case GARP -> "Garp's fist (galaxy spirals, craters, knuckles).";
			case GURA -> "Gura Gura no Mi (quake).";
			case PIKA -> "Pika Pika no Mi (light).";
			case RUMBLE -> "Goro Goro no Mi (lightning).";
			case KAIDO -> "Kaido dragon color (Uo Uo no Mi Seiryu full-beast form).";
			case VFX -> "Particle pack: size, density and camera shake for Kaido / Mihawk / Garp / Sanji / Zoro.";
		};
		g.m_280137_(this.f_96547_, hint, this.f_96543_ / 2, this.f_96544_ - 42, 0xA0A0A0);
	}

	@Override
	public void m_7379_() {
		// Saves again even if nothing changed. The client reference is checked for null before
		// switching back to the parent.
		MpvConfig.save();
		if (this.f_96541_ != null)
			this.f_96541_.m_91152_(parent);
	}

	/**
	 * Sends the color index, with 0 when the value can't be read. Any exception is swallowed so
	 * the screen keeps working; the local value stays saved either way.
	 */
	private static void syncDragonColor() {
		try {
			PacketHandler.sendToServer(new KaidoDragonColorPacket(MpvConfig.numI(MpvConfig.KAIDO_COLOR, 0)));
		} catch (Exception ignored) {
			// if sending fails, the local config value is kept
		}
	}

	// =================== ROWS ===================

	private abstract static class Row {
		/**
		 * Puts the bound config value back to the row's default; used by Reset page.
		 */
		abstract void reset();
	}

	private static final class HeaderRow extends Row {
		final String title;

		HeaderRow(String t) {
			this.title = t;
		}

		@Override
		void reset() {
		}
	}

	private static final class ToggleRow extends Row {
		final String label;
		final ForgeConfigSpec.BooleanValue value;
		final boolean def;

		ToggleRow(String label, ForgeConfigSpec.BooleanValue v, boolean def) {
			this.label = label;
			this.value = v;
			this.def = def;
		}

		/**
		 * Reads the current value on each call, with def as the fallback, so a rebuilt button
		 * shows the saved state.
		 */
		Component text() {
			boolean on = MpvConfig.bool(value, def);
			return Component.m_237113_(label + ": " + (on ? "ON" : "OFF"));
		}

		void flip() {
			try {
				// Writes the negation of the value just read. If set throws, the stored value is
				// left as it was and the button shows it unchanged after rebuild.
				value.set(!MpvConfig.bool(value, def));
			} catch (Exception ignored) {
			}
		}

		@Override
		void reset() {
			try {
				value.set(def);
			} catch (Exception ignored) {
			}
		}
	}

	private static final class CycleRow extends Row {
		final String label;
		final String[] options;
		final ForgeConfigSpec.IntValue value;
		final int def;

		CycleRow(String label, String[] options, ForgeConfigSpec.IntValue v, int def) {
			this.label = label;
			this.options = options;
			this.value = v;
			this.def = def;
		}

		/**
		 * Example: with six options and a stored 9, the index becomes def (0) instead of running
		 * past the array.
		 */
		int idx() {
			int x = MpvConfig.numI(value, def);
			if (x < 0 || x >= options.length)
				x = def; // an out-of-range stored value falls back to the default
			return x;
		}

		Component text() {
			return Component.m_237113_(label + ": " + options[idx()]);
		}

		void next() {
			try {
				// Wraps around: from index 5 of 6 options, (5 + 1) % 6 = 0. It steps from the
				// range-checked index, so a bad stored value moves on from the default.
				value.set((idx() + 1) % options.length);
			} catch (Exception ignored) {
			}
		}

		@Override
		void reset() {
			try {
				value.set(def);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * min and max go straight to MpvSlider, which keeps its position in 0..1, so values set
	 * through the slider stay inside [min, max].
	 */
	private static final class SliderRow extends Row {
		final String label;
		final ForgeConfigSpec.DoubleValue value;
		final double min;
		final double max;
		final double def;

		SliderRow(String label, ForgeConfigSpec.DoubleValue v, double min, double max, double def) {
			this.label = label;
			this.value = v;
			this.min = min;
			this.max = max;
			this.def = def;
		}

		@Override
		void reset() {
			try {
				value.set(def);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Builds a new list on each call. List order is slot order, so the heading listed first in
	 * each case takes the first slot of the left column.
	 */
	private static List<Row> rowsFor(Page p) {
		List<Row> r = new ArrayList<>();
		switch (p) {
			case GLOBAL -> {
				r.add(new HeaderRow("Master"));
				r.add(new ToggleRow("All visuals", MpvConfig.G_ENABLE, true));
				r.add(new SliderRow("Global size", MpvConfig.G_SCALE, 0.25, 2.5, 1.0));
				r.add(new SliderRow("Density", MpvConfig.G_DENSITY, 0.0, 2.0, 1.0));
			}
			case CONQUEROR -> {
				r.add(new HeaderRow("Layers"));
				r.add(new ToggleRow("Roger/Shanks", MpvConfig.C_ENABLE, true));
				r.add(new ToggleRow("NPC visuals", MpvConfig.C_NPCS, true));
				r.add(new SliderRow("Size", MpvConfig.C_SCALE, 0.25, 2.5, 1.0));
				r.add(new ToggleRow("Armament coat", MpvConfig.C_COAT, true));
				r.add(new ToggleRow("Aura column", MpvConfig.C_AURA, true));
				r.add(new ToggleRow("Pressure rings", MpvConfig.C_RING, true));
				r.add(new ToggleRow("Haki lightning", MpvConfig.C_FORK, true));
				r.add(new ToggleRow("Burst dome", MpvConfig.C_HAKI, true));
				r.add(new ToggleRow("Shockwaves", MpvConfig.C_SHOCK, true));
				r.add(new ToggleRow("Sky beams", MpvConfig.C_BEAM, false));
				r.add(new ToggleRow("Sky pillars", MpvConfig.C_PILLAR, false));
			}
			case HAKI -> {
				r.add(new HeaderRow("Colour"));
				r.add(new CycleRow("My haki color", ConquerorVisualEntity.PAL_NAMES, MpvConfig.C_PLAYER_COLOR, 0));
				r.add(new ToggleRow("Hide MP haoshoku", MpvConfig.C_HIDE_HAOSHOKU, true));
				r.add(new HeaderRow("Haki level"));
				r.add(new ToggleRow("Size by Haki level", MpvConfig.C_HAKI_SCALE, true));
				r.add(new HeaderRow("Haoshoku burst"));
				r.add(new ToggleRow("Enabled", MpvConfig.C_ANIME_STYLE, true));
				r.add(new CycleRow("Burst style", new String[] { "Crackle", "Tempest", "Spiral", "Crawler", "Judgement", "Static" }, MpvConfig.C_ANIME_VARIANT, 0));
				r.add(new HeaderRow("Wifi haki"));
				r.add(new ToggleRow("Wifi haki visuals", MpvConfig.C_WIFI, true));
				r.add(new ToggleRow("Wifi hide particles", MpvConfig.C_WIFI_HIDE_PARTICLES, true));
			}
			case GARP -> {
				r.add(new HeaderRow("Garp"));
				r.add(new ToggleRow("Garp visuals", MpvConfig.GA_ENABLE, true));
				r.add(new SliderRow("Size", MpvConfig.GA_SCALE, 0.25, 2.5, 1.0));
				r.add(new HeaderRow("Effects"));
				r.add(new ToggleRow("Charge spiral", MpvConfig.GA_SPIRAL, true));
				r.add(new ToggleRow("Impact dome+flash", MpvConfig.GA_BURST, true));
				r.add(new ToggleRow("Impact ground fx", MpvConfig.GA_CRATER, true));
				r.add(new ToggleRow("Shock rings", MpvConfig.GA_RING, true));
				r.add(new ToggleRow("Haki fist", MpvConfig.GA_KNUCKLE, true));
				r.add(new ToggleRow("Fist wind", MpvConfig.GA_CONE, true));
			}
			case GURA -> {
				r.add(new HeaderRow("Gura"));
				r.add(new ToggleRow("Enabled", MpvConfig.GU_ENABLE, true));
				r.add(new SliderRow("Size", MpvConfig.GU_SCALE, 0.25, 2.5, 1.0));
				r.add(new HeaderRow("Effects"));
				r.add(new ToggleRow("Ground cracks", MpvConfig.GU_CRACK, true));
				r.add(new ToggleRow("Fist orbs", MpvConfig.GU_ORB, true));
				r.add(new ToggleRow("Shock rings", MpvConfig.GU_RING, true));
				r.add(new ToggleRow("Shock domes", MpvConfig.GU_SHOCK, true));
				r.add(new ToggleRow("Shatter", MpvConfig.GU_SHATTER, true));
				r.add(new ToggleRow("Quake cam", MpvConfig.GU_QUAKE, true));
				r.add(new ToggleRow("Charge tremble", MpvConfig.GU_WINDUP, true));
				r.add(new ToggleRow("Release kick", MpvConfig.GU_BURST, true));
				r.add(new ToggleRow("FOV punch", MpvConfig.GU_FOV, true));
			}
			case PIKA -> {
				r.add(new HeaderRow("Pika"));
				r.add(new ToggleRow("Enabled", MpvConfig.PI_ENABLE, true));
				r.add(new SliderRow("Size", MpvConfig.PI_SCALE, 0.25, 2.5, 1.0));
				r.add(new HeaderRow("Effects"));
				r.add(new ToggleRow("Beams", MpvConfig.PI_BEAM, true));
				r.add(new ToggleRow("Orbs", MpvConfig.PI_ORB, true));
				r.add(new ToggleRow("Flashes", MpvConfig.PI_FLASH, true));
				r.add(new ToggleRow("Rings", MpvConfig.PI_RING, true));
				r.add(new ToggleRow("Swords", MpvConfig.PI_SWORD, true));
				r.add(new ToggleRow("Bullets", MpvConfig.PI_BULLET, true));
			}
			case RUMBLE -> {
				r.add(new HeaderRow("Rumble"));
				r.add(new ToggleRow("Enabled", MpvConfig.RU_ENABLE, true));
				r.add(new SliderRow("Size", MpvConfig.RU_SCALE, 0.25, 2.5, 1.0));
				r.add(new HeaderRow("Effects"));
				r.add(new ToggleRow("Bolts", MpvConfig.RU_BOLT, true));
				r.add(new ToggleRow("Orbs", MpvConfig.RU_ORB, true));
				r.add(new ToggleRow("Flashes", MpvConfig.RU_FLASH, true));
				r.add(new ToggleRow("Rings", MpvConfig.RU_RING, true));
				r.add(new ToggleRow("Storms", MpvConfig.RU_STORM, true));
				r.add(new ToggleRow("Pillars", MpvConfig.RU_PILLAR, true));
				r.add(new ToggleRow("Arcs", MpvConfig.RU_ARC, true));
				r.add(new ToggleRow("Beams", MpvConfig.RU_BEAM, true));
			}
			case KAIDO -> {
				r.add(new HeaderRow("Dragon"));
				r.add(new CycleRow("Dragon color", KaidoDragonManager.COLOR_NAMES, MpvConfig.KAIDO_COLOR, 0));
				r.add(new SliderRow("Dragon size", MpvConfig.KAIDO_SCALE, 0.2, 1.5, 0.6));
				r.add(new ToggleRow("Dragon camera", MpvConfig.KAIDO_CAMERA, true));
			}
			case VFX -> {
				r.add(new HeaderRow("Particle pack"));
				r.add(new ToggleRow("Enabled", MpvConfig.VX_ENABLE, true));
				r.add(new SliderRow("Size", MpvConfig.VX_SCALE, 0.25, 2.5, 1.0));
				r.add(new SliderRow("Density", MpvConfig.VX_DENSITY, 0.0, 2.0, 1.0));
				r.add(new HeaderRow("Camera shake"));
				r.add(new ToggleRow("Shake", MpvConfig.VX_SHAKE, true));
				r.add(new SliderRow("Shake level", MpvConfig.VX_SHAKE_LEVEL, 0.0, 1.5, 0.4));
				r.add(new HeaderRow("Techniques"));
				r.add(new ToggleRow("Kaido", MpvConfig.VX_KAIDO, true));
				r.add(new ToggleRow("Mihawk", MpvConfig.VX_MIHAWK, true));
				r.add(new ToggleRow("Garp", MpvConfig.VX_GARP, true));
				r.add(new ToggleRow("Sanji", MpvConfig.VX_SANJI, true));
				r.add(new ToggleRow("Zoro", MpvConfig.VX_ZORO, true));
			}
		}
		return r;
	}
}
