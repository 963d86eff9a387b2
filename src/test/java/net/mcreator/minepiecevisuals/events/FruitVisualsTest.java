/*
 * Checks the visual entities that the visuals layer adds on top of base-mod skills. A test equips
 * a devil fruit item and writes the base mod's skill slot, lock effect and tick counters the way a
 * running skill would. It then looks for visual entities glued to the player through UUID strings
 * in its persistent data, and for extra vertices in the frame. Listeners registered once in boot()
 * count the vertices drawn on the first-person arm and how many laser projectiles reach their
 * renderer. Config switches a test changes are restored in finally blocks, because the player,
 * config and listeners are shared by all tests.
 */
package net.mcreator.minepiecevisuals.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;
import java.util.function.IntConsumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.mcreator.minepiece.entity.EntityCrackEntity;
import net.mcreator.minepiece.entity.MeteorEntity;
import net.mcreator.minepiece.entity.ProjectileLaserEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.mcreator.minepiecevisuals.entity.*;
import net.mcreator.umpremake.TestGame;
import net.minecraft.nbt.CompoundTag;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WifiHakiKeyPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.event.GeoRenderEvent;

/** Skill visuals of the fruit users and characters: spawned from the server tick of a caster, drawn by their renderers. */
class FruitVisualsTest {
	static ServerPlayer p;
	/**
	 * armStart holds the vertex counter at the start of each arm render and armVertices sums what
	 * each arm render added; a test zeroes armVertices before the part it measures.
	 */
	static long armVertices, armStart;
	static int laserRenders;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
		// HIGHEST runs before the other listeners and LOWEST after them, so the difference spans
		// all arm drawing done for that event.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, RenderArmEvent.class, e -> armStart = BufferBuilder.vertexCount);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderArmEvent.class, e -> armVertices += BufferBuilder.vertexCount - armStart);
		// Counts pre-render events of GeckoLib renderers whose animatable is a
		// ProjectileLaserEntity, so any laser that reaches its renderer raises it.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, GeoRenderEvent.Entity.Pre.class, e -> {
			if (e.getRenderer().getAnimatable() instanceof ProjectileLaserEntity)
				laserRenders++;
		});
	}

	@BeforeEach
	void reset() {
		for (Entity e : all(Entity.class))
			if (e != p)
				e.m_146870_();
		// The effects here and the persistent-data keys below are walked as array copies, not as
		// the live collections that the loop bodies work on.
		for (MobEffectInstance i : p.m_21220_().toArray(new MobEffectInstance[0]))
			p.m_21195_(i.m_19544_());
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		CompoundTag d = p.getPersistentData();
		for (String k : d.m_128431_().toArray(new String[0]))
			d.m_128473_(k);
		// No fruit equipped, so a test that never calls fruit() runs as a player without one.
		fruit(null);
		p.m_6034_(0.5, 64, 0.5);
		// 30 ticks pass so the game has seen the cleared state before the test body starts.
		TestGame.ticks(30);
	}

	static void fruit(Item item) {
		// null means the empty stack; any other item is wrapped in a fresh stack of one.
		TestGame.vars(p).PlayerDevilFruit = item == null ? ItemStack.f_41583_ : new ItemStack(item);
	}

	/** The base mod's state of a running skill: slot and skill lock, and the counters its skill step advances each tick. */
	static void cast(double skill, int ticks, IntConsumer step) {
		// Written once before the loop and never cleared here, so a second cast() in the same test
		// continues the same skill state.
		p.getPersistentData().m_128347_("skill", skill);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 400, 0, false, false));
		for (int i = 0; i < ticks; i++) {
			// cnt1 is set to the loop index before step runs, so a step may overwrite it, as the
			// Pika kick test does by writing 8; the tick then sees the step's values.
			p.getPersistentData().m_128347_("cnt1", i);
			step.accept(i);
			TestGame.ticks(1);
		}
	}

	static void cnt(String key, double v) {
		p.getPersistentData().m_128347_(key, v);
	}

	static <T extends Entity> List<T> all(Class<T> cls) {
		return TestGame.level().m_6443_(cls, new AABB(-150, -64, -150, 150, 320, 150), e -> true);
	}

	static Entity glued(String key) {
		String id = p.getPersistentData().m_128461_(key);
		// An unset key reads as the empty string and gives null; otherwise the string must parse
		// as a UUID, and the lookup may still find no entity.
		return id.isEmpty() ? null : TestGame.level().m_8791_(UUID.fromString(id));
	}

	static long frame() {
		long v = BufferBuilder.vertexCount;
		TestGame.ticks(1);
		return BufferBuilder.vertexCount - v;
	}

	@Test
	void guraChargeGluesAnOrbToTheFistDrawnOnTheFirstPersonArmThenTheSlamQuakes() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get());
		long none = frame();
		armVertices = 0;
		// cnt6 counts 0, 1, 2 across three charge ticks.
		cast(26, 3, i -> cnt("cnt6", i));
		GuraVisualEntity orb = (GuraVisualEntity) glued("mpv_gura_orb_uuid");
		assertEquals(GuraVisualEntity.ORB, orb.getColorMode());
		assertEquals(26, orb.getOrbSkill());
		assertTrue(armVertices > 0, "orb drawn on the first-person arm");
		assertTrue(frame() > none, "orb drawn in the world");
		assertNotEquals(0F, TestGame.client().f_91063_.m_109153_().m_90589_(), 1e-4F, "charge tremble on the camera");
		// cnt7 held at 1 for eight ticks is the strike, by which the orb must be gone and a SHOCK
		// visual present.
		cast(26, 8, i -> cnt("cnt7", 1));
		assertTrue(orb.m_213877_(), "strike fired: orb gone");
		assertTrue(all(GuraVisualEntity.class).stream().anyMatch(g -> g.getColorMode() == GuraVisualEntity.SHOCK), "slam rings");
		TestGame.ticks(1);
		assertNotEquals(p.m_146908_(), TestGame.client().f_91063_.m_109153_().m_90590_(), 1e-4F, "release kick shakes the camera");
	}

	@Test
	void aGuraCastWhoseCountersFreezeStaysIdle() {
		castWhoseCountersFreezeStaysIdle(MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get(), 26, "mpv_gura_orb_uuid");
	}

	/** A cast of the skill whose counters never move glues no charge orb at any of 100 idle ticks. */
	static void castWhoseCountersFreezeStaysIdle(Item item, int skill, String orbKey) {
		fruit(item);
		// Only the slot is written, with no lock effect and no counters, so nothing advances the
		// cast.
		cnt("skill", skill);
		// The first 40 ticks go unchecked; only the following 100 must show no orb.
		TestGame.ticks(40);
		for (int i = 0; i < 100; i++) {
			TestGame.ticks(1);
			assertNull(glued(orbKey), "no charge orb once the cast has gone idle");
		}
	}

	@Test
	void aGuraCrackIsReplacedByAShatterVisual() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get());
		p.getPersistentData().m_128347_("skill", 26);
		EntityCrackEntity crack = MinepieceModEntities.ENTITY_CRACK.get().m_20615_(TestGame.level());
		crack.m_6034_(0.5, 64, 6.5);
		crack.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
		TestGame.level().m_7967_(crack);
		// Both checks run right after the crack is added, with no tick between, so the swap must
		// happen as the owned crack joins the level.
		assertTrue(crack.m_20145_());
		assertTrue(all(GuraVisualEntity.class).stream().anyMatch(g -> g.getColorMode() == GuraVisualEntity.SHATTER));
	}

	@Test
	void pikaLaserChargesAtTheFingerThenFiresAGluedBeam() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_PIKA_PIKA.get());
		long none = frame();
		// Nine ticks of slot 21 are the charge; the second cast continues the same skill for 14
		// more ticks, by which the beam is expected glued.
		cast(21, 9, i -> {});
		assertFalse(all(PikaVisualEntity.class).isEmpty(), "charge flashes");
		cast(21, 14, i -> {});
		assertTrue(glued("mpv_pika_beam_uuid") instanceof PikaVisualEntity, "beam");
		assertTrue(frame() > none);
	}

	@Test
	void aPikaKickBeamTakesThePikaScaleOnce() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_PIKA_PIKA.get());
		MpvConfig.PI_SCALE.set(2.0);
		try {
			// cnt2 at 1 and cnt1 at 8 select the kick; its beam is 6.5 blocks times PI_SCALE, 6.5
			// * 2 = 13, whereas a scale applied twice would give 26.
			cnt("cnt2", 1);
			cast(23, 1, i -> cnt("cnt1", 8));
			assertEquals(13F, ((PikaVisualEntity) glued("mpv_pika_beam_uuid")).getSize(), 1e-4F, "6.5-block kick beam at scale 2");
		} finally {
			// Restored even when an assertion fails, since MpvConfig is shared by later tests.
			MpvConfig.PI_SCALE.set(1.0);
		}
	}

	@Test
	void aPikaUsersLaserProjectileIsHiddenAndNotRendered() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_PIKA_PIKA.get());
		p.getPersistentData().m_128347_("skill", 21);
		ProjectileLaserEntity own = laser(p.m_20149_());
		// A laser whose OWNER_UUID is empty belongs to no one, so it must be left alone.
		ProjectileLaserEntity other = laser("");
		// Zeroed after both lasers exist so only the next tick's renders count: exactly one, the
		// laser not owned by the player.
		laserRenders = 0;
		TestGame.ticks(1);
		assertTrue(own.m_20145_());
		assertFalse(other.m_20145_());
		assertEquals(1, laserRenders, "only the other laser is drawn");
	}

	static ProjectileLaserEntity laser(String owner) {
		ProjectileLaserEntity l = MinepieceModEntities.PROJECTILE_LASER.get().m_20615_(TestGame.level());
		l.m_6034_(0.5, 65, 5.5);
		l.getPersistentData().m_128359_("OWNER_UUID", owner);
		TestGame.level().m_7967_(l);
		return l;
	}

	@Test
	void goroVariBoltsAndTheMamaraganAuraAndAClearMeteor() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get());
		long none = frame();
		cast(21, 20, i -> {});
		assertFalse(all(RumbleVisualEntity.class).isEmpty(), "vari bolts");
		assertTrue(frame() > none);
		// A 100-tick MAMARAGAN effect; 6 ticks later the aura must be glued to the player.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.MAMARAGAN.get(), 100, 0, false, false));
		TestGame.ticks(6);
		assertTrue(glued("mpv_rumble_aura_uuid") instanceof RumbleVisualEntity, "mamaragan body aura");
		MeteorEntity meteor = MinepieceModEntities.METEOR.get().m_20615_(TestGame.level());
		meteor.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
		TestGame.level().m_7967_(meteor);
		// An owned meteor added while the player holds the Goro fruit must already report the
		// "clear" texture, with no tick between.
		assertEquals("clear", meteor.getTexture());
	}

	@Test
	void aGoroCastWhoseCountersFreezeStaysIdle() {
		castWhoseCountersFreezeStaysIdle(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get(), 21, "mpv_rumble_orb_uuid");
	}

	@Test
	void conquerorsHakiAuraFollowsTheVisualsSwitch() {
		long none = frame();
		// Slot 255 with cnt2 following the loop index from 0 to 9; no fruit is set.
		cast(255, 10, i -> cnt("cnt2", i));
		assertTrue(glued("mpv_conq_anime_uuid") instanceof ConquerorVisualEntity, "anime-style burst glued to the user");
		assertTrue(frame() > none);
		// reset() is called by hand to clear the first run's visuals and keys before the same cast
		// runs with the switch off.
		reset();
		MpvConfig.C_ENABLE.set(false);
		try {
			cast(255, 10, i -> cnt("cnt2", i));
			assertTrue(all(ConquerorVisualEntity.class).isEmpty(), "switched off on the Conqueror page");
		} finally {
			// Restored in finally so later tests see the visuals switched on.
			MpvConfig.C_ENABLE.set(true);
		}
	}

	@Test
	void garpBlueHoleGluesAGalaxySpiralAndAFist() {
		long none = frame();
		cast(1458, 5, i -> {});
		assertTrue(glued("mpv_garp_spiral_uuid") instanceof GarpVisualEntity);
		assertTrue(glued("mpv_garp_fist_uuid") instanceof GarpVisualEntity);
		assertTrue(frame() > none);
	}

	@Test
	void opeScalpelChargesAnOrb() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get());
		long none = frame();
		cast(22, 5, i -> {});
		assertTrue(glued("mpv_ope_orb") instanceof OpeVisualEntity);
		assertTrue(frame() > none);
	}

	@Test
	void wifiHakiLeavesAStormAtTheLockedTargetThatFadesWhenTheStrikesEnd() {
		var adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("umpremake:haoshoku/wifi_haki"));
		// Each criterion name listed in the player's progress for the wifi haki advancement is
		// handed back to the player's advancements before the key packet is sent.
		for (String c : p.m_8960_().m_135996_(adv).m_8219_())
			p.m_8960_().m_135988_(adv, c);
		// The target stands at z 16.5, the value the storm's position is compared with after the
		// lock.
		Mob z = (Mob) TestGame.spawn(EntityType.f_20501_, 0.5, 64, 16.5);
		z.m_21557_(true);
		PacketHandler.sendToServer(new WifiHakiKeyPacket());
		TestGame.ticks(5);
		Entity storm = glued("mpv_wifi_storm_uuid");
		assertTrue(storm instanceof ConquerorVisualEntity);
		assertEquals(16.5, storm.m_20189_(), 0.01, "storm over the locked target");
		// After 5 + 258 = 263 ticks the state key reads 0 and strike trails exist while the storm
		// is still fading; 15 more ticks and it must be removed.
		TestGame.ticks(258);
		assertEquals(0, p.getPersistentData().m_128459_("wifi_haki_state"));
		assertTrue(all(ConquerorVisualEntity.class).stream().anyMatch(c -> c.getColorMode() == ConquerorVisualEntity.WIFI_STRIKE), "strike trails");
		assertFalse(storm.m_213877_(), "fading");
		TestGame.ticks(15);
		assertTrue(storm.m_213877_());
	}

	@Test
	void armamentImpactIsDrawnAndExpires() {
		long none = frame();
		// Spawned directly through spawnImpact with no caster; after frame()'s tick and 12 more it
		// must be removed.
		ArmamentImpactEntity hit = ArmamentImpactEntity.spawnImpact(TestGame.level(), 0.5, 65, 4.5, 12, 2.1F, 0.22F, ArmamentImpactEntity.EMISSION_HIT, 7, 0, 0, 1);
		assertTrue(frame() > none);
		TestGame.ticks(12);
		assertTrue(hit.m_213877_());
	}
}
