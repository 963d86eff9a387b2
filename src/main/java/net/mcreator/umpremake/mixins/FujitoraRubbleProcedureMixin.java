/*
 * Runs only after upstream's rubble step has finished. It reads the static insideCombinedCall flag
 * of CustomFujitoraRubbleProcedure at call time and otherwise hands player users to
 * ZushiBlackHolePullProcedure.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.FujitoraRubbleProcedure;
import net.mcreator.umpremake.procedures.CustomFujitoraRubbleProcedure;
import net.mcreator.umpremake.procedures.ZushiBlackHolePullProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// After upstream's Fujitora rubble, applies the Zushi black hole pull for players,
// unless the combined custom procedure is already doing so.
// @ZushiEnabled: ズシ系対象時のみ発動
@Mixin(value = FujitoraRubbleProcedure.class, remap = false)
public class FujitoraRubbleProcedureMixin {

    // @ZushiEnabled: ズシ系対象時のみ発動
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void onExecute(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;
        if (!GameRuleHelper.isZushiEnabled(world))
            return;
        // While the flag is true every call here returns, whatever the entity.
        if (CustomFujitoraRubbleProcedure.insideCombinedCall)
            return;
        // Non-player users keep upstream's rubble alone.
        if (!(entity instanceof Player))
            return;
        // The hooked execute carries no coordinates, so the pull is centred on the entity's own
        // position.
        ZushiBlackHolePullProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
    }
}
