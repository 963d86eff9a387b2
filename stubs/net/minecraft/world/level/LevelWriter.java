// Stand-in for Minecraft: write access to a level's blocks and entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean moving);

    boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int limit);

    default boolean m_46961_(BlockPos pos, boolean drop) {
        return m_7740_(pos, drop, null, 512);
    }

    default boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        return m_7740_(pos, drop, breaker, 512);
    }

    boolean m_7967_(Entity entity);
}
