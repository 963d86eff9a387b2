/*
 * When the Ito Ito rule is enabled for the entity, both slash-model lookups are intercepted before
 * the original runs. For a slash whose texture name is "string", they are answered with this mod's
 * resources. Any other slash, or a disabled rule, falls through to MinePiece's own lookup. The two
 * handlers test the same conditions, so a string slash gets the strand model and the string
 * texture together.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.entity.model.ProjectileSlashModel;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes {@link ProjectileSlashEntity} slashes whose texture is "string" to the
 * 3D strand model and string texture.
 */
@Mixin(value = ProjectileSlashModel.class, remap = false)
public class ProjectileSlashModelStringMixin {

	private static final ResourceLocation STRING_MODEL =
			new ResourceLocation("umpremake", "geo/string_slash.geo.json");
	private static final ResourceLocation STRING_TEXTURE =
			new ResourceLocation("umpremake", "textures/entities/string.png");

	@Inject(method = "getModelResource", at = @At("HEAD"), cancellable = true, remap = false)
	private void onGetModelResource(ProjectileSlashEntity entity,
			CallbackInfoReturnable<ResourceLocation> cir) {
		if (!GameRuleHelper.isItoItoEnabled(entity)) return;
		// Calling equals on the literal means a null texture name just fails the test instead of
		// throwing.
		if ("string".equals(entity.getTexture())) {
			cir.setReturnValue(STRING_MODEL);
		}
	}

	@Inject(method = "getTextureResource", at = @At("HEAD"), cancellable = true, remap = false)
	private void onGetTextureResource(ProjectileSlashEntity entity,
			CallbackInfoReturnable<ResourceLocation> cir) {
		if (!GameRuleHelper.isItoItoEnabled(entity)) return;
		if ("string".equals(entity.getTexture())) {
			cir.setReturnValue(STRING_TEXTURE);
		}
	}
}
