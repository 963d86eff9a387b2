/*
 * Tests the Ope Ope skills on a fresh player holding that fruit, using two ways of advancing time:
 * ticks() runs the whole game, while ope() calls the base skill step directly, usually through
 * SkillKit.run. Casts begin with SkillKit.start. They are judged by target health, by the player's
 * persistent skill value falling back to 0 when a cast ends, and by the last chat line when a cast
 * is refused. Skills that need the Room rely on the room helper, which checks OpeOpeRoomManager
 * and sends the passive-ability packet. The one test that carves terrain refills it before
 * asserting.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.*;
import static net.mcreator.umpremake.procedures.SkillKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.entity.BulletEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SkillOpeOpeProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.PassiveAbilityPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Ope Ope kit, its Room, the heart crush refusal (the crush itself is in ItemUseTest) and the Ope Ope housekeeping tick. */
class OpeOpeTest {
	@BeforeAll
	static void boot() {
		net.mcreator.umpremake.TestGame.boot();
	}

	@BeforeEach
	void reset() {
		fresh();
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get());
	}

	/** The base mod's per-tick Ope Ope skill step. */
	static void ope() {
		SkillOpeOpeProcedure.execute(level(), player());
	}

	/** Toggles the Room with the passive key (haki wheel slot 0 sends this packet) until it is as wanted. */
	static void room(boolean on) {
		// The helper returns at once when the Room already matches, because the packet toggles it
		// and sending it again would undo the state. It sends one packet, then gives opening 105
		// ticks and closing 2.
		if (OpeOpeRoomManager.hasActiveRoom(player()) == on)
			return;
		PacketHandler.sendToServer(new PassiveAbilityPacket());
		ticks(on ? 105 : 2);
	}

	@Test
	void passiveKeyOpensTheRoomWhichSlowsWhatIsInside() {
		room(false);
		// The mob is placed before the Room opens, 10 blocks out on z, and 21 ticks after opening
		// it must carry both Room effects.
		Mob inside = dummy(0.5, 64, 10.5, 100);
		room(true);
		assertTrue(OpeOpeRoomManager.hasActiveRoom(player()));
		ticks(21);
		assertTrue(inside.m_21023_(MobEffects.f_19597_) && inside.m_21023_(MobEffects.f_19613_), "Room effects on the mob inside");
		room(false);
		assertFalse(OpeOpeRoomManager.hasActiveRoom(player()));
	}

	@Test
	void gammaKnifeStabsTheNearestTargetInsideTheRoom() {
		room(true);
		Mob target = dummy(0.5, 64, 4.5, 500);
		start(25);
		run(40, OpeOpeTest::ope);
		// 350 left out of 500 is exactly 150 damage, and a skill value of 0 afterward shows the
		// cast finished within the 40 steps.
		assertEquals(350, target.m_21223_(), 0.01, "150 internal damage");
		assertEquals(0, player().getPersistentData().m_128459_("skill"));
	}

	@Test
	void gammaKnifeNeedsTheRoom() {
		room(false);
		Mob target = dummy(0.5, 64, 4.5, 500);
		start(25);
		// A single step is enough for the refusal: the skill is cleared at once, the target keeps
		// all 500 health, and the last chat line names the missing Room.
		ope();
		assertEquals(0, player().getPersistentData().m_128459_("skill"));
		assertEquals(500, target.m_21223_(), 0.01);
		assertTrue(messages().get(messages().size() - 1).contains("requires ROOM"));
	}

	@Test
	void scalpelCurtainCutsThroughArmor() {
		room(false);
		Mob target = dummy(0.5, 64, 2.0, 500);
		// Armor 20 would reduce an ordinary hit. With toughness 0, LivingEntity's formula floors
		// the reduction at 20 × 0.2 = 4 points, so 120 would shrink to 120 × (1 − 4/25) = 100.8
		// and leave 399.2. Expecting exactly 380 means the whole 120 got past the armor.
		target.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_).m_22100_(20);
		start(22);
		run(20, OpeOpeTest::ope);
		assertEquals(380, target.m_21223_(), 0.01, "120 armor-piercing damage");
	}

	@Test
	void counterShockDashesAndStunsWhatItHits() {
		room(false);
		Mob target = dummy(0.5, 64, 6.5, 1000);
		start(24);
		run(80, OpeOpeTest::ope);
		assertEquals(0, player().getPersistentData().m_128459_("skill"), "the cast ended");
		// The target stands at z 6.5, so a player z past 2.0 shows movement toward it. Health
		// under 960 means more than 40 damage landed.
		assertTrue(player().m_20189_() > 2.0, "dashed toward the target: " + player().m_20189_());
		assertTrue(target.m_21223_() < 1000 - 40, "shock damage: " + target.m_21223_());
		assertTrue(target.m_21023_(MobEffects.f_19597_) && target.m_21023_(MobEffects.f_19604_));
	}

	@Test
	void tactNeedsTheRoom() {
		room(false);
		start(26);
		ope();
		assertEquals(0, player().getPersistentData().m_128459_("skill"));
		// The Room check happens in the first step, before any carving could start.
		assertTrue(messages().get(messages().size() - 1).contains("TACT requires ROOM"));
	}

	@Test
	void tactExtensionWhileSneakingCarvesABallWithoutGaps() {
		room(true);
		player().m_146922_(90);
		player().m_146926_(10);
		player().m_20260_(true);
		start(28);
		run(9, OpeOpeTest::ope); // the sphere's first four radii, 0 to 3
		player().m_20260_(false);
		double sx = player().getPersistentData().m_128459_("tact_ext_sx");
		// Measured from (sx, 63, 0.5), beside is offset (1, 0, 0), a distance of 1, and diagonal
		// is offset (2, -1, 0), a distance of √5 ≈ 2.24. Diagonal is inside radius 3 but on no
		// axis, so it proves the ball is filled and not just its axes.
		BlockPos beside = BlockPos.m_274561_(sx + 1, 63, 0.5), diagonal = BlockPos.m_274561_(sx + 2, 62, 0.5);
		// Both results are read into locals before the refill below overwrites the blocks.
		boolean besideCarved = level().m_8055_(beside).m_60795_(), diagonalCarved = level().m_8055_(diagonal).m_60795_();
		// The cast is ended with one more step before the terrain is restored, so no later step
		// carves the restored blocks.
		player().getPersistentData().m_128347_("skill", 0);
		ope();
		// This refills an 11-block cube around beside, y 58 to 68, with stone below y 64 and air
		// from 64 up, before the assertions run, so the hole is gone even when an assertion fails.
		for (int x = -5; x <= 5; x++)
			for (int y = -5; y <= 5; y++)
				for (int z = -5; z <= 5; z++)
					level().m_7731_(beside.m_7918_(x, y, z), beside.m_123342_() + y < 64 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
		assertTrue(besideCarved, "one block from the centre");
		assertTrue(diagonalCarved, "inside radius 3, off the axes");
	}

	@Test
	void aHeartOfSomeoneElseCannotBeCrushed() {
		Mob victim = dummy(0.5, 64, 8.5, 100);
		victim.getPersistentData().m_128379_("heart_extracted", true);
		// The extractor id is the player's id plus 1, so the heart is recorded as taken by an
		// entity other than this player.
		victim.getPersistentData().m_128405_("heart_extractor", player().m_19879_() + 1);
		ItemStack heart = new ItemStack(umpremakeModItems.MESS_HEART.get());
		heart.m_41784_().m_128405_("target_entity_id", victim.m_19879_());
		player().m_8061_(EquipmentSlot.MAINHAND, heart);
		player().f_8941_.m_6261_(player(), level(), heart, InteractionHand.MAIN_HAND);
		assertTrue(messages().get(messages().size() - 1).contains("didn't extract"));
		assertTrue(victim.m_6084_());
	}

	@Test
	void roomTurnsAMovingBulletBackAtItsShooter() {
		room(true);
		Mob shooter = dummy(10.5, 64, 6.5, 100);
		BulletEntity bullet = new BulletEntity(MinepieceModEntities.BULLET.get(), level());
		// Moving +z along x 4.5, the bullet's own path never reaches the shooter at x 10.5, so any
		// health the shooter loses within 5 ticks means the Room sent the bullet back.
		bullet.m_6034_(4.5, 65, 6.5);
		bullet.m_20256_(new Vec3(0, 0, 1));
		bullet.m_5602_(shooter);
		level().m_7967_(bullet);
		ticks(5);
		assertTrue(shooter.m_21223_() < 100, "the shooter is hit by its own bullet");
	}

	@Test
	void housekeepingEndsASkillRunningPast200Ticks() {
		player().getPersistentData().m_128347_("skill", 22);
		// A cnt1 of 201 is one past 200. Two ticks later the skill must be 0 and the 400-tick
		// SKILL effect already gone.
		player().getPersistentData().m_128347_("cnt1", 201);
		player().m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 400, 0));
		ticks(2);
		assertEquals(0, player().getPersistentData().m_128459_("skill"));
		assertFalse(player().m_21023_(MinepieceModMobEffects.SKILL.get()));
	}
}
