/*
 * Swaps the geometry from LuffyWanoCountryModel.getModelResource for the Gear5 NPC geometry when
 * isNika says so; otherwise the base lookup runs. isNika checks the texture name first and then
 * Gear5State.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.model.LuffyWanoCountryModel;
import net.mcreator.umpremake.gear5.Gear5State;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swap Wano's Nika (texture ends in "_gear5", or {@link Gear5State} set)
 * geometry to umpremake's {@code geo/luffy_gear5_npc.geo.json}.
 */
@Mixin(value = LuffyWanoCountryModel.class, remap = false, priority = 2000)
public class LuffyWanoModelMixin {

    private static final ResourceLocation umpremake$gear5Geo =
            new ResourceLocation("umpremake", "geo/luffy_gear5_npc.geo.json");

    @Inject(method = "getModelResource", at = @At("HEAD"), cancellable = true, remap = false)
    private void umpremake$gear5Geo(LuffyWanoCountryEntity entity,
                                    CallbackInfoReturnable<ResourceLocation> cir) {
        // Catching Throwable means any error in the check falls through to the base method and
        // does not leave getModelResource.
        try {
            // A null entity skips the override and gets the base geometry.
            if (entity != null && isNika(entity)) {
                cir.setReturnValue(umpremake$gear5Geo);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isNika(LuffyWanoCountryEntity entity) {
        try {
            String tex = entity.getTexture();
            // For example, "luffy_gear5" matches, but "luffy_gear5_alt" does not, because only the
            // suffix is tested.
            if (tex != null && tex.endsWith("_gear5")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        // Reached when the texture is null, lacks the suffix, or getTexture throws.
        return Gear5State.isGear5(entity);
    }
}
