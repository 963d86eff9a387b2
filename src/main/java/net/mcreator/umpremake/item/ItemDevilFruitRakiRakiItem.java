/*
 * Defines the Raki Raki fruit as a food item with epic rarity and a stack limit of one, with its
 * eating time set by an override.
 */
package net.mcreator.umpremake.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/** Raki Raki no Mi: an edible devil fruit. */
public class ItemDevilFruitRakiRakiItem extends Item {
	public ItemDevilFruitRakiRakiItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.3f).m_38765_().m_38766_().m_38767_()));
	}

	@Override
	public int m_8105_(ItemStack stack) {
		// Constant 16-tick use duration, so eating completes in 0.8 seconds.
		return 16;
	}
}
