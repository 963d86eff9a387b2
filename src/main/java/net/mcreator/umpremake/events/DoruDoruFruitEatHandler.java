package net.mcreator.umpremake.events;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class DoruDoruFruitEatHandler {

    @SubscribeEvent
    public static void onItemFinishUse(LivingEntityUseItemEvent.Finish event) {
        // The rule check comes first, so no announcement is sent while the fruit is disabled, even
        // if the item is eaten.
        if (!GameRuleHelper.isDoruDoruEnabledServer()) return;
        // Limiting this to ServerPlayer skips client-side copies of the event and any non-player
        // entity that uses the item.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack item = event.getItem();
        if (item.m_41619_()) return;
        // Only the exact Doru Doru fruit item triggers the message; any other finished item
        // returns here.
        if (!item.m_41720_().equals(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get())) return;

        // Empty lines act as spacing around the block, and the § codes in the strings set color,
        // bold and italic in the chat.
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.m_213846_(Component.m_237113_("§e§l       Doru Doru no Mi - Obtained!"));
        player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("§e§lWAX §r§7- Manipulate candle wax to attack, defend, and trap."));
        player.m_213846_(Component.m_237113_(""));
        // The slot numbers in these lines are plain text that nothing in this handler binds to an
        // actual key or slot.
        player.m_213846_(Component.m_237113_("  §e[Slot 21] §f§lWax Wave §r§7- Sends a ground wave that paints terrain with wax."));
        player.m_213846_(Component.m_237113_("  §e[Slot 22] §f§lDoru Doru no Yakata §r§7- 4 wax clones scatter outward, then shatter so you can strike the real target with a 360 dagger dash."));
        player.m_213846_(Component.m_237113_("  §e[Slot 23] §f§lTokudai Candle Service Set §r§7- ULTIMATE: Build a 4-tier wax cake that traps up to 3 enemies, then encases them in burning-wax vapor for 7s before detonating."));
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("§7§o\"Doru Doru no Mi - the Paramecia that lets its user shape wax into anything they imagine.\""));
        player.m_213846_(Component.m_237113_(""));
    }
}
