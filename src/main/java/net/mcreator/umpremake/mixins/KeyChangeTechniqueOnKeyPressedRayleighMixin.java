/*
 * Redirects the technique-switch key press to RayleighSkillSelectProcedure when the player's
 * PlayerSkill1 is 23, unless the player is in devil fruit mode, and then cancels the original
 * procedure. A null entity, another PlayerSkill1 value or active fruit mode leaves the original
 * untouched.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.umpremake.procedures.RayleighSkillSelectProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, remap = false)
public class KeyChangeTechniqueOnKeyPressedRayleighMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;
		// An entity without the capability reads as 0.0, which never equals 23, so the original
		// procedure runs.
		double skill1 = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> ((MinepieceModVariables.PlayerVariables) vars).PlayerSkill1).orElse(0.0);
		if (skill1 != 23)
			return;
		// Fruit mode needs all three: UseDevilAbilities set, a PlayerDevilFruit that passes the
		// null and m_41619_ checks, and that item in the minepiece:devil_fruit tag; a missing
		// capability counts as false.
		boolean fruitMode = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> {
			MinepieceModVariables.PlayerVariables v = (MinepieceModVariables.PlayerVariables) vars;
			return v.UseDevilAbilities && v.PlayerDevilFruit != null && !v.PlayerDevilFruit.m_41619_()
					&& v.PlayerDevilFruit.m_204117_(ItemTags.create(new ResourceLocation("minepiece", "devil_fruit")));
		}).orElse(false);
		// In fruit mode the press is left to the original procedure, so fruit technique switching
		// still applies.
		if (fruitMode)
			return;
		RayleighSkillSelectProcedure.execute(world, entity);
		ci.cancel();
	}
}
