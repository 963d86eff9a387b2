/*
 * Raises every integer literal 50 in the add-bounty command's execute method to 60, so whatever
 * that constant limits now uses the larger value.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.MinepieceCommandAddBountyProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = MinepieceCommandAddBountyProcedure.class, remap = false)
public class BountyCapAddBountyMixin {
    /**
     * With no ordinal given, each int 50 in execute is rewritten, not only the first.
     */
    @ModifyConstant(method = "execute", constant = @Constant(intValue = 50), remap = false)
    private static int umpremake$raiseCap(int original) {
        return 60;
    }
}
