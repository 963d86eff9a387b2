// Stand-in for the base mod: the outfit given with a chosen character: armor, two extra items to the inventory, and both hands (empty stacks are skipped).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SelectedArmorEquipProcedure {
	public static void execute(Entity entity, ItemStack chest, ItemStack feet, ItemStack head, ItemStack legs, ItemStack extra1, ItemStack extra2,
			ItemStack mainhand, ItemStack offhand) {
		if (!(entity instanceof LivingEntity living))
			return;
		EquipmentSlot[] slots = {EquipmentSlot.CHEST, EquipmentSlot.FEET, EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
		ItemStack[] stacks = {chest, feet, head, legs, mainhand, offhand};
		for (int i = 0; i < slots.length; i++)
			if (!stacks[i].m_41619_())
				living.m_8061_(slots[i], stacks[i].m_41777_());
		if (entity instanceof Player player)
			for (ItemStack extra : new ItemStack[] {extra1, extra2})
				if (!extra.m_41619_())
					player.m_150109_().m_36054_(extra.m_41777_());
	}
}
