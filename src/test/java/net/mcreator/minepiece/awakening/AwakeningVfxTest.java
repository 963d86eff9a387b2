/*
 * Drives awakening VFX sessions spawned through AwakeningSkill for a player put into the casting
 * state. It checks their effects on the server side: damage on dummy mobs, ground set aflame, and
 * ending with the owner. It also checks what the client side draws, shows as particles and does to
 * the camera. Drawing is measured by frame() as the growth of the static BufferBuilder.vertexCount
 * over one tick. ClientCopy mirrors a server session into the client level so that client-only
 * effects run. reset() returns the shared player to a fixed spot and undoes what casting() sets
 * before each test.
 */
package net.mcreator.minepiece.awakening;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Awakening VFX sessions: spawned for a casting owner, they hurt enemies, draw, feed particles and camera effects. */
class AwakeningVfxTest {
	/**
	 * The one server player shared by every test, set once in boot(), so each test relies on
	 * reset() to put it back.
	 */
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void reset() {
		// The box reaches 200 blocks each way around the origin so entities left by an earlier
		// test are caught; the filter leaves out only the player.
		for (Entity e : TestGame.level().m_6443_(Entity.class, new AABB(-200, -64, -200, 200, 320, 200), e -> e != p))
			e.m_146870_();
		p.m_6034_(0.5, 64, 0.5);
		p.m_146922_(0);
		p.m_146926_(0);
		p.m_21195_(MinepieceModMobEffects.SKILL.get());
		p.getPersistentData().m_128473_("skill");
		// One tick lets the changes above take hold before the test body runs.
		TestGame.ticks(1);
	}

	/** The base mod's state of a caster mid-skill: a skill slot and the skill lock. */
	static void casting() {
		// Slot 25 together with the SKILL effect is the pair a session reads as its owner casting;
		// sessionEndsWhenTheOwnerStopsCasting shows that lifting the effect alone ends a session
		// on the next tick.
		p.getPersistentData().m_128347_("skill", 25);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 1000, 0, false, false));
	}

	static Mob mob(double x, double z) {
		// Every dummy stands at y 64 with 200 health, the base that the damage thresholds below
		// subtract from.
		return TestGame.dummy(x, 64, z, 200);
	}

	/** Vertices drawn in one frame. */
	static long frame() {
		// The counter only grows, so the difference across one tick is that frame's vertices; the
		// call also advances the game one tick, which later tick counts include.
		long v = BufferBuilder.vertexCount;
		TestGame.ticks(1);
		return BufferBuilder.vertexCount - v;
	}

	/**
	 * What a client receives for a server entity: its own copy in the client level (same type, id and position), ticked
	 * by the client, with the server's synched data values handed over each tick.
	 */
	static final class ClientCopy {
		final Entity server, client;

		ClientCopy(Entity server) {
			this.server = server;
			// The copy is built from the server entity's own type in the client level and given
			// the server's id, so client code that looks entities up by id finds it.
			this.client = server.m_6095_().m_20615_(TestGame.client().f_91073_);
			client.m_20234_(server.m_19879_());
			client.m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		void tick() {
			// The walk stops before Entity itself, so only accessors declared by subclasses are
			// handed over; each static EntityDataAccessor field is a key, read with get(null),
			// whose current server value is written into the copy.
			for (Class<?> c = server.getClass(); c != Entity.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == EntityDataAccessor.class) {
						try {
							f.setAccessible(true);
							EntityDataAccessor a = (EntityDataAccessor) f.get(null);
							client.m_20088_().m_135381_(a, server.m_20088_().m_135370_(a));
						} catch (ReflectiveOperationException e) {
							// A reflective failure becomes unchecked so the test fails instead of
							// ticking a copy with stale data.
							throw new IllegalStateException(e);
						}
					}
			client.m_146867_();
			client.f_19797_++;
			client.m_8119_();
		}

		void ticks(int n) {
			for (int i = 0; i < n; i++) {
				// The server ticks first so the copy receives the values that tick produced before
				// it runs its own tick.
				TestGame.ticks(1);
				tick();
			}
		}
	}

	/** Lets earlier particles run out. */
	static void quiet() {
		// Bounded at 300 ticks so a particle that never dies cannot hang the test; the loop stops
		// as soon as the count reaches zero.
		for (int i = 0; i < 300 && particles() > 0; i++)
			TestGame.ticks(1);
	}

	static int particles() {
		// The count arrives as text and is parsed; a non-numeric string would throw
		// NumberFormatException.
		return Integer.parseInt(TestGame.client().f_91061_.m_107403_());
	}

	@Test
	void meraSunBurnsAndKnocksBackEnemiesIsDrawnAndEndsAtItsLifetime() {
		casting();
		Mob z = mob(4.5, 0.5);
		long before = frame();
		MeraAwakeningVfxEntity sun = AwakeningSkill.spawn(TestGame.level(), AwakeningRegistry.MERA_VFX, p);
		TestGame.ticks(41);
		// Worked bound: four hits of 0.4 * 4 + 1.5 = 3.1 each take 12.4, so after 41 ticks the
		// dummy must sit below 200 - 12.4 + 0.1 = 187.7.
		assertTrue(z.m_21223_() < 200 - 4 * (0.4F * 4 + 1.5F) + 0.1F, "charge pulses and the ignition hurt the zombie");
		assertTrue(z.m_20094_() > 0, "set on fire");
		assertTrue(frame() > before + 100, "the sun is drawn as a mesh");
		// 41 ticks plus the one inside frame() have passed, so this brings the total to LIFETIME +
		// 2 ticks after the spawn, past the lifetime.
		TestGame.ticks(MeraAwakeningVfxEntity.LIFETIME - 40);
		assertTrue(sun.m_213877_());
	}

	@Test
	void meraPulseOnAnAbsorbingEnemyIsSoakedOnce() {
		casting();
		Mob z = mob(4.5, 0.5);
		z.m_7911_(20);
		AwakeningSkill.spawn(TestGame.level(), AwakeningRegistry.MERA_VFX, p);
		TestGame.ticks(7);
		// Health must stay exactly 200 while absorption drops by 0.4 times the caster's base
		// damage: the first pulse lands within 7 ticks and is taken from absorption once, not
		// twice.
		assertEquals(200, z.m_21223_(), 0.001F);
		assertEquals(20 - 0.4F * AwakeningCombat.baseDamage(p), z.m_6103_(), 0.001F, "the first pulse is soaked once");
	}

	static int fires(Vec3 c) {
		int n = 0;
		// Counts cells of one block type in the 27 by 27 layer at y 64 around c, 729 cells in all;
		// more than 5 is read as ground set aflame.
		for (int x = -13; x <= 13; x++)
			for (int z = -13; z <= 13; z++)
				if (TestGame.level().m_8055_(BlockPos.m_274561_(c.f_82479_ + x, 64, c.f_82481_ + z)).m_60713_(Blocks.f_50083_))
					n++;
		return n;
	}

	@Test
	void meraImpactSetsTheGroundAflameOnlyUnderMobGriefing() {
		Vec3 aim = new Vec3(0.5, 64, 30.5);
		for (boolean rule : new boolean[] { false, true }) {
			// Both rule values run in one test, false first, each with a fresh cast; mobGriefing
			// is left true afterwards.
			TestGame.command("gamerule mobGriefing " + rule);
			casting();
			AwakeningSkill.spawn(TestGame.level(), AwakeningRegistry.MERA_VFX, p).setAim(aim);
			// One tick past T_IMPACT so the impact has happened before the cells are counted.
			TestGame.ticks(MeraAwakeningVfxEntity.T_IMPACT + 1);
			assertEquals(rule, fires(aim) > 5, "fire with mobGriefing " + rule);
		}
		// The same 729 cells are overwritten with one block state so later tests do not meet what
		// the impact left.
		for (int x = -13; x <= 13; x++)
			for (int z = -13; z <= 13; z++)
				TestGame.level().m_7731_(BlockPos.m_274561_(aim.f_82479_ + x, 64, aim.f_82481_ + z), Blocks.f_50016_.m_49966_(), 3);
	}

	@Test
	void sessionEndsWhenTheOwnerStopsCasting() {
		casting();
		MeraAwakeningVfxEntity sun = AwakeningSkill.spawn(TestGame.level(), AwakeningRegistry.MERA_VFX, p);
		TestGame.ticks(5);
		assertFalse(sun.m_213877_());
		assertSame(sun, AwakeningSkill.session(TestGame.level(), p, MeraAwakeningVfxEntity.class));
		// Lifting the SKILL effect is the owner stopping; one tick later the session must be
		// removed and no longer found for the player.
		p.m_21195_(MinepieceModMobEffects.SKILL.get());
		TestGame.ticks(1);
		assertTrue(sun.m_213877_());
		assertNull(AwakeningSkill.session(TestGame.level(), p, MeraAwakeningVfxEntity.class));
	}

	@Test
	void meraOnTheClientSpawnsAwParticlesAndShakesTheCamera() {
		// Particles left by earlier tests would satisfy particles() > 0 on their own, so they are
		// run out first.
		quiet();
		casting();
		ClientCopy sun = new ClientCopy(AwakeningSkill.spawn(TestGame.level(), AwakeningRegistry.MERA_VFX, p));
		sun.ticks(30);
		assertTrue(particles() > 0, "charge particles through the sprite sets bound by the providers");
		sun.ticks(11); // ignition at t40: shake, flash, fov kick
		// GuiGraphics.drawCalls is compared across one tick now, while the flash is up, and again
		// once everything has ended.
		long gui = GuiGraphics.drawCalls;
		TestGame.ticks(1);
		long flashed = GuiGraphics.drawCalls - gui;
		float yaw = TestGame.client().f_91063_.m_109153_().m_90590_();
		// Field of view in degrees from the projection matrix: m11 is 1 / tan(fov / 2), so 2 *
		// atan(1 / m11) gives it back, e.g. m11 = 1 gives 90.
		double fov = Math.toDegrees(2 * Math.atan(1 / RenderSystem.getProjectionMatrix().m11()));
		assertNotEquals(p.m_146908_(), yaw, 0.01F, "camera yaw shaken");
		assertTrue(fov > TestGame.client().f_91066_.m_231837_().m_231551_() + 1, "fov kicked");
		TestGame.ticks(MeraAwakeningVfxEntity.LIFETIME + 40);
		assertEquals(0, particles(), "particles tick to the end of their life");
		gui = GuiGraphics.drawCalls;
		TestGame.ticks(1);
		// The late frame must make exactly one draw call fewer than the flashing frame, that call
		// being the flash's fill.
		assertEquals(flashed - 1, GuiGraphics.drawCalls - gui, "the screen flash was one more fill");
	}

	@Test
	void goroJudgmentStrikesTheAimedZoneAndEndsInThePillar() {
		quiet();
		casting();
		Mob z = mob(0.5, 12.5);
		long before = frame();
		GoroAwakeningVfxEntity storm = AwakeningSkill.spawn(TestGame.level(), AwakeningRegistry.GORO_VFX, p);
		storm.setAim(new Vec3(0.5, 64, 12.5));
		// The client copy ticks T_FINALE + 1 times so the finale has started by the checks; the
		// aim set just before is the zone the session strikes.
		new ClientCopy(storm).ticks(GoroAwakeningVfxEntity.T_FINALE + 1);
		assertTrue(frame() > before + 100, "storm drawn");
		assertTrue(particles() > 0, "bolts and sparks on the client");
		// Integer arithmetic: 7 * 4 / 2 = 14, so health must be below 186.
		assertTrue(z.m_21223_() < 200 - 7 * 4 / 2, "strikes and the finale pillar hit the zone");
		assertTrue(z.m_21023_(MinepieceModMobEffects.STUN.get()));
	}

	@Test
	void guraPunchShattersTheAirInFrontOfTheCaster() {
		quiet();
		casting();
		// The dummy stands 6 blocks along +z, the way a player with yaw 0 faces after reset().
		Mob z = mob(0.5, 6.5);
		long before = frame();
		GuraAwakeningVfxEntity pane = AwakeningSkill.spawn(TestGame.level(), AwakeningRegistry.GURA_VFX, p);
		pane.setAim(new Vec3(0, 0, 1));
		new ClientCopy(pane).ticks(GuraAwakeningVfxEntity.T_PUNCH + 1);
		assertTrue(frame() > before + 100, "pane drawn");
		assertTrue(particles() > 0, "shards on the client");
		// At least 8 * 4 = 32 damage, so health at most 168.
		assertTrue(z.m_21223_() <= 200 - 8 * 4, "punch shock");
		assertTrue(z.m_21023_(MinepieceModMobEffects.STUN.get()));
	}
}
