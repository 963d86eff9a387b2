/*
 * Brackets upstream's El Thor fall step with the static suppression flag on
 * ChargedElThorProcedure. The HEAD hook sets the flag from the entity's stored charge level when
 * the Goro rule is on, and the RETURN hook clears it.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.ElThorFallProcedure;
import net.mcreator.umpremake.procedures.ChargedElThorProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Suppresses upstream's big smoke while a level 2+ charged El Thor falls.
@Mixin(value = ElThorFallProcedure.class, remap = false)
public class ElThorFallProcedureMixin {

    // @GoroEnabled: ゴロゴロ系対象時のみ発動
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onExecuteStart(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;
        if (!GameRuleHelper.isGoroEnabled(world))
            return;
        // The level is read as a double and 2.0 or more suppresses, so a level 1 charge, or an
        // entity with no stored level (read as 0.0), leaves upstream's smoke on.
        double chargeLevel = entity.getPersistentData().m_128459_("chargedElThorLevel");
        ChargedElThorProcedure.setBigSmokeSuppressed(chargeLevel >= 2.0);
    }

    // Always lift the suppression once upstream is done.
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void onExecuteEnd(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // This reset skips the rule and null checks, so a flag set at HEAD is cleared at every
        // return point of upstream.
        ChargedElThorProcedure.setBigSmokeSuppressed(false);
    }
}
