package net.mcreator.umpremake.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.FujitoraRubbleProcedure;
import net.mcreator.umpremake.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Terrain lifted into block-physics carriers (a Zushi user pulling the ground after Fujitora's rubble) orbits, falls and is set back down. */
class BlockPhysicsTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	static int solid(int y0, int y1) {
		int n = 0;
		for (int x = -40; x <= 40; x++)
			for (int y = y0; y < y1; y++)
				for (int z = -40; z <= 40; z++)
					if (!TestGame.level().m_8055_(new BlockPos(500 + x, y, z)).m_60795_())
						n++;
		return n;
	}

	static List<BlockPhysicsEntity> carriers() {
		return TestGame.level().m_6443_(BlockPhysicsEntity.class, new AABB(400, -64, -100, 600, 320, 100), e -> true);
	}

	@Test
	void aFallingStackOfTwoBlocksLandsWithBothBlocks() {
		List<BlockPos> stack = List.of(new BlockPos(700, 70, 0), new BlockPos(700, 71, 0));
		for (BlockPos b : stack)
			TestGame.level().m_7731_(b, Blocks.f_50058_.m_49966_(), 3);
		BlockPhysicsEntity.ofBlocks(TestGame.level(), stack);
		TestGame.ticks(100);
		assertEquals(Blocks.f_50058_, TestGame.level().m_8055_(new BlockPos(700, 64, 0)).m_60734_(), "the lower block");
		assertEquals(Blocks.f_50058_, TestGame.level().m_8055_(new BlockPos(700, 65, 0)).m_60734_(), "the upper block");
	}

	@Test
	void aMeteorLikeFloatingBlockLandsOnTheGround() {
		BlockPos from = new BlockPos(720, 75, 0);
		TestGame.level().m_7731_(from, Blocks.f_50058_.m_49966_(), 3);
		FloatingBlockEntity.createFromBlocks(TestGame.level(), List.of(from)).setPhysicsProperties(Vec3.f_82478_, new Vector3f(), true);
		TestGame.ticks(40);
		assertEquals(Blocks.f_50058_, TestGame.level().m_8055_(new BlockPos(720, 64, 0)).m_60734_(), "set down on the ground, not passed through it");
	}

	@Test
	void liftedGroundOrbitsThenItsBlocksComeBackToTheWorld() {
		ServerPlayer p = TestGame.player();
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get());
		p.m_6027_(500.5, 64, 0.5);
		int ground = solid(40, 64), above = solid(64, 120);
		FujitoraRubbleProcedure.execute(TestGame.level(), p);
		int carried = carriers().stream().mapToInt(e -> e.getBlocks().size()).sum();
		assertTrue(carried > 0);
		assertEquals(ground - carried, solid(40, 64), "the carried blocks left the ground");
		TestGame.ticks(100);
		assertTrue(carriers().stream().anyMatch(e -> e.m_20186_() > 70), "held up in orbit");
		TestGame.ticks(560);
		assertTrue(carriers().isEmpty(), "none outlives 600 ticks");
		// Where a carrier lands its blocks go back into free cells; meteor-like landings also blast craters, so the
		// count below the old surface varies from run to run, the blocks set down on top of it do not come from anywhere else.
		assertTrue(solid(64, 120) - above >= carried / 3, "the carried blocks are set back into the world: " + (solid(64, 120) - above) + " of " + carried);
	}
}
