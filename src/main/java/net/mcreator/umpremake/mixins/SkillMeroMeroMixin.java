/*
 * Runs before the Mero Mero skill procedure and petrifies nearby living entities by giving them
 * the stun effect and recording, in each target's persistent data, the game time until which it
 * stays petrified. That end time keeps a target from being stunned again before it expires, and it
 * is also sent in a sync packet so clients can show the stone state. The hook never cancels, so
 * the stock skill still runs afterward.
 */
package net.mcreator.umpremake.mixins;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SkillMeroMeroProcedure;
import net.mcreator.umpremake.network.MeroStoneSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillMeroMeroProcedure.class, remap = false)
public class SkillMeroMeroMixin {
   // Stuns living entities around the user for 60 ticks, skipping those still petrified.
   @Inject(
      method = {"execute"},
      at = {@At("HEAD")},
      remap = false
   )
   private static void applyMeroStone(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
      // The same negated check is used elsewhere for the server side; on the other side nothing
      // happens.
      if (!world.m_5776_()) {
         if (entity instanceof LivingEntity user) {
            try {
               MobEffect stun = (MobEffect)MinepieceModMobEffects.STUN.get();
               if (stun != null) {
                  // The box reaches 8 blocks horizontally and 4 vertically on each side of the
                  // user, a 16 by 8 by 16 volume, and the filter drops the user itself.
                  List<LivingEntity> targets = world.m_6443_(LivingEntity.class, new AABB(user.m_20185_() - 8.0, user.m_20186_() - 4.0, user.m_20189_() - 8.0, user.m_20185_() + 8.0, user.m_20186_() + 4.0, user.m_20189_() + 8.0), (candidate) -> candidate != user && candidate.m_6084_());

                  for(LivingEntity target : targets) {
                     long now = user.m_9236_().m_46467_();
                     long until = target.getPersistentData().m_128454_("mero_stone_until");
                     // A target stunned at time 1000 has an end time of 1060, so it is skipped
                     // until the game time reaches 1060.
                     if (now >= until) {
                        // The 60-tick effect matches the 60 added to the end time below, so the
                        // effect and the petrified window end together.
                        target.m_7292_(new MobEffectInstance(stun, 60, 0, false, true));
                        target.getPersistentData().m_128356_("mero_stone_until", now + 60L);
                        // The cooldown key stores the moment petrification began, not its end.
                        target.getPersistentData().m_128356_("mero_petrify_cooldown", now);
                        target.getPersistentData().m_128379_("mero_petrified", true);
                        if (world instanceof ServerLevel serverWorld) {
                           PacketHandler.sendToAll(new MeroStoneSyncPacket(target.m_20148_(), true, now + 60L));
                        }
                     }
                  }
               }
            } catch (Exception e) {
            }

         }
      }
   }
}
