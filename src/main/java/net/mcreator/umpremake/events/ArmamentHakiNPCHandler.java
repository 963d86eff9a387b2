/*
 * Gives non-player mobs that hold an armament haki level a server-side combat layer: hardening and
 * emission modes that cost stamina and time out, damage and armor changes on hits, critical
 * strikes, and a damage-over-time bleed. On the END phase of each server tick, while the rework
 * game rule is on, a candidate set of entity UUIDs is refreshed by a world scan at most every 100
 * ticks. Each live candidate's NPCArmamentData is then ticked: level sync, stamina regen,
 * cooldowns, mode timeouts and the activation rolls. The attack and hurt event handlers read and
 * change the same per-UUID state to scale damage. All state sits in static concurrent maps keyed
 * by entity UUID, which are pruned on an interval, trimmed on death and emptied when the server
 * stops.
 */
package net.mcreator.umpremake.events;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.config.ArmamentHakiNPCConfig;
import net.mcreator.umpremake.npchaki.NpcHakiProfiles;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Armament Haki combat handling for NPCs. Tuning values are read from ArmamentHakiNPCConfig.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class ArmamentHakiNPCHandler {

    // ======================== TRACKING MAPS ========================
    private static final Map<UUID, NPCArmamentData> npcData = new ConcurrentHashMap<>();
    /**
     * Keyed by entity UUID like npcData; emptied on server stop and loses the dead entity's entry
     * on death.
     */
    private static final Map<UUID, EmissionModeData> npcEmissionModes = new ConcurrentHashMap<>();
    /**
     * Holds one bleed per target UUID: applyInternalBleeding overwrites any running entry, and
     * updateInternalBleeding deals its damagePerTick each tick until ticksRemaining reaches 0 or
     * the target can no longer be found.
     */
    private static final Map<UUID, InternalBleedingData> internalBleeding = new ConcurrentHashMap<>();

    /**
     * Fixed modifier id, so setArmorBoost and clearArmorBoost remove exactly the modifier this
     * class added and leave other modifiers on the same attribute alone.
     */
    private static final UUID HARDENING_ARMOR_MOD = UUID.fromString("32b61a86-2fdf-4e50-9f2f-8b5d1ba50f57");

    /**
     * UUIDs of non-player entities to tick. The periodic scan adds to it and also merges in every
     * npcData key, and ids are pruned only during that scan, so between scans it can hold ids of
     * entities that are gone; onServerTick skips those.
     */
    private static final Set<UUID> armamentCandidates = ConcurrentHashMap.newKeySet();

    /**
     * Gap in server ticks between full scans in refreshArmamentCandidates; after a scan at tick
     * 200 the next one runs at tick 300 or later.
     */
    private static final long FULL_SCAN_INTERVAL_TICKS = 100L;

    /**
     * Long.MIN_VALUE marks "never scanned". refreshArmamentCandidates tests for it before
     * subtracting, because currentTick - Long.MIN_VALUE overflows to a negative number that would
     * always be below the interval and block the first scan.
     */
    private static long lastFullScanTick = Long.MIN_VALUE;
    // ======================== DATA CLASSES ========================

    private enum ArmamentTier {
        /**
         * All-zero tier for levels below the awakened threshold: no reduction, boost, armor or
         * crits, and a hardening duration of 0, so hardening started at this tier stops on its
         * first active tick.
         */
        NONE(0, 0f, 0f, 0f, 0f, 0, 0f, 0f, false),
        /**
         * Each tier's values are read from ArmamentHakiNPCConfig once, when the enum class
         * initializes, while fromLevel reads the thresholds from the config again on every call.
         */
        AWAKENED(ArmamentHakiNPCConfig.getAwakenedMinLevel(), ArmamentHakiNPCConfig.getAwakenedDamageReduction(), ArmamentHakiNPCConfig.getAwakenedDamageBoost(), ArmamentHakiNPCConfig.getAwakenedArmorBoost(), ArmamentHakiNPCConfig.getAwakenedKnockbackResistance(), ArmamentHakiNPCConfig.getAwakenedHardeningDuration(), ArmamentHakiNPCConfig.getAwakenedCriticalChance(), ArmamentHakiNPCConfig.getAwakenedCriticalMultiplier(), ArmamentHakiNPCConfig.getAwakenedHasAmbientParticles()),
        ADVANCED(ArmamentHakiNPCConfig.getAdvancedMinLevel(), ArmamentHakiNPCConfig.getAdvancedDamageReduction(), ArmamentHakiNPCConfig.getAdvancedDamageBoost(), ArmamentHakiNPCConfig.getAdvancedArmorBoost(), ArmamentHakiNPCConfig.getAdvancedKnockbackResistance(), ArmamentHakiNPCConfig.getAdvancedHardeningDuration(), ArmamentHakiNPCConfig.getAdvancedCriticalChance(), ArmamentHakiNPCConfig.getAdvancedCriticalMultiplier(), ArmamentHakiNPCConfig.getAdvancedHasAmbientParticles()),
        MASTER(ArmamentHakiNPCConfig.getMasterMinLevel(), ArmamentHakiNPCConfig.getMasterDamageReduction(), ArmamentHakiNPCConfig.getMasterDamageBoost(), ArmamentHakiNPCConfig.getMasterArmorBoost(), ArmamentHakiNPCConfig.getMasterKnockbackResistance(), ArmamentHakiNPCConfig.getMasterHardeningDuration(), ArmamentHakiNPCConfig.getMasterCriticalChance(), ArmamentHakiNPCConfig.getMasterCriticalMultiplier(), ArmamentHakiNPCConfig.getMasterHasAmbientParticles()),
        ULTIMATE(ArmamentHakiNPCConfig.getUltimateMinLevel(), ArmamentHakiNPCConfig.getUltimateDamageReduction(), ArmamentHakiNPCConfig.getUltimateDamageBoost(), ArmamentHakiNPCConfig.getUltimateArmorBoost(), ArmamentHakiNPCConfig.getUltimateKnockbackResistance(), ArmamentHakiNPCConfig.getUltimateHardeningDuration(), ArmamentHakiNPCConfig.getUltimateCriticalChance(), ArmamentHakiNPCConfig.getUltimateCriticalMultiplier(), ArmamentHakiNPCConfig.getUltimateHasAmbientParticles());

        final int minLevel;
        /**
         * Scales incoming damage by (1 - value) in onNPCHurt while hardening is active.
         */
        final float damageReduction;
        /**
         * Scales this NPC's outgoing damage by (1 + value) in onNPCAttack while hardening is
         * active.
         */
        final float damageBoost;
        final float armorBoost;
        /**
         * Applied to the victim's motion vector, which is multiplied by (1 - value) after a hit
         * from a hardened NPC.
         */
        final float knockbackResistance;
        /**
         * Maximum active ticks for one hardening, compared against hardeningTicks in
         * updateNPCArmamentHaki.
         */
        final int hardeningDuration;
        /**
         * Compared with Math.random() on every hit this NPC deals, so 0.25 crits about one hit in
         * four.
         */
        final float criticalChance;
        final float criticalMultiplier;
        /**
         * Gates spawnAmbientArmamentParticles in the tick loop.
         */
        final boolean hasAmbientParticles;

        ArmamentTier(int minLevel, float damageReduction, float damageBoost, float armorBoost, float knockbackResistance, int hardeningDuration, float criticalChance, float criticalMultiplier, boolean hasAmbientParticles) {
            this.minLevel = minLevel;
            this.damageReduction = damageReduction;
            this.damageBoost = damageBoost;
            this.armorBoost = armorBoost;
            this.knockbackResistance = knockbackResistance;
            this.hardeningDuration = hardeningDuration;
            this.criticalChance = criticalChance;
            this.criticalMultiplier = criticalMultiplier;
            this.hasAmbientParticles = hasAmbientParticles;
        }

        /**
         * Checks thresholds from highest to lowest, so the first match wins; with thresholds
         * 5/10/15/20, level 12 fails 20 and 15 and returns ADVANCED.
         */
        static ArmamentTier fromLevel(int level) {
            if (level >= ArmamentHakiNPCConfig.getUltimateMinLevel()) return ULTIMATE;
            if (level >= ArmamentHakiNPCConfig.getMasterMinLevel()) return MASTER;
            if (level >= ArmamentHakiNPCConfig.getAdvancedMinLevel()) return ADVANCED;
            if (level >= ArmamentHakiNPCConfig.getAwakenedMinLevel()) return AWAKENED;
            return NONE;
        }
    }

    /**
     * Mutable per-NPC state, created lazily by getData and changed both by the tick loop and by
     * the damage events. Cooldown, duration and lastCombatTick values use game ticks, while
     * lastInternalDestruction and lastHitTime hold System.currentTimeMillis() values.
     */
    private static class NPCArmamentData {
        int armamentLevel = 0;
        ArmamentTier tier = ArmamentTier.NONE;
        /**
         * Starts full. Regen caps it at getMaxStamina, while activation costs and per-tick drains
         * can take it to zero or below.
         */
        float stamina = ArmamentHakiNPCConfig.getMaxStamina();
        boolean isHardeningActive = false;
        int hardeningTicks = 0;
        /**
         * Set when hardening starts and counted down one per tick, so the cooldown runs while the
         * mode is still active rather than after it ends.
         */
        int hardeningCooldown = 0;
        boolean isEmissionModeActive = false;
        int emissionTicks = 0;
        int emissionCooldown = 0;
        /**
         * Ranges from 1 to 3. It multiplies the emission drain and the emission damage boost, and
         * divides the 1200-tick emission cap.
         */
        int emissionLevel = 1;
        boolean hasInternalDestruction = false;
        /**
         * Wall-clock millis of the last internal destruction proc, compared against the config
         * cooldown in onNPCAttack.
         */
        long lastInternalDestruction = 0;
        // Far in the past so a fresh NPC never counts as recently in combat
        long lastCombatTick = -2305843009213693952L;

        /**
         * Summed from raw LivingAttackEvent amounts in onNPCAttacked, and reset together with
         * consecutiveHits once getDamageStorageDecayMs passes without a hit.
         */
        float storedDamage = 0;
        int consecutiveHits = 0;
        long lastHitTime = 0;

        /**
         * Keeps tier and hasInternalDestruction in step with the level. It is called when the data
         * is created and whenever the tick loop reads a different level.
         */
        void updateLevel(int level) {
            this.armamentLevel = level;
            this.tier = ArmamentTier.fromLevel(level);
            this.hasInternalDestruction = level >= ArmamentHakiNPCConfig.getInternalDestructionMinLevel();
        }

        /**
         * All three must hold: no cooldown left, stamina at or above the config floor, and
         * hardening not already running.
         */
        boolean canActivateHardening() {
            if (hardeningCooldown > 0) return false;
            if (stamina < ArmamentHakiNPCConfig.getMinStaminaForHardening()) return false;
            if (isHardeningActive) return false;
            return true;
        }

        /**
         * Emission sits on top of hardening, so hardening must already be active. It also needs a
         * clear emission cooldown, the stamina floor, emission not running yet and the config
         * minimum level.
         */
        boolean canActivateEmission() {
            if (!isHardeningActive) return false;
            if (emissionCooldown > 0) return false;
            if (stamina < ArmamentHakiNPCConfig.getMinStaminaForEmission()) return false;
            if (isEmissionModeActive) return false;
            if (armamentLevel < ArmamentHakiNPCConfig.getEmissionMinLevel()) return false;
            return true;
        }

        /**
         * Callers check canActivateHardening first. This method pays the stamina cost and starts
         * the cooldown at the moment of activation.
         */
        void startHardening() {
            isHardeningActive = true;
            hardeningTicks = 0;
            stamina -= ArmamentHakiNPCConfig.getStaminaCostHardening();
            hardeningCooldown = ArmamentHakiNPCConfig.getHardeningCooldownTicks();
        }

        /**
         * Leaves stamina, cooldown and emission untouched, so emission can outlast hardening until
         * its own cap, the stamina drain or the out-of-combat check ends it.
         */
        void stopHardening() {
            isHardeningActive = false;
            hardeningTicks = 0;
        }

        /**
         * With armamentLevel 13, emissionLevel becomes 2, which doubles the per-tick drain and
         * halves the cap to 1200 / 2 = 600 ticks.
         */
        void startEmission() {
            isEmissionModeActive = true;
            emissionTicks = 0;
            if (armamentLevel >= 15) emissionLevel = 3;
            else if (armamentLevel >= 12) emissionLevel = 2;
            else emissionLevel = 1;
            stamina -= ArmamentHakiNPCConfig.getStaminaCostEmission();
            emissionCooldown = ArmamentHakiNPCConfig.getEmissionCooldownTicks();
        }

        void stopEmission() {
            isEmissionModeActive = false;
            emissionTicks = 0;
        }
    }

    private static class EmissionModeData {
        boolean isActive = false;
        int activeTicks = 0;
        int emissionLevel = 1;
    }

    /**
     * Bleed state for one target. The per-tick damage source comes from the target's own
     * m_269291_().m_269425_(), not from attackerId.
     */
    private static class InternalBleedingData {
        int ticksRemaining;
        float damagePerTick;
        UUID attackerId;

        InternalBleedingData(int ticks, float damage, UUID attacker) {
            this.ticksRemaining = ticks;
            this.damagePerTick = damage;
            this.attackerId = attacker;
        }
    }

    // ======================== HELPER METHODS ========================

    private static NPCArmamentData getData(LivingEntity npc) {
        // computeIfAbsent creates at most one entry per UUID. The level is read here only at
        // creation; later changes are picked up by updateNPCArmamentHaki.
        return npcData.computeIfAbsent(npc.m_20148_(), k -> {
            NPCArmamentData data = new NPCArmamentData();
            data.updateLevel(getArmamentHakiLevel(npc));
            return data;
        });
    }

    /**
     * Takes the higher of two sources: the attribute value truncated to int, and the effect
     * amplifier plus getArmamentLevelOffset. For example, an attribute of 7.9 gives 7 and an
     * effect with amplifier 4 and offset 1 gives 5, so the result is 7; with neither present the
     * result is 0.
     */
    private static int getArmamentHakiLevel(LivingEntity npc) {
        int level = 0;
        // Any Throwable from the registry lookups is swallowed and leaves level unchanged, so a
        // missing attribute or effect adds nothing.
        try {
            if (MinepieceModAttributes.ARMAMENT_HAKI_LEVEL != null) {
                Attribute holder = MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get();
                if (holder != null && npc.m_21204_().m_22171_(holder)) {
                    level = (int) npc.m_21051_(holder).m_22135_();
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return level;
            MobEffect effect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
            MobEffectInstance effectInstance = npc.m_21124_(effect);
            if (effectInstance != null) {
                level = Math.max(level, effectInstance.m_19564_() + ArmamentHakiNPCConfig.getArmamentLevelOffset());
            }
        } catch (Throwable ignored) {
        }
        // Clamps a negative result, such as amplifier 0 with a negative offset, to 0.
        return Math.max(0, level);
    }

    /**
     * Entities flagged by NpcHakiProfiles.isVfx are excluded; all others must reach
     * getMinArmamentLevel. The attribute and effect are read again on every call from the events
     * and the tick loop.
     */
    private static boolean hasArmamentHaki(LivingEntity npc) {
        if (NpcHakiProfiles.isVfx(npc)) return false;
        return getArmamentHakiLevel(npc) >= ArmamentHakiNPCConfig.getMinArmamentLevel();
    }

    /**
     * Read-only and never creates data. Returns 3 when emission is active, checked first because
     * emission can run without hardening, 2 for hardening alone, and 0 otherwise or when the NPC
     * has no entry.
     */
    public static int liveStyle(LivingEntity npc) {
        NPCArmamentData data = npcData.get(npc.m_20148_());
        if (data == null) return 0;
        if (data.isEmissionModeActive) return 3;
        if (data.isHardeningActive) return 2;
        return 0;
    }

    /**
     * True while either mode is active, or when a Mob has an m_5448_() target and was marked in
     * combat within the last 100 game ticks. A target without recent combat is not enough.
     */
    public static boolean isEngaged(LivingEntity npc) {
        if (npc == null) return false;
        NPCArmamentData data = npcData.get(npc.m_20148_());
        if (data == null) return false;
        if (data.isHardeningActive || data.isEmissionModeActive) return true;
        if (npc instanceof Mob mob && mob.m_5448_() != null) {
            long now = npc.m_9236_().m_46467_();
            return (now - data.lastCombatTick) <= 100L;
        }
        return false;
    }

    /**
     * Stores game time from m_46467_, the same clock that isEngaged and the tick loop compare
     * against.
     */
    private static void markCombat(LivingEntity npc, NPCArmamentData data) {
        data.lastCombatTick = npc.m_9236_().m_46467_();
    }

    /**
     * Removes any earlier modifier with the fixed id before adding, so repeated calls replace the
     * bonus instead of stacking; an amount of 0 only clears it.
     */
    private static void setArmorBoost(LivingEntity npc, float amount) {
        AttributeInstance attr = npc.m_21051_(Attributes.f_22284_);
        if (attr == null) return;
        attr.m_22120_(HARDENING_ARMOR_MOD);
        if (amount != 0f) {
            attr.m_22118_(new AttributeModifier(HARDENING_ARMOR_MOD, "armament_hardening", amount, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Called every tick while no mode is active, and when an NPC loses its haki.
     */
    private static void clearArmorBoost(LivingEntity npc) {
        AttributeInstance attr = npc.m_21051_(Attributes.f_22284_);
        if (attr != null) attr.m_22120_(HARDENING_ARMOR_MOD);
    }

    // ======================== SERVER TICK ========================

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Nothing here runs while the rework game rule is off, including the bleed ticks and the
        // map cleanup.
        if (!GameRuleHelper.isArmamentReworkEnabledServer()) return;
        if (event.phase != TickEvent.Phase.END) return;

        // The refresh comes first, so haki holders found by a scan are ticked in the same server
        // tick.
        refreshArmamentCandidates(event.getServer());

        Iterable<ServerLevel> levels = event.getServer().m_129785_();

        // Each candidate is looked up by UUID in every level through findLiving, so the cost grows
        // with the number of candidates times the number of levels.
        for (UUID npcId : armamentCandidates) {
            LivingEntity living = findLiving(levels, npcId);
            // Entities that lost their haki stay in the candidate set but are skipped here. Their
            // modes are switched off and the hardening armor bonus is removed.
            if (living instanceof Player || living == null || !living.m_6084_()) continue;
            if (!hasArmamentHaki(living)) {
                NPCArmamentData lost = npcData.get(living.m_20148_());
                if (lost != null) {
                    lost.stopHardening();
                    lost.stopEmission();
                    clearArmorBoost(living);
                }
                continue;
            }
            updateNPCArmamentHaki(living);
        }

        // Every getCleanupIntervalTicks server ticks, drops npcData entries whose UUID no level
        // holds as a LivingEntity passing m_6084_. With an interval of 200 this runs at ticks 0,
        // 200, 400 and so on.
        if (event.getServer().m_129921_() % ArmamentHakiNPCConfig.getCleanupIntervalTicks() == 0) {
            npcData.entrySet().removeIf(entry -> {
                UUID npcId = entry.getKey();
                boolean found = false;
                for (ServerLevel level : event.getServer().m_129785_()) {
                    Entity entity = level.m_8791_(npcId);
                    if (entity instanceof LivingEntity living && living.m_6084_()) {
                        found = true;
                        break;
                    }
                }
                return !found;
            });
        }

        // Bleeding is ticked last and apart from the candidate set, so it also damages players and
        // mobs without haki.
        updateInternalBleeding(event);
    }

    /**
     * Adds every non-player LivingEntity that passes m_6084_ and hasArmamentHaki, then merges in
     * all npcData keys, and finally drops ids that no longer resolve to a live entity.
     */
    private static void refreshArmamentCandidates(MinecraftServer server) {
        long currentTick = server.m_129921_();
        // With the last scan at tick 1000, tick 1099 returns early and tick 1100 scans.
        if (lastFullScanTick != Long.MIN_VALUE && currentTick - lastFullScanTick < FULL_SCAN_INTERVAL_TICKS) {
            return;
        }

        lastFullScanTick = currentTick;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof LivingEntity living)) continue;
                if (living instanceof Player || !living.m_6084_()) continue;
                if (hasArmamentHaki(living)) {
                    armamentCandidates.add(living.m_20148_());
                }
            }
        }

        // Merging npcData keys keeps NPCs whose haki fell below the minimum in the set, so the
        // tick loop can switch their modes off and clear the armor bonus.
        armamentCandidates.addAll(npcData.keySet());
        armamentCandidates.removeIf(id -> !entityExists(server, id));
    }

    /**
     * Returns the match from the first level that holds the UUID as a LivingEntity, or null when
     * no level does.
     */
    private static LivingEntity findLiving(Iterable<ServerLevel> levels, UUID id) {
        for (ServerLevel level : levels) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity living) return living;
        }
        return null;
    }

    private static boolean entityExists(MinecraftServer server, UUID id) {
        LivingEntity living = findLiving(server.m_129785_(), id);
        return living != null && living.m_6084_();
    }

    /**
     * Static maps persist beyond one server instance in the same process, so everything is cleared
     * and the scan sentinel reset before the next start.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        armamentCandidates.clear();
        npcData.clear();
        npcEmissionModes.clear();
        internalBleeding.clear();
        lastFullScanTick = Long.MIN_VALUE;
    }

    /**
     * Steps each tick: sync the level, regen stamina, count down cooldowns, stop modes when out of
     * combat, advance and drain active modes, run the activation AI, then clear the armor bonus if
     * nothing is active. Because the AI runs after the drains, a mode that ended this tick can
     * restart at once if its cooldown and stamina allow.
     */
    private static void updateNPCArmamentHaki(LivingEntity npc) {
        NPCArmamentData data = getData(npc);

        int currentLevel = getArmamentHakiLevel(npc);
        if (currentLevel != data.armamentLevel) {
            data.updateLevel(currentLevel);
        }

        // Regen is cut while modes run: ×0.2 under hardening and a further ×0.1 under emission.
        // With both active, a base of 1.0 per tick becomes 0.02.
        if (data.stamina < ArmamentHakiNPCConfig.getMaxStamina()) {
            float regenRate = ArmamentHakiNPCConfig.getStaminaRegenPerTick();
            if (data.isHardeningActive) regenRate *= 0.2f;
            if (data.isEmissionModeActive) regenRate *= 0.1f;
            data.stamina += regenRate;
            if (data.stamina > ArmamentHakiNPCConfig.getMaxStamina()) data.stamina = ArmamentHakiNPCConfig.getMaxStamina();
        }

        if (data.hardeningCooldown > 0) data.hardeningCooldown--;
        if (data.emissionCooldown > 0) data.emissionCooldown--;

        // Out of combat means no Mob target and no markCombat within 100 game ticks. Both modes
        // are stopped at once in that case.
        boolean recentCombat = (npc.m_9236_().m_46467_() - data.lastCombatTick) <= 100L;
        boolean hasTarget = npc instanceof Mob mobTarget && mobTarget.m_5448_() != null;
        if (!hasTarget && !recentCombat) {
            if (data.isHardeningActive) data.stopHardening();
            if (data.isEmissionModeActive) data.stopEmission();
        }

        if (data.isHardeningActive) {
            data.hardeningTicks++;
            data.stamina -= ArmamentHakiNPCConfig.getStaminaDrainHardeningPerTick();
            // Ends on exhausted stamina, or when hardeningTicks reaches the tier's
            // hardeningDuration; a duration of 200 stops on the 200th active tick.
            if (data.stamina <= 0 || data.hardeningTicks >= data.tier.hardeningDuration) {
                data.stopHardening();
            }
            // Particles spawn every third value of the entity's f_19797_ counter, including on the
            // tick hardening ends.
            if (npc.m_9236_() instanceof ServerLevel serverLevel && npc.f_19797_ % 3 == 0) {
                spawnHardeningParticles(serverLevel, npc, data.tier);
            }
        }

        if (data.isEmissionModeActive) {
            data.emissionTicks++;
            // The drain scales with emissionLevel: a config drain of 0.5 at level 3 removes 1.5
            // stamina per tick.
            float emissionDrain = ArmamentHakiNPCConfig.getStaminaDrainEmissionPerTick() * data.emissionLevel;
            data.stamina -= emissionDrain;
            // The cap shrinks with level: 1200, 600 or 400 ticks for levels 1, 2 and 3.
            int maxEmissionDuration = 1200 / data.emissionLevel;
            if (data.stamina <= 0 || data.emissionTicks >= maxEmissionDuration) {
                data.stopEmission();
            }
            if (npc.m_9236_() instanceof ServerLevel serverLevel && npc.f_19797_ % 2 == 0) {
                spawnEmissionParticles(serverLevel, npc, data.emissionLevel);
            }
        }

        // The activation AI runs only for Mobs that currently have a target.
        if (npc instanceof Mob mob && mob.m_5448_() != null) {
            handleNPCArmamentAI(npc, data);
        }

        // The bonus stays off until onNPCHurt applies it again on a hit taken while a mode is
        // active.
        if (!data.isHardeningActive && !data.isEmissionModeActive) {
            clearArmorBoost(npc);
        }

        // Ambient particles show only for tiers with hasAmbientParticles, every
        // getAmbientParticleInterval ticks of the entity's own counter.
        if (npc.m_9236_() instanceof ServerLevel serverLevel && data.tier.hasAmbientParticles && npc.f_19797_ % ArmamentHakiNPCConfig.getAmbientParticleInterval() == 0) {
            spawnAmbientArmamentParticles(serverLevel, npc, data.tier);
        }
    }

    /**
     * The only caller passes a Mob with a target, so the cast holds. Rolls for hardening first,
     * then for emission on top of it, then decays stored damage.
     */
    private static void handleNPCArmamentAI(LivingEntity npc, NPCArmamentData data) {
        Mob mob = (Mob) npc;
        LivingEntity target = mob.m_5448_();
        if (target == null) return;

        // Health as a fraction of m_21233_; 6 out of 20 gives 0.3.
        float healthPercentage = npc.m_21223_() / npc.m_21233_();
        float targetDistance = npc.m_20270_(target);

        if (data.canActivateHardening()) {
            boolean shouldActivate = false;
            // Below the health threshold, hardening starts for sure. Otherwise a Player target, or
            // one with a higher haki level, uses the threat chance, and any other target uses the
            // normal chance. The roll repeats on every tick hardening is available, so a 0.05
            // chance fires after about 20 ticks on average.
            if (healthPercentage < ArmamentHakiNPCConfig.getHardeningHealthThreshold()) {
                shouldActivate = true;
            } else if (target instanceof Player || getArmamentHakiLevel(target) > data.armamentLevel) {
                shouldActivate = Math.random() < ArmamentHakiNPCConfig.getHardeningThreatChance();
            } else {
                if (Math.random() < ArmamentHakiNPCConfig.getHardeningNormalChance()) {
                    shouldActivate = true;
                }
            }

            if (shouldActivate) {
                data.startHardening();
                if (npc.m_9236_() instanceof ServerLevel serverLevel) {
                    spawnHardeningActivationEffect(serverLevel, npc);
                    serverLevel.m_5594_(null, npc.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.8F, 0.5F);
                }
            }
        }

        // Hardening may have started just above, so emission can begin in the same tick; the
        // target must be closer than 10 by m_20270_.
        if (data.isHardeningActive && data.canActivateEmission() && targetDistance < 10) {
            boolean shouldActivateEmission = false;
            // ULTIMATE and MASTER use their own chances. Lower tiers roll only at armamentLevel 12
            // or more, which is also the level where startEmission picks emissionLevel 2.
            if (data.tier == ArmamentTier.ULTIMATE) {
                shouldActivateEmission = Math.random() < ArmamentHakiNPCConfig.getEmissionUltimateChance();
            } else if (data.tier == ArmamentTier.MASTER) {
                shouldActivateEmission = Math.random() < ArmamentHakiNPCConfig.getEmissionMasterChance();
            } else if (data.armamentLevel >= 12) {
                shouldActivateEmission = Math.random() < ArmamentHakiNPCConfig.getEmissionAdvancedChance();
            }

            if (shouldActivateEmission) {
                data.startEmission();
                if (npc.m_9236_() instanceof ServerLevel serverLevel) {
                    spawnEmissionActivationEffect(serverLevel, npc, data.emissionLevel);
                    serverLevel.m_5594_(null, npc.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 0.7F, 1.2F);
                }
            }
        }

        // Stored damage is reset only here, so it decays only while the mob has a target;
        // otherwise it keeps its values until a later check.
        if (System.currentTimeMillis() - data.lastHitTime > ArmamentHakiNPCConfig.getDamageStorageDecayMs()) {
            data.storedDamage = 0;
            data.consecutiveHits = 0;
        }
    }

    // ======================== EVENT HANDLERS ========================

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onNPCAttacked(LivingAttackEvent event) {
        // Runs at HIGH priority before damage is applied. It records the raw amount and the hit
        // streak, marks combat, and may harden in response to the hit.
        if (!GameRuleHelper.isArmamentReworkEnabledServer()) return;
        LivingEntity npc = event.getEntity();
        if (npc instanceof Player) return;
        if (!hasArmamentHaki(npc)) return;
        if (npc.m_9236_().m_5776_()) return;

        NPCArmamentData data = getData(npc);
        data.storedDamage += event.getAmount();
        data.consecutiveHits++;
        data.lastHitTime = System.currentTimeMillis();
        markCombat(npc, data);

        // The single hit must exceed getAutoHardeningDamageThreshold of max health, then pass a
        // random roll. A threshold of 0.25 on 40 max health means the hit must be above 10.
        if (!data.isHardeningActive && data.canActivateHardening() && event.getAmount() > npc.m_21233_() * ArmamentHakiNPCConfig.getAutoHardeningDamageThreshold() && Math.random() < ArmamentHakiNPCConfig.getAutoHardeningChance()) {
            data.startHardening();
            if (npc.m_9236_() instanceof ServerLevel serverLevel) {
                spawnHardeningActivationEffect(serverLevel, npc);
                serverLevel.m_5594_(null, npc.m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 0.9F, 1.0F);
            }
        }
    }

    /**
     * Runs at NORMAL priority, so on the same event it sees the amount after onNPCAttack (HIGHEST)
     * has applied any attacker boosts.
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onNPCHurt(LivingHurtEvent event) {
        if (event.getEntity() != null && !GameRuleHelper.isArmamentReworkEnabled(event.getEntity())) return;
        LivingEntity npc = event.getEntity();
        if (npc instanceof Player) return;
        if (!hasArmamentHaki(npc)) return;
        if (npc.m_9236_().m_5776_()) return;

        NPCArmamentData data = getData(npc);

        if (data.isHardeningActive) {
            // Reductions add up: a tier value of 0.3 plus an emission extra of 0.2 gives 0.5,
            // which halves the hit.
            float reduction = data.tier.damageReduction;
            if (data.isEmissionModeActive) reduction += ArmamentHakiNPCConfig.getEmissionExtraDamageReduction();
            event.setAmount(event.getAmount() * (1 - reduction));

            if (npc.m_9236_() instanceof ServerLevel serverLevel) {
                spawnDefenseHitEffect(serverLevel, npc, data.isEmissionModeActive);
            }
        }

        // The armor bonus is set here rather than at activation, so it first takes effect on a hit
        // taken while a mode is active. Emission multiplies it: 6 × 1.5 = 9.
        if (data.isHardeningActive || data.isEmissionModeActive) {
            float armorBoost = data.tier.armorBoost;
            if (data.isEmissionModeActive) armorBoost *= ArmamentHakiNPCConfig.getEmissionArmorMultiplier();
            setArmorBoost(npc, armorBoost);
        }
    }

    /**
     * Runs at HIGHEST priority on the same LivingHurtEvent as onNPCHurt, scaling the hit from the
     * attacking NPC's side before the victim's reduction runs.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onNPCAttack(LivingHurtEvent event) {
        if (event.getEntity() != null && !GameRuleHelper.isArmamentReworkEnabled(event.getEntity())) return;
        // The entity credited by m_7639_ on the damage source must be a non-player haki holder.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        if (attacker instanceof Player) return;
        if (!hasArmamentHaki(attacker)) return;
        if (attacker.m_9236_().m_5776_()) return;

        NPCArmamentData data = getData(attacker);
        LivingEntity target = event.getEntity();

        // Skips a second markCombat when the attacker was already marked in this game tick.
        if (attacker.m_9236_().m_46467_() != data.lastCombatTick) {
            markCombat(attacker, data);
        }

        if (data.isHardeningActive) {
            float boost = data.tier.damageBoost;
            // Emission adds its boost once per level: a tier value of 0.2 plus 0.1 × 3 gives 0.5,
            // so 10 damage becomes 15.
            if (data.isEmissionModeActive) boost += (ArmamentHakiNPCConfig.getEmissionDamageBoost() * data.emissionLevel);
            event.setAmount(event.getAmount() * (1 + boost));

            if (data.isEmissionModeActive && attacker.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 0.7F, 1.4F);
            }
        }

        // The crit roll does not depend on the modes. It multiplies the already boosted amount, so
        // 15 × 1.5 = 22.5, and tier NONE, with chance 0, never crits.
        if (Math.random() < data.tier.criticalChance) {
            event.setAmount(event.getAmount() * data.tier.criticalMultiplier);
            if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
                spawnCriticalHitEffect(serverLevel, target.m_20182_());
            }
        }

        // Needs the level flag and active emission, then a wall-clock cooldown and a chance roll.
        // A proc leaves this hit's amount unchanged and starts a bleed instead.
        if (data.hasInternalDestruction && data.isEmissionModeActive) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - data.lastInternalDestruction > ArmamentHakiNPCConfig.getInternalDestructionCooldownMs()) {
                double chance = ArmamentHakiNPCConfig.getInternalDestructionChance();
                if (Math.random() < chance) {
                    data.lastInternalDestruction = currentTime;
                    // With multiplier 1, an amount of 10 and m_21230_ of 20:
                    // calculateArmorReduction gives 6, trueDamage is 10 + 3 = 13, and the bleed
                    // deals 13 × 0.05 = 0.65 per tick.
                    float internalDamage = event.getAmount() * ArmamentHakiNPCConfig.getInternalDestructionMultiplier();
                    float armorValue = target.m_21230_();
                    float armorReduction = calculateArmorReduction(internalDamage, armorValue, 0);
                    float trueDamage = internalDamage + (armorReduction * 0.5f);
                    applyInternalBleeding(target, attacker, trueDamage * 0.05f);

                    if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_12557_, SoundSource.HOSTILE, 1.5F, 0.6F);
                        serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.2F);
                    }
                }
            }
        }

        // Rescales the target's current motion from m_20184_: a resistance of 0.4 multiplies it by
        // 0.6 and writes it back with m_20256_.
        if (data.isHardeningActive && data.tier.knockbackResistance > 0) {
            target.m_20256_(target.m_20184_().m_82490_(1 - data.tier.knockbackResistance));
        }
    }

    /**
     * Returns the share of damage the armor formula would absorb, not the damage left. For damage
     * 10, armor 20 and toughness 0: 20 - 10/2 = 15, then 15 × 0.04 = 0.6; the floor of 20 × 0.04 ×
     * 0.2 = 0.16 is lower, the clamp keeps 0.6, and the result is 6.
     */
    private static float calculateArmorReduction(float damage, float armor, float toughness) {
        float damageReduction = armor - (damage / (2.0f + toughness / 4.0f));
        // The second term is a floor of one fifth of the plain armor fraction, so heavy hits never
        // drive the reduction below it.
        damageReduction = Math.max(damageReduction * 0.04f, armor * 0.04f * 0.2f);
        damageReduction = Math.max(0.0f, Math.min(1.0f, damageReduction));
        return damage * damageReduction;
    }

    /**
     * Replaces any bleed already on the target, so only the latest attacker's damage and duration
     * count. Also gives the target a 40-tick f_19615_ effect at amplifier 0.
     */
    private static void applyInternalBleeding(LivingEntity target, LivingEntity attacker, float damagePerTick) {
        int duration = ArmamentHakiNPCConfig.getInternalBleedingDurationTicks();
        internalBleeding.put(target.m_20148_(), new InternalBleedingData(duration, damagePerTick, attacker.m_20148_()));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 0, false, true));
    }

    /**
     * Walks the map's own iterator so entries can be removed during the loop; each entry deals one
     * hit per server tick.
     */
    private static void updateInternalBleeding(TickEvent.ServerTickEvent event) {
        Iterator<Map.Entry<UUID, InternalBleedingData>> iterator = internalBleeding.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, InternalBleedingData> entry = iterator.next();
            UUID targetId = entry.getKey();
            InternalBleedingData data = entry.getValue();

            boolean found = false;
            for (ServerLevel level : event.getServer().m_129785_()) {
                Entity entity = level.m_8791_(targetId);
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    found = true;
                    living.f_19802_ = 0;
                    living.m_6469_(living.m_269291_().m_269425_(), data.damagePerTick);
                    if (living.f_19797_ % 10 == 0) {
                        spawnBleedingParticles(level, living);
                    }
                    data.ticksRemaining--;
                    // A duration of 100 gives 100 hits, so 0.65 per tick totals 65 before any
                    // reduction, unless the target is lost first.
                    if (data.ticksRemaining <= 0) {
                        iterator.remove();
                    }
                    break;
                }
            }
            // A target that no level holds as a LivingEntity passing m_6084_ loses its bleed at
            // once.
            if (!found) {
                iterator.remove();
            }
        }
    }

    // ======================== VISUAL EFFECTS ========================

    private static void spawnHardeningActivationEffect(ServerLevel level, LivingEntity npc) {
    }

    private static void spawnEmissionActivationEffect(ServerLevel level, LivingEntity npc, int emissionLevel) {
    }

    private static void spawnHardeningParticles(ServerLevel level, LivingEntity npc, ArmamentTier tier) {
    }

    private static void spawnEmissionParticles(ServerLevel level, LivingEntity npc, int emissionLevel) {
    }

    private static void spawnDefenseHitEffect(ServerLevel level, LivingEntity npc, boolean isEmission) {
    }

    private static void spawnAttackHitEffect(ServerLevel level, LivingEntity attacker, LivingEntity target, boolean isEmission, int emissionLevel) {
    }

    private static void spawnCriticalHitEffect(ServerLevel level, Vec3 pos) {
    }

    private static void spawnInternalDestructionEffect(ServerLevel level, LivingEntity target) {
    }

    private static void spawnBleedingParticles(ServerLevel level, LivingEntity entity) {
    }

    private static void spawnAmbientArmamentParticles(ServerLevel level, LivingEntity npc, ArmamentTier tier) {
    }

    // ======================== CLEANUP & UTILITY ========================

    @SubscribeEvent
    public static void onNPCDeath(LivingDeathEvent event) {
        // Drops the dead non-player's entries at once instead of waiting for the periodic cleanup;
        // its candidate id is removed at the next full scan.
        if (!GameRuleHelper.isArmamentReworkEnabledServer()) return;
        if (!(event.getEntity() instanceof Player)) {
            UUID npcId = event.getEntity().m_20148_();
            npcData.remove(npcId);
            npcEmissionModes.remove(npcId);
            internalBleeding.remove(npcId);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!GameRuleHelper.isArmamentReworkEnabledServer()) return;
        if (event.getEntity() instanceof Player) {
        }
    }

    /**
     * Checks in order for a player, missing haki, then a missing entry, and never creates data.
     * Otherwise it formats the level, tier, stamina against max (no decimals via %.0f), hardening
     * ticks against the tier duration, emission state and level, and the internal destruction
     * flag.
     */
    public static String getDebugInfo(LivingEntity npc) {
        if (npc instanceof Player) return "Not an NPC";
        if (!hasArmamentHaki(npc)) return "No Armament Haki";
        NPCArmamentData data = npcData.get(npc.m_20148_());
        if (data == null) return "No data";
        return String.format(
                "Level: %d | Tier: %s | Stamina: %.0f/%.0f | Hardening: %s (%d/%d) | Emission: %s (Lvl: %d) | Internal: %s",
                data.armamentLevel,
                data.tier.name(),
                data.stamina, ArmamentHakiNPCConfig.getMaxStamina(),
                data.isHardeningActive ? "ACTIVE" : "INACTIVE",
                data.hardeningTicks, data.tier.hardeningDuration,
                data.isEmissionModeActive ? "ACTIVE" : "INACTIVE",
                data.emissionLevel,
                data.hasInternalDestruction ? "YES" : "NO"
        );
    }
}
