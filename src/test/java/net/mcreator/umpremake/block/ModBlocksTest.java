/*
 * Checks how mobs react to the mod's blocks by placing one as the ground and letting a cow fall or
 * stand on it. cowOn sets the block at y 63 and drops a cow from a height above it; pushed lays a
 * strip of the block, shoves a cow along z and returns how far it moved. Each test places its
 * blocks at its own x so the test blocks do not overlap.
 */
package net.mcreator.umpremake.block;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mobs walking on or falling onto the mod's blocks. */
class ModBlocksTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	/** Lays the block as the ground at (x, 63, 40) and drops a cow onto it from the given height. */
	static LivingEntity cowOn(Block block, int x, double height) {
		// Flag 3 updates neighbours and sends the change to clients.
		TestGame.level().m_7731_(new BlockPos(x, 63, 40), block.m_49966_(), 3);
		// The cow starts `height` blocks above the block's top at y 64.
		return TestGame.spawn(EntityType.f_20557_, x + 0.5, 64 + height, 40.5);
	}

	@Test
	void rubberBouncesAFallerBackUpWithoutFallDamage() {
		LivingEntity cow = cowOn(umpremakeModBlocks.RUBBER_BLOCK.get(), 0, 12);
		double peak = 0;
		for (int i = 0; i < 60; i++) {
			TestGame.ticks(1);
			// Only heights after the first 21 ticks count, so the drop itself is not read as the
			// bounce peak.
			if (i > 20)
				peak = Math.max(peak, cow.m_20186_());
		}
		// A peak above 70 means the cow rose more than 6 blocks above the surface.
		assertTrue(peak > 70, "bounced back up, peak " + peak);
		assertEquals(cow.m_21233_(), cow.m_21223_(), 0.01);
	}

	@Test
	void aFallOntoStoneHurtsWhereRubberDoesNot() {
		LivingEntity cow = cowOn(Blocks.f_50069_, 3, 12);
		TestGame.ticks(40);
		assertTrue(cow.m_21223_() < cow.m_21233_());
	}

	@Test
	void aFallOntoMochiHurtsLessThanOntoStone() {
		// Both cows fall the same 8 blocks, so only the ground differs.
		LivingEntity onStone = cowOn(Blocks.f_50069_, 21, 8), onMochi = cowOn(umpremakeModBlocks.MOCHI_BLOCK.get(), 24, 8);
		TestGame.ticks(40);
		assertTrue(onMochi.m_21223_() > onStone.m_21223_(), onMochi.m_21223_() + " vs " + onStone.m_21223_());
	}

	@Test
	void mochiHoldsAPushedMobBackComparedWithStone() {
		double onStone = pushed(Blocks.f_50069_, 15), onMochi = pushed(umpremakeModBlocks.MOCHI_BLOCK.get(), 18);
		// Mochi must cut the slide by more than 10% compared with stone.
		assertTrue(onMochi < onStone * 0.9, onMochi + " vs " + onStone);
	}

	/** How far a cow standing on the block slides in 4 ticks after a push along z. */
	static double pushed(Block block, int x) {
		// Lays the block from z 38 to 44 so the cow stays on it for the whole slide.
		for (int z = 38; z <= 44; z++)
			TestGame.level().m_7731_(new BlockPos(x, 63, z), block.m_49966_(), 3);
		LivingEntity cow = TestGame.spawn(EntityType.f_20557_, x + 0.5, 64, 40.5);
		// Two ticks let the cow settle before its start position is read.
		TestGame.ticks(2);
		double z0 = cow.m_20189_();
		// The push sets a velocity of 0.6 along +z.
		cow.m_20334_(0, 0, 0.6);
		TestGame.ticks(4);
		return cow.m_20189_() - z0;
	}

	@Test
	void waxSlabSlowsAndWeakensWhoeverStandsOnIt() {
		LivingEntity cow = cowOn(umpremakeModBlocks.WAX_SLAB.get(), 9, 0);
		TestGame.ticks(5);
		// Amplifier 4 is Slowness V.
		assertEquals(4, cow.m_21124_(MobEffects.f_19597_).m_19564_());
		assertTrue(cow.m_21023_(MobEffects.f_19613_));
	}

	@Test
	void scorchedEarthBurnsAndHurts() {
		LivingEntity cow = cowOn(umpremakeModBlocks.SCORCHED_EARTH.get(), 12, 0);
		TestGame.ticks(3);
		// A positive fire timer means the cow is burning.
		assertTrue(cow.m_20094_() > 0, "set alight");
		assertTrue(cow.m_21223_() < cow.m_21233_());
	}
}
