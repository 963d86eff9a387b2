/*
 * Swaps the geometry file KaidouModel uses for a Kaido entity. When the entity's persistent data
 * contains the key "ump_kaido_owner", the custom dragon geo in the umpremake namespace is
 * returned; every other entity keeps the original method's result.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.model.KaidouModel;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KaidouModel.class, remap = false)
public class KaidoDragonGeoMixin {
	/**
	 * Built once and shared by every call.
	 */
	private static final ResourceLocation umpremake$customGeo = new ResourceLocation("umpremake", "geo/kaido_dragon_custom.geo.json");

	@Inject(method = "getModelResource", at = @At("HEAD"), cancellable = true, remap = false)
	private void umpremake$customDragonGeo(KaidouEntity entity, CallbackInfoReturnable<ResourceLocation> cir) {
		if (entity == null)
			return;
		if (!entity.getPersistentData().m_128441_("ump_kaido_owner"))
			return;
		// Setting the return value in a cancellable HEAD hook cancels the original method, so its
		// own lookup does not run for tagged entities.
		cir.setReturnValue(umpremake$customGeo);
	}
}
