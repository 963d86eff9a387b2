/*
 * Checks client overlays, cinematics and world effects by sending sync packets to the test player
 * or changing its state, then measuring how much one render pass draws. guiDraws and vertices each
 * read a static counter, render one frame through the client and return the difference, so a test
 * compares a baseline frame with a frame taken after the change. The shared player p is fetched
 * once in boot, and reset sets CameraType.FIRST_PERSON again after each test because some tests
 * switch to THIRD_PERSON_BACK to see models from behind.
 */
package net.mcreator.umpremake.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.cinematic.AwakeningClientCinematic;
import net.mcreator.umpremake.client.cinematic.ImuSummonClientCinematic;
import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.init.umpremakeGameRules;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.network.AwakeningCinematicPacket;
import net.mcreator.umpremake.network.ChallengeHudPacket;
import net.mcreator.umpremake.network.ConquerorsHakiCinematicPacket;
import net.mcreator.umpremake.network.HakiStaminaSyncPacket;
import net.mcreator.umpremake.network.KaidoDragonSyncPacket;
import net.mcreator.umpremake.network.NpcHakiSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.RakiRoulettePacket;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.event.GeoRenderEvent;

/** HUD overlays fed by their sync packets, the cinematics, the NPC haki cue, string tethers and the Kaido proxy. */
class HudAndCinematicsTest {
	/**
	 * The server player from TestGame.player(), shared by every test; whatever a test changes on
	 * it must be undone by that test, since reset only restores the camera.
	 */
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@AfterEach
	void reset() {
		// Tests that need the third-person view set it themselves, so this keeps a later baseline
		// frame from inheriting their camera.
		TestGame.client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
		TestGame.ticks(1);
	}

	static void send(Object packet) {
		// Packets take the real PacketHandler route to this player, so each test also runs the
		// client-side handler that applies the packet.
		PacketHandler.sendToPlayer(packet, p);
	}

	/** GUI draw calls of one render pass. */
	static long guiDraws() {
		long d = GuiGraphics.drawCalls;
		TestGame.client().f_91063_.m_109093_(1.0F, System.nanoTime(), true);
		// Only the difference counts, so draws from other overlays cancel out as long as they are
		// the same in both frames.
		return GuiGraphics.drawCalls - d;
	}

	@Test
	void challengeHudShowsOnlyWhileTheChallengeRuns() {
		long base = guiDraws();
		// The last argument is true here and false in the second packet; that flag alone separates
		// a shown HUD from a hidden one, and the hidden case must draw exactly as much as the
		// baseline.
		send(new ChallengeHudPacket(0, 2, 5, 30, true));
		assertTrue(guiDraws() > base);
		send(new ChallengeHudPacket(0, 2, 0, 31, false));
		assertEquals(base, guiDraws());
	}

	@Test
	void rakiRouletteWheelSpinsOnTheHud() {
		long base = guiDraws();
		send(new RakiRoulettePacket(p.m_20148_(), 3, true, 0));
		assertTrue(guiDraws() > base);
	}

	@Test
	void observationHudShowsTheDodgeCharges() {
		// The level is set to 1 and a tick passes before the baseline, so the comparison is
		// between level 1 and level 4 rather than no level and level 4; it is set back to 0 at the
		// end for later tests.
		p.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(1);
		TestGame.ticks(1);
		long base = guiDraws();
		p.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(4);
		// Ten ticks pass before the frame is measured, so the new level has time to take effect on
		// the HUD.
		TestGame.ticks(10);
		assertTrue(guiDraws() > base);
		p.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(0);
	}

	@Test
	void futureSightOverlayTintsTheScreen() {
		long base = guiDraws();
		// A 40-tick effect is still running after the single tick waited here.
		p.m_7292_(new MobEffectInstance(ModMobEffects.FUTURE_SIGHT.get(), 40, 0));
		TestGame.ticks(1);
		assertTrue(guiDraws() > base);
		p.m_21195_(ModMobEffects.FUTURE_SIGHT.get());
	}

	@Test
	void hakiStaminaBarFollowsItsSync() {
		long base = guiDraws();
		send(new HakiStaminaSyncPacket(50, 100, true));
		assertTrue(guiDraws() > base);
		send(new HakiStaminaSyncPacket(50, 100, false));
		// Equal rather than merely smaller: a hidden bar must add no draws at all.
		assertEquals(base, guiDraws());
	}

	@Test
	void awakeningCinematicPlaysItsTitleCard() {
		long base = guiDraws();
		send(new AwakeningCinematicPacket(1, 60, "Mera Mera"));
		// Five ticks after the packet the cinematic must already be active and drawing its title
		// card.
		TestGame.ticks(5);
		assertTrue(AwakeningClientCinematic.isActive());
		assertTrue(guiDraws() > base);
	}

	@Test
	void imuSummonScrollStartsTheSummonCinematic() {
		p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(umpremakeModItems.SUMMON_IMU.get()));
		TestGame.ticks(1);
		// The right button is pressed and released through the mouse handler, so the scroll is
		// used through the normal client input path rather than called directly.
		TestGame.client().f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
		TestGame.client().f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
		TestGame.ticks(2);
		assertTrue(ImuSummonClientCinematic.isActive());
		// Empties the main hand so the scroll does not stay with the shared player.
		p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
	}

	@Test
	void conquerorsCinematicIsDrawnOverTheHud() {
		long base = guiDraws();
		send(new ConquerorsHakiCinematicPacket(p.m_19879_(), "Dev", 5, 45));
		TestGame.ticks(5);
		assertTrue(guiDraws() > base);
	}

	@Test
	void npcHakiActivationPlaysItsCue() {
		LivingEntity npc = TestGame.spawn(EntityType.f_20501_, 0.5, 64, 5);
		int before = TestGame.client().f_91073_.particles;
		send(new NpcHakiSyncPacket(npc.m_19879_(), 1));
		TestGame.ticks(1);
		// A ring of 14 plus one flash makes 14 + 1 = 15 new particles.
		assertEquals(15, TestGame.client().f_91073_.particles - before, "a ring of 14 and a flash");
		npc.m_146870_();
	}

	@Test
	void flyingStringUserTrailsATether() {
		TestGame.client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		DoflamingoEntity doffy = TestGame.spawn(umpremakeModEntities.DOFLAMINGO.get(), 0.5, 70, 6);
		doffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.FLY_EFFECT.get(), 100, 0));
		// The rule is read from the level's game rules and flipped between the two frames.
		GameRules.BooleanValue rule = TestGame.level().m_46469_().m_46170_(umpremakeGameRules.ITO_ITO_REWORK_ENABLED);
		rule.m_7377_("false");
		TestGame.ticks(1);
		long base = vertices();
		// No tick passes between setting the rule to true and the second frame, so the tether
		// drawing depends on the rule's value when the frame is drawn.
		rule.m_7377_("true");
		assertTrue(vertices() > base);
		doffy.m_146870_();
	}

	@Test
	void kaidoDragonProxyIsDrawnInsteadOfThePlayer() {
		TestGame.client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		List<Object> drawn = new ArrayList<>();
		// Every GeckoLib entity drawn adds itself to the list; the test only asks that some
		// KaidouEntity was drawn while the camera is behind the player.
		MinecraftForge.EVENT_BUS.addListener((GeoRenderEvent.Entity.Post e) -> drawn.add(e.getEntity()));
		send(new KaidoDragonSyncPacket(p.m_20148_(), true, 0, 0));
		TestGame.ticks(6);
		assertTrue(drawn.stream().anyMatch(e -> e instanceof KaidouEntity));
		// Turns the proxy off again so later tests draw the player normally.
		send(new KaidoDragonSyncPacket(p.m_20148_(), false, 0, 0));
	}

	/**
	 * Same measuring pattern as guiDraws but counting buffered vertices, which also catches
	 * world-space drawing such as the string tether.
	 */
	static long vertices() {
		long v = com.mojang.blaze3d.vertex.BufferBuilder.vertexCount;
		TestGame.client().f_91063_.m_109093_(1.0F, System.nanoTime(), true);
		return com.mojang.blaze3d.vertex.BufferBuilder.vertexCount - v;
	}
}
