/*
 * Plays the Gear 4 Snakeman activation effects on the server. These are a cinematic packet for a
 * player, a short resistance buff, several particle patterns around the body, a screen shake and
 * two sounds. Nothing runs for non-living entities or on the client side. Particles, shake and
 * sounds also need the world to be a ServerLevel.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModSounds;
import net.mcreator.umpremake.gear5.Gear5Network;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.network.AwakeningCinematicPacket;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.joml.Vector3f;

/**
 * Gear 4 Snakeman activation: sends the awakening cinematic to the player,
 * spawns pink and blue particle effects around the body, shakes the screen
 * via Gear5Network and plays the transform and haoshoku sounds.
 */
public class GearFourCinematicProcedure {

    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        // Returning on the client keeps the packet, buff and effects to a single server-side run.
        if (world.m_5776_()) return;

        if (entity instanceof ServerPlayer sp) {
            AwakeningCinematicPacket.sendTo(sp, 100, 36);
        }

        // Brief Resistance II
        living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 1, false, false));

        if (world instanceof ServerLevel sl) {
            // py is the body's mid-height and centres the flash, burst and final particles. The
            // spiral and ring measure from the feet instead.
            double px = entity.m_20185_(), py = entity.m_20186_() + entity.m_20206_() * 0.5, pz = entity.m_20189_();
            double r = entity.m_20205_(), h = entity.m_20206_();

            // Body flash pulses (pink + blue alternation)
            for (int i = 0; i < 30; i++) {
                // Each call emits one dust particle scattered sideways by 0.6 of the width and
                // vertically by half the height. The 30 passes give 60 particles alternating pink
                // and blue.
                sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.45f, 0.75f), 1.2f),
                    px, py, pz, 1, r * 0.6, h * 0.5, r * 0.6, 0.08);
                sl.m_8767_(new DustParticleOptions(new Vector3f(0.35f, 0.65f, 1.0f), 1.2f),
                    px, py, pz, 1, r * 0.6, h * 0.5, r * 0.6, 0.08);
            }
            // Particle burst around the body
            sl.m_8767_(ParticleTypes.f_123755_, px, py, pz, 20, r * 0.5, h * 0.4, r * 0.5, 0.10);

            // Two-armed spiral coil rising around the caster
            for (int i = 0; i < 40; i++) {
                // The angle grows 0.55 rad per step, about 3.5 turns over 40 steps, while the
                // height climbs to just under 1.2 times the body height. The radius swings between
                // 0.4 and 1.4 times the width, for example 0.24 to 0.84 for a width of 0.6.
                double a = i * 0.55;
                double yOff = (i * (h * 1.2 / 40.0));
                double radius = r * (0.9 + 0.5 * Math.sin(i * 0.3));
                for (int arm = 0; arm < 2; arm++) {
                    // Adding π puts the second arm opposite the first.
                    double dx = Math.cos(a + arm * Math.PI) * radius;
                    double dz = Math.sin(a + arm * Math.PI) * radius;
                    sl.m_8767_(new DustParticleOptions(
                        arm == 0 ? new Vector3f(1.0f, 0.45f, 0.75f) : new Vector3f(0.35f, 0.65f, 1.0f),
                        1.4f),
                        px + dx, entity.m_20186_() + yOff, pz + dz,
                        1, 0.03, 0.03, 0.03, 0.0);
                }
            }
            // Ground ring
            for (int i = 0; i < 28; i++) {
                // 28 points about 12.9° apart on a 2.5-block circle just above the feet.
                double a = (Math.PI * 2 * i / 28);
                sl.m_8767_(ParticleTypes.f_123796_,
                    px + Math.cos(a) * 2.5, entity.m_20186_() + 0.2, pz + Math.sin(a) * 2.5,
                    1, 0.1, 0.05, 0.1, 0.12);
            }

            sl.m_8767_(ParticleTypes.f_123747_, px, py, pz, 2, 0.1, 0.1, 0.1, 0);

            // Screen shake and transform sound
            try {
                // Separate try blocks stop a failure in the shake or the transform sound from
                // skipping the haoshoku sound. Passing null as the player plays each sound to all
                // nearby players.
                Gear5Network.shake(sl, entity.m_20182_(), 40.0, 0.8f);
                sl.m_6263_(null, px, py, pz,
                    umpremakeSoundEvents.LUFFY_HAKI_TRANSFORM_G4.get(),
                    SoundSource.PLAYERS, 1.4f, 1f);
            } catch (Exception ignored) {}
            // Haoshoku sound
            try {
                sl.m_6263_(null, px, py, pz,
                    MinepieceModSounds.HAKI_HAOSHOKU.get(),
                    SoundSource.PLAYERS, 1.2f, 1f);
            } catch (Exception ignored) {}
        }
    }
}
