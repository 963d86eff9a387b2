/*
 * Runs after upstream's just-guard step, server side only, and looks only at the guarding entity.
 * The Imu test reads PlayerSkill1 from the Minepiece player-variables capability. A match swaps
 * the guard's stored skill for ImuPerfectGuardProcedure's id.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.JustGuardProcedure;
import net.mcreator.umpremake.procedures.ImuPerfectGuardProcedure;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * JustGuardProcedure.execute の RETURN で、ガードした側が Imu プレイヤーかつ
 * skill=51 のとき、skill を Imu Perfect Guard のスキルに差し替える。
 */
@Mixin(value = JustGuardProcedure.class, remap = false)
public class JustGuardImuMixin {

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void umpremake$imuCounter(LevelAccessor world, Entity entity, Entity guard_entity, CallbackInfo ci) {
        // Either null returns before any data is touched.
        if (world == null || guard_entity == null) return;
        if (world.m_5776_()) return;
        try {
            if (!isImuDefender(guard_entity)) return;
            // The comparison is exact with no modulo, so only 51.0 matches and e.g. 101.0 is left
            // alone.
            if (guard_entity.getPersistentData().m_128459_("skill") != 51.0) return;
            // skill=51 を Imu Perfect Guard スキルに置き換え、cnt1 をリセットする
            guard_entity.getPersistentData().m_128347_("skill", ImuPerfectGuardProcedure.guardSkillId());
            guard_entity.getPersistentData().m_128347_("cnt1", 0.0);
        } catch (Exception ignored) {}
    }

    private static boolean isImuDefender(Entity defender) {
        try {
            // Non-player defenders never count.
            if (!(defender instanceof Player)) return false;
            // Without the capability, a fresh PlayerVariables is used, so the result rests on that
            // object's default PlayerSkill1.
            var cap = defender.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null)
                .orElse(new MinepieceModVariables.PlayerVariables());
            // PlayerSkill1 == 21 を Imu として扱う
            return cap.PlayerSkill1 == 21;
        } catch (Exception ignored) {
            // Any failure in the lookup counts as not Imu.
            return false;
        }
    }
}
