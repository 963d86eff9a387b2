/*
 * Checks that coats, body effects and wings show up in what the client draws, by comparing
 * buffered vertex counts of one render pass before and after a change. extra takes a baseline
 * frame, runs the change, waits 30 ticks and returns how many more vertices the next frame draws,
 * so a positive result means some layer or handler added geometry. thirdPerson runs before each
 * test so the player's own model is on screen, and reset afterwards removes every effect, zeroes
 * the armament level, empties the main hand, sends hardening and emission off and waits 60 ticks,
 * so each baseline starts from an undecorated player.
 */
package net.mcreator.umpremake.client.haki;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.mcreator.umpremake.init.DoflamingoItems;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.network.EmissionSyncPacket;
import net.mcreator.umpremake.network.FruitFxSyncPacket;
import net.mcreator.umpremake.network.HardeningSyncPacket;
import net.mcreator.umpremake.network.MeroStoneSyncPacket;
import net.mcreator.umpremake.network.NpcHakiSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WaxCoatSyncPacket;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.procedures.SelectImuProcedure;
import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.client.CameraType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The player's coats and body effects (and Imu's wings from /imuwings), drawn by the added player layers (third person) or the hand handlers (first person). */
class PlayerVisualsTest {
	/**
	 * The server player from TestGame.player(), shared by every test.
	 */
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void thirdPerson() {
		TestGame.client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
	}

	@AfterEach
	void reset() {
		// Iterates a copy because each removal changes the player's active effect collection.
		for (MobEffectInstance e : List.copyOf(p.m_21220_()))
			p.m_21195_(e.m_19544_());
		armamentLevel(0);
		p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
		send(new HardeningSyncPacket(p.m_20148_(), false));
		send(new EmissionSyncPacket(p.m_20148_(), false));
		// Sixty ticks let the off packets and removed effects reach the client before the next
		// test's baseline frame.
		TestGame.ticks(60);
	}

	static void send(Object packet) {
		PacketHandler.sendToPlayer(packet, p);
	}

	static void armamentLevel(int level) {
		p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(level);
	}

	static long frame() {
		long v = BufferBuilder.vertexCount;
		TestGame.client().f_91063_.m_109093_(1.0F, System.nanoTime(), true);
		// Returns only the change of a running counter, so vertices drawn before this frame do not
		// count.
		return BufferBuilder.vertexCount - v;
	}

	/** Vertices a render pass draws more once {@code on} has run and 30 ticks have passed. */
	static long extra(Runnable on) {
		long base = frame();
		on.run();
		// Thirty ticks leave time for effects and packets to reach the client player before the
		// second frame.
		TestGame.ticks(30);
		return frame() - base;
	}

	@Test
	void armamentCoatsTheArms() {
		armamentLevel(3);
		// Amplifier 2 with a never-ending duration keeps the effect on for the whole measurement.
		assertTrue(extra(() -> p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), Integer.MAX_VALUE, 2))) > 0);
	}

	@Test
	void hardeningSyncCoatsTheWholeBody() {
		armamentLevel(6);
		assertTrue(extra(() -> send(new HardeningSyncPacket(p.m_20148_(), true))) > 0);
	}

	@Test
	void emissionNeedsArmamentLevelSeven() {
		armamentLevel(6);
		// At level 6 the emission packet alone adds nothing; raising the level to 7 with emission
		// still on then adds vertices without a new packet, so the level is checked against the
		// live attribute.
		assertEquals(0, extra(() -> send(new EmissionSyncPacket(p.m_20148_(), true))));
		assertTrue(extra(() -> armamentLevel(7)) > 0);
	}

	@Test
	void firstPersonArmGetsTheCoat() {
		// Same check as armamentCoatsTheArms but in first person, where the coat comes from the
		// hand handlers instead of the player layers.
		TestGame.client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
		armamentLevel(3);
		assertTrue(extra(() -> p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), Integer.MAX_VALUE, 2))) > 0);
	}

	@Test
	void fruitFxGrowsOverTheLimbs() {
		assertTrue(extra(() -> send(new FruitFxSyncPacket(p.m_19879_(), 1, 0xFF, 40))) > 0);
	}

	@Test
	void gearFourLookAppearsWithGearThree() {
		assertTrue(extra(() -> p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 3))) > 0);
	}

	@Test
	void waxCoatAndStoneOverlayDraw() {
		assertTrue(extra(() -> send(new WaxCoatSyncPacket(p.m_20148_(), true))) > 0);
		send(new WaxCoatSyncPacket(p.m_20148_(), false));
		// The stone end time is the level's current time plus 400, so the overlay is still due
		// when the frame is measured 30 ticks later.
		assertTrue(extra(() -> send(new MeroStoneSyncPacket(p.m_20148_(), true, TestGame.level().m_46467_() + 400))) > 0);
		send(new MeroStoneSyncPacket(p.m_20148_(), false, 0));
	}

	@Test
	void imuHaloShowsBehindTheHeadOfTheImuPlayer() {
		MinepieceModVariables.PlayerVariables vars = TestGame.vars(p);
		// Setting PlayerSkill1 to the Imu skill value is the only change; the halo effect checked
		// next follows from it within the 30 ticks.
		assertTrue(extra(() -> vars.PlayerSkill1 = SelectImuProcedure.IMU_SKILL1) > 0);
		assertTrue(p.m_21023_(ModMobEffects.IMU_HALO.get()));
		vars.PlayerSkill1 = 0;
	}

	@Test
	void doflamingoCoatIsDrawnByItsGeckoLibArmorRenderer() {
		// A single cube has 6 faces of 4 vertices, 6 × 4 = 24, so the coat adds exactly one cube.
		assertEquals(24, extra(() -> p.m_8061_(EquipmentSlot.CHEST, new ItemStack(DoflamingoItems.FEATHER_COAT.get()))), "the outfit model's coat cube");
		p.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
	}

	@Test
	void imuWingsCommandPutsOnWingsInTheChosenModeThatTheLayerDraws() {
		// The assertion on the command's result runs inside the change, so a failing command fails
		// the test before any vertices are compared.
		assertTrue(extra(() -> assertEquals(1, TestGame.command("imuwings mode glide"))) > 0);
		assertTrue(TestGame.messages().contains("Imu wings (glide) on for 1"));
		// The wing mode travels as the effect's amplifier, so the client player's amplifier must
		// equal GLIDE's ordinal.
		assertEquals(ImuWings.Mode.GLIDE.ordinal(), TestGame.client().f_91074_.m_21124_(ImuWings.EFFECT).m_19564_(), "the client player carries the mode the layer draws");
		assertEquals(1, TestGame.command("imuwings off"));
		TestGame.ticks(2);
		assertNull(TestGame.client().f_91074_.m_21124_(ImuWings.EFFECT));
		// No cow matches the selector here, so the command reports 0.
		assertEquals(0, TestGame.command("imuwings mode flap @e[type=minecraft:cow]"), "no living target, nothing equipped");
	}

	@Test
	void npcHakiSyncInstallsTheNpcCoatLayer() {
		UmpImuEntity imu = TestGame.spawn(umpremakeModEntities.IMU_NPC.get(), 0.5, 64, 5);
		send(new NpcHakiSyncPacket(imu.m_19879_(), 1));
		TestGame.ticks(1);
		// The Imu NPC's renderer is cast to GeckoLib's entity renderer so its layer list can be
		// searched for the layer the sync adds.
		GeoEntityRenderer<?> r = (GeoEntityRenderer<?>) TestGame.client().m_91290_().m_114382_(imu);
		assertTrue(r.getRenderLayers().stream().anyMatch(l -> l instanceof HakiNpcGeoLayer));
		imu.m_146870_();
	}
}
