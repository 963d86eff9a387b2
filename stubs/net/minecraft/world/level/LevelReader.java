// Stand-in for Minecraft: read access to a level's blocks, heights, biomes and collisions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();

    int m_6924_(Heightmap.Types type, int x, int z);

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    default boolean m_46805_(BlockPos pos) {
        return !m_151570_(pos);
    }

    default int m_5736_() {
        // Fixed at 63 here; in Minecraft each level reports its own sea level.
        return 63;
    }

    ChunkAccess m_6325_(int chunkX, int chunkZ);

    boolean m_45527_(BlockPos pos);

    default int m_46803_(BlockPos pos) {
        // Only 15 or 0, by sky visibility; Minecraft combines sky and block light.
        return m_45527_(pos) ? 15 : 0;
    }

    Holder<Biome> m_204166_(BlockPos pos);

    RegistryAccess m_9598_();

    default <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        return m_9598_().<T>m_175515_(key).m_255303_();
    }

    boolean m_45756_(Entity entity, AABB box);

    default boolean m_45772_(AABB box) {
        return m_45756_(null, box);
    }

    boolean m_45752_(BlockState state, BlockPos pos, CollisionContext ctx);
}
