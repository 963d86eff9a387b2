package net.mcreator.umpremake.obs.handler;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stateless utilities for the Observation Haki system:
 * - Reading Haki level via attribute (minepiece:observation_haki_level)
 * - Checking stun / negative effects
 * - Bounty reading
 * - Advancement checks
 */
public final class HakiUtils {

    private HakiUtils() {}

    // ━━━ Attribute-based Haki Level ━━━
    public static final ResourceLocation OBSERVATION_HAKI_LEVEL_ID = new ResourceLocation("minepiece", "observation_haki_level");

    /** Get the player's Haki level from attribute. Falls back to 0 if unavailable. */
    public static int getHakiLevel(Player player) {
        // Every overload reads the attribute directly; nothing is cached or stored locally.
        return readHakiLevel(player);
    }

    /** Generic overload for any LivingEntity. */
    public static int getHakiLevel(LivingEntity entity) {
        return readHakiLevel(entity);
    }

    /** Convenience alias; the attribute IS the haki level, no local storage. */
    public static int getLocalHakiLevel(Player player) {
        return readHakiLevel(player);
    }

    /** Safely reads the attribute value; returns 0 if the attribute isn't registered
     *  or the entity doesn't have it. */
    private static int readHakiLevel(LivingEntity entity) {
        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(OBSERVATION_HAKI_LEVEL_ID);
        // If the attribute isn't registered, every level gate in this system sees 0 and fails.
        if (attr == null) return 0;
        AttributeInstance instance = entity.m_21051_(attr);
        // Entities without the attribute, such as most mobs, also read as level 0.
        if (instance == null) return 0;
        // The cast truncates toward zero, so an attribute value of 9.9 counts as level 9 and fails
        // a level 10 check.
        return (int) instance.m_22135_();
    }

    // ━━━ Stun / Negative Effects ━━━

    public static final ResourceLocation STUN_EFFECT_ID = new ResourceLocation("minepiece", "stun");
    public static final ResourceLocation NEGATIVE_EFFECT_ID = new ResourceLocation("minepiece", "negative");

    public static boolean hasStun(Player player) {
        MobEffect stun = ForgeRegistries.MOB_EFFECTS.getValue(STUN_EFFECT_ID);
        // If the effect is missing from the registry, this reads as "not stunned" instead of
        // failing.
        if (stun == null) return false;
        return player.m_21023_(stun);
    }

    public static boolean hasNegative(Player player) {
        MobEffect neg = ForgeRegistries.MOB_EFFECTS.getValue(NEGATIVE_EFFECT_ID);
        if (neg == null) return false;
        return player.m_21023_(neg);
    }

    public static boolean isStunnedOrNegative(Player player) {
        return hasStun(player) || hasNegative(player);
    }

    // ━━━ Advancement checks ━━━

    /**
     * True if the player has the base Observation Future Sight advancement.
     */
    public static boolean hasFutureSightAdvancement(ServerPlayer player) {
        // Without a server this returns false, so activation then relies on the Haki level alone.
        if (player.m_20194_() == null) return false;
        Advancement advancement = player.m_20194_().m_129889_()
                .m_136041_(new ResourceLocation("umpremake", "observation_future_sight"));
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    // ━━━ Bounty ━━━

    public static double getBounty(Player player) {
        try {
            // A missing capability falls back to a fresh default PlayerVariables instance.
            MinepieceModVariables.PlayerVariables vars = player.getCapability(
                    MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null
            ).orElse(new MinepieceModVariables.PlayerVariables());
            return vars.PlayerBounty;
        } catch (Exception e) {
            return 0.0D;
        }
    }

    /**
     * gradeId must be a full namespaced advancement id, for example "modid:path"; a bare path uses
     * the default namespace.
     */
    public static boolean hasBountyGrade(ServerPlayer player, String gradeId) {
        if (player.m_20194_() == null) return false;
        Advancement advancement = player.m_20194_().m_129889_()
                .m_136041_(new ResourceLocation(gradeId));
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }
}
