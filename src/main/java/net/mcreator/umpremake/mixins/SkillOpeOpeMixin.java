/*
 * Intercepts the Ope Ope skill procedure before it runs and, when the Ope Ope rule is on, takes
 * over skill numbers 21 through 28 and cancels the stock procedure for all of them. Numbers
 * outside that range, or any use while the rule is off, fall through to the stock code.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.SkillOpeOpeProcedure;
import net.mcreator.umpremake.procedures.CustomSkillOpeOpeProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillOpeOpeProcedure.class, remap = false)
public class SkillOpeOpeMixin {
   // Skills 21..28 are handled by the custom procedure; 21 only shows a hint.
   @Inject(
      method = {"execute"},
      at = {@At("HEAD")},
      cancellable = true,
      remap = false
   )
   private static void injectCustomOpeOpeSkills(LevelAccessor world, Entity entity, CallbackInfo ci) {
      if (entity != null) {
         if (GameRuleHelper.isOpeOpeEnabled(world)) {
            // Reduced modulo 50, so a stored 71 is treated as 21 and shows the hint.
            double skill = entity.getPersistentData().m_128459_("skill") % 50.0;
            // Both bounds are inclusive: 21.0 and 28.0 pass, while 28.5 does not.
            if (!(skill < 21.0) && !(skill > 28.0)) {
               if (skill == 21.0) {
                  if (entity instanceof Player player) {
                     player.m_5661_(Component.m_237113_("§b§lROOM §r§7- Use the §bPassive Key§7 to toggle Room, not Z!"), true);
                  }

                  // Cancelled for non-players too, so skill 21 never reaches the stock code while
                  // the rule is on.
                  ci.cancel();
               } else {
                  CustomSkillOpeOpeProcedure.execute(world, entity);
                  // Cancelling after the custom procedure keeps the stock version of skills 22 to
                  // 28 from also running.
                  ci.cancel();
               }
            }
         }
      }
   }
}
