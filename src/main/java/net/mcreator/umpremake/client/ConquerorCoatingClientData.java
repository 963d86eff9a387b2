/*
 * Tracks which players have conqueror's coating switched off, storing only disabled players so any
 * unknown player counts as enabled.
 */
package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ConquerorCoatingClientData {

    private static final Map<UUID, Boolean> states = new ConcurrentHashMap<>();

    public static void setCoating(UUID playerId, boolean active) {
        // Enabling removes the entry instead of storing true; playerId must be non-null because
        // ConcurrentHashMap rejects null keys.
        if (active) {
            states.remove(playerId);
        } else {
            states.put(playerId, Boolean.FALSE);
        }
    }

    /** Defaults to enabled (true) unless explicitly disabled by the player. */
    public static boolean isCoatingEnabled(UUID playerId) {
        return playerId != null && !states.containsKey(playerId);
    }

    public static void clear() {
        states.clear();
    }
}
