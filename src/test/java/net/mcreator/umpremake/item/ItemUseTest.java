package net.mcreator.umpremake.item;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.DoflamingoItems;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Right-clicking the mod's items as a survival player. */
class ItemUseTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	static ServerPlayer use(ItemStack stack) {
		ServerPlayer p = TestGame.player();
		p.m_21008_(InteractionHand.MAIN_HAND, stack);
		p.f_8941_.m_6261_(p, TestGame.level(), stack, InteractionHand.MAIN_HAND);
		return p;
	}

	static String last() {
		var m = TestGame.messages();
		return m.get(m.size() - 1);
	}

	static int near(EntityType<?> type) {
		return TestGame.level().m_6443_(Entity.class, TestGame.player().m_20191_().m_82400_(12), e -> e.m_6095_() == type && e.m_6084_()).size();
	}

	@Test
	void soulFragmentIsEatenOnlyBySoruUsers() {
		ItemStack frag = new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get(), 2);
		ServerPlayer p = use(frag);
		assertEquals("Only a Soru Soru user can use this.", last());
		assertFalse(p.m_6117_());
		p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get());
		p.m_21153_(4);
		use(frag);
		TestGame.ticks(33);
		assertEquals("You absorbed the soul.", last());
		assertEquals(1, frag.m_41613_());
		assertEquals(10, p.m_21223_(), 0.01, "power 1 heals 6");
		assertEquals(2, p.m_21220_().size(), "two effects from the soul pool");
		p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null).PlayerDevilFruit = ItemStack.f_41583_;
		for (var e : new java.util.ArrayList<>(p.m_21220_()))
			p.m_21195_(e.m_19544_());
		p.m_21153_(20);
	}

	@Test
	void armamentTonicRaisesTheLevelUntilTen() {
		ServerPlayer p = TestGame.player();
		var attr = p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get());
		attr.m_22100_(9);
		ItemStack tonics = new ItemStack(umpremakeModItems.HAKI_TONIC_ARMAMENT.get(), 2);
		use(tonics);
		assertEquals(10, attr.m_22135_());
		assertEquals(9, p.m_21124_(MinepieceModMobEffects.ARMAMENT_HAKI.get()).m_19564_());
		use(tonics);
		assertEquals(1, tonics.m_41613_(), "a tonic at the cap is not drunk");
		assertTrue(last().contains("already at level 10"));
		attr.m_22100_(0);
		p.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
	}

	@Test
	void conquerorTonicKeepsItsLevelInTheEffect() {
		ServerPlayer p = TestGame.player();
		ItemStack tonics = new ItemStack(umpremakeModItems.HAKI_TONIC_CONQUEROR.get(), 3);
		use(tonics);
		use(tonics);
		assertEquals(1, p.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()).m_19564_(), "two drinks: level 2");
		assertEquals(1, tonics.m_41613_());
		p.m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
	}

	@Test
	void summonScrollsBringTheirCharacters() {
		ItemStack elders = new ItemStack(umpremakeModItems.SUMMON_ELDERS.get());
		use(elders);
		assertEquals(1, near(MinepieceModEntities.ETHANBARON_V_NUSJURO.get()));
		assertEquals(1, near(MinepieceModEntities.GUNKO.get()));
		assertTrue(elders.m_41619_());
		use(new ItemStack(umpremakeModItems.SUMMON_ENEL.get()));
		assertEquals(1, near(MinepieceModEntities.ENEL.get()));
		use(new ItemStack(umpremakeModItems.SUMMON_DOFLAMINGO.get()));
		assertEquals(1, near(umpremakeModEntities.DOFLAMINGO.get()));
		Mob doffy = (Mob) TestGame.level().m_6443_(Entity.class, TestGame.player().m_20191_().m_82400_(12), e -> e.m_6095_() == umpremakeModEntities.DOFLAMINGO.get()).get(0);
		assertEquals(5, doffy.m_20270_(TestGame.player()), 1.0);
	}

	@Test
	void summonImuRefusesWhileASummoningIsUnderway() {
		ItemStack scrolls = new ItemStack(umpremakeModItems.SUMMON_IMU.get(), 2);
		use(scrolls);
		assertTrue(last().contains("being summoned"));
		use(scrolls);
		assertEquals("§cA summoning is already underway.", last());
		assertEquals(1, scrolls.m_41613_());
	}

	@Test
	void messHeartBeatsNearItsTargetAndRightClickCrushesIt() throws Exception {
		Entity target = TestGame.spawn(EntityType.f_20557_, 3.5, 64, 0.5);
		target.getPersistentData().m_128379_("heart_extracted", true);
		target.getPersistentData().m_128405_("heart_extractor", TestGame.player().m_19879_());
		ItemStack heart = new ItemStack(umpremakeModItems.MESS_HEART.get());
		heart.m_41784_().m_128405_("target_entity_id", target.m_19879_());
		heart.m_41784_().m_128359_("target_name", "Cow");
		TestGame.player().m_21008_(InteractionHand.MAIN_HAND, heart);
		TestGame.ticks(41);
		assertEquals(3, heart.m_41783_().m_128451_("heartbeat_intensity"), "within 5 blocks");
		assertEquals(target.m_20270_(TestGame.player()), heart.m_41783_().m_128459_("last_distance"), 0.5);
		use(heart);
		Thread.sleep(300);
		TestGame.ticks(1);
		Thread.sleep(900);
		TestGame.ticks(1);
		assertFalse(target.m_6084_());
		assertTrue(heart.m_41619_());
	}

	@Test
	void gomuFruitsInTheInventoryTurnIntoNika() {
		ServerPlayer p = TestGame.player();
		p.m_150109_().m_36054_(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get(), 2));
		TestGame.ticks(20);
		int nika = 0, gomu = 0;
		for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
			ItemStack s = p.m_150109_().m_8020_(i);
			if (s.m_150930_(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get())) nika += s.m_41613_();
			if (s.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get())) gomu += s.m_41613_();
		}
		assertEquals(2, nika);
		assertEquals(0, gomu);
	}

	@Test
	void devilFruitsAreEatenInSixteenTicks() {
		ServerPlayer p = TestGame.player();
		ItemStack fruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get());
		use(fruit);
		TestGame.ticks(10);
		assertEquals(0, p.getPersistentData().m_128451_("goe_power"), "still chewing");
		TestGame.ticks(7);
		assertEquals(1, p.getPersistentData().m_128451_("goe_power"));
		assertTrue(fruit.m_41619_());
	}

	@Test
	void theDoflamingoOutfitArmoursItsWearer() {
		ServerPlayer p = TestGame.player();
		p.m_8061_(EquipmentSlot.HEAD, new ItemStack(DoflamingoItems.SUNGLASSES.get()));
		p.m_8061_(EquipmentSlot.CHEST, new ItemStack(DoflamingoItems.FEATHER_COAT.get()));
		p.m_8061_(EquipmentSlot.LEGS, new ItemStack(DoflamingoItems.TROUSERS.get()));
		p.m_8061_(EquipmentSlot.FEET, new ItemStack(DoflamingoItems.SHOES.get()));
		TestGame.ticks(1);
		assertEquals(14, p.m_21133_(Attributes.f_22284_), 0.01);
		assertEquals(4, p.m_21133_(Attributes.f_22285_), 0.01);
		for (EquipmentSlot s : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
			p.m_8061_(s, ItemStack.f_41583_);
	}
}
