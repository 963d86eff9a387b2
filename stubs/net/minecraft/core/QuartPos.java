// Stand-in for Minecraft: quarter-chunk (biome cell) coordinates.
package net.minecraft.core;

public final class QuartPos {
    public static int m_175402_(int quart) {
        return quart << 2;
    }

}
