// Stand-in for Minecraft: the terrain generator of a level (here: the level's own flat ground).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final LevelReader level;

    public ChunkGenerator(LevelReader level) {
        this.level = level;
    }

    public int m_6337_() {
        return level.m_5736_();
    }

    /**
     * Reads placed blocks, not generation noise.
     */
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return level.m_6924_(type, x, z) - 1;
    }
}
