package net.mcreator.umpremake.advancement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Thin facade that forwards every call to CanonArmamentProgression; it keeps no state of its own.
 */
public class ArmamentAdvancementHandler {

    // Advancement IDs
    public static final String BASIC_ARMAMENT = "umpremake:armament/basic_armament";
    /**
     * Advancement ids are namespaced resource locations in the form namespace:path and have to
     * match the advancement JSON paths.
     */
    public static final String FULLBODY_ARMAMENT = "umpremake:armament/fullbody_armament";
    public static final String EMISSION_AWAKENING = "umpremake:armament/emission_awakening";
    public static final String INTERNAL_DESTRUCTION = "umpremake:armament/internal_destruction";
    public static final String CONQUEROR_COATING = "umpremake:armament/conqueror_coating";

    /**
     * Check if a player has a specific advancement.
     */
    public static boolean hasAdvancement(Player player, String advancementId) {
        // The id is passed through unchanged, so it must be the full namespaced form, as in the
        // constants above.
        return CanonArmamentProgression.hasAdvancement(player, advancementId);
    }

    /**
     * Sync armament effects from the player's advancements.
     */
    public static void syncArmamentEffectsFromAdvancements(ServerPlayer player) {
        // Takes a ServerPlayer because advancement progress is only authoritative on the server.
        CanonArmamentProgression.syncFromAdvancements(player);
    }

    /**
     * Get a debug string describing which armament advancements a player has.
     */
    public static String getDebugInfo(Player player) {
        return CanonArmamentProgression.getDebugInfo(player);
    }
}
