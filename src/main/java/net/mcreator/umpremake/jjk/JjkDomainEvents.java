/*
 * Cancels player actions for any entity JjkDomainEntity.isTrapped reports as trapped. The blocked
 * actions are attacking, starting to use an item, right-clicking items or blocks, left-clicking
 * blocks, and ender pearl or chorus fruit teleports. The handlers are found through the annotation
 * on the default event bus.
 */
package net.mcreator.umpremake.jjk;

import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
   modid = "umpremake"
)
public class JjkDomainEvents {
   @SubscribeEvent
   public static void onAttack(AttackEntityEvent e) {
      // The event's entity is the attacker, so a trapped entity cannot strike anything.
      if (JjkDomainEntity.isTrapped(e.getEntity())) {
         e.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onUseItem(LivingEntityUseItemEvent.Start e) {
      if (JjkDomainEntity.isTrapped(e.getEntity())) {
         e.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
      if (JjkDomainEntity.isTrapped(e.getEntity())) {
         e.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
      if (JjkDomainEntity.isTrapped(e.getEntity())) {
         e.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
      if (JjkDomainEntity.isTrapped(e.getEntity())) {
         e.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onTeleport(EntityTeleportEvent e) {
      // Only pearl and chorus fruit teleports are blocked; every other kind of teleport event
      // passes.
      if ((e instanceof EntityTeleportEvent.EnderPearl || e instanceof EntityTeleportEvent.ChorusFruit) && JjkDomainEntity.isTrapped(e.getEntity())) {
         e.setCanceled(true);
      }
   }
}
