/*
 * Makes a wax slab that applies status effects to living entities on the server: three visible
 * effects for 60 ticks when stepped on, and one hidden effect for 40 ticks while the entity is
 * inside its space.
 */
package net.mcreator.umpremake.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class WaxSlabBlock extends SlabBlock {

    public WaxSlabBlock() {
        super(Properties.m_284310_()
            .m_284180_(MapColor.f_283843_)
            .m_60913_(0.8f, 6.0f)
            .m_60918_(SoundType.f_56751_)
            .m_60999_());
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        if (entity instanceof LivingEntity living && !level.f_46443_) {
            // Each step reapplies the effects, so the 3-second duration keeps refreshing while the
            // entity stays on the slab; amplifier 4 is level V, 2 is level III and 0 is level I.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4, false, true));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 2, false, true));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, true));
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.m_7892_(state, level, pos, entity);
        if (entity instanceof LivingEntity living && !level.f_46443_) {
            // The last argument hides the particles, and amplifier 3 is level IV.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
        }
    }
}
