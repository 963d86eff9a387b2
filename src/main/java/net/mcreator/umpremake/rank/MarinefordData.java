/*
 * Stores one record per overworld: whether Marineford has been placed, at which corner, and with
 * which data version. `get` loads it from the level's saved data under KEY, or creates it fresh,
 * which gives unplaced at the origin.
 */
package net.mcreator.umpremake.rank;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists where the one and only Marineford instance lives. Stored once in the overworld.
 */
public class MarinefordData extends SavedData {

    private static final String KEY = "umpremake_marineford";
    // Bump to invalidate older saved placements.
    private static final int DATA_VERSION = 2;

    /**
     * Used only by isCurrent. A record saved before the "version" key existed loads as 0, so it
     * counts as outdated.
     */
    private int version = DATA_VERSION;
    private boolean placed = false;
    private BlockPos corner = BlockPos.f_121853_;

    public static MarinefordData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(MarinefordData::load, MarinefordData::new, KEY);
    }

    public static MarinefordData load(CompoundTag tag) {
        MarinefordData d = new MarinefordData();
        d.version = tag.m_128451_("version");
        d.placed = tag.m_128471_("placed");
        // A tag without "cx" keeps the origin corner. The other coordinates are read only together
        // with it.
        if (tag.m_128441_("cx")) d.corner = new BlockPos(tag.m_128451_("cx"), tag.m_128451_("cy"), tag.m_128451_("cz"));
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // This writes the constant DATA_VERSION rather than the field.
        tag.m_128405_("version", DATA_VERSION);
        tag.m_128379_("placed", placed);
        tag.m_128405_("cx", corner.m_123341_());
        tag.m_128405_("cy", corner.m_123342_());
        tag.m_128405_("cz", corner.m_123343_());
        return tag;
    }

    public boolean isPlaced() {
        return placed;
    }

    public boolean isCurrent() {
        return version >= DATA_VERSION;
    }

    public BlockPos getCorner() {
        return corner;
    }

    public void setCorner(BlockPos corner) {
        // The corner is stored as an immutable copy, so a mutable position passed in cannot change
        // it later.
        this.corner = corner.m_7949_();
        this.placed = true;
        this.version = DATA_VERSION;
        // Marks the record dirty so the new placement is written on the next save.
        m_77762_();
    }
}
