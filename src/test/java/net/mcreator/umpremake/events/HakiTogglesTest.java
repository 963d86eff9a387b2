/*
 * Drives the haki wheel screen the way a user would: it opens the screen, moves the mouse onto one
 * of nine slots and clicks. The outcome is then read from client-side sync data, from handler
 * state or from punch damage against fresh zombies. Each toggle is gated by an advancement or by
 * the armament level attribute, which the helpers set directly. Effects and the armament level are
 * reset before each test, but toggles persist, so tests that switch a mode on switch it back off.
 */
package net.mcreator.umpremake.events;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.Window;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.HardeningClientData;
import net.mcreator.umpremake.client.gui.HakiRadialScreen;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Armament hardening / emission / internal destruction and the conqueror toggles, picked on the haki wheel. */
class HakiTogglesTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void fresh() {
		p.m_21221_().clear();
		// Resets the armament level attribute to 0 so no gate stays open from a previous test.
		p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(0);
	}

	static void grant(String id) {
		// Looks up the advancement by id and awards each of its criteria, which completes it for
		// the player.
		Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		for (String c : adv.m_138325_())
			p.m_8960_().m_135988_(adv, c);
	}

	/**
	 * Applies the armament effect at the given amplifier and sets the level attribute separately,
	 * since the gates read the level. One tick lets the handlers see both.
	 */
	static void armament(int amplifier, int level) {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), 100000, amplifier));
		p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(level);
		TestGame.ticks(1);
	}

	/** Opens the haki wheel and clicks slot i of 9 (slot 0 at the top, clockwise). */
	static void pick(int i) {
		TestGame.client().m_91152_(new HakiRadialScreen());
		Window w = TestGame.client().m_91268_();
		// Slot 0 sits at -π/2 (straight up on screen) and each slot adds 40°. Slot 4 gives 70°,
		// i.e. about 34 right and 94 down from the centre at radius 100.
		double a = -Math.PI / 2 + 2 * Math.PI * i / 9;
		double gx = w.m_85445_() / 2 + 100 * Math.cos(a), gy = w.m_85446_() / 2 + 100 * Math.sin(a);
		// The GUI-space point is rescaled by the ratio of the window's two sizes before it reaches
		// the mouse handler.
		TestGame.client().f_91067_.m_91561_(0L, gx * w.m_85441_() / w.m_85445_(), gy * w.m_85442_() / w.m_85446_());
		// Button 0 is pressed (action 1) and then released (action 0), a full click on the slot.
		TestGame.client().f_91067_.m_91530_(0L, 0, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 0, 0, 0);
		TestGame.ticks(1);
	}

	/** Damage the player's punch does to a fresh zombie. */
	static float punch() {
		// Spawns a new zombie each time, so every measurement starts from full health, then
		// removes it.
		Monster z = TestGame.spawn(EntityType.f_20501_, p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
		float before = z.m_21223_();
		p.m_5706_(z);
		float dealt = before - z.m_21223_();
		z.m_146870_();
		return dealt;
	}

	@Test
	void hardeningNeedsFullBodyArmamentThenStrengthensPunches() {
		armament(4, 5);
		float plain = punch();
		pick(4);
		// Without the full-body armament advancement the slot does nothing.
		assertFalse(HardeningClientData.isHardeningActive(p.m_20148_()), "no full-body armament advancement yet");
		grant("umpremake:armament/fullbody_armament");
		pick(4);
		assertTrue(HardeningClientData.isHardeningActive(p.m_20148_()), "the sync packet reached the client");
		// Hardening multiplies punch damage by 1.15 over the baseline taken with the same
		// armament.
		assertEquals(plain * 1.15f, punch(), 1e-4);
		p.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
		TestGame.ticks(1);
		assertFalse(HardeningClientData.isHardeningActive(p.m_20148_()), "hardening ends with the armament effect");
	}

	@Test
	void emissionNeedsLevelSevenThenMultipliesDamage() {
		grant("umpremake:armament/emission_awakening");
		armament(1, 6);
		float plain = punch();
		pick(5);
		// Emission is gated at level 7, so level 6 leaves damage at the baseline.
		assertEquals(plain, punch(), 1e-4, "level 6 is refused");
		armament(1, 7);
		pick(5);
		assertEquals(plain * 1.6f, punch(), 1e-4);
		// Toggles emission back off so later tests punch without it.
		pick(5);
	}

	@Test
	void internalDestructionProcsUnlessToggledOff() {
		grant("umpremake:armament/internal_destruction");
		armament(1, 9);
		// Internal destruction starts enabled, so this first pick turns it off.
		pick(6);
		for (int i = 0; i < 20; i++)
			assertNull(witherAfterPunch(), "toggled off: no proc");
		pick(6);
		boolean procced = false;
		// At 30% per punch, 40 misses in a row happen with odds of 0.7^40, about 6e-7.
		for (int i = 0; i < 40 && !procced; i++)
			procced = witherAfterPunch() != null;
		assertTrue(procced, "30% per punch: internal bleeding (wither) shows up");
	}

	static MobEffectInstance witherAfterPunch() {
		Monster z = TestGame.spawn(EntityType.f_20501_, p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
		p.m_5706_(z);
		MobEffectInstance w = z.m_21124_(MobEffects.f_19615_);
		z.m_146870_();
		return w;
	}

	@Test
	void conquerorCoatingSlotNeedsArmamentLevelTenAndTogglesTheServerState() {
		armament(1, 9);
		pick(7);
		// At level 9 the pick is ignored and coating keeps its default, enabled.
		assertTrue(ConquerorCoatingHandler.isCoatingEnabled(p), "locked below level 10");
		armament(1, 10);
		pick(7);
		assertFalse(ConquerorCoatingHandler.isCoatingEnabled(p));
		pick(7);
		assertTrue(ConquerorCoatingHandler.isCoatingEnabled(p));
	}

	@Test
	void conquerorsHakiSlotSuppressesSovereignUntilReenabled() {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 100000, 3));
		pick(8);
		assertNull(p.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()));
		// A higher level (amplifier 5) granted while the toggle is off is still stripped on the
		// next tick.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 100000, 5));
		TestGame.ticks(1);
		assertNull(p.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()), "re-granted effect is stripped while off");
		pick(8);
		// Re-enabling restores the amplifier saved when it was switched off (3), not the later 5.
		assertEquals(3, p.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()).m_19564_(), "the last level comes back");
	}
}
