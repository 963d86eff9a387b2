// Stand-in for Minecraft: a chunk column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;

public abstract class ChunkAccess {
    protected final Level owner;
    protected final ChunkPos f_187604_;

    protected ChunkAccess(Level owner, ChunkPos pos) {
        this.owner = owner;
        this.f_187604_ = pos;
    }

    /**
     * Minecraft clamps qy to the chunk's range and masks qx and qz to this chunk; here they reach
     * the level unchanged.
     */
    public Holder<Biome> m_203495_(int qx, int qy, int qz) {
        return owner.biomeAt(qx, qy, qz);
    }

    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx0 = f_187604_.f_45578_ << 2, qz0 = f_187604_.f_45579_ << 2;
        for (int qx = qx0; qx < qx0 + 4; qx++)
            for (int qz = qz0; qz < qz0 + 4; qz++)
                for (int qy = owner.m_141937_() >> 2; qy < owner.m_151558_() >> 2; qy++)
                    owner.putBiome(qx, qy, qz, resolver.m_203406_(qx, qy, qz, sampler));
    }
}
