/*
 * Hooks the tail of the technique start procedure, so fruit effects begin only after the stock
 * start has run. The user's fruit maps to an element; the profiles turn element, skill, user kind
 * and two animation attribute values into a limb count and a duration; and one packet carries the
 * entity id, element, limbs and duration. A zero element or a zero limb count stops before any
 * packet is sent.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.fruitfx.FruitFxProfiles;
import net.mcreator.umpremake.fruitfx.FruitFxServerHandler;
import net.mcreator.umpremake.network.FruitFxSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.RegistryObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   value = {StartTechniqueEntityProcedure.class},
   remap = false
)
public class StartTechniqueEntityMixin {
   // FruitFx: on every technique start (server side), looks up the user's
   // fruit element and the skill's limbs, then syncs them to trackers and
   // the user. Errors are swallowed.
   @Inject(method = {"execute"}, at = {@At("TAIL")}, remap = false)
   private static void onStartTechnique(LevelAccessor world, Entity entity, double level, double skill, double tick, CallbackInfo ci) {
      if (world != null && !world.m_5776_() && entity != null) {
         if (entity instanceof LivingEntity le && le.m_6084_()) {
            try {
               int el = FruitFxProfiles.elementOf(ReturnCharactorDevilFrutiProcedure.execute(le));
               // Element 0 ends here without sending anything.
               if (el == 0) return;
               // The skill is reduced modulo 50 and truncated, so 57.0 becomes 7.
               int sk = (int)(skill % 50.0);
               int n = FruitFxProfiles.limbs(
                  el,
                  sk,
                  le instanceof Player,
                  attr(le, MinepieceModAttributes.ANIMATION_1),
                  attr(le, MinepieceModAttributes.ANIMATION_2)
               );
               if (n == 0) return;
               // Durations have a floor of 30 ticks: a profile value of 12 becomes 30, while 80
               // stays 80.
               int dur = Math.max(FruitFxProfiles.ticks(el, sk), 30);
               PacketHandler.sendToTrackingAndSelf(new FruitFxSyncPacket(le.m_19879_(), el, n, dur), le);
               if (!(le instanceof Player)) {
                  // non-players are also armed on the server for dur ticks
                  FruitFxServerHandler.armNpc(le, sk, dur);
               }
            } catch (Throwable e) {
            }
         }
      }
   }

   // Returns the value of the entity's attribute instance, or 0.0 when the registry object is null
   // or absent or the entity has no such attribute, so the limb lookup always gets a number.
   private static double attr(LivingEntity le, RegistryObject<Attribute> a) {
      if (a != null && a.isPresent()) {
         AttributeInstance i = le.m_21051_((Attribute)a.get());
         return i == null ? 0.0 : i.m_22135_();
      } else {
         return 0.0;
      }
   }
}
