/*
 * Handles server-side use of the invitation by checking the player's rank through
 * WarlordRankHandler. Traitors and current Warlords only receive a chat message; anyone else has
 * WarlordCeremony started for them. Client-side use passes straight back. The tooltip appends
 * fixed lore lines after the default ones.
 */
package net.mcreator.umpremake.item;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.umpremake.rank.WarlordCeremony;
import net.mcreator.umpremake.rank.WarlordRankHandler;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class WarlordInvitationItem extends Item {
   public WarlordInvitationItem() {
      // Unstackable, epic rarity, and fire-resistant.
      super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      if (level.m_5776_()) {
         return InteractionResultHolder.m_19090_(stack);
      } else {
         if (player instanceof ServerPlayer) {
            ServerPlayer sp = (ServerPlayer)player;
            // The traitor check runs first, so a player who is both a traitor and a Warlord gets
            // the rejection message.
            if (WarlordRankHandler.isTraitor(sp)) {
               sp.m_213846_(
                  Component.m_237113_("§6[§eWarlord§6] §4The Government rejects you, §lTRAITOR§4. The letter crumbles in your hands.")
               );
               return InteractionResultHolder.m_19096_(stack);
            }

            if (WarlordRankHandler.isWarlord(sp)) {
               sp.m_213846_(Component.m_237113_("§6[§eWarlord§6] §7You already hold the Warlord rank."));
               return InteractionResultHolder.m_19096_(stack);
            }

            // Reached only by a ServerPlayer who is neither a traitor nor a Warlord.
            WarlordCeremony.start(sp);
         }

         // A server-side player that is not a ServerPlayer also lands here with success and no
         // ceremony.
         return InteractionResultHolder.m_19096_(stack);
      }
   }

   /**
    * Always true, so the letter always renders with the glint.
    */
   public boolean m_5812_(ItemStack stack) {
      return true;
   }

   @Override
   public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
      super.m_7373_(stack, level, tooltip, flag);
      tooltip.add(Component.m_237113_("§7A sealed letter from the World Government.").m_130940_(ChatFormatting.GRAY));
      tooltip.add(Component.m_237113_("§7Right-click to sail to §6Marineford").m_130940_(ChatFormatting.GRAY));
      tooltip.add(Component.m_237113_("§7and face §6Fleet Admiral Sengoku§7.").m_130940_(ChatFormatting.GRAY));
      tooltip.add(Component.m_237113_("§8Bounty freezes while held. Slay a Vice Admiral").m_130940_(ChatFormatting.DARK_GRAY));
      tooltip.add(Component.m_237113_("§8or Admiral and you will be branded a traitor.").m_130940_(ChatFormatting.DARK_GRAY));
   }
}
