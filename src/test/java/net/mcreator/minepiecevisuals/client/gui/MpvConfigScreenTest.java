/*
 * Drives the F6 visuals settings screen through real key and mouse input. open presses F6 and
 * returns the screen; widget finds a button by the start of its label; click turns a position on a
 * widget into window pixels and sends a press and a release. The tests read MpvConfig values and
 * the server-side Kaido dragon colour after each click, and then put changed values back.
 */
package net.mcreator.minepiecevisuals.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.TestGame;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The visuals settings screen, opened with F6: its pages, toggles, sliders and the Kaido dragon colour sent to the server. */
class MpvConfigScreenTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	static MpvConfigScreen open() {
		// Clears any open screen first, so that F6 opens the settings and not some other screen.
		TestGame.client().m_91152_(null);
		TestGame.press(GLFW.GLFW_KEY_F6);
		return assertInstanceOf(MpvConfigScreen.class, TestGame.client().f_91080_);
	}

	static AbstractWidget widget(String label) {
		// Matches on the label's start, so "Quake cam: ON" finds the toggle only while it reads
		// ON.
		for (GuiEventListener l : TestGame.client().f_91080_.m_6702_())
			if (l instanceof AbstractWidget w && w.m_6035_().getString().startsWith(label))
				return w;
		throw new AssertionError("no widget " + label);
	}

	/** Clicks the widget at `dx` pixels from its left edge, as the mouse would in window coordinates. */
	static void click(String label, int dx) {
		AbstractWidget b = widget(label);
		var w = TestGame.client().m_91268_();
		// Scales from GUI coordinates to window pixels by the window-to-scaled-size ratio; at GUI
		// scale 2, widget x 100 with dx 2 becomes 204.
		double x = (b.m_252754_() + dx) * (double) w.m_85441_() / w.m_85445_();
		// Aims two GUI pixels below the widget's top edge, inside its height.
		double y = (b.m_252907_() + 2) * (double) w.m_85442_() / w.m_85446_();
		TestGame.client().f_91067_.m_91561_(0L, x, y);
		// A press (action 1) followed by a release (action 0) forms one full click.
		TestGame.client().f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, 0, 0);
	}

	@Test
	void f6OpensTheSettingsWhereAToggleAndASliderChangeTheConfigAndDoneCloses() {
		open();
		click("Gura", 2);
		click("Quake cam: ON", 2);
		assertFalse(MpvConfig.GU_QUAKE.get());
		assertNotNull(widget("Quake cam: OFF"));
		click("Global", 2);
		// dx 0 hits the slider's left end, which sets the lowest value, 0.25.
		click("Global size", 0);
		assertEquals(0.25, MpvConfig.G_SCALE.get(), 0.01);
		click("Reset page", 2);
		assertEquals(1.0, MpvConfig.G_SCALE.get(), 1e-6);
		click("Done", 2);
		assertNull(TestGame.client().f_91080_);
		// Restores the toggle for other tests sharing the config.
		MpvConfig.GU_QUAKE.set(true);
	}

	@Test
	void theDragonColourPickedOnTheKaidoPageReachesTheServer() {
		open();
		click("Kaido", 2);
		click("Dragon color: Blue", 2);
		// One tick lets the colour change reach the server.
		TestGame.ticks(1);
		// Each click advances the colour, Blue 0 to Black 1 to Crimson 2, and the label shows the
		// current colour before the click.
		assertEquals(1, KaidoDragonManager.getDragonColor(TestGame.player()), "Black on the server");
		click("Dragon color: Black", 2);
		TestGame.ticks(1);
		assertEquals(2, KaidoDragonManager.getDragonColor(TestGame.player()), "Crimson");
		click("Reset page", 2);
		TestGame.ticks(1);
		assertEquals(0, KaidoDragonManager.getDragonColor(TestGame.player()), "reset to Blue");
		assertEquals(0, MpvConfig.KAIDO_COLOR.get());
	}
}
