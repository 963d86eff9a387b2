package net.mcreator.umpremake.snakeman;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.procedures.GearFourPythonBarrageProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side guards for the Snakeman attacks: drives or stops the Gear 4 barrage and
 * suppresses knockback and stun while the Gear 4 / Gear 5 moves are active.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SnakemanGuard {
    /**
     * Gear effect amplifier that means Gear 4; lower amplifiers stop the barrage.
     */
    private static final int GEAR4_AMP = 3;

    private SnakemanGuard() {}

    /** Keeps the Gear 4 barrage running, or stops it once Gear 4 is no longer active. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        LivingEntity living = e.getEntity();
        // Runs only on the server; clients return at once.
        if (living == null || living.m_9236_().m_5776_()) return;
        if (living.getPersistentData().m_128459_("g4_barrage") <= 0) return;
        // A missing gear effect gives -1 here, so losing the effect also stops the barrage.
        if (gearAmplifier(living) < GEAR4_AMP) {
            GearFourPythonBarrageProcedure.stop(living.m_9236_(), living);
            return;
        }
        GearFourPythonBarrageProcedure.drive(living.m_9236_(), living);
    }

    /** Cancels knockback during the Gear 4 barrage, the Gear 5 stomp and certain Gear 4 skills. */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent e) {
        LivingEntity living = e.getEntity();
        if (living == null || living.m_9236_().m_5776_()) return;
        // Barrage check comes first so it cancels knockback whatever the gear level.
        if (living.getPersistentData().m_128459_("g4_barrage") > 0) {
            e.setCanceled(true);
            return;
        }
        CompoundTag tag = living.getPersistentData();
        if (tag.m_128451_("g5_stomp") > 0 || tag.m_128451_("g5_stomp_grow") > 0) {
            e.setCanceled(true);
            return;
        }
        // Gear 4 with an active skill in slot 21, 26 or 27
        if (gearAmplifier(living) != GEAR4_AMP) return;
        if (living.m_21124_(skillEffect()) == null) return;
        // The skill value is taken modulo 50, so e.g. 71 and 21 select the same slot.
        double slot = living.getPersistentData().m_128459_("skill") % 50;
        if (slot == 21 || slot == 26 || slot == 27) e.setCanceled(true);
    }

    private static int gearAmplifier(LivingEntity living) {
        // Any failure reading the effect, such as an unregistered effect, counts as no gear (-1).
        try {
            MobEffectInstance inst = living.m_21124_(MinepieceModMobEffects.GEAR.get());
            return inst == null ? -1 : inst.m_19564_();
        } catch (Throwable t) {
            return -1;
        }
    }

    private static MobEffect skillEffect() {
        return MinepieceModMobEffects.SKILL.get();
    }

    /** Blocks the stun effect while a Gear 5 stomp is active. */
    @SubscribeEvent
    public static void onStunApplicable(MobEffectEvent.Applicable e) {
        LivingEntity living = e.getEntity();
        if (living == null || living.m_9236_().m_5776_()) return;
        CompoundTag tag = living.getPersistentData();
        // Either stomp counter being positive keeps stun blocked.
        if (tag.m_128451_("g5_stomp") <= 0 && tag.m_128451_("g5_stomp_grow") <= 0) return;
        try {
            MobEffect stun =
                    MinepieceModMobEffects.STUN.get();
            if (e.getEffectInstance() != null && e.getEffectInstance().m_19544_() == stun) {
                // DENY stops only the stun effect; every other effect is still applied.
                e.setResult(Event.Result.DENY);
            }
        } catch (Throwable ignored) {}
    }
}
