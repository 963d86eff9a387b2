package net.mcreator.minepiecevisuals.mixins;

import net.mcreator.minepiece.client.renderer.EntityHaoshokuHakiRenderer;
import net.mcreator.minepiece.entity.EntityHaoshokuHakiEntity;
import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Haoshoku aura renderer. Returning the transparent placeholder hides the aura visual.
@Mixin(value = EntityHaoshokuHakiRenderer.class, remap = false)
public class HaoshokuHakiRendererMixin {

    /**
     * Same placeholder path as in HaoshokuHaki2ModelMixin. Both mixins read the same toggle, so
     * the two haoshoku visuals hide together.
     */
    private static final ResourceLocation MPV_TRANSPARENT = new ResourceLocation("minepiecevisuals", "textures/entities/transparent.png");

    // Hidden while the config's hide toggle is on (default true); any error keeps the original texture.
    @Inject(method = "m_5478_", at = @At("HEAD"), cancellable = true, remap = false)
    private void mpv$hideHaoshoku(EntityHaoshokuHakiEntity entity, CallbackInfoReturnable<ResourceLocation> cir) {
        // A failure here leaves cir untouched, so the aura renders normally rather than crashing
        // the render thread.
        try {
            if (MpvConfig.bool(MpvConfig.C_HIDE_HAOSHOKU, true)) {
                cir.setReturnValue(MPV_TRANSPARENT);
            }
        } catch (Exception ignored) {
        }
    }
}
