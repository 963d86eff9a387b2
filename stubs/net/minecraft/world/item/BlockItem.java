// Stand-in for Minecraft: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
	}

	public Block m_40614_() {
		return block;
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		BlockPlaceContext place = new BlockPlaceContext(context);
		Level level = place.m_43725_();
		BlockPos pos = place.m_8083_();
		if (!level.m_8055_(pos).m_247087_())
			return InteractionResult.FAIL;
		BlockState against = level.m_8055_(context.m_8083_());
		BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
		// This stub places the block's default state, unlike Minecraft, which asks the block for
		// its placement state and also plays the place sound.
		level.m_7731_(pos, block.m_49966_(), 11);
		if (place.m_43723_() != null && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, place.m_43723_()))) {
			level.m_7731_(pos, snapshot.getReplacedBlock(), 11);
			return InteractionResult.FAIL;
		}
		if (place.m_43723_() == null || !place.m_43723_().m_150110_().f_35937_)
			place.m_43722_().m_41774_(1);
		return InteractionResult.m_19078_(level.f_46443_);
	}
}
