/*
 * Records which players have emission switched on; only active players are stored, so any absent
 * entry reads as off.
 */
package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class EmissionClientData {

    private static final Map<UUID, Boolean> emissionStates = new ConcurrentHashMap<>();

    /**
     * Turning emission off removes the entry; playerId must be non-null because ConcurrentHashMap
     * rejects null keys.
     */
    public static void setEmission(UUID playerId, boolean on) {
        if (on) {
            emissionStates.put(playerId, true);
        } else {
            emissionStates.remove(playerId);
        }
    }

    public static boolean isEmissionActive(UUID playerId) {
        return emissionStates.getOrDefault(playerId, false);
    }

    public static void clear() {
        emissionStates.clear();
    }
}
