// Stand-in for Minecraft: a chunk of a live level (a view over the level's storage).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int x, int z) {
        super(level, new ChunkPos(x, z));
    }
}
