/*
 * Tests the Nika rework: the skill key packet, gear changes, Gear 4 boosts, and the Snakeman and
 * Red Hawk moves. Before each test the player eats the fruit, gets um_nika_fruit_eaten, and loses
 * the criteria of the 1.5B grade and Gear 4 advancements, so both start locked until grant()
 * awards them. key() sends the packet as the client would and waits two ticks. gear() reads the
 * GEAR amplifier, where 1 is the step the tests call Gear 2, 3 is Gear 4 and 10 is Gear 5.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.procedures.ProcKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SkillGomuGomuProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.network.NikaSkillKeyPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.redhawk.RedHawkArmEntity;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Nika key packet, the dispatcher, the custom gear change and the Gear 4 Snakeman moves. */
class NikaSkillsTest {
	ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void reset() {
		p = fresh();
		fruit(p, umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		p.getPersistentData().m_128379_("um_nika_fruit_eaten", true);
		for (String id : new String[] { "minepiece:grade_1500_m", "umpremake:gear4/unlocked" }) {
			// Clears every criterion the server holds for each of the two advancements, so Gear 4
			// and the bounty grade are locked at the start.
			var adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
			for (String c : p.m_8960_().m_135996_(adv).m_8220_())
				p.m_8960_().m_135998_(adv, c);
		}
	}

	void key(int slot) {
		PacketHandler.sendToServer(new NikaSkillKeyPacket(slot));
		// Two ticks pass before the caller checks the result.
		TestGame.ticks(2);
	}

	int gear() {
		MobEffectInstance g = p.m_21124_(MinepieceModMobEffects.GEAR.get());
		// Returns -1 when there is no GEAR effect, so "no gear" is distinct from amplifier 0.
		return g == null ? -1 : g.m_19564_();
	}

	void grant(String id) {
		var adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		// Awards every criterion of the advancement, which is how the tests unlock Gear 4, Gear 5
		// and the bounty grade.
		for (String c : p.m_8960_().m_135996_(adv).m_8219_())
			p.m_8960_().m_135988_(adv, c);
	}

	@Test
	void gearKeyClimbsGearTwoThenThreeAndGearFourIsLocked() {
		key(25);
		assertEquals(1, gear());
		key(25);
		assertEquals(2, gear());
		// The first two presses climb to amplifiers 1 and 2; the third stays at 2 and reports that
		// Gear 4 is locked.
		key(25);
		assertEquals(2, gear());
		assertTrue(said("Gear 4 is locked"));
	}

	@Test
	void unlockedGearFourAddsItsBoostsAndSneakStepsBackDown() {
		grant("umpremake:gear4/unlocked");
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 2, true, true));
		key(25);
		assertEquals(3, gear());
		// Gear 4 must add the attribute modifier with this fixed UUID plus an effect. Pressing the
		// key while sneaking steps back to amplifier 2 and takes the modifier off.
		assertNotNull(p.m_21051_(Attributes.f_22281_).m_22111_(java.util.UUID.fromString("9b4b6b0a-2f0e-4f3f-8d5f-3a2f6d1c9e40")));
		assertTrue(p.m_21023_(MobEffects.f_19606_));
		p.m_20260_(true);
		key(25);
		p.m_20260_(false);
		assertEquals(2, gear());
		assertNull(p.m_21051_(Attributes.f_22281_).m_22111_(java.util.UUID.fromString("9b4b6b0a-2f0e-4f3f-8d5f-3a2f6d1c9e40")));
	}

	@Test
	void gearFourBoostsGoWhenGearEndsWithoutASneak() {
		grant("umpremake:gear4/unlocked");
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 2, true, true));
		key(25);
		assertEquals(3, gear());
		// Removing GEAR directly, with no sneak press, must after one tick leave armour at 0 and
		// max health at 20.
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(1);
		assertEquals(0, p.m_21230_(), "armour");
		assertEquals(20, p.m_21233_(), "max health");
	}

	@Test
	void gearFiveIsLeftWithTheGearKey() {
		grant("umpremake:awakening/gomu/awakened");
		// 100 ticks pass after the awakened grant before casting. From amplifier 3 the key goes to
		// 10, and a sneaking press returns to 3.
		TestGame.ticks(100);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 3, true, true));
		key(25);
		assertEquals(10, gear());
		p.m_20260_(true);
		key(25);
		p.m_20260_(false);
		assertEquals(3, gear());
	}

	@Test
	void gearKeyDoesNothingWithoutTheFruitOrTheRule() {
		p.getPersistentData().m_128473_("um_nika_fruit_eaten");
		key(25);
		// Without the eaten flag the key does nothing. With the flag back but the rule off it also
		// does nothing, and the rule is restored before asserting.
		assertEquals(-1, gear());
		p.getPersistentData().m_128379_("um_nika_fruit_eaten", true);
		TestGame.command("gamerule umpremake_gomuGomuReworkEnabled false");
		key(25);
		TestGame.command("gamerule umpremake_gomuGomuReworkEnabled true");
		assertEquals(-1, gear());
	}

	@Test
	void gearFourPythonKeyFiresASnakeArm() {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 3, true, true));
		// Slot 21 at amplifier 3 must fire exactly one snake arm.
		key(21);
		assertEquals(1, count(SnakemanArmEntity.class));
	}

	@Test
	void gomuSkillStepRunsKingCobraAndTheBarrageInGearFour() {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 3, true, true));
		p.getPersistentData().m_128347_("skill", 26);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertEquals(1, count(SnakemanArmEntity.class));
		p.getPersistentData().m_128347_("skill", 27);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		// Skill 27 sets g4_barrage to 24, and 12 ticks later it must be under 22. Removing GEAR
		// then resets it to 0 within one tick.
		assertEquals(24, p.getPersistentData().m_128459_("g4_barrage"));
		TestGame.ticks(12);
		assertTrue(p.getPersistentData().m_128459_("g4_barrage") < 22);
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(1);
		assertEquals(0, p.getPersistentData().m_128459_("g4_barrage"), "leaving Gear 4 stops the barrage");
	}

	@Test
	void redHawkNeedsGearTwoAndTheBountyGrade() {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 1, true, true));
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 100, 0));
		p.getPersistentData().m_128347_("skill", 23);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		// At amplifier 1 with no grade, the step prints the requirement and spawns no arm. SKILL
		// and skill 23 are set again before the second step, which after the grant must spawn one
		// arm and set redhawk_on to 1.
		assertTrue(said("Red Hawk requires Gear 2 and 1.5B bounty."));
		assertEquals(0, count(RedHawkArmEntity.class));
		grant("minepiece:grade_1500_m");
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 100, 0));
		p.getPersistentData().m_128347_("skill", 23);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertEquals(1, count(RedHawkArmEntity.class));
		assertEquals(1, p.getPersistentData().m_128459_("redhawk_on"));
	}

	@Test
	void redHawkSlotKeyInGearTwoPutsOutAnArm() {
		grant("minepiece:grade_1500_m");
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 1, true, true));
		// Presses keypad 3 and waits a tick, then runs one Gomu step, which must spawn one arm.
		TestGame.press(GLFW.GLFW_KEY_KP_3);
		TestGame.ticks(1);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertEquals(1, count(RedHawkArmEntity.class));
	}
}
