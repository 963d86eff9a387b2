/*
 * Makes a block that bounces entities upward on landing, scaled by their falling speed, and
 * cancels their fall damage. The bounce is stronger when Gear5State reports the entity in Gear 5,
 * and then it also plays louder effects and calls Gear5Network.shake. Entities for which
 * m_20162_() is true get vanilla landing behaviour.
 */
package net.mcreator.umpremake.block;

import net.mcreator.umpremake.gear5.Gear5Network;
import net.mcreator.umpremake.gear5.Gear5State;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

public class RubberBlock extends Block {

    public RubberBlock() {
        super(Properties.m_284310_()
                .m_284180_(MapColor.f_283942_)
                .m_60913_(0.5f, 3.0f)
                .m_60918_(SoundType.f_56750_)
                .m_60956_(1.1f)
                .m_60967_(1.05f));
    }

    @Override
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        if (!entity.m_20162_()) {
            // A damage multiplier of zero means no fall damage, whatever the distance.
            entity.m_142535_(fallDistance, 0.0f, level.m_269111_().m_268989_());
        } else {
            super.m_142072_(level, state, pos, entity, fallDistance);
        }
    }

    @Override
    public void m_5548_(BlockGetter level, Entity entity) {
        if (entity.m_20162_()) {
            super.m_5548_(level, entity);
            return;
        }
        Vec3 v = entity.m_20184_();
        double vy = v.f_82480_;

        // Only a real downward speed, below -0.02, bounces, so standing or slow settling does not
        // jitter.
        if (vy < -0.02) {
            boolean nika = entity instanceof LivingEntity le && Gear5State.isGear5(le);
            double boost = nika ? 1.45 : 1.05;
            // Rebound is the fall speed times the boost, capped at 3.6: vy = -1.0 gives 1.05, or
            // 1.45 in Gear 5; vy = -3.0 in Gear 5 gives 4.35, which is capped to 3.6.
            double boostVel = Math.min(-vy * boost, 3.6);

            entity.m_20334_(v.f_82479_, boostVel, v.f_82481_);
            // Fall distance is reset so the next landing does not count this bounce's height.
            entity.f_19789_ = 0.0f;
            entity.f_19812_ = true;

            // Sounds, particles and the shake are emitted only on the server level.
            if (level instanceof ServerLevel sl) {
                double px = entity.m_20185_();
                double py = entity.m_20186_();
                double pz = entity.m_20189_();

                if (nika) {
                    sl.m_6263_(null, px, py, pz, SoundEvents.f_12387_, SoundSource.PLAYERS, 1.6f, 1.35f);
                    sl.m_8767_(ParticleTypes.f_123796_, px, py + 0.1, pz, 20, 0.6, 0.1, 0.6, 0.1);
                    Gear5Network.shake(sl, entity.m_20182_(), 24.0, 0.25f);
                } else {
                    sl.m_6263_(null, px, py, pz, SoundEvents.f_12470_, SoundSource.BLOCKS, 0.9f, 1.0f);
                }
                sl.m_8767_(ParticleTypes.f_123759_, px, py + 0.1, pz, 4, 0.4, 0.05, 0.4, 0.02);
            }
        }
    }
}
