/*
 * Exercises the snakepunch command and the knockback rule for a Gear 4 caster through TestGame's
 * shared player, in @Order. The first test casts at a cow 14 blocks ahead and waits for the arm to
 * come back. The second sets the effects and the skill tag by hand, then compares motion after a
 * knockback call with skill at 21 and at 0.
 */
package net.mcreator.umpremake.snakeman;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.umpremake.TestGame;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** /snakepunch: a Gear 4 Snakeman arm flies out, strikes the mob ahead and comes back; the caster holds firm meanwhile. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SnakePunchTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@Test
	@Order(1)
	void pythonArmStrikesTheMobAheadAndRetracts() {
		ServerPlayer p = TestGame.player();
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		TestGame.ticks(1);
		// The cow is put 14 blocks along +z, the direction the player faces with both angles set
		// to 0.
		var cow = TestGame.spawn(EntityType.f_20557_, p.m_20185_(), p.m_20186_(), p.m_20189_() + 14);
		cow.m_21557_(true);
		// The arm's zig-zag is random and now and then dips under the mob, so up to three shots are fired.
		for (int shot = 0; shot < 3 && cow.m_21223_() == cow.m_21233_(); shot++) {
			assertEquals(1, TestGame.command("snakepunch python left"));
			var arms = TestGame.level().m_6443_(SnakemanArmEntity.class, p.m_20191_().m_82400_(10), a -> true);
			assertEquals(1, arms.size());
			// 300 ticks must cover the arm's trip out and back, since the arm is expected to be
			// gone afterwards.
			TestGame.ticks(300);
			assertFalse(arms.get(0).m_6084_(), "the arm is gone once it has come back");
		}
		// A dead cow also counts as struck.
		assertTrue(cow.m_21223_() < cow.m_21233_() || !cow.m_6084_(), "the cow was struck");
	}

	@Test
	@Order(2)
	void aGearFourCasterIsNotKnockedBackMidPunch() {
		ServerPlayer p = TestGame.player();
		// Zeroing the vector first means the squared length afterwards measures only the knockback
		// call.
		p.m_20256_(Vec3.f_82478_);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 200, 3));
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 200, 0));
		p.getPersistentData().m_128347_("skill", 21);
		p.m_147240_(1.0, 1, 0);
		assertEquals(0, p.m_20184_().m_82556_(), 1e-9, "Python in progress: no knockback");
		p.getPersistentData().m_128347_("skill", 0);
		p.m_147240_(1.0, 1, 0);
		assertTrue(p.m_20184_().m_82556_() > 0);
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		p.m_21195_(MinepieceModMobEffects.SKILL.get());
		p.m_20256_(Vec3.f_82478_);
	}
}
