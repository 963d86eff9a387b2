// Stand-in for Minecraft: a falling block that places itself where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
	private BlockState blockState = Blocks.f_50069_.m_49966_();
	private int time;
	public boolean f_31943_ = true;

	public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
		super(type, level);
	}

	public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
		FallingBlockEntity e = new FallingBlockEntity(EntityType.f_20450_, level);
		e.blockState = state;
		e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
		level.m_7731_(pos, level.m_6425_(pos).m_76188_(), 3);
		level.m_7967_(e);
		return e;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		time++;
		if (!m_20068_()) {
			m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
		}
		m_6478_(MoverType.SELF, m_20184_());
		m_20256_(m_20184_().m_82490_(0.98));
		if (m_9236_().f_46443_) {
			return;
		}
		if (m_20096_()) {
			BlockPos pos = m_20183_();
			// This places only into air and drops nothing otherwise; Minecraft places into any
			// replaceable block that can hold it, and otherwise drops it as an item when f_31943_
			// is set.
			if (m_9236_().m_8055_(pos).m_60795_()) {
				m_9236_().m_7731_(pos, blockState, 3);
			}
			m_146870_();
		} else if (time > 600) {
			m_146870_();
		}
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return null;
	}
}
