package net.mcreator.umpremake.recipes;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.entity.EntityNegativeHollowEntity;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Soul crafting: a fragment and a material in the crafting grid (umpremake:soul_homie recipes from data/) make an egg that summons. */
class SoulHomieCraftingTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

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
		for (int i = 0; i < stacks.length; i++)
			grid.m_6836_(i, stacks[i]);
		p.f_36095_.m_150399_(0, 0, ClickType.PICKUP, p);
		ItemStack carried = p.f_36095_.m_142621_();
		p.f_36095_.m_142503_(ItemStack.f_41583_);
		grid.m_6211_();
		return carried;
	}

	static ItemStack eggInInventory() {
		var inv = TestGame.player().m_150109_();
		for (int i = 0; i < inv.m_6643_(); i++)
			if (inv.m_8020_(i).m_150930_(umpremakeModItems.SOUL_CREATURE_EGG.get()))
				return inv.m_8020_(i);
		return ItemStack.f_41583_;
	}

	@Test
	void fragmentAndBoneMakeABoneHomieEggThatSummonsANegativeHollow() {
		ServerPlayer p = TestGame.player();
		ItemStack carried = craft(fragment(2.0, "Brook"), new ItemStack(Items.f_42500_));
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
		p.m_36157_(hollows.get(0), InteractionHand.MAIN_HAND);
		assertFalse(hollows.get(0).m_6084_(), "right-clicking a soul creature releases it");
	}

	@Test
	void fragmentWithAnUnlistedMaterialCraftsNothing() {
		assertTrue(craft(fragment(1.0, "Brook"), new ItemStack(umpremakeModItems.MESS_HEART.get())).m_41619_());
		assertTrue(craft(new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get()), new ItemStack(Items.f_42500_), new ItemStack(Items.f_42500_)).m_41619_());
	}
}
