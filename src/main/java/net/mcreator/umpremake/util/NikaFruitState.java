/*
 * Stores one boolean under a fixed key in an entity's persistent data, so the flag is kept with
 * that data. has reads it and yields false when the key is absent, set writes it, and clear
 * removes the key.
 */
package net.mcreator.umpremake.util;

import net.minecraft.world.entity.Entity;

/**
 * Persistent entity flag for "this entity has eaten/equipped the Gum Gum fruit".
 */
public final class NikaFruitState {
    /**
     * Shared by all three methods; changing it loses flags already stored.
     */
    private static final String NBT_KEY = "um_nika_fruit_eaten";

    private NikaFruitState() {
    }

    public static boolean has(Entity entity) {
        if (entity == null)
            return false;
        return entity.getPersistentData().m_128471_(NBT_KEY);
    }

    public static void set(Entity entity, boolean value) {
        if (entity == null)
            return;
        entity.getPersistentData().m_128379_(NBT_KEY, value);
    }

    public static void clear(Entity entity) {
        if (entity == null)
            return;
        entity.getPersistentData().m_128473_(NBT_KEY);
    }
}
