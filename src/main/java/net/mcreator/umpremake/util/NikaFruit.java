package net.mcreator.umpremake.util;

import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side check for whether an entity has the Gum Gum fruit, from the
 * equipped ITEM_DEVIL_FRUIT_NIKA or the cached NikaFruitState flag.
 */
public final class NikaFruit {
    private NikaFruit() {
    }

    /** True if this exact stack is the Gum Gum fruit item. */
    public static boolean is(ItemStack stack) {
        // Empty and null stacks are never the fruit.
        if (stack == null || stack.m_41619_())
            return false;
        try {
            // Any failure reading the registry entry counts as not the fruit.
            return stack.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True if the entity has the Gum Gum fruit. Uses the cached NikaFruitState
     * flag first; otherwise it reads the equipped fruit and sets the flag when
     * it is the Gum Gum fruit.
     */
    public static boolean has(Entity entity) {
        if (entity == null)
            return false;
        // The stored flag wins, so the entity keeps the fruit even after the equipped stack
        // changes, until the flag is cleared.
        if (NikaFruitState.has(entity))
            return true;
        try {
            ItemStack equipped = ReturnCharactorDevilFrutiProcedure.execute(entity);
            if (!is(equipped))
                return false;
            // The flag is stored only on a positive match; a miss never writes false.
            NikaFruitState.set(entity, true);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
