/*
 * Checks Haki and bounty progression by driving the shared player. fresh resets position and
 * health before each test. has and grant read and give advancements through the server list. Each
 * test builds its condition with real hits, attributes, effects, skill values or bounty numbers,
 * lets ticks pass, and then checks advancements, effect amplifiers, chat messages and player
 * variables.
 */
package net.mcreator.umpremake.advancement;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Haki and bounty progression: canon armament tiers, the damage-taken armament tiers, Haoshoku and soul strength tiers, bounty ranks. */
class ProgressionTest {
	private ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void fresh() {
		p = TestGame.player();
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		p.m_21153_(p.m_21233_());
	}

	private boolean has(String id) {
		return p.m_8960_().m_135996_(p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id))).m_8193_();
	}

	private void grant(String id) {
		p.m_8960_().m_135988_(p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id)), "granted");
	}

	@Test
	void hundredBareHandedHitsHardenTheFistOnceTheLevelAllows() {
		grant("minepiece:grade_30_m");
		p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(1);
		// Selects hotbar slot 8, which the next line asserts is empty, so the hits are
		// bare-handed.
		p.m_150109_().f_35977_ = 8;
		assertTrue(p.m_21205_().m_41619_(), "bare hands");
		Monster z = TestGame.spawn(EntityType.f_20501_, 1.5, 64, 0.5);
		z.m_21557_(true);
		// 1000 HP keeps the zombie alive through 101 hits.
		z.m_21051_(Attributes.f_22276_).m_22100_(1000);
		z.m_21153_(1000);
		for (int i = 0; i < 100; i++) {
			// Zeroing the zombie's hit cooldown makes every attack land.
			z.f_19802_ = 0;
			p.m_5706_(z);
		}
		// After 100 hits at armament level 1 the tier is still locked.
		assertFalse(has(CanonArmamentProgression.T1_HARDENING), "armament level 2 is required");
		p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(2);
		z.f_19802_ = 0;
		// Once the level is 2, a single further hit unlocks the tier.
		p.m_5706_(z);
		assertTrue(has(CanonArmamentProgression.T1_HARDENING));
		z.m_146870_();
	}

	@Test
	void damageTakenUnderArmamentUnlocksTierOne() {
		Monster z = TestGame.spawn(EntityType.f_20501_, 3.5, 64, 0.5);
		z.m_21557_(true);
		for (int i = 0; i < 20; i++) {
			p.f_19802_ = 0;
			// Each hit deals 15, and health is restored after it so the player never dies.
			p.m_6469_(p.m_269291_().m_269333_(z), 15);
			p.m_21153_(p.m_21233_());
		}
		assertFalse(has("umpremake:armament/tier1"), "hits without armament do not count");
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), 20000, 0));
		// 167 hits of 15 come to 2505 damage taken under armament.
		for (int i = 0; i < 167; i++) {
			p.f_19802_ = 0;
			p.m_6469_(p.m_269291_().m_269333_(z), 15);
			p.m_21153_(p.m_21233_());
		}
		assertTrue(has("umpremake:armament/tier1"));
		assertTrue(TestGame.messages().contains("§8§l## TIER 1 UNLOCKED - Haki Stamina Increased! ##"));
		// Removes the effect so it does not carry into other tests.
		p.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
		z.m_146870_();
	}

	@Test
	void rogersBloodlineAwakensConquerorsHakiAndSoulStrengthRaisesIt() {
		// Sets the base mod's PlayerSkill1 to 16; the awakening follows within 40 ticks.
		TestGame.vars(p).PlayerSkill1 = 16;
		TestGame.ticks(40);
		assertTrue(has("umpremake:haoshoku/tier1_awakening"));
		assertTrue(TestGame.messages().contains("§5§l[KING] YOUR CONQUEROR'S BLOODLINE AWAKENS! [KING]"));
		TestGame.ticks(100);
		// Amplifier 2, that is level 3, at tier 1.
		assertEquals(2, p.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()).m_19564_(), "tier 1: level 3");
		// A skill value of 255 held for 100 ticks counts as Conqueror's Haki use and produces the
		// training message.
		p.getPersistentData().m_128347_("skill", 255);
		TestGame.ticks(100);
		assertTrue(TestGame.messages().contains("§7Training: 5/35 uses"), "conqueror's haki use trains toward tier 2");
		p.getPersistentData().m_128347_("skill", 0);
		grant("umpremake:soul_strength/tier4");
		TestGame.ticks(100);
		assertEquals(4, SoulStrengthAdvancementHandler.getSoulStrengthTier(p));
		assertEquals(3, p.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()).m_19564_(), "soul strength 4 adds a level");
		// Clears PlayerSkill1 for tests that share the player.
		TestGame.vars(p).PlayerSkill1 = 0;
	}

	@Test
	void bountyRanksRaiseMaxEnergy() {
		// 4,000,000 is not enough for the grade_4500_m advancement; 4,600,000 below is.
		TestGame.vars(p).PlayerBounty = 4_000_000;
		TestGame.ticks(2);
		assertFalse(has("minepiece:grade_4500_m"));
		TestGame.vars(p).PlayerBounty = 4_600_000;
		TestGame.ticks(1);
		assertTrue(has("minepiece:grade_4500_m"));
		assertEquals(5000, TestGame.vars(p).PlayerEnergyMAX);
		assertTrue(TestGame.messages().contains("§6[§eBounty§6] §aYou have risen to §eEmperor of the Sea§a! §7(Max Energy -> 5000)"));
		TestGame.vars(p).PlayerBounty = 5_600_000;
		TestGame.ticks(1);
		assertTrue(has("minepiece:grade_5500_m"));
		assertEquals(6500, TestGame.vars(p).PlayerEnergyMAX);
		// Reaching these ranks also raises PlayerBountyLimit to 6,000,000.
		assertEquals(6_000_000, TestGame.vars(p).PlayerBountyLimit, "the bounty cap is raised for these ranks");
	}
}
