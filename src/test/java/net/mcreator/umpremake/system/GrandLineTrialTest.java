/*
 * Starts Grand Line Trials by using challenge items through the player's game mode, then checks
 * the messages, the player's position, the tagged mobs nearby and the HUD packets sent. @Order
 * matters because the shared player and the rules carry over. Test 1 switches the enabled rule off
 * and back on, 2 sets the drop chance to 100 and kills a spawned boss, 3 runs a Marine trial until
 * the player dies, and 4 starts a Pirate trial and leaves it running.
 */
package net.mcreator.umpremake.system;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.network.ChallengeHudPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Grand Line Trial started with a challenge item: arena, waves, HUD, the end on death, and the item drop. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GrandLineTrialTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	static ServerPlayer use(ItemStack stack) {
		ServerPlayer p = TestGame.player();
		// The same stack is put in the hand and passed to the use call, so callers can inspect it
		// afterwards.
		p.m_21008_(InteractionHand.MAIN_HAND, stack);
		p.f_8941_.m_6261_(p, TestGame.level(), stack, InteractionHand.MAIN_HAND);
		return p;
	}

	static java.util.List<LivingEntity> wave(ServerPlayer p) {
		// Live mobs carrying the trial owner tag within 220 blocks of the player count as the
		// current run.
		return TestGame.level().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(220),
				e -> e.m_6084_() && e.getPersistentData().m_128403_(GrandLineTrial.TAG_OWNER));
	}

	@Test
	@Order(3)
	void marineTrialRunsWavesUntilThePlayerDies() {
		ItemStack gem = new ItemStack(umpremakeModItems.MARINE_CHALLENGE.get());
		ServerPlayer p = use(gem);
		assertTrue(TestGame.messages().contains("Marine trial arena created."));
		// Both coordinates must be more than 5000 from zero.
		assertTrue(Math.abs(p.m_20185_()) > 5000 && Math.abs(p.m_20189_()) > 5000, "teleported to a far arena");
		assertEquals(6, wave(p).size());
		assertTrue(wave(p).stream().allMatch(m -> m.getPersistentData().m_128471_("Marine")));
		assertFalse(gem.m_41619_(), "the gem is kept");
		// 100,000 player damage kills the whole first wave.
		for (LivingEntity m : wave(p))
			m.m_6469_(TestGame.level().m_269111_().m_269075_(p), 100_000);
		TestGame.ticks(2);
		assertEquals(8, wave(p).size(), "wave 1 brings two more");
		// Twenty more ticks give the trial time to send a HUD packet.
		TestGame.ticks(20);
		assertTrue(PacketHandler.INSTANCE.sent.stream().anyMatch(m -> m instanceof ChallengeHudPacket));
		// 1000 damage kills the player, which must end the run and remove its mobs.
		p.m_6469_(TestGame.level().m_269111_().m_269425_(), 1000);
		assertTrue(TestGame.messages().contains("Marine trial ended at wave 1."));
		assertEquals(0, wave(p).size(), "the run's mobs are removed");
		assertFalse(GrandLineTrial.isChallenging(p));
	}

	@Test
	@Order(4)
	void pirateTrialPutsThePlayerOnTopOfTheCentralMound() {
		ServerPlayer p = use(new ItemStack(umpremakeModItems.PIRATE_CHALLENGE.get()));
		assertTrue(TestGame.messages().contains("Pirate trial arena created."));
		assertTrue(TestGame.level().m_8055_(p.m_20183_()).m_60795_(), "feet in air");
		assertFalse(TestGame.level().m_8055_(p.m_20183_().m_7495_()).m_60795_(), "standing on the mound");
	}

	@Test
	@Order(1)
	void theTrialGameRuleTurnsItOff() {
		assertEquals(1, TestGame.command("gamerule umpremake_challengeArenaEnabled false"));
		use(new ItemStack(umpremakeModItems.PIRATE_CHALLENGE.get()));
		assertTrue(TestGame.messages().contains("The Grand Line Trial is disabled."));
		assertFalse(GrandLineTrial.isChallenging(TestGame.player()));
		// Switched back on so that later-ordered tests can start trials.
		TestGame.command("gamerule umpremake_challengeArenaEnabled true");
	}

	@Test
	@Order(2)
	void anEmperorsDeathDropsAChallengeGemAtTheGameRuleChance() {
		// At 100 the test expects the gem to drop every time.
		TestGame.command("gamerule umpremake_challengeDropChance 100");
		ServerPlayer p = TestGame.player();
		LivingEntity roger = TestGame.spawn(MinepieceModEntities.GOL_D_ROGER.get(), p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
		roger.m_6469_(TestGame.level().m_269111_().m_269075_(p), 100_000);
		// Looks within 6 blocks of the player, since the boss died 2 blocks away.
		assertTrue(TestGame.level().m_6443_(ItemEntity.class, p.m_20191_().m_82400_(6), e -> true).stream()
				.anyMatch(i -> i.m_32055_().m_41720_() instanceof net.mcreator.umpremake.item.ChallengeItem));
		// The drop message must be the last one logged.
		assertTrue(TestGame.messages().get(TestGame.messages().size() - 1).matches("You found a (Pirate|Marine) Challenge\\."));
	}
}
