/*
 * Checks the Gear 5 client side by rendering real frames in TestGame's client and counting
 * vertices through BufferBuilder.vertexCount. Each technique entity must get its own renderer and
 * draw something. The hair layers must add vertices to a Gear 5 player and to a Gear 5 Wano Luffy.
 * Animation clips must move body points only while they play. Before each test the player gets the
 * Nika fruit and GEAR 10. After each, the camera returns to first person, GEAR is removed,
 * cooldown keys are cleared and 30 ticks run.
 */
package net.mcreator.umpremake.gear5.client;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.GomuGomunoPistolProcedure;
import net.mcreator.minepiece.procedures.SkillGomuGomuProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.gear5.Gear5Anims;
import net.mcreator.umpremake.gear5.Gear5BoltEntity;
import net.mcreator.umpremake.gear5.Gear5HandEntity;
import net.mcreator.umpremake.gear5.Gear5LegEntity;
import net.mcreator.umpremake.gear5.client.anim.Gear5AnimLibrary;
import net.mcreator.umpremake.gear5.client.anim.Gear5PlayerAnim;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** The Gear 5 client side: technique renderers, the hair layer on players and NPCs, and the player animation clips. */
class Gear5ClientTest {
	private ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void gearFive() {
		p = TestGame.player();
		// Gives the player the Nika devil fruit through the capability.
		p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get()));
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		// GEAR at level 10 for 20000 ticks, long enough to outlast any test.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 20000, 10));
		TestGame.ticks(1);
	}

	@AfterEach
	void leave() {
		TestGame.client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		// Keys are copied into an array first so entries can be removed inside the loop. Only keys
		// with the g5_cd_ prefix are dropped.
		for (String k : p.getPersistentData().m_128431_().toArray(new String[0]))
			if (k.startsWith("g5_cd_"))
				p.getPersistentData().m_128473_(k);
		TestGame.ticks(30);
	}

	/** Vertices one frame of the launcher's render pass draws. */
	static long frame() {
		// Counts the vertices added by one render call at partial tick 1.
		long before = BufferBuilder.vertexCount;
		TestGame.client().f_91063_.m_109093_(1f, System.nanoTime(), true);
		return BufferBuilder.vertexCount - before;
	}

	/** Vertices the frame draws for this entity: the frame with it minus the frame without it. */
	static long drawnFor(Entity e) {
		// Renders once with the entity and once after removing it. The difference is its share,
		// provided nothing else changes between the two frames.
		long with = frame();
		e.m_146870_();
		return with - frame();
	}

	static <T extends Entity> T one(Class<T> type) {
		// Returns the first entity of the type that has not been removed, within 100 blocks
		// horizontally and y 0 to 400. The assertion fails with the type's name when there is
		// none.
		List<T> all = TestGame.level().m_6443_(type, new AABB(-100, 0, -100, 100, 400, 100), e -> !e.m_213877_());
		assertFalse(all.isEmpty(), type.getSimpleName() + " spawned");
		return all.get(0);
	}

	static void press(LivingEntity e, int slot) {
		// Writes the slot into skill and runs the Gomu Gomu skill procedure directly, as a key
		// press would.
		e.getPersistentData().m_128347_("skill", slot);
		SkillGomuGomuProcedure.execute(e.m_9236_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e);
	}

	@Test
	void handRendererDrawsThePistolFist() {
		GomuGomunoPistolProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		TestGame.ticks(2);
		Gear5HandEntity hand = one(Gear5HandEntity.class);
		assertInstanceOf(Gear5HandRenderer.class, TestGame.client().m_91290_().m_114382_(hand));
		assertTrue(drawnFor(hand) > 0);
	}

	@Test
	void legRendererDrawsTheWhipLegMidLife() {
		press(p, 28);
		TestGame.ticks(7);
		Gear5LegEntity leg = one(Gear5LegEntity.class);
		// Seven ticks in, the leg's age lies strictly between 0 and LIFE, so it is still alive to
		// be drawn.
		assertTrue(leg.f_19797_ > 0 && leg.f_19797_ < Gear5LegEntity.LIFE);
		assertInstanceOf(Gear5LegRenderer.class, TestGame.client().m_91290_().m_114382_(leg));
		assertTrue(drawnFor(leg) > 0);
	}

	@Test
	void boltRendererDrawsTheKaminariBlade() {
		press(p, 29);
		TestGame.ticks(3);
		Gear5BoltEntity bolt = one(Gear5BoltEntity.class);
		assertInstanceOf(Gear5BoltRenderer.class, TestGame.client().m_91290_().m_114382_(bolt));
		assertTrue(drawnFor(bolt) > 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	void hairLayerDrawsOnTheGearFivePlayer() throws Exception {
		// Waits 160 ticks so the hair visual has reached full strength, which the visual check
		// below confirms.
		TestGame.ticks(160);
		// Third person, so that the local player is rendered at all.
		TestGame.client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		EntityRenderer<?> r = TestGame.client().m_91290_().m_114382_(TestGame.client().f_91074_);
		// Reads the renderer's layer list by reflection. The hair layer is then taken out for one
		// frame and added back, so its share of vertices can be compared.
		Field f = LivingEntityRenderer.class.getDeclaredField("f_115291_");
		f.setAccessible(true);
		List<Object> layers = (List<Object>) f.get(r);
		Object hair = layers.stream().filter(l -> l instanceof Gear5HairLayer).findFirst().orElseThrow();
		assertTrue(Gear5ClientData.visual(TestGame.client().f_91074_, 1f) >= 1f);
		long with = frame();
		layers.remove(hair);
		long without = frame();
		layers.add(hair);
		assertTrue(with > without);
	}

	@Test
	@SuppressWarnings("unchecked")
	void npcLayerDrawsHairOnAGearFiveLuffy() {
		LuffyWanoCountryEntity l = TestGame.spawn(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), 0.5, 64, 5.5);
		l.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 20000, 10));
		// Waits 21 ticks for the NPC's Gear 5 to take effect before rendering.
		TestGame.ticks(21);
		GeoEntityRenderer<?> r = (GeoEntityRenderer<?>) TestGame.client().m_91290_().m_114382_(l);
		List<GeoRenderLayer<?>> layers = (List<GeoRenderLayer<?>>) (List<?>) r.getRenderLayers();
		GeoRenderLayer<?> g5 = layers.stream().filter(x -> x instanceof Gear5NpcLayer).findFirst().orElseThrow();
		// The NPC layer must be attached exactly once.
		assertEquals(1, layers.stream().filter(x -> x instanceof Gear5NpcLayer).count(), "added once");
		long with = frame();
		layers.remove(g5);
		long without = frame();
		layers.add(g5);
		assertTrue(with > without);
		l.m_146870_();
	}

	@Test
	void gearFiveClipsMoveTheBodyWhileTheyPlay() {
		press(p, 27);
		TestGame.ticks(4);
		LivingEntity me = TestGame.client().f_91074_;
		// A point one block above the feet, adjusted at partial tick 0.
		Vec3 hip = me.m_20182_().m_82520_(0, 1, 0);
		assertNotEquals(hip, Gear5PlayerAnim.adjustWorldPoint(me, hip, 0f), "the rocket clip tilts the body");
		// Waits the rocket clip's length plus 2 ticks so the clip has surely finished.
		TestGame.ticks((int) Gear5AnimLibrary.get(Gear5Anims.ROCKET).length + 2);
		hip = me.m_20182_().m_82520_(0, 1, 0);
		assertEquals(hip, Gear5PlayerAnim.adjustWorldPoint(me, hip, 0f), "a finished clip leaves the body alone");
	}
}
