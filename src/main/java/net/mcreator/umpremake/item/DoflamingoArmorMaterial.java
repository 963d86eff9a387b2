package net.mcreator.umpremake.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * Armor material for the Doflamingo set: modest physical armor, some toughness
 * and a little knockback resistance. Durability is a fixed table per slot.
 */
public enum DoflamingoArmorMaterial implements ArmorMaterial {
	INSTANCE;

	@Override
	public int m_266425_(ArmorItem.Type type) {
		// An exhaustive switch over the slot type, so adding a slot will stop compilation until it
		// gets a value.
		return switch (type) {
			case HELMET -> 330;
			case CHESTPLATE -> 480;
			case LEGGINGS -> 450;
			case BOOTS -> 390;
		};
	}

	@Override
	public int m_7366_(ArmorItem.Type type) {
		return switch (type) {
			case HELMET -> 2;
			case CHESTPLATE -> 6;
			case LEGGINGS -> 4;
			case BOOTS -> 2;
		};
	}

	@Override
	public int m_6646_() {
		return 18;
	}

	@Override
	public SoundEvent m_7344_() {
		return SoundEvents.f_11675_;
	}

	@Override
	public Ingredient m_6230_() {
		// Either listed item is accepted as the repair ingredient.
		return Ingredient.m_43929_(new ItemLike[]{Items.f_42402_, Items.f_41876_});
	}

	@Override
	public String m_6082_() {
		// Carries the mod namespace so the armor texture path resolves under that mod.
		return "umpremake:doflamingo";
	}

	@Override
	public float m_6651_() {
		return 1.0F; // toughness
	}

	@Override
	public float m_6649_() {
		return 0.05F; // knockback resistance
	}
}
