/*
 * Casts a wax wave from a living caster on the server, gated by a game-rule helper and a
 * per-entity cooldown kept in persistent data. execute runs its steps in a fixed order: cooldown
 * check, empowered test, animation and particle ring, spawning WaxWaveEntity, effects on the
 * caster, then storing the new cooldown and clearing the shared skill keys. Only empowered casts
 * get the extra wide ring and sound at the end. isOnCooldown reads and setCooldown writes the same
 * two keys, WaxWaveLast and WaxWaveCooldown, so their names must stay in step.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.entity.WaxWaveEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class WaxWaveProcedure {

    /**
     * Normal cooldown in ticks, stored by setCooldown and compared by isOnCooldown against elapsed
     * game time.
     */
    private static final int COOLDOWN_TICKS = 120; // 6 seconds
    /**
     * Shorter cooldown used whenever isEmpoweredCast returns true.
     */
    private static final int EMPOWERED_COOLDOWN = 80; // 4 seconds if conditions are good
    private static final int ANIMATION_DURATION = 8; // Ticks

    /**
     * Returns without writing any state when the rule is off, the entity is null or not living,
     * the world is not a ServerLevel, or the cooldown is still running.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (!GameRuleHelper.isDoruDoruEnabled(world)) return;

        if (entity == null)
            return;
        if (entity instanceof LivingEntity livingEntity) {
            if (world instanceof ServerLevel serverLevel) {

                // Check cooldown
                if (isOnCooldown(livingEntity))
                    return;

                // Check if conditions are good for empowered version (shorter cooldown, stronger effect)
                boolean empowered = isEmpoweredCast(livingEntity);

                // Perform the wax throw animation
                performCastAnimation(world, livingEntity, empowered);

                // Spawn the wax wave entity
                WaxWaveEntity.spawn(serverLevel, livingEntity, empowered);

                // Apply immediate effects on caster
                applyCastEffects(livingEntity, empowered);

                // Set cooldown
                setCooldown(livingEntity, empowered ? EMPOWERED_COOLDOWN : COOLDOWN_TICKS);

                // Reset skill state
                endSkillState(entity);

                // Trigger empowered visual/sound effect
                if (empowered) {
                    // This runs after endSkillState, so the skill keys are already cleared when
                    // the empowered ring and sound play.
                    triggerEmpoweredEffects(serverLevel, livingEntity);
                }
            }
        }
    }

    /**
     * Compares ticks elapsed since the stored cast time with the stored cooldown. For example, a
     * cast at tick 1000 with cooldown 120 blocks new casts until tick 1120. An entity that has
     * never cast reads zero for both keys, so it is ready once game time reaches 20.
     */
    private static boolean isOnCooldown(LivingEntity entity) {
        long lastCast = entity.getPersistentData().m_128454_("WaxWaveLast");
        long currentTime = entity.m_9236_().m_46467_();
        // The floor of 20 ticks also covers a stored zero or negative cooldown.
        int cooldown = Math.max(20, entity.getPersistentData().m_128451_("WaxWaveCooldown"));
        return (currentTime - lastCast) < cooldown; // 1 second base cooldown
    }

    /**
     * The cast time and the cooldown length are stored here. The readiness check is in
     * isOnCooldown.
     */
    private static void setCooldown(LivingEntity entity, int ticks) {
        // Must run after a successful cast so the next isOnCooldown call measures from this tick.
        entity.getPersistentData().m_128356_("WaxWaveLast", entity.m_9236_().m_46467_());
        entity.getPersistentData().m_128405_("WaxWaveCooldown", ticks);
    }

    /**
     * Counts how many conditions hold; two or more makes the cast empowered.
     */
    private static boolean isEmpoweredCast(LivingEntity entity) {
        // Empowered if at least two of: strength, health boost, sprinting, low health
        boolean hasDamageBoost = entity.m_21023_(MobEffects.f_19600_);
        boolean hasHealthBoost = entity.m_21023_(MobEffects.f_19616_);
        boolean isSprinting = entity.m_20142_();
        // Health as a fraction of max health: 5 of 20 gives 0.25, below 0.3, so it counts.
        boolean lowHealth = entity.m_21223_() / entity.m_21233_() < 0.3;
        // Always false, so only the other four conditions can add to the count.
        boolean hasFullFocus = false; // Could check for a "focus" ability

        int conditions = 0;
        if (hasDamageBoost) conditions++;
        if (hasHealthBoost) conditions++;
        if (isSprinting) conditions++;
        if (lowHealth) conditions++;
        if (hasFullFocus) conditions++;

        return conditions >= 2; // Empowered if 2+ conditions met
    }

    /**
     * Each animation attribute base value is written only when the entity's attribute map contains
     * that attribute. PlayAnimationProcedure is called after both writes.
     */
    private static void performCastAnimation(LevelAccessor world, LivingEntity entity, boolean empowered) {
        // Set animation attributes before playing the animation
        if (entity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get())) {
            entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-4);
        }
        if (entity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get())) {
            entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(1);
        }
        PlayAnimationProcedure.execute(world, entity);

        // Particles at cast location
        if (world instanceof ServerLevel serverLevel) {
            // Small ring of particles around the caster
            for (int i = 0; i < (empowered ? 12 : 6); i++) {
                // Spaces the points evenly around a full turn: with 6 points, i = 1 gives π/3.
                double angle = (double) i / (empowered ? 12 : 6) * Math.PI * 2;
                // Radius is 0.5 normally and 0.8 when empowered.
                double radius = 0.5 + (empowered ? 0.3 : 0);
                // Y also follows sin(angle), so the ring is tilted, with heights from 0.2 to 0.8
                // above the entity's position.
                Vec3 particlePos = new Vec3(
                        Math.cos(angle) * radius,
                        Math.sin(angle) * 0.3 + 0.5,
                        Math.sin(angle) * radius
                );

                // One particle per point, with zero spread and zero speed, so each stays where it
                // is placed.
                serverLevel.m_8767_(
                        ParticleTypes.f_175828_,
                        entity.m_20185_() + particlePos.f_82479_,
                        entity.m_20186_() + particlePos.f_82480_,
                        entity.m_20189_() + particlePos.f_82481_,
                        1, 0, 0, 0, 0
                );
            }

            // Extra particles if empowered
            if (empowered) {
                // A second, higher ring of 8 points at radius 0.8, with heights from 0.6 to 1.0.
                for (int i = 0; i < 8; i++) {
                    double angle = (double) i / 8 * Math.PI * 2;
                    double radius = 0.8;
                    Vec3 particlePos = new Vec3(
                            Math.cos(angle) * radius,
                            Math.sin(angle) * 0.2 + 0.8,
                            Math.sin(angle) * radius
                    );

                    serverLevel.m_8767_(
                            ParticleTypes.f_123810_,
                            entity.m_20185_() + particlePos.f_82479_,
                            entity.m_20186_() + particlePos.f_82480_,
                            entity.m_20189_() + particlePos.f_82481_,
                            1, 0, 0, 0, 0
                    );
                }
            }
        }
    }

    private static void applyCastEffects(LivingEntity entity, boolean empowered) {
        // Slight fatigue/hunger cost for using skill
        if (entity instanceof Player player && !player.m_7500_() && !player.m_5833_()) {
            // Lowers the player's food value by one, clamped at zero. Players failing either mode
            // check pay nothing.
            player.m_36324_().m_38705_(Math.max(0, player.m_36324_().m_38702_() - 1));
        }

        // Caster is slowed briefly during cast
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 1, false, false));

        // If empowered, briefly gain speed
        if (empowered) {
            // Speed lasts 40 ticks at amplifier 0, while the slow above lasts only 10 ticks.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 0, false, true));
        }
    }

    /**
     * Draws a 15-point ring at radius 2, with heights from 0 to 1 above the caster. It then plays
     * a sound at the caster's block position with no excluded player.
     */
    private static void triggerEmpoweredEffects(ServerLevel world, LivingEntity entity) {
        // Wider particle ring around the caster
        for (int i = 0; i < 15; i++) {
            double angle = (double) i / 15 * Math.PI * 2;
            double radius = 2.0;
            Vec3 particlePos = new Vec3(
                    Math.cos(angle) * radius,
                    Math.sin(angle) * 0.5 + 0.5,
                    Math.sin(angle) * radius
            );

            world.m_8767_(
                    ParticleTypes.f_123780_,
                    entity.m_20185_() + particlePos.f_82479_,
                    entity.m_20186_() + particlePos.f_82480_,
                    entity.m_20189_() + particlePos.f_82481_,
                    1, 0, 0, 0, 0
            );
        }

        // Play empowered sound
        world.m_5594_(null, entity.m_20183_(),
                SoundEvents.f_11967_, SoundSource.PLAYERS, 1.5f, 0.5f);
    }

    /**
     * Sets the shared skill and cnt1 keys to zero and removes the SKILL effect from living
     * entities, returning the entity to a non-casting state after each successful cast.
     */
    private static void endSkillState(Entity entity) {
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
        }
    }
}
