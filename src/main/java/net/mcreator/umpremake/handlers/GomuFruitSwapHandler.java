/*
 * Replaces every stack of one devil fruit item from another mod in a player's inventory with this
 * mod's Nika fruit, keeping the same count and a copy of the stack's tag. The swap runs on item
 * pickup, login and respawn, and also once every SCAN_INTERVAL ticks from the per-player tick, so
 * fruits that arrive by any other route are still caught within about a second. Every entry point
 * calls swapGomuFruits. It keeps no state between calls, and a second run finds nothing left to
 * replace.
 */
package net.mcreator.umpremake.handlers;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class GomuFruitSwapHandler {

    /**
     * Number of ticks between periodic scans. At Minecraft's 20 ticks per second this is the one
     * second noted beside it. A smaller value scans more often, at more cost per player.
     */
    private static final int SCAN_INTERVAL = 20; // ~1 секунда

    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (event.getEntity() == null) return;
        swapGomuFruits(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        swapGomuFruits(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        swapGomuFruits(event.getEntity());
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // The player tick event fires in two phases, so accepting only END limits the scan to one
        // run per tick.
        if (event.phase != TickEvent.Phase.END) return;
        var player = event.player;
        // Players on the client side are skipped, so only the server-side inventory is rewritten.
        if (player == null || player.m_9236_().m_5776_()) return;

        // The player's tick counter serves as a clock. With an interval of 20, scans run when the
        // counter is 0, 20, 40 and so on, once in every twenty ticks.
        if (player.f_19797_ % SCAN_INTERVAL != 0) return;
        swapGomuFruits(player);
    }

    /**
     * Меняет все ITEM_DEVIL_FRUIT_GOMU_GOMU в инвентаре на ITEM_DEVIL_FRUIT_NIKA.
     * Сохраняет tag, если он есть.
     */
    public static void swapGomuFruits(Player player) {

        if (player == null) return;

        Inventory inv = player.m_150109_();

        // Every slot index the inventory reports is visited, and replacements go into the same
        // index, so slot positions do not change.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;

            if (stack.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get())) {

                // The count is copied unchanged, so a stack of 3 gomu fruits becomes a stack of 3
                // Nika fruits.
                int count = stack.m_41613_();

                ItemStack replacement =
                        new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get(), count);

                /* Переносим NBT если есть */
                if (stack.m_41782_()) {
                    // The tag is copied rather than shared, so later edits to the new stack cannot
                    // reach the old one.
                    replacement.m_41751_(stack.m_41783_().m_6426_());
                }

                // Writing straight into slot i overwrites the old stack in place instead of adding
                // a second stack.
                inv.m_6836_(i, replacement);
            }
        }
    }
}
