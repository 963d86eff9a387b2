/*
 * Tracks which players have hardening active, keyed by UUID, in a concurrent map shared through
 * static methods.
 */
package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class HardeningClientData {

    private static final Map<UUID, Boolean> hardeningStates = new ConcurrentHashMap<>();

    public static void setHardening(UUID playerId, boolean active) {
        // Only active players are stored and false removes the entry, so the map never holds false
        // and lookups default to false.
        if (active) {
            hardeningStates.put(playerId, true);
        } else {
            hardeningStates.remove(playerId);
        }
    }

    public static boolean isHardeningActive(UUID playerId) {
        return hardeningStates.getOrDefault(playerId, false);
    }

    public static void clear() {
        hardeningStates.clear();
    }
}
