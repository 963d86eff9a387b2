/*
 * Exercises the Tori Tori Phoenix through the base mod's own entry points: the transform key
 * procedure, SkillToriToriPhoenixProcedure with a slot stored in "skill", and damage dealt to the
 * player. Before each test the player gets the fruit, 5000 energy, full health and the
 * grade_1500_m advancement. After each test the form is exited, FORM is zeroed, the cooldown,
 * skill, flare variant and heal ticks are cleared, and monsters and PhoenixAbilityEntity instances
 * inside a box around the origin are removed. Tests follow OrderAnnotation order, and the death
 * test is given Integer.MAX_VALUE so it runs after the rest, since it ends with the player dead.
 * hold mimics the base mod calling the skill procedure once per tick until the skill clears.
 */
package net.mcreator.umpremake.phoenix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure;
import net.mcreator.minepiece.procedures.SkillToriToriPhoenixProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.phoenix.client.PhoenixClientState;
import net.mcreator.umpremake.procedures.PhoenixBountyProcedure;
import net.mcreator.umpremake.procedures.PhoenixFlareProjectileProcedure;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Tori Tori Phoenix: the full form from the transform key, its skills, the auto-rebirth, and the Phoenix Flare outside it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhoenixTest {
	private ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void phoenixUser() {
		p = TestGame.player();
		MinepieceModVariables.PlayerVariables v = TestGame.vars(p);
		v.PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get());
		v.PlayerEnergy = 5000;
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		p.m_21153_(p.m_21233_());
		// f_19802_ is zeroed here and again before the second hit in the death test.
		p.f_19802_ = 0;
		grade(true);
	}

	@AfterEach
	void back() {
		PhoenixForm.exit(p);
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(0);
		p.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
		p.getPersistentData().m_128347_("skill", 0);
		PhoenixFlareProjectileProcedure.clearVariant(p);
		PhoenixBountyProcedure.setHealTicks(p, 0);
		// Only entities inside x and z from -100 to 100 and y from 0 to 300 are removed; anything
		// spawned outside that box stays.
		for (Entity e : TestGame.level().m_6443_(Entity.class, new AABB(-100, 0, -100, 100, 300, 100), e -> e instanceof Monster || e instanceof PhoenixAbilityEntity))
			e.m_146870_();
		TestGame.ticks(2);
	}

	private void grade(boolean on) {
		// Looks the advancement up by id and awards or revokes its "granted" criterion, so a test
		// can toggle the bounty grade.
		var adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("minepiece:grade_1500_m"));
		if (on)
			p.m_8960_().m_135988_(adv, "granted");
		else
			p.m_8960_().m_135998_(adv, "granted");
	}

	/** The base mod's transform key. */
	private void transformKey() {
		KeyTransformOnKeyPressedProcedure.execute(p.m_9236_(), p);
	}

	/** The base mod's skill key: the slot in "skill" and one call of the fruit's skill procedure (it calls it every tick while held). */
	private void skill(int slot) {
		p.getPersistentData().m_128347_("skill", slot);
		SkillToriToriPhoenixProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
	}

	private void fullForm() {
		// The first press is the base transform and the second enters the full phoenix; three
		// ticks let the form take hold before isFull is checked.
		transformKey();
		transformKey();
		TestGame.ticks(3);
		assertTrue(PhoenixForm.isFull(p));
	}

	private static Monster zombie(double x, double z, double hp) {
		Monster m = TestGame.spawn(EntityType.f_20501_, x, 64, z);
		// Both the max health attribute and the current health are set to hp, so a zombie built
		// with 200 starts at 200 of 200.
		m.m_21051_(Attributes.f_22276_).m_22100_(hp);
		m.m_21153_((float) hp);
		return m;
	}

	/** Particles of the phoenix particle providers alive on the client. */
	@SuppressWarnings("unchecked")
	private static long phoenixParticles() {
		try {
			java.lang.reflect.Field live = net.minecraft.client.particle.ParticleEngine.class.getDeclaredField("f_107289_");
			live.setAccessible(true);
			// Flattens every value collection of the map and counts objects whose class is nested
			// inside PhoenixParticleProviders.
			return ((java.util.Map<Object, java.util.Collection<Object>>) live.get(TestGame.client().f_91061_)).values().stream().flatMap(java.util.Collection::stream)
					.filter(x -> x.getClass().getEnclosingClass() == net.mcreator.umpremake.phoenix.client.PhoenixParticleProviders.class).count();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<PhoenixFormEntity> bodies() {
		// Searches 32 blocks around the player for bodies that are not removed and whose owner is
		// this player.
		return TestGame.level().m_6443_(PhoenixFormEntity.class, p.m_20191_().m_82400_(32), e -> !e.m_213877_() && e.getOwner() == p);
	}

	@Test
	void secondTransformPressBecomesTheFullPhoenix() {
		transformKey();
		assertEquals(1, PhoenixForm.minePieceForm(p), "the first press is the base mod's transform");
		assertFalse(PhoenixForm.isFull(p));
		transformKey();
		TestGame.ticks(3);
		assertTrue(PhoenixForm.isFull(p));
		assertEquals(1, bodies().size(), "one phoenix body follows the player");
		assertTrue(p.m_20145_() && p.m_150110_().f_35936_);
		assertNotNull(p.m_21124_(MobEffects.f_19607_), "the body keeps the owner from burning");
		assertTrue(PhoenixClientState.isFull(p.m_20148_()));
		assertTrue(phoenixParticles() > 0, "the transform burst shows the phoenix's own particles");
		assertEquals(CameraType.THIRD_PERSON_BACK, TestGame.client().f_91066_.m_92176_(), "the client watches the bird from behind");
		assertTrue(TestGame.client().f_91063_.m_109153_().m_90583_().m_82554_(TestGame.client().f_91074_.m_146892_()) > 4.5, "and pulls the camera back");
		// A third press must leave the full form and also set FORM back to 0, removing the body
		// and restoring first-person view.
		transformKey();
		TestGame.ticks(2);
		assertFalse(PhoenixForm.isFull(p));
		assertEquals(0, PhoenixForm.minePieceForm(p), "leaving the phoenix also untransforms");
		assertTrue(bodies().isEmpty());
		assertFalse(p.m_20145_() || p.m_150110_().f_35936_);
		assertEquals(CameraType.FIRST_PERSON, TestGame.client().f_91066_.m_92176_());
	}

	@Test
	void fullFormNeedsTheBountyGrade() {
		grade(false);
		transformKey();
		transformKey();
		assertFalse(PhoenixForm.isFull(p));
		assertEquals("§cThe full phoenix sleeps: reach a 1,500,000,000 bounty to unlock it.", TestGame.messages().get(TestGame.messages().size() - 1));
	}

	@Test
	void fullFormBurnsOutAfterThreeMinutes() {
		fullForm();
		// fullForm already ran 3 ticks, so the form is still on 3 + D - 10 ticks after the second
		// press and off by D + 3, where D is FORM_DURATION_TICKS.
		TestGame.ticks(PhoenixForm.FORM_DURATION_TICKS - 10);
		assertTrue(PhoenixForm.isFull(p));
		TestGame.ticks(10);
		assertFalse(PhoenixForm.isFull(p));
		assertTrue(TestGame.messages().contains("§6The phoenix form burns out after three minutes."));
	}

	@Test
	void endingTheTransformMidAirLeavesSlowFalling() {
		fullForm();
		// The player is lifted to y 80 and FORM is zeroed directly, so the form ends in mid-air
		// and slow falling must follow.
		p.m_6021_(0.5, 80, 0.5);
		TestGame.ticks(1);
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(0);
		TestGame.ticks(1);
		assertFalse(PhoenixForm.isFull(p));
		assertNotNull(p.m_21124_(MobEffects.f_19591_));
	}

	@Test
	void spiritVolleyCrashesIntoTheTarget() {
		fullForm();
		Monster z = zombie(0.5, 12.5, 200);
		z.m_21557_(true);
		skill(21);
		// Right after slot 21 there must be nine ability entities within 8 blocks, and "skill"
		// must already be back at 0.
		assertEquals(9, TestGame.level().m_6443_(PhoenixAbilityEntity.class, p.m_20191_().m_82400_(8), e -> true).size());
		assertEquals(0, p.getPersistentData().m_128459_("skill"), "the base skill is replaced");
		TestGame.ticks(120);
		// After 120 ticks the zombie must have lost at least 32 health, two spirits' worth at 16
		// each.
		assertTrue(z.m_21223_() <= 200 - 16 * 2, "spirits of 16 each: " + z.m_21223_());
	}

	@Test
	void blinkTeleportsForwardBurningThePath() {
		fullForm();
		Monster z = zombie(0.5, 8.5, 200);
		skill(25);
		// The zombie stands at z 8.5 on the path, and the player must land beyond z 15.
		assertTrue(p.m_20189_() > 15, "blinked to " + p.m_20189_());
		assertTrue(z.m_21223_() < 200 && z.m_20094_() > 0);
	}

	@Test
	void rebirthRestoresTheCaster() {
		fullForm();
		// Health 4 plus the f_19614_ effect; slot 29 and 40 ticks must bring full health, remove
		// f_19614_ and add f_19605_.
		p.m_21153_(4);
		p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19614_, 400));
		skill(29);
		TestGame.ticks(40);
		assertEquals(p.m_21233_(), p.m_21223_());
		assertNull(p.m_21124_(MobEffects.f_19614_), "cleansed");
		assertNotNull(p.m_21124_(MobEffects.f_19605_));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void deathInFormIsRebornForPpButNotOnCooldown() {
		fullForm();
		double pp = TestGame.vars(p).PlayerEnergy;
		Monster z = zombie(2.5, 0.5, 20);
		// A 100-damage hit would kill, but the player must survive in full form, with energy spent
		// and COOLDOWN_TIME applied.
		p.m_6469_(p.m_269291_().m_269333_(z), 100);
		z.m_146870_();
		assertTrue(p.m_6084_());
		assertTrue(PhoenixForm.isFull(p));
		assertTrue(TestGame.vars(p).PlayerEnergy < pp);
		assertNotNull(p.m_21124_(MinepieceModMobEffects.COOLDOWN_TIME.get()));
		TestGame.ticks(40);
		assertEquals(p.m_21233_(), p.m_21223_(), "and the rebirth heals");
		// At 85 ticks after the first death the cooldown is still on, so the second 100-damage hit
		// must get through.
		TestGame.ticks(45);
		p.f_19802_ = 0;
		p.m_6469_(p.m_269291_().m_269333_(zombie(2.5, 0.5, 20)), 100);
		assertTrue(p.m_21224_(), "the cooldown lets the second death through");
		assertFalse(PhoenixForm.isFull(p));
	}

	@Test
	void bountyScalesTheTerrainBreakOfAPhoenixSkillAndPutsItBack() {
		TestGame.vars(p).PlayerBounty = 500_000_000; // scale 2
		skill(23);
		// The bounty is reset before the break, so the doubling must come from what slot 23
		// stored, turning range 2 and damage 1 into 4 and 2.
		TestGame.vars(p).PlayerBounty = 0;
		p.getPersistentData().m_128347_("BlockRange", 2);
		p.getPersistentData().m_128347_("BlockDamage", 1);
		BlockDestroyAllDirectionProcedure.execute(p.m_9236_(), -300.5, 40.5, -300.5, p);
		assertTrue(TestGame.level().m_8055_(new BlockPos(-304, 40, -301)).m_60795_(), "stone 3 blocks off breaks at range 4 and damage 2");
		// After the break the stored values read 2 and 1 again.
		assertEquals(2, p.getPersistentData().m_128459_("BlockRange"));
		assertEquals(1, p.getPersistentData().m_128459_("BlockDamage"));
	}

	@Test
	void phoenixFlareOutsideTheFormHealsAround() {
		p.m_21051_(Attributes.f_22276_).m_22100_(40);
		p.m_21153_(6);
		skill(26);
		// The first call plus the calls hold makes must total 101, and health must rise from 6 to
		// 26 in ten heals of 2 within the 40 max health.
		int calls = 1 + hold(200);
		assertEquals(6 + 10 * 2, p.m_21223_(), 1e-3, "ten heals of 2");
		assertEquals(101, calls, "the flare ends after 100 ticks");
		// Max health goes back to 20 for later tests.
		p.m_21051_(Attributes.f_22276_).m_22100_(20);
	}

	@Test
	void phoenixFlareInTheBirdFormFiresAFireballThatLeavesAZone() {
		// A single press gives the base transform only, which is what makes slot 26 fire a
		// fireball instead of healing.
		transformKey();
		Monster z = zombie(0.5, 10.5, 200);
		z.m_21557_(true);
		skill(26);
		hold(10);
		assertTrue(z.m_21223_() <= 200 - 16, "the fireball bursts on it: " + z.m_21223_());
		float hit = z.m_21223_();
		int calls = hold(200);
		// The burning zone must take at least 20 more health after the fireball hit, and the skill
		// must clear in fewer than 110 calls.
		assertTrue(z.m_21223_() <= hit - 4 * 5, "the burning zone keeps hurting: " + z.m_21223_());
		assertTrue(calls < 110, "and dies out");
	}

	/** The base mod keeps calling the skill procedure every tick while the skill is on; returns the calls made. */
	private int hold(int max) {
		// Stops when the "skill" tag reads 0 or max calls are reached; each call is followed by
		// one game tick, and the count is returned.
		int n = 0;
		while (n < max && p.getPersistentData().m_128459_("skill") != 0) {
			SkillToriToriPhoenixProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
			n++;
		}
		return n;
	}
}
