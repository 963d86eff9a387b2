/*
 * Runs a server-side dodge dash. executeDodge gates the request, spends a charge from
 * DodgeChargesCapability, applies DODGE_ACTIVE, turns movement input into a horizontal direction
 * relative to the camera, then sets the velocity and sends it to the client. It also grants
 * invulnerability and adds a ghost, sound and burst trail. The direction is stored in the
 * capability so tickDodgeTrail can re-apply the same velocity while DODGE_ACTIVE lasts and draw a
 * smaller trail. Because isDodgeDisabled rejects players who already have DODGE_ACTIVE, a new
 * dodge cannot start until the previous one's effect ends.
 */
package net.mcreator.umpremake.obs.handler;

import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.obs.init.ModSoundEvents;
import net.mcreator.umpremake.umpremake;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.LazyOptional;

import org.joml.Vector3f;

/**
 * Handles dodge execution, dash movement, invulnerability, and trail effects.
 */
public class DodgeHandler {

    /**
     * Scales the unit horizontal direction. With a multiplier of 1 the horizontal speed is 1.56
     * blocks per tick.
     */
    private static final double DASH_STRENGTH = 1.56;
    /**
     * Vertical velocity is set rather than added, so every application resets upward motion to
     * exactly 0.27 whatever the player was doing.
     */
    private static final double VERTICAL_BOOST = 0.27;
    /**
     * One tick count drives the effect length, the stored trail, the capability invulnerability
     * and the vanilla immunity timer, so changing it changes all four together.
     */
    private static final int DODGE_DURATION = 8; // 0.4s i-frames (vanilla damage immunity)

    // Haki dust colors
    private static final DustParticleOptions HAKI_GLOW = new DustParticleOptions(
            new Vector3f(0.35f, 0.85f, 1.0f), 0.8f);
    private static final DustParticleOptions HAKI_SPARK = new DustParticleOptions(
            new Vector3f(0.7f, 0.95f, 1.0f), 0.4f);
    private static final DustParticleOptions HAKI_TRAIL = new DustParticleOptions(
            new Vector3f(0.5f, 0.9f, 1.0f), 0.55f);
    private static final DustParticleOptions PERFECT_GOLD = new DustParticleOptions(
            new Vector3f(1.0f, 0.85f, 0.4f), 0.6f);

    /**
     * Execute a dash in the direction given by the movement input, relative to the player's facing.
     */
    public static void executeDodge(Player player, double moveX, double moveZ, boolean sneaking) {
        // The client-side return must come before the cast below, since only the server holds a
        // ServerPlayer.
        if (!GameRuleHelper.isObservationReworkEnabled(player)) return;
        if (player.m_9236_().m_5776_()) return;
        ServerPlayer serverPlayer = (ServerPlayer) player;

        // Because DODGE_ACTIVE counts as disabled, a dodge cannot be chained during its own 8
        // ticks.
        if (isDodgeDisabled(serverPlayer)) return;

        // Manual dodge must be unlocked
        if (!ObservationAdvancementHandler.canManualDodge(serverPlayer)) return;

        LazyOptional<DodgeChargesCapability> capOpt = serverPlayer.getCapability(DodgeChargesCapability.CAPABILITY);
        // Without the capability the call does nothing, with no charge spent and no error.
        capOpt.ifPresent(cap -> {
            // A false result from useCharge aborts before any effect, motion or cooldown change.
            if (!cap.useCharge()) return;

            // The level is read after the charge is spent, and each successful dodge restarts the
            // recharge cooldown at that level's rate.
            int level = HakiUtils.getHakiLevel(serverPlayer);
            cap.updateForLevel(level);
            cap.setRechargeCooldown(DodgeChargesCapability.getRechargeRate(level));

            // Amplifier 0, with the ambient and visible flags false, so the effect shows no
            // particles.
            serverPlayer.m_7292_(new MobEffectInstance(
                    ModMobEffects.DODGE_ACTIVE.get(), DODGE_DURATION, 0, false, false));

            // Calculate dash direction
            Vec3 dashDir = calculateDashDirection(serverPlayer, moveX, moveZ);
            // The multiplier affects only horizontal speed; vertical boost stays constant.
            float distMult = ObservationHakiConfig.getDodgeDistanceMultiplier();
            // Stored before moving so tickDodgeTrail can read the same direction on later ticks.
            cap.setDodgeTrail(dashDir, DODGE_DURATION);
            // For direction (0,0,1) and multiplier 1 the motion becomes (0, 0.27, 1.56).
            serverPlayer.m_20334_(
                    dashDir.f_82479_ * DASH_STRENGTH * distMult, VERTICAL_BOOST,
                    dashDir.f_82481_ * DASH_STRENGTH * distMult);
            // These flags mark the new velocity as changed so the server treats it as an impulse.
            serverPlayer.f_19812_ = true;
            serverPlayer.f_19864_ = true;
            // Player movement is driven by the client, so the velocity only takes effect there
            // once this motion packet arrives.
            serverPlayer.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(serverPlayer));

            // Server-side fallback invulnerability
            cap.setInvulnerable(true);
            cap.setInvulnTicks(DODGE_DURATION);
            // Sets the vanilla invulnerability timer to the same 8 ticks as the capability flag.
            serverPlayer.f_19802_ = DODGE_DURATION;

            // Spawn Auto Dodge ghost at current position
            spawnDodgeGhost(serverPlayer, serverPlayer.m_20182_());

            // Volume is 0.8 times the configured volume; pitch 0.3 gives a low tone.
            if (ObservationHakiConfig.areSoundEffectsEnabled()) {
                serverPlayer.m_9236_().m_6263_(null,
                        serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                        ModSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(), SoundSource.PLAYERS,
                        0.8f * ObservationHakiConfig.getSoundVolume(), 0.3f);
            }

            if (ObservationHakiConfig.areDodgeEffectsEnabled()) {
                spawnDodgeTrail(serverPlayer, dashDir);
            }

            umpremake.LOGGER.debug("Player {} dodged! Charges: {}/{}",
                    serverPlayer.m_7755_().getString(),
                    cap.getCurrentCharges(), cap.getMaxCharges());
        });
    }

    /**
     * Spawn an Auto Dodge ghost entity at the given position.
     * The ghost captures the player's current pose.
     */
    private static void spawnDodgeGhost(ServerPlayer player, Vec3 origin) {
        // Returns quietly on a non-server level instead of failing a cast.
        if (!(player.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity ghost =
                new net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity(
                        net.mcreator.umpremake.obs.init.ModEntities.AUTO_DODGE_GHOST.get(), serverLevel);
        // The pose is captured before positioning and adding, so the ghost mirrors the player at
        // the moment of the dash, facing the player's yaw and pitch.
        ghost.capturePose(player);
        ghost.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, player.m_146908_(), player.m_146909_());
        serverLevel.m_7967_(ghost);
    }

    public static boolean isDodgeDisabled(ServerPlayer player) {
        // Any one of these conditions blocks a dodge; the checks are independent.
        if (player.m_21023_(ModMobEffects.DODGE_ACTIVE.get())) return true;
        if (player.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_)) return true;
        if (HakiUtils.isStunnedOrNegative(player)) return true;
        return false;
    }

    /**
     * Calculate the horizontal dash direction from the movement input and player facing.
     * Without input, the dash follows the facing direction.
     */
    private static Vec3 calculateDashDirection(Player player, double moveX, double moveZ) {
        // Input below magnitude 0.1 counts as none, which filters small analog drift.
        double inputMag = Math.sqrt(moveX * moveX + moveZ * moveZ);

        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal look component, so normalising
        // would be unstable; +Z is used instead.
        if (forward.m_82556_() < 0.001) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();

        // Perpendicular to forward in the horizontal plane: forward (0,0,1) gives right (-1,0,0).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);

        if (inputMag > 0.1) {
            double normX = moveX / inputMag;
            double normZ = moveZ / inputMag;

            // normX scales the right vector, normZ scales the backward vector
            Vec3 direction = right.m_82490_(normX).m_82549_(forward.m_82490_(-normZ));
            // Example: moveX=1, moveZ=1 gives norm 0.707 each, so right*0.707 plus forward*-0.707
            // is a diagonal back-right vector, normalised to length 1.
            return direction.m_82541_();
        } else {
            // With no input the dash always goes forward.
            return forward;
        }
    }

    /**
     * Spawn dodge trail particles behind the player along the dash direction.
     */
    public static void spawnDodgeTrail(ServerPlayer player, Vec3 direction) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        if (!ObservationHakiConfig.areVisionParticlesEnabled()) return;

        // A configured density of zero or less is clamped to 1, and halved counts are clamped the
        // same way, so every call spawns at least one particle.
        int density = Math.max(1, ObservationHakiConfig.getParticleDensity());

            // Haki Glow trail (primary)
            for (int i = 0; i < 30; i++) {
                // Points step backwards from the current position along the dash: 30 steps of 0.18
                // reach 5.22 blocks behind at i=29.
                double trailX = player.m_20185_() - direction.f_82479_ * (i * 0.18);
                double trailY = player.m_20186_() + 0.15 + player.m_217043_().m_188500_() * 0.45;
                double trailZ = player.m_20189_() - direction.f_82481_ * (i * 0.18);
                // Zero spread with speed 0.05: the particles appear at the computed point with
                // only slight motion.
                level.m_8767_(HAKI_GLOW, trailX, trailY, trailZ,
                        density, 0, 0, 0, 0.05);
                level.m_8767_(HAKI_SPARK, trailX, trailY + 0.1, trailZ,
                        Math.max(1, density / 2), 0, 0, 0, 0.05);
            }

            // Secondary trail
            for (int i = 0; i < 20; i++) {
                // 20 steps of 0.25 reach 4.75 blocks behind, at a fixed height.
                double sx = player.m_20185_() - direction.f_82479_ * (i * 0.25);
                double sy = player.m_20186_() + 0.2;
                double sz = player.m_20189_() - direction.f_82481_ * (i * 0.25);
                level.m_8767_(HAKI_TRAIL, sx, sy, sz,
                        Math.max(1, density / 2), 0, 0, 0, 0.05);
            }

            // Sparkle flash at dodge origin
            for (int i = 0; i < 10; i++) {
                // Random offsets within ±0.3 horizontally and 0 to 0.8 upward around the player.
                double ox = (player.m_217043_().m_188500_() - 0.5) * 0.6;
                double oy = player.m_217043_().m_188500_() * 0.8;
                double oz = (player.m_217043_().m_188500_() - 0.5) * 0.6;
                level.m_8767_(ParticleTypes.f_123796_,
                        player.m_20185_() + ox, player.m_20186_() + oy, player.m_20189_() + oz,
                        1, 0, 0, 0, 0.02);
            }
    }

    /**
     * Dodge trail that refreshes each tick while DODGE_ACTIVE is active.
     * Re-applies velocity each tick so the dodge carries forward through the full duration.
     */
    public static void tickDodgeTrail(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        // With no stored direction the method does nothing at all, including no movement.
        Vec3 direction = player.getCapability(DodgeChargesCapability.CAPABILITY)
                .map(DodgeChargesCapability::getDodgeTrailDirection)
                .orElse(null);
        if (direction == null) return;

        // Continuous dodge movement boost (prevents gravity from killing the dash)
        if (player.m_21023_(ModMobEffects.DODGE_ACTIVE.get())) {
            float distMult = ObservationHakiConfig.getDodgeDistanceMultiplier();
            // Setting the same velocity on every call keeps speed and lift constant for the whole
            // effect duration; after the effect ends only the particle part runs.
            player.m_20334_(
                    direction.f_82479_ * DASH_STRENGTH * distMult, VERTICAL_BOOST,
                    direction.f_82481_ * DASH_STRENGTH * distMult);
            player.f_19812_ = true;
            player.f_19864_ = true;
            // Sync server-authored motion to the client so client-only rendering can see it.
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        }

        // Disabling vision particles stops only the trail below, not the movement boost above.
        if (!ObservationHakiConfig.areVisionParticlesEnabled()) return;

        // The trail stops once the player is nearly still, even if the effect is still active.
        double speed = player.m_20184_().m_82553_();
        if (speed < 0.05) return;

        // Ribbon trail — 6 particles max
        for (int i = 0; i < 6; i++) {
            // Six points spaced 0.25 apart cover up to 1.25 blocks behind the player.
            double trailX = player.m_20185_() - direction.f_82479_ * (i * 0.25);
            double trailY = player.m_20186_() + 0.15 + player.m_217043_().m_188500_() * 0.3;
            double trailZ = player.m_20189_() - direction.f_82481_ * (i * 0.25);
            level.m_8767_(HAKI_GLOW, trailX, trailY, trailZ, 1, 0, 0, 0, 0.03);
        }
        // Subtle secondary effect (3 particles)
        for (int i = 0; i < 3; i++) {
            double sx = player.m_20185_() - direction.f_82479_ * (i * 0.3);
            double sy = player.m_20186_() + 0.2;
            double sz = player.m_20189_() - direction.f_82481_ * (i * 0.3);
            level.m_8767_(ParticleTypes.f_123810_, sx, sy, sz, 1, 0, 0, 0, 0.02);
        }
    }

    /**
     * Returns the shared constant instances instead of copies.
     */
    public static DustParticleOptions getPerfectGold() { return PERFECT_GOLD; }
    public static DustParticleOptions getHakiGlow() { return HAKI_GLOW; }
}
