/*
 * Checks NPC haki that the server runs on its own each tick: armament hardening as an armour
 * modifier, Sovereign Haki bursts on nearby weaker mobs, knockout bursts from the player or an
 * NPC, observation dodges behind a game rule, and the coat style synced to clients by entity id.
 * Each test spawns zombies or mod NPCs near the player, gives them effects, sets targets and
 * ticks. The per-test set-up removes every entity except players so earlier spawns do not
 * interfere.
 */
package net.mcreator.umpremake.events;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.NpcHakiClientData;
import net.mcreator.umpremake.init.umpremakeGameRules;
import net.mcreator.umpremake.npchaki.NpcHakiProfiles;
import net.mcreator.umpremake.npchaki.NpcHakiStyle;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** NPC haki run by the server/level/living ticks: armament hardening, haoshoku use, knockout bursts, observation dodges, and the coat each NPC shows on the clients. */
class NpcHakiTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void fresh() {
		// Removes every non-player entity, so spawns left by earlier tests cannot target or burst.
		for (Entity e : TestGame.level().m_8583_())
			if (!(e instanceof ServerPlayer))
				e.m_146870_();
		// One tick lets the removals take effect before the player is healed and reset.
		TestGame.ticks(1);
		p.m_21153_(p.m_21233_());
		p.m_21221_().clear();
		p.getPersistentData().m_128473_("skill");
		p.getPersistentData().m_128473_("PRESS_Z");
	}

	static Monster zombie(double dx) {
		return TestGame.spawn(EntityType.f_20501_, p.m_20185_() + dx, p.m_20186_(), p.m_20189_());
	}

	static void give(net.minecraft.world.entity.LivingEntity e, MobEffect effect, int amp) {
		e.m_7292_(new MobEffectInstance(effect, 100000, amp));
	}

	static float punch(Monster z) {
		float before = z.m_21223_();
		p.m_5706_(z);
		return before - z.m_21223_();
	}

	@Test
	void armamentNpcHardensAgainstAPlayerAndShrugsOffHits() {
		// The baseline comes from a plain zombie and is compared with the hardened one below.
		float plain = punch(zombie(2));
		Monster z = zombie(3);
		give(z, MinepieceModMobEffects.ARMAMENT_HAKI.get(), 9);
		z.m_6710_(p);
		// The NPC needs a target and time to harden; 120 ticks is enough for the armour to appear.
		TestGame.ticks(120);
		float hardened = punch(z);
		// Hardened damage must fall below 80% of the baseline.
		assertTrue(hardened < plain * 0.8f, plain + " vs " + hardened);
		// The hardening armour is found by the fixed modifier UUID on the armour attribute.
		assertNotNull(z.m_21051_(Attributes.f_22284_).m_22111_(java.util.UUID.fromString("32b61a86-2fdf-4e50-9f2f-8b5d1ba50f57")), "hardening armour");
	}

	@Test
	void armamentNpcLosesItsHardeningArmourWhenItsHakiRunsOut() {
		Monster z = zombie(3);
		give(z, MinepieceModMobEffects.ARMAMENT_HAKI.get(), 9);
		z.m_6710_(p);
		TestGame.ticks(120);
		punch(z);
		assertNotNull(z.m_21051_(Attributes.f_22284_).m_22111_(java.util.UUID.fromString("32b61a86-2fdf-4e50-9f2f-8b5d1ba50f57")), "hardening armour");
		// Once the effect is gone, the next tick must take the modifier off.
		z.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
		TestGame.ticks(1);
		assertNull(z.m_21051_(Attributes.f_22284_).m_22111_(java.util.UUID.fromString("32b61a86-2fdf-4e50-9f2f-8b5d1ba50f57")), "no haki, no hardening armour");
	}

	@Test
	void haoshokuNpcFightingAWeakMobKnocksDownWeakerMobsAround() {
		Monster user = zombie(3), victim = zombie(5), bystander = zombie(-3);
		give(user, MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 9);
		// Over 101 idle ticks the user has no target, so no burst may fire.
		TestGame.ticks(101);
		assertNull(bystander.m_21124_(MobEffects.f_19599_), "no fight yet");
		user.m_6710_(victim);
		user.m_7327_(victim);
		TestGame.ticks(2);
		// Fighting marks the user's "skill" as 255, the same value another test sets by hand on
		// conquerors.
		assertEquals(255.0, user.getPersistentData().m_128459_("skill"));
		MobEffectInstance fatigue = bystander.m_21124_(MobEffects.f_19599_);
		// Amplifier 9 matches the user's Sovereign Haki amplifier; the bystander has no haki, so
		// the strength gap is 10.
		assertEquals(9, fatigue == null ? -1 : fatigue.m_19564_());
		// 1200 ticks is one minute at 20 ticks per second, within a 3-tick margin.
		assertEquals(1200, fatigue.m_19557_(), 3, "strength gap 10: one minute");
	}

	@Test
	void conquerorKnockoutBurstFollowsThePlayersKnockoutSettings() throws InterruptedException {
		give(p, MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 7);
		p.getPersistentData().m_128347_("skill", 255);
		// With knockout off, a hit and 15 ticks must leave the zombie without nausea.
		p.getPersistentData().m_128379_("conq_knockout", false);
		Monster z = zombie(3);
		p.m_5706_(z);
		TestGame.ticks(15);
		assertNull(z.m_21124_(MobEffects.f_19604_), "auto knockout off");
		p.getPersistentData().m_128379_("conq_knockout", true);
		p.getPersistentData().m_128350_("conq_knockout_chance", 20f);
		// Bursts are limited by wall-clock time, so the sleep clears the one-per-second limit.
		Thread.sleep(1100); // one burst per wall-clock second
		p.m_5706_(z);
		TestGame.ticks(15);
		assertNotNull(z.m_21124_(MobEffects.f_19604_), "knocked out (nausea)");
		// The knocked-out zombie also gets weakness at amplifier 3.
		assertEquals(3, z.m_21124_(MobEffects.f_19613_).m_19564_());
	}

	@Test
	void observationNpcDodgesPunchesOnlyWithAutoDodgeOn() {
		Monster z = zombie(2);
		give(z, MinepieceModMobEffects.OBSERVATION_HAKI.get(), 12);
		for (int i = 0; i < 10; i++) {
			assertTrue(punch(z) > 0, "auto dodge is off by default");
			// 11 ticks between punches let each hit land after the previous one.
			TestGame.ticks(11);
		}
		// Turns on the game rule that enables NPC auto dodge.
		TestGame.level().m_7654_().m_129900_().m_46170_(umpremakeGameRules.NPC_AUTO_DODGE_ENABLED).m_7377_("true");
		int dodged = 0;
		for (int i = 0; i < 12; i++) {
			// Moves the NPC back in front of the player, since a dodge may move it away.
			z.m_6021_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
			if (punch(z) == 0)
				dodged++;
			TestGame.ticks(30);
		}
		// Resets the rule before asserting so a failure does not leave it on for later tests.
		TestGame.level().m_7654_().m_129900_().m_46170_(umpremakeGameRules.NPC_AUTO_DODGE_ENABLED).m_7377_("false");
		assertTrue(dodged > 0);
	}

	@Test
	void aConquerorNpcInAFightKnocksOutThePlayerWithAWarning() {
		Monster z = zombie(3);
		give(z, MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 8);
		z.getPersistentData().m_128347_("skill", 255);
		z.m_6710_(p);
		// Cleared here so the exact warning can be matched among this test's messages only.
		p.messages.clear();
		p.m_5706_(z);
		TestGame.ticks(12);
		assertNotNull(p.m_21124_(MobEffects.f_19604_), "knocked out (nausea)");
		assertTrue(TestGame.messages().contains("§4§l!! OVERWHELMED BY CONQUEROR'S HAKI! !!"), TestGame.messages().toString());
	}

	@Test
	void aForcedCoatReachesTheClientAndGoesAwayWhenCleared() {
		// A mod NPC spawned at fixed coordinates; its style and colour tags force a coat.
		LivingEntity akainu = TestGame.spawn(MinepieceModEntities.AKAINU.get(), 3, 64, 6);
		akainu.getPersistentData().m_128359_(NpcHakiProfiles.TAG_STYLE, "fullbody");
		akainu.getPersistentData().m_128405_(NpcHakiProfiles.TAG_COLOR, 2);
		// Six ticks give the server time to sync the forced coat to the client data.
		TestGame.ticks(6);
		assertEquals(NpcHakiStyle.FULLBODY, NpcHakiClientData.style(akainu.m_19879_()));
		assertEquals(2, NpcHakiClientData.palette(akainu.m_19879_()));
		// Removing the style tag must set the client style back to NONE.
		akainu.getPersistentData().m_128473_(NpcHakiProfiles.TAG_STYLE);
		TestGame.ticks(6);
		assertEquals(NpcHakiStyle.NONE, NpcHakiClientData.style(akainu.m_19879_()));
	}

	@Test
	void luffyShowsTheConquerorCoatOnlyWhileFightingUnderSovereignHaki() {
		Mob luffy = TestGame.spawn(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), -3, 64, 6);
		// Both effects last 400 ticks, enough for both checks.
		luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 400, 0));
		luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), 400, 9));
		TestGame.ticks(6);
		// Idle, the NPC must not show the conqueror coat even though both effects are on.
		assertNotEquals(NpcHakiStyle.CONQUEROR, NpcHakiClientData.style(luffy.m_19879_()), "idle: no Conqueror coat");
		p.m_5706_(luffy);
		luffy.m_6710_(p);
		TestGame.ticks(6);
		assertEquals(NpcHakiStyle.CONQUEROR, NpcHakiClientData.style(luffy.m_19879_()));
	}
}
