/*
 * Drives the client render pass directly, checking that the client-side registrations exist and
 * that renderers, item renderers and particle providers actually emit vertices. Most checks go
 * through drawnBy(). It renders a baseline pass, runs a spawn action, ticks, renders again and
 * returns the difference in the static BufferBuilder vertex counter. A few tests call one renderer
 * by hand with an anonymous BufferBuilder that records colors or positions, to check alpha,
 * pose-stack balance and rotation. clear() runs after each test to put the area around the origin
 * and the player back.
 */
package net.mcreator.umpremake.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.particle.StringParticle;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.entity.FloatingBlockEntity;
import net.mcreator.umpremake.entity.GoeBeamEntity;
import net.mcreator.umpremake.entity.ImuGuardBeastEntity;
import net.mcreator.umpremake.entity.StringGoshikitoEntity;
import net.mcreator.umpremake.entity.StringOverheatEntity;
import net.mcreator.umpremake.entity.StringScorchingWaveEntity;
import net.mcreator.umpremake.init.ImuItems;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.network.HakiClashSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.obs.client.particle.WhiteAfterimageParticle;
import net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity;
import net.mcreator.umpremake.obs.init.ModEntities;
import net.mcreator.umpremake.obs.init.ModParticleTypes;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/** The client registrations and the render pass: each renderer draws its entity (vertices counted). */
class ClientRenderTest {
	static ServerPlayer p;
	static ServerLevel level;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
		level = TestGame.level();
	}

	@AfterEach
	void clear() {
		// Players are skipped by type, and the box covers 60 blocks around the origin where every
		// test spawns its entities.
		for (Entity e : level.m_6443_(Entity.class, new AABB(-60, 0, -60, 60, 200, 60), e -> !(e instanceof Player)))
			e.m_146870_();
		p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
		p.m_6021_(0.5, 64, 0.5);
		p.m_20256_(Vec3.f_82478_);
		TestGame.ticks(1);
	}

	/** Vertices of one render pass of the launcher. */
	static long frame() {
		long v = BufferBuilder.vertexCount;
		// Calls the game renderer directly with partial tick 1.0 and the current nanoTime, so a
		// pass happens without a game tick.
		TestGame.client().f_91063_.m_109093_(1.0F, System.nanoTime(), true);
		return BufferBuilder.vertexCount - v;
	}

	/** Vertices a render pass draws more once {@code spawn} has run and {@code ticks} ticks have passed. */
	static long drawnBy(Runnable spawn, int ticks) {
		TestGame.client().f_91061_.m_107342_(TestGame.client().f_91073_);
		// The baseline is taken just before spawn, so only what the action and the ticks add is
		// counted; the result is negative when the action takes away something that was drawn.
		long base = frame();
		spawn.run();
		TestGame.ticks(ticks);
		return frame() - base;
	}

	static Vec3 ahead(double d) {
		// Points d blocks along +z from the player's reset position at 0.5, 64, 0.5.
		return new Vec3(0.5, 64, 0.5 + d);
	}

	@Test
	void everyRegisteredRendererOverlayAndKeyHandlerRuns() {
		List<String> missing = new ArrayList<>();
		// Every registered type in the umpremake namespace is created, placed at 0.5, 64, 5 and
		// added, and the client's renderer lookup for it is checked for null.
		for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
			ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
			if (!id.m_135827_().equals("umpremake"))
				continue;
			Entity e = type.m_20615_(level);
			e.m_6027_(0.5, 64, 5);
			level.m_7967_(e);
			if (TestGame.client().m_91290_().m_114382_(e) == null)
				missing.add(id.toString());
		}
		// The list must equal exactly this one id, so a new type with no renderer, or a renderer
		// added for the room, fails here.
		assertEquals(List.of("umpremake:entity_ope_ope_room"), missing, "only the Ope Ope room has no renderer anywhere");
		List<String> overlays = GuiOverlayManager.getOverlays().stream().map(NamedGuiOverlay::id).map(ResourceLocation::toString).toList();
		assertTrue(overlays.containsAll(List.of("umpremake:umpremake_hud", "umpremake:umpremake_future_sight", "umpremake:umpremake_raki_roulette",
				"umpremake:umpremake_challenge_hud")));
		TestGame.press(GLFW.GLFW_KEY_G);
		TestGame.ticks(3);
		// After pressing G and three ticks, a full pass must still draw over 1000 vertices.
		assertTrue(frame() > 1000);
	}

	@Test
	void stringOverheatAndScorchingWaveRenderersDrawTheirStrings() {
		assertTrue(drawnBy(() -> StringOverheatEntity.spawnVisualWhip(level, ahead(2), p, 0), 1) > 0);
		assertTrue(drawnBy(() -> StringScorchingWaveEntity.spawnShockwave(level, ahead(2), p, 2), 1) > 0);
	}

	@Test
	void doflamingoRendererDrawsHisModel() {
		assertTrue(drawnBy(() -> {
			DoflamingoEntity d = TestGame.spawn(umpremakeModEntities.DOFLAMINGO.get(), 0.5, 64, 5);
			// With 0 ticks the model must show up in the very next pass; 24 vertices are one cube
			// of 6 faces of 4.
			d.m_20340_(false);
		}, 0) >= 24, "at least the coat cube of the GeckoLib model");
	}

	@Test
	void imuBladeIsDrawnByItsItemRenderer() {
		// A plain item first, so the difference isolates the blade's renderer from the rest of the
		// hand drawing.
		p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(umpremakeModItems.HAKI_TONIC_ARMAMENT.get()));
		TestGame.ticks(1);
		long plain = frame();
		p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ImuItems.IMU_BLADE.get()));
		TestGame.ticks(1);
		// A cube of 6 faces of 4 vertices is 24, replacing the flat quad of 4, so 24 - 4 = 20
		// more.
		assertEquals(24 - 4, frame() - plain, "the blade cube instead of the flat item quad");
	}

	@Test
	void hakiClashBeamDrawsBetweenTheFighters() {
		LivingEntity rival = TestGame.spawn(EntityType.f_20501_, 0.5, 64, 6);
		// The START packet goes straight to the player, so the beam must appear without any tick.
		assertTrue(drawnBy(() -> PacketHandler.sendToPlayer(new HakiClashSyncPacket(HakiClashSyncPacket.Kind.START, p.m_20148_(), rival.m_20148_(), 4, 1F,
				System.currentTimeMillis(), 5, 3.0, 0F), p), 0) > 0);
		// END for the same pair must draw fewer vertices than the pass just before it.
		assertTrue(drawnBy(() -> PacketHandler.sendToPlayer(new HakiClashSyncPacket(HakiClashSyncPacket.Kind.END, p.m_20148_(), rival.m_20148_(), 4, 1F,
				System.currentTimeMillis(), 6, 3.0, 0F), p), 0) < 0, "END removes the beam");
	}

	@Test
	void stringParticlesComeFromTheStringProvider() {
		// Made directly through the client's particle call so the class the provider returns can
		// be checked.
		Particle made = TestGame.client().f_91061_.m_107370_(umpremakeModParticleTypes.STRING_BIRDCAGE.get(), 0.5, 65, 3, 0, 0, 0);
		assertInstanceOf(StringParticle.class, made);
		// Five particles sent from the server; after one tick the pass must draw at least 20
		// vertices, four per particle quad.
		assertTrue(drawnBy(() -> level.m_8767_(umpremakeModParticleTypes.STRING_PARTICLE.get(), 0.5, 65, 3, 5, 0.2, 0.2, 0.2, 0), 1) >= 20);
	}

	@Test
	void dodgeAfterimageParticleAndGhostDraw() {
		assertInstanceOf(WhiteAfterimageParticle.class, TestGame.client().f_91061_.m_107370_(ModParticleTypes.WHITE_AFTERIMAGE.get(), 0.5, 65, 3, 0, 0, 0));
		assertTrue(drawnBy(() -> {
			AutoDodgeGhostEntity ghost = new AutoDodgeGhostEntity(ModEntities.AUTO_DODGE_GHOST.get(), level);
			// The pose is captured from the player before the ghost is placed and added.
			ghost.capturePose(p);
			ghost.m_6027_(0.5, 64, 4);
			level.m_7967_(ghost);
		}, 1) > 0);
	}

	@Test
	void dodgeGhostAfterAWalkKeepsItsLimbSwingAmountWithinOne() {
		// 40 moves of 0.25 blocks walk the client's player 10 blocks along z before the pose is
		// captured.
		for (int i = 0; i < 40; i++)
			TestGame.client().f_91074_.m_6478_(MoverType.SELF, new Vec3(0, 0, 0.25));
		AutoDodgeGhostEntity ghost = new AutoDodgeGhostEntity(ModEntities.AUTO_DODGE_GHOST.get(), level);
		ghost.capturePose(p);
		ghost.m_6027_(0.5, 64, 4);
		level.m_7967_(ghost);
		// One pass draws the ghost before its snapshot is read.
		frame();
		assertTrue(ghost.getPoseSnapshot().getLimbSwingAmount() <= 1, "the walk distance is no swing amount");
	}

	@Test
	void npcDodgeGhostFadesWithItsAge() {
		AutoDodgeGhostEntity ghost = new AutoDodgeGhostEntity(ModEntities.AUTO_DODGE_GHOST.get(), level);
		// The owner is a wax clone, not a player.
		ghost.capturePose(TestGame.spawn(umpremakeModEntities.WAX_CLONE.get(), 0.5, 64, 5));
		ghost.m_6027_(0.5, 64, 4);
		level.m_7967_(ghost);
		TestGame.ticks(5); // age 10 of 20: both sides tick the one ghost here
		List<Integer> alphas = new ArrayList<>();
		// Records the alpha of each color call and returns itself, so the rest of the draw goes on
		// into the same sink.
		BufferBuilder seen = new BufferBuilder() {
			public VertexConsumer m_6122_(int r, int g, int b, int a) {
				alphas.add(a);
				return this;
			}
		};
		// The renderer is called directly, with this sink for every render type and full-bright
		// packed light 0xF000F0.
		TestGame.client().m_91290_().m_114382_(ghost).m_7392_(ghost, 0, 0, new PoseStack(), type -> seen, 0xF000F0);
		// Worked example: 255 * sqrt(0.5) ≈ 180.3, which as an int is 180; Collections.max throws
		// if no color call was made.
		assertEquals(180, Collections.max(alphas), "half way through its life the ghost is drawn at sqrt(1/2) of the owner's alpha");
	}

	@Test
	void npcDodgeGhostWhoseOwnerFailsToDrawLeavesThePoseStackAsItWas() {
		AutoDodgeGhostEntity ghost = new AutoDodgeGhostEntity(ModEntities.AUTO_DODGE_GHOST.get(), level);
		ghost.capturePose(TestGame.spawn(umpremakeModEntities.WAX_CLONE.get(), 0.5, 64, 5));
		PoseStack poses = new PoseStack();
		// The top pose is compared by identity, so the check passes only if every push made before
		// the failure is popped again.
		PoseStack.Pose base = poses.m_85850_();
		int[] asked = { 0 };
		TestGame.client().m_91290_().m_114382_(ghost).m_7392_(ghost, 0, 0, poses, type -> {
			// Only the first buffer request throws; later ones get a fresh BufferBuilder, so
			// drawing may go on after the failure.
			if (asked[0]++ == 0)
				throw new IllegalStateException("not building");
			return new BufferBuilder();
		}, 0xF000F0);
		assertSame(base, poses.m_85850_());
	}

	@Test
	void blockBodiesDrawTheirBlocks() {
		BlockPos pos = new BlockPos(0, 64, 4);
		// A real block is placed first so createFromBlocks has something to lift from that
		// position.
		level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
		assertTrue(drawnBy(() -> FloatingBlockEntity.createFromBlocks(level, List.of(pos)), 1) > 0);
		assertTrue(drawnBy(() -> BlockPhysicsEntity.ofBlockStates(level, List.of(BlockPhysicsEntity.block(Blocks.f_50069_.m_49966_(), 0, 0, 0))).m_6027_(0.5, 64, 4), 1) > 0);
		// No ticks: the platform must be drawn on the next pass although it carries nothing.
		assertTrue(drawnBy(() -> TestGame.spawn(umpremakeModEntities.GRAVITY_PLATFORM.get(), 0.5, 63, 4), 0) > 0, "an empty platform draws its disc");
	}

	@Test
	void aTurningBlockBodyTurnsAsOneAboutItsOrigin() {
		// Two blocks at x -1 and x +1 about the carrier origin, 2 apart along X.
		BlockPhysicsEntity bar = BlockPhysicsEntity.ofBlockStates(level,
				List.of(BlockPhysicsEntity.block(Blocks.f_50069_.m_49966_(), -1, 0, 0), BlockPhysicsEntity.block(Blocks.f_50069_.m_49966_(), 1, 0, 0)));
		bar.m_6027_(0.5, 80, 4);
		// A rotation speed of 90 about Z, read after one tick and drawn at partial tick 1.
		bar.setRotationSpeed(0, 0, 90);
		TestGame.ticks(1);
		List<Vector3f> corners = new ArrayList<>();
		BufferBuilder sink = new BufferBuilder() {
			@Override
			public VertexConsumer m_5483_(double x, double y, double z) {
				corners.add(new Vector3f((float) x, (float) y, (float) z));
				return this;
			}
		};
		TestGame.client().m_91290_().m_114382_(bar).m_7392_(bar, 0, 1, new PoseStack(), type -> sink, 0xF000F0);
		Vector3f gap = new Vector3f();
		// The mean difference of matching corners is the offset between the blocks: (2, 0, 0)
		// before turning and (0, 2, 0) after a quarter turn about Z.
		for (int i = 0; i < 4; i++)
			gap.add(corners.get(4 + i)).sub(corners.get(i));
		gap.div(4);
		assertEquals(0, gap.x, 1e-4, "a quarter turn about Z stands the bar of two blocks upright: " + gap);
		assertEquals(2, gap.y, 1e-4, "the blocks stay 2 apart: " + gap);
	}

	@Test
	void aClientCopyOfAFloatingBlockDrawsItsBlock() {
		BlockPos pos = new BlockPos(0, 64, 4);
		level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
		FloatingBlockEntity server = FloatingBlockEntity.createFromBlocks(level, List.of(pos));
		// What a tracking client gets: its own copy, handed the server's synched block data.
		FloatingBlockEntity copy = umpremakeModEntities.FLOATING_BLOCK.get().m_20615_(TestGame.client().f_91073_);
		// Only BLOCK_DATA is handed over; the copy is neither added to the client level nor ticked
		// before it is drawn.
		copy.m_20088_().m_135381_(FloatingBlockEntity.BLOCK_DATA, server.m_20088_().m_135370_(FloatingBlockEntity.BLOCK_DATA));
		long v = BufferBuilder.vertexCount;
		// Drawn into the client's own buffer source rather than a recording sink, so the global
		// vertex counter shows the result.
		TestGame.client().m_91290_().m_114382_(copy).m_7392_(copy, 0F, 1F, new PoseStack(), TestGame.client().m_91269_().m_110104_(), 0xF000F0);
		assertTrue(BufferBuilder.vertexCount - v > 0, "the client copy draws the carried block");
	}

	@Test
	void stringVisualsDraw() {
		for (EntityType<?> type : List.of(umpremakeModEntities.STRING_CAGE_PRISON.get(), umpremakeModEntities.STRING_WEB.get(), umpremakeModEntities.STRING_CLONE_SUMMON.get()))
			assertTrue(drawnBy(() -> TestGame.spawn(type, 0.5, 64, 5), 1) > 0, type.toString());
		// A mob stands at z 5 in the dash's path before the dash runs for 16 ticks.
		TestGame.spawn(EntityType.f_20501_, 0.5, 64, 5);
		assertTrue(drawnBy(() -> StringGoshikitoEntity.spawnDash(level, p, ahead(1), new Vec3(0, 0, 1), 2), 16) > 0);
	}

	@Test
	void gateOfEdenVisualsDraw() {
		assertTrue(drawnBy(() -> GoeBeamEntity.spawnBeam(level, p, new Vec3(0, 0, 1), 2, false), 2) > 0);
		assertTrue(drawnBy(() -> TestGame.spawn(umpremakeModEntities.GOE_SHOCKWAVE.get(), 0.5, 64, 5), 0) > 0);
		assertTrue(drawnBy(() -> TestGame.spawn(umpremakeModEntities.GOE_BARRIER.get(), 0.5, 64, 5), 0) > 0);
	}

	@Test
	void conquerorBurstIsDrawnByTheBoltRenderer() {
		assertTrue(drawnBy(() -> TestGame.spawn(MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get(), 0.5, 64, 5), 1) > 0);
	}

	@Test
	void waxCloneAndImuVisualsDraw() {
		assertTrue(drawnBy(() -> TestGame.spawn(umpremakeModEntities.WAX_CLONE.get(), 0.5, 64, 5), 0) > 0);
		assertTrue(drawnBy(() -> TestGame.spawn(umpremakeModEntities.IMU_NPC.get(), 0.5, 64, 5), 0) > 0);
		LivingEntity target = TestGame.spawn(EntityType.f_20501_, 0.5, 64, 8);
		// The beast is given the target, a point 1 block ahead, a +z direction and the target's
		// position, and three ticks pass before the measuring pass.
		assertTrue(drawnBy(() -> ImuGuardBeastEntity.spawn(level, p, target, ahead(1), new Vec3(0, 0, 1), target.m_20182_()), 3) > 0);
	}
}
