/*
 * Replaces the texture-setting call in the generic slash-projectile skill with a per-user choice.
 * The redirect gets the slash and its original texture, then the skill's arguments, which supply
 * the world for the rule check and the user for the fruit check.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.procedures.SkillProjectileSlashProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Ito Ito: swaps the slash-projectile texture for string fruit users'
// slashes when the Ito Ito rule is enabled.
@Mixin(value = SkillProjectileSlashProcedure.class, remap = false)
public class SkillProjectileSlashStringMixin {

    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lnet/mcreator/minepiece/entity/ProjectileSlashEntity;setTexture(Ljava/lang/String;)V",
                    remap = false),
            remap = false
    )
    private static void onSetTexture(ProjectileSlashEntity slash, String originalTexture,
                                     LevelAccessor world, double x, double y, double z, Entity entity) {
        // The redirect stands in for the call, so it must set the original texture itself when the
        // rule is off.
        if (!GameRuleHelper.isItoItoEnabled(world)) {
            slash.setTexture(originalTexture);
            return;
        }
        // Only string fruit users get "string"; others keep the texture the skill chose.
        slash.setTexture(StringFruitHelper.isStringFruitUser(entity) ? "string" : originalTexture);
    }
}
