/*
 * Redirects the technique-switch key press to ImuSkillSelectProcedure and cancels the original
 * procedure when the player's PlayerSkill1 equals 21. Any other value, a missing capability (read
 * as 0.0) or a null entity leaves the original untouched.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.umpremake.procedures.ImuSkillSelectProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, remap = false)
public class KeyChangeTechniqueOnKeyPressedImuMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;
		// Unlike the Gaban and Rayleigh hooks, no devil fruit mode check follows, so the redirect
		// applies even while UseDevilAbilities is on.
		double skill1 = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> ((MinepieceModVariables.PlayerVariables) vars).PlayerSkill1).orElse(0.0);
		if (skill1 != 21)
			return;
		ImuSkillSelectProcedure.execute(world, entity);
		// Cancelling after the call keeps the original selection logic from also acting on this
		// press.
		ci.cancel();
	}
}
