/*
 * Makes Luffy2YearsLaterModel.getAnimationResource return one fixed umpremake animation file for
 * every entity, and the base lookup never runs.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.model.Luffy2YearsLaterModel;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes every 2YL animation lookup to the shared biped animation file.
 *
 * <p>Complements the geometry swap in {@link Luffy2YearsLaterModelMixin}.
 */
@Mixin(value = Luffy2YearsLaterModel.class, remap = false, priority = 2000)
public class Luffy2YearsLaterAnimMixin {

    /**
     * Built once and shared by every call; LuffyWanoAnimMixin builds the same path, so both models
     * read one file.
     */
    private static final ResourceLocation umpremake$luffyBiped =
            new ResourceLocation("umpremake", "animations/luffy_biped.animation.json");

    @Inject(method = "getAnimationResource", at = @At("HEAD"), cancellable = true, remap = false)
    private void umpremake$luffyBipedAnim(Luffy2YearsLaterEntity entity, CallbackInfoReturnable<ResourceLocation> cir) {
        // This is unconditional: the entity argument is ignored, and setting the value cancels the
        // base method, so any per-entity choice in the model is skipped.
        cir.setReturnValue(umpremake$luffyBiped);
    }
}
