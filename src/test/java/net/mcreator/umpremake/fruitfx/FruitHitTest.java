/*
 * Tests the effects a hit has when a fruit is involved: a struck logia NPC sends a fruit-effect
 * sync packet that lights its element and limbs on the client, and a Mero Mero skill hit stuns and
 * petrifies for about three seconds. Packets are counted from the handler's running sent list, so
 * each test compares counts before and after. There is no per-test reset; each test removes what
 * it spawns and restores any player state it changed.
 */
package net.mcreator.umpremake.fruitfx;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.MeroStoneClientData;
import net.mcreator.umpremake.client.fruitfx.FruitFxClientData;
import net.mcreator.umpremake.network.FruitFxSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hits that involve a fruit: a struck logia user lights the struck body part on the clients, a Mero Mero user's hit petrifies. */
class FruitHitTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
		// Twenty ticks let the world settle after boot before the first hit.
		TestGame.ticks(20);
	}

	static long glowPackets() {
		// Counts only fruit-effect sync packets among everything sent so far; the total never goes
		// down.
		return PacketHandler.INSTANCE.sent.stream().filter(m -> m instanceof FruitFxSyncPacket).count();
	}

	@Test
	void enelGlowsWithLightningWhereHitWithACooldown() {
		LivingEntity enel = TestGame.spawn(MinepieceModEntities.ENEL.get(), TestGame.player().m_20185_() + 2, 64, TestGame.player().m_20189_());
		// One tick lets the new NPC settle before it is hit.
		TestGame.ticks(1);
		long before = glowPackets();
		TestGame.player().m_5706_(enel);
		assertEquals(before + 1, glowPackets());
		assertEquals(FruitFx.LIGHTNING, FruitFxClientData.element(enel));
		assertNotEquals(FruitFx.NONE, FruitFxClientData.limbs(enel));
		// A second hit, dealt straight away as a player attack, must be swallowed by the 10-tick
		// cooldown.
		enel.m_6469_(TestGame.level().m_269111_().m_269075_(TestGame.player()), 1);
		assertEquals(before + 1, glowPackets(), "a second hit within 10 ticks sends nothing");
		enel.m_146870_();
	}

	@Test
	void aCowHasNoFruitToLight() {
		LivingEntity cow = TestGame.spawn(EntityType.f_20557_, TestGame.player().m_20185_() - 2, 64, TestGame.player().m_20189_());
		long before = glowPackets();
		TestGame.player().m_5706_(cow);
		// A mob without a fruit sends no packet, so the count does not change.
		assertEquals(before, glowPackets());
		cow.m_146870_();
	}

	@Test
	void aMeroSkillHitPetrifiesForThreeSecondsThenWearsOff() {
		ServerPlayer p = TestGame.player();
		LivingEntity cow = TestGame.spawn(EntityType.f_20557_, p.m_20185_() + 2, 64, p.m_20189_());
		p.m_5706_(cow);
		assertFalse(cow.m_21023_(MinepieceModMobEffects.STUN.get()), "no fruit, no stone");
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_MERO_MERO.get());
		// "skill" 21 marks the Mero skill; 11 ticks follow before the hit.
		p.getPersistentData().m_128347_("skill", 21);
		TestGame.ticks(11);
		p.m_5706_(cow);
		assertTrue(cow.m_21023_(MinepieceModMobEffects.STUN.get()));
		assertTrue(MeroStoneClientData.isPetrified(cow.m_20148_()), "all clients are told");
		// Petrification lasts 3 seconds, i.e. 60 ticks; after 61 both the server flag and the
		// client state must be gone.
		TestGame.ticks(61);
		assertFalse(cow.getPersistentData().m_128471_("mero_petrified"));
		assertFalse(MeroStoneClientData.isPetrified(cow.m_20148_()));
		// Resets the skill and the fruit so later tests see a player with no fruit.
		p.getPersistentData().m_128347_("skill", 0);
		TestGame.vars(p).PlayerDevilFruit = ItemStack.f_41583_;
		cow.m_146870_();
	}
}
