/*
 * Opens a technique screen when the book is used on the client; using it does not remove the book.
 * consumeOnSelect is the separate step that takes one book out of a player's inventory.
 */
package net.mcreator.umpremake.item;

import net.mcreator.umpremake.client.gui.UmpTechniqueScreen;
import net.mcreator.umpremake.init.UmpBookItems;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class UmpTechniqueBookItem extends Item {
   public UmpTechniqueBookItem() {
      // Unstackable (size 1) with uncommon rarity.
      super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      if (level.f_46443_) {
         // DistExecutor runs this only on the physical client, and the method reference is
         // resolved only there.
         DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> UmpTechniqueBookItem.MinecraftHolder::open);
      }

      // Success on the client and consume on the server; neither result shrinks the stack.
      return InteractionResultHolder.m_19092_(stack, level.f_46443_);
   }

   /**
    * Scans inventory slots in index order and shrinks the first stack matching UMP_BOOK by one,
    * then stops. Non-players and instant-build players are left alone, and if no slot matches
    * nothing changes.
    */
   public static void consumeOnSelect(Entity entity) {
      if (entity instanceof Player) {
         Player player = (Player)entity;
         if (!player.m_150110_().f_35937_) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
               ItemStack s = player.m_150109_().m_8020_(i);
               if (s.m_150930_(UmpBookItems.UMP_BOOK.get())) {
                  s.m_41774_(1);
                  break;
               }
            }
         }
      }
   }

   // Keeps client-only classes out of the common code path
   private static final class MinecraftHolder {
      static void open() {
         Minecraft.m_91087_().m_91152_(new UmpTechniqueScreen());
      }
   }
}
