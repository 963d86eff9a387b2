/*
 * Adds a sneak-to-charge mode to upstream El Thor for players and Enel entities, only with the
 * Goro rule on and the stored slot at 22. The HEAD hook reads the charge state kept in persistent
 * data (chargedElThorReleased, cnt1, chargedElThorExtraCycles). Depending on that state it clears
 * a spent charge, extends a running one, fires Enel at level 2, keeps a sneaking player charging
 * with upstream cancelled, or releases a player's charge. The RETURN hook clears the charged state
 * once cnt1 ends above 35 after upstream's step.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.procedures.ElThorProcedure;
import net.mcreator.umpremake.procedures.ChargedElThorProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ElThorProcedure.class, remap = false)
public class ElThorProcedureMixin {
    /**
     * Compared with the stored skill modulo 50, e.g. a stored 72.0 gives 22.0 and matches.
     */
    private static final double EL_THOR_SKILL = 22.0;

    // @GoroEnabled: ゴロゴロ系対象時のみ発動
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;
        if (!GameRuleHelper.isGoroEnabled(world))
            return;
        if (!(entity instanceof Player) && !(entity instanceof EnelEntity))
            return;

        CompoundTag data = entity.getPersistentData();
        // The comparison is exact on doubles, so a fractional skill value never matches.
        if (data.m_128459_("skill") % 50.0D != EL_THOR_SKILL)
            return;

        boolean isPlayer = entity instanceof Player;
        boolean chargeWindowActive = isPlayer && ChargedElThorProcedure.isCharging(entity);
        boolean playerSneaking = isPlayer && entity.m_6144_();
        boolean released = data.m_128471_("chargedElThorReleased");
        double cnt1 = data.m_128459_("cnt1");

        // A released attack whose counter has run down to zero or below is cleared. Resetting
        // released lets a sneaking player start a new charge in this same call.
        if (released && cnt1 <= 0.0D) {
            ChargedElThorProcedure.clearChargedState(entity);
            released = false;
        } else if (released && cnt1 >= 35.0D) {
            // 追加サイクルが残っていれば cnt1 を巻き戻して攻撃を延長する
            double extraCycles = data.m_128459_("chargedElThorExtraCycles");
            // Each call that finds cnt1 at 35 or more spends one extra cycle and sets cnt1 back to
            // 10. With 2 cycles left this happens on two such calls, after which cnt1 is left
            // alone.
            if (extraCycles > 0.0D) {
                data.m_128347_("chargedElThorExtraCycles", extraCycles - 1.0D);
                data.m_128347_("cnt1", 10.0D);
            }
        } else if (!released && entity instanceof EnelEntity enel) {
            // エネルは生存中のターゲットがいればレベル 2 で即放出
            LivingEntity target = enel.m_5448_();
            if (target != null && target.m_6084_()) {
                // Enel always releases at level 2 and only when it has a living target; without
                // one, upstream runs normally.
                ChargedElThorProcedure.releaseChargedAttack(world, entity, x, y, z, 2);
            }
        }

        // Enel never takes the sneak-charge path below.
        if (!isPlayer)
            return;

        // スニーク中はチャージを続け、upstream の発動を止める
        if (playerSneaking && !released) {
            // The charge window is opened once; later sneaking calls only continue it.
            if (!chargeWindowActive) {
                ChargedElThorProcedure.startCharging(entity);
            }
            // When continueCharging reports true, the charge is released and the method returns
            // without cancelling, so upstream also runs on this call.
            if (ChargedElThorProcedure.continueCharging(world, entity)) {
                ChargedElThorProcedure.releaseChargedAttack(world, entity, x, y, z);
                return;
            }
            // While a charge builds, upstream's El Thor is skipped entirely.
            ci.cancel();
            return;
        }
        // A player who stops sneaking while a charge window is open releases it here, and upstream
        // still runs afterwards.
        if (chargeWindowActive) {
            ChargedElThorProcedure.releaseChargedAttack(world, entity, x, y, z);
        }
    }

    // @GoroEnabled: ゴロゴロ系対象時のみ発動
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void onExecuteReturn(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;
        if (!GameRuleHelper.isGoroEnabled(world))
            return;
        if (!(entity instanceof Player) && !(entity instanceof EnelEntity))
            return;

        CompoundTag data = entity.getPersistentData();
        if (data.m_128459_("skill") % 50.0D != EL_THOR_SKILL)
            return;

        boolean released = data.m_128471_("chargedElThorReleased");
        double cnt1 = data.m_128459_("cnt1");
        // Only a released attack whose counter ended above 35 after upstream's step is cleared; at
        // exactly 35 the state stays.
        if (released && cnt1 > 35.0D) {
            ChargedElThorProcedure.clearChargedState(entity);
        }
    }
}
