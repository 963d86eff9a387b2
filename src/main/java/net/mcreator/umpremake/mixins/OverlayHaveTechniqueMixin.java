package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.OverlayHaveTechniqueProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With enhanced AI enabled, players always count as having a technique for
 * the technique overlay. When the rule is off, the base procedure is untouched.
 */
@Mixin(value = OverlayHaveTechniqueProcedure.class, remap = false)
public class OverlayHaveTechniqueMixin {

@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void umpremake$onCheck(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		if (entity == null) return;
		if (!GameRuleHelper.isEnhancedAIEnabled(entity)) return;
		// Non-player entities keep the base result even when the rule is on.
		if (entity instanceof Player) cir.setReturnValue(true);
	}

}
