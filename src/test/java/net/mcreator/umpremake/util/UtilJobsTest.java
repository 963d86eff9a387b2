package net.mcreator.umpremake.util;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SkillGomuGomuProcedure;
import net.mcreator.minepiece.procedures.SkillIndigoProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Shared helpers seen through the skills that use them: the Nika fruit state, Mera ground fire, Domi Reversi and its scheduler. */
class UtilJobsTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	static MinepieceModVariables.PlayerVariables vars() {
		return p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
	}

	@Test
	void eatingTheNikaFruitMarksTheRubberBodyForGood() {
		ItemStack fruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		p.m_21008_(InteractionHand.MAIN_HAND, fruit);
		p.f_8941_.m_6261_(p, TestGame.level(), fruit, InteractionHand.MAIN_HAND);
		TestGame.ticks(20);
		assertTrue(NikaFruitState.has(p));
		assertTrue(NikaFruit.has(p), "still Nika with no fruit equipped");
		assertTrue(TestGame.messages().stream().anyMatch(s -> s.contains("Model: Nika - Obtained!")));
	}

	@Test
	void redHawkLeavesGroundFireThatBurnsWhatStandsInIt() {
		p.m_6027_(300.5, 64, 0.5);
		vars().PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		Advancement grade = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("minepiece:grade_1500_m"));
		for (String c : p.m_8960_().m_135996_(grade).m_8219_())
			p.m_8960_().m_135988_(grade, c);
		Monster victim = TestGame.spawn(EntityType.f_20501_, 300.5, 64, 8.5);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 6000, 1));
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 6000, 0));
		p.getPersistentData().m_128347_("skill", 23);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		for (int i = 0; i < 80 && victim.m_21223_() == victim.m_21233_(); i++)
			TestGame.ticks(1);
		assertTrue(victim.m_21223_() < victim.m_21233_(), "Red Hawk hit");
		Monster bystander = TestGame.spawn(EntityType.f_20501_, victim.m_20185_(), 64, victim.m_20189_());
		victim.m_146870_();
		TestGame.ticks(41);
		assertTrue(bystander.m_21223_() < bystander.m_21233_(), "the ground fire burns");
		bystander.m_146870_();
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		p.m_6027_(0.5, 64, 0.5);
	}

	@Test
	void gearFiveKaminariShattersAndScorchesTheGroundAtItsImpact() {
		p.m_7678_(600.5, 64, 0.5, 0, 0);
		vars().PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 20000, 10));
		Monster z = TestGame.spawn(EntityType.f_20501_, 600.5, 64, 14.5);
		p.getPersistentData().m_128347_("skill", 29);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		for (int i = 0; i < 260; i++) {
			if (z.m_6084_()) {
				Vec3 d = z.m_20191_().m_82399_().m_82546_(p.m_146892_());
				p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
				p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
			}
			TestGame.ticks(1);
		}
		int scorched = 0;
		for (int x = 585; x < 616; x++)
			for (int zz = -15; zz < 30; zz++)
				for (int y = 55; y < 64; y++)
					if (TestGame.level().m_8055_(new BlockPos(x, y, zz)).m_60734_() == Blocks.f_50134_)
						scorched++;
		assertTrue(z.m_21224_(), "struck");
		assertTrue(scorched > 20, "scorched blocks: " + scorched);
		z.m_146870_();
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		p.m_7678_(0.5, 64, 0.5, 0, 0);
	}

	@Test
	void domiReversiTurnsTheCursedFoeIntoADemonBoundToImu() {
		p.m_7678_(400.5, 64, 0.5, 0, 0);
		vars().PlayerSkill1 = 21;
		p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 6000, 10));
		Monster foe = TestGame.spawn(EntityType.f_20501_, 400.5, 64, 6.5);
		p.getPersistentData().m_128347_("skill", 2114);
		p.getPersistentData().m_128347_("cnt1", 0);
		for (int t = 0; t < 64; t++) {
			SkillIndigoProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
		}
		assertTrue(foe.getPersistentData().m_128471_(ImuDomiReversi.BUSY), "cursed");
		TestGame.ticks(60);
		assertTrue(ImuDomiReversi.isBoundDemonOf(foe, p), "re-emerged bound to its caster");
		foe.m_146870_();
		vars().PlayerSkill1 = 0;
		p.m_6027_(0.5, 64, 0.5);
	}
}
