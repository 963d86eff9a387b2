package net.mcreator.umpremake.skycreature;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sky creatures: stunned by strong Conqueror's Haki, tamed with sea monster meat, then ridden by their owner. */
class SkyCreaturesTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	static String last() {
		var m = TestGame.messages();
		return m.get(m.size() - 1);
	}

	@Test
	void meatTamesOnlyAStunnedCreatureAndTheOwnerCanRideIt() {
		ServerPlayer p = TestGame.player();
		SkyCreatureEntity coo = TestGame.spawn(umpremakeModEntities.NEWS_COO.get(), p.m_20185_() + 2, p.m_20186_() + 1, p.m_20189_());
		ItemStack meat = new ItemStack(umpremakeModItems.SEA_MONSTER_MEAT.get(), 3);
		p.m_21008_(InteractionHand.MAIN_HAND, meat);
		p.m_36157_(coo, InteractionHand.MAIN_HAND);
		assertEquals("News Coo: Stun it first.", last());
		assertEquals(3, meat.m_41613_());
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 200, 13));
		TestGame.ticks(2);
		assertTrue(coo.isStunned());
		p.m_36157_(coo, InteractionHand.MAIN_HAND);
		assertEquals("News Coo: Tamed!", last(), "amplifier 13 makes taming certain");
		assertEquals(2, meat.m_41613_());
		assertSame(p, coo.tamer());
		p.m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		p.m_36157_(coo, InteractionHand.MAIN_HAND);
		assertSame(coo, p.m_20202_());
		p.m_8127_();
	}
}
