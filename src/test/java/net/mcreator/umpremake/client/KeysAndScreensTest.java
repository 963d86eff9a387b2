/*
 * Drives the mod's key bindings and screens as a player would: keys go through TestGame.press or
 * the keyboard handler, and mouse positions are given in GUI units and doubled into window units
 * before reaching the mouse handler. Each test then checks which screen is open, what the server
 * player now carries, or which config value was saved. reset runs before every test to leave no
 * screen open, wait out the wheel key handler's timeout and clear recorded messages, so tests do
 * not see each other's state. Tests that save a config file delete it and call invalidate so the
 * next read starts from defaults.
 */
package net.mcreator.umpremake.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.gui.ConquerorsHakiConfigScreen;
import net.mcreator.umpremake.client.gui.HakiRadialScreen;
import net.mcreator.umpremake.client.gui.ProgressionTreeGUI;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.obs.client.gui.ObservationHakiConfigScreen;
import net.mcreator.umpremake.obs.handler.ObservationHakiConfig;
import net.mcreator.umpremake.util.NikaFruitState;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Haki wheel (H), the config screens (J, O), the progression tree (Y), Wi-Fi Haki (K), B and the Nika slot keys. */
class KeysAndScreensTest {
	/**
	 * The server player from TestGame.player(), fetched once in boot and shared by every test.
	 */
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void reset() throws InterruptedException {
		TestGame.client().m_91152_(null);
		Thread.sleep(250); // the wheel handler closes its state only after 200 ms without the key
		TestGame.ticks(1);
		// Clears the player's recorded messages so message checks only see what the current test
		// produced.
		p.messages.clear();
	}

	static void grant(String id) {
		// Looks the advancement up by id on the player's server and awards each of its criteria in
		// turn, which completes it without playing through the game.
		Advancement a = p.m_20194_().m_129889_().m_136041_(new ResourceLocation(id));
		for (String c : p.m_8960_().m_135996_(a).m_8219_())
			p.m_8960_().m_135988_(a, c);
	}

	/** Moves the mouse to a GUI position (the window is twice the GUI size). */
	static void mouse(double x, double y) {
		// For example GUI (100, 50) is sent as window position (200, 100).
		TestGame.client().f_91067_.m_91561_(0L, x * 2, y * 2);
	}

	static void click(double x, double y) {
		mouse(x, y);
		TestGame.client().f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
		TestGame.client().f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
		// One tick lets the click's result, such as a packet to the server, take effect before the
		// test asserts.
		TestGame.ticks(1);
	}

	/** GUI position of a slot of the nine-slot Haki wheel. */
	static double[] wheelSlot(int i) {
		// Slot 0 sits straight up at angle -π/2 and each further slot turns 2π/9 (40°) clockwise
		// on screen; for slot 3 the angle is -π/2 + 2π/3 = π/6, giving (213 + 93.5, 120 + 54) =
		// (306.5, 174) on a circle of radius 108 around (213, 120).
		double a = -Math.PI / 2 + 2 * Math.PI * i / 9;
		return new double[] { 213 + Math.cos(a) * 108, 120 + Math.sin(a) * 108 };
	}

	@Test
	void hakiWheelClickOnArmamentTurnsArmamentOnOnceItsAdvancementIsEarned() throws InterruptedException {
		double[] slot = wheelSlot(3);
		// The first pick is made before the advancement is granted, so the same slot is shown to
		// do nothing first and to work afterwards.
		TestGame.press(GLFW.GLFW_KEY_H);
		click(slot[0], slot[1]);
		assertNull(TestGame.client().f_91080_, "a click picks and closes the wheel");
		assertFalse(p.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get()), "no basic armament advancement yet");
		grant("umpremake:armament/basic_armament");
		Thread.sleep(600); // the server ignores armament toggles closer than 500 ms apart, the wheel key handler resets after 200 ms
		TestGame.ticks(1);
		TestGame.press(GLFW.GLFW_KEY_H);
		assertInstanceOf(HakiRadialScreen.class, TestGame.client().f_91080_);
		click(slot[0], slot[1]);
		assertTrue(p.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get()));
	}

	@Test
	void hakiWheelOpensAgainRightAfterEscapeClosesIt() {
		TestGame.press(GLFW.GLFW_KEY_H);
		TestGame.press(GLFW.GLFW_KEY_ESCAPE);
		assertNull(TestGame.client().f_91080_);
		TestGame.press(GLFW.GLFW_KEY_H);
		assertInstanceOf(HakiRadialScreen.class, TestGame.client().f_91080_, "the next press opens the wheel again");
	}

	@Test
	void hakiWheelReleaseSelectsTheHoveredSlot() throws InterruptedException {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), Integer.MAX_VALUE, 1));
		// The key is pressed through the keyboard handler rather than TestGame.press, so H stays
		// held while the mouse moves over a slot.
		TestGame.client().f_91068_.m_90893_(0L, GLFW.GLFW_KEY_H, 0, GLFW.GLFW_PRESS, 0);
		TestGame.ticks(1);
		// Slot 8 is at -π/2 + 16π/9, about 230°, up and to the left of centre at roughly (143.6,
		// 37.3).
		double[] slot = wheelSlot(8);
		mouse(slot[0], slot[1]);
		TestGame.ticks(1);
		TestGame.client().f_91068_.m_90893_(0L, GLFW.GLFW_KEY_H, 0, GLFW.GLFW_RELEASE, 0);
		// Waits past the handler's 200 ms timeout so the release is acted on.
		Thread.sleep(250);
		TestGame.ticks(1);
		assertNull(TestGame.client().f_91080_);
		assertFalse(p.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()), "Conq. Haki slot toggles the Conqueror's effect off");
	}

	@Test
	void hakiWheelVisionSlotStaysLockedBelowLevelTwo() {
		// Level 1 is below the level 2 the vision slot needs.
		p.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(1);
		TestGame.press(GLFW.GLFW_KEY_H);
		double[] slot = wheelSlot(1);
		click(slot[0], slot[1]);
		assertInstanceOf(HakiRadialScreen.class, TestGame.client().f_91080_, "a locked slot neither selects nor closes");
	}

	@Test
	void conquerorsConfigKeyOpensTheSavedSettingsAndSyncsAChange() throws Exception {
		// Builds the saved-settings file by hand: a map keyed by the player's UUID string holding
		// rangeMultiplier 1.5, written as an int byte length followed by the NBT bytes.
		CompoundTag mine = new CompoundTag();
		mine.m_128350_("rangeMultiplier", 1.5f);
		CompoundTag all = new CompoundTag();
		all.m_128365_(p.m_20148_().toString(), mine);
		ByteArrayOutputStream nbt = new ByteArrayOutputStream();
		NbtIo.m_128941_(all, new DataOutputStream(nbt));
		File file = new File(TestGame.client().f_91069_, "config/conquerors_haki_client_config.dat");
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file.toPath()))) {
			out.writeInt(nbt.size());
			out.write(nbt.toByteArray());
		}
		TestGame.press(GLFW.GLFW_KEY_J);
		assertInstanceOf(ConquerorsHakiConfigScreen.class, TestGame.client().f_91080_);
		click(213, 110); // Auto Knockout toggle
		assertTrue(p.getPersistentData().m_128471_("conq_knockout"));
		// The screen was opened from the file written above, so a range of 1.5 here shows the
		// saved value reached the server instead of a default.
		assertEquals(1.5f, p.getPersistentData().m_128457_("conq_range"), "the saved range is loaded, not reset");
		file.delete();
	}

	@Test
	void progressionTreeKeyOpensTheTree() {
		TestGame.press(GLFW.GLFW_KEY_Y);
		assertInstanceOf(ProgressionTreeGUI.class, TestGame.client().f_91080_);
		long before = GuiGraphics.drawCalls;
		TestGame.ticks(1);
		// More than 50 GUI draw calls in one tick shows the tree is actually drawn, not just
		// opened.
		assertTrue(GuiGraphics.drawCalls - before > 50);
	}

	@Test
	void observationConfigKeySavesTheHudToggle() {
		TestGame.press(GLFW.GLFW_KEY_O);
		assertInstanceOf(ObservationHakiConfigScreen.class, TestGame.client().f_91080_);
		// The overlay starts ON, so one click on its toggle turns it off before Save & Apply
		// writes it.
		click(213, 65); // HUD Overlay: ON
		click(108, 200); // Save & Apply
		assertFalse(ObservationHakiConfig.isOverlayEnabled());
		// Deletes the saved file and drops the cached config so later tests read defaults again.
		new File("config/umpremake_observation_haki.properties").delete();
		ObservationHakiConfig.invalidate();
	}

	@Test
	void observationConfigResetSavesTheDefaultSliderValues() {
		TestGame.press(GLFW.GLFW_KEY_O);
		click(213, 32); // Combat tab
		// Moving the slider to 10 first means the later check of 6 can only pass if Reset put the
		// default back.
		click(310, 105); // Dodge Cooldown slider, far right: 10 ticks
		click(113, 32); // Visual tab
		click(340, 200); // Reset
		click(108, 200); // Save & Apply
		assertEquals(6, ObservationHakiConfig.getDodgeCooldown(), "Reset puts the cooldown back to its default");
		new File("config/umpremake_observation_haki.properties").delete();
		ObservationHakiConfig.invalidate();
	}

	@Test
	void wifiHakiKeyAsksForItsAdvancement() {
		TestGame.press(GLFW.GLFW_KEY_K);
		assertTrue(TestGame.messages().contains("§cRequires WiFi Haki advancement"));
	}

	@Test
	void armamentConfigKeyShowsThePlaceholder() {
		TestGame.press(GLFW.GLFW_KEY_B);
		assertEquals("§7Armament Haki config coming soon!", TestGame.client().f_91065_.f_92990_.getString());
	}

	@Test
	void nikaSlotKeyChangesGear() {
		// Both the Nika state and the synced devil fruit variable are set before the key is
		// pressed.
		NikaFruitState.set(p, true);
		MinepieceModVariables.PlayerVariables vars = TestGame.vars(p);
		vars.PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		vars.syncPlayerVariables(p);
		TestGame.press(GLFW.GLFW_KEY_KP_5);
		TestGame.ticks(1);
		assertEquals(1, p.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_(), "slot 25 steps up to Gear 2");
	}
}
