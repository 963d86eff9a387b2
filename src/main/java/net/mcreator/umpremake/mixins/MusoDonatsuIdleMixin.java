package net.mcreator.umpremake.mixins;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the "idle1" clip name with "idle" in MusoDonatsu's movementPredicate,
 * so the entity plays the "idle" clip when still.
 */
@Mixin(targets = "net.mcreator.minepiece.entity.EntityMusoDonatsuEntity", remap = false)
public abstract class MusoDonatsuIdleMixin {

    /**
     * require = 1 makes loading fail if the "idle1" constant is not found in the method.
     */
    @ModifyConstant(method = "movementPredicate",
            constant = @Constant(stringValue = "idle1"),
            require = 1, remap = false)
    private String umpremake$idleClip(String original) {
        return "idle";
    }
}
