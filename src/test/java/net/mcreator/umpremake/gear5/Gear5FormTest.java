/*
 * Checks the Gear 5 form on a Nika player. GEAR level 10 turns it on: attack rises by 1.75 times,
 * a message is announced and the flag reaches the client. Lower levels do not turn it on, and
 * removing GEAR switches it off again. While in the form the player shakes the camera, takes no
 * fall damage and, once giant, hurts mobs it walks onto. Each test starts from fresh(), which ends
 * any leftover form and resets and heals the player.
 */
package net.mcreator.umpremake.gear5;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.gear5.client.Gear5ClientData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Gear 5 form: entering and leaving it with the GEAR effect, fall immunity, the giant form, shockwaves and screen shake. */
class Gear5FormTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void fresh() {
		// Removing GEAR and waiting two ticks ends any form left by the previous test before
		// G5.reset runs.
		ServerPlayer p = G5.nika();
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(2);
		G5.reset(p);
		p.m_21153_(p.m_21233_());
	}

	@Test
	void gearTenTransformsAndLosingItEnds() {
		ServerPlayer p = TestGame.player();
		// Base attack is read before the form, so the 1.75 factor is checked against it and its
		// exact return can be confirmed.
		double attack = p.m_21133_(Attributes.f_22281_);
		G5.gear(p, 10);
		TestGame.ticks(1);
		assertEquals(attack * 1.75, p.m_21133_(Attributes.f_22281_), 1e-6);
		assertTrue(TestGame.messages().contains("§f§lGear 5 §b§l- Sun God Nika"));
		assertTrue(Gear5ClientData.isGear5(TestGame.client().f_91074_), "the flag reaches the client");
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(1);
		assertEquals(attack, p.m_21133_(Attributes.f_22281_), 1e-6);
		assertTrue(TestGame.messages().contains("§7§lGear 5 ended"));
		assertFalse(Gear5ClientData.isGear5(TestGame.client().f_91074_));
	}

	@Test
	void gearFourIsNotGearFive() {
		ServerPlayer p = TestGame.player();
		// The message list keeps earlier tests' messages, so only the messages after this index
		// are searched.
		int before = TestGame.messages().size();
		G5.gear(p, 3);
		TestGame.ticks(1);
		assertFalse(p.getPersistentData().m_128471_("g5_active"));
		assertFalse(TestGame.messages().subList(before, TestGame.messages().size()).contains("§f§lGear 5 §b§l- Sun God Nika"));
	}

	@Test
	void transformShakesTheCamera() {
		ServerPlayer p = TestGame.player();
		p.m_146922_(0);
		G5.gear(p, 10);
		TestGame.ticks(1);
		assertNotEquals(0f, TestGame.client().f_91063_.m_109153_().m_90590_(), 1e-4f);
		// Forty ticks are enough for the shake to decay back to zero.
		TestGame.ticks(40);
		assertEquals(0f, TestGame.client().f_91063_.m_109153_().m_90590_(), 1e-4f, "the shake has decayed");
	}

	@Test
	void giantFootstepsShoveWhatIsUnderfoot() {
		ServerPlayer p = TestGame.player();
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		G5.gear(p, 10);
		TestGame.ticks(1);
		// Slot 23 is the stomp that grows the player giant. The next 20 ticks let the growth
		// finish.
		G5.press(p, 23);
		TestGame.ticks(20);
		net.minecraft.world.entity.monster.Monster z = TestGame.spawn(net.minecraft.world.entity.EntityType.f_20501_, 3.5, 64, 6.5);
		z.m_21557_(true);
		// Twenty ticks at 0.5 blocks per tick along +z, with vertical speed kept, carry the giant
		// toward the zombie at 6.5.
		for (int i = 0; i < 20; i++) {
			p.m_20334_(0, p.m_20184_().f_82480_, 0.5);
			TestGame.ticks(1);
		}
		// The zombie loses exactly 3 health from the footsteps.
		assertEquals(z.m_21233_() - 3, z.m_21223_(), 1e-4);
		z.m_146870_();
	}

	@Test
	void noFallDamageInGearFive() {
		ServerPlayer p = TestGame.player();
		G5.gear(p, 10);
		TestGame.ticks(1);
		// Teleports the player to y 90, 26 blocks above the ground at 64. Forty ticks are enough
		// to land.
		p.m_6021_(p.m_20185_(), 90, p.m_20189_());
		TestGame.ticks(40);
		assertTrue(p.m_20096_());
		assertEquals(p.m_21233_(), p.m_21223_(), 1e-6);
	}
}
