package net.mcreator.umpremake.handler;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.MeroStoneClientData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A Mero Mero user's hit right after a Mero skill turns the victim to stone for 3 seconds. */
class MeroPetrifyTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@Test
	void aMeroSkillHitPetrifiesForThreeSecondsThenWearsOff() {
		ServerPlayer p = TestGame.player();
		LivingEntity cow = TestGame.spawn(EntityType.f_20557_, p.m_20185_() + 2, 64, p.m_20189_());
		p.m_5706_(cow);
		assertFalse(cow.m_21023_(MinepieceModMobEffects.STUN.get()), "no fruit, no stone");
		p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_MERO_MERO.get());
		p.getPersistentData().m_128347_("skill", 21);
		TestGame.ticks(11);
		p.m_5706_(cow);
		assertTrue(cow.m_21023_(MinepieceModMobEffects.STUN.get()));
		assertTrue(MeroStoneClientData.isPetrified(cow.m_20148_()), "all clients are told");
		TestGame.ticks(61);
		assertFalse(cow.getPersistentData().m_128471_("mero_petrified"));
		assertFalse(MeroStoneClientData.isPetrified(cow.m_20148_()));
		p.getPersistentData().m_128347_("skill", 0);
		p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null).PlayerDevilFruit = ItemStack.f_41583_;
	}
}
