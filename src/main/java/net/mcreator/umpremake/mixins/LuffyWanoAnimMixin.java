/*
 * Makes LuffyWanoCountryModel.getAnimationResource always return the umpremake biped animation
 * file, with no check on the entity.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.model.LuffyWanoCountryModel;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes every Wano animation lookup to the shared biped animation file.
 */
@Mixin(value = LuffyWanoCountryModel.class, remap = false, priority = 2000)
public class LuffyWanoAnimMixin {

    /**
     * This is the same path as in Luffy2YearsLaterAnimMixin, so the Wano and 2YL models share one
     * animation file.
     */
    private static final ResourceLocation umpremake$luffyBiped =
            new ResourceLocation("umpremake", "animations/luffy_biped.animation.json");

    @Inject(method = "getAnimationResource", at = @At("HEAD"), cancellable = true, remap = false)
    private void umpremake$luffyBipedAnim(LuffyWanoCountryEntity entity,
                                          CallbackInfoReturnable<ResourceLocation> cir) {
        // Setting a value on the cancellable HEAD callback skips the base method for every entity.
        cir.setReturnValue(umpremake$luffyBiped);
    }
}
