/*
 * Replaces the name from OTechniqueNameProcedure with the translated
 * umpremake.technique.ito_overheat text. This needs a player, the Ito Ito rule, the m_6047_ check,
 * the Ito Ito fruit and selection 24. If any check fails, the base name is returned.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.OTechniqueNameProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When a sneaking player with the Ito Ito fruit has technique 24 selected,
 * return the translated overheat name instead of the default technique name.
 */
@Mixin(value = OTechniqueNameProcedure.class, remap = false)
public class OTechniqueNameStringOverheatMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void umpremake$onName(Entity entity, CallbackInfoReturnable<String> cir) {
        // The cheap checks run first, so the capability lookup below happens only for a player
        // under the Ito Ito rule.
        if (entity == null) return;
        if (!(entity instanceof Player)) return;
        if (!GameRuleHelper.isItoItoEnabled(entity)) return;
        if (!entity.m_6047_()) return;

        // If the capability is absent, a fresh PlayerVariables is used, and its defaults decide
        // the fruit and selection checks.
        MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null).orElse(new MinepieceModVariables.PlayerVariables());
        if (vars.PlayerDevilFruit.m_41720_() != umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get()) return;
        // Because of Math.round, a stored double from 23.5 up to just under 24.5 counts as 24,
        // while 24.5 rounds to 25 and fails.
        if (Math.round(vars.PlayerSelectNumber) != 24) return;

        // getString resolves the key on the side where this runs, and setting the result cancels
        // the base procedure.
        cir.setReturnValue(Component.m_237115_("umpremake.technique.ito_overheat").getString());
    }
}
