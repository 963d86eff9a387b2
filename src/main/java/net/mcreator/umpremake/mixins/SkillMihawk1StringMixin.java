/*
 * Replaces the texture-setting call inside the first sword-slash skill so the texture can be
 * chosen per user. The redirect receives the slash entity and the texture the skill picked,
 * followed by the skill's own arguments, which gives it the world for the rule check and the user
 * for the fruit check.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.procedures.SkillMihawk1Procedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Ito Ito: when the Ito Ito rule is enabled, the first sword-slash projectile
// of a string fruit user gets the "string" texture.
@Mixin(value = SkillMihawk1Procedure.class, remap = false)
public class SkillMihawk1StringMixin {

    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lnet/mcreator/minepiece/entity/ProjectileSlashEntity;setTexture(Ljava/lang/String;)V",
                    remap = false),
            remap = false
    )
    private static void onSetTexture(ProjectileSlashEntity slash, String originalTexture,
                                     LevelAccessor world, double x, double y, double z, Entity entity) {
        // The redirect replaces the call outright, so with the rule off it must still set the
        // original texture itself.
        if (!GameRuleHelper.isItoItoEnabled(world)) {
            slash.setTexture(originalTexture);
            return;
        }
        // With the rule on, only users the helper reports as string fruit users get "string";
        // everyone else keeps the skill's texture.
        slash.setTexture(StringFruitHelper.isStringFruitUser(entity) ? "string" : originalTexture);
    }
}
