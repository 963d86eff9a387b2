package net.mcreator.umpremake.phoenix;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.CostReCalculateProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side spawners + the automatic Rebirth check.
 */
public final class PhoenixAbilities {

    /**
     * Base PP cost of Rebirth, passed through CostReCalculateProcedure before being charged.
     */
    public static final double REBIRTH_COST = 700.0;

    private PhoenixAbilities() {}

    /**
     * Returns null on the client side or when the entity cannot be created; callers must check.
     */
    public static PhoenixAbilityEntity spawn(Player owner, int kind, Vec3 pos, float yaw,
                                              float pitch, int lifeTicks, float size, float speed) {
        if (!(owner.m_9236_() instanceof ServerLevel level)) return null;
        PhoenixAbilityEntity e = PhoenixEntities.ABILITY.m_20615_(level);
        if (e == null) return null;
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
        // Sets the previous-tick rotation too, so the first rendered frame does not interpolate
        // from zero.
        e.m_146922_(yaw); e.m_146926_(pitch);
        e.f_19859_ = yaw; e.f_19860_ = pitch;
        e.init(owner, kind, lifeTicks, size, speed);
        level.m_7967_(e);
        return e;
    }

    /**
     * Auto-trigger: if the Phoenix form is full and the player has the fruit, pays the Rebirth
     * cost and restores the player instead of letting them die.
     *
     * @return true if the Rebirth actually fired.
     */
    public static boolean tryAutoRebirth(ServerPlayer p) {
        // Both a full form and the fruit are required before any cost is checked.
        if (!PhoenixForm.isFull(p) || !PhoenixForm.hasFruit(p)) return false;
        // An active COOLDOWN_TIME blocks the auto-trigger.
        if (p.m_21023_((MobEffect)
                MinepieceModMobEffects.COOLDOWN_TIME.get())) return false;
        // PP cost, scaled by CostReCalculateProcedure.
        var vars = p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (vars == null) return false;
        // Cost is recalculated each time; e.g. the 700 base may come back higher or lower, and the
        // check below uses the scaled value.
        double finalCost = CostReCalculateProcedure.execute(p, false, REBIRTH_COST);
        if (vars.PlayerEnergy < finalCost) return false; // not enough PP
        // PP is only deducted once every check has passed, so a refused rebirth costs nothing.
        vars.PlayerEnergy -= finalCost;
        vars.syncPlayerVariables(p);

        // Floor for the cooldown length; with 350 as the other operand the cooldown is always 350
        // ticks (17.5 s).
        final int FAILSAFE_CD_TICKS = 5;                 // 0.25s
        int cdTicks = (int) Math.max(350.0, FAILSAFE_CD_TICKS);
        p.m_7292_(new MobEffectInstance(
            (MobEffect) MinepieceModMobEffects.COOLDOWN_TIME.get(), cdTicks, 0, false, false));

        // Revive: minimal health, reset death/hurt timers and fall distance, extinguish, refill air.
        p.m_21153_(1.0F);
        // Clearing the death timer stops the death animation from carrying on after health is
        // restored.
        p.f_20919_ = 0;
        p.f_20916_ = 0;
        p.f_19789_ = 0.0F;
        p.m_20095_();
        // Air is refilled to the player's maximum.
        p.m_20301_(p.m_6062_());

        // Short fire resistance after the revive.
        p.m_7292_(new MobEffectInstance(
            MobEffects.f_19607_, 100, 0, false, false, false));

        // Runs after health and effects are restored.
        PhoenixFullSkills.autoRebirth(p);
        return true;
    }
}
