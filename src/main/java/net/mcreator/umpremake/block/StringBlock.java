/*
 * Makes a block that slows living entities walking on it by scaling their horizontal velocity by
 * 0.8 on each step, server side only.
 */
package net.mcreator.umpremake.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

public class StringBlock extends Block {

    public StringBlock() {
        super(Properties.m_284310_()
            .m_284180_(MapColor.f_283811_)
            .m_60913_(0.8f, 2.0f)
            .m_60918_(SoundType.f_56745_));
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        if (entity instanceof LivingEntity living && !level.f_46443_) {
            Vec3 v = living.m_20184_();
            // Only X and Z are scaled, e.g. 0.3 becomes 0.24, so jumping and falling are not
            // affected.
            living.m_20256_(v.m_82542_(0.8, 1.0, 0.8));
        }
    }
}
