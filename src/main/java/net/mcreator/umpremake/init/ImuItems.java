/*
 * Registers one item, built by ImuBladeItem's no-argument constructor, in its own deferred item
 * register, and adds it to one creative tab while tab contents are built.
 */
package net.mcreator.umpremake.init;

import net.mcreator.umpremake.item.ImuBladeItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ImuItems {
    private ImuItems() {}

    public static final DeferredRegister<Item> ITEM_REG =
            DeferredRegister.create(ForgeRegistries.ITEMS, "umpremake");

    public static final RegistryObject<Item> IMU_BLADE = ITEM_REG.register(
            "imu_blade",
            ImuBladeItem::new
    );

    @SubscribeEvent
    public static void tabs(final BuildCreativeModeTabContentsEvent event) {
        // This is the same tab key that DoflamingoItems checks, so the blade and the outfit pieces
        // end up in one tab.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(IMU_BLADE.get());
        }
    }
}
