/*
 * Checks that skill visuals reach the client by counting Fx instances in the client's particle
 * engine after a server-side trigger. The triggers are a Kaido whose FORM is set to 1, skill ids
 * 556 and 1458 started through casting, and the KING_OF_HELL and DIABLE_JAMBE_EFFECT effects. Each
 * test starts from a settled player. After each test, stop clears the skill id, removes the three
 * effects, turns VX_SANJI back on and waits 40 ticks before the next test counts again.
 */
package net.mcreator.umpremake.kaidovfx;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.kaidovfx.client.Fx;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Skill VFX: the server cue generators for Kaido, Mihawk, Garp, Sanji and Zoro, sent as packets and drawn as Fx particles on the client. */
class KaidoVfxTest {
	/**
	 * Replaced before every test with TestGame.player(), so no test relies on the value a previous
	 * test left.
	 */
	private ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void settle() {
		p = TestGame.player();
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		// The 40 ticks let the game run past the reset before any test takes its first count.
		TestGame.ticks(40);
	}

	@AfterEach
	void stop() {
		p.getPersistentData().m_128347_("skill", 0);
		p.m_21195_(MinepieceModMobEffects.SKILL.get());
		p.m_21195_(MinepieceModMobEffects.DIABLE_JAMBE_EFFECT.get());
		p.m_21195_(MinepieceModMobEffects.KING_OF_HELL.get());
		MpvConfig.VX_SANJI.set(true);
		// VX_SANJI goes back to true even when the Sanji test fails between its two set calls, so
		// later tests see the default.
		TestGame.ticks(40);
	}

	/** Fx particles alive in the client's particle engine. */
	@SuppressWarnings("unchecked")
	static int fx() {
		try {
			ParticleEngine pe = TestGame.client().f_91061_;
			// Two fields are read by reflection: the collection behind "fresh" is counted
			// directly, and the map behind "live" has each of its value collections counted, so
			// the total spans both.
			Field live = ParticleEngine.class.getDeclaredField("f_107289_"), fresh = ParticleEngine.class.getDeclaredField("f_107291_");
			live.setAccessible(true);
			fresh.setAccessible(true);
			long n = ((Collection<Object>) fresh.get(pe)).stream().filter(x -> x instanceof Fx).count();
			for (Collection<Object> q : ((Map<Object, Collection<Object>>) live.get(pe)).values())
				n += q.stream().filter(x -> x instanceof Fx).count();
			// The long total is narrowed to int; a count from one test stays far below the int
			// range.
			return (int) n;
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible field fails the test loudly instead of reporting zero
			// particles.
			throw new IllegalStateException(e);
		}
	}

	/** A skill the base mod is running: its id in "skill" and the SKILL effect on. */
	static void casting(LivingEntity e, int skill) {
		// The id is stored as a double under "skill", and SKILL is applied for 200 ticks; both are
		// set so code that checks either one sees a running skill.
		e.getPersistentData().m_128347_("skill", skill);
		e.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 200, 0));
	}

	@Test
	void kaidoTransformsAndGlows() {
		KaidouEntity k = TestGame.spawn(MinepieceModEntities.KAIDOU.get(), 0.5, 64, 8.5);
		TestGame.ticks(10);
		// A zero count here makes the later positive count attributable to the FORM change alone.
		assertEquals(0, fx(), "an untransformed Kaido sends nothing");
		// Sets the base value of FORM to 1, and three ticks are then enough for particles to
		// appear.
		k.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(1);
		TestGame.ticks(3);
		assertTrue(fx() > 0);
		// The Kaido is removed here so it cannot keep sending particles into later tests.
		k.m_146870_();
	}

	@Test
	void mihawkSwordChargeShows() {
		casting(p, 556);
		TestGame.ticks(5);
		assertTrue(fx() > 0);
	}

	@Test
	void garpChargeShows() {
		casting(p, 1458);
		TestGame.ticks(5);
		assertTrue(fx() > 0);
	}

	@Test
	void zoroKingOfHellAuraShows() {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.KING_OF_HELL.get(), 200, 0));
		TestGame.ticks(4);
		assertTrue(fx() > 0);
	}

	@Test
	void sanjiDiableJambeFollowsItsToggle() {
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.DIABLE_JAMBE_EFFECT.get(), 200, 0));
		// The toggle is turned off after the effect is already on, so the zero count shows the
		// setting is read while the effect runs, not only when it starts.
		MpvConfig.VX_SANJI.set(false);
		TestGame.ticks(6);
		assertEquals(0, fx(), "Sanji effects switched off");
		// Re-enabling the toggle without reapplying the effect must bring particles back within 4
		// ticks.
		MpvConfig.VX_SANJI.set(true);
		TestGame.ticks(4);
		assertTrue(fx() > 0);
	}
}
