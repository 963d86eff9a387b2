/*
 * Runs the Warlord rank from end to end, in a fixed order, against one shared player. The first
 * tests build Marineford, grant the rank by writing its NBT flag, turn the player into a traitor
 * by killing Sengoku, drop the letter and try the Emperor-only marine stance. Later tests reset
 * the rank with noRank() and use the letter through real client clicks. The offer screen is then
 * answered with the mouse, or closed with Escape. Because the order annotation chains these
 * states, reordering or running one test alone can change what the later assertions see.
 */
package net.mcreator.umpremake.rank;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.Window;
import net.mcreator.minepiece.entity.SengokuEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.rank.client.WarlordChoiceScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;

/** The Warlord rank: Marineford, what the rank changes (frozen bounty, marine neutrality, betrayal), the letter drop, the Emperor's marine stance,
 * and the offer: Warlord's Invitation, ceremony at Marineford, right-click Sengoku, offer screen, the answer sent from the client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WarlordTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	/**
	 * The same server player for every test; nothing resets it between tests except noRank().
	 */
	static ServerPlayer p() {
		return TestGame.player();
	}

	static String last() {
		// Throws if no message has been sent yet, so each caller runs a command that replies
		// first.
		var m = TestGame.messages();
		return m.get(m.size() - 1);
	}

	static <T extends Entity> java.util.List<T> near(Class<T> cls, double r) {
		// Only living entities within r blocks of the player's box are kept, so drops that are
		// gone or mobs that were killed are not counted.
		return TestGame.level().m_6443_(cls, p().m_20191_().m_82400_(r), e -> e.m_6084_());
	}

	@Test
	@Order(1)
	void marinefordCommandPlacesTheFortressOnceAndSendsThePlayerToThePlaza() {
		assertEquals(1, TestGame.command("warlord marineford"));
		assertTrue(last().startsWith("§aMarineford ready at "));
		double x = p().m_20185_(), z = p().m_20189_();
		TestGame.ticks(20);
		// Twenty ticks let the player fall onto the plaza, whose top surface is at y=65.
		assertEquals(65, p().m_20186_(), 0.01, "standing on the plaza");
		p().m_6021_(0.5, 64, 0.5);
		// A second call after moving away must send the player to the same x and z, so the
		// fortress is placed only once.
		assertEquals(1, TestGame.command("warlord marineford"));
		assertEquals(x, p().m_20185_(), 0.01, "the same Marineford");
		assertEquals(z, p().m_20189_(), 0.01);
		p().m_6021_(0.5, 64, 0.5);
	}

	@Test
	@Order(2)
	void aWarlordsBountyStaysFrozenAndMarinesHoldTheirFire() {
		p().getPersistentData().m_128379_(WarlordRankHandler.NBT_WARLORD, true);
		p().getPersistentData().m_128347_(WarlordRankHandler.NBT_FROZEN_BOUNTY, 1_000_000);
		var vars = TestGame.vars(p());
		double frozen = p().getPersistentData().m_128459_(WarlordRankHandler.NBT_FROZEN_BOUNTY);
		// A bounty 1000 above the frozen value is set back to it within ten ticks.
		vars.PlayerBounty = frozen + 1000;
		TestGame.ticks(10);
		assertEquals(frozen, vars.PlayerBounty);
		LivingEntity marine = TestGame.spawn(MinepieceModEntities.MARINE.get(), p().m_20185_() + 2, 64, p().m_20189_());
		// The first hit from an unprovoked marine does no damage while the player holds the rank.
		p().m_6469_(TestGame.level().m_269111_().m_269333_(marine), 4);
		assertEquals(p().m_21233_(), p().m_21223_());
		// This call comes before the second hit; the assertion below takes it as provoking the
		// marine.
		p().m_5706_(marine);
		p().m_6469_(TestGame.level().m_269111_().m_269333_(marine), 4);
		assertTrue(p().m_21223_() < p().m_21233_(), "a provoked marine fights back");
		marine.m_146870_();
		// Restores full health so the later tests start unhurt.
		p().m_21153_(p().m_21233_());
	}

	@Test
	@Order(3)
	void aWarlordWhoSlaysSengokuBecomesATraitorUntilPardoned() {
		LivingEntity sengoku = TestGame.spawn(MinepieceModEntities.SENGOKU.get(), p().m_20185_() + 2, 64, p().m_20189_());
		// Relies on the rank set by the previous test: killing Sengoku as a Warlord takes the rank
		// away and marks the player as a traitor.
		sengoku.m_6469_(TestGame.level().m_269111_().m_269075_(p()), 10_000);
		assertFalse(WarlordRankHandler.isWarlord(p()));
		assertEquals(1, TestGame.command("warlord status"));
		assertTrue(last().contains("TRAITOR"));
		// The pardon clears the traitor mark, so later tests can use the letter again.
		assertEquals(1, TestGame.command("warlord pardon Dev"));
		assertFalse(WarlordRankHandler.isTraitor(p()));
		sengoku.m_146870_();
	}

	@Test
	@Order(4)
	void slainWarlordNpcsDropTheLetterAtTheGameRuleChance() {
		// A chance of 100 makes the drop certain, so one kill is enough to check it.
		assertEquals(1, TestGame.command("gamerule umpremake_warlordDropChance 100"));
		LivingEntity mihawk = TestGame.spawn(MinepieceModEntities.MIHAWK.get(), p().m_20185_() + 2, 64, p().m_20189_());
		mihawk.m_6469_(TestGame.level().m_269111_().m_269075_(p()), 10_000);
		assertTrue(near(ItemEntity.class, 6).stream().anyMatch(i -> i.m_32055_().m_150930_(umpremakeModItems.WARLORD_INVITATION.get())));
		mihawk.m_146870_();
	}

	@Test
	@Order(5)
	void marineStanceIsOnlyForEmperors() {
		// With no bounty the stance is refused and the command returns 0; a bounty of 5,000,000 is
		// enough for it.
		assertEquals(0, TestGame.command("marines on"));
		assertTrue(last().contains("Only a"));
		TestGame.vars(p()).PlayerBounty = 5_000_000;
		assertEquals(1, TestGame.command("marines on"));
		assertTrue(WarlordRankHandler.wantsMarineHostility(p()));
		TestGame.command("marines off");
		// The bounty goes back to 0 so the offer tests do not meet a high bounty.
		TestGame.vars(p()).PlayerBounty = 0;
	}

	/** No rank and no betrayal yet, standing still at the spawn point (the marine's blows above knock the player about). */
	static void noRank() {
		p().getPersistentData().m_128473_(WarlordRankHandler.NBT_WARLORD);
		p().getPersistentData().m_128473_(WarlordRankHandler.NBT_TRAITOR);
		p().m_6021_(0.5, 64, 0.5);
		p().m_20256_(Vec3.f_82478_);
		TestGame.ticks(1);
		// Cleared after the tick, so later message checks see only what the ceremony says.
		p().messages.clear();
	}

	static void rightClick() {
		// Mouse button 1, pressed and released, then one tick to handle it.
		TestGame.client().f_91067_.m_91530_(0L, 1, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 1, 0, 0);
		TestGame.ticks(1);
	}

	static SengokuEntity sengoku() {
		// Scans every entity in the level and returns the first Sengoku not yet removed; null
		// means the audience has ended.
		for (Entity e : TestGame.level().m_8583_())
			if (e instanceof SengokuEntity s && !s.m_213877_())
				return s;
		return null;
	}

	/** Uses the letter (looking up at the sky), then right-clicks Sengoku, who stands ahead. */
	static void audience() {
		p().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(umpremakeModItems.WARLORD_INVITATION.get()));
		// Looking straight up makes the first right-click use the letter rather than hit a block
		// or an entity.
		p().m_146926_(-90F);
		TestGame.ticks(1);
		rightClick();
		rightClick();
	}

	/** Clicks the offer screen's left (accept) or right (decline) button. */
	static void choose(boolean accept) {
		Window w = TestGame.client().m_91268_();
		// Each button centre is 77 GUI pixels from its left edge: the accept button starts 165
		// left of the screen centre and the decline button 10 right of it, and both centres sit 38
		// + 11 below the centre.
		double gx = w.m_85445_() / 2 + (accept ? -165 + 77 : 10 + 77), gy = w.m_85446_() / 2 + 38 + 11;
		// Converts GUI coordinates to window pixels by the ratio of window size to scaled size; at
		// a ratio of 2, a GUI x of 100 becomes 200.
		TestGame.client().f_91067_.m_91561_(0L, gx * w.m_85441_() / w.m_85445_(), gy * w.m_85442_() / w.m_85446_());
		TestGame.client().f_91067_.m_91530_(0L, 0, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 0, 0, 0);
		TestGame.ticks(1);
	}

	@Test
	@Order(6)
	void acceptingTheOfferMakesTheSenderAWarlordAndSendsThemHome() {
		noRank();
		double x = p().m_20185_(), z = p().m_20189_();
		audience();
		assertInstanceOf(WarlordChoiceScreen.class, TestGame.client().f_91080_);
		choose(true);
		assertTrue(WarlordRankHandler.isWarlord(p()));
		assertNull(TestGame.client().f_91080_);
		// The player's x and z before the audience must return exactly, so accepting sends the
		// player back home.
		assertEquals(x, p().m_20185_(), 1e-6);
		assertEquals(z, p().m_20189_(), 1e-6);
		assertNull(sengoku(), "the audience is dismissed");
		assertTrue(p().m_21205_().m_41619_(), "the letter is used up");
	}

	@Test
	@Order(7)
	void escapeLeavesTheOfferOpenAndDecliningEndsTheCeremonyWithoutTheRank() {
		noRank();
		double x = p().m_20185_();
		audience();
		// 256 is the Escape key; it closes the screen without sending any answer.
		TestGame.press(256);
		assertNull(TestGame.client().f_91080_);
		assertTrue(WarlordCeremony.isInCeremony(p()), "Escape sends no answer");
		// Right-clicking Sengoku again reopens the offer, because the ceremony is still running.
		rightClick();
		choose(false);
		assertFalse(WarlordCeremony.isInCeremony(p()));
		assertFalse(WarlordRankHandler.isWarlord(p()));
		assertTrue(TestGame.messages().stream().anyMatch(m -> m.contains("You declined")));
		assertEquals(x, p().m_20185_(), 1e-6);
		assertFalse(p().m_21205_().m_41619_(), "the letter is kept");
	}

	@Test
	@Order(8)
	void aTraitorsLetterIsRejected() {
		noRank();
		// Set after noRank() clears it, so only this test meets a traitor's letter.
		p().getPersistentData().m_128379_(WarlordRankHandler.NBT_TRAITOR, true);
		double x = p().m_20185_();
		p().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(umpremakeModItems.WARLORD_INVITATION.get()));
		p().m_146926_(-90F);
		TestGame.ticks(1);
		rightClick();
		assertTrue(TestGame.messages().stream().anyMatch(m -> m.contains("TRAITOR")));
		assertFalse(WarlordCeremony.isInCeremony(p()));
		// The player was never moved, because no ceremony started.
		assertEquals(x, p().m_20185_(), 1e-6);
	}
}
