/*
 * Tracks per player UUID whether internal destruction is enabled on the client. Only disabled
 * players are stored, so any unknown player reads as enabled.
 */
package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class InternalDestructionClientData {

    // absent = internal enabled (default), false = internal disabled
    private static final Map<UUID, Boolean> states = new ConcurrentHashMap<>();

    /**
     * Enabling removes the entry instead of storing true, so the map only ever holds false.
     */
    public static void setInternal(UUID playerId, boolean active) {
        if (active) {
            states.remove(playerId); // active = default, no need to store
        } else {
            states.put(playerId, false);
        }
    }

    public static boolean isInternalEnabled(UUID playerId) {
        return !states.containsKey(playerId); // default true
    }

    public static void clear() {
        states.clear();
    }
}
