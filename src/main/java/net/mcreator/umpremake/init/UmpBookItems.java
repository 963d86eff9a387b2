/*
 * Registers one item, built by UmpTechniqueBookItem's no-argument constructor, in its own deferred
 * register; unlike the other item classes it has no event subscriber and adds nothing to a
 * creative tab.
 */
package net.mcreator.umpremake.init;

import net.mcreator.umpremake.item.UmpTechniqueBookItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class UmpBookItems {
    private UmpBookItems() {}

    public static final DeferredRegister<Item> ITEM_REG =
            DeferredRegister.create(ForgeRegistries.ITEMS, "umpremake");

    public static final RegistryObject<Item> UMP_BOOK = ITEM_REG.register(
            "ump_technique_book",
            UmpTechniqueBookItem::new
    );
}
