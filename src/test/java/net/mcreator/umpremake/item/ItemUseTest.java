/*
 * Tests the mod's items along the player's own use path. use puts a stack in the main hand and
 * passes it to the player's game-mode item use. Tests then read the latest chat line through
 * last(), stack counts, player state and nearby entities through near. A second group crafts soul
 * creature eggs in the player's 2x2 grid through craft and checks where the egg ends up. The one
 * player is shared and changed by the tests. Tests that change effects, attributes, the fruit or
 * equipment undo those changes at their end, and clear removes non-player entities within 40
 * blocks after each test.
 */
package net.mcreator.umpremake.item;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.entity.EntityNegativeHollowEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Right-clicking the mod's items as a survival player, and crafting a soul homie egg (umpremake:soul_homie recipes from data/). */
class ItemUseTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@AfterEach
	void clear() {
		// Runs after every test, so summoned characters, dummies and dropped eggs do not show up
		// in the next test's near count or entity searches.
		for (Entity e : TestGame.level().m_6443_(Entity.class, TestGame.player().m_20191_().m_82400_(40), e -> !(e instanceof Player)))
			e.m_146870_();
	}

	/**
	 * The same stack object goes into the hand and into the use call, so tests see its count
	 * change on the stack they hold.
	 */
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
		// Counts only live entities of exactly this type within 12 blocks of the player.
		return TestGame.level().m_6443_(Entity.class, TestGame.player().m_20191_().m_82400_(12), e -> e.m_6095_() == type && e.m_6084_()).size();
	}

	@Test
	void soulFragmentIsEatenOnlyBySoruUsers() {
		// Two fragments, so a refused first use and an eaten second use can be told apart by the
		// count.
		ItemStack frag = new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get(), 2);
		ServerPlayer p = use(frag);
		assertEquals("Only a Soru Soru user can use this.", last());
		assertFalse(p.m_6117_());
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get());
		// Health 4 leaves room to measure the heal. This fragment has no soul_power tag and heals
		// 6, as the assert message says, giving 10.
		p.m_21153_(4);
		use(frag);
		// 33 ticks let the eating finish before the message, count and effects are checked.
		TestGame.ticks(33);
		assertEquals("You absorbed the soul.", last());
		assertEquals(1, frag.m_41613_());
		assertEquals(10, p.m_21223_(), 0.01, "power 1 heals 6");
		assertEquals(2, p.m_21220_().size(), "two effects from the soul pool");
		// Resets fruit, effects and health so later tests start from a plain player.
		TestGame.vars(p).PlayerDevilFruit = ItemStack.f_41583_;
		// Iterates over a copy because removing effects while iterating the live collection would
		// break the loop.
		for (var e : new java.util.ArrayList<>(p.m_21220_()))
			p.m_21195_(e.m_19544_());
		p.m_21153_(20);
	}

	@Test
	void armamentTonicRaisesTheLevelUntilTen() {
		ServerPlayer p = TestGame.player();
		var attr = p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get());
		// Level 9 is one below the cap, so the first tonic reaches 10 and the second is refused.
		attr.m_22100_(9);
		ItemStack tonics = new ItemStack(umpremakeModItems.HAKI_TONIC_ARMAMENT.get(), 2);
		use(tonics);
		assertEquals(10, attr.m_22135_());
		// The effect's amplifier is the level minus one, so level 10 gives 9.
		assertEquals(9, p.m_21124_(MinepieceModMobEffects.ARMAMENT_HAKI.get()).m_19564_());
		use(tonics);
		assertEquals(1, tonics.m_41613_(), "a tonic at the cap is not drunk");
		assertTrue(last().contains("already at level 10"));
		// Puts the attribute and effect back for the tests that follow.
		attr.m_22100_(0);
		p.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
	}

	@Test
	void conquerorTonicKeepsItsLevelInTheEffect() {
		ServerPlayer p = TestGame.player();
		ItemStack tonics = new ItemStack(umpremakeModItems.HAKI_TONIC_CONQUEROR.get(), 3);
		use(tonics);
		use(tonics);
		// Amplifier 1 means level 2 after two drinks, and one of the three tonics is left.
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
		// A single scroll is used up by one use.
		assertTrue(elders.m_41619_());
		use(new ItemStack(umpremakeModItems.SUMMON_ENEL.get()));
		assertEquals(1, near(MinepieceModEntities.ENEL.get()));
		use(new ItemStack(umpremakeModItems.SUMMON_DOFLAMINGO.get()));
		assertEquals(1, near(umpremakeModEntities.DOFLAMINGO.get()));
		Mob doffy = (Mob) TestGame.level().m_6443_(Entity.class, TestGame.player().m_20191_().m_82400_(12), e -> e.m_6095_() == umpremakeModEntities.DOFLAMINGO.get()).get(0);
		// Doflamingo must appear about 5 blocks from the player, give or take 1.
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
		TestGame.ticks(180); // the summoning runs to its end, so its Imu does not arrive during a later test
	}

	@Test
	void messHeartBeatsNearItsTargetAndRightClickCrushesIt() throws Exception {
		Entity target = TestGame.spawn(EntityType.f_20557_, 3.5, 64, 0.5);
		// Marks the target as having had its heart taken by this player; the heart stack points
		// back to it through target_entity_id.
		target.getPersistentData().m_128379_("heart_extracted", true);
		target.getPersistentData().m_128405_("heart_extractor", TestGame.player().m_19879_());
		ItemStack heart = new ItemStack(umpremakeModItems.MESS_HEART.get());
		heart.m_41784_().m_128405_("target_entity_id", target.m_19879_());
		heart.m_41784_().m_128359_("target_name", "Cow");
		TestGame.player().m_21008_(InteractionHand.MAIN_HAND, heart);
		// Holding the heart for 41 ticks lets its per-tick update write the intensity and distance
		// tags.
		TestGame.ticks(41);
		// Intensity 3 is the band for a target within 5 blocks.
		assertEquals(3, heart.m_41783_().m_128451_("heartbeat_intensity"), "within 5 blocks");
		assertEquals(target.m_20270_(TestGame.player()), heart.m_41783_().m_128459_("last_distance"), 0.5);
		use(heart);
		for (int i = 0; i < 60 && target.m_6084_(); i++) { // the crush follows on the wall clock, 0.1 s then 0.7 s later
			Thread.sleep(50);
			TestGame.ticks(1);
		}
		assertFalse(target.m_6084_());
		// Crushing the heart also uses up the stack.
		assertTrue(heart.m_41619_());
	}

	@Test
	void aToughTargetsHeartUsedTwiceBeforeTheCrushIsHitOnce() throws Exception {
		// A 1000-HP dummy survives one crush, so a second crush would show as a further drop.
		Mob target = TestGame.dummy(3.5, 64, 0.5, 1000);
		target.getPersistentData().m_128379_("heart_extracted", true);
		target.getPersistentData().m_128405_("heart_extractor", TestGame.player().m_19879_());
		ItemStack heart = new ItemStack(umpremakeModItems.MESS_HEART.get());
		heart.m_41784_().m_128405_("target_entity_id", target.m_19879_());
		use(heart);
		// 200 ms and a tick get past the 0.1 s step, with the 0.7 s step still to come.
		Thread.sleep(200);
		TestGame.ticks(1); // the first crush is under way, 0.7 s off
		use(heart);
		Thread.sleep(800);
		TestGame.ticks(1); // the first crush lands, the second is under way
		float afterFirst = target.m_21223_();
		TestGame.ticks(20);
		// A further 900 ms and a tick would be enough for a second crush to land if one had been
		// scheduled.
		Thread.sleep(900);
		TestGame.ticks(1);
		// 30% of 1000 is 300, leaving 700.
		assertEquals(700, afterFirst, 0.01, "30% of 1000");
		assertEquals(700, target.m_21223_(), 0.01, "the second use finds the link cleared");
	}

	@Test
	void messHeartBeatsFasterTheNearerItsTarget() {
		Entity target = TestGame.spawn(EntityType.f_20557_, 7.5, 64, 0.5);
		target.getPersistentData().m_128379_("heart_extracted", true);
		ItemStack heart = new ItemStack(umpremakeModItems.MESS_HEART.get());
		heart.m_41784_().m_128405_("target_entity_id", target.m_19879_());
		TestGame.player().m_21008_(InteractionHand.MAIN_HAND, heart);
		int[] beats = new int[2];
		for (int i = 0; i < 2; i++) {
			TestGame.ticks(40); // a first beat sets the pace for this distance
			// The level's sound counter, read before and after, gives the number of beats in the
			// next 40 ticks.
			int before = TestGame.level().sounds;
			TestGame.ticks(40);
			beats[i] = TestGame.level().sounds - before;
			// Moves the target from x 7.5 to 3.5 for the second round.
			target.m_6021_(3.5, 64, 0.5);
		}
		// Empties the hand so the heart stops beating in later tests.
		TestGame.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		// 40 ticks at one beat per 20 gives 2, and at one per 10 gives 4.
		assertEquals(2, beats[0], "within 10 blocks: every 20 ticks");
		assertEquals(4, beats[1], "within 5 blocks: every 10 ticks");
	}

	@Test
	void gomuFruitsInTheInventoryTurnIntoNika() {
		ServerPlayer p = TestGame.player();
		// Adds two fruits at once. After 20 ticks the scan over every slot must find two Nika and
		// no Gomu, wherever the stacks landed.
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
		// goe_power is still 0 after 10 ticks and is 1 after 17, so eating finishes in between.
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
		// The two attribute totals the four worn pieces must give after one tick: 14 and 4.
		assertEquals(14, p.m_21133_(Attributes.f_22284_), 0.01);
		assertEquals(4, p.m_21133_(Attributes.f_22285_), 0.01);
		// Takes the outfit off again for later tests.
		for (EquipmentSlot s : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
			p.m_8061_(s, ItemStack.f_41583_);
	}

	/**
	 * One fragment carrying soul_power and source_name, the two values the egg and the creature
	 * are checked to carry.
	 */
	static ItemStack fragment(double power, String source) {
		ItemStack s = new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get());
		s.m_41784_().m_128347_("soul_power", power);
		s.m_41784_().m_128359_("source_name", source);
		return s;
	}

	/** Puts the stacks in the player's 2x2 grid and picks up the result, as a click on the result slot does. */
	static ItemStack craft(ItemStack... stacks) {
		ServerPlayer p = TestGame.player();
		CraftingContainer grid = p.f_36095_.m_39730_();
		// Stacks fill grid slots 0, 1, 2 in argument order.
		for (int i = 0; i < stacks.length; i++)
			grid.m_6836_(i, stacks[i]);
		// Slot 0 of the inventory menu is its result slot, and a PICKUP click there takes the
		// result onto the cursor.
		p.f_36095_.m_150399_(0, 0, ClickType.PICKUP, p);
		ItemStack carried = p.f_36095_.m_142621_();
		// Empties the cursor and clears the grid, so nothing carries into the next craft or test.
		p.f_36095_.m_142503_(ItemStack.f_41583_);
		grid.m_6211_();
		return carried;
	}

	static ItemStack eggInInventory() {
		var inv = TestGame.player().m_150109_();
		for (int i = 0; i < inv.m_6643_(); i++)
			if (inv.m_8020_(i).m_150930_(umpremakeModItems.SOUL_CREATURE_EGG.get()))
				return inv.m_8020_(i);
		// Returns the empty stack when no egg is found.
		return ItemStack.f_41583_;
	}

	@Test
	void soulFragmentAndBoneCraftABoneHomieEggThatSummonsANegativeHollow() {
		ServerPlayer p = TestGame.player();
		ItemStack carried = craft(fragment(2.0, "Brook"), new ItemStack(Items.f_42500_));
		// The cursor comes back empty because the craft handler moves the egg into the inventory.
		assertTrue(carried.m_41619_(), "the handler takes the crafted egg off the cursor...");
		ItemStack egg = eggInInventory();
		assertEquals("BONE_HOMIE", egg.m_41783_().m_128461_("creature_type"), "...and puts an egg carrying the fragment's soul in the inventory");
		assertEquals(2.0, egg.m_41783_().m_128459_("soul_power"));
		p.m_21008_(InteractionHand.MAIN_HAND, egg);
		p.f_8941_.m_6261_(p, TestGame.level(), egg, InteractionHand.MAIN_HAND);
		var hollows = TestGame.level().m_6443_(EntityNegativeHollowEntity.class, p.m_20191_().m_82400_(5), e -> true);
		assertEquals(1, hollows.size());
		assertEquals("Brook", hollows.get(0).getPersistentData().m_128461_("soul_source"));
		assertTrue(egg.m_41619_(), "a survival player uses the egg up");
		// Right-clicking the hollow by hand must release it.
		p.m_36157_(hollows.get(0), InteractionHand.MAIN_HAND);
		assertFalse(hollows.get(0).m_6084_(), "right-clicking a soul creature releases it");
	}

	@Test
	void shiftClickingASoulEggCraftGivesOneEggOnly() {
		ServerPlayer p = TestGame.player();
		// Empties the inventory first, so the egg count afterwards is only what this craft made.
		p.m_150109_().m_6211_();
		CraftingContainer grid = p.f_36095_.m_39730_();
		grid.m_6836_(0, fragment(2.0, "Brook"));
		grid.m_6836_(1, new ItemStack(Items.f_42500_));
		// QUICK_MOVE on the result slot is a shift-click; it must still produce exactly one egg.
		p.f_36095_.m_150399_(0, 0, ClickType.QUICK_MOVE, p);
		grid.m_6211_();
		assertEquals(1, p.m_150109_().m_18947_(umpremakeModItems.SOUL_CREATURE_EGG.get()));
		p.m_150109_().m_6211_();
	}

	@Test
	void aSoulEggCraftedWithAFullInventoryDropsAtThePlayer() {
		var inv = TestGame.player().m_150109_();
		// Fills every main inventory slot with full stacks, so the egg has nowhere to go.
		for (int i = 0; i < inv.f_35974_.size(); i++)
			inv.f_35974_.set(i, new ItemStack(Items.f_42594_, 64));
		craft(fragment(1.0, "Brook"), new ItemStack(Items.f_42500_));
		// Empties the inventory before the check, so the shared player is left clean whether or
		// not the assert passes.
		for (int i = 0; i < inv.f_35974_.size(); i++)
			inv.f_35974_.set(i, ItemStack.f_41583_);
		assertEquals(1, TestGame.level().m_6443_(ItemEntity.class, TestGame.player().m_20191_().m_82400_(5),
				e -> e.m_32055_().m_150930_(umpremakeModItems.SOUL_CREATURE_EGG.get())).size(), "the egg is not lost");
	}

	@Test
	void soulFragmentWithAnUnlistedMaterialCraftsNothing() {
		// An unlisted material gives no result, and so do a fragment and two bones together.
		assertTrue(craft(fragment(1.0, "Brook"), new ItemStack(umpremakeModItems.MESS_HEART.get())).m_41619_());
		assertTrue(craft(new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get()), new ItemStack(Items.f_42500_), new ItemStack(Items.f_42500_)).m_41619_());
	}
}
