/*
 * Checks helpers through the skills that use them, on one player shared by every test. Because
 * that player is set only in the BeforeAll step, with no per-test reset, each test works at its
 * own x (300, 400 or 500) and puts back position and some of the state it set. The Red Hawk test
 * waits for a hit, then checks that ground fire hurts a new zombie standing in the same spot. The
 * two Domi Reversi tests call SkillIndigoProcedure by hand each tick and read ImuDomiReversi's
 * BUSY flag and bound-demon check, the second across a simulated save and reload.
 */
package net.mcreator.umpremake.util;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SkillGomuGomuProcedure;
import net.mcreator.minepiece.procedures.SkillIndigoProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Shared helpers seen through the skills that use them: Mera ground fire and Domi Reversi with its scheduler (the Nika fruit state is in PlayerEventsTest, the ground scorch in Gear5SkillsTest). */
class UtilJobsTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@Test
	void redHawkLeavesGroundFireThatBurnsWhatStandsInIt() {
		p.m_6027_(300.5, 64, 0.5);
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		Advancement grade = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("minepiece:grade_1500_m"));
		for (String c : p.m_8960_().m_135996_(grade).m_8219_())
			p.m_8960_().m_135988_(grade, c);
		Monster victim = TestGame.spawn(EntityType.f_20501_, 300.5, 64, 8.5);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 6000, 1));
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 6000, 0));
		// Skill 23 is set in persistent data and the step is called once by hand, and the ticks
		// that follow carry the rest.
		p.getPersistentData().m_128347_("skill", 23);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		// The loop ticks one at a time, for at most 80 ticks, and stops at the first tick the
		// victim is below full health, so the fire check starts right after the hit.
		for (int i = 0; i < 80 && victim.m_21223_() == victim.m_21233_(); i++)
			TestGame.ticks(1);
		assertTrue(victim.m_21223_() < victim.m_21233_(), "Red Hawk hit");
		// The bystander appears where the victim stood and the victim is removed, so over the next
		// 41 ticks only what was left on the ground there can hurt the bystander.
		Monster bystander = TestGame.spawn(EntityType.f_20501_, victim.m_20185_(), 64, victim.m_20189_());
		victim.m_146870_();
		TestGame.ticks(41);
		assertTrue(bystander.m_21223_() < bystander.m_21233_(), "the ground fire burns");
		bystander.m_146870_();
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		p.m_6027_(0.5, 64, 0.5);
	}

	/** Sets Imu's Domi Reversi up at x, with a zombie 6 blocks ahead of the caster as its foe. */
	private Monster readyDomiReversiAt(double x) {
		p.m_7678_(x, 64, 0.5, 0, 0);
		TestGame.vars(p).PlayerSkill1 = 21;
		p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 6000, 10));
		Monster foe = TestGame.spawn(EntityType.f_20501_, x, 64, 6.5);
		p.getPersistentData().m_128347_("skill", 2114);
		// cnt1 is reset because the shared player keeps its persistent data from earlier tests.
		p.getPersistentData().m_128347_("cnt1", 0);
		return foe;
	}

	@Test
	void domiReversiTurnsTheCursedFoeIntoADemonBoundToImu() {
		Monster foe = readyDomiReversiAt(400.5);
		// This runs 64 rounds of one skill step plus one world tick, after which the foe must
		// carry BUSY. The 60 further ticks, with no skill steps, then let it re-emerge bound to p.
		for (int t = 0; t < 64; t++) {
			SkillIndigoProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
		}
		assertTrue(foe.getPersistentData().m_128471_(ImuDomiReversi.BUSY), "cursed");
		TestGame.ticks(60);
		assertTrue(ImuDomiReversi.isBoundDemonOf(foe, p), "re-emerged bound to its caster");
		foe.m_146870_();
		TestGame.vars(p).PlayerSkill1 = 0;
		p.m_6027_(0.5, 64, 0.5);
	}

	@Test
	void aFoeSavedWhileSinkingLoadsAgainWhole() {
		Monster foe = readyDomiReversiAt(500.5);
		// The loop stops as soon as BUSY appears, after at most 64 rounds, so the 20 ticks that
		// follow fall inside the sinking.
		for (int t = 0; t < 64 && !foe.getPersistentData().m_128471_(ImuDomiReversi.BUSY); t++) {
			SkillIndigoProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
		}
		TestGame.ticks(20);
		// The foe must be below y 63, under the ground level of 64 it started on.
		assertTrue(foe.m_20147_() && foe.m_21525_() && foe.m_20145_() && foe.m_20186_() < 63, "sunk, held and hidden");
		// Its chunk is saved and unloaded now; later the zombie loads again from that save.
		Monster loaded = EntityType.f_20501_.m_20615_(TestGame.level());
		for (String k : foe.getPersistentData().m_128431_())
			loaded.getPersistentData().m_128365_(k, foe.getPersistentData().m_128423_(k).m_6426_());
		loaded.m_20331_(true);
		loaded.m_21557_(true);
		loaded.m_6842_(true);
		loaded.m_6027_(foe.m_20185_(), foe.m_20186_(), foe.m_20189_());
		// The original is removed before the copy is added, so only one zombie carries this data.
		foe.m_146870_();
		TestGame.level().m_7967_(loaded);
		// This is checked right after m_7967_ with no tick in between, so the release must happen
		// as the entity joins the level.
		assertFalse(loaded.m_20147_() || loaded.m_21525_() || loaded.m_20145_() || loaded.getPersistentData().m_128471_(ImuDomiReversi.BUSY), "free again");
		assertEquals(64, loaded.m_20186_(), 1e-6, "back on the ground");
		loaded.m_146870_();
		TestGame.vars(p).PlayerSkill1 = 0;
		p.m_6027_(0.5, 64, 0.5);
	}
}
