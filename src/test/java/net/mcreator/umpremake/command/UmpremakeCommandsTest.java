/*
 * Runs /umpremake sub-commands as the test player and checks the command's result (1 on success, 0
 * on failure), the value stored in the player's persistent data and the last chat message. Each
 * rejected case is followed by a check that the earlier stored value is unchanged, so a bad
 * argument never overwrites a good setting. last reads the most recent recorded message, so it is
 * used right after the command whose reply it checks.
 */
package net.mcreator.umpremake.command;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /umpremake sub-commands typed by the player. */
class UmpremakeCommandsTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	static String last() {
		var m = TestGame.messages();
		// Returns the last element of the recorded messages.
		return m.get(m.size() - 1);
	}

	@Test
	void stringColourAcceptsPresetsAndSixDigitHexOnly() {
		CompoundTag pd = TestGame.player().getPersistentData();
		assertEquals(1, TestGame.command("umpremake stringcolor cyan"));
		// The preset name cyan is stored as 0x00E5FF.
		assertEquals(0x00E5FF, pd.m_128451_("ito_string_color"));
		// Hex digits are accepted in mixed case: "1a2B3c" is stored as 0x1A2B3C.
		assertEquals(1, TestGame.command("umpremake stringcolor 1a2B3c"));
		assertEquals(0x1A2B3C, pd.m_128451_("ito_string_color"));
		// A three-digit shorthand is rejected; only six hex digits are accepted.
		assertEquals(0, TestGame.command("umpremake stringcolor fff"));
		assertEquals(0x1A2B3C, pd.m_128451_("ito_string_color"));
		assertTrue(last().startsWith("Unknown color 'fff'"));
	}

	@Test
	void stringParticleStoresTheIndexWithinRange() {
		assertEquals(1, TestGame.command("umpremake stringparticle 6"));
		// Stored as a double, so 6 reads back as 6.0; 7 is past the accepted range and leaves it
		// at 6.
		assertEquals(6.0, TestGame.player().getPersistentData().m_128459_("ito_string_texture"));
		assertEquals(0, TestGame.command("umpremake stringparticle 7"));
		assertEquals(6.0, TestGame.player().getPersistentData().m_128459_("ito_string_texture"));
		assertEquals(0, TestGame.command("umpremake stringparticle x"));
		// "x" fails argument parsing before the command runs; the message list is shown if the
		// check fails.
		assertTrue(last().startsWith("Expected integer"), last());
	}

	@Test
	void hakiColourStoresTheTagOrRejectsUnknownNames() {
		// The name is matched regardless of case and stored lower-case with a haki_ prefix.
		assertEquals(1, TestGame.command("umpremake hakicolor PURPLE"));
		assertEquals("haki_purple", TestGame.player().getPersistentData().m_128461_("umpremake_haoshoku_custom_color"));
		assertEquals(0, TestGame.command("umpremake hakicolor pink"));
		assertEquals("haki_purple", TestGame.player().getPersistentData().m_128461_("umpremake_haoshoku_custom_color"));
		assertEquals(1, TestGame.command("umpremake hakicolor default"));
		assertEquals("Haoshoku color set to default (default = tier-based)", last());
	}

	@Test
	void hakiColourReachesTheClientPlayer() {
		assertEquals(1, TestGame.command("umpremake hakicolor blue"));
		// The stored tag must also appear in the client player's persistent data, not only on the
		// server.
		assertEquals("haki_blue", TestGame.client().f_91074_.getPersistentData().m_128461_("umpremake_haoshoku_custom_color"));
	}

	@Test
	void awakeningCinematicNeedsAFruitAndGrantsTheShippedAdvancement() {
		ServerPlayer p = TestGame.player();
		MinepieceModVariables.PlayerVariables vars = TestGame.vars(p);
		vars.PlayerDevilFruit = ItemStack.f_41583_;
		assertEquals(0, TestGame.command("umpremake awakening cinematic"));
		assertEquals("Hold a Devil Fruit first.", last());
		vars.PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		assertEquals(1, TestGame.command("umpremake awakening cinematic"));
		Advancement awakened = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("umpremake:awakening/ito/awakened"));
		assertTrue(p.m_8960_().m_135996_(awakened).m_8193_());
		// Resets the awakening so later tests start without it.
		TestGame.command("umpremake awakening reset");
	}

	@Test
	void luffyAwakeningFindsOrSpawnsALuffy() {
		assertEquals(0, TestGame.command("umpremake luffyawakening"));
		assertTrue(last().startsWith("No Luffy NPC within 32 blocks"));
		// The message list is the failure text, so a failing spawn shows what the command replied.
		assertEquals(1, TestGame.command("umpremake luffyawakening spawn"), TestGame.messages().toString());
		assertTrue(last().startsWith("Gear 5 NPC cutscene started on entity "));
		assertEquals(0, TestGame.command("umpremake luffyawakening"), "the one spawned is already running its cutscene");
	}
}
