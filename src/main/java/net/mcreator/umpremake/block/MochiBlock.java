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

public class MochiBlock extends Block {

    public MochiBlock() {
        super(Properties.m_284310_()
                .m_284180_(MapColor.f_283870_)
                .m_60913_(1.0f, 6.0f)
                .m_60918_(SoundType.f_56751_));
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        // Runs on the server only, for living entities stepping on the block.
        if (entity instanceof LivingEntity living && !level.f_46443_) {
            Vec3 v = living.m_20184_();
            // Horizontal speed drops to 55% each step; vertical motion is left unchanged.
            living.m_20256_(v.m_82542_(0.55, 1.0, 0.55));
            living.f_19864_ = true;
            // Fall distance above 2 blocks is halved on every step; landing damage is reduced
            // in fallOn.
            if (living.f_19789_ > 2.0f) living.f_19789_ *= 0.5f;
        }
    }

    @Override
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // Falls above 2 blocks landing here count as half the distance, so they hurt less.
        super.m_142072_(level, state, pos, entity, fallDistance > 2.0f ? fallDistance * 0.5f : fallDistance);
    }
}
