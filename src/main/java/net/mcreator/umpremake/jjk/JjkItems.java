/*
 * Registers two items under the "umpremake" mod id, each a JjkDomainItem built from a supplier
 * that returns one of the two domain types in JjkDomainTypes, and adds both to a single creative
 * tab when the mod event bus builds tab contents.
 */
package net.mcreator.umpremake.jjk;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JjkItems {

    private JjkItems() {
    }

    /**
     * The item factories run only when this deferred register fills the item registry, so get() on
     * its entries is valid only after that.
     */
    public static final DeferredRegister<Item> ITEM_REG = DeferredRegister.create(ForgeRegistries.ITEMS, "umpremake");
    public static final RegistryObject<Item> JJK_UNLIMITED_VOID = ITEM_REG.register("jjk_unlimited_void",
            () -> new JjkDomainItem(() -> JjkDomainTypes.UNLIMITED_VOID));
    public static final RegistryObject<Item> JJK_MALEVOLENT_SHRINE = ITEM_REG.register("jjk_malevolent_shrine",
            () -> new JjkDomainItem(() -> JjkDomainTypes.MALEVOLENT_SHRINE));

    @SubscribeEvent
    public static void tabs(BuildCreativeModeTabContentsEvent event) {
        // The event fires for each tab, so this key check stops the items being added to every
        // tab.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(JJK_UNLIMITED_VOID.get());
            event.m_246326_(JJK_MALEVOLENT_SHRINE.get());
        }
    }

}
