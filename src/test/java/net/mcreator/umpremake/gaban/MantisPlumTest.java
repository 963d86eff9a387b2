package net.mcreator.umpremake.gaban;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SkillIndigoProcedure;
import net.mcreator.umpremake.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Gaban's Mantis Plum: a spectral mantis rises behind the axe wielder, strikes ahead with them, then fades. */
class MantisPlumTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	/** Runs the base mod's skill step once a tick, as it does while the technique is cast. */
	static void cast(ServerPlayer p, int ticks) {
		for (int i = 0; i < ticks; i++) {
			SkillIndigoProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
		}
	}

	@Test
	void mantisRisesBehindStrikesAheadAndFades() {
		ServerPlayer p = TestGame.player();
		p.m_146922_(0);
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(MinepieceModItems.BIG_AXE.get()));
		LivingEntity cow = TestGame.spawn(EntityType.f_20557_, p.m_20185_(), p.m_20186_(), p.m_20189_() + 2.5);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 200, 0));
		p.getPersistentData().m_128347_("skill", 2205);
		cast(p, 3);
		var mantis = TestGame.level().m_6443_(GabanMantisEntity.class, p.m_20191_().m_82400_(8), m -> true);
		assertEquals(1, mantis.size());
		assertTrue(mantis.get(0).m_20189_() < p.m_20189_() - 1, "behind the player");
		cast(p, 35);
		assertTrue(cow.m_21223_() < cow.m_21233_() || !cow.m_6084_(), "the strikes land ahead");
		p.getPersistentData().m_128347_("skill", 0);
		TestGame.ticks(220);
		assertFalse(mantis.get(0).m_6084_(), "the mantis is gone");
	}

	@Test
	void withoutAnAxeThereIsNoMantis() {
		ServerPlayer p = TestGame.player();
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 200, 0));
		p.getPersistentData().m_128347_("skill", 2205);
		cast(p, 3);
		assertEquals("§cGaban techniques require an axe in hand!", TestGame.messages().get(TestGame.messages().size() - 1));
		assertEquals(0, TestGame.level().m_6443_(GabanMantisEntity.class, p.m_20191_().m_82400_(8), m -> m.m_6084_()).size());
	}
}
