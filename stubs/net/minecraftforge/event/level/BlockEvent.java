// Stand-in for Forge: the base of events about a block in a level, and the event of an entity placing one.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
	private final LevelAccessor level;
	private final BlockPos pos;

	/**
	 * The state is dropped in this stub, while Forge's BlockEvent returns it from getState.
	 */
	public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
		this.level = level;
		this.pos = pos;
	}

	public LevelAccessor getLevel() { return level; }

	public BlockPos getPos() { return pos; }

	@Cancelable
	public static class EntityPlaceEvent extends BlockEvent {
		private final Entity entity;
		private final BlockState placedBlock;

		/**
		 * placedAgainst and the snapshot are dropped in this stub, while Forge exposes both.
		 */
		public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, Entity entity) {
			super(blockSnapshot.getLevel(), blockSnapshot.getPos(), blockSnapshot.getReplacedBlock());
			this.entity = entity;
			this.placedBlock = blockSnapshot.getCurrentBlock();
		}

		public Entity getEntity() { return entity; }

		public BlockState getPlacedBlock() { return placedBlock; }
	}
}
