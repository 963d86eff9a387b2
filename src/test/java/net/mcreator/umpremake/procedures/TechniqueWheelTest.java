/*
 * Drives the base mod's technique-change key against different fruits, gear levels and
 * PlayerSkill1 values, and checks which slot, name and cost the wheel lands on. Before each test
 * the player is reset and the Ope Ope rework gamerule is turned on, so only the test that switches
 * it off sees the base wheel. Creative mode is switched through the player's abilities flag to
 * show that locked slots are skipped only in survival. The last test opens the technique book
 * screen with a key press and clicks the Gaban button through the client mouse handler.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.*;
import static net.mcreator.umpremake.procedures.SkillKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.umpremake.client.gui.UmpTechniqueScreen;
import net.mcreator.umpremake.init.UmpBookItems;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The technique key's wheels and the choice of a fighting style in the technique book. */
class TechniqueWheelTest {
	@BeforeAll
	static void boot() {
		net.mcreator.umpremake.TestGame.boot();
	}

	@BeforeEach
	void reset() {
		fresh();
		// Every test starts with the rework rule on; opeWheelIsTheBaseModsWhileItsRuleIsOff turns
		// it off itself.
		command("gamerule umpremake_opeOpeReworkEnabled true");
	}

	/** The base mod's technique-change key. */
	static void techniqueKey() {
		// One key press moves PlayerSelectNumber forward once and refreshes its name and cost.
		KeyChangeTechniqueOnKeyPressedProcedure.execute(level(), player());
	}

	@Test
	void goroWheelStepsToTheNextNamedSlot() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get());
		vars(player()).PlayerSelectNumber = 23;
		techniqueKey();
		// From 23 the wheel skips 24 and lands on 25, the next slot that has a name.
		assertEquals(25, vars(player()).PlayerSelectNumber);
		assertEquals(tr("minepiece.technique.goro_goro_5"), vars(player()).PlayerSelectName);
		assertEquals(800, vars(player()).PlayerSelectCostOrgin);
	}

	@Test
	void opeWheelSkipsGradeLockedSlotsUnlessCreative() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get());
		vars(player()).PlayerSelectNumber = 22;
		techniqueKey();
		assertEquals(1, vars(player()).PlayerSelectNumber, "23..28 need minepiece:grade_* advancements; the wheel wraps to the basic attack");
		// The creative flag set here makes the locked slots reachable, so from 22 the wheel stops
		// at 23.
		player().m_150110_().f_35937_ = true;
		vars(player()).PlayerSelectNumber = 22;
		techniqueKey();
		assertEquals(23, vars(player()).PlayerSelectNumber);
		assertEquals("Stone throwing", vars(player()).PlayerSelectName);
	}

	@Test
	void opeWheelIsTheBaseModsWhileItsRuleIsOff() {
		command("gamerule umpremake_opeOpeReworkEnabled false");
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get());
		player().m_150110_().f_35937_ = true;
		vars(player()).PlayerSelectNumber = 22;
		// Cleared first so that any name written by the custom wheel would show up.
		vars(player()).PlayerSelectName = "";
		techniqueKey();
		assertEquals("", vars(player()).PlayerSelectName, "the custom wheel did not name the slot");
	}

	@Test
	void nikaGearFourWheelListsSnakemanMoves() {
		fruit(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		// GEAR at amplifier 3 swaps the Nika wheel to its Gear Four list, so 21 steps to 26.
		player().m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 2000, 3));
		vars(player()).PlayerSelectNumber = 21;
		techniqueKey();
		assertEquals(26, vars(player()).PlayerSelectNumber);
		assertTrue(vars(player()).PlayerSelectName.contains("King Cobra"), vars(player()).PlayerSelectName);
	}

	@Test
	void fightingStyleWheelsFollowPlayerSkill1() {
		player().m_150110_().f_35937_ = true;
		vars(player()).PlayerSkill1 = 22;
		vars(player()).PlayerSelectNumber = 5;
		// With PlayerSkill1 = 22, slot 5 of the fighting-style wheel names the Gaban move; with 24
		// it names the shrine move.
		techniqueKey();
		assertEquals(tr("umpremake.technique.gaban_kamudo"), vars(player()).PlayerSelectName);
		vars(player()).PlayerSkill1 = 24;
		vars(player()).PlayerSelectNumber = 5;
		techniqueKey();
		assertEquals(tr("umpremake.technique.jjk_malevolent_shrine"), vars(player()).PlayerSelectName);
		vars(player()).PlayerSkill1 = 21;
		player().m_150110_().f_35937_ = false;
		vars(player()).PlayerSelectNumber = 5;
		techniqueKey();
		// In survival, PlayerSkill1 = 21 has no slot the player may use, so the wheel wraps to 1.
		assertEquals(1, vars(player()).PlayerSelectNumber, "Imu slots need grades");
	}

	@Test
	void techniqueBookPicksGaban() {
		player().m_150109_().m_6211_();
		player().m_150109_().m_6836_(9, new net.minecraft.world.item.ItemStack(UmpBookItems.UMP_BOOK.get()));
		// Counted before the click so the check below can expect exactly one book used up.
		int books = player().m_150109_().m_18947_(UmpBookItems.UMP_BOOK.get());
		press(GLFW.GLFW_KEY_N);
		ticks(1);
		UmpTechniqueScreen screen = assertInstanceOf(UmpTechniqueScreen.class, client().f_91080_);
		AbstractWidget gaban = screen.m_6702_().stream().map(AbstractWidget.class::cast)
				.filter(w -> w.m_6035_().getString().equals(tr("gui.minepiece.select_technique.button_gaban"))).findFirst().orElseThrow();
		click(gaban);
		ticks(1);
		assertEquals(22, vars(player()).PlayerSkill1);
		assertEquals(MinepieceModItems.BIG_AXE.get(), player().m_6844_(EquipmentSlot.MAINHAND).m_41720_());
		assertEquals(books - 1, player().m_150109_().m_18947_(UmpBookItems.UMP_BOOK.get()));
		// A successful choice closes the screen.
		assertNull(client().f_91080_);
	}

	static String tr(String key) {
		// Resolves a key through the loaded language, so each assertion compares against what the
		// game shows.
		return net.minecraft.network.chat.Component.m_237115_(key).getString();
	}

	static void click(AbstractWidget w) {
		// Aims 2 GUI pixels inside the left edge, at half the height, then doubles both values to
		// get window pixels, which assumes a GUI scale of 2; a widget at x=100, y=50 with height
		// 20 is clicked at (204, 120).
		double sx = (w.m_252754_() + 2) * 2.0, sy = (w.m_252907_() + w.m_93694_() / 2.0) * 2.0;
		client().f_91067_.m_91561_(0L, sx, sy);
		// Button 0 is pressed, then released, as one click.
		client().f_91067_.m_91530_(0L, 0, 1, 0);
		client().f_91067_.m_91530_(0L, 0, 0, 0);
	}
}
