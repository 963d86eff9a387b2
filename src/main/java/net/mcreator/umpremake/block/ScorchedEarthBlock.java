/*
 * Makes a block that sets living entities stepping on it on fire and deals 1 damage each time they
 * step on it, server side only; it also has a constant light value of 3.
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

public class ScorchedEarthBlock extends Block {
    
    public ScorchedEarthBlock() {
        super(Properties.m_284310_()
            .m_284180_(MapColor.f_283927_)
            .m_60913_(1.5f, 6.0f)
            .m_60918_(SoundType.f_56718_)
            .m_60953_(state -> 3));
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        if (entity instanceof LivingEntity living && !level.f_46443_) {
            // Ignite the entity if it is not already burning, then apply a small damage tick.
            if (living.m_20094_() <= 0) living.m_7311_(20);
            living.m_6469_(level.m_269111_().m_269387_(), 1.0f);
        }
    }
}
