/*
 * Starts a terrain tear for the casting player on a server level and plays its opening effects
 * around the cast point. The tear is passed to TerrainSurfaceTearManager with the player's id, a
 * 200-tick duration, the 25-block radius and the level's dimension key. Apart from that call, this
 * class only sends particle rings, a burst around the player, scattered ground particles, three
 * sounds and a status message. It then resets the skill state at once through endSkill.
 */
package net.mcreator.umpremake.procedures;

import java.util.Random;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.umpremake;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class ZushiTerrainSurfaceTearProcedure {

    private static final Random RNG = new Random();
    private static final double RADIUS = 25.0D;
    /**
     * At 20 ticks per second, 200 ticks gives the 10 seconds named in the message.
     */
    private static final int DURATION = 200;

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !(entity instanceof Player player)) return;
        if (!(world instanceof ServerLevel serverWorld)) return;
        umpremake.LOGGER.debug("[ZUSHI TEAR] execute called for player {}", player.m_7755_().getString());
        BlockPos center = BlockPos.m_274561_(x, y, z);

        // Nothing here waits for DURATION; once this call returns, the rest of execute only
        // produces effects.
        TerrainSurfaceTearManager.startTear(player.m_19879_(), DURATION, RADIUS, serverWorld.m_46472_());

        for (int ring = 0; ring < 4; ring++) {
            // The rings sit at 7.5, 12.5, 17.5 and 22.5 blocks with 20, 30, 40 and 50 particles,
            // so the spacing stays roughly even as the rings grow. The inner two rings use one
            // particle type and the outer two another.
            double ringRadius = RADIUS * (0.3 + ring * 0.2);
            int particleCount = 20 + ring * 10;
            for (int i = 0; i < particleCount; i++) {
                double angle = (double) i / particleCount * Math.PI * 2;
                double px = center.m_123341_() + 0.5 + Math.cos(angle) * ringRadius;
                double pz = center.m_123343_() + 0.5 + Math.sin(angle) * ringRadius;
                serverWorld.m_8767_(
                        ring < 2 ? ParticleTypes.f_123813_ : ParticleTypes.f_123755_,
                        px, center.m_123342_() + 0.5, pz, 1, 0.2, 0.1, 0.2, 0.01
                );
            }
        }

        for (int i = 0; i < 30; i++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            double r = 2.0 + RNG.nextDouble() * 4.0;
            // This burst is centred on the player rather than the cast point. It lands 2 to 6
            // blocks out horizontally and 1 to 4 blocks above the player's feet.
            double px = player.m_20185_() + Math.cos(angle) * r;
            double pz = player.m_20189_() + Math.sin(angle) * r;
            double py = player.m_20186_() + 1.0 + RNG.nextDouble() * 3.0;
            serverWorld.m_8767_(ParticleTypes.f_123760_, px, py, pz, 1, 0, 0, 0, 0.02);
        }

        for (int i = 0; i < 30; i++) {
            double px = center.m_123341_() + (RNG.nextDouble() - 0.5) * RADIUS * 2;
            double pz = center.m_123343_() + (RNG.nextDouble() - 0.5) * RADIUS * 2;
            serverWorld.m_8767_(ParticleTypes.f_123755_, px, center.m_123342_() + 0.5, pz, 1, 0.2, 0.3, 0.2, 0.01);
        }

        serverWorld.m_5594_(null, center, SoundEvents.f_12563_, SoundSource.PLAYERS, 1.2F, 0.3F);
        serverWorld.m_5594_(null, center, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.2F);
        serverWorld.m_5594_(null, center, umpremakeSoundEvents.BLACK_HOLE_PULL.get(), SoundSource.PLAYERS, 1.0F, 0.5F);

        player.m_5661_(Component.m_237113_("§c§lWIP (don't use) §7- Tearing terrain for §810§7 seconds!"), true);

        // The skill and cooldown state is cleared as soon as the tear has been handed to the
        // manager, not when it ends.
        endSkill(entity);
    }

    /**
     * Sets the skill counters to 0 and removes the skill and both cooldown effects.
     */
    private static void endSkill(Entity entity) {
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(((MobEffect) MinepieceModMobEffects.SKILL.get()));
            living.m_21195_(((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME.get()));
            living.m_21195_(((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get()));
        }
    }
}
