/*
 * Keeps a concurrent map of the player UUIDs the client treats as being in full form. Setting
 * false removes the entry, so a player counts as full only while an entry exists.
 */
package net.mcreator.umpremake.phoenix.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side record of which players are currently in full form.
 */
public final class PhoenixClientState {
    private PhoenixClientState() {}

    private static final Map<UUID, Boolean> FULL = new ConcurrentHashMap<>();

    public static void set(UUID player, boolean full) {
        if (full) {
            FULL.put(player, Boolean.TRUE);
        } else {
            FULL.remove(player);
        }
    }

    public static boolean isFull(UUID player) {
        return FULL.containsKey(player);
    }
}
