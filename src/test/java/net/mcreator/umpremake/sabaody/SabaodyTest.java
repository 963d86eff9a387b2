/*
 * Builds parts of Sabaody by calling the structure pieces' placement method directly on chosen
 * chunks, then checks which blocks land and where the civilians appear. It also tests the sabaody
 * command, civilian interactions (trade, recruit, whistle, feed, block copying) and the guard that
 * keeps farm animals off the island. The island is computed once from the level seed, and the
 * tests share one player. Building and city pieces are placed far from spawn, at x and z of 20008
 * and 40008, so they do not overlap the island or each other.
 */
package net.mcreator.umpremake.sabaody;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sabaody: the island's pieces as the chunk generator places them, the /sabaody command, the civilians and the spawn guard. */
class SabaodyTest {
	static ServerPlayer p;
	/**
	 * Derived from the world seed only, so it matches what the chunk generator places.
	 */
	static SabaodyIslandShape.Island island;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
		island = SabaodyIslandShape.islandFor(TestGame.level().m_7328_());
	}

	@Test
	void sabaodyCommandTakesThePlayerToTheIslandCentre() {
		assertEquals(1, TestGame.command("sabaody"));
		assertEquals(island.centerX + 0.5, p.m_20185_());
		assertEquals(island.centerZ + 0.5, p.m_20189_());
		assertTrue(p.m_20186_() > TestGame.level().m_5736_());
		assertTrue(TestGame.messages().get(TestGame.messages().size() - 1).startsWith("Sabaody island centre"));
		// Moves the player back to spawn for the other tests.
		p.m_6027_(0.5, 64, 0.5);
	}

	@Test
	void islandPieceLaysSabaodyGroundOnlyInTheChunkBeingGenerated() {
		int sea = TestGame.level().m_5736_();
		// The chunk holding the island centre: its x and z shifted right by 4, for example 40008
		// >> 4 = 2500.
		ChunkPos chunk = new ChunkPos(island.centerX >> 4, island.centerZ >> 4);
		SabaodyIslandPiece piece = new SabaodyIslandPiece(SabaodyIslandShape.cellOriginChunk(chunk.f_45578_),
				SabaodyIslandShape.cellOriginChunk(chunk.f_45579_), TestGame.level().m_7328_(), sea);
		// Passing this chunk and its bounding box limits placement to the one chunk being
		// generated.
		piece.m_213694_(TestGame.level(), null, null, RandomSource.m_216335_(1), box(chunk), chunk, new BlockPos(chunk.m_45604_(), 0, chunk.m_45605_()));
		int top = sea + SabaodyIslandShape.heightAboveSea(island, island.centerX, island.centerZ);
		assertEquals(SabaodyBlocks.SABAODY_GRASS.get(), block(island.centerX, top, island.centerZ));
		assertEquals(SabaodyBlocks.SABAODY_SOIL.get(), block(island.centerX, top - 1, island.centerZ));
		// The block just west of the chunk must still be air, because the piece may not write
		// outside its chunk.
		assertTrue(TestGame.level().m_8055_(new BlockPos(chunk.m_45604_() - 1, top, chunk.m_45605_())).m_60795_(), "next chunk untouched");
	}

	@Test
	void shakkysBarIsBuiltFromItsPiece() {
		int cx = 20008, cz = 20008, gy = 64;
		ChunkPos chunk = new ChunkPos(cx >> 4, cz >> 4);
		new SabaodyBuildingPiece("shakky_bar", cx, cz, gy, gy, 1L).m_213694_(TestGame.level(), null, null, RandomSource.m_216335_(1),
				box(chunk), chunk, new BlockPos(cx, gy, cz));
		int built = 0;
		// Scans 13 columns by 6 rows of the front wall at z = cz - 4, 78 blocks, and needs more
		// than 20 of them to be planks.
		for (int x = cx - 6; x < cx + 7; x++)
			for (int y = gy; y < gy + 6; y++)
				if (block(x, y, cz - 4) == SabaodyBlocks.SABAODY_PLANKS.get())
					built++;
		assertTrue(built > 20, "planks in the front wall: " + built);
	}

	@Test
	void cityPieceBringsEachCivilianInTheChunkThatHoldsIt() {
		int cx = 40008, cz = 40008, gy = 64;
		SabaodyBuildingPiece city = new SabaodyBuildingPiece("sabaody_city", cx, cz, gy, gy, 1L);
		int before = count(null);
		// For cx = cz = 40008 this covers chunk x 2493..2507 and z 2494..2506, 195 chunks that
		// enclose the whole city.
		for (int x = (cx - 112) >> 4; x <= (cx + 112) >> 4; x++)
			for (int z = (cz - 100) >> 4; z <= (cz + 100) >> 4; z++) {
				ChunkPos chunk = new ChunkPos(x, z);
				int had = count(null);
				city.m_213694_(TestGame.level(), null, null, RandomSource.m_216335_(1), box(chunk), chunk, new BlockPos(cx, gy, cz));
				// Each call may add civilians only inside the chunk it is building.
				assertEquals(count(null) - had, count(chunk), "civilians brought by " + chunk + " stand in it");
			}
		// Across all chunks the city brings exactly 24 civilians.
		assertEquals(before + 24, count(null));
	}

	static int count(ChunkPos in) {
		int n = 0;
		for (var e : TestGame.level().m_8583_())
			if (e instanceof SabaodyCivilianEntity && (in == null || e.m_146903_() >> 4 == in.f_45578_ && e.m_146907_() >> 4 == in.f_45579_))
				n++;
		return n;
	}

	@Test
	void civilianBartersAndCanBeRecruitedWhistledAndDismissed() {
		SabaodyCivilianEntity civ = civilian(3.5, 0.5);
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		// With an empty hand a plain interaction opens trading: five offers, with this player as
		// the customer.
		p.m_36157_(civ, InteractionHand.MAIN_HAND);
		assertEquals(5, civ.m_6616_().size());
		assertSame(p, civ.m_7962_());
		// Clears the customer, so the sneaking interaction that follows is not blocked by an open
		// trade.
		civ.m_7189_(null);
		sneak(true);
		p.m_36157_(civ, InteractionHand.MAIN_HAND);
		sneak(false);
		assertTrue(civ.isFollowing() && civ.isOwnedBy(p));
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(umpremakeModItems.SABAODY_WHISTLE.get()));
		// The whistle toggles following off; sneaking with it dismisses the companion.
		p.m_36157_(civ, InteractionHand.MAIN_HAND);
		assertFalse(civ.isFollowing(), "whistle: stay");
		sneak(true);
		p.m_36157_(civ, InteractionHand.MAIN_HAND);
		sneak(false);
		assertFalse(civ.isCompanion(), "sneak + whistle: dismissed");
		civ.m_146870_();
	}

	@Test
	void hurtCivilianEatsTheFoodItIsGiven() {
		SabaodyCivilianEntity civ = civilian(3.5, -3.5);
		civ.m_21153_(civ.m_21233_() - 8);
		ItemStack bread = new ItemStack(Items.f_42406_, 3);
		p.m_21008_(InteractionHand.MAIN_HAND, bread);
		p.m_36157_(civ, InteractionHand.MAIN_HAND);
		assertTrue(civ.m_21223_() > civ.m_21233_() - 8);
		// One bread out of three is eaten, and health rises above the value it was set to.
		assertEquals(2, bread.m_41613_());
		civ.m_146870_();
	}

	@Test
	void followingCivilianPlacesTheSameBlockBesideThePlayers() {
		p.m_6027_(-20.5, 64, 0.5);
		SabaodyCivilianEntity civ = civilian(-18.5, 0.5);
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		sneak(true);
		p.m_36157_(civ, InteractionHand.MAIN_HAND);
		sneak(false);
		// The civilian holds 4 planks of its own; copying the player's placement uses one, leaving
		// 3.
		civ.getInventory().m_19173_(new ItemStack(SabaodyBlocks.SABAODY_PLANKS.get(), 4));
		ItemStack planks = new ItemStack(SabaodyBlocks.SABAODY_PLANKS.get(), 4);
		p.m_21008_(InteractionHand.MAIN_HAND, planks);
		BlockPos ground = new BlockPos(-21, 63, 3);
		// Places the block on top of the ground block, as a click on its upper face would, so it
		// lands at y=64.
		p.f_8941_.m_7179_(p, TestGame.level(), planks, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
		assertEquals(SabaodyBlocks.SABAODY_PLANKS.get(), block(-21, 64, 3));
		int beside = 0;
		for (Direction d : new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST })
			if (TestGame.level().m_8055_(new BlockPos(-21, 64, 3).m_121945_(d)).m_60734_() == SabaodyBlocks.SABAODY_PLANKS.get())
				beside++;
		// Exactly one of the four sides holds a plank, the one the civilian placed.
		assertEquals(1, beside);
		assertEquals(3, civ.getInventory().m_8020_(0).m_41613_());
		civ.m_146870_();
		p.m_6027_(0.5, 64, 0.5);
	}

	@Test
	void farmAnimalsAreKeptOffTheIslandOutsideTheSabaodyBiome() {
		// Four chunks off the centre: a chunk no other test has generated, so its biome is not Sabaody yet.
		double x = island.centerX + 64.5, z = island.centerZ + 0.5;
		var pig = TestGame.spawn(EntityType.f_20510_, x, 80, z);
		var zombie = TestGame.spawn(EntityType.f_20501_, x, 80, z);
		var homePig = TestGame.spawn(EntityType.f_20510_, 10.5, 64, 10.5);
		// Passes if the pig is either dead or no longer found by its UUID.
		assertFalse(pig.m_6084_() && TestGame.level().m_8791_(pig.m_20148_()) != null, "pig kept off the island");
		assertNotNull(TestGame.level().m_8791_(zombie.m_20148_()));
		assertNotNull(TestGame.level().m_8791_(homePig.m_20148_()));
		zombie.m_146870_();
		homePig.m_146870_();
	}

	@Test
	void eggSpawnedPigStaysOnTheIslandOutsideTheSabaodyBiome() {
		// Spawned with the spawn-egg reason on the other side of the island; the guard lets it
		// stay.
		var pig = EntityType.f_20510_.m_262496_(TestGame.level(), new BlockPos(island.centerX - 64, 80, island.centerZ),
				net.minecraft.world.entity.MobSpawnType.SPAWN_EGG);
		assertNotNull(TestGame.level().m_8791_(pig.m_20148_()), "the egg's pig is kept");
		pig.m_146870_();
	}

	static SabaodyCivilianEntity civilian(double x, double z) {
		SabaodyCivilianEntity civ = umpremakeModEntities.SABAODY_CIVILIAN.get().m_20615_(TestGame.level());
		civ.m_6027_(x, 64, z);
		// Finalizes spawning with the spawn-egg reason before adding, as an egg would, so the
		// civilian gets its starting state.
		civ.m_6518_(TestGame.level(), TestGame.level().m_6436_(civ.m_20183_()), net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, null, null);
		TestGame.level().m_7967_(civ);
		return civ;
	}

	static void sneak(boolean on) {
		p.m_20260_(on);
		// Setting both the flag and the pose makes the interactions count as sneaking.
		p.m_20124_(on ? Pose.CROUCHING : Pose.STANDING);
	}

	static BoundingBox box(ChunkPos c) {
		// Spans the whole column of the chunk, y -64 to 319, so only the chunk edges limit
		// placement.
		return new BoundingBox(c.m_45604_(), -64, c.m_45605_(), c.m_45608_(), 319, c.m_45609_());
	}

	static net.minecraft.world.level.block.Block block(int x, int y, int z) {
		return TestGame.level().m_8055_(new BlockPos(x, y, z)).m_60734_();
	}
}
