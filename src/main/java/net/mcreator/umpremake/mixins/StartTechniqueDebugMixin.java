/*
 * Hooks both ends of the cursed technique start procedure's execute method, for server players
 * only. The entry hook records the conditions and selection values in place before the procedure
 * runs. The exit hook records the resulting "skill" value and skill effect, so each pair of log
 * lines shows what one start attempt changed.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.OverlayBattleModeProcedure;
import net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Diagnostic logging for StartCursedTechniqueProcedure.
 *
 * Logs the player's start state at HEAD and the resulting "skill" value at
 * RETURN, on the server side only.
 *
 * A dedicated logger is used so the output can be filtered by
 * "umpremake-awaken".
 */
@Mixin(value = StartCursedTechniqueProcedure.class, remap = false, priority = 3000)
public class StartTechniqueDebugMixin {

    private static final Logger LOG = LoggerFactory.getLogger("umpremake-awaken");

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void umpStartHead(Entity entity, CallbackInfo ci) {
        // Any other entity, including a client-side player, is skipped, so mobs produce no log
        // lines.
        if (!(entity instanceof ServerPlayer sp)) return;
        // Both checks are evaluated here only to report them; their results are not passed on to
        // the procedure.
        boolean battle = OverlayBattleModeProcedure.execute(entity);
        boolean logic = LogicStartProcedure.execute(entity);
        // With no capability attached, a fresh default PlayerVariables is used, so this line still
        // logs, but it then shows default values.
        MinepieceModVariables.PlayerVariables v = sp.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null)
                .orElse(new MinepieceModVariables.PlayerVariables());
        // A null registry object logs false rather than throwing; the cooldown check below uses
        // the same guard.
        boolean hasSkill = MinepieceModMobEffects.SKILL != null
                && sp.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get());
        boolean hasCd = MinepieceModMobEffects.COOLDOWN_TIME != null
                && sp.m_21023_((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME.get());
        LOG.info("[start] battle={} logicStart={} skillEffect={} cooldownEffect={}"
                + " energy={} cost={} costOrigin={} sel={} name={} creative={}",
                battle, logic, hasSkill, hasCd, v.PlayerEnergy, v.PlayerSelectCost,
                v.PlayerSelectCostOrgin, v.PlayerSelectNumber, v.PlayerSelectName, sp.m_7500_());
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void umpStartReturn(Entity entity, CallbackInfo ci) {
        if (!(entity instanceof ServerPlayer sp)) return;
        boolean hasSkill = MinepieceModMobEffects.SKILL != null
                && sp.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get());
        // This runs at each return of execute, so it shows the value the procedure left behind,
        // not the one it started with.
        LOG.info("[start-result] skill={} skillEffect={}",
                sp.getPersistentData().m_128459_("skill"), hasSkill);
    }
}
