/*
 * Exercises the server-side Conqueror's Haki clash by pairing the player with a zombie, setting
 * each side's Sovereign Haki level and letting the world tick. A clash shows up as hidden slowness
 * 10 on the fighters, as chat lines and as marked bolt entities. It ends with strength for the
 * winner and weakness for the loser, or in a stalemate. The static zombie and the player are
 * shared across tests, so each test relies on the per-test reset and the cooldown sleep before it.
 */
package net.mcreator.umpremake.events;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.cinematic.ConquerorsHakiCinematicRenderer;
import net.mcreator.umpremake.config.ConquerorsClashConfig;
import net.mcreator.umpremake.network.ConquerorsHakiClashCinematicPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Conqueror's Haki clash (server tick) between the player and a conqueror NPC, read against the player's own clash settings. */
class ConquerorsClashTest {
	/**
	 * Shared across every test; reset in the per-test set-up rather than recreated.
	 */
	static ServerPlayer p;
	/**
	 * Holds the zombie from the last fight so the next test's set-up can remove it; null before
	 * the first fight.
	 */
	static Monster z;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
		// A 1000 ms cooldown keeps the wait between tests short; the 1100 ms sleep in the set-up
		// is tuned to exceed it.
		ConquerorsClashConfig.CLASH_COOLDOWN_MS.set(1000L);
	}

	@BeforeEach
	void fresh() throws InterruptedException {
		// Removes the previous test's foe so it cannot start a second clash with the player.
		if (z != null)
			z.m_146870_();
		Thread.sleep(1100); // the clash cooldown is wall-clock time
		p.messages.clear();
		p.m_21221_().clear();
		// Dropping the key returns clash chat to its default, which one test overrides to false.
		p.getPersistentData().m_128473_("conq_clash_messages");
		p.getPersistentData().m_128473_("skill");
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41837_));
	}

	/** The player (Sovereign's Haki level pLevel, 0 = none) hits a zombie with Sovereign's Haki level zLevel, which targets the player back. */
	static Monster fight(int zLevel, int pLevel) {
		// Level 0 gives no effect at all, so the player is not a conqueror; otherwise the
		// amplifier is level minus one, e.g. level 7 gives 6.
		if (pLevel > 0)
			p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 100000, pLevel - 1));
		z = TestGame.spawn(EntityType.f_20501_, p.m_20185_() + 5, p.m_20186_(), p.m_20189_());
		z.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 100000, zLevel - 1));
		// The player strikes first and the zombie then targets back, making it a fight on both
		// sides.
		p.m_5706_(z);
		z.m_6710_(p);
		return z;
	}

	/** A clash pins its fighters with hidden slowness 10. */
	static boolean pinned(Monster z) {
		MobEffectInstance slow = z.m_21124_(MobEffects.f_19597_);
		// Amplifier 9 is slowness 10, the clash's own value, which tells it apart from slowness at
		// any other level.
		return slow != null && slow.m_19564_() == 9;
	}

	/**
	 * Returns how many ticks it took for the pin to appear, or -1 after 120 ticks; callers assert
	 * a positive value, so -1 fails them.
	 */
	static int ticksUntilPinned(Monster z) {
		for (int i = 1; i <= 120; i++) {
			TestGame.ticks(1);
			if (pinned(z))
				return i;
		}
		return -1;
	}

	static boolean told(String text) {
		return TestGame.messages().stream().anyMatch(s -> s.contains(text));
	}

	@Test
	void clashIsAnnouncedLastsItsDurationAndRewardsTheStronger() {
		fight(5, 7);
		int start = ticksUntilPinned(z);
		// With fight(5, 7) the pin appears only after more than 70 ticks, because the NPC holds
		// its stance first.
		assertTrue(start > 70, "the NPC holds its pre-fight stance first, then the clash starts: " + start);
		assertTrue(told("CONQUEROR'S HAKI CLASH"));
		// Counts entities flagged as clash bolts within 30 blocks of the zombie's box; two means
		// one per fighter.
		assertEquals(2, TestGame.level().m_6443_(net.minecraft.world.entity.Entity.class, z.m_20191_().m_82400_(30),
				e -> e.getPersistentData().m_128471_("ump_clash_bolt")).size(), "a clash bolt from each fighter");
		TestGame.ticks(150);
		// The clash resolves 250 - 40 = 210 ticks after it starts; 150 ticks is too early, and 150
		// + 70 = 220 is past it.
		assertFalse(told("CLASH RESOLVED"), "the clash runs its configured 250 ticks, resolving 40 before the end");
		TestGame.ticks(70);
		// The stronger side wins: the player at level 7 beats the zombie at level 5.
		assertTrue(told("Dev §7(Lv.7) §4EDGES OUT"), TestGame.messages().toString());
		assertNotNull(p.m_21124_(MobEffects.f_19600_), "winner gets strength");
		assertNotNull(z.m_21124_(MobEffects.f_19613_), "loser gets weakness");
	}

	@Test
	void clashStartPlaysTheClashCinematicOnTheClient() {
		fight(5, 7);
		assertTrue(ticksUntilPinned(z) > 0);
		assertTrue(PacketHandler.INSTANCE.sent.stream().anyMatch(m -> m instanceof ConquerorsHakiClashCinematicPacket));
		assertTrue(ConquerorsHakiCinematicRenderer.isActive());
		// the clash runs out, and its bolts (they stay in the world) are cleared for the next test
		TestGame.ticks(230);
		TestGame.level().m_6443_(Entity.class, z.m_20191_().m_82400_(30), e -> e.getPersistentData().m_128471_("ump_clash_bolt")).forEach(Entity::m_146870_);
	}

	@Test
	void aFoeVanishingMidClashEndsItInAStalemate() {
		fight(5, 7);
		assertTrue(ticksUntilPinned(z) > 0);
		// Removing the foe mid-clash must end it on the very next tick.
		z.m_146870_();
		TestGame.ticks(1);
		assertTrue(told("STALEMATE"), TestGame.messages().toString());
		TestGame.level().m_6443_(Entity.class, z.m_20191_().m_82400_(30), e -> e.getPersistentData().m_128471_("ump_clash_bolt")).forEach(Entity::m_146870_);
	}

	@Test
	void clashMessagesOffLeavesNoClashChatButTheClashStillHappens() {
		// With clash chat off, no message may contain "CLASH", yet strength still shows the clash
		// ran and resolved.
		p.getPersistentData().m_128379_("conq_clash_messages", false);
		fight(5, 7);
		assertTrue(ticksUntilPinned(z) > 0);
		TestGame.ticks(230);
		assertNotNull(p.m_21124_(MobEffects.f_19600_), "the clash resolved for the player");
		assertFalse(told("CLASH"), TestGame.messages().toString());
	}

	@Test
	void conquerorOverwhelmsAPlayerWithoutConquerorsHaki() {
		// A level-6 NPC against a player without the effect takes the one-sided path.
		fight(6, 0);
		for (int i = 0; i < 120 && !told("OVERWHELMS"); i++)
			TestGame.ticks(1);
		assertTrue(told("OVERWHELMS Dev"), TestGame.messages().toString());
		MobEffectInstance weak = p.m_21124_(MobEffects.f_19613_);
		// Amplifier 4, i.e. weakness V; -1 marks a missing effect so the failure message shows it.
		assertEquals(4, weak == null ? -1 : weak.m_19564_());
		assertFalse(pinned(z), "no two-sided clash without a second conqueror");
	}
}
