/*
 * Replaces the texture-setting call inside the second sword-slash skill with a per-user choice.
 * The redirect gets the slash and the texture chosen by the skill, then the skill's arguments, so
 * it can check the world's rule and the user's fruit.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.procedures.SkillMihawk2Procedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Ito Ito: same swap as the first slash, applied to the second slash skill.
@Mixin(value = SkillMihawk2Procedure.class, remap = false)
public class SkillMihawk2StringMixin {

    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lnet/mcreator/minepiece/entity/ProjectileSlashEntity;setTexture(Ljava/lang/String;)V",
                    remap = false),
            remap = false
    )
    private static void onSetTexture(ProjectileSlashEntity slash, String originalTexture,
                                     LevelAccessor world, double x, double y, double z, Entity entity) {
        // Because the call is replaced, this branch reproduces it unchanged when the rule is off.
        if (!GameRuleHelper.isItoItoEnabled(world)) {
            slash.setTexture(originalTexture);
            return;
        }
        // Only a string fruit user gets "string" here; any other user keeps the texture the skill
        // chose.
        slash.setTexture(StringFruitHelper.isStringFruitUser(entity) ? "string" : originalTexture);
    }
}
