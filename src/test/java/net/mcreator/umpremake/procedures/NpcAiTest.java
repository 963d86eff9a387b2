/*
 * Spawns NPCs from the umpremake mod, gives them a target or an owner, and checks what their own
 * per-tick AI does: effects kept up, skill ids picked, skills learned from an owner, self-removal
 * and a water escape. It also checks the summon item's staged sequence and the player's Imu
 * flight, which follows PlayerSkill1 and the PRESS_SPACE_AIR flag. Each test starts from
 * ProcKit.fresh(), so no entity, effect or NBT key carries over between tests. Time passes only
 * through TestGame.ticks, so every assertion depends on the tick counts given.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.vars;
import static net.mcreator.umpremake.procedures.ProcKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.item.ImuBladeItem;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** NPC AIs ticked by their own entities, the Imu summon and Imu flight. */
class NpcAiTest {
	/**
	 * Replaced before every test, so a test may change the player freely.
	 */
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
	void doflamingoHoldsHisHakiAndPicksAStringSkillAtItsRange() {
		DoflamingoEntity d = TestGame.spawn(umpremakeModEntities.DOFLAMINGO.get(), 0.5, 64, 0.5);
		// The summon test later reads this same flag back as "AI is back on", so the skill choice
		// checked below comes from the entity's own tick code.
		d.m_21557_(true);
		Monster z = mob(EntityType.f_20501_, 10);
		d.m_6710_(z);
		TestGame.ticks(12);
		// Checked with the amplifier, so 4 means a specific level, not just that the effect is
		// present.
		MobEffectInstance sov = d.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
		assertEquals(4, sov.m_19564_());
		double skill = d.getPersistentData().m_128459_("skill");
		assertTrue(skill == 22 || skill == 25, "at 10 blocks he clones or cages, got " + skill);
		// The cooldown key is built from the chosen id, for example "dofla_cd_25" after a cage;
		// the cast leaves a positive cooldown under it.
		assertTrue(d.getPersistentData().m_128459_("dofla_cd_" + (int) skill) > 0);
	}

	@Test
	void doflamingoAtTheSurfaceOfDeepWaterLiftsHimselfOut() {
		// Fills the eight blocks y=56..63 in column x=40 with water, so the spawn point at 63.2
		// sits at the surface of a deep pool.
		for (int y = 56; y < 64; y++)
			TestGame.level().m_7731_(new BlockPos(40, y, 0), Blocks.f_49990_.m_49966_(), 3);
		DoflamingoEntity d = TestGame.spawn(umpremakeModEntities.DOFLAMINGO.get(), 40.5, 63.2, 0.5);
		d.m_21557_(true);
		TestGame.ticks(1);
		double y = d.m_20186_();
		// The column is overwritten before the assertion, so the water is gone for later tests
		// even when the check fails.
		for (int wy = 56; wy < 64; wy++)
			TestGame.level().m_7731_(new BlockPos(40, wy, 0), Blocks.f_50069_.m_49966_(), 3);
		assertTrue(y > 64, "above the surface, not down by the floor: " + y);
	}

	@Test
	void imuNpcKeepsHaloSovereignAndBladeAndPicksAnImuSkill() {
		UmpImuEntity imu = TestGame.spawn(umpremakeModEntities.IMU_NPC.get(), 0.5, 64, 0.5);
		imu.m_21557_(true);
		Monster z = mob(EntityType.f_20501_, 8);
		imu.m_6710_(z);
		TestGame.ticks(7);
		assertTrue(imu.m_21023_(ModMobEffects.IMU_HALO.get()));
		assertEquals(12, imu.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()).m_19564_());
		assertInstanceOf(ImuBladeItem.class, imu.m_21205_().m_41720_());
		double skill = imu.getPersistentData().m_128459_("skill");
		// Nine ids, 2156 to 2164 inclusive, make up the Imu kit; the skill must also be recorded
		// as the last one used.
		assertTrue(skill >= 2156 && skill <= 2164, "an Imu kit skill, got " + skill);
		assertEquals(skill, imu.getPersistentData().m_128459_("imu_last_skill"));
	}

	@Test
	void stringCloneLearnsItsOwnersSkillsAndDiesWithoutAnOwner() {
		StringCloneEntity c = TestGame.spawn(umpremakeModEntities.STRING_CLONE.get(), 2.5, 64, 0.5);
		// The clone finds its owner by this UUID string; the orphan below has none set.
		c.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
		// Forty ticks of SKILL with skill 24 on the player is what the clone copies within two
		// ticks: one learned slot, holding id 24.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 40, 0));
		p.getPersistentData().m_128347_("skill", 24);
		TestGame.ticks(2);
		assertTrue(c.m_6084_());
		assertEquals(1, c.getPersistentData().m_128459_("usable_skill"));
		assertEquals(24, c.getPersistentData().m_128459_("usable_skill1"));
		StringCloneEntity orphan = TestGame.spawn(umpremakeModEntities.STRING_CLONE.get(), 4.5, 64, 0.5);
		TestGame.ticks(1);
		assertTrue(orphan.m_213877_());
	}

	@Test
	void summonImuPlaysTheSequenceThenLeavesImu() {
		ItemStack item = new ItemStack(umpremakeModItems.SUMMON_IMU.get());
		p.m_21008_(InteractionHand.MAIN_HAND, item);
		// Uses the item through the player's game mode, as a real right-click would, rather than
		// calling the item directly.
		p.f_8941_.m_6261_(p, TestGame.level(), item, InteractionHand.MAIN_HAND);
		TestGame.ticks(20);
		assertTrue(count(ImuFxEntity.class) > 0, "the summon circle is drawn");
		TestGame.ticks(160);
		// After 180 ticks in all, exactly one Imu is left, and the effect entities are not counted
		// here.
		assertEquals(1, count(UmpImuEntity.class));
		UmpImuEntity imu = TestGame.level().m_6443_(UmpImuEntity.class, p.m_20191_().m_82400_(300), e -> true).get(0);
		assertFalse(imu.m_21525_(), "its AI is back on");
	}

	@Test
	void imuPlayerFliesOnWingsWhileSpaceIsHeld() {
		vars(p).PlayerSkill1 = 21;
		// High in the air, so the flight check does not meet the ground.
		p.m_6034_(0.5, 200, 0.5);
		p.getPersistentData().m_128379_("PRESS_SPACE_AIR", true);
		TestGame.ticks(3);
		assertTrue(p.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get()));
		assertTrue(ImuWings.isEquipped(p));
		// Clearing the fighting style removes the wings on the next tick, even though the space
		// flag is still set.
		vars(p).PlayerSkill1 = 0;
		TestGame.ticks(1);
		assertFalse(ImuWings.isEquipped(p));
	}

	@Test
	void stringCloneInCombatOnlyCastsSkillsItLearned() {
		StringCloneEntity c = TestGame.spawn(umpremakeModEntities.STRING_CLONE.get(), 2.5, 64, 0.5);
		c.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
		// Five ticks of SKILL with skill 24 is enough for one lesson; skill is zeroed right after,
		// so the clone cannot copy a current skill during the fight.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 5, 0));
		p.getPersistentData().m_128347_("skill", 24);
		TestGame.ticks(1);
		p.getPersistentData().m_128347_("skill", 0);
		Monster z = mob(EntityType.f_20501_, 4);
		z.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10000, 4));
		z.m_6710_(p);
		c.m_6710_(z);
		int casts = 0;
		for (int i = 0; i < 400; i++) {
			// Sampled before the tick: a cast counts only when the clone had no SKILL effect and
			// has one at amplifier 1 one tick later, so a running skill is never counted twice.
			boolean idle = !c.m_21023_(MinepieceModMobEffects.SKILL.get());
			TestGame.ticks(1);
			MobEffectInstance s = c.m_21124_(MinepieceModMobEffects.SKILL.get());
			if (idle && s != null && s.m_19564_() == 1) {
				casts++;
				assertEquals(24, c.getPersistentData().m_128459_("skill"), "a cast picks a learned slot");
			}
		}
		assertTrue(casts > 0);
	}
}
