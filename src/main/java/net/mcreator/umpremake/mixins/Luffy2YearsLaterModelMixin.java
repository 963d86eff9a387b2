package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.model.Luffy2YearsLaterModel;
import net.mcreator.umpremake.gear5.Gear5State;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Same Nika geometry override as {@link LuffyWanoModelMixin}, but for the
 * 2YL entity: when the entity is in Nika form (texture ending in "_gear5"
 * or Gear5 state set), the Gear5 geometry is used.
 */
@Mixin(value = Luffy2YearsLaterModel.class, remap = false, priority = 2000)
public class Luffy2YearsLaterModelMixin {

    private static final ResourceLocation umpremake$gear5Geo =
            new ResourceLocation("umpremake", "geo/luffy_gear5_npc.geo.json");

    /**
     * Only overrides the geometry for Nika; otherwise the base model resource is used.
     */
    @Inject(method = "getModelResource", at = @At("HEAD"), cancellable = true, remap = false)
    private void umpremake$gear5Geo(Luffy2YearsLaterEntity entity,
                                    CallbackInfoReturnable<ResourceLocation> cir) {
        // Any failure in the check is swallowed so that rendering falls back to the base geometry
        // instead of crashing.
        try {
            if (entity != null && isNika(entity)) {
                cir.setReturnValue(umpremake$gear5Geo);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The texture suffix is tried first; if it is missing or reading it throws, the Gear5 state
     * decides.
     */
    private static boolean isNika(Luffy2YearsLaterEntity entity) {
        try {
            String tex = entity.getTexture();
            if (tex != null && tex.endsWith("_gear5")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return Gear5State.isGear5(entity);
    }
}
