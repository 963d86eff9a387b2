// Stand-in for Forge: the block state at a position taken before it is replaced.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
	private final LevelAccessor level;
	private final BlockPos pos;
	private final BlockState replaced;

	private BlockSnapshot(LevelAccessor level, BlockPos pos) {
		this.level = level;
		this.pos = pos;
		this.replaced = level.m_8055_(pos);
	}

	/**
	 * This stub ignores the dim argument, while Forge's snapshot records it along with the block
	 * entity's data.
	 */
	public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
		return new BlockSnapshot(level, pos);
	}

	public LevelAccessor getLevel() { return level; }

	public BlockPos getPos() { return pos; }

	public BlockState getReplacedBlock() { return replaced; }

	public BlockState getCurrentBlock() { return level.m_8055_(pos); }
}
