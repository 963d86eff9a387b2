// Stand-in for Minecraft: a level as seen by blocks and procedures.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends CommonLevelAccessor {
    RandomSource m_213780_();

    Difficulty m_46791_();

    default DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46791_(), 0L, 0L, 0.0F);
    }

    void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);

    /**
     * Empty here, so level events are dropped; the game dispatches them.
     */
    default void m_46796_(int type, BlockPos pos, int data) {
    }

    /**
     * Empty here, while the game schedules the fluid tick.
     */
    default void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }
}
