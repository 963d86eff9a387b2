/*
 * Armour item for one slot of the outfit, built on a shared material and exposed to GeckoLib
 * through its own instance cache. On the client, the extension creates its renderer on first use
 * and prepares it for the wearer and slot on each call before returning it. No animation
 * controllers are registered.
 */
package net.mcreator.umpremake.item;

import java.util.function.Consumer;

import net.mcreator.umpremake.client.render.DoflamingoOutfitRenderer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One piece of the Doflamingo outfit, worn through {@link DoflamingoOutfitRenderer}.
 */
public class DoflamingoOutfitItem extends ArmorItem implements GeoItem {
	/**
	 * Each item instance owns its own cache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public DoflamingoOutfitItem(ArmorItem.Type type) {
		// The type chooses the armour slot; the material is shared by every piece.
		super(DoflamingoArmorMaterial.INSTANCE, type, new Item.Properties());
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			// Belongs to this extension instance and is reused for every wearer and slot it
			// serves.
			private DoflamingoOutfitRenderer renderer;

			@Override
			public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
					EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
				// Created on first use, then prepared for the wearer and slot each time.
				if (this.renderer == null)
					this.renderer = new DoflamingoOutfitRenderer();
				this.renderer.prepForRender(livingEntity, itemStack, equipmentSlot, original);
				return this.renderer;
			}
		});
	}

	/**
	 * Registers no controllers, so the outfit plays no GeckoLib animations.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
