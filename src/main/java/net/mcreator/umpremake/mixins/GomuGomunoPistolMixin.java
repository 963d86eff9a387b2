/*
 * Reads the Gear effect amplifier of the living user before upstream's pistol runs. In the two
 * handled ranges it resets the stored skill to 0, runs a replacement and cancels upstream.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GomuGomunoPistolProcedure;
import net.mcreator.umpremake.gear5.Gear5HandEntity;
import net.mcreator.umpremake.procedures.GearFourPythonProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Gear amplifier >= 10 fires a Gear 5 hand punch, amplifier 3 launches GearFourPython;
// any other gear keeps upstream's pistol.
@Mixin(value = GomuGomunoPistolProcedure.class, remap = false)
public class GomuGomunoPistolMixin {

    // @GomuEnabled: ゴム系対象時のみ発動
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // The pattern test also rejects a null entity.
        if (!(entity instanceof LivingEntity living))
            return;
        if (!GameRuleHelper.isGomuEnabled(world))
            return;
        MobEffect gearEffect = (MobEffect) MinepieceModMobEffects.GEAR.get();
        MobEffectInstance gearInstance = living.m_21124_(gearEffect);
        // This test comes first, so any amplifier of 10 or more, e.g. 12, takes the Gear 5 path
        // and never reaches the equality test below.
        if (gearInstance != null && gearInstance.m_19564_() >= 10) {
            entity.getPersistentData().m_128347_("skill", 0.0D);
            // The hand is spawned only on the server, but the skill reset and the cancel happen on
            // both sides.
            if (!world.m_5776_()) {
                Gear5HandEntity.Mode mode = Gear5HandEntity.Mode.PUNCH;
                // The punch comes from the side of the user's main arm, so a left-handed user
                // fires from the left.
                boolean fromRightSide = living.m_5737_() == HumanoidArm.RIGHT;
                Gear5HandEntity.fire(living, mode, fromRightSide);
            }
            ci.cancel();
            return;
        }
        // Only exactly 3 qualifies, and the python procedure runs on both sides. Any other
        // amplifier, or no gear effect at all, falls through to upstream's pistol.
        if (gearInstance != null && gearInstance.m_19564_() == 3) {
            entity.getPersistentData().m_128347_("skill", 0.0D);
            GearFourPythonProcedure.execute(world, x, y, z, entity);
            ci.cancel();
        }
    }
}
