/*
 * Answers gear-effect queries about a living entity for the gear-four rendering code. Both effect
 * checks return false on a null entity, a null GEAR registry object or any throwable. The
 * progress, visibility and suppression answers are fixed constants.
 */
package net.mcreator.umpremake.client.gear4;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class GearFourOverlay {

    private GearFourOverlay() {}

    /**
     * This matches only an amplifier exactly equal to MIN_AMPLIFIER: with the value 3, an
     * amplifier of 4 returns false.
     */
    public static boolean hasGearFour(LivingEntity e) {
        if (e == null) return false;
        try {
            if (MinepieceModMobEffects.GEAR == null) return false;
            MobEffectInstance inst = e.m_21124_((MobEffect) MinepieceModMobEffects.GEAR.get());
            return inst != null && inst.m_19564_() == GearFourOverlayConfig.MIN_AMPLIFIER;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * This is true for the GEAR effect at any amplifier.
     */
    public static boolean inAnyGear(LivingEntity e) {
        if (e == null) return false;
        try {
            if (MinepieceModMobEffects.GEAR == null) return false;
            return e.m_21124_((MobEffect) MinepieceModMobEffects.GEAR.get()) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    // The overlay is disabled: no progress, never visible, suppresses nothing.
    public static float progress(LivingEntity e, float partialTick) { return 0f; }
    public static boolean visible(LivingEntity e) { return false; }
    public static boolean suppressesOthers(LivingEntity e) { return false; }
}
