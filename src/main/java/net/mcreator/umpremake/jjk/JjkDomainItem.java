/*
 * Opens a domain when used on the server. If the player already owns a domain within reach, the
 * use fails with a status message. Otherwise it spawns a domain entity of the supplied type, owned
 * by the player and one block above their feet. The item then goes on cooldown for the domain's
 * full length plus 100 ticks.
 */
package net.mcreator.umpremake.jjk;

import java.util.function.Supplier;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class JjkDomainItem extends Item {
   /**
    * Read on each use, not at construction.
    */
   private final Supplier<JjkDomainType> type;

   public JjkDomainItem(Supplier<JjkDomainType> type) {
      super(new Item.Properties().m_41487_(1));
      this.type = type;
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      if (level.f_46443_) {
         return InteractionResultHolder.m_19090_(stack);
      } else {
         // Only domains inside the player's box grown by 64 blocks count; a domain the player owns
         // farther away does not block a new one.
         boolean active = !level.m_6443_(JjkDomainEntity.class, player.m_20191_().m_82400_(64.0), x -> x.isOwner(player)).isEmpty();
         if (active) {
            player.m_5661_(Component.m_237113_("Your domain is already open."), true);
            return InteractionResultHolder.m_19100_(stack);
         } else {
            JjkDomainType t = this.type.get();
            JjkDomainEntity d = new JjkDomainEntity((EntityType) umpremakeModEntities.JJK_DOMAIN.get(), level);
            d.setDomainType(t);
            d.setOwner(player);
            // Placed one block above the player's feet, facing the player's yaw.
            d.m_6034_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
            d.m_146922_(player.m_146908_());
            level.m_7967_(d);
            // With totalTicks 300, the cooldown is 400 ticks; it applies to this item.
            player.m_36335_().m_41524_(this, t.totalTicks() + 100);
            return InteractionResultHolder.m_19096_(stack);
         }
      }
   }
}
