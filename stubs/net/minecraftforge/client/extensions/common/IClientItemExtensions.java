// Stand-in for Forge: client-side item extensions (a custom item renderer, an armor model), as the item declares them.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
	IClientItemExtensions DEFAULT = new IClientItemExtensions() {
	};

	static IClientItemExtensions of(ItemStack stack) {
		// Forge falls back to DEFAULT here; this stub does not.
		return (IClientItemExtensions) stack.m_41720_().getRenderPropertiesInternal();
	}

	default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

	default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) { return original; }
}
