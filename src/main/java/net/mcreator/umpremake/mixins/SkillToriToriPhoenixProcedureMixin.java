/*
 * Takes over the Tori Tori phoenix skill procedure for players and MarcoEntity users when the Tori
 * rule is on. Each call sets the user's scale, then either lets the full phoenix form handle the
 * skill, advances a running flare, starts a new flare, or, for other phoenix skills, emits blue
 * flame particles and lets the stock procedure run. Flare state lives with the user through the
 * helper procedures as a heal tick counter and a variant flag, and each call with skill 26 either
 * advances that state by one step or starts it.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.MarcoEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.SkillToriToriPhoenixProcedure;
import net.mcreator.umpremake.phoenix.PhoenixForm;
import net.mcreator.umpremake.phoenix.PhoenixFullSkills;
import net.mcreator.umpremake.procedures.PhoenixBountyProcedure;
import net.mcreator.umpremake.procedures.PhoenixFlareProjectileProcedure;
import net.mcreator.umpremake.procedures.PhoenixHealingFlareProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   value = {SkillToriToriPhoenixProcedure.class},
   remap = false
)
public class SkillToriToriPhoenixProcedureMixin {
   private static final double PHOENIX_FLARE_SKILL = 26.0;
   private static final int HEAL_DURATION_TICKS = 100;

   // Looks up the blue flame particle type from its registry object on each call.
   private static SimpleParticleType blueFlame() {
      return (SimpleParticleType)MinepieceModParticleTypes.PARTICLE_FLAME_BLUE.get();
   }

   @Inject(
      method = {"execute"},
      at = {@At("HEAD")},
      cancellable = true,
      remap = false
   )
   private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
      if (entity != null) {
         if (GameRuleHelper.isToriEnabled(world)) {
            boolean isPlayer = entity instanceof Player;
            boolean isMarco = entity instanceof MarcoEntity;
            if (isPlayer || isMarco) {
               CompoundTag tag = entity.getPersistentData();
               // Rounded rather than truncated, so a stored 25.9999 counts as 26, and modulo 50
               // maps 76 to 26.
               int skill = (int)Math.round(tag.m_128459_("skill") % 50.0);
               if (PhoenixBountyProcedure.isPhoenixSkill(skill)) {
                  // Only players get a bounty-based scale; a MarcoEntity uses 1.0.
                  double scale = isPlayer ? PhoenixBountyProcedure.computeBountyScale(entity) : 1.0;
                  PhoenixBountyProcedure.setScale(entity, scale);
                  int healTicks = PhoenixBountyProcedure.getHealTicks(entity);
                  boolean variantActive = PhoenixFlareProjectileProcedure.isVariantActive(entity);
                  // The full form gets first claim on the skill; if its handler reports it took
                  // the skill, any flare is ended and the stock procedure is cancelled.
                  if (PhoenixForm.isFull((LivingEntity)entity) && PhoenixFullSkills.handle(world, entity, skill, scale)) {
                     endFlare(entity);
                     ci.cancel();
                  } else {
                     // A running flare continues only while the flare skill is held;
                     // any other skill resets it.
                     if (healTicks > 0 || variantActive) {
                        // Holding the flare skill keeps a running flare going: a variant flare
                        // advances as a projectile or a zone, otherwise the healing flare counts
                        // down.
                        if (skill == 26.0) {
                           if (variantActive) {
                              if (PhoenixFlareProjectileProcedure.isProjectile(entity)) {
                                 PhoenixFlareProjectileProcedure.tickProjectile(world, entity);
                              } else {
                                 PhoenixFlareProjectileProcedure.tickZone(world, entity);
                              }
                           } else {
                              // The tick gets the count from before the decrement, so with 1 left
                              // it runs with 1, the counter drops to 0 and the flare ends.
                              PhoenixHealingFlareProcedure.tick(world, entity, scale, healTicks);
                              int next = healTicks - 1;
                              PhoenixBountyProcedure.setHealTicks(entity, next);
                              if (next <= 0) {
                                 endFlare(entity);
                              }
                           }

                           ci.cancel();
                           return;
                        }

                        // Reached when another skill is chosen during a flare: both the counter
                        // and the variant are cleared, and the skill is then handled below as a
                        // fresh use.
                        PhoenixBountyProcedure.setHealTicks(entity, 0);
                        PhoenixFlareProjectileProcedure.clearVariant(entity);
                     }

                     if (skill == 26.0) {
                        // A new flare becomes a projectile in phoenix form; otherwise it is a
                        // 100-tick healing flare whose first tick runs at once with the full
                        // count.
                        if (PhoenixFlareProjectileProcedure.inPhoenixForm(entity)) {
                           PhoenixFlareProjectileProcedure.startProjectile(world, entity);
                        } else {
                           PhoenixBountyProcedure.setHealTicks(entity, 100);
                           PhoenixHealingFlareProcedure.tick(world, entity, scale, 100);
                        }

                        ci.cancel();
                     } else {
                        // Other phoenix skills are not cancelled, so the stock skill still runs
                        // after these two particles.
                        if (isPlayer && world instanceof ServerLevel serverLevel) {
                           int count = 2;
                           serverLevel.m_8767_(blueFlame(), entity.m_20185_(), entity.m_20186_() + (double)entity.m_20206_() * 0.5, entity.m_20189_(), count, 0.4, 0.2, 0.4, 0.01);
                        }

                     }
                  }
               }
            }
         }
      }
   }

   // Ends a flare by zeroing the heal counter, resetting the stored skill to 0 and removing the
   // SKILL effect from living users; it runs when the full-form handler takes the skill and when a
   // healing flare runs out.
   private static void endFlare(Entity entity) {
      PhoenixBountyProcedure.setHealTicks(entity, 0);
      entity.getPersistentData().m_128347_("skill", 0.0);
      if (entity instanceof LivingEntity le) {
         le.m_21195_((MobEffect)MinepieceModMobEffects.SKILL.get());
      }

   }
}
