/*
 * Gives non-player entities that carry the observation effect a chance to avoid incoming attacks
 * on the server, with every tunable value read from ObservationHakiNPCConfig. Per-entity state
 * lives in two concurrent maps keyed by UUID: dodge data, created lazily on first use, and
 * short-lived future-sight records. The end-of-tick handler refreshes each qualifying entity's
 * level, regenerates stamina, times out dodge chains, draws particles and prunes both maps. The
 * high-priority attack handler first compares the defender's and attacker's observation levels; it
 * then tries a future-sight dodge, and then a regular dodge. A successful dodge cancels the
 * attack, moves the defender, grants invulnerability frames, spawns effects and may grant
 * counter-attack buffs. The death handler drops both map entries.
 */
package net.mcreator.umpremake.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.awakening.AwakeningCombat;
import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.ShanksEntity;
import net.mcreator.minepiece.entity.ShanksFourEmperorsEntity;
import net.mcreator.minepiece.entity.ShanksKnightsofGodEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.config.ObservationHakiNPCConfig;
import net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity;
import net.mcreator.umpremake.obs.init.ModEntities;
import net.mcreator.umpremake.obs.init.ModSoundEvents;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.NpcLuffyForms;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Configurable NPC Auto-Dodge Handler.
 * All mechanics controlled by ObservationHakiNPCConfig with tier-based advancement.
 *
 * Features:
 * - 5 observation tiers (None, Awakened, Advanced, Master, Ultimate)
 * - Dodge chain system with multipliers
 * - Stamina management
 * - Perfect Dodge with full cooldown reset
 * - Future Sight
 * - Afterimage effects
 * - Counter-attack system
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class ObservationHakiNPCHandler {

    /**
     * The constants' per-tier values are read from the config once, when the enum class is first
     * loaded. fromLevel instead rereads the four minimum-level thresholds on every call, so a
     * config change can alter which tier is picked while each tier's stored values stay as first
     * read.
     */
    private enum ObservationTier {
        /**
         * With a dodge chance of zero, the regular roll in onNPCAttacked (random > 0 returns)
         * fails unless Math.random() yields exactly 0. Future sight is gated separately, by level,
         * so a NONE-tier entity can still use it.
         */
        NONE(0, 0.0, 0.0, 0L, 0.0, 0.0, false),
        /**
         * AWAKENED and ADVANCED pass a hard-coded false for ambient particles, so only MASTER and
         * ULTIMATE can show them, and only if the config enables it.
         */
        AWAKENED(
            (Integer) ObservationHakiNPCConfig.INSTANCE.AWAKENED_MIN_LEVEL.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.AWAKENED_DODGE_CHANCE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.AWAKENED_DODGE_DISTANCE.get(),
            (Long) ObservationHakiNPCConfig.INSTANCE.AWAKENED_COOLDOWN_REDUCTION.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.AWAKENED_COUNTER_CHANCE_BASE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.AWAKENED_COUNTER_DAMAGE_MULTIPLIER.get(),
            false
        ),
        ADVANCED(
            (Integer) ObservationHakiNPCConfig.INSTANCE.ADVANCED_MIN_LEVEL.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ADVANCED_DODGE_CHANCE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ADVANCED_DODGE_DISTANCE.get(),
            (Long) ObservationHakiNPCConfig.INSTANCE.ADVANCED_COOLDOWN_REDUCTION.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ADVANCED_COUNTER_CHANCE_BASE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ADVANCED_COUNTER_DAMAGE_MULTIPLIER.get(),
            false
        ),
        MASTER(
            (Integer) ObservationHakiNPCConfig.INSTANCE.MASTER_MIN_LEVEL.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.MASTER_DODGE_CHANCE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.MASTER_DODGE_DISTANCE.get(),
            (Long) ObservationHakiNPCConfig.INSTANCE.MASTER_COOLDOWN_REDUCTION.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.MASTER_COUNTER_CHANCE_BASE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.MASTER_COUNTER_DAMAGE_MULTIPLIER.get(),
            (Boolean) ObservationHakiNPCConfig.INSTANCE.MASTER_HAS_AMBIENT_PARTICLES.get()
        ),
        /**
         * Several methods compare tier == ULTIMATE to add extra invulnerability frames, counter
         * chance and counter damage on top of the per-tier values.
         */
        ULTIMATE(
            (Integer) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_MIN_LEVEL.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_DODGE_CHANCE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_DODGE_DISTANCE.get(),
            (Long) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_COOLDOWN_REDUCTION.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_COUNTER_CHANCE_BASE.get(),
            (Double) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_COUNTER_DAMAGE_MULTIPLIER.get(),
            (Boolean) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_HAS_AMBIENT_PARTICLES.get()
        );

        /**
         * Compared against the current MASTER_MIN_LEVEL when choosing counter buff amplifiers;
         * NONE has 0 here.
         */
        final int minLevel;
        /**
         * Base probability for the regular dodge, scaled by the prediction multiplier before the
         * roll.
         */
        final double dodgeChance;
        /**
         * Scaled by SIDESTEP_DISTANCE_MULTIPLIER for side-steps or by
         * FUTURE_SIGHT_DODGE_DISTANCE_MULTIPLIER for future-sight moves.
         */
        final double dodgeDistance;
        /**
         * Milliseconds subtracted from BASE_DODGE_COOLDOWN_MS in getDodgeCooldown.
         */
        final long cooldownReduction;
        /**
         * Starting counter-attack probability before chain, prediction, perfect-dodge and ultimate
         * adjustments.
         */
        final double counterChanceBase;
        final double counterDamageMultiplier;
        final boolean hasAmbientParticles;

        ObservationTier(int minLevel, double dodgeChance, double dodgeDistance,
                       long cooldownReduction, double counterChanceBase,
                       double counterDamageMultiplier, boolean hasAmbientParticles) {
            this.minLevel = minLevel;
            this.dodgeChance = dodgeChance;
            this.dodgeDistance = dodgeDistance;
            this.cooldownReduction = cooldownReduction;
            this.counterChanceBase = counterChanceBase;
            this.counterDamageMultiplier = counterDamageMultiplier;
            this.hasAmbientParticles = hasAmbientParticles;
        }

        /**
         * Thresholds are tested from the highest tier down and the first match wins. Example: with
         * minimums 1, 3, 5 and 8, level 6 fails the ultimate test and returns MASTER, and level 0
         * falls through to NONE.
         */
        static ObservationTier fromLevel(int level) {
            if (level >= (Integer) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_MIN_LEVEL.get())
                return ULTIMATE;
            if (level >= (Integer) ObservationHakiNPCConfig.INSTANCE.MASTER_MIN_LEVEL.get())
                return MASTER;
            if (level >= (Integer) ObservationHakiNPCConfig.INSTANCE.ADVANCED_MIN_LEVEL.get())
                return ADVANCED;
            if (level >= (Integer) ObservationHakiNPCConfig.INSTANCE.AWAKENED_MIN_LEVEL.get())
                return AWAKENED;
            return NONE;
        }
    }

    /**
     * Mutable per-entity dodge state, shared by the tick handler and the attack handler through
     * npcData. Every timestamp is wall-clock milliseconds from System.currentTimeMillis, not game
     * ticks.
     */
    private static class NPCObservationData {
        int observationLevel = 0;
        ObservationTier tier = ObservationTier.NONE;

        // Stamina
        float stamina = ((Double) ObservationHakiNPCConfig.INSTANCE.MAX_STAMINA.get()).floatValue();

        // Dodge chain
        int consecutiveDodges = 0;
        /**
         * Drives the cooldown in canDodge. It is set only by regular dodges, not by future-sight
         * dodges.
         */
        long lastDodgeTime = 0;
        /**
         * Set on every regular dodge. The tick handler calls resetChain once this is older than
         * DODGE_CHAIN_RESET_MS. Since it starts at 0, resetChain also runs each tick until the
         * first dodge, which is harmless because the reset only writes the same zeros.
         */
        long lastChainResetTime = 0;

        // Direction tracking
        Vec3 lastDodgeDirection = Vec3.f_82478_;

        // Perfect dodge
        int perfectDodges = 0;
        /**
         * Starts at 0, so the first perfect dodge is only held back if PERFECT_DODGE_COOLDOWN_MS
         * exceeds the current epoch time.
         */
        long lastPerfectDodgeTime = 0;

        // Future Sight
        long lastFutureSightTime = 0;
        double dodgeMultiplier = 1.0;

        /**
         * Kept in step with observationLevel by updateLevel, and checked before every future-sight
         * attempt and tracking update.
         */
        boolean hasFutureSight = false;

        /**
         * Called when the entry is created and again whenever the tick handler sees a different
         * level. The attack handler does not refresh it, so between ticks it can hold the previous
         * level.
         */
        void updateLevel(int level) {
            this.observationLevel = level;
            this.tier = ObservationTier.fromLevel(level);
            this.hasFutureSight = level >= (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_MIN_LEVEL.get();
        }

        /**
         * Leaves lastChainResetTime untouched, so once timed out the tick handler keeps calling
         * this every tick until the next dodge; repeated calls change nothing further.
         */
        void resetChain() {
            this.consecutiveDodges = 0;
            this.dodgeMultiplier = 1.0;
            this.perfectDodges = 0;
        }

        /**
         * The result is clamped to at least 200 ms. Example: base 1500 minus reduction 1400 gives
         * 100, which is raised to 200; base 1500 minus 500 gives 1000.
         */
        long getDodgeCooldown() {
            return Math.max(200L,
                (Long) ObservationHakiNPCConfig.INSTANCE.BASE_DODGE_COOLDOWN_MS.get() -
                tier.cooldownReduction);
        }

        /**
         * The gates run in order: enough stamina, chain below MAX_DODGE_CHAIN, then cooldown
         * elapsed. Once the chain cap is hit, regular dodges stop until DODGE_CHAIN_RESET_MS
         * passes with no further regular dodge and the tick handler resets the chain.
         */
        boolean canDodge(long currentTime) {
            // Stamina check
            if (stamina < (Double) ObservationHakiNPCConfig.INSTANCE.MIN_STAMINA_TO_DODGE.get())
                return false;

            // Chain check
            if (consecutiveDodges >= (Integer) ObservationHakiNPCConfig.INSTANCE.MAX_DODGE_CHAIN.get())
                return false;

            // Cooldown check
            return currentTime - lastDodgeTime >= getDodgeCooldown();
        }

        boolean canUsePerfectDodge(long currentTime) {
            return currentTime - lastPerfectDodgeTime >=
                (Long) ObservationHakiNPCConfig.INSTANCE.PERFECT_DODGE_COOLDOWN_MS.get();
        }

        /**
         * Requires both the level-based flag and the future-sight cooldown; this is the only gate
         * on the future-sight path, which skips the stamina, chain and dodge-cooldown checks.
         */
        boolean canUseFutureSight(long currentTime) {
            return hasFutureSight &&
                currentTime - lastFutureSightTime >=
                (Long) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_COOLDOWN_MS.get();
        }
    }

    /**
     * Record of one active future-sight use by a defender, stored in futureSightTracking.
     * futureSightTicks is incremented both by the tick cleanup and by updateNPCFutureSight, so for
     * a tracked entity it can rise by two in one server tick before FUTURE_SIGHT_DURATION_TICKS is
     * compared.
     */
    private static class FutureSightData {
        Entity predictedAttacker;
        int futureSightTicks = 0;
        boolean isActive = false;
        /**
         * Assigned only in the non-teleport branch of executeFutureSightDodge; after a teleport
         * dodge it stays null.
         */
        Vec3 predictedImpactPoint;

        FutureSightData(Entity attacker) {
            this.predictedAttacker = attacker;
            this.isActive = true;
            this.futureSightTicks = 0;
        }
    }

    /**
     * Per-entity dodge state keyed by the entity's UUID. Concurrent maps let the removeIf sweeps
     * in the tick handler run while entries are read by key. Entries leave on death or during the
     * periodic cleanup.
     */
    private static final Map<UUID, NPCObservationData> npcData = new ConcurrentHashMap<>();
    /**
     * At most one active future-sight record per defender; a new future-sight dodge replaces the
     * old record with put.
     */
    private static final Map<UUID, FutureSightData> futureSightTracking = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent reads the entity's current level only when it creates the entry; later
     * changes are picked up by updateNPCObservationHaki.
     */
    private static NPCObservationData getData(LivingEntity npc) {
        return npcData.computeIfAbsent(npc.m_20148_(), k -> {
            NPCObservationData data = new NPCObservationData();
            data.updateLevel(getObservationHakiLevel(npc));
            return data;
        });
    }

    /**
     * Returns 0 when the effect holder is null or the entity lacks the effect. Otherwise it adds
     * OBSERVATION_LEVEL_OFFSET to the number read from the effect instance. Example: a read of 2
     * with offset 1 gives level 3; a read of 0 with offset 0 gives 0, the same as having no
     * effect.
     */
    private static int getObservationHakiLevel(LivingEntity npc) {
        if (MinepieceModMobEffects.OBSERVATION_HAKI == null) return 0;
        MobEffect effect = MinepieceModMobEffects.OBSERVATION_HAKI.get();
        MobEffectInstance effectInstance = npc.m_21124_(effect);
        if (effectInstance == null) return 0;
        return effectInstance.m_19564_() + (Integer) ObservationHakiNPCConfig.INSTANCE.OBSERVATION_LEVEL_OFFSET.get();
    }

    /**
     * Order matters: the fixed set of excluded entity classes and the type-string filter reject
     * first, so those entities count as having no observation even when they carry the effect at a
     * high level.
     */
    private static boolean hasObservationHaki(LivingEntity npc) {
        if (isFutureSightNPC(npc)) return false;
        if (!isRealNpc(npc)) return false;

        return getObservationHakiLevel(npc) >= (Integer) ObservationHakiNPCConfig.INSTANCE.MIN_OBSERVATION_LEVEL.get();
    }

    /**
     * Checks if entity is a real NPC (not projectile/effect)
     */
    private static boolean isRealNpc(LivingEntity npc) {
        // Players are never treated as NPCs here, which also keeps them out of mutual prediction
        // as attackers.
        if (npc instanceof Player) return false;

        // Matches substrings anywhere in the lowercased type string, not whole words. Example: any
        // string containing "arm", such as "armored_guard", is rejected as well as names like
        // "fire_arm".
        String name = npc.m_6095_().m_147048_().toLowerCase();

        return !name.contains("slash")
            && !name.contains("sweep")
            && !name.contains("strike")
            && !name.contains("impact")
            && !name.contains("wave")
            && !name.contains("arm")
            && !name.contains("ball")
            && !name.contains("bird")
            && !name.contains("flame")
            && !name.contains("ice")
            && !name.contains("energy")
            && !name.contains("note")
            && !name.contains("partisan")
            && !name.contains("prometheus")
            && !name.contains("zeus")
            && !name.contains("gomu")
            && !name.contains("tot_musica")
            && !name.contains("crack")
            && !name.contains("meteor")
            && !name.contains("dynamite")
            && !name.contains("abyss")
            && !name.contains("arrow")
            && !name.contains("dragon")
            && !name.contains("dog")
            && !name.contains("fist")
            && !name.contains("pad")
            && !name.contains("rubble")
            && !name.contains("tornado")
            && !name.contains("tree")
            && !name.contains("projectile");
    }

    /**
     * Checks if entity is a future sight NPC (excluded from Observation Haki)
     */
    private static boolean isFutureSightNPC(LivingEntity npc) {
        // Entities that KaidoDragonManager reports as owned dragons bypass the class list and are
        // never excluded here, even if their class matches.
        if (KaidoDragonManager.isOwnedDragon(npc)) {
            return false;
        }
        return npc instanceof ShanksEntity
            || npc instanceof ShanksFourEmperorsEntity
            || npc instanceof ShanksKnightsofGodEntity
            || npc instanceof GolDRogerEntity
            || npc instanceof KaidouEntity
            || npc instanceof CharlotteKatakuriEntity
            || npc instanceof LuffyWanoCountryEntity;
    }

    /**
     * Acts only in the END phase and uses wall-clock milliseconds for all timing, so dodge
     * cooldowns do not slow down with server lag.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
        if (event.phase != TickEvent.Phase.END) return;
        long currentTime = System.currentTimeMillis();

        // Visits every entity in every loaded level each tick; only living non-players that pass
        // hasObservationHaki get updated.
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof LivingEntity npc)) continue;
                if (entity instanceof Player) continue;
                if (!npc.m_6084_()) continue;
                if (!hasObservationHaki(npc)) continue;

                updateNPCObservationHaki(npc, currentTime);
            }
        }

        // Memory cleanup
        if (event.getServer().m_129921_() % (Integer) ObservationHakiNPCConfig.INSTANCE.CLEANUP_INTERVAL_TICKS.get() == 0) {
            // Keeps an entry only if its UUID resolves to a living entity in some level. This
            // lookup runs across every level for each entry, so cost grows with entries times
            // levels.
            npcData.entrySet().removeIf(entry -> {
                UUID npcId = entry.getKey();
                boolean found = false;
                for (ServerLevel level : event.getServer().m_129785_()) {
                    Entity entity = level.m_8791_(npcId);
                    if (entity instanceof LivingEntity npc && npc.m_6084_()) {
                        found = true;
                        break;
                    }
                }
                return !found;
            });
        }

        // Future Sight tracking cleanup
        futureSightTracking.entrySet().removeIf(entry -> {
            FutureSightData fsData = entry.getValue();
            fsData.futureSightTicks++;

            if (fsData.futureSightTicks >= (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_DURATION_TICKS.get()) {
                fsData.isActive = false;
                return true;
            }

            // Records also go as soon as the predicted attacker is null or no longer alive.
            return fsData.predictedAttacker == null || !fsData.predictedAttacker.m_6084_();
        });
    }

    /**
     * Per-tick upkeep for one qualifying entity. It refreshes the level, then regenerates stamina,
     * times out the chain, updates future sight and draws ambient particles. The level refresh
     * comes first so the later steps use the current tier.
     */
    private static void updateNPCObservationHaki(LivingEntity npc, long currentTime) {
        NPCObservationData data = getData(npc);

        int currentLevel = getObservationHakiLevel(npc);
        if (currentLevel != data.observationLevel) {
            data.updateLevel(currentLevel);
        }

        // Stamina regeneration
        if (data.stamina < (Double) ObservationHakiNPCConfig.INSTANCE.MAX_STAMINA.get()) {
            data.stamina += ((Double) ObservationHakiNPCConfig.INSTANCE.STAMINA_REGEN_PER_TICK.get()).floatValue();
            if (data.stamina > (Double) ObservationHakiNPCConfig.INSTANCE.MAX_STAMINA.get()) {
                data.stamina = ((Double) ObservationHakiNPCConfig.INSTANCE.MAX_STAMINA.get()).floatValue();
            }
        }

        // Reset chain if timeout
        if (currentTime - data.lastChainResetTime > (Long) ObservationHakiNPCConfig.INSTANCE.DODGE_CHAIN_RESET_MS.get()) {
            data.resetChain();
        }

        // Future Sight tracking
        if (data.hasFutureSight) {
            updateNPCFutureSight(npc, data, currentTime);
        }

        // Ambient particles for higher tiers
        if (npc.m_9236_() instanceof ServerLevel serverLevel) {
            if (data.tier.hasAmbientParticles &&
                npc.f_19797_ % (Integer) ObservationHakiNPCConfig.INSTANCE.AMBIENT_PARTICLE_INTERVAL.get() == 0) {
                spawnAmbientObservationParticles(serverLevel, npc, data.tier);
            }
        }
    }

    /**
     * While a tracking record is active, adds one to its tick count and draws the tracking ring
     * around the defender each tick.
     */
    private static void updateNPCFutureSight(LivingEntity npc, NPCObservationData data, long currentTime) {
        FutureSightData fsData = futureSightTracking.get(npc.m_20148_());

        if (fsData != null && fsData.isActive) {
            fsData.futureSightTicks++;

            if (npc.m_9236_() instanceof ServerLevel serverLevel) {
                spawnFutureSightParticles(serverLevel, npc, fsData.predictedAttacker);
            }
        }
    }

    /**
     * HIGH priority runs this before normal-priority listeners of LivingAttackEvent. Cancelling
     * the event stops the attack from landing on the entity.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onNPCAttacked(LivingAttackEvent event) {
        if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
        if (!GameRuleHelper.isNPCAutoDodgeEnabledServer()) return;
        // Damage flagged by AwakeningCombat as skill damage is never dodged.
        if (AwakeningCombat.isSkillDamage()) return;

        LivingEntity npc = event.getEntity();

        // Entity checks
        if (npc instanceof Player) return;
        if (!hasObservationHaki(npc)) return;
        if (npc.m_9236_().m_5776_()) return;

        // Luffy in Gear Fourth: no dodge/ghost
        if (NpcLuffyForms.isLuffy(npc) && NpcLuffyForms.inGearFour(npc)) {
            return;
        }

        // May create the entry here if the tick handler has not yet seen this entity.
        NPCObservationData defenderData = getData(npc);
        long currentTime = System.currentTimeMillis();

        // Check mutual prediction
        Entity attacker = event.getSource().m_7639_();
        PredictionResult predictionResult = checkMutualPrediction(npc, attacker, defenderData);

        // Check if attack is COMPLETELY COUNTERED
        if (predictionResult.isCompletelyCountered) {
            // Only show effects; no dodge is attempted
            spawnCounteredEffects(npc, attacker);
            return;
        }

        double dodgeChanceMultiplier = predictionResult.dodgeChanceMultiplier;
        double futureSightChanceMultiplier = predictionResult.futureSightChanceMultiplier;

        // Try Future Sight first
        if (defenderData.hasFutureSight && defenderData.canUseFutureSight(currentTime)) {
            double futureSightChance = (Double) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_BASE_CHANCE.get() *
                                       futureSightChanceMultiplier;

            if (Math.random() < futureSightChance && attacker != null) {
                if (executeFutureSightDodge(npc, attacker, defenderData, currentTime, predictionResult.isPredicted)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // Regular dodge
        double effectiveDodgeChance = defenderData.tier.dodgeChance * dodgeChanceMultiplier;

        // Failing the gate leaves the event untouched and the hit proceeds normally.
        if (!defenderData.canDodge(currentTime)) return;
        if (Math.random() > effectiveDodgeChance) return;

        // executeNPCDodge always returns true, so reaching this call always cancels the attack.
        if (executeNPCDodge(npc, event.getSource(), defenderData, currentTime, predictionResult.isPredicted)) {
            event.setCanceled(true);
        }
    }

    /**
     * Data class for mutual prediction results
     */
    private static class PredictionResult {
        boolean isPredicted = false;
        boolean isCompletelyCountered = false;
        double dodgeChanceMultiplier = 1.0;
        double futureSightChanceMultiplier = 1.0;
        int levelDifference = 0;
    }

    /**
     * Calculates mutual prediction between two observation haki users.
     *
     * COUNTER SYSTEM:
     * - Difference within PERFECT_COUNTER_LEVEL_DIFFERENCE → completely countered (visuals only)
     * - Difference within PREDICTION_LEVEL_THRESHOLD → predicted, with advantage for a stronger defender
     * - Beyond PREDICTION_LEVEL_THRESHOLD → normal behavior
     */
    private static PredictionResult checkMutualPrediction(LivingEntity defender, Entity attacker,
                                                          NPCObservationData defenderData) {
        // The defender's level comes from cached data, while the attacker's is read fresh from its
        // effect. Example with threshold 3 and perfect-counter difference 1: a difference of 0 or
        // ±1 is countered; +2 gives advantage 1; -2 or -3 gives only the base multipliers; ±4
        // returns neutral.
        PredictionResult result = new PredictionResult();

        // Non-living, null and player attackers leave every field at its default.
        if (!(attacker instanceof LivingEntity) || attacker instanceof Player) {
            return result;
        }

        LivingEntity attackerNPC = (LivingEntity) attacker;
        if (!hasObservationHaki(attackerNPC)) return result;

        int defenderLevel = defenderData.observationLevel;
        int attackerLevel = getObservationHakiLevel(attackerNPC);
        int levelDiff = defenderLevel - attackerLevel;

        result.levelDifference = levelDiff;

        // Check if outside prediction threshold
        if (Math.abs(levelDiff) > (Integer) ObservationHakiNPCConfig.INSTANCE.PREDICTION_LEVEL_THRESHOLD.get()) {
            return result; // No interaction
        }

        result.isPredicted = true;

        // Complete counter
        if (Math.abs(levelDiff) <= (Integer) ObservationHakiNPCConfig.INSTANCE.PERFECT_COUNTER_LEVEL_DIFFERENCE.get()) {
            result.isCompletelyCountered = true;
            return result; // No bonuses applied
        }

        // Partial bonus within the prediction threshold
        if (Math.abs(levelDiff) <= (Integer) ObservationHakiNPCConfig.INSTANCE.PREDICTION_LEVEL_THRESHOLD.get()) {
            if (levelDiff > 0) { // Defender stronger = easier to predict/counter
                // Counts levels beyond the perfect-counter band. Example: difference 3 with band 1
                // gives advantage 2, so the dodge multiplier is base + 2 ×
                // PREDICTED_ADVANTAGE_PER_LEVEL.
                int advantage = levelDiff - (Integer) ObservationHakiNPCConfig.INSTANCE.PERFECT_COUNTER_LEVEL_DIFFERENCE.get();
                result.dodgeChanceMultiplier = (Double) ObservationHakiNPCConfig.INSTANCE.BASE_PREDICTED_DODGE_MULTIPLIER.get() +
                                              (advantage * (Double) ObservationHakiNPCConfig.INSTANCE.PREDICTED_ADVANTAGE_PER_LEVEL.get());
                result.futureSightChanceMultiplier = (Double) ObservationHakiNPCConfig.INSTANCE.BASE_PREDICTED_FUTURE_SIGHT_MULTIPLIER.get() +
                                                     (advantage * (Double) ObservationHakiNPCConfig.INSTANCE.PREDICTED_FUTURE_SIGHT_ADVANTAGE_PER_LEVEL.get());
            } else { // Attacker stronger = harder to predict
                result.dodgeChanceMultiplier = (Double) ObservationHakiNPCConfig.INSTANCE.BASE_PREDICTED_DODGE_MULTIPLIER.get();
                result.futureSightChanceMultiplier = (Double) ObservationHakiNPCConfig.INSTANCE.BASE_PREDICTED_FUTURE_SIGHT_MULTIPLIER.get();
            }
        }

        return result;
    }

    /**
     * If reading AFTERIMAGE_ENABLED throws, the catch falls through and the ghost is spawned as if
     * enabled. Callers invoke this before moving the entity, so the ghost copies the pose and
     * rotation at the spot the entity left.
     */
    private static void spawnNPCAfterimage(LivingEntity npc) {
        try {
            if (!(Boolean) ObservationHakiNPCConfig.INSTANCE.AFTERIMAGE_ENABLED.get()) return;
        } catch (Exception e) {
            // Fallback if config not registered
        }

        if (npc.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 origin = npc.m_20182_();

            AutoDodgeGhostEntity ghost = new AutoDodgeGhostEntity(ModEntities.AUTO_DODGE_GHOST.get(), serverLevel);
            ghost.capturePose(npc);
            ghost.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, npc.m_146908_(), npc.m_146909_());

            serverLevel.m_7967_(ghost);
        }
    }

    /**
     * Spawns the "COUNTERED" effects: a ring of Thunder Black particles and a small cloud burst.
     */
    private static void spawnCounteredEffects(LivingEntity defender, Entity attacker) {
        // Particles can only be sent from a server level, so client-side calls return at once.
        if (!(defender.m_9236_() instanceof ServerLevel serverLevel)) return;

        Vec3 pos = defender.m_20182_();

        // Counter effect - Black thunder particles
        var darkLightning = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
        int particleCount = (Integer) ObservationHakiNPCConfig.INSTANCE.COUNTERED_EFFECT_PARTICLES.get();

        // Circular pattern around defender
        for (int i = 0; i < particleCount; i++) {
            // Spreads the particles evenly on a ring of radius 0.6 at height +1.0. Example: 8
            // particles sit 45 degrees apart; a count of 0 draws no ring.
            double angle = 2 * Math.PI * i / particleCount;
            double offsetX = Math.cos(angle) * 0.6;
            double offsetZ = Math.sin(angle) * 0.6;

            serverLevel.m_8767_(darkLightning,
                pos.f_82479_ + offsetX,
                pos.f_82480_ + 1.0,
                pos.f_82481_ + offsetZ,
                1, 0, 0, 0, 0);
        }

        // Central burst effect
        for (int i = 0; i < 4; i++) {
            // Four extra particles with small random sideways drift rise from chest height at the
            // centre.
            serverLevel.m_8767_(ParticleTypes.f_123796_,
                pos.f_82479_,
                pos.f_82480_ + 0.8,
                pos.f_82481_,
                1,
                (Math.random() - 0.5) * 0.2,
                0.1,
                (Math.random() - 0.5) * 0.2,
                0.02);
        }
    }

    /**
     * Order matters: stamina and chain update first, so the perfect-dodge check, side-step
     * alternation, invulnerability frames and counter chance all use the incremented chain count.
     * Stamina may drop below MIN_STAMINA_TO_DODGE, which only blocks the next regular dodge.
     */
    private static boolean executeNPCDodge(LivingEntity npc, DamageSource source,
                                          NPCObservationData data, long currentTime,
                                          boolean wasPredicted) {

        // Consume stamina
        data.stamina -= ((Double) ObservationHakiNPCConfig.INSTANCE.STAMINA_DRAIN_PER_DODGE.get()).floatValue();

        // Update chain
        data.consecutiveDodges++;
        data.lastDodgeTime = currentTime;
        data.lastChainResetTime = currentTime;
        // Example: with 0.1 per dodge and a cap of 1.5, chain 3 gives 1.3 and chain 7 gives 1.7,
        // which is capped to 1.5.
        data.dodgeMultiplier = Math.min(
            (Double) ObservationHakiNPCConfig.INSTANCE.MAX_CHAIN_MULTIPLIER.get(),
            1.0 + (data.consecutiveDodges * (Double) ObservationHakiNPCConfig.INSTANCE.CHAIN_MULTIPLIER_PER_DODGE.get())
        );

        Entity attacker = source.m_7639_();
        // With no attacker the fallback distance of 10.0 is used, and the side-step branch is
        // chosen anyway because it requires attacker != null.
        double distance = attacker != null ? npc.m_20270_(attacker) : 10.0;

        // Check PERFECT DODGE
        boolean isPerfectDodge = false;
        // The count is checked after the increment. Example: with PERFECT_DODGE_MIN_CHAIN 2, the
        // third consecutive dodge is the first that can be perfect.
        if (attacker != null && data.consecutiveDodges > (Integer) ObservationHakiNPCConfig.INSTANCE.PERFECT_DODGE_MIN_CHAIN.get()) {
            if (!wasPredicted) { // Perfect dodge impossible if predicted by defender
                // Compares the unit vector toward the attacker with the previous dodge direction.
                // The absolute dot product counts both aligned and opposite directions. Example:
                // after a teleport the stored direction points from attacker to defender; an
                // attacker straight along that line gives -1, and its absolute value of 1 passes a
                // threshold such as 0.8.
                Vec3 attackDir = attacker.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
                double similarity = data.lastDodgeDirection.m_82526_(attackDir);

                isPerfectDodge = Math.abs(similarity) > (Double) ObservationHakiNPCConfig.INSTANCE.PERFECT_DODGE_SIMILARITY_THRESHOLD.get() &&
                               data.canUsePerfectDodge(currentTime);

                if (isPerfectDodge) {
                    data.perfectDodges++;
                    data.lastPerfectDodgeTime = currentTime;
                }
            }
        }

        // AFTERIMAGE + DODGE MOVEMENT
        spawnNPCAfterimage(npc);

        // Luffy high above the ground side-steps instead of teleporting
        boolean grounded = !NpcLuffyForms.isLuffy(npc)
            || NpcLuffyForms.groundDepth(npc) <= 15.0D;

        // Choose dodge strategy based on distance
        if (distance < (Double) ObservationHakiNPCConfig.INSTANCE.TELEPORT_DISTANCE_THRESHOLD.get() && attacker != null && grounded) {
            // Very close → teleport behind
            executeTeleportDodge(npc, attacker, data);
        } else {
            // Far/medium → lateral side-step
            executeSidestepDodge(npc, attacker, data);
        }

        // Invulnerability frames
        int invulFrames = (Integer) ObservationHakiNPCConfig.INSTANCE.BASE_INVUL_FRAMES.get() +
                         (data.consecutiveDodges * (Integer) ObservationHakiNPCConfig.INSTANCE.INVUL_FRAMES_PER_CHAIN.get());

        if (isPerfectDodge) {
            invulFrames += (Integer) ObservationHakiNPCConfig.INSTANCE.PERFECT_DODGE_INVUL_BONUS.get();
        }

        // Tier bonus
        if (data.tier == ObservationTier.ULTIMATE) {
            invulFrames += (Integer) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_TIER_INVUL_BONUS.get();
        }

        // Reduce i-frames if predicted by defender
        if (wasPredicted) {
            invulFrames = Math.max(
                (Integer) ObservationHakiNPCConfig.INSTANCE.PREDICTED_INVUL_FRAMES.get(),
                invulFrames / 2
            );
        }

        npc.f_19802_ = invulFrames;

        // Visual effects
        if (npc.m_9236_() instanceof ServerLevel serverLevel) {
            spawnDodgeEffects(serverLevel, npc, data, isPerfectDodge, wasPredicted);
        }

        // Counter-attack logic
        double tierCounterBase = data.tier.counterChanceBase;
        double counterChance = tierCounterBase +
                             (data.consecutiveDodges * (Double) ObservationHakiNPCConfig.INSTANCE.COUNTER_CHANCE_PER_CHAIN.get());

        // Counter reduced if predicted by defender
        if (wasPredicted) {
            counterChance *= (Double) ObservationHakiNPCConfig.INSTANCE.COUNTER_PREDICTED_MULTIPLIER.get();
        }

        if (isPerfectDodge) {
            counterChance = 1.0; // 100% guaranteed counter on perfect dodge
        }

        // Adds the difference between the current ULTIMATE_COUNTER_CHANCE_BASE and the tier's
        // stored base. Because ULTIMATE's stored base came from that same key when the enum
        // loaded, the addition is 0 unless the config value has changed since.
        if (data.tier == ObservationTier.ULTIMATE) {
            // Tier bonus for counter
            counterChance += ((Double) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_COUNTER_CHANCE_BASE.get() - tierCounterBase);
        }

        // Any chance of at least 1.0 always passes, because Math.random() is below 1. Non-living
        // attackers never trigger a counter.
        if (Math.random() < counterChance && attacker instanceof LivingEntity) {
            scheduleCounterAttack(npc, (LivingEntity) attacker, data, isPerfectDodge);
        }

        return true;
    }

    /**
     * Places the entity TELEPORT_BEHIND_DISTANCE back along the attacker's lookVec, at the
     * attacker's height. Example: attacker at (10, 64, 10) with lookVec (0, 0, 1) and distance 2
     * gives (10, 64, 8).
     */
    private static void executeTeleportDodge(LivingEntity npc, Entity attacker, NPCObservationData data) {
        // Teleport behind attacker
        Vec3 lookVec = attacker.m_20154_();
        double tpX = attacker.m_20185_() - (lookVec.f_82479_ * (Double) ObservationHakiNPCConfig.INSTANCE.TELEPORT_BEHIND_DISTANCE.get());
        double tpY = attacker.m_20186_();
        double tpZ = attacker.m_20189_() - (lookVec.f_82481_ * (Double) ObservationHakiNPCConfig.INSTANCE.TELEPORT_BEHIND_DISTANCE.get());

        // Check if teleport position is valid (not in block)
        if (npc.m_9236_().m_8055_(new BlockPos((int)Math.floor(tpX), (int)Math.floor(tpY), (int)Math.floor(tpZ))).m_60795_()) {
            npc.m_6021_(tpX, tpY, tpZ);
        } else {
            // Fallback: teleport to side
            Vec3 sideVec = lookVec.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            tpX = attacker.m_20185_() + (sideVec.f_82479_ * (Double) ObservationHakiNPCConfig.INSTANCE.TELEPORT_SIDE_DISTANCE.get());
            tpZ = attacker.m_20189_() + (sideVec.f_82481_ * (Double) ObservationHakiNPCConfig.INSTANCE.TELEPORT_SIDE_DISTANCE.get());
            npc.m_6021_(tpX, tpY, tpZ);
        }

        // Face the attacker
        double dx = attacker.m_20185_() - npc.m_20185_();
        double dy = attacker.m_20188_() - npc.m_20188_();
        double dz = attacker.m_20189_() - npc.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
        float pitch = (float)-(Math.atan2(dy, dist) * (180.0 / Math.PI));
        npc.m_146922_(yaw);
        npc.m_146926_(pitch);
        npc.m_5616_(yaw);
        // Stores the unit vector from attacker to defender; the next perfect-dodge check compares
        // against it.
        data.lastDodgeDirection = npc.m_20182_().m_82546_(attacker.m_20182_()).m_82541_();
    }

    /**
     * Side-steps at right angles to the line to the attacker, ignoring height. Example: toAttacker
     * (1, 0, 0) gives perpendicular (0, 0, 1). The chain count is already incremented here, so odd
     * counts keep that side and even counts flip it, alternating sides through a chain.
     */
    private static void executeSidestepDodge(LivingEntity npc, Entity attacker, NPCObservationData data) {
        Vec3 dodgeDirection;

        if (attacker != null) {
            // Side-step perpendicular to attacker
            Vec3 toAttacker = attacker.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
            Vec3 perpendicular = new Vec3(-toAttacker.f_82481_, 0, toAttacker.f_82479_);

            // Alternate left and right
            if (data.consecutiveDodges % 2 == 0) {
                perpendicular = perpendicular.m_82490_(-1);
            }

            // Normalising again is needed because dropping the Y component leaves the
            // perpendicular shorter than 1 when the attacker is above or below.
            dodgeDirection = perpendicular.m_82541_();
        } else {
            // Random side-step
            double angle = Math.random() < 0.5 ? Math.PI / 2 : -Math.PI / 2;
            dodgeDirection = new Vec3(Math.cos(angle), 0, Math.sin(angle)).m_82541_();
        }

        data.lastDodgeDirection = dodgeDirection;

        // Apply dodge velocity
        double dodgeDistance = data.tier.dodgeDistance *
                              (Double) ObservationHakiNPCConfig.INSTANCE.SIDESTEP_DISTANCE_MULTIPLIER.get();
        Vec3 dodgeVelocity = dodgeDirection.m_82490_(dodgeDistance *
                            (Double) ObservationHakiNPCConfig.INSTANCE.SIDESTEP_VELOCITY_MULTIPLIER.get());
        dodgeVelocity = dodgeVelocity.m_82520_(
            0,
            (Double) ObservationHakiNPCConfig.INSTANCE.SIDESTEP_VERTICAL_BOOST.get(),
            0
        );

        npc.m_20256_(dodgeVelocity);
        npc.f_19864_ = true;
    }

    /**
     * Future Sight Dodge - Advanced prediction system
     */
    private static boolean executeFutureSightDodge(LivingEntity npc, Entity attacker,
                                                   NPCObservationData data, long currentTime,
                                                   boolean wasPredicted) {

        // Start Future Sight tracking
        FutureSightData fsData = new FutureSightData(attacker);
        // Replaces any existing record for this defender, restarting its tick count at 0.
        futureSightTracking.put(npc.m_20148_(), fsData);

        data.lastFutureSightTime = currentTime;
        // Example: a drain of 20 times a future-sight multiplier of 1.5 removes 30 stamina. No
        // stamina check guards this path, so stamina can go negative.
        data.stamina -= ((Double) ObservationHakiNPCConfig.INSTANCE.STAMINA_DRAIN_PER_DODGE.get()).floatValue() *
                       ((Double) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_STAMINA_MULTIPLIER.get()).floatValue();

        double distance = npc.m_20270_(attacker);

        spawnNPCAfterimage(npc);

        // Close → teleport, otherwise move sideways from the predicted impact point
        if (distance < (Double) ObservationHakiNPCConfig.INSTANCE.TELEPORT_DISTANCE_THRESHOLD.get()) {
            executeTeleportDodge(npc, attacker, data);
        } else {
            Vec3 attackVelocity = attacker.m_20184_();
            // Projects the attacker ten velocity steps ahead and steps sideways relative to the
            // line from that point to the defender. There is no left-right alternation: the side
            // depends only on geometry.
            Vec3 predictedPos = attacker.m_20182_().m_82549_(attackVelocity.m_82490_(10));
            fsData.predictedImpactPoint = predictedPos;

            Vec3 dodgeDirection = npc.m_20182_().m_82546_(predictedPos).m_82541_();
            Vec3 perpendicular = new Vec3(-dodgeDirection.f_82481_, 0, dodgeDirection.f_82479_);
            Vec3 finalDirection = perpendicular.m_82541_();

            double dodgeDistance = data.tier.dodgeDistance *
                                  (Double) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_DODGE_DISTANCE_MULTIPLIER.get();

            // Reduce distance if predicted
            if (wasPredicted) {
                // Example: a tier distance of 4 times a multiplier of 1 gives 4; predicted cuts it
                // to 2.4, and the 0.7 factor below gives a horizontal speed of 1.68 plus 0.3
                // upward.
                dodgeDistance *= 0.6;
            }

            Vec3 dodgeVelocity = finalDirection.m_82490_(dodgeDistance * 0.7).m_82520_(0, 0.3, 0);

            npc.m_20256_(dodgeVelocity);
            npc.f_19864_ = true;
        }

        // Future-sight frames are fixed config values and do not grow with the chain count, unlike
        // regular dodges.
        npc.f_19802_ = wasPredicted ?
            (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_PREDICTED_INVUL_FRAMES.get() :
            (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_INVUL_FRAMES.get();

        // Special Future Sight effects
        if (npc.m_9236_() instanceof ServerLevel serverLevel) {
            spawnFutureSightDodgeEffects(serverLevel, npc, attacker, wasPredicted);
        }

        // Instant counter-attack
        if (attacker instanceof LivingEntity) {
            scheduleInstantCounter(npc, (LivingEntity) attacker, data);
        }

        return true;
    }

    /**
     * Mob entities also get the attacker set as their target. Example multiplier: base 1.5 plus 3
     * chained dodges × 0.1 gives 1.8; a perfect dodge ×2 gives 3.6; the ultimate tier ×1.2 gives
     * 4.32. This value is written to persistent data with a ready flag and a count of 30.
     */
    private static void scheduleCounterAttack(LivingEntity npc, LivingEntity target,
                                             NPCObservationData data, boolean isPerfect) {
        if (npc instanceof Mob) {
            ((Mob) npc).m_6710_(target);
        }

        // Boost damage
        float counterMultiplier = ((Double) ObservationHakiNPCConfig.INSTANCE.COUNTER_BASE_DAMAGE_MULTIPLIER.get()).floatValue() +
                                (data.consecutiveDodges * ((Double) ObservationHakiNPCConfig.INSTANCE.COUNTER_DAMAGE_PER_CHAIN.get()).floatValue());

        if (isPerfect) {
            counterMultiplier *= ((Double) ObservationHakiNPCConfig.INSTANCE.PERFECT_DODGE_COUNTER_MULTIPLIER.get()).floatValue();
        }

        if (data.tier == ObservationTier.ULTIMATE) {
            counterMultiplier *= ((Double) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_COUNTER_MULTIPLIER_BONUS.get()).floatValue();
        }

        // Store counter data
        npc.getPersistentData().m_128379_("observation_counter_ready", true);
        npc.getPersistentData().m_128405_("observation_counter_ticks", 30);
        npc.getPersistentData().m_128350_("observation_counter_damage", counterMultiplier);

        // Temporary combat buffs
        int duration = isPerfect ? (Integer) ObservationHakiNPCConfig.INSTANCE.PERFECT_COUNTER_DURATION_TICKS.get() :
                                  (Integer) ObservationHakiNPCConfig.INSTANCE.COUNTER_DURATION_TICKS.get();
        // Tiers whose stored minimum is at or above the current MASTER_MIN_LEVEL get the stronger
        // amplifier. With ascending thresholds that means MASTER and ULTIMATE; NONE's 0 gets the
        // base amplifier.
        int amplifier = data.tier.minLevel >= (Integer) ObservationHakiNPCConfig.INSTANCE.MASTER_MIN_LEVEL.get() ?
                       (Integer) ObservationHakiNPCConfig.INSTANCE.MASTER_COUNTER_STRENGTH_AMPLIFIER.get() :
                       (Integer) ObservationHakiNPCConfig.INSTANCE.COUNTER_STRENGTH_AMPLIFIER.get();

        npc.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, amplifier, false, false));
        npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration,
            (Integer) ObservationHakiNPCConfig.INSTANCE.COUNTER_SPEED_AMPLIFIER.get(), false, false));

        // Perfect dodge - remove all skill cooldowns
        if (isPerfect) {
            removeCooldowns(npc);
        }
    }

    /**
     * Works like scheduleCounterAttack, but starts from FUTURE_SIGHT_INSTANT_COUNTER_MULTIPLIER,
     * writes a count of 40 instead of 30 and adds a third buff. Tiers at or above the master
     * minimum get FUTURE_SIGHT_COUNTER_STRENGTH_AMPLIFIER, and lower tiers get
     * MASTER_COUNTER_STRENGTH_AMPLIFIER.
     */
    private static void scheduleInstantCounter(LivingEntity npc, LivingEntity target,
                                             NPCObservationData data) {
        if (npc instanceof Mob) {
            ((Mob) npc).m_6710_(target);
        }

        float counterMultiplier = ((Double) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_INSTANT_COUNTER_MULTIPLIER.get()).floatValue() +
                                (data.consecutiveDodges * ((Double) ObservationHakiNPCConfig.INSTANCE.COUNTER_DAMAGE_PER_CHAIN.get()).floatValue());

        if (data.tier == ObservationTier.ULTIMATE) {
            counterMultiplier *= ((Double) ObservationHakiNPCConfig.INSTANCE.ULTIMATE_COUNTER_MULTIPLIER_BONUS.get()).floatValue();
        }

        npc.getPersistentData().m_128379_("observation_counter_ready", true);
        npc.getPersistentData().m_128405_("observation_counter_ticks", 40);
        npc.getPersistentData().m_128350_("observation_counter_damage", counterMultiplier);

        int amplifier = data.tier.minLevel >= (Integer) ObservationHakiNPCConfig.INSTANCE.MASTER_MIN_LEVEL.get() ?
                       (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_COUNTER_STRENGTH_AMPLIFIER.get() :
                       (Integer) ObservationHakiNPCConfig.INSTANCE.MASTER_COUNTER_STRENGTH_AMPLIFIER.get();

        npc.m_7292_(new MobEffectInstance(MobEffects.f_19600_,
            (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_COUNTER_DURATION_TICKS.get(), amplifier, false, false));

        npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_,
            (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_COUNTER_DURATION_TICKS.get(),
            (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_COUNTER_SPEED_AMPLIFIER.get(), false, false));

        npc.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
            (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_COUNTER_DURATION_TICKS.get(),
            (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_COUNTER_RESISTANCE_AMPLIFIER.get(), false, false));

        // Future Sight always removes cooldowns
        removeCooldowns(npc);
    }

    /**
     * Removes skill cooldowns from an entity, including Minepiece and JujutsuCraft
     * cooldown effects when those mods are present.
     */
    private static void removeCooldowns(LivingEntity npc) {
        // Try to remove Minepiece cooldown effects (if available)
        try {
            // Resolved by reflection so this class loads without either effect registry class on
            // the classpath; a missing class skips both of its fields via the outer catch.
            Class<?> effectsClass = Class.forName("net.mcreator.minepiece.init.MinepieceModMobEffects");

            // Try COOLDOWN_TIME
            try {
                // Each field has its own try, so a missing COOLDOWN_TIME still lets
                // COOLDOWN_TIME_COMBAT be removed.
                java.lang.reflect.Field cooldownField = effectsClass.getField("COOLDOWN_TIME");
                Object cooldownObj = cooldownField.get(null);
                // Static fields are read with a null receiver; values that are not RegistryObject
                // are ignored, and a failed cast to MobEffect is absorbed by the catch.
                if (cooldownObj instanceof RegistryObject<?>) {
                    RegistryObject<?> registry = (RegistryObject<?>) cooldownObj;
                    MobEffect effect = (MobEffect) registry.get();
                    npc.m_21195_(effect);
                }
            } catch (Exception e) {
                // Field not found, skip
            }

            // Try COOLDOWN_TIME_COMBAT
            try {
                java.lang.reflect.Field cooldownCombatField = effectsClass.getField("COOLDOWN_TIME_COMBAT");
                Object cooldownCombatObj = cooldownCombatField.get(null);
                if (cooldownCombatObj instanceof RegistryObject<?>) {
                    RegistryObject<?> registry = (RegistryObject<?>) cooldownCombatObj;
                    MobEffect effect = (MobEffect) registry.get();
                    npc.m_21195_(effect);
                }
            } catch (Exception e) {
                // Field not found, skip
            }

        } catch (Exception e) {
            // Class not found, gracefully skip
        }

        // Try to remove JujutsuCraft cooldown effects (if available)
        try {
            // Same lookup pattern as above, for a second registry class, so either or both
            // registries may be absent.
            Class<?> jjkEffectsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");

            try {
                java.lang.reflect.Field cooldownField = jjkEffectsClass.getField("COOLDOWN_TIME");
                Object cooldownObj = cooldownField.get(null);
                if (cooldownObj instanceof RegistryObject<?>) {
                    RegistryObject<?> registry = (RegistryObject<?>) cooldownObj;
                    MobEffect effect = (MobEffect) registry.get();
                    npc.m_21195_(effect);
                }
            } catch (Exception e) {
                // Field not found, skip
            }

            try {
                java.lang.reflect.Field cooldownCombatField = jjkEffectsClass.getField("COOLDOWN_TIME_COMBAT");
                Object cooldownCombatObj = cooldownCombatField.get(null);
                if (cooldownCombatObj instanceof RegistryObject<?>) {
                    RegistryObject<?> registry = (RegistryObject<?>) cooldownCombatObj;
                    MobEffect effect = (MobEffect) registry.get();
                    npc.m_21195_(effect);
                }
            } catch (Exception e) {
                // Field not found, skip
            }

        } catch (Exception e) {
            // Class not found, gracefully skip
        }

        // Remove haste and mining fatigue
        npc.m_21195_(MobEffects.f_19613_);
        npc.m_21195_(MobEffects.f_19597_);

        // Clear NBT-based cooldowns
        npc.getPersistentData().m_128347_("skill_cooldown", 0.0);
        // All three keys are written as 0.0 whether or not they held a value before.
        npc.getPersistentData().m_128347_("ability_cooldown", 0.0);
        npc.getPersistentData().m_128347_("attack_cooldown", 0.0);
    }

    /**
     * Draws the regular-dodge visuals at the entity's position after it has moved: a smoke
     * scatter, a ring of particles at height +1.0 with radius 0.5, and one sound at the entity's
     * block position using the configured volume and pitch.
     */
    private static void spawnDodgeEffects(ServerLevel level, LivingEntity npc,
                                         NPCObservationData data, boolean isPerfect, boolean wasPredicted) {
        Vec3 pos = npc.m_20182_();

        // Smoke effect at origin
        int smokeCount = (Integer) ObservationHakiNPCConfig.INSTANCE.DODGE_SMOKE_PARTICLES.get();
        for (int i = 0; i < smokeCount; i++) {
            // (random - 0.5) × 0.8 places each puff within ±0.4 blocks horizontally of the centre.
            double offsetX = (Math.random() - 0.5) * 0.8;
            double offsetZ = (Math.random() - 0.5) * 0.8;
            level.m_8767_(ParticleTypes.f_123796_,
                pos.f_82479_ + offsetX, pos.f_82480_ + 0.5, pos.f_82481_ + offsetZ,
                1, 0, 0.05, 0, 0.03);
        }

        // Lightning flash radial
        var darkLightning = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
        int lightningCount = (Integer) ObservationHakiNPCConfig.INSTANCE.DODGE_LIGHTNING_PARTICLES.get();

        for (int i = 0; i < lightningCount; i++) {
            // Evenly spaced ring; a count of 0 draws nothing and avoids the division because the
            // loop body never runs.
            double angle = 2 * Math.PI * i / lightningCount;
            double offsetX = Math.cos(angle) * 0.5;
            double offsetZ = Math.sin(angle) * 0.5;

            level.m_8767_(darkLightning,
                pos.f_82479_ + offsetX, pos.f_82480_ + 1.0, pos.f_82481_ + offsetZ,
                1, 0, 0, 0, 0);
        }

        // Sound
        level.m_5594_(null, npc.m_20183_(),
            ModSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(),
            SoundSource.HOSTILE,
            ((Double) ObservationHakiNPCConfig.INSTANCE.DODGE_SOUND_VOLUME.get()).floatValue(),
            ((Double) ObservationHakiNPCConfig.INSTANCE.DODGE_SOUND_PITCH.get()).floatValue());
    }

    /**
     * Draws the heavier future-sight visuals: red flashes, a wider smoke scatter within ±0.6, a
     * ring of radius 0.7 at height +1.2, and its own configured sound.
     */
    private static void spawnFutureSightDodgeEffects(ServerLevel level, LivingEntity npc,
                                                     Entity attacker, boolean wasPredicted) {
        Vec3 pos = npc.m_20182_();

        // Special red flash particles
        var flashRed = MinepieceModParticleTypes.PARTICLE_FLASH_RED.get();
        int flashCount = (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_FLASH_PARTICLES.get();

        for (int i = 0; i < flashCount; i++) {
            double angle = 2 * Math.PI * i / flashCount;
            double offsetX = Math.cos(angle) * 0.4;
            double offsetZ = Math.sin(angle) * 0.4;

            // The ring offsets go into the spread arguments rather than the position, so every
            // flash starts at the entity's centre and the ring pattern only shapes how they
            // spread.
            level.m_8767_(flashRed,
                pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                1, offsetX, 0.2, offsetZ, 0.1);
        }

        // Smoke burst
        int smokeCount = (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_SMOKE_PARTICLES.get();
        for (int i = 0; i < smokeCount; i++) {
            double offsetX = (Math.random() - 0.5) * 1.2;
            double offsetZ = (Math.random() - 0.5) * 1.2;
            level.m_8767_(ParticleTypes.f_123796_,
                pos.f_82479_ + offsetX, pos.f_82480_ + 0.5, pos.f_82481_ + offsetZ,
                1, 0, 0.06, 0, 0.04);
        }

        // Thunder Black effect
        var darkLightning = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
        int lightningCount = (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_LIGHTNING_PARTICLES.get();

        for (int i = 0; i < lightningCount; i++) {
            double angle = 2 * Math.PI * i / lightningCount;
            double offsetX = Math.cos(angle) * 0.7;
            double offsetZ = Math.sin(angle) * 0.7;

            level.m_8767_(darkLightning,
                pos.f_82479_ + offsetX, pos.f_82480_ + 1.2, pos.f_82481_ + offsetZ,
                1, 0, 0, 0, 0);
        }

        // Sound
        level.m_5594_(null, npc.m_20183_(),
            ModSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(),
            SoundSource.HOSTILE,
            ((Double) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_SOUND_VOLUME.get()).floatValue(),
            ((Double) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_SOUND_PITCH.get()).floatValue());
    }

    /**
     * Called each tick while a future-sight record is active, drawing a fixed ring of radius 0.8
     * at height +1.0 around the defender.
     */
    private static void spawnFutureSightParticles(ServerLevel level, LivingEntity npc, Entity attacker) {
        Vec3 pos = npc.m_20182_();

        // Future sight tracking particles
        var darkLightning = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
        int particleCount = (Integer) ObservationHakiNPCConfig.INSTANCE.FUTURE_SIGHT_TRACKING_PARTICLES.get();

        for (int i = 0; i < particleCount; i++) {
            double angle = 2 * Math.PI * i / particleCount;
            double radius = 0.8;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            level.m_8767_(darkLightning,
                pos.f_82479_ + offsetX, pos.f_82480_ + 1.0, pos.f_82481_ + offsetZ,
                1, 0, 0, 0, 0);
        }
    }

    /**
     * Emits one particle at a random angle on a ring of radius 0.9, at a random height between 0.5
     * and 1.5 above the entity's position.
     */
    private static void spawnAmbientObservationParticles(ServerLevel level, LivingEntity npc,
                                                        ObservationTier tier) {
        Vec3 pos = npc.m_20182_();

        var darkLightning = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();

        // Random ambient particles
        double angle = Math.random() * Math.PI * 2;
        double radius = 0.9;
        double height = 0.5 + (Math.random() * 1.0); // Random height

        level.m_8767_(darkLightning,
            pos.f_82479_ + Math.cos(angle) * radius,
            pos.f_82480_ + height,
            pos.f_82481_ + Math.sin(angle) * radius,
            1, 0, 0, 0, 0);
    }

    /**
     * Gated by the same rule as the tick handler, so while the rework is off neither this removal
     * nor the periodic cleanup runs, and entries stay until it is turned back on.
     */
    @SubscribeEvent
    public static void onNPCDeath(LivingDeathEvent event) {
        if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
        if (event.getEntity() instanceof Player) return;

        UUID npcId = event.getEntity().m_20148_();
        npcData.remove(npcId);
        futureSightTracking.remove(npcId);
    }

    /**
     * Reads npcData without creating an entry, so an entity that has not yet been updated or
     * attacked reports "No data". Example output: "Level: 6 | Tier: MASTER | Stamina: 80/100 |
     * Chain: 2/5 | Perfect: 0 | Future Sight: YES".
     */
    public static String getDebugInfo(LivingEntity npc) {
        if (npc instanceof Player) return "Not an NPC";
        if (!hasObservationHaki(npc)) return "No Observation Haki";

        NPCObservationData data = npcData.get(npc.m_20148_());
        if (data == null) return "No data";

        return String.format("Level: %d | Tier: %s | Stamina: %.0f/%.0f | Chain: %d/%d | Perfect: %d | Future Sight: %s",
            data.observationLevel,
            data.tier.name(),
            data.stamina,
            ObservationHakiNPCConfig.INSTANCE.MAX_STAMINA.get(),
            data.consecutiveDodges,
            ObservationHakiNPCConfig.INSTANCE.MAX_DODGE_CHAIN.get(),
            data.perfectDodges,
            data.hasFutureSight ? "YES" : "NO"
        );
    }
}
