package net.mcreator.umpremake.rank;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.Window;
import net.mcreator.minepiece.entity.SengokuEntity;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.rank.client.WarlordChoiceScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Warlord's Invitation → ceremony at Marineford → right-click Sengoku → offer screen → the answer sent from the client. */
class WarlordChoiceTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void fresh() {
		p.getPersistentData().m_128473_(WarlordRankHandler.NBT_WARLORD);
		p.getPersistentData().m_128473_(WarlordRankHandler.NBT_TRAITOR);
		p.messages.clear();
	}

	static void rightClick() {
		TestGame.client().f_91067_.m_91530_(0L, 1, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 1, 0, 0);
		TestGame.ticks(1);
	}

	static SengokuEntity sengoku() {
		for (Entity e : TestGame.level().m_8583_())
			if (e instanceof SengokuEntity s && !s.m_213877_())
				return s;
		return null;
	}

	/** Uses the letter (looking up at the sky), then right-clicks Sengoku, who stands ahead. */
	static void audience() {
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(umpremakeModItems.WARLORD_INVITATION.get()));
		p.m_146926_(-90F);
		TestGame.ticks(1);
		rightClick();
		rightClick();
	}

	/** Clicks the offer screen's left (accept) or right (decline) button. */
	static void choose(boolean accept) {
		Window w = TestGame.client().m_91268_();
		double gx = w.m_85445_() / 2 + (accept ? -165 + 77 : 10 + 77), gy = w.m_85446_() / 2 + 38 + 11;
		TestGame.client().f_91067_.m_91561_(0L, gx * w.m_85441_() / w.m_85445_(), gy * w.m_85442_() / w.m_85446_());
		TestGame.client().f_91067_.m_91530_(0L, 0, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 0, 0, 0);
		TestGame.ticks(1);
	}

	@Test
	void acceptingTheOfferMakesTheSenderAWarlordAndSendsThemHome() {
		double x = p.m_20185_(), z = p.m_20189_();
		audience();
		assertInstanceOf(WarlordChoiceScreen.class, TestGame.client().f_91080_);
		choose(true);
		assertTrue(WarlordRankHandler.isWarlord(p));
		assertNull(TestGame.client().f_91080_);
		assertEquals(x, p.m_20185_(), 1e-6);
		assertEquals(z, p.m_20189_(), 1e-6);
		assertNull(sengoku(), "the audience is dismissed");
		assertTrue(p.m_21205_().m_41619_(), "the letter is used up");
	}

	@Test
	void escapeLeavesTheOfferOpenAndDecliningEndsTheCeremonyWithoutTheRank() {
		double x = p.m_20185_();
		audience();
		TestGame.press(256);
		assertNull(TestGame.client().f_91080_);
		assertTrue(WarlordCeremony.isInCeremony(p), "Escape sends no answer");
		rightClick();
		choose(false);
		assertFalse(WarlordCeremony.isInCeremony(p));
		assertFalse(WarlordRankHandler.isWarlord(p));
		assertTrue(TestGame.messages().stream().anyMatch(m -> m.contains("You declined")));
		assertEquals(x, p.m_20185_(), 1e-6);
		assertFalse(p.m_21205_().m_41619_(), "the letter is kept");
	}

	@Test
	void aTraitorsLetterIsRejected() {
		p.getPersistentData().m_128379_(WarlordRankHandler.NBT_TRAITOR, true);
		double x = p.m_20185_();
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(umpremakeModItems.WARLORD_INVITATION.get()));
		p.m_146926_(-90F);
		TestGame.ticks(1);
		rightClick();
		assertTrue(TestGame.messages().stream().anyMatch(m -> m.contains("TRAITOR")));
		assertFalse(WarlordCeremony.isInCeremony(p));
		assertEquals(x, p.m_20185_(), 1e-6);
	}
}
