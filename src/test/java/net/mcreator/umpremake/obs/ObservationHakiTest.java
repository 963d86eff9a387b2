/*
 * Tests Observation Haki from start to finish with a shared server player and a client. Before
 * each test, reset returns the player to level 0 with no effects, no ADVANCEMENTS criteria, dodge
 * charges loaded from an empty tag, full health, no messages and no monsters nearby. Tests then
 * set the level with level, grant bounty advancements with grant and tick, so tier advancements
 * are awarded. They act through key presses or direct damage and read back effects, messages,
 * capability values and client-side state. The key handler ignores a repeat press of one key
 * within 100 ms, so tests that press a key twice sleep in between.
 */
package net.mcreator.umpremake.obs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.client.shader.ObservationShaderManager;
import net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity;
import net.mcreator.umpremake.obs.handler.ObservationHakiConfig;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.obs.network.ObservationAdvancementSyncPacket;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Observation Haki: dodge charges, Vision (I), Future Sight (F), dodges (Left Alt, auto, teleport) and the tier progression. */
class ObservationHakiTest {
	/**
	 * Every advancement a test may grant or earn; reset revokes each one, so tiers are worked out
	 * again from scratch.
	 */
	static final String[] ADVANCEMENTS = { "minepiece:grade_30_m", "minepiece:grade_100_m", "minepiece:grade_300_m", "minepiece:grade_500_m",
			"minepiece:grade_1500_m", "umpremake:observation_tier1", "umpremake:observation_tier2", "umpremake:observation_tier3",
			"umpremake:observation_tier4", "umpremake:observation_tier5", "umpremake:observation_entity_detection",
			"umpremake:observation_dodge_unlocked", "umpremake:observation_auto_dodge", "umpremake:observation_teleport_dodge",
			"umpremake:observation_future_sight", "umpremake:future_sight_t1", "umpremake:future_sight_t2", "umpremake:future_sight_t3" };
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void reset() throws InterruptedException {
		level(0);
		// Iterates over a copy because removing effects changes the live collection.
		for (MobEffectInstance e : List.copyOf(p.m_21220_()))
			p.m_21195_(e.m_19544_());
		for (String id : ADVANCEMENTS) {
			Advancement a = p.m_20194_().m_129889_().m_136041_(new ResourceLocation(id));
			// Revokes each criterion listed for the advancement, one at a time.
			for (String c : p.m_8960_().m_135996_(a).m_8220_())
				p.m_8960_().m_135998_(a, c);
		}
		// Loads the capability from an empty tag, the reset point for charges, cooldowns and the
		// future sight tier between tests.
		cap().deserializeNBT(new CompoundTag());
		p.m_21153_(p.m_21233_());
		p.messages.clear();
		// Removes monsters within 50 blocks of the origin so earlier zombies do not affect hits,
		// dodges or slowness checks.
		for (Monster m : TestGame.level().m_6443_(Monster.class, new AABB(-50, 0, -50, 50, 200, 50), e -> true))
			m.m_146870_();
		TestGame.ticks(1);
		Thread.sleep(120); // the key handler ignores presses of one key closer than 100 ms apart
	}

	static void level(int level) {
		p.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(level);
	}

	static void grant(String... ids) {
		for (String id : ids) {
			Advancement a = p.m_20194_().m_129889_().m_136041_(new ResourceLocation(id));
			// Awards each listed criterion, which completes the advancement.
			for (String c : p.m_8960_().m_135996_(a).m_8219_())
				p.m_8960_().m_135988_(a, c);
		}
	}

	static boolean has(String id) {
		return p.m_8960_().m_135996_(p.m_20194_().m_129889_().m_136041_(new ResourceLocation(id))).m_8193_();
	}

	static DodgeChargesCapability cap() {
		// resolve().get() throws if the player lacks the capability, which fails the test at once.
		return p.getCapability(DodgeChargesCapability.CAPABILITY).resolve().get();
	}

	static Monster zombie(double dz) {
		// Places the mob dz blocks along +z from the player, at the same x and height.
		return TestGame.spawn(EntityType.f_20501_, p.m_20185_(), p.m_20186_(), p.m_20189_() + dz);
	}

	@Test
	void dodgeChargesAttachedToPlayerFollowLevelAndReachClient() {
		level(6);
		TestGame.ticks(5);
		// Level 6 gives 3 maximum charges, and after 5 ticks they are full.
		assertEquals(3, cap().getMaxCharges());
		assertEquals(3, cap().getCurrentCharges());
		DodgeChargesCapability client = TestGame.client().f_91074_.getCapability(DodgeChargesCapability.CAPABILITY).resolve().get();
		assertEquals(3, client.getMaxCharges(), "CapabilitySyncMessage carries the charges to the client player");
	}

	@Test
	void spentAutoDodgeRegenTimerReachesTheClientHud() {
		level(5);
		TestGame.ticks(2);
		cap().setAutoDodgeCharges(0);
		// Uses the level 5 regen rate as a fresh cooldown. Five ticks later the client's copy must
		// still read above 390, which only a synced value can do.
		cap().setAutoDodgeRegenCooldown(DodgeChargesCapability.getAutoDodgeRegenRate(5));
		TestGame.ticks(5);
		DodgeChargesCapability client = TestGame.client().f_91074_.getCapability(DodgeChargesCapability.CAPABILITY).resolve().get();
		assertTrue(client.getAutoDodgeRegenCooldown() > 390, "the HUD's regen timer needs the synced cooldown");
	}

	@Test
	void visionKeyTogglesVisionModeAndItsShader() throws InterruptedException {
		level(3);
		grant("minepiece:grade_30_m");
		// 20 ticks let tier 1 be awarded from level 3 and the grade_30_m bounty.
		TestGame.ticks(20);
		assertTrue(has("umpremake:observation_tier1"));
		TestGame.press(GLFW.GLFW_KEY_I);
		TestGame.ticks(1);
		assertTrue(p.m_21023_(ModMobEffects.VISION_MODE.get()));
		assertTrue(TestGame.messages().contains("§e§lVision Mode: ON"));
		assertNotNull(TestGame.client().f_91063_.m_109149_(), "the basic vision post shader is loaded on the client");
		Thread.sleep(120);
		TestGame.press(GLFW.GLFW_KEY_I);
		TestGame.ticks(1);
		assertFalse(p.m_21023_(ModMobEffects.VISION_MODE.get()));
		assertNull(TestGame.client().f_91063_.m_109149_());
	}

	@Test
	void visionNeedsLevelTwoAndTheBountyGrade() throws InterruptedException {
		level(1);
		grant("minepiece:grade_30_m");
		TestGame.press(GLFW.GLFW_KEY_I);
		assertTrue(TestGame.messages().contains("§cVision Mode requires Observation Haki Level 2!"));
		level(2);
		// Revokes the "granted" criterion of grade_30_m, so now the level passes and the bounty
		// check fails.
		p.m_8960_().m_135998_(p.m_20194_().m_129889_().m_136041_(new ResourceLocation("minepiece:grade_30_m")), "granted");
		Thread.sleep(120);
		TestGame.press(GLFW.GLFW_KEY_I);
		assertTrue(TestGame.messages().contains("§cVision Mode requires a Bounty of 30,000+ (grade_30_m)!"));
		assertFalse(p.m_21023_(ModMobEffects.VISION_MODE.get()));
	}

	@Test
	void visionRevealsNearbyMobsOnTheClient() {
		level(4);
		Monster z = zombie(10);
		p.m_7292_(new MobEffectInstance(ModMobEffects.VISION_MODE.get(), Integer.MAX_VALUE, 0, false, false));
		// 12 ticks let the vision effect reach the zombie 10 blocks away.
		TestGame.ticks(12);
		assertTrue(z.f_19811_, "mobs in vision range are drawn without culling");
	}

	@Test
	void futureSightKeyActivatesTierOneSlowsMobsAndStartsCooldown() throws InterruptedException {
		level(10);
		grant("minepiece:grade_1500_m");
		Monster z = zombie(5);
		TestGame.ticks(20);
		assertTrue(has("umpremake:observation_future_sight"));
		TestGame.press(GLFW.GLFW_KEY_F);
		assertTrue(p.m_21023_(ModMobEffects.FUTURE_SIGHT.get()));
		// Future Sight tier 1 puts amplifier 4 on nearby mobs.
		assertEquals(4, z.m_21124_(MobEffects.f_19597_).m_19564_());
		assertTrue(TestGame.messages().contains("§5§lFUTURE SIGHT TIER 1 ACTIVATED"));
		assertTrue(ObservationShaderManager.isShaderActive(), "FutureSightShaderPacket starts the shader on the client");
		Thread.sleep(120);
		TestGame.press(GLFW.GLFW_KEY_F);
		// A second press inside the cooldown reports the time left, which starts with 5.
		assertTrue(TestGame.messages().stream().anyMatch(m -> m.startsWith("§cFuture Sight cooldown: 5")));
	}

	@Test
	void futureSightNeedsLevelTenOrItsAdvancement() {
		level(9);
		TestGame.press(GLFW.GLFW_KEY_F);
		assertTrue(TestGame.messages().contains("§cFuture Sight requires Observation Haki Level 10!"));
		level(10);
		TestGame.press(GLFW.GLFW_KEY_F);
		// At level 10 without the future sight advancement the press is refused, so no effect is
		// applied.
		assertFalse(p.m_21023_(ModMobEffects.FUTURE_SIGHT.get()));
	}

	@Test
	void futureSightNotYetUnlockedLeavesSlownessOn() {
		level(10);
		p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 0));
		TestGame.press(GLFW.GLFW_KEY_F);
		assertTrue(TestGame.messages().contains("§cYou haven't unlocked Future Sight yet! Take damage to unlock it."));
		assertTrue(p.m_21023_(MobEffects.f_19597_), "a refused activation clears no debuff");
	}

	@Test
	void futureSightCutsDamageFromOthers() {
		p.m_7292_(new MobEffectInstance(ModMobEffects.FUTURE_SIGHT.get(), 100, 0, false, false));
		Monster z = zombie(1);
		float before = p.m_21223_();
		// Of 8 damage from the zombie, only 2 reaches the player's health.
		p.m_6469_(p.m_269291_().m_269333_(z), 8);
		assertEquals(before - 2, p.m_21223_(), 0.001);
	}

	@Test
	void futureSightAddsTheCounterBonusToThePlayersHits() {
		level(10);
		grant("minepiece:grade_1500_m");
		TestGame.ticks(20);
		TestGame.press(GLFW.GLFW_KEY_F);
		Mob d = TestGame.dummy(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2, 40);
		// 1 damage plus 5% is 1.05, taken from the dummy's 40.
		p.m_5706_(d);
		assertEquals(40 - 1.05f, d.m_21223_(), 0.001, "the player's 1-damage hit gains the tier 1 counter's 5%");
	}

	@Test
	void dodgeKeyDashesSpendsAChargeAndLeavesAnAfterimage() {
		level(4);
		grant("minepiece:grade_30_m", "minepiece:grade_100_m");
		TestGame.ticks(20);
		assertTrue(has("umpremake:observation_dodge_unlocked"));
		// Vision mode must be on for the dodge key to work, as dodgeKeyDoesNothingWithoutVision
		// shows.
		p.m_7292_(new MobEffectInstance(ModMobEffects.VISION_MODE.get(), Integer.MAX_VALUE, 0, false, false));
		TestGame.ticks(1);
		TestGame.press(GLFW.GLFW_KEY_LEFT_ALT);
		// Level 4 gives two charges, and one dash leaves 1.
		assertEquals(1, cap().getCurrentCharges());
		assertTrue(p.m_21023_(ModMobEffects.DODGE_ACTIVE.get()));
		assertFalse(TestGame.level().m_6443_(AutoDodgeGhostEntity.class, p.m_20191_().m_82400_(30), e -> true).isEmpty());
	}

	@Test
	void dodgeCarriesThroughWithVisionParticlesOff() throws Exception {
		level(4);
		grant("minepiece:grade_30_m", "minepiece:grade_100_m");
		p.m_7292_(new MobEffectInstance(ModMobEffects.VISION_MODE.get(), Integer.MAX_VALUE, 0, false, false));
		TestGame.ticks(20);
		File cfg = new File("config/umpremake_observation_haki.properties");
		cfg.getParentFile().mkdirs();
		// Writes a config that turns vision particles off, then invalidates the cached config so
		// it is read again.
		Files.writeString(cfg.toPath(), "visionParticlesEnabled=false\n");
		ObservationHakiConfig.invalidate();
		double x = p.m_20185_(), z = p.m_20189_();
		TestGame.press(GLFW.GLFW_KEY_LEFT_ALT);
		TestGame.ticks(10);
		double dashed = Math.hypot(p.m_20185_() - x, p.m_20189_() - z);
		// Removes the file and invalidates again before asserting, so a failure does not leave
		// particles off for later tests.
		cfg.delete();
		ObservationHakiConfig.invalidate();
		// The player must cover more than 8 blocks in 10 ticks.
		assertTrue(dashed > 8, "the dash is pushed on every tick of the dodge, not once: " + dashed);
	}

	@Test
	void dodgeKeyDoesNothingWithoutVision() {
		level(4);
		grant("minepiece:grade_30_m", "minepiece:grade_100_m");
		TestGame.ticks(20);
		TestGame.press(GLFW.GLFW_KEY_LEFT_ALT);
		assertEquals(2, cap().getCurrentCharges());
		assertFalse(p.m_21023_(ModMobEffects.DODGE_ACTIVE.get()));
	}

	@Test
	void autoDodgeCancelsAWeakerMobsHit() {
		level(5);
		grant("minepiece:grade_30_m", "minepiece:grade_100_m", "minepiece:grade_300_m");
		TestGame.ticks(20);
		assertTrue(has("umpremake:observation_auto_dodge"));
		Monster z = zombie(1);
		float before = p.m_21223_();
		// false from the hurt call and unchanged health both show the hit was cancelled.
		assertFalse(p.m_6469_(p.m_269291_().m_269333_(z), 6));
		assertEquals(before, p.m_21223_());
		assertFalse(TestGame.level().m_6443_(AutoDodgeGhostEntity.class, p.m_20191_().m_82400_(30), e -> true).isEmpty());
	}

	@Test
	void teleportDodgeMovesBehindTheAttacker() {
		level(10);
		grant("minepiece:grade_500_m");
		TestGame.ticks(20);
		assertTrue(has("umpremake:observation_teleport_dodge"));
		Monster z = zombie(4);
		// Repeats hits up to 80 times until the teleport dodge triggers. Before each hit a timer
		// field is zeroed and health refilled, so every hit is taken anew and the player survives.
		for (int i = 0; i < 80 && !p.m_21023_(ModMobEffects.TELEPORT_DODGE.get()); i++) {
			p.f_19802_ = 0;
			p.m_21153_(p.m_21233_());
			p.m_6469_(p.m_269291_().m_269333_(z), 1);
		}
		assertTrue(p.m_21023_(ModMobEffects.TELEPORT_DODGE.get()));
		// The zombie stands 4 blocks ahead; the player must land 2 blocks short of its z.
		assertEquals(z.m_20189_() - 2, p.m_20189_(), 0.01, "the player lands two blocks behind the zombie's facing");
		// The 400-tick cooldown starts the moment the dodge fires.
		assertEquals(400, cap().getTeleportDodgeCooldown());
	}

	@Test
	void futureSightTierUnlocksFromHitsAtLevelTen() {
		level(10);
		grant("minepiece:grade_1500_m");
		TestGame.ticks(20);
		Monster z = zombie(3);
		// Up to 3000 one-damage hits, each prepared as in the teleport test, until tier 1 unlocks.
		for (int i = 0; i < 3000 && cap().getFutureSightTier() == 0; i++) {
			p.f_19802_ = 0;
			p.m_21153_(p.m_21233_());
			p.m_6469_(p.m_269291_().m_269333_(z), 1);
		}
		assertEquals(1, cap().getFutureSightTier());
		assertTrue(has("umpremake:future_sight_t1"));
	}

	@Test
	void tiersFollowLevelAndGradeAndReachTheClientCache() {
		level(6);
		grant("minepiece:grade_30_m", "minepiece:grade_100_m", "minepiece:grade_300_m", "minepiece:grade_500_m");
		TestGame.ticks(20);
		assertTrue(has("umpremake:observation_tier2"));
		assertFalse(has("umpremake:observation_tier3"), "tier 3 needs level 7");
		level(8);
		TestGame.ticks(20);
		assertTrue(has("umpremake:observation_tier3"));
		assertFalse(has("umpremake:observation_tier4"), "tier 4 also needs a Kaido kill");
		// The sync packet's client cache, keyed by the player's UUID, must show tier 3 as well.
		assertTrue(ObservationAdvancementSyncPacket.getClientCache(p.m_20148_()).tier3);
	}
}
