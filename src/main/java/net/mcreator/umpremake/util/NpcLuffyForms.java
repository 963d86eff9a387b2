package net.mcreator.umpremake.util;

import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Gear helpers for the two Luffy NPC entities (Luffy2YearsLater and
 * LuffyWanoCountry), read from the NPC's own effects.
 */
public final class NpcLuffyForms {
    private NpcLuffyForms() {
    }

    public static boolean isLuffy(LivingEntity entity) {
        return entity instanceof LuffyWanoCountryEntity || entity instanceof Luffy2YearsLaterEntity;
    }

    /** -1 if not Gear, else 0-based amplifier. */
    public static int gearAmplifier(LivingEntity npc) {
        MobEffectInstance inst = npc.m_21124_(MinepieceModMobEffects.GEAR.get());
        // An amplifier of 0 is the first Gear level, so -1 is the only "no Gear" value.
        return inst != null ? inst.m_19564_() : -1;
    }

    /** Gear Fourth+ (amp >= 3). */
    public static boolean inGearFour(LivingEntity npc) {
        return gearAmplifier(npc) >= 3;
    }

    /**
     * Distance from the NPC's block down to the first block with a collision
     * shape, searching at most 32 blocks; 32 if none is found, 0 on error.
     */
    public static double groundDepth(LivingEntity npc) {
        try {
            BlockPos p = npc.m_20183_();
            int y = p.m_123342_();
            // The scan stops at 32 blocks below or at the world bottom, whichever is higher.
            int min = Math.max(npc.m_9236_().m_141937_(), y - 32);
            int yy = y;
            // The loop steps down while the block at yy has an empty collision shape, starting
            // with the NPC's own block.
            while (yy >= min && npc.m_9236_().m_8055_(new BlockPos(p.m_123341_(), yy, p.m_123343_()))
                    .m_60812_(npc.m_9236_(), new BlockPos(p.m_123341_(), yy, p.m_123343_())).m_83281_()) {
                yy--;
            }
            // Only air all the way down to the limit reports 32, even when the world bottom cut
            // the scan shorter.
            if (yy < min)
                return 32.0;
            // Standing directly on a solid block gives 1, since the NPC's own block is air and the
            // one below is not.
            return y - yy;
        } catch (Throwable ignored) {
            return 0.0;
        }
    }
}
