/*
 * Makes LogicStartProcedure.execute return true for a player whose devil fruit is Zushi Zushi, but
 * only while the enhanced-AI rule is on; in every other case the base procedure runs unchanged.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LogicStartProcedure.class, remap = false)
public class LogicStartProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onExecute(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // The rule check comes first, so with the rule off nothing else is looked up.
        if (!GameRuleHelper.isEnhancedAIEnabled(entity)) return;
        if (!(entity instanceof Player)) return;
        ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(entity);
        // A null or empty stack means no fruit, and returning keeps the base result.
        if (fruit == null || fruit.m_41619_()) return;
        if (fruit.m_41720_().equals(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get())) {
            // Setting the return value at HEAD cancels the base procedure, so its own logic never
            // runs here.
            cir.setReturnValue(true);
        }
    }
}
