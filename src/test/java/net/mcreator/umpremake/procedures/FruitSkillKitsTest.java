/*
 * Tests several fruit kits through the ProcKit helpers and the base mod's skill procedures: Ito
 * flight fuel, a string clone replaying a slot, Doru statues, Goe voice power and energy, Raki
 * luck, Soru's soul drain, soul creature eggs, and Phoenix range scaled by bounty. The player p
 * comes from fresh() before each test. Tests either cast with cast() or write skill keys into
 * persistent data and call a procedure, then inspect entity counts, health lost via lost(),
 * effects and chat via said().
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.vars;
import static net.mcreator.umpremake.procedures.ProcKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.SkillToriToriPhoenixProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.entity.GoeBeamEntity;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.entity.StringWebEntity;
import net.mcreator.umpremake.entity.WaxCloneEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ito flight, the Doru/Goe/Raki/Soru kits through the base mod's fruit skill step, soul homies. */
class FruitSkillKitsTest {
	ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void reset() {
		p = fresh();
	}

	@Test
	void itoFlightBurnsFuelThenLocksOut() {
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		// At y 200 the player is airborne when PRESS_SPACE_AIR is set.
		p.m_6034_(0.5, 200, 0.5);
		p.getPersistentData().m_128379_("PRESS_SPACE_AIR", true);
		TestGame.ticks(5);
		assertTrue(p.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get()));
		// Fuel below 209 after five ticks shows it is burning. Forcing it to 0 must, within two
		// ticks, end flight, add the flight cooldown and print "strings give out".
		assertTrue(p.getPersistentData().m_128451_("ito_flight_fuel") < 209);
		p.getPersistentData().m_128405_("ito_flight_fuel", 0);
		TestGame.ticks(2);
		assertFalse(p.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get()));
		assertTrue(p.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME_FLY.get()));
		assertTrue(said("strings give out"));
	}

	@Test
	void itoFlightNeedsTheRule() {
		TestGame.command("gamerule umpremake_itoItoReworkEnabled false");
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		p.m_6034_(0.5, 200, 0.5);
		p.getPersistentData().m_128379_("PRESS_SPACE_AIR", true);
		TestGame.ticks(3);
		// The rule is restored before the assertion, so a failure cannot leave it off.
		TestGame.command("gamerule umpremake_itoItoReworkEnabled true");
		assertFalse(p.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get()));
	}

	@Test
	void stringCloneReplayingTheWebSlotPutsOutAWeb() {
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		StringCloneEntity clone = TestGame.spawn(umpremakeModEntities.STRING_CLONE.get(), 2.5, 64, 0.5);
		// The clone is tied to p through OWNER_UUID, started with StartTechniqueEntityProcedure
		// using 1, 30, 20, and stepped once; exactly one web must appear.
		clone.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
		StartTechniqueEntityProcedure.execute(TestGame.level(), clone, 1, 30, 20);
		DevilFruitSkill1Procedure.execute(TestGame.level(), clone.m_20185_(), clone.m_20186_(), clone.m_20189_(), clone);
		assertEquals(1, count(StringWebEntity.class));
	}

	@Test
	void doruYakataStatuesDashAtWhoeverTouchesThem() {
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		cast(p, 22, 1);
		assertEquals(16, count(WaxCloneEntity.class));
		assertEquals(0, p.getPersistentData().m_128459_("skill"));
		// While the first cast's statues are active, a second cast must keep the count at 16.
		cast(p, 22, 1);
		assertEquals(16, count(WaxCloneEntity.class), "a second cast while active adds no statues");
		WaxCloneEntity statue = TestGame.level().m_6443_(WaxCloneEntity.class, p.m_20191_().m_82400_(300), e -> true).get(0);
		// A mob spawned on the first statue found, with m_21557_(true), must have lost health
		// within three ticks.
		Monster z = TestGame.spawn(EntityType.f_20501_, statue.m_20185_(), statue.m_20186_(), statue.m_20189_());
		z.m_21557_(true);
		TestGame.ticks(3);
		assertTrue(lost(z) > 0);
	}

	@Test
	void goeCryRaisesVoicePowerAndBeamCostsEnergyByStage() {
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get());
		cast(p, 24, 1);
		assertEquals(2, p.getPersistentData().m_128451_("goe_power"));
		// Skill 24 first raises goe_power to 2. Skill 21 then spends the energy down to 0 and
		// fires one beam, and a further cast with 0 energy asks for 100 and fires nothing.
		cast(p, 21, 1);
		assertEquals(0, vars(p).PlayerEnergy);
		assertEquals(1, count(GoeBeamEntity.class));
		cast(p, 21, 1);
		assertTrue(said("Not enough energy! §7Need 100"));
		assertEquals(1, count(GoeBeamEntity.class));
	}

	@Test
	void rakiLuckTouchStealsFromTheNearestFoe() {
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_RAKI_RAKI.get());
		cast(p, 21, 1);
		assertTrue(said("No luck to steal nearby!"));
		// With no mob near, the touch reports no luck. Once a mob stands 4 blocks off, it must
		// lose health and gain one effect while the player gains another.
		Monster z = mob(EntityType.f_20501_, 4);
		cast(p, 21, 1);
		assertTrue(lost(z) > 0);
		assertTrue(z.m_21023_(MobEffects.f_19590_));
		assertTrue(p.m_21023_(MobEffects.f_19621_));
	}

	@Test
	void rakiJackpotSpinsThenAppliesItsOutcome() {
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_RAKI_RAKI.get());
		cast(p, 23, 1);
		// raki_spin must read 69 plus or minus 1 right after the spin starts. After 75 ticks the
		// key must be gone and raki_last_result present.
		assertEquals(69, p.getPersistentData().m_128451_("raki_spin"), 1);
		cast(p, 23, 1);
		assertTrue(said("Roulette already spinning!"));
		TestGame.ticks(75);
		assertFalse(p.getPersistentData().m_128441_("raki_spin"));
		assertTrue(p.getPersistentData().m_128441_("raki_last_result"));
	}

	@Test
	void soruSoulPocusDrainsTheTargetAndDropsItsSoul() {
		fruit(p, MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get());
		// This test gives p an effect at amplifier 6 for 1000 ticks and casts 28 with 41. The next
		// test gives no effect, casts 28 with 25, and expects no loss and no item.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1000, 6));
		Monster z = mob(EntityType.f_20501_, 5);
		cast(p, 28, 41);
		assertTrue(lost(z) > 0);
		// The first item within 3 blocks of the target must be a SOUL_FRAGMENT; get(0) fails the
		// test if nothing dropped.
		ItemEntity soul = TestGame.level().m_6443_(ItemEntity.class, z.m_20191_().m_82400_(3), e -> true).get(0);
		assertEquals(umpremakeModItems.SOUL_FRAGMENT.get(), soul.m_32055_().m_41720_());
		assertEquals(0, p.getPersistentData().m_128459_("skill"));
	}

	@Test
	void soulPocusFailsOnAFearlessTarget() {
		fruit(p, MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get());
		Monster z = mob(EntityType.f_20501_, 5);
		cast(p, 28, 25);
		assertEquals(0, lost(z));
		assertEquals(0, count(ItemEntity.class));
	}

	@Test
	void soulCreatureEggSpawnsAHomieThatServesItsOwner() {
		ItemStack egg = new ItemStack(umpremakeModItems.SOUL_CREATURE_EGG.get());
		CompoundTag tag = egg.m_41784_();
		tag.m_128359_("creature_type", "STONE_HOMIE");
		tag.m_128347_("soul_power", 3);
		p.m_21008_(InteractionHand.MAIN_HAND, egg);
		// The egg carries creature_type STONE_HOMIE and soul_power 3 in its tag, and is used
		// through the player's game-mode handler as a right-click would.
		p.f_8941_.m_6261_(p, TestGame.level(), egg, InteractionHand.MAIN_HAND);
		var homies = TestGame.level().m_6443_(net.mcreator.minepiece.entity.EntityMiniHollowEntity.class, p.m_20191_().m_82400_(10), e -> true);
		assertEquals(1, homies.size());
		TestGame.ticks(2);
		CompoundTag d = homies.get(0).getPersistentData();
		assertEquals(p.m_20149_(), d.m_128461_("OWNER_UUID"));
		assertEquals(6.5, d.m_128459_("Damage"), 1e-9);
		// After the two ticks the homie must hold p's UUID, Damage 6.5 and ump_lifetime 2.
		assertEquals(2, d.m_128454_("ump_lifetime"));
	}

	@Test
	void soulHomieLeavesAFarmAnimalAlone() {
		ItemStack egg = new ItemStack(umpremakeModItems.SOUL_CREATURE_EGG.get());
		egg.m_41784_().m_128359_("creature_type", "STONE_HOMIE");
		p.m_21008_(InteractionHand.MAIN_HAND, egg);
		p.f_8941_.m_6261_(p, TestGame.level(), egg, InteractionHand.MAIN_HAND);
		// The egg here sets no soul_power; a mob spawns 6.5 blocks away, and after two ticks the
		// homie must still have no target.
		TestGame.spawn(EntityType.f_20557_, 0.5, 64, 6.5);
		TestGame.ticks(2);
		var homie = TestGame.level().m_6443_(net.mcreator.minepiece.entity.EntityMiniHollowEntity.class, p.m_20191_().m_82400_(10), e -> true).get(0);
		assertNull(homie.m_5448_(), "no target among the mobs around");
	}

	@Test
	void phoenixSkillsReachFartherWithBounty() {
		fruit(p, MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get());
		Monster z = mob(EntityType.f_20501_, 5);
		// Two passes share one mob 5 blocks off. At bounty 0 a range of 3 misses, while at 5e8 the
		// 4 damage lands, consistent with 3 * 2.0 = 6 reaching it. The phoenixBountyScale left
		// behind is 2.0 and Range is back to 3.
		for (double bounty : new double[] {0, 5e8}) {
			vars(p).PlayerBounty = bounty;
			p.getPersistentData().m_128347_("skill", 22);
			SkillToriToriPhoenixProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			// Damage and Range are written after the skill step on every pass, so each attack
			// starts from 3.
			p.getPersistentData().m_128347_("Damage", 4);
			p.getPersistentData().m_128347_("Range", 3);
			RangeAttackProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			assertEquals(bounty == 0 ? 0 : 4, lost(z), 1e-4);
		}
		assertEquals(2.0, p.getPersistentData().m_128459_("phoenixBountyScale"), 1e-9);
		assertEquals(3, p.getPersistentData().m_128459_("Range"), 1e-9, "the range is restored after the attack");
	}

	@Test
	void phoenixSkillsThatDoNotScaleKeepTheirRange() {
		fruit(p, MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get());
		vars(p).PlayerBounty = 5e8;
		p.getPersistentData().m_128347_("skill", 22);
		SkillToriToriPhoenixProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		// With skill switched to 24 before the attack, Range stays 3 even though the bounty scale
		// was set by skill 22.
		p.getPersistentData().m_128347_("skill", 24);
		p.getPersistentData().m_128347_("Range", 3);
		RangeAttackProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertEquals(3, p.getPersistentData().m_128459_("Range"), 1e-9);
	}
}
