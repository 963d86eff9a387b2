/*
 * Drives the awakened Mochi skills the way the base mod does: cast sets the skill slot, applies
 * the SKILL effect and then calls DevilFruitSkill1Procedure once per game tick. The tests share
 * one static player, so reset must run before each test. It removes every other entity, reverts
 * mochi terrain, moves the player back to the origin, clears its effects and cooldown, and
 * re-gives it the Mochi fruit with the awakened flag. Assertions check the converted blocks,
 * target health, effects, cooldowns and the vertex counter on BufferBuilder.
 */
package net.mcreator.minepiece.mochi;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.umpremake.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Awakened Mochi skills (slots 25/26/27/30) cast through the base mod's per-tick skill step: terrain, hits, drawing. */
class MochiAwakeningTest {
	static ServerPlayer p;
	static Block mochi;
	/**
	 * Hand damage scaled by four, used as the expected dough-hand share in the first test's health
	 * bound.
	 */
	static final float HAND = MochiWorldVfxEntity.HAND_DAMAGE * 4;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
		mochi = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minepiece", "mochi_block"));
	}

	@BeforeEach
	void reset() {
		// Clears leftovers from earlier tests in a 400 × 400 area, keeping only the player.
		for (Entity e : TestGame.level().m_6443_(Entity.class, new AABB(-200, -64, -200, 200, 320, 200), e -> e != p))
			e.m_146870_();
		// Mochi blocks from an earlier cast would otherwise satisfy isMochi checks in a later
		// test.
		MochiTerrain.get(TestGame.level()).revertAll(TestGame.level());
		// Lets eight ticks pass after the clean-up and terrain revert, before the player is
		// repositioned.
		TestGame.ticks(8);
		p.m_6034_(0.5, 64, 0.5);
		// Yaw 0 faces +z, where the wave, tendril and Ginchaku tests place their targets; pitch 10
		// tilts the aim slightly down.
		p.m_146922_(0);
		p.m_146926_(10);
		for (MobEffectInstance i : p.m_21220_().toArray(new MobEffectInstance[0]))
			p.m_21195_(i.m_19544_());
		// Without this, a cooldown left by the previous cast could stop the skill from starting.
		p.getPersistentData().m_128473_("COOLDOWN_TICKS");
		// The Mochi skills check this flag; lockedMochiSkillEndsWithoutCasting removes it to show
		// the locked path.
		p.getPersistentData().m_128379_("awakened_mochi", true);
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get());
	}

	/** The base mod starts skill `slot` (skill lock on) and runs its fruit skill step each tick. */
	static void cast(int slot, int ticks) {
		cast(p, slot, ticks);
	}

	static void cast(LivingEntity caster, int slot, int ticks) {
		// The slot number in "skill" selects which skill the base mod's step runs.
		caster.getPersistentData().m_128347_("skill", slot);
		// A 60-tick SKILL effect acts as the skill lock that the base mod's step expects while a
		// cast is running.
		caster.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 60, 0, false, false));
		for (int i = 0; i < ticks; i++) {
			// Each iteration runs one skill step at the caster's current position and then
			// advances the world by one tick.
			DevilFruitSkill1Procedure.execute(TestGame.level(), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster);
			TestGame.ticks(1);
		}
	}

	static Mob mob(double x, double z) {
		// A 300 HP target standing on the ground surface at y 64.
		return TestGame.dummy(x, 64, z, 300);
	}

	static <T extends Entity> T one(Class<T> cls) {
		var l = TestGame.level().m_6443_(cls, new AABB(-100, -64, -100, 100, 320, 100), e -> true);
		// Fails unless exactly one entity of the class exists, so a duplicate cast also fails the
		// test.
		assertEquals(1, l.size(), cls.getSimpleName());
		return l.get(0);
	}

	static boolean isMochi(int x, int y, int z) {
		return TestGame.level().m_8055_(new BlockPos(x, y, z)).m_60734_() == mochi;
	}

	@Test
	void mochiWorldTurnsTheGroundToMochiHurtsAndBuffsItsOwnerAndDissolves() {
		Mob z = mob(6.5, 0.5);
		// Reverses the flag that TestGame.dummy set, so this target is not held still.
		z.m_21557_(false);
		// The vertex counter rises whenever anything is drawn, so the difference after casting
		// shows the domain was rendered.
		long v0 = BufferBuilder.vertexCount;
		// 101 steps of slot 25 run the cast through to its end, when the cooldown is set.
		cast(25, 101);
		MochiWorldVfxEntity world = one(MochiWorldVfxEntity.class);
		assertTrue(BufferBuilder.vertexCount - v0 > 1000, "domain drawn");
		assertTrue(isMochi(0, 63, 10) && isMochi(15, 61, 0), "ground converted 3 deep out to the domain radius");
		assertFalse(isMochi(0, 63, 30));
		// 300 - 1.5 × 4 = 294 for the blast, minus HAND for the hands, as an upper bound on the
		// remaining health.
		assertTrue(z.m_21223_() <= 300 - 1.5F * 4 - HAND, "awakening blast and dough hands");
		assertEquals(1400, p.getPersistentData().m_128459_("COOLDOWN_TICKS"), "cast over: cooldown");
		assertTrue(p.m_21023_(MobEffects.f_19596_), "owner buffed");
		// After a further LIFETIME ticks the domain entity is removed and its terrain is restored.
		TestGame.ticks(MochiWorldVfxEntity.LIFETIME);
		assertTrue(world.m_213877_());
		assertFalse(isMochi(0, 63, 10), "terrain reverted");
	}

	@Test
	void standingOnOwnMochiSpeedsTheOwnerAndSlowsAnEnemy() {
		Mob z = mob(3.5, 0.5);
		z.m_21557_(false);
		cast(25, 60);
		TestGame.ticks(16);
		// Amplifier 2 is Speed III, and amplifier 3 below is Slowness IV.
		assertEquals(2, p.m_21124_(MobEffects.f_19596_).m_19564_(), "owner riding its mochi: Speed III");
		assertEquals(3, z.m_21124_(MobEffects.f_19597_).m_19564_(), "enemy on it: Slowness IV");
	}

	@Test
	void lockedMochiSkillEndsWithoutCasting() {
		// Without the awakened flag, slot 26 spawns no wave and the SKILL lock ends.
		p.getPersistentData().m_128473_("awakened_mochi");
		cast(26, 3);
		assertTrue(TestGame.level().m_6443_(NagareMochiVfxEntity.class, new AABB(-100, -64, -100, 100, 320, 100), e -> true).isEmpty());
		assertFalse(p.m_21023_(MinepieceModMobEffects.SKILL.get()));
	}

	@Test
	void katakuriAwakensAtHalfHealthWithACappedCooldownAndItsMochiDissolvesWhenHeFalls() {
		CharlotteKatakuriEntity k = MinepieceModEntities.CHARLOTTE_KATAKURI.get().m_20615_(TestGame.level());
		k.m_6034_(40.5, 64, 0.5);
		k.m_21557_(true);
		TestGame.level().m_7967_(k);
		cast(k, 25, 3);
		assertTrue(TestGame.level().m_6443_(MochiWorldVfxEntity.class, new AABB(-100, -64, -100, 100, 320, 100), e -> true).isEmpty(), "not awakened at full health");
		// Half of max health is the threshold at which Katakuri casts the awakened domain; at full
		// health the first cast produced nothing.
		k.m_21153_(k.m_21233_() * 0.5F);
		cast(k, 25, 101);
		one(MochiWorldVfxEntity.class);
		assertEquals(200, k.getPersistentData().m_128459_("COOLDOWN_TICKS"), "awakened Katakuri's cooldown is capped");
		assertTrue(isMochi(40, 63, 10));
		// Killing the owner and waiting 60 ticks must revert the blocks without waiting for the
		// domain's lifetime.
		k.m_6074_();
		TestGame.ticks(60);
		assertFalse(isMochi(40, 63, 10), "owner gone: terrain reverted");
	}

	@Test
	void nagareWaveCarriesAndSlamsWhatIsInFront() {
		Mob z = mob(0.5, 12.5);
		long v0 = BufferBuilder.vertexCount;
		cast(26, 60);
		one(NagareMochiVfxEntity.class);
		assertTrue(BufferBuilder.vertexCount - v0 > 1000, "wave drawn");
		// 300 - 5 × 4 = 280 or less.
		assertTrue(z.m_21223_() <= 300 - 5 * 4, "wave hit");
		assertTrue(z.m_21023_(MobEffects.f_19597_));
		assertTrue(isMochi(0, 63, 8), "a strip of mochi along the wave");
	}

	@Test
	void amadareTendrilsCrushTheAimedZone() {
		Mob z = mob(0.5, 9.5);
		long v0 = BufferBuilder.vertexCount;
		cast(27, 120);
		one(AmadareMochiVfxEntity.class);
		assertTrue(BufferBuilder.vertexCount - v0 > 1000, "tendrils drawn");
		assertTrue(z.m_21223_() <= 300 - 6 * 4, "crush");
	}

	@Test
	void ginchakuSeizesAndBurstsTheZone() {
		Mob z = mob(0.5, 9.5);
		long v0 = BufferBuilder.vertexCount;
		cast(30, GinchakuMochiVfxEntity.T_BURST + 4);
		one(GinchakuMochiVfxEntity.class);
		assertTrue(BufferBuilder.vertexCount - v0 > 1000, "donuts drawn");
		// 300 - 27.2 - 19.2 = 253.6; the remaining health must be strictly below this.
		assertTrue(z.m_21223_() < 300 - 4 * 1.7F * 4 - 8 * 4 * 0.6F, "volleys and the burst");
		assertTrue(z.m_21023_(MinepieceModMobEffects.STUN.get()));
	}
}
