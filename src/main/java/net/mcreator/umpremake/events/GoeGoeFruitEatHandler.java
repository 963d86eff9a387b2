/*
 * Handles a living entity finishing an item use. When the server's Goe Goe rule is on and a server
 * player finishes the Goe Goe fruit, it sets the player's goe_power to 1. It then prints a framed
 * announcement, followed by the voice skills and their slots 21 to 24.
 */
package net.mcreator.umpremake.events;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fires when a player finishes eating an item.
 * Eating the Goe Goe fruit grants the voice power and lists its skill slots.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class GoeGoeFruitEatHandler {

    @SubscribeEvent
    public static void onItemFinishUse(LivingEntityUseItemEvent.Finish event) {
        // The rule is checked before anything else, so with the rule off, eating the fruit has no
        // effect from this handler.
        if (!GameRuleHelper.isGoeGoeEnabledServer())
            return;
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        ItemStack item = event.getItem();
        // An empty stack has no item to compare, so it is ignored.
        if (item.m_41619_())
            return;

        if (!item.m_41720_().equals(umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get()))
            return;

        // Writes 1 regardless of any earlier value, so eating the fruit again resets the stored
        // power to 1.
        player.getPersistentData().m_128405_("goe_power", 1);

        // Empty lines set the announcement apart from other chat; every message goes only to the
        // eating player.
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component
                .m_237113_("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.m_213846_(Component.m_237113_("§e§l       Goe Goe no Mi - Obtained!"));
        player.m_213846_(Component
                .m_237113_("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.m_213846_(Component.m_237113_(""));
        // The section-sign codes in these strings set colour and bold formatting for the lines
        // that follow.
        player.m_213846_(Component.m_237113_("§e§lVOICE §r§7- Shout concentrated beams of sound that shred anything in their path."));
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("  §e[Slot 21] §f§lGoe Beam §r§7- Visible sound-wave rings racing down a beam that shreds and digs."));
        player.m_213846_(Component.m_237113_("  §e[Slot 22] §f§lVoice Nova §r§7- Roaring shockwave that hurls everything away from you."));
        player.m_213846_(Component.m_237113_("  §e[Slot 23] §f§lEcho Barrier §r§7- Vibrating sound-wall: eats projectiles, zaps anything touching it."));
        player.m_213846_(Component.m_237113_("  §e[Slot 24] §f§lBattle Cry §r§7- Raise your voice power I -> II -> III. Stronger aura, stronger blasts."));
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("§7§o\"Goe Goe no Mi - the movie-only Paramecia of Eldoraggo. The louder the aura, the louder the blast.\""));
        player.m_213846_(Component.m_237113_(""));
    }
}
