package net.mcreator.umpremake.obs.handler;

import net.mcreator.umpremake.events.FutureSightNPCSystem;
import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Applies future sight damage scaling, using the counter multiplier
 * resolved from DodgeChargesCapability.
 */
public class FutureSightCounterHandler {

    /**
     * While a future sight effect is active and not negated, scale damage:
     * - Damage the player deals to another entity gets the counter multiplier (never below 1).
     * - Damage the player takes is reduced by 75%.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Only active when the Observation rework is enabled.
        if (event.getEntity() != null && !GameRuleHelper.isObservationReworkEnabled(event.getEntity())) return;
        // Damage is only changed on the server; client-side hurt events pass through unchanged.
        if (event.getEntity().m_9236_().m_5776_()) return;

        DamageSource source = event.getSource();

        // Damage dealt by a future sight user to another entity - apply the counter multiplier.
        // A negated future sight gives no counter bonus.
        if (source.m_7639_() instanceof ServerPlayer attacker && attacker != event.getEntity()
                && hasAnyFutureSightEffect(attacker) && !FutureSightNPCSystem.isNegated(attacker)) {
            float multiplier = 1.0f;
            LazyOptional<DodgeChargesCapability> cap = attacker.getCapability(DodgeChargesCapability.CAPABILITY);
            if (cap.isPresent()) {
                // A capability that is present always resolves, so get() does not throw here.
                multiplier = cap.resolve().get().getFutureSightCounterMultiplier();
            }
            // The multiplier is clamped to at least 1, so a low or zero capability value can never
            // reduce this damage.
            event.setAmount(event.getAmount() * Math.max(1.0f, multiplier));
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Only process if future sight is active
        if (!hasAnyFutureSightEffect(player)) return;

        // A negated future sight keeps its effect but gives no damage reduction.
        if (FutureSightNPCSystem.isNegated(player)) return;

        // Damage taken during future sight - REDUCE damage by 75%
        event.setAmount(event.getAmount() * 0.25f);
    }

    /**
     * Any one of the three tiers turns on the scaling; all tiers use the same rules here.
     */
    private static boolean hasAnyFutureSightEffect(ServerPlayer player) {
        return player.m_21023_(ModMobEffects.FUTURE_SIGHT.get())
                || player.m_21023_(ModMobEffects.FUTURE_SIGHT_T2.get())
                || player.m_21023_(ModMobEffects.FUTURE_SIGHT_T3.get());
    }
}
