/*
 * A solid root block with a waterlogged flag that follows the usual waterloggable-block pattern.
 * The flag is chosen at placement from the fluid in the target spot, reported as a water fluid
 * state, and kept flowing by scheduling fluid ticks on neighbour updates.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Mangrove root block that can be waterlogged. */
public class SabaodyRootBlock extends Block implements SimpleWaterloggedBlock {
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

	public SabaodyRootBlock(BlockBehaviour.Properties props) {
		super(props);
		// The default state is dry. The builder below has already added the property by the time
		// this runs, because the block's state definition is created in the superclass
		// constructor.
		m_49959_((BlockState) ((BlockState) f_49792_.m_61090_()).m_61124_(WATERLOGGED, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(new Property[] { WATERLOGGED });
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		// The block is waterlogged only when the fluid at the placement position is the still
		// water fluid, not flowing water.
		boolean water = ctx.m_43725_().m_6425_(ctx.m_8083_()).m_192917_(Fluids.f_76193_);
		return (BlockState) m_49966_().m_61124_(WATERLOGGED, water);
	}

	@Override
	public FluidState m_5888_(BlockState state) {
		// A waterlogged root reports a still water source state, so fluid logic treats the cell as
		// water.
		return (Boolean) state.m_61143_(WATERLOGGED)
				? Fluids.f_76193_.m_76068_(false)
				: super.m_5888_(state);
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
			LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
		// Schedules a water tick at water's normal delay so nearby water keeps spreading after
		// neighbours change.
		if ((Boolean) state.m_61143_(WATERLOGGED))
			level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
		return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
	}
}
