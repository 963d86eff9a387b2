package net.mcreator.umpremake.mixins;

import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes an owned Kaido dragon non-pickable while the Kaido dragon feature is enabled,
 * so pick rays skip it. Other entities keep the normal isPickable answer.
 */
@Mixin(value = LivingEntity.class, remap = false)
public class KaidouOwnedDragonMixin {

    /**
     * Runs before the vanilla isPickable body; setting a return value cancels it, so the vanilla
     * answer is used only when neither check below applies.
     */
    @Inject(method = "m_6087_", at = @At("HEAD"), cancellable = true, remap = false)
    private void umpremake$ownDragonNotPickable(CallbackInfoReturnable<Boolean> cir) {
        if (!GameRuleHelper.isKaidoDragonEnabled((Entity) (Object) this)) return;
        // The feature rule is checked first, so ownership is never consulted while the Kaido
        // dragon game rule is off.
        if (KaidoDragonManager.isOwnedDragon((Entity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
