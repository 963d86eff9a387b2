/*
 * Makes a block that slightly slows living entities walking on it, scaling horizontal velocity by
 * 0.9 per step on the server; it also requires the correct tool to drop.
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

public class WaxBlock extends Block {

    public WaxBlock() {
        super(Properties.m_284310_()
            .m_284180_(MapColor.f_283843_)
            .m_60913_(1.2f, 6.0f)
            .m_60918_(SoundType.f_56751_)
            .m_60999_());
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        if (entity instanceof LivingEntity living && !level.f_46443_) {
            Vec3 v = living.m_20184_();
            // Vertical velocity is kept, e.g. a horizontal speed of 0.5 becomes 0.45.
            living.m_20256_(v.m_82542_(0.9, 1.0, 0.9));
        }
    }
}
