/*
 * Injects at the head of getTextureResource on the second haoshoku model. When the config hide
 * toggle reads true, which is its default, it sets the return value to a shared transparent
 * texture, and the original method body never runs.
 */
package net.mcreator.minepiecevisuals.mixins;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.entity.model.EntityHaoshokuHaki2Model;
import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Second haoshoku model: getTextureResource returns the transparent placeholder while the
// hide toggle is on, so the model renders invisible.
@Mixin(value = EntityHaoshokuHaki2Model.class, remap = false)
public class HaoshokuHaki2ModelMixin {

    private static final ResourceLocation MPV_TRANSPARENT = new ResourceLocation("minepiecevisuals", "textures/entities/transparent.png");

    @Inject(method = "getTextureResource", at = @At("HEAD"), cancellable = true, remap = false)
    private void mpv$hideHaoshoku2(EntityHaoshokuHaki2Entity animatable, CallbackInfoReturnable<ResourceLocation> cir) {
        try {
            // Any exception from the config lookup is swallowed and the callback stays untouched,
            // so the original texture is returned.
            if (MpvConfig.bool(MpvConfig.C_HIDE_HAOSHOKU, true)) {
                cir.setReturnValue(MPV_TRANSPARENT);
            }
        } catch (Exception ignored) {
        }
    }
}
