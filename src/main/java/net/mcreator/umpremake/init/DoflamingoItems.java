/*
 * Registers four wearable outfit items, one per armor slot, in a deferred item register under the
 * umpremake namespace, and adds all four to one creative tab while that tab's contents are built.
 * The register creates the items only once it has been attached to the mod event bus. The tab
 * handler then resolves each RegistryObject.
 */
package net.mcreator.umpremake.init;

import net.mcreator.umpremake.item.DoflamingoOutfitItem;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DoflamingoItems {
    private DoflamingoItems() {}

    /**
     * This register is separate from the other item registers in the package, so it has to be
     * attached to the bus on its own.
     */
    public static final DeferredRegister<Item> ITEM_REG =
            DeferredRegister.create(ForgeRegistries.ITEMS, "umpremake");

    public static final RegistryObject<Item> SUNGLASSES = ITEM_REG.register(
            "doflamingo_sunglasses",
            () -> new DoflamingoOutfitItem(ArmorItem.Type.HELMET));

    public static final RegistryObject<Item> FEATHER_COAT = ITEM_REG.register(
            "doflamingo_feather_coat",
            () -> new DoflamingoOutfitItem(ArmorItem.Type.CHESTPLATE));

    public static final RegistryObject<Item> TROUSERS = ITEM_REG.register(
            "doflamingo_trousers",
            () -> new DoflamingoOutfitItem(ArmorItem.Type.LEGGINGS));

    public static final RegistryObject<Item> SHOES = ITEM_REG.register(
            "doflamingo_shoes",
            () -> new DoflamingoOutfitItem(ArmorItem.Type.BOOTS));

    @SubscribeEvent
    public static void tabs(final BuildCreativeModeTabContentsEvent event) {
        // For every other tab this handler adds nothing.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            // get() resolves here because items are registered before tab contents are built;
            // calling it earlier would throw.
            event.m_246326_(SUNGLASSES.get());
            event.m_246326_(FEATHER_COAT.get());
            event.m_246326_(TROUSERS.get());
            event.m_246326_(SHOES.get());
        }
    }
}
