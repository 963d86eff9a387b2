/*
 * Checks haki stamina under the umpremake_hakiStaminaEnabled game rule. With the rule on, an
 * endless Armament Haki effect drains stamina until the effect drops, after which stamina refills;
 * the values are read from the client's copy. With the rule off, the effect stays and the client
 * sees stamina as disabled.
 */
package net.mcreator.umpremake.haki;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.HakiStaminaClientData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Haki stamina (game rule umpremake_hakiStaminaEnabled): active Armament drains it, rest refills it, the client is kept told. */
class HakiStaminaTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@Test
	void armamentDrainsStaminaUntilItDropsThenItRefills() {
		ServerPlayer p = TestGame.player();
		// The command returns 1 when the rule was set.
		assertEquals(1, TestGame.command("gamerule umpremake_hakiStaminaEnabled true"));
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), Integer.MAX_VALUE, 0));
		TestGame.ticks(200);
		assertTrue(HakiStaminaClientData.isStaminaEnabled());
		// 100 minus 200 ticks times 0.15 gives 70.
		assertEquals(70, HakiStaminaClientData.getCurrentStamina(), 1.0, "0.15 a tick from 100");
		TestGame.ticks(480);
		assertFalse(p.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get()), "out of stamina, the coat drops");
		TestGame.ticks(100);
		// Empty at about 100 / 0.15 = 667 ticks. A 60-tick pause follows, then refill at 0.5 a
		// tick. At tick 780 that is 53 ticks of refill, or 26.5.
		assertEquals(26.5, HakiStaminaClientData.getCurrentStamina(), 10, "empty at tick 667, then 0.5 a tick after a 3 s pause");
	}

	@Test
	void withoutTheGameRuleStaminaIsUnlimited() {
		ServerPlayer p = TestGame.player();
		TestGame.command("gamerule umpremake_hakiStaminaEnabled false");
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), Integer.MAX_VALUE, 0));
		TestGame.ticks(800);
		assertTrue(p.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get()));
		assertFalse(HakiStaminaClientData.isStaminaEnabled());
		// The effect is removed because the shared player carries it into later tests.
		p.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
	}
}
