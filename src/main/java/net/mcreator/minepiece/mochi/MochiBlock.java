/*
 * Terrain block that passes each step on it to MochiTerrain.onStep, but only in a server level;
 * client-side step calls do nothing. Its single instance lives in MochiBlocks, and its default
 * state also gives the DOUGH particle its look.
 */
package net.mcreator.minepiece.mochi;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * モチの地形ブロック。破壊不可・ドロップなしで、踏まれると {@link MochiTerrain#onStep} に通知する。
 */
public class MochiBlock extends Block {
	public MochiBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283811_).m_60918_(SoundType.f_56751_)
				.m_60913_(-1.0F, 3600000F).m_222994_().m_60967_(0.6F));
	}

	@Override
	public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
		if (level instanceof ServerLevel sl) {
			MochiTerrain.onStep(sl, pos, entity);
		}
	}
}
