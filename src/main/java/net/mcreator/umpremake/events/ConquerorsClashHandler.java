/*
 * Finds living entities that carry the Sovereign Haki effect, tracks whether they are fighting,
 * and turns an engagement into either a timed clash between two wielders or an instant will check
 * against a non-wielder. Each end-phase server tick refreshes per-entity state. It advances a
 * pre-fight stance, which calls initiateConquerorsClash once it runs out; onTargetChange can also
 * start that stance. A two-wielder clash is stored once under each fighter's UUID, pinned and
 * animated by updateClash, and settled by resolveClash with buffs, debuffs and knockback. All
 * state sits in static concurrent maps shared by the tick handler, the event handlers and
 * short-lived Timer threads; onDeath and periodic sweeps prune them.
 */
package net.mcreator.umpremake.events;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.umpremake.advancement.HaoshokuAdvancementHandler;
import net.mcreator.umpremake.advancement.SoulStrengthAdvancementHandler;
import net.mcreator.umpremake.config.ConquerorsClashConfig;
import net.mcreator.umpremake.config.ConquerorsPlayerConfig;
import net.mcreator.umpremake.config.HakiClashVFXConfig;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.network.HakiClashSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.procedures.ConquerorsHakiClashCinematicTrigger;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ConquerorsClashHandler {

    // Per-user Haki state tracking
    private static class ConquerorsData {
        /**
         * Level in whole levels: the advancement level for players when positive, otherwise effect
         * amplifier + 1. updateConquerorsUser compares it with MIN_CONQUERORS_LEVEL before any
         * stance logic runs.
         */
        int hakiLevel = 0;
        int strengthAmplification = 0;
        boolean isActive = false;
        int activeTicks = 0;
        long lastActivation = 0;

        // Visual effects state
        boolean preFightStance = false;
        /**
         * preFightTicks counts up while preFightStance is true and is reset to 0 both when a
         * stance starts and when it ends. currentTarget holds the UUID looked up when the
         * countdown finishes, and is cleared afterwards whether or not a clash began.
         */
        int preFightTicks = 0;
        UUID currentTarget = null;

        // Position tracking
        Vec3 lastKnownPosition = Vec3.f_82478_;

        // Combat state tracking
        long lastCombatAction = 0;
        /**
         * Goes true as soon as isInCombat reports combat, and only goes false after
         * COMBAT_TIMEOUT_MS of wall-clock time with no combat, or at once when
         * updateConquerorsUser sees the entity out of combat.
         */
        boolean inCombat = false;
    }

    /**
     * State of one two-fighter clash. The same instance is put into activeClashes under both
     * opponents' UUIDs. It runs while isActive is true and resolved is false; clashTicks drives
     * every timed step in updateClash.
     */
    private static class ClashData {
        /**
         * opponent1 is the entity whose stance triggered initiateConquerorsClash; in a tie on
         * clash power it wins with probability 0.6.
         */
        final UUID opponent1;
        final UUID opponent2;
        /**
         * Incremented once per updateClash call; the tick loop stops updating the clash once it
         * reaches CLASH_DURATION_TICKS, and updateClash resolves it 40 ticks before that.
         */
        int clashTicks = 0;
        Vec3 clashCenter = Vec3.f_82478_;
        /**
         * winnerLevel is the winner's clash power truncated to an int; it sizes the winner's aura
         * ring in spawnSupernovaParticles.
         */
        int winnerLevel = 0;
        /**
         * Chosen once, at creation, from the fighters' clash power; resolveClash reads it and
         * treats the other opponent as the loser.
         */
        UUID winner = null;
        /**
         * Cleared together with resolved whenever a clash ends; the Timer-driven ring animation
         * also checks it to stop early.
         */
        boolean isActive = true;

        // Dynamic intensity system
        int powerStruggleTicks = 0;
        /**
         * Starting radius only; updateClash recomputes it at each pressure wave, and every sync
         * packet carries its current value.
         */
        double shockwaveRadius = 8.0;
        /**
         * Guard that makes resolveClash's body run at most once per clash; the tick loop also
         * skips any clash with this set.
         */
        boolean resolved = false;
        /**
         * Integer part of the absolute clash-power difference, e.g. powers 7.5 and 4.0 give 3. It
         * lengthens buff and debuff durations, raises amplifiers and adds knockback.
         */
        int levelDifference = 0;
        int strengthDifference = 0;
        /**
         * Distance between the fighters, set at creation and again each tick; updateClash turns it
         * into a capped intensity factor.
         */
        double clashDistance = 0.0;
        /**
         * Integer part of the summed clash power (7.5 + 4.0 gives 11). It scales intensity, ring
         * radii, particle counts and wave timing, and is sent to clients.
         */
        int totalLevel = 0;

        // Last known opponent positions
        Vec3 lastOpponent1Pos = Vec3.f_82478_;
        /**
         * Both last-position fields are refreshed whenever the tick loop or updateClash finds the
         * fighters.
         */
        Vec3 lastOpponent2Pos = Vec3.f_82478_;

        // Anchored positions the fighters are pinned to during the clash
        Vec3 anchor1 = Vec3.f_82478_;
        /**
         * Positions each fighter is snapped back to every tick while the clash runs.
         */
        Vec3 anchor2 = Vec3.f_82478_;
        /**
         * Once true, lockFighters stops capturing new anchors, so the positions taken at clash
         * start hold for the whole clash.
         */
        boolean anchorsSet = false;

        // Decision / cleanup bookkeeping
        boolean instantWin = false;
        /**
         * Flags set to their defaults here; of the decision flags, only shouldClash is read, and a
         * false value makes the tick loop cancel the clash without resolving it.
         */
        boolean completeParalysis = false;
        boolean shouldClash = true;
        /**
         * UUIDs of Haki entities spawned for this clash. cleanupSummonedEntities discards the live
         * ones and empties the list; the periodic sweep also removes UUIDs of vanished tracked
         * users from it.
         */
        List<UUID> summonedEntities = new ArrayList<>();
        boolean messageBroadcasted = false;
        /**
         * Replaced in the constructor with a text id made of both UUIDs and the creation time.
         */
        String clashId = "";
        String clashResult = "";

        // Wall-clock start, sent along with every sync packet
        long startedAtMs = System.currentTimeMillis();

        /**
         * Both UUIDs must be non-null, since toString is called on them. startedAtMs is the
         * wall-clock start sent with every sync packet for this clash, so clients can place each
         * packet on a shared timeline.
         */
        ClashData(UUID opp1, UUID opp2) {
            this.opponent1 = opp1;
            this.opponent2 = opp2;
            this.clashId = opp1.toString() + "_vs_" + opp2.toString() + "_" + System.currentTimeMillis();
            this.startedAtMs = System.currentTimeMillis();
        }
    }

    /**
     * Per-entity wielder state keyed by entity UUID; the periodic sweep and onDeath remove stale
     * entries.
     */
    private static final Map<UUID, ConquerorsData> conquerorsUsers = new ConcurrentHashMap<>();
    /**
     * Each running clash appears here twice, once per fighter's UUID, so a containsKey check on
     * either id tells whether that entity is already clashing. Ending a clash therefore needs both
     * keys removed, which resolveClash's finally block does.
     */
    private static final Map<UUID, ClashData> activeClashes = new ConcurrentHashMap<>();
    /**
     * Wall-clock time in milliseconds of each entity's last clash start or single-target check;
     * compared with CLASH_COOLDOWN_MS before a new stance or clash begins.
     */
    private static final Map<UUID, Long> lastClashTime = new ConcurrentHashMap<>();
    /**
     * Last time a stance sound played per entity, used by playSoundWithCooldown.
     */
    private static final Map<UUID, Long> lastSoundTime = new ConcurrentHashMap<>();
    /**
     * Holds the map key of the clash being processed. The key is removed in a finally block, so a
     * throwing clash update never stays blocked.
     */
    private static final Set<UUID> processingClashes = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> lastCombatTime = new ConcurrentHashMap<>();
    /**
     * Maps a user UUID to the set of target UUIDs it has affected; the 200-tick sweep removes
     * targets whose timestamp in resistanceMemoryTimestamps is older than
     * RESISTANCE_MEMORY_DURATION.
     */
    private static final Map<UUID, Set<UUID>> conquerorsResistanceMemory = new ConcurrentHashMap<>();
    /**
     * 30000 ms, i.e. 30 seconds of wall-clock time.
     */
    private static final long RESISTANCE_MEMORY_DURATION = 30000L;

    /**
     * Keys take the form "<userUUID>_<targetUUID>"; the sweep splits on "_" to find the matching
     * set in conquerorsResistanceMemory.
     */
    private static final Map<String, Long> resistanceMemoryTimestamps = new ConcurrentHashMap<>();

    // Dedupe guard, cleared every 100 ticks
    private static final Set<String> shownClashMessages = ConcurrentHashMap.newKeySet();

    // Check for Conqueror's Haki using the Sovereign's Haki effect
    private static boolean hasConquerorsHaki(LivingEntity entity) {
        // The registry holder itself may be null, so both it and the resolved effect are checked;
        // any exception counts as no Haki so callers can branch freely.
        if (entity == null || MinepieceModMobEffects.SOVEREIGN_HAKI == null) return false;

        try {
            MobEffect effect = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
            if (effect == null) return false;

            MobEffectInstance effectInstance = entity.m_21124_(effect);
            // The amplifier is compared with MIN_CONQUERORS_LEVEL - 1 because level = amplifier +
            // 1; with a minimum of 3, amplifier 2 (level 3) passes and amplifier 1 does not.
            if (effectInstance == null) return false;

            // Check if it meets minimum level (amplifier + 1 = actual level)
            return effectInstance.m_19564_() >= (ConquerorsClashConfig.MIN_CONQUERORS_LEVEL.get() - 1);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Players get their advancement level first and fall back to the effect only when that level
     * is 0 or less; mobs always use the effect. No effect yields 0, as does any exception.
     */
    private static int getConquerorsLevel(LivingEntity entity) {
        if (entity == null) return 0;

        try {
            // Advancement level takes priority for players
            if (entity instanceof Player player) {
                int advancementLevel = HaoshokuAdvancementHandler.getEffectiveConquerorsLevel(player);
                if (advancementLevel > 0) {
                    return advancementLevel;
                }
            }

            // Otherwise use the Sovereign's Haki effect
            if (MinepieceModMobEffects.SOVEREIGN_HAKI == null) return 0;

            MobEffect effect = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
            if (effect == null) return 0;

            MobEffectInstance effectInstance = entity.m_21124_(effect);
            // Amplifier 4 gives level 5; an entity without the effect gets 0.
            int baseLevel = effectInstance != null ? effectInstance.m_19564_() + 1 : 0; // +1 because amplifier starts at 0

            return baseLevel;
        } catch (Exception e) {
            return 0;
        }
    }

    // Clash strength: Conqueror's level plus soul strength bonus for players
    private static double getTotalClashPower(LivingEntity entity) {
        // Clash power is the Conqueror's level as a double plus, for players only, the soul clash
        // power; level 5 with 2.5 soul power gives 7.5. This is what picks the winner of a
        // two-wielder clash, while getConquerorsLevel alone is used for messages and single-target
        // checks.
        if (entity == null) return 0.0;

        try {
            int haoshokuLevel = getConquerorsLevel(entity);
            double clashPower = haoshokuLevel;

            // Add soul strength advancement bonuses
            if (entity instanceof Player player) {
                double soulPower = SoulStrengthAdvancementHandler.getSoulClashPower(player);
                clashPower += soulPower;
            }

            return clashPower;
        } catch (Exception e) {
            return 0.0;
        }
    }

    // Soul resistance for clashes against a non-Conqueror
    private static int getSoulResistanceStrength(LivingEntity entity) {
        // Resistance a non-wielder brings into handleSingleConquerorClash. Entities that are
        // neither players nor mobs get 0, so any positive Conqueror's level dominates them.
        if (entity == null) return 0;

        // For players: check soul strength advancement level
        if (entity instanceof Player player) {
            int soulTier = SoulStrengthAdvancementHandler.getSoulStrengthTier(player);
            // Soul tier 3 gives resistance 6.
            return soulTier * 2; // Each tier gives 2 strength resistance
        }

        // For NPCs/Mobs: calculate based on max health
        if (entity instanceof Mob) {
            // Boss-level mobs have strong soul resistance
            if (entity.m_21233_() > 100) {
                // The two bands are not continuous: m_21233_ = 100 gives 5 + 5 = 10 from the lower
                // band, while 101 gives 10 + 2 = 12 and 200 gives 10 + 4 = 14. A mob at 20 gets 5
                // + 1 = 6.
                return 10 + (int)(entity.m_21233_() / 50);
            }
            // Regular mobs get lower resistance
            return 5 + (int)(entity.m_21233_() / 20);
        }

        // Default minimal resistance
        return 0;
    }

    // Get strength amplification from active effects
    private static int getStrengthAmplification(LivingEntity entity) {
        // Sums three effect-based contributions. Exceptions are swallowed, so a failure part-way
        // returns whatever has been summed so far.
        if (entity == null) return 0;

        int strengthAmp = 0;

        try {
            // Check regular strength effects
            MobEffectInstance damageBoost = entity.m_21124_(MobEffects.f_19600_);
            if (damageBoost != null) {
                // The first effect contributes its amplifier + 1, so amplifier 1 adds 2.
                strengthAmp += damageBoost.m_19564_() + 1;
            }

            // Check if Haki amplifies strength
            if (MinepieceModMobEffects.SOVEREIGN_HAKI != null) {
                MobEffect effect = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
                if (effect != null) {
                    MobEffectInstance sovereignEffect = entity.m_21124_(effect);
                    if (sovereignEffect != null) {
                        // Sovereign Haki adds (amplifier + 1) times the configured multiplier;
                        // amplifier 2 with multiplier 2 adds 6.
                        strengthAmp += (sovereignEffect.m_19564_() + 1) *
                                      ConquerorsClashConfig.SOVEREIGN_HAKI_STRENGTH_MULTIPLIER.get();
                    }
                }
            }

            // Check for resistance effect
            MobEffectInstance strengthEffect = entity.m_21124_(MobEffects.f_19606_);
            if (strengthEffect != null) {
                // This effect adds its raw amplifier without +1, so its first level adds nothing;
                // with the two examples above and amplifier 0 here the total is 2 + 6 + 0 = 8.
                strengthAmp += Math.max(0, strengthEffect.m_19564_());
            }

        } catch (Exception e) {
            // Ignore
        }

        return strengthAmp;
    }

    // Get or create conquerors data
    private static ConquerorsData getData(LivingEntity entity) {
        // A null entity gets a fresh object that is not stored, so writes to it are lost.
        // computeIfAbsent fills level and amplification only on first creation; the tick loop
        // refreshes them afterwards.
        if (entity == null) return new ConquerorsData();
        return conquerorsUsers.computeIfAbsent(entity.m_20148_(), k -> {
            ConquerorsData data = new ConquerorsData();
            data.hakiLevel = getConquerorsLevel(entity);
            data.strengthAmplification = getStrengthAmplification(entity);
            return data;
        });
    }

    // Check if entity is in active combat mode
    private static boolean isInCombat(LivingEntity entity) {
        // Players for whom the first check passes (creative or spectator, by the code's own
        // comment) are never in combat. If the three-part check throws, only the abilities flag is
        // tested.
        if (entity == null) return false;

        // Check if player is in Creative or Spectator mode
        if (entity instanceof Player player) {
            try {
                if (player.m_150110_().f_35937_ ||
                    player.m_7500_() ||
                    player.m_5833_()) {
                    return false; // Creative/Spectator mode players don't engage in combat
                }
            } catch (Exception e) {
                // Fallback check
                if (player.m_150110_().f_35937_) return false;
            }
        }

        // Check if wielder has Haki active
        boolean wielderHasHaki = hasConquerorsHaki(entity);

        // A wielder that is a Mob only needs a living, non-passive target closer than 30 blocks.
        // It skips the mutual-targeting test and the indicator checks that other entities face; a
        // wielding player takes the other branch.
        if (wielderHasHaki && entity instanceof Mob mob) {
            // Haki mobs only need a living, non-passive target within 30 blocks
            LivingEntity target = mob.m_5448_();
            if (target != null && target.m_6084_() && entity.m_20270_(target) < 30.0) {
                // Passive NPCs don't count as being in combat
                if (isPassiveNPC(target)) {
                    return false;
                }
                return true;
            }
            return false;
        } else {
            // Standard combat detection for mobs without Haki
            try {
                // Check if mob has a valid target nearby
                if (entity instanceof Mob mob) {
                    LivingEntity target = mob.m_5448_();
                    // For other mobs the target checks only filter: passing them does not return
                    // true, and the indicator checks below still have to succeed. Range here is 20
                    // blocks, and a Mob target must be targeting this entity back.
                    if (target == null) return false;

                    // Check if target is in range (reasonable combat distance)
                    if (entity.m_20270_(target) > 20.0) return false;

                    // Check if target is not a passive entity
                    if (isPassiveNPC(target)) return false;

                    // Check if the mob is actually focused on this target
                    if (target instanceof Mob targetMob) {
                        if (targetMob.m_5448_() != entity) return false;
                    }
                }

                // Additional combat indicators
                if (entity.m_21225_() != null && entity.f_20916_ > 0) return true;
                // Players count as fighting when f_20916_ is positive, or when the main-hand stack
                // is non-empty, m_21214_ is set and fewer than 100 ticks separate f_19797_ from
                // m_21215_.
                if (entity instanceof Player player) {
                    if (player.f_20916_ > 0) return true;
                    if (!player.m_21205_().m_41619_() &&
                        player.m_21214_() != null &&
                        player.f_19797_ - player.m_21215_() < 100) {
                        return true;
                    }
                } else if (entity instanceof Mob) {
                    // Mobs count when either persistent key exists at all; the stored value is not
                    // read, and nothing in this code removes the keys.
                    if (entity.getPersistentData().m_128441_("lastAttackTime") ||
                        entity.getPersistentData().m_128441_("lastHurtTime")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // Ignore errors in combat detection
            }
        }

        // Reached when no indicator matched or an exception was swallowed.
        return false;
    }

    // Update combat state for entity
    private static void updateCombatState(LivingEntity entity, ConquerorsData data) {
        // Entering combat is immediate, while leaving waits out COMBAT_TIMEOUT_MS. With a 5000 ms
        // timeout and the last combat tick at t = 10000, the flag still holds at t = 14000 and
        // clears on the first check after t = 15000. lastCombatAction 0 means the entity was never
        // seen fighting, so the timeout branch does nothing.
        if (entity == null || data == null) return;

        long currentTime = System.currentTimeMillis();
        try {
            boolean inCombatNow = isInCombat(entity);

            // Every combat tick restamps the time, so the timeout counts from the most recent one.
            if (inCombatNow) {
                data.lastCombatAction = currentTime;
                if (!data.inCombat) {
                    // Just entered combat
                    data.inCombat = true;
                }
            } else {
                // Check if combat timeout expired
                if (data.lastCombatAction > 0 &&
                    currentTime - data.lastCombatAction > ConquerorsClashConfig.COMBAT_TIMEOUT_MS.get()) {
                    data.inCombat = false;
                }
            }

            // Update strength amplification
            data.strengthAmplification = getStrengthAmplification(entity);

        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Check if player is in immune mode (Creative/Spectator)
    private static boolean isCreativeModeImmune(LivingEntity entity) {
        // Same test as the start of isInCombat; the fallback in the catch checks only the
        // abilities flag.
        if (entity instanceof Player player) {
            try {
                return player.m_150110_().f_35937_ ||
                       player.m_7500_() ||
                       player.m_5833_();
            } catch (Exception e) {
                return player.m_150110_().f_35937_;
            }
        }
        return false;
    }

    // Check if entity is a passive NPC (villagers, horses, etc.)
    private static boolean isPassiveNPC(LivingEntity entity) {
        // A null entity counts as passive, so a missing target never counts as an opponent. Type
        // checks run first; after them any Mob that is neither a Monster nor a Raider also counts
        // as passive.
        if (entity == null) return true;

        // Villagers and wandering traders
        if (entity instanceof AbstractVillager) return true;

        // Horses, donkeys, llamas, camels
        if (entity instanceof AbstractHorse) return true;

        // Passive animals (cows, pigs, sheep, chickens, etc.)
        if (entity instanceof Animal) return true;

        // Other passive entities
        if (entity instanceof AmbientCreature) return true;

        // Armor stands
        if (entity instanceof ArmorStand) return true;

        // Check if mob is specifically set to be passive/neutral
        if (entity instanceof Mob mob) {
            // Check if it's not hostile
            if (!(mob instanceof Monster) && !(mob instanceof Raider)) {
                // A non-hostile Mob such as a golem-type or neutral mob lands here and returns
                // true before the persistent flag is checked.
                return true; // Non-hostile mobs are considered passive for Haki purposes
            }
        }

        // Check entity persistent data for passive flags
        if (entity.getPersistentData().m_128441_("Passive") &&
            entity.getPersistentData().m_128471_("Passive")) {
            return true;
        }

        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Both game rules gate the whole tick. onTargetChange and onDeath check only the first
        // one.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        if (!GameRuleHelper.isHakiClashEnabledServer()) return;

        // Work runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;

        // Cooldowns and timeouts across the class use wall-clock milliseconds, while animation
        // steps count ticks.
        long currentTime = System.currentTimeMillis();

        try {
            // Reset dedup set every 100 ticks
            if (event.getServer().m_129921_() % 100 == 0) {
                shownClashMessages.clear();
            }

            // Cleanup old resistance memory timestamps
            if (event.getServer().m_129921_() % 200 == 0) {
                List<String> toRemove = new ArrayList<>();
                for (Map.Entry<String, Long> entry : resistanceMemoryTimestamps.entrySet()) {
                    if (currentTime - entry.getValue() > RESISTANCE_MEMORY_DURATION) {
                        toRemove.add(entry.getKey());
                    }
                }
                toRemove.forEach(key -> {
                    resistanceMemoryTimestamps.remove(key);
                    // Also remove from conquerorsResistanceMemory
                    String[] parts = key.split("_");
                    if (parts.length >= 2) {
                        try {
                            UUID userId1 = UUID.fromString(parts[0]);
                            UUID targetId = UUID.fromString(parts[1]);
                            Set<UUID> affected = conquerorsResistanceMemory.get(userId1);
                            if (affected != null) {
                                affected.remove(targetId);
                            }
                        } catch (Exception e) {
                            // Already removed from timestamps, just skip
                        }
                    }
                });
            }

            // Clean up dead/despawned entities periodically
            if (event.getServer().m_129921_() % ConquerorsClashConfig.CLEANUP_INTERVAL_TICKS.get() == 0) {
                List<UUID> toRemove = new ArrayList<>();
                // A tracked user survives only if some level still holds a living entity with its
                // UUID; the search checks every level.
                for (UUID userId : conquerorsUsers.keySet()) {
                    boolean found = false;
                    for (ServerLevel level : event.getServer().m_129785_()) {
                        Entity entity = level.m_8791_(userId);
                        if (entity instanceof LivingEntity living && living.m_6084_()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        toRemove.add(userId);
                        // Also drop the user from any clash's summoned list
                        for (ClashData clash : activeClashes.values()) {
                            if (clash.summonedEntities.contains(userId)) {
                                clash.summonedEntities.remove(userId);
                            }
                        }
                    }
                }
                // Each removal deletes only the vanished entity's own key. Its opponent's
                // activeClashes key stays until the clash loop, finding a fighter missing,
                // resolves the clash.
                toRemove.forEach(uuid -> {
                    conquerorsUsers.remove(uuid);
                    lastClashTime.remove(uuid);
                    activeClashes.remove(uuid);
                    processingClashes.remove(uuid);
                    lastSoundTime.remove(uuid);
                    lastCombatTime.remove(uuid);
                    conquerorsResistanceMemory.remove(uuid);
                });
            }

            // Process Haki users
            for (ServerLevel level : event.getServer().m_129785_()) {
                // All loaded entities
                for (Entity entity : level.m_8583_()) {
                    // Every loaded living entity with Haki has its data refreshed each tick,
                    // whether fighting or not; only those flagged in combat reach
                    // updateConquerorsUser.
                    if (entity instanceof LivingEntity living &&
                        living.m_6084_() &&
                        hasConquerorsHaki(living)) {

                        ConquerorsData data = getData(living);
                        data.hakiLevel = getConquerorsLevel(living);
                        data.strengthAmplification = getStrengthAmplification(living);
                        data.lastKnownPosition = living.m_20182_();

                        // Update combat state
                        updateCombatState(living, data);

                        // Update users that are in combat
                        if (data.inCombat) {
                            // The stance and clash start logic runs only here, for wielders in
                            // combat.
                            updateConquerorsUser(living, data, level, currentTime);
                        }
                    }
                }
            }

            // Process active clashes
            var clashIterator = activeClashes.entrySet().iterator();
            // Each clash sits under both fighters' keys; it is updated once per pass.
            Set<ClashData> updatedThisPass = new java.util.HashSet<>();
            // ConcurrentHashMap iterators tolerate removal during the loop. ClashData does not
            // override equals, so updatedThisPass compares by identity: the first key reached
            // updates the clash and its second key is skipped in the same pass.
            while (clashIterator.hasNext()) {
                var entry = clashIterator.next();
                UUID clashId = entry.getKey();
                ClashData clash = entry.getValue();

                // A clash is skipped when its key is in use, when it has ended, or when it was
                // already handled under the other fighter's key this pass.
                if (processingClashes.contains(clashId) || !clash.isActive || clash.resolved || !updatedThisPass.add(clash)) {
                    continue;
                }

                // Marks the key before the work; the finally below clears it even if the update
                // throws.
                processingClashes.add(clashId);
                try {
                    // While below the configured duration, both fighters are looked up across all
                    // levels, and their last positions are stored when found.
                    if (clash.clashTicks < ConquerorsClashConfig.CLASH_DURATION_TICKS.get()) {
                        LivingEntity entity1 = null;
                        LivingEntity entity2 = null;

                        for (ServerLevel level : event.getServer().m_129785_()) {
                            if (entity1 == null) {
                                Entity e1 = level.m_8791_(clash.opponent1);
                                if (e1 instanceof LivingEntity) {
                                    entity1 = (LivingEntity) e1;
                                    clash.lastOpponent1Pos = entity1.m_20182_();
                                }
                            }
                            if (entity2 == null) {
                                Entity e2 = level.m_8791_(clash.opponent2);
                                if (e2 instanceof LivingEntity) {
                                    entity2 = (LivingEntity) e2;
                                    clash.lastOpponent2Pos = entity2.m_20182_();
                                }
                            }
                            if (entity1 != null && entity2 != null) break;
                        }

                        // Both present and alive: the clash advances one tick, or it is cancelled
                        // when shouldClash is false, which discards summoned entities without
                        // resolving.
                        if (entity1 != null && entity2 != null && entity1.m_6084_() && entity2.m_6084_()) {
                            if (clash.shouldClash) {
                                updateClash(entity1, entity2, clash, event.getServer());
                            } else {
                                // Clash was canceled
                                cleanupSummonedEntities(clash, event.getServer());
                                clash.isActive = false;
                                clash.resolved = true;
                                clashIterator.remove();
                            }
                        } else {
                            // One of the entities is dead/despawned
                            resolveClash(event.getServer(), clash);
                            cleanupSummonedEntities(clash, event.getServer());
                            clash.isActive = false;
                            clash.resolved = true;
                            clashIterator.remove();
                        }

                    } else {
                        // Duration reached: the clash is marked ended and its current key removed.
                        resolveExpiredClash(clash, event.getServer());
                        clashIterator.remove();
                    }
                } finally {
                    // Always clears the key so a failed update does not block the clash on later
                    // ticks.
                    processingClashes.remove(clashId);
                }
            }

        } catch (Exception e) {
            // Any exception in the tick body is logged and the rest of this tick's work is
            // skipped.
            System.err.println("[Conqueror's Haki] Error in server tick: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Update Haki user behavior with the pre-fight stance
    private static void updateConquerorsUser(LivingEntity entity, ConquerorsData data,
                                             ServerLevel level, long currentTime) {
        // Drives the stance countdown and, for mob wielders, starts a new stance against the
        // current target. It runs only for wielders already flagged in combat.
        if (entity == null || data == null || level == null) return;

        try {
            // Check minimum Haki level
            if (data.hakiLevel < ConquerorsClashConfig.MIN_CONQUERORS_LEVEL.get()) {
                data.preFightStance = false; // Reset state if Haki too low
                return;
            }

            // Re-checks combat live and clears inCombat immediately, bypassing the timeout kept by
            // updateCombatState.
            if (!isInCombat(entity)) {
                data.preFightStance = false;
                data.inCombat = false;
                return;
            }

            // Advance the pre-fight stance
            if (data.preFightStance) {
                // With PREFIGHT_EFFECT_INTERVAL at 5, stance visuals appear on ticks 5, 10, 15 and
                // so on.
                data.preFightTicks++;

                // Pre-fight stance visual effects
                if (data.preFightTicks % ConquerorsClashConfig.PREFIGHT_EFFECT_INTERVAL.get() == 0) {
                    spawnPreFightHakiEffects(level, entity, data);
                }

                // After building intensity, check if target still exists
                if (data.preFightTicks >= ConquerorsClashConfig.PRE_FIGHT_HAKI_DURATION.get()) {
                    data.preFightStance = false;
                    data.preFightTicks = 0;

                    // Find the target and initiate the clash
                    LivingEntity target = data.currentTarget != null ?
                        (LivingEntity)level.m_8791_(data.currentTarget) : null;

                    if (target != null && isInCombat(target)) {
                        initiateConquerorsClash(entity, target, level);
                    }

                    // The target is forgotten whether or not a clash started. This block runs
                    // before the one below, so if no clash began a mob can enter a new stance in
                    // the same tick, while a started clash sets lastClashTime and the cooldown
                    // blocks it.
                    data.currentTarget = null;
                }
            }

            // Start a pre-fight stance against the current target
            if (entity instanceof Mob mob) {
                LivingEntity target = mob.m_5448_();
                if (target != null && isInCombat(target)) {

                    // Check if we can initiate a new clash
                    if (entity.m_20270_(target) < ConquerorsClashConfig.CLASH_DETECTION_RANGE.get()) {
                        Long lastClash = lastClashTime.get(entity.m_20148_());

                        // Cooldown passes when strictly more than CLASH_COOLDOWN_MS has elapsed; a
                        // running stance is not restarted.
                        if ((lastClash == null || currentTime - lastClash > ConquerorsClashConfig.CLASH_COOLDOWN_MS.get()) &&
                            !data.preFightStance) {

                            // Start pre-fight stance instead of immediate clash
                            data.preFightStance = true;
                            data.preFightTicks = 0;
                            data.currentTarget = target.m_20148_();

                            // Stop movement for intimidation effect
                            entity.m_20256_(Vec3.f_82478_);
                            // The mob's velocity is zeroed and its m_21573_ handle halted so it
                            // stands still during the stance.
                            mob.m_21573_().m_26573_();

                            // Initial stance sound
                            playSoundWithCooldown(entity, "intimidate", 1.5f, 0.8f);
                        }
                    }
                }
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error updating user: " + e.getMessage());
        }
    }

    // Initiate clash (two Haki users or single Haki vs non-Haki)
    private static void initiateConquerorsClash(LivingEntity entity1, LivingEntity entity2, ServerLevel level) {
        // Starts either a full clash or a single-target check. Every guard returns quietly, so a
        // failed attempt leaves no state behind.
        if (entity1 == null || entity2 == null || level == null) return;

        try {
            // Only clash if BOTH entities are in active combat
            if (!isInCombat(entity1) || !isInCombat(entity2)) {
                return; // Must be in combat to clash
            }

            // Creative/Spectator mode players are immune to Conqueror's Haki
            if (isCreativeModeImmune(entity1) || isCreativeModeImmune(entity2)) {
                return;
            }

            UUID id1 = entity1.m_20148_();
            UUID id2 = entity2.m_20148_();

            // Check if either entity is already in a clash
            if (activeClashes.containsKey(id1) || activeClashes.containsKey(id2)) {
                // Either entity already keyed in activeClashes blocks a new clash.
                return;
            }

            // Check cooldowns
            Long lastClash1 = lastClashTime.get(id1);
            Long lastClash2 = lastClashTime.get(id2);
            long currentTime = System.currentTimeMillis();

            // Both entities' cooldowns are checked, using strictly less than CLASH_COOLDOWN_MS.
            if ((lastClash1 != null && currentTime - lastClash1 < ConquerorsClashConfig.CLASH_COOLDOWN_MS.get()) ||
                (lastClash2 != null && currentTime - lastClash2 < ConquerorsClashConfig.CLASH_COOLDOWN_MS.get())) {
                return;
            }

            // If neither entity has Haki, none of the branches below match and nothing happens.
            boolean hasConquerors1 = hasConquerorsHaki(entity1);
            boolean hasConquerors2 = hasConquerorsHaki(entity2);

            // Case 1: Both have Haki - Full clash with winner/loser effects (no death)
            if (hasConquerors1 && hasConquerors2) {
                // Both wielders: a ClashData is built, the winner is fixed up front from clash
                // power, and setupAndStartClash registers and starts it.
                ClashData clash = new ClashData(id1, id2);
                clash.clashCenter = entity1.m_20182_().m_82549_(entity2.m_20182_()).m_82490_(0.5);
                clash.clashDistance = entity1.m_20270_(entity2);

                // Calculate power levels
                double power1 = getTotalClashPower(entity1);
                double power2 = getTotalClashPower(entity2);

                // Powers 7.5 and 4.0 give totalLevel (int)11.5 = 11 and levelDifference (int)3.5 =
                // 3.
                clash.totalLevel = (int)(power1 + power2);
                clash.levelDifference = (int)Math.abs(power1 - power2);

                // Higher power wins
                if (power1 > power2) {
                    clash.winner = id1;
                    clash.winnerLevel = (int)power1;
                } else if (power2 > power1) {
                    clash.winner = id2;
                    clash.winnerLevel = (int)power2;
                } else {
                    // In case of tie, use randomness favoring the attacker
                    clash.winner = Math.random() < 0.6 ? id1 : id2;
                    // On a tie both powers are equal, so power1 stands for the winner's level
                    // whichever side was drawn.
                    clash.winnerLevel = (int)power1; // Use either as they're equal
                }

                clash.shouldClash = true; // Both have Haki, so clash

                // Start the clash with proper setup
                setupAndStartClash(level, entity1, entity2, clash, true, true);
            }
            // Case 2: Single Haki user vs No Haki
            else if (hasConquerors1 && !hasConquerors2) {
                // First entity has Haki, second doesn't
                handleSingleConquerorClash(entity1, entity2, level);
            }
            else if (!hasConquerors1 && hasConquerors2) {
                // Second entity has Haki, first doesn't
                handleSingleConquerorClash(entity2, entity1, level);
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error initiating clash: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Handle single Conqueror's user vs non-Haki user
    private static void handleSingleConquerorClash(LivingEntity conqueror, LivingEntity nonConqueror, ServerLevel level) {
        // One-shot check of the wielder's level against the target's soul resistance. It applies
        // effects and knockback once and does not register anything in activeClashes; the
        // ClashData built here only carries the center and levels.
        if (conqueror == null || nonConqueror == null || level == null) return;

        try {
            // This path uses the plain Conqueror's level, not clash power, so a player's soul
            // bonus does not count on the wielder side.
            int conquerorLevel = getConquerorsLevel(conqueror);
            int targetResistance = getSoulResistanceStrength(nonConqueror);

            // Creative/Spectator mode target is immune to Conqueror's Haki
            if (isCreativeModeImmune(nonConqueror)) {
                // No effects for immune targets
                return;
            }

            // Determine if conqueror's Haki dominates target's soul
            boolean isDominant = conquerorLevel > targetResistance;
            // The checks are tried in order, so isEqual only matters when the wielder is not
            // dominant. Level 7 against 3 is overwhelming (7 > 6). Level 5 against 4 is normal
            // dominance despite being within 3. Level 4 against 6 is an equal struggle (difference
            // 2). Level 2 against 10 is strong resistance.
            boolean isOverwhelming = conquerorLevel > targetResistance * 2;
            boolean isEqual = Math.abs(conquerorLevel - targetResistance) <= 3;

            ClashData clash = new ClashData(conqueror.m_20148_(), nonConqueror.m_20148_());
            clash.clashCenter = conqueror.m_20182_().m_82549_(nonConqueror.m_20182_()).m_82490_(0.5);
            clash.totalLevel = conquerorLevel + targetResistance;
            clash.levelDifference = Math.abs(conquerorLevel - targetResistance);

            // Start the clash cooldown for both
            long currentTime = System.currentTimeMillis();
            // Both sides go on cooldown even though no clash stays active.
            lastClashTime.put(conqueror.m_20148_(), currentTime);
            lastClashTime.put(nonConqueror.m_20148_(), currentTime);

            if (isOverwhelming) {
                // OVERWHELMING DOMINANCE: Target is incapacitated
                handleOverwhelmingDominance(level, conqueror, nonConqueror, clash);
            } else if (isDominant) {
                // NORMAL DOMINANCE: Target is overwhelmed and submissive
                handleNormalDominance(level, conqueror, nonConqueror, clash);
            } else if (isEqual) {
                // EQUAL STRUGGLE: Both resist against each other
                handleEqualStruggle(level, conqueror, nonConqueror, clash);
            } else {
                // STRONG RESISTANCE: Target resists strongly
                handleStrongResistance(level, conqueror, nonConqueror, clash);
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error in single-conqueror clash: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // OVERWHELMING DOMINANCE (level more than twice the target's resistance)
    private static void handleOverwhelmingDominance(ServerLevel level, LivingEntity conqueror,
                                                    LivingEntity target, ClashData clash) {
        // Target is weakened, slowed and confused
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 4, false, true));
        // Three effects are applied at 200, 200 and 100 ticks (10, 10 and 5 s at 20 ticks per
        // second) with amplifiers 4, 4 and 2; the last two boolean arguments are false and true.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 4, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 2, false, true));

        // Complete immobilization
        target.m_20256_(Vec3.f_82478_);
        // Mob targets also have their m_21573_ handle halted and m_6710_ called with null, as
        // pinFighter does for clash fighters.
        if (target instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
        }

        // Dark lightning around both
        spawnDominanceEffects(level, conqueror, target, clash.totalLevel, true);

        // Message
        String message = String.format("§4§l!! %s OVERWHELMS %s WITH CONQUEROR'S HAKI! !!",
            conqueror.m_7755_().getString(), target.m_7755_().getString());
        // The overwhelming message reaches players within 20 blocks of the midpoint; the other
        // outcomes use 15.
        broadcastAreaMessage(level, clash.clashCenter, message, 20.0);
    }

    // NORMAL DOMINANCE (level above the target's resistance)
    private static void handleNormalDominance(ServerLevel level, LivingEntity conqueror,
                                              LivingEntity target, ClashData clash) {
        // Target submits - weakened and slowed
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 150, 2, false, true));
        // Two effects for 150 ticks at amplifier 2, milder than the overwhelming case.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 150, 2, false, true));

        // Slight knockback away from conqueror
        Vec3 direction = target.m_20182_().m_82546_(conqueror.m_20182_()).m_82541_();
        // The push is the unit vector from conqueror to target, scaled to 0.5 with 0.3 added
        // upward; f_19864_ is set to true after the velocity change.
        target.m_20256_(direction.m_82490_(0.5).m_82520_(0, 0.3, 0));
        target.f_19864_ = true;

        // Moderate effects
        spawnDominanceEffects(level, conqueror, target, clash.totalLevel, false);

        String message = String.format("§c§l!! %s DOMINATES %s WITH WILLPOWER !!",
            conqueror.m_7755_().getString(), target.m_7755_().getString());
        broadcastAreaMessage(level, clash.clashCenter, message, 15.0);
    }

    // EQUAL STRUGGLE (within 3 of the target's resistance)
    private static void handleEqualStruggle(ServerLevel level, LivingEntity conqueror,
                                            LivingEntity target, ClashData clash) {
        // Both are affected - struggle effect
        conqueror.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true));
        // Both sides get the first effect for 80 ticks at amplifier 1; the target also gets a
        // second for 60 ticks.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, true));

        // Both are pushed away slightly
        Vec3 pushDirection = target.m_20182_().m_82546_(conqueror.m_20182_()).m_82541_();
        // The same unit vector is used with opposite signs, so the two are pushed 0.3 apart in
        // opposite directions, each with 0.2 upward.
        conqueror.m_20256_(pushDirection.m_82490_(-0.3).m_82520_(0, 0.2, 0));
        target.m_20256_(pushDirection.m_82490_(0.3).m_82520_(0, 0.2, 0));

        conqueror.f_19864_ = true;
        target.f_19864_ = true;

        // Struggle effects
        spawnStruggleEffects(level, clash);

        String message = String.format("§6§l!! %s STRUGGLES AGAINST %s'S WILL !!",
            conqueror.m_7755_().getString(), target.m_7755_().getString());
        broadcastAreaMessage(level, clash.clashCenter, message, 15.0);
    }

    // STRONG RESISTANCE (target has strong will)
    private static void handleStrongResistance(ServerLevel level, LivingEntity conqueror,
                                               LivingEntity target, ClashData clash) {
        // Conqueror feels the resistance
        conqueror.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
        // Here the wielder takes the effects and the target is left untouched.
        conqueror.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, true));

        // Conqueror is pushed back away from the target
        Vec3 direction = conqueror.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        // Direction is reversed compared with the dominance cases: from target to conqueror, so
        // the wielder is the one pushed away.
        conqueror.m_20256_(direction.m_82490_(0.4).m_82520_(0, 0.2, 0));
        conqueror.f_19864_ = true;

        // Resistance effects
        spawnResistanceEffects(level, target, clash.totalLevel);

        String message = String.format("§a§l!! %s RESISTS %s'S CONQUEROR'S HAKI! !!",
            target.m_7755_().getString(), conqueror.m_7755_().getString());
        broadcastAreaMessage(level, clash.clashCenter, message, 15.0);
    }

    // Visual effect methods for Conqueror's vs Non-Conqueror clashes
    private static void spawnDominanceEffects(ServerLevel level, LivingEntity conqueror,
                                              LivingEntity target, int intensity, boolean overwhelming) {
        // Dark aura on conqueror
        for (int i = 0; i < (overwhelming ? 30 : 15); i++) {
            // Overwhelming doubles the counts: 30 points evenly spaced on a radius-2 ring at the
            // conqueror's height + 1, then 40 random points within ±1.5 blocks of the target;
            // normal dominance uses 15 and 20.
            double angle = 2 * Math.PI * i / (overwhelming ? 30 : 15);
            double radius = 2.0;
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK != null) {
                SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
                if (particle != null) {
                    level.m_8767_(particle,
                        conqueror.m_20185_() + Math.cos(angle) * radius,
                        conqueror.m_20186_() + 1,
                        conqueror.m_20189_() + Math.sin(angle) * radius,
                        1, 0, 0.1, 0, 0.05);
                }
            }
        }

        // Impact effect on target
        for (int i = 0; i < (overwhelming ? 40 : 20); i++) {
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK != null) {
                SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
                if (particle != null) {
                    level.m_8767_(particle,
                        target.m_20185_() + (Math.random() - 0.5) * 3,
                        target.m_20186_() + Math.random() * 2,
                        target.m_20189_() + (Math.random() - 0.5) * 3,
                        1, 0, -0.1, 0, 0.03);
                }
            }
        }

        // The impact sound plays at the midpoint of the two entities, at volume 2.5 when
        // overwhelming and 1.5 otherwise.
        playClashSound(level, conqueror.m_20182_().m_82549_(target.m_20182_()).m_82490_(0.5),
            "clash_impact", overwhelming ? 2.5f : 1.5f, 0.7f);
    }

    // Struggle effects for equal Haki users
    private static void spawnStruggleEffects(ServerLevel level, ClashData clash) {
        // Twenty random points in a 4 x 3 x 4 box above the stored center, each with a random
        // drift, then a rumble sound.
        Vec3 center = clash.clashCenter;

        // Chaotic energy clash
        for (int i = 0; i < 20; i++) {
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK != null) {
                SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
                if (particle != null) {
                    level.m_8767_(particle,
                        center.f_82479_ + (Math.random() - 0.5) * 4,
                        center.f_82480_ + Math.random() * 3,
                        center.f_82481_ + (Math.random() - 0.5) * 4,
                        1, (Math.random() - 0.5) * 0.2, Math.random() * 0.2, (Math.random() - 0.5) * 0.2, 0.05);
                }
            }
        }

        playClashSound(level, center, "clash_rumble", 1.2f, 0.8f);
    }

    // Resistance effects when strong resistance occurs
    private static void spawnResistanceEffects(ServerLevel level, LivingEntity resister, int intensity) {
        // Protective aura around resister
        for (int i = 0; i < 25; i++) {
            double angle = 2 * Math.PI * i / 25.0;
            // The ring radius swings between 1.0 and 2.0 with the wall clock; it is the same for
            // all 25 points in one call, so successive calls draw rings of different sizes.
            double radius = 1.5 + Math.sin(System.currentTimeMillis() * 0.01) * 0.5;
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLUE != null) {
                SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLUE.get();
                if (particle != null) {
                    level.m_8767_(particle,
                        resister.m_20185_() + Math.cos(angle) * radius,
                        resister.m_20186_() + 1,
                        resister.m_20189_() + Math.sin(angle) * radius,
                        1, 0, 0.1, 0, 0.04);
                }
            }
        }

        playClashSound(level, resister.m_20182_(), "clash_power", 1.0f, 1.2f);
    }

    // Broadcast message to players in area
    private static void broadcastAreaMessage(ServerLevel level, Vec3 center, String message, double radius) {
        // The search area is a cube of half-width radius, so players at its corners are farther
        // than radius from the center; each player can opt out of clash messages.
        AABB area = new AABB(center, center).m_82400_(radius);
        for (Entity entity : level.m_45933_(null, area)) {
            if (entity instanceof Player player) {
                if (ConquerorsPlayerConfig.areClashMessagesEnabled(player)) {
                    player.m_5661_(Component.m_237113_(message), false);
                }
            }
        }
    }

    // Setup and start the clash between two Haki users
    private static void setupAndStartClash(ServerLevel level, LivingEntity entity1, LivingEntity entity2,
                                           ClashData clash, boolean hasConquerors1, boolean hasConquerors2) {
        // Order matters. The clash is registered before anything else so other triggers see both
        // fighters as busy. Fighters are snapped into formation before the center and anchors are
        // read, so they are held at the formation spots. The hasConquerors flags are not read in
        // this method.
        if (level == null || entity1 == null || entity2 == null || clash == null) return;

        try {
            UUID id1 = entity1.m_20148_();
            UUID id2 = entity2.m_20148_();
            // Both UUIDs map to the same ClashData, and both fighters' cooldowns start now.
            long currentTime = System.currentTimeMillis();

            // Register clash for both fighters
            activeClashes.put(id1, clash);
            activeClashes.put(id2, clash);
            lastClashTime.put(id1, currentTime);
            lastClashTime.put(id2, currentTime);

            // Snap both entities into clash formation
            ConquerorsClashAgroFixHandler.snapToClashFormation(entity1, entity2);

            // Set clash center properly
            clash.clashCenter = entity1.m_20182_().m_82549_(entity2.m_20182_()).m_82490_(0.5);

            // Anchor each fighter at its current position
            clash.anchor1 = entity1.m_20182_();
            // Anchors are captured after snapToClashFormation, and anchorsSet keeps lockFighters
            // from replacing them on later ticks.
            clash.anchor2 = entity2.m_20182_();
            clash.anchorsSet = true;

            // Strict lock so VFX never has to chase a moving position
            lockFighters(entity1, entity2, clash);

            // Mark both fighters as in clash mode
            ConquerorsClashAgroFixHandler.markEntityInClashMode(entity1, entity2);
            // Each fighter is marked with the other as its clash partner.
            ConquerorsClashAgroFixHandler.markEntityInClashMode(entity2, entity1);

            // Calculate clash intensity
            double intensity = ConquerorsClashConfig.BASE_INTENSITY.get() +
                             (clash.totalLevel * ConquerorsClashConfig.INTENSITY_PER_LEVEL.get());

            // Summon Haoshoku Haki entities for BOTH fighters
            summonHaoshokuHakiEntity(level, entity1, clash, intensity);
            // Start intensity is BASE_INTENSITY + totalLevel × INTENSITY_PER_LEVEL; with 1.0 and
            // 0.1, totalLevel 11 gives 2.1. Each fighter gets one Haki entity at this intensity.
            summonHaoshokuHakiEntity(level, entity2, clash, intensity);

            // Activate conqueror's haki skills for BOTH fighters
            forceActivateHaoshokuHaki(entity1);
            // Writes the skill flags onto both fighters and plays their activation sounds.
            forceActivateHaoshokuHaki(entity2);

            // Initial clash VFX — skipped when HakiClashVFXConfig is enabled
            if (!HakiClashVFXConfig.ENABLED.get()) {
                // The server-side particles and the client sync packets are exclusive: with
                // HakiClashVFXConfig enabled these are skipped, and broadcastClashVFX sends a
                // START packet instead; with it disabled, broadcastClashVFX returns without
                // sending.
                spawnAnimatedClashRings(level, clash, entity1, entity2);
                spawnClashInitiationEffects(level, clash, entity1, entity2);
            }

            // Initial clash sound
            playClashSound(level, clash.clashCenter, "clash_explosion", 3.0f, 0.3f);
            // Both sounds play at the clash center, where playClashSound reduces volume to 80%.
            playClashSound(level, clash.clashCenter, "clash_thunder", 2.0f, 0.5f);

            // Broadcast clash start message
            broadcastClashStartMessage(level, entity1, entity2);

            // Create clash result description
            clash.clashResult = String.format("%s (Lv.%d) vs %s (Lv.%d)",
                entity1.m_7755_().getString(), getConquerorsLevel(entity1),
                entity2.m_7755_().getString(), getConquerorsLevel(entity2));

            // Sync the clash start to nearby clients
            broadcastClashVFX(level, clash, entity1, entity2, intensity,
                HakiClashSyncPacket.Kind.START, 0);
            // Nearby clients get the START snapshot at tick 0, then the cinematic trigger receives
            // both fighters and their current levels.
            ConquerorsHakiClashCinematicTrigger.broadcast(level, entity1, entity2, getConquerorsLevel(entity1), getConquerorsLevel(entity2));

            // Start the clash bolt between both fighters
            HakiClashBoltHandler.onClashStart(entity1, entity2, level);

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error setting up clash: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Summon Haoshoku Haki entity
    private static void summonHaoshokuHakiEntity(ServerLevel level, LivingEntity entity,
                                                 ClashData clash, double intensity) {
        // Spawns one Haki entity above a fighter and records it for later removal. Non-players
        // pass null into the preference checks. Any exception falls back to plain particles at the
        // fighter.
        if (level == null || entity == null || clash == null) return;

        try {
            // Check player visual preferences
            if (!ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity))) {
                return;
            }

            if (MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2 != null) {
                EntityType<?> entityType = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get();
                Entity entityinstance = entityType.m_20615_(level);
                // The spawn point is the fighter's feet plus 0.9 of m_20206_.
                if (entityinstance != null) {
                    // Position near the top of the fighter's body
                    entityinstance.m_6034_(
                        entity.m_20185_(),
                        entity.m_20186_() + entity.m_20206_() * 0.9,
                        entity.m_20189_()
                    );

                    // Set properties
                    entityinstance.getPersistentData().m_128347_("skill", 255);
                    // The same two persistent values are written here and by
                    // forceActivateHaoshokuHaki on the fighters themselves.
                    entityinstance.getPersistentData().m_128379_("Datalogic_set", true);

                    // Store the owner UUID for non-player fighters
                    if (!(entity instanceof Player)) {
                        // Non-player fighters get their UUID stored as text on the spawned entity;
                        // for players no owner key is written.
                        entityinstance.getPersistentData()
                                .m_128359_("ump_haoshoku_npc_owner", entity.m_20148_().toString());
                    }

                    // Add to world
                    level.m_7967_(entityinstance);
                    // The UUID is recorded only after the entity is added, so
                    // cleanupSummonedEntities can find and discard it.
                    clash.summonedEntities.add(entityinstance.m_20148_());

                    // Play spawn sound for this entity
                    if (ConquerorsPlayerConfig.areSoundEffectsEnabled(getPlayerFromEntity(entity))) {
                        // Volume scales linearly with intensity before the config and player
                        // adjustments; at intensity 2.1 and multiplier 1.0 it starts at 2.1.
                        float volume = 1.0f * (float)intensity * ConquerorsClashConfig.SOUND_VOLUME_MULTIPLIER.get().floatValue();
                        volume = ConquerorsPlayerConfig.getAdjustedSoundVolume(getPlayerFromEntity(entity), volume); level.m_5594_(null, entity.m_20183_(), umpremakeSoundEvents.CONQUERORS_HAKI_ACTIVATE.get(),
                            SoundSource.HOSTILE, volume, 0.8f);
                    }
                }
            }
        } catch (Exception e) {
            // On failure, the fallback draws 15 / 2 = 7 base particles, adjusted by the player's
            // density setting.
            System.err.println("[Conqueror's Haki] Error summoning entity: " + e.getMessage());
            // Fallback particle effects
            spawnFallbackDarkLightning(level, entity, 15);
        }
    }

    // Force activate haoshoku haki directly on entity
    private static void forceActivateHaoshokuHaki(LivingEntity entity) {
        // Runs at clash start, every FORCE_SKILL_INTERVAL_TICKS, and at each intensity spike; dead
        // entities are skipped.
        if (entity == null || !entity.m_6084_()) return;

        try {
            // Set the correct flags directly
            entity.getPersistentData().m_128347_("skill", 255);
            // The flags are rewritten each time, so anything that clears them between calls sees
            // them restored on the next interval.
            entity.getPersistentData().m_128379_("Datalogic_set", true);

            // Play activation sound for this entity
            if (ConquerorsPlayerConfig.areSoundEffectsEnabled(getPlayerFromEntity(entity))) {
                // Activation volume is 1.5 times the config multiplier, then adjusted by the
                // player's volume setting.
                float volume = 1.5f * ConquerorsClashConfig.SOUND_VOLUME_MULTIPLIER.get().floatValue();
                volume = ConquerorsPlayerConfig.getAdjustedSoundVolume(getPlayerFromEntity(entity), volume); entity.m_9236_().m_5594_(null, entity.m_20183_(),
                    umpremakeSoundEvents.CONQUERORS_HAKI_ACTIVATE.get(), SoundSource.HOSTILE, volume, 0.7f);
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error forcing Haoshoku activation: " + e.getMessage());
        }
    }

    // Animate expanding clash rings around the clash center
    private static void spawnAnimatedClashRings(ServerLevel level, ClashData clash,
                                                LivingEntity entity1, LivingEntity entity2) {
        // Check player preferences for both entities
        if (entity1 != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity1))) {
            // Returns early only when both fighters have visuals disabled; if either keeps them,
            // the rings run for both.
            if (entity2 != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity2))) {
                return; // Both players disabled effects
            }
        }

        Vec3 center = clash.clashCenter;

        // Animate the clash rings by spawning particles with an expanding circular pattern
        new Timer().schedule(new TimerTask() {
            // The ring animation runs on a new java.util.Timer thread rather than the server
            // thread, firing every 60 ms for at most 15 frames (about 0.9 s). It stops early once
            // the clash is no longer active.
            int frame = 0;
            final int maxFrames = 15;

            @Override
            public void run() {
                if (frame >= maxFrames || !clash.isActive) {
                    cancel();
                    return;
                }

                // Calculate expansion progress
                double progress = frame / (double)maxFrames;
                double startRadius = 0.5;
                // The radius grows linearly from 0.5 to 10 + 0.3 × totalLevel. With totalLevel 10,
                // the maximum is 13 and frame 5 (progress 1/3) draws at about 0.5 + 12.5/3 ≈ 4.67.
                double maxRadius = 10.0 + (clash.totalLevel * 0.3);
                double currentRadius = startRadius + (maxRadius - startRadius) * progress;

                // Particle count grows from 15 at frame 0 to 15 + 14/15 × 40 ≈ 52 at the last
                // frame.
                int baseParticleCount   = (int)(15 + progress * 40);
                float avgMultiplier = 0.7f;
                int playerCount = 0;
                if (entity1 != null) {
                    avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(entity1)) * 0.7f;
                    playerCount++;
                }
                if (entity2 != null) {
                    avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(entity2)) * 0.7f;
                    playerCount++;
                }
                if (playerCount > 1) avgMultiplier = (float) Math.sqrt(avgMultiplier);
                // The multiplier starts at 0.7, and each fighter multiplies it by its own setting
                // × 0.7; with two fighters the square root is taken. Settings of 1.0 give 0.343,
                // root 0.586, so a base of 35 becomes 20. At least one particle is drawn.
                int particleCount = Math.max(1, (int)(baseParticleCount * avgMultiplier));
                double thickness        = 0.08  + (progress * 0.3);

                // Spawn two stacked rings
                for (int ring = 0; ring < 2; ring++) {
                    double yOffset  = ring * 0.4;
                    double ringRadius = currentRadius - (ring * 0.2);
                    // The second ring sits 0.2 smaller and 0.4 higher than the first.
                    if (ringRadius <= 0) continue;

                    // The center is passed as matching pairs of x, y and z values, 1.0 block above
                    // the clash center plus the ring's offset.
                    ParticleGeneratorCircleProcedure.execute(level,
                        particleCount, 0, ringRadius, ringRadius, thickness,
                        center.f_82479_, center.f_82479_,
                        center.f_82480_ + 1.0 + yOffset, center.f_82480_ + 1.0 + yOffset,
                        0, center.f_82481_, center.f_82481_,
                        "minepiece:particle_thunder_black"
                    );
                }

                // The frame counter advances after drawing, so frame 0 draws the smallest ring.
                frame++;
            }
        }, 0, 60); // Run every 60ms
    }

    // Spawn supernova particles from the explosion
    private static void spawnSupernovaParticles(ServerLevel level, ClashData clash,
                                                LivingEntity winner, LivingEntity loser) {
        // Check player preferences
        if (winner != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(winner))) {
            // As with the rings, the burst is skipped only when both fighters have visuals
            // disabled.
            if (loser != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(loser))) {
                return; // Both players disabled effects
            }
        }

        Vec3 center                = clash.clashCenter;
        double intensity           = ConquerorsClashConfig.BASE_INTENSITY.get() +
                                     (clash.totalLevel * ConquerorsClashConfig.INTENSITY_PER_LEVEL.get() * 1.2);

        // Apply player preferences
        float avgMultiplier = 0.6f;
        int count = 0;
        if (winner != null) {
            avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(winner)) * 0.6f;
            count++;
        }
        if (loser != null) {
            avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(loser)) * 0.6f;
            count++;
        }
        // The same combination rule with 0.6: settings of 1.0 give 0.216, root ≈ 0.465.
        if (count > 1) avgMultiplier = (float) Math.sqrt(avgMultiplier);

        int baseParticles = ConquerorsClashConfig.SUPERNOVA_BASE_PARTICLES.get() + (clash.totalLevel * 3);
        // Base count is SUPERNOVA_BASE_PARTICLES + 3 × totalLevel; only half of the scaled count
        // is used in the burst loop.
        int finalParticles = Math.max(1, (int)(baseParticles * avgMultiplier));

        // Explosive burst at center
        for (int i = 0; i < finalParticles / 2; i++) {
            // acos(2u − 1) for phi and a uniform theta give directions spread evenly over a sphere
            // instead of bunching at the poles.
            double phi = Math.acos(2 * Math.random() - 1);
            double theta = 2 * Math.PI * Math.random();
            // The burst radius is 4 to 19 plus totalLevel × INTENSITY_PER_LEVEL × 7; the scaled
            // offsets go into the spawn call as its delta arguments, from a point 2 blocks above
            // the center.
            double explosionRadius = 4.0 + Math.random() * 15.0 + (clash.totalLevel * ConquerorsClashConfig.INTENSITY_PER_LEVEL.get() * 7.0);

            double x = Math.sin(phi) * Math.cos(theta) * explosionRadius;
            double y = Math.cos(phi) * explosionRadius;
            double z = Math.sin(phi) * Math.sin(theta) * explosionRadius;

            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK != null) {
                SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
                if (particle != null) {
                    level.m_8767_(particle,
                        center.f_82479_, center.f_82480_ + 2, center.f_82481_,
                        2, x * 0.08, y * 0.08, z * 0.08,
                        0.3);
                }
            }
        }

        // Winner's massive aura
        if (winner != null && ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(winner))) { int winnerParticles = ConquerorsPlayerConfig.getAdjustedParticleCount(getPlayerFromEntity(winner), 100);
            // Half of the adjusted count of 100 is used; if that half is 0, the loop body, which
            // divides by it, does not run.
            for (int i = 0; i < winnerParticles / 2; i++) {
                double angle = 2 * Math.PI * i / (winnerParticles / 2);
                double radius = ConquerorsClashConfig.CIRCLE_BASE_RADIUS.get() +
                              (clash.winnerLevel * ConquerorsClashConfig.CIRCLE_RADIUS_PER_LAYER.get() * 0.7);

                if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK != null) {
                    SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
                    if (particle != null) {
                        level.m_8767_(particle,
                            winner.m_20185_() + Math.cos(angle) * radius,
                            winner.m_20186_() + 1 + Math.random() * 2,
                            winner.m_20189_() + Math.sin(angle) * radius,
                            2, 0, 0.15, 0, 0.08);
                    }
                }
            }
        }
    }

    // ---------- Position locking ----------

    // Keep both fighters pinned to their anchors. Called at clash start
    // and from updateClash each tick.
    private static void lockFighters(LivingEntity entity1, LivingEntity entity2, ClashData clash) {
        // Pins both fighters; anchors are captured here only if setup did not already set them.
        if (entity1 == null || entity2 == null || clash == null) return;

        // This only matters if anchorsSet was never set; setupAndStartClash sets it before its
        // first call.
        if (!clash.anchorsSet) {
            // First-time set-up
            clash.anchor1 = entity1.m_20182_();
            clash.anchor2 = entity2.m_20182_();
            clash.anchorsSet = true;
        }
        pinFighter(entity1, clash.anchor1);
        pinFighter(entity2, clash.anchor2);
    }

    /**
     * Called every clash tick, so the effects applied here last just 10 ticks each and run out
     * within half a second once calls stop.
     */
    private static void pinFighter(LivingEntity entity, Vec3 anchor) {
        if (entity == null || anchor == null) return;
        try {
            // Kill any momentum, fall distance and sprinting
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19864_ = true;
            // Momentum, f_19789_ and the m_6858_ flag are reset each tick before the distance
            // check.
            entity.f_19789_ = 0F;
            entity.m_6858_(false);

            // Snap back once more than 0.05 blocks off the anchor
            if (entity.m_20275_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_) > 0.0025) {
                // Drift past 0.05 blocks (a squared distance of 0.0025) teleports the fighter back
                // with m_6021_ and zeroes its velocity again.
                entity.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                entity.m_20256_(Vec3.f_82478_);
            }

            // Mobs are additionally halted through m_21573_, given a null target and have two
            // flags turned off; a failure in the halt is ignored so the rest still runs.
            if (entity instanceof Mob mob) {
                try { mob.m_21573_().m_26573_(); }
                catch (Exception ignored) {}
                mob.m_6710_(null);
                mob.m_21561_(false);
                mob.m_6862_(false);
            }

            // Extreme slowness and jump boost, hidden so they show no particles or icon
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 9, false, false, false));
            // Both effects are hidden, with amplifiers 9 and 250, for 10 ticks.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, 250, false, false, false));
        } catch (Exception ignored) {}
    }

    /**
     * Each fighter sits in its own try block, so an exception on the first does not stop the
     * second.
     */
    private static void releaseFighters(LivingEntity e1, LivingEntity e2) {
        try {
            if (e1 != null) {
                e1.m_20256_(Vec3.f_82478_);
                e1.f_19864_ = true;
            }
        } catch (Exception ignored) {}
        try {
            if (e2 != null) {
                e2.m_20256_(Vec3.f_82478_);
                e2.f_19864_ = true;
            }
        } catch (Exception ignored) {}
    }

    /**
     * One clash tick: counters, pinning, center and intensity, preference scaling, periodic
     * summons and effects, resolution 40 ticks before the end, then throttled client sync.
     */
    private static void updateClash(LivingEntity entity1, LivingEntity entity2,
                                    ClashData clash, MinecraftServer server) {
        if (entity1 == null || entity2 == null || clash == null || server == null) return;

        try {
            // Both counters rise together, so the wave timing on powerStruggleTicks matches
            // clashTicks.
            clash.clashTicks++;
            clash.powerStruggleTicks++;

            // Lock both fighters at their anchors
            lockFighters(entity1, entity2, clash);

            clash.lastOpponent1Pos = entity1.m_20182_();
            clash.lastOpponent2Pos = entity2.m_20182_();
            // The center is recomputed from the pinned positions, so it stays fixed unless a
            // fighter is moved between ticks.
            clash.clashCenter = entity1.m_20182_().m_82549_(entity2.m_20182_()).m_82490_(0.5);

            // Calculate dynamic intensity based on distance and power
            clash.clashDistance = entity1.m_20270_(entity2);
            double levelIntensity = clash.totalLevel * ConquerorsClashConfig.INTENSITY_PER_LEVEL.get();
            double distanceIntensity = Math.min(clash.clashDistance / ConquerorsClashConfig.DISTANCE_INTENSITY_DIVISOR.get(),
                                               ConquerorsClashConfig.MAX_DISTANCE_INTENSITY.get());
            double timeIntensity = ConquerorsClashConfig.BASE_INTENSITY.get() +
                                 (clash.clashTicks / ConquerorsClashConfig.TIME_INTENSITY_DIVISOR.get());
            // Intensity is the product of three factors. With INTENSITY_PER_LEVEL 0.1 and
            // totalLevel 10 the level factor is 1.0. A distance of 6 with divisor 4 gives 1.5
            // (under the cap). Base 1.0 plus 100 ticks over divisor 50 gives 3.0. The total is 1.0
            // × 1.5 × 3.0 = 4.5.
            double totalIntensity = levelIntensity * distanceIntensity * timeIntensity;

            // Apply player preferences for pairing
            Player p1 = getPlayerFromEntity(entity1);
            Player p2 = getPlayerFromEntity(entity2);

            // Bloom: combined multiplier from both players' settings.
            float bloom = 1.0f;
            if (p1 != null) bloom *= ConquerorsPlayerConfig.getHakiBloomIntensity(p1);
            if (p2 != null) bloom *= ConquerorsPlayerConfig.getHakiBloomIntensity(p2);
            // With two players the bloom is the geometric mean of their settings (1.2 and 0.8 give
            // about 0.98); with one player it is that player's value alone.
            if (p1 != null && p2 != null) bloom = (float) Math.sqrt(bloom);
            totalIntensity *= bloom;

            // Style preferences — non-players count as anime style
            boolean anime1 = (p1 == null) || ConquerorsPlayerConfig.isAnimeStyleEnabled(p1);
            // Non-players count as anime style. Two realistic players cut intensity to 60%, a
            // mixed pair to 80%.
            boolean anime2 = (p2 == null) || ConquerorsPlayerConfig.isAnimeStyleEnabled(p2);
            if (!anime1 && !anime2) {
                // Both prefer realistic
                totalIntensity *= 0.6;
            } else if (!anime1 || !anime2) {
                // Mixed preferences — slight pull-back
                totalIntensity *= 0.8;
            }

            // Devil-fruit synergy boost
            boolean dev1 = (p1 != null && ConquerorsPlayerConfig.hasDevilFruitSynergy(p1) && hasDevilFruit(p1));
            // Each qualifying player multiplies intensity by 1.15, so two give 1.3225.
            boolean dev2 = (p2 != null && ConquerorsPlayerConfig.hasDevilFruitSynergy(p2) && hasDevilFruit(p2));
            if (dev1) totalIntensity *= 1.15;
            if (dev2) totalIntensity *= 1.15;

            // Reduced motion dampens intensity
            boolean rm1 = (p1 != null && ConquerorsPlayerConfig.isReducedMotionEnabled(p1));
            // Reduced motion on both sides halves intensity; on one side it cuts it to 75%.
            boolean rm2 = (p2 != null && ConquerorsPlayerConfig.isReducedMotionEnabled(p2));
            if (rm1 && rm2) totalIntensity *= 0.5;
            else if (rm1 || rm2) totalIntensity *= 0.75;

            // Periodically re-activate the skill on both fighters
            if (clash.clashTicks % ConquerorsClashConfig.FORCE_SKILL_INTERVAL_TICKS.get() == 0) {
                // Skill flags are rewritten on both fighters at each FORCE_SKILL_INTERVAL_TICKS
                // multiple.
                forceActivateHaoshokuHaki(entity1);
                forceActivateHaoshokuHaki(entity2);
            }

            // Summon Haki entities at half the configured rate
            if (clash.clashTicks % (ConquerorsClashConfig.SUMMON_INTERVAL_TICKS.get() * 2) == 0) {
                // Summons come at twice the configured interval and stop in the last 30 ticks.
                // With interval 10 and duration 200 they fall on ticks 20, 40 … 160. Both spawn in
                // entity1's level.
                if (clash.clashTicks < ConquerorsClashConfig.CLASH_DURATION_TICKS.get() - 30) {
                    summonHaoshokuHakiEntity((ServerLevel)entity1.m_9236_(), entity1, clash, totalIntensity * 0.7f);
                    summonHaoshokuHakiEntity((ServerLevel)entity1.m_9236_(), entity2, clash, totalIntensity * 0.7f);
                }
            }

            // Legacy particle effects — skipped when HakiClashVFXConfig is enabled
            if (!HakiClashVFXConfig.ENABLED.get()) {
                // Without the client VFX system, the continuous center and circle effects run
                // every other tick at 80% intensity.
                if (clash.clashTicks % 2 == 0) {
                    spawnClashContinuousEffects((ServerLevel)entity1.m_9236_(), clash, entity1, entity2, totalIntensity * 0.8f);
                    spawnClashContinuousCircleEffects((ServerLevel)entity1.m_9236_(), clash, entity1, entity2, totalIntensity * 0.8f);
                }

                // Dynamic power struggle shockwave at the configured interval.
                // Gated by per-player conqueror's haki pressure waves (either player allows).
                Player p1Pw = getPlayerFromEntity(entity1);
                Player p2Pw = getPlayerFromEntity(entity2);
                boolean pressure1 = (p1Pw == null) || ConquerorsPlayerConfig.hasConquerorsPressureWaves(p1Pw);
                boolean pressure2 = (p2Pw == null) || ConquerorsPlayerConfig.hasConquerorsPressureWaves(p2Pw);
                // Pressure waves run if either side allows them, and non-players always allow
                // them.
                if (pressure1 || pressure2) {
                    // Higher total level shortens the wave interval (minimum 8 ticks)
                    int baseInterval = ConquerorsClashConfig.WAVE_BASE_INTERVAL.get();
                    int levelReduction = (clash.totalLevel / 3) * ConquerorsClashConfig.WAVE_INTERVAL_REDUCTION_PER_LEVEL.get();
                    // The interval is twice the base less (totalLevel / 3) × the reduction,
                    // floored at 8. With base 20, totalLevel 10 and reduction 2, that is max(40 −
                    // 6, 8) = 34 ticks.
                    int waveInterval = Math.max(baseInterval * 2 - levelReduction, 8);
                    if (clash.powerStruggleTicks % waveInterval == 0) {
                        // The new radius is 70% of the base radius, plus clashTicks over
                        // SHOCKWAVE_RADIUS_PER_TICK, plus 70% of the per-level term; it is stored
                        // on the clash before the waves read it.
                        clash.shockwaveRadius = (ConquerorsClashConfig.SHOCKWAVE_BASE_RADIUS.get() * 0.7f) +
                                              (clash.clashTicks / ConquerorsClashConfig.SHOCKWAVE_RADIUS_PER_TICK.get()) +
                                              (clash.totalLevel * ConquerorsClashConfig.SHOCKWAVE_RADIUS_PER_LEVEL.get() * 0.7f);
                        spawnPowerStruggleWave((ServerLevel)entity1.m_9236_(), clash, totalIntensity * 0.7f);
                        spawnPowerStruggleCircleWave((ServerLevel)entity1.m_9236_(), clash, totalIntensity * 0.7f);
                        playClashSound((ServerLevel)entity1.m_9236_(), clash.clashCenter, "clash_rumble",
                                     1.5f * (float)totalIntensity, 0.7f);
                    }
                }
            }

            // Intensity spikes at ticks 50 and 100
            if (clash.clashTicks == 50 || clash.clashTicks == 100) {
                // Spikes fire at exactly ticks 50 and 100; the extra particles and summons are
                // server-side visuals, so they are skipped when the client system is on.
                if (!HakiClashVFXConfig.ENABLED.get()) {
                    spawnIntensitySpike((ServerLevel)entity1.m_9236_(), clash, totalIntensity * 1.2);
                    spawnIntensitySpikeCircleEffects((ServerLevel)entity1.m_9236_(), clash, totalIntensity * 1.2);
                    // Reduced extra spawns
                    for (int i = 0; i < ConquerorsClashConfig.INTENSITY_SPIKE_SUMMON_COUNT.get() / 2; i++) {
                        // Half of INTENSITY_SPIKE_SUMMON_COUNT summon pairs run, one entity per
                        // fighter in each pair.
                        summonHaoshokuHakiEntity((ServerLevel)entity1.m_9236_(), entity1, clash, totalIntensity * 1.2);
                        summonHaoshokuHakiEntity((ServerLevel)entity1.m_9236_(), entity2, clash, totalIntensity * 1.2);
                    }
                }
                // Skill flags are refreshed and the power sound plays at both spikes whichever VFX
                // path is active.
                forceActivateHaoshokuHaki(entity1);
                forceActivateHaoshokuHaki(entity2);

                playClashSound((ServerLevel)entity1.m_9236_(), clash.clashCenter, "clash_power",
                             2.0f * (float)totalIntensity, 0.4f);
            }

            // Phase out near the end
            if (clash.clashTicks >= ConquerorsClashConfig.CLASH_DURATION_TICKS.get() - 40) {
                // Resolution runs from the first tick at or past duration − 40 (tick 160 of 200).
                // It sets resolved, so the tick loop skips this clash from then on, and its
                // finally removes both keys.
                resolveClash(server, clash);
            }

            // Throttled clash sync to nearby clients; interval is
            // configurable via HakiClashVFXConfig.SYNC_INTERVAL_TICKS.
            if (clash.clashTicks % Math.max(1, HakiClashVFXConfig.SYNC_INTERVAL_TICKS.get()) == 0) {
                // The Math.max keeps the modulo from dividing by zero when SYNC_INTERVAL_TICKS is
                // set to 0; with 5, packets go out on ticks 5, 10, 15 and so on.
                broadcastClashVFX((ServerLevel)entity1.m_9236_(), clash, entity1, entity2,
                    totalIntensity, HakiClashSyncPacket.Kind.TICK, clash.clashTicks);
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error updating clash: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs at most once per clash because of the resolved flag. The END packet goes to every
     * player through sendToAll, not just those near the fight.
     */
    private static void resolveClash(MinecraftServer server, ClashData clash) {
        if (clash.resolved || server == null) return;

        clash.resolved = true;
        clash.isActive = false;

        // Notify clients that the clash has ended
        if (HakiClashVFXConfig.ENABLED.get()) {
            try {
                PacketHandler.sendToAll(new HakiClashSyncPacket(
                    HakiClashSyncPacket.Kind.END,
                    clash.opponent1, clash.opponent2,
                    clash.totalLevel, 0f,
                    clash.startedAtMs, clash.clashTicks,
                    clash.shockwaveRadius, 0f));
            } catch (Exception ignored) {}
        }

        // Notify the bolt handler that the clash has ended
        try {
            // The bolt handler is told only when both fighters are found in the same level.
            for (ServerLevel lvl : server.m_129785_()) {
                LivingEntity e1 = (LivingEntity) lvl.m_8791_(clash.opponent1);
                LivingEntity e2 = (LivingEntity) lvl.m_8791_(clash.opponent2);
                if (e1 != null && e2 != null) {
                    HakiClashBoltHandler.onClashEnd(e1, e2, lvl);
                }
            }
        } catch (Exception ignored) {}

        try {
            LivingEntity winner = null;
            LivingEntity loser = null;
            ServerLevel level = null;

            for (ServerLevel lvl : server.m_129785_()) {
                if (winner == null && clash.winner != null) {
                    Entity w = lvl.m_8791_(clash.winner);
                    if (w instanceof LivingEntity) {
                        winner = (LivingEntity) w;
                        level = lvl;
                    }
                }

                // The loser is opponent2 when opponent1 won, otherwise opponent1, which is also
                // the case when no winner was set.
                UUID loserId = clash.winner != null && clash.winner.equals(clash.opponent1) ?
                              clash.opponent2 : clash.opponent1;
                if (loser == null) {
                    Entity l = lvl.m_8791_(loserId);
                    if (l instanceof LivingEntity) {
                        loser = (LivingEntity) l;
                    }
                }

                if (winner != null && loser != null && level != null) {
                    break;
                }
            }

            // If the winner was not found, the first level stands in so the messages and sounds
            // below have somewhere to play.
            if (level == null) {
                level = server.m_129785_().iterator().next();
            }

            // Outcome effects need both fighters present and alive; otherwise a stalemate message
            // goes to players near the level's m_220360_ position.
            if (winner != null && loser != null && winner.m_6084_() && loser.m_6084_()) {

                // Creative/Spectator mode loser is immune - clash just ended without effects
                if (isCreativeModeImmune(loser)) {
                    // Just clean up and exit - no effects for immune loser
                    cleanupSummonedEntities(clash, server);
                    // A creative or spectator loser ends the clash with no effects. The return
                    // still runs the finally block, and no delayed cleanup timer is scheduled on
                    // this path.
                    activeClashes.remove(clash.opponent1);
                    activeClashes.remove(clash.opponent2);
                    return;
                }

                // Mark entities as leaving clash mode
                ConquerorsClashAgroFixHandler.markEntityLeavingClashMode(winner);
                // Both fighters are marked as leaving clash mode before the effects are applied.
                ConquerorsClashAgroFixHandler.markEntityLeavingClashMode(loser);

                // Spawn dramatic VFX
                if (!HakiClashVFXConfig.ENABLED.get()) {
                    // The server-side supernova runs only when the client VFX system is off; with
                    // it on, clients have already been sent END.
                    spawnSupernovaParticles(level, clash, winner, loser);
                }

                // AFTER THE CLASH: Winner and loser states (NO DEATHS)

                // Winner buffs
                int buffDuration = ConquerorsClashConfig.BASE_WINNER_BUFF_DURATION.get() +
                                  (clash.levelDifference * ConquerorsClashConfig.BUFF_DURATION_PER_LEVEL_DIFF.get());
                // With base duration 200, 20 per difference and levelDifference 3, the buff lasts
                // 260 ticks. Its amplifier is min(base 1 + 3/2 = 2, max 3) = 2.
                int buffAmplifier = Math.min(ConquerorsClashConfig.BASE_WINNER_BUFF_AMPLIFIER.get() + (clash.levelDifference / 2),
                                           ConquerorsClashConfig.MAX_WINNER_BUFF_AMPLIFIER.get());

                winner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, buffDuration, buffAmplifier, false, true));
                // The second winner effect uses a fixed configured amplifier with the same
                // duration.
                winner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, buffDuration, ConquerorsClashConfig.WINNER_RESISTANCE_AMPLIFIER.get(), false, true));

                // Loser debuffs (submission but no death)
                int debuffDuration = ConquerorsClashConfig.BASE_LOSER_DEBUFF_DURATION.get() +
                                    (clash.levelDifference * ConquerorsClashConfig.DEBUFF_DURATION_PER_LEVEL_DIFF.get());
                // The debuff amplifier equals the level difference, capped at the configured
                // maximum, so a tie (difference 0) gives amplifier 0.
                int debuffAmplifier = Math.min(clash.levelDifference, ConquerorsClashConfig.MAX_LOSER_DEBUFF_AMPLIFIER.get());

                // No lethal effects - just debilitating ones
                loser.m_7292_(new MobEffectInstance(MobEffects.f_19613_, debuffDuration, debuffAmplifier, false, true));
                // The second loser effect keeps its configured amplifier regardless of the
                // difference.
                loser.m_7292_(new MobEffectInstance(MobEffects.f_19597_, debuffDuration,
                              ConquerorsClashConfig.LOSER_SLOWNESS_AMPLIFIER.get(), false, true));

                // Knockback away from winner (moderate)
                Vec3 direction = loser.m_20182_().m_82546_(winner.m_20182_()).m_82541_();
                // Apply player preferences for knockback
                Player winnerPlayer = getPlayerFromEntity(winner);
                // Preference lookups are null for non-players, and each null side is skipped in
                // the checks below.
                Player loserPlayer = getPlayerFromEntity(loser);

                // Every term is cut to 30%. The winner's knockback preference is applied, and the
                // result is cut to 30% again, so with a neutral preference a raw base of 10 ends
                // at 10 × 0.3 × 0.3 = 0.9.
                double baseKnockback = ConquerorsClashConfig.BASE_RESOLUTION_KNOCKBACK.get() * 0.3f +
                                      (clash.levelDifference * ConquerorsClashConfig.KNOCKBACK_PER_LEVEL_DIFF.get() * 0.3f) +
                                      (clash.totalLevel * ConquerorsClashConfig.KNOCKBACK_PER_TOTAL_LEVEL.get() * 0.3f);

                double adjustedKnockback = ConquerorsPlayerConfig.getAdjustedKnockback(
                    winnerPlayer, baseKnockback) * 0.3f; // Additional 70% reduction

                // Vertical lift is 30% of the configured value, adjusted by the winner's
                // preference.
                double adjustedVertical = ConquerorsPlayerConfig.getAdjustedVerticalKnockback(
                    winnerPlayer, ConquerorsClashConfig.RESOLUTION_KNOCKBACK_VERTICAL.get() * 0.3f);

                // Stronger reduction when either player wants reduced screen shake
                if ((winnerPlayer != null && ConquerorsPlayerConfig.shouldReduceScreenShake(winnerPlayer))
                    || (loserPlayer != null && ConquerorsPlayerConfig.shouldReduceScreenShake(loserPlayer))) {
                    // Either player asking for less screen shake scales both parts to 35%.
                    adjustedKnockback *= 0.35;
                    adjustedVertical *= 0.35;
                }

                // Reduced motion mode - significantly slower knockback for both players
                if ((winnerPlayer != null && ConquerorsPlayerConfig.isReducedMotionEnabled(winnerPlayer))
                    || (loserPlayer != null && ConquerorsPlayerConfig.isReducedMotionEnabled(loserPlayer))) {
                    // Reduced motion stacks on top, so both settings together leave 0.35 × 0.6 =
                    // 21%.
                    adjustedKnockback *= 0.6;
                    adjustedVertical *= 0.6;
                }

                // The loser is pushed along the unit vector away from the winner with the computed
                // lift added.
                loser.m_20256_(direction.m_82490_(adjustedKnockback).m_82520_(0, adjustedVertical, 0));
                loser.f_19864_ = true;

                // Final effects
                playClashSound(level, clash.clashCenter, "clash_explosion", 4.0f, 0.2f);
                // A closing explosion plays at the center and a power sound at the winner.
                playClashSound(level, winner.m_20182_(), "clash_power", 2.0f, 1.0f);

                // Broadcast winner announcement
                broadcastWinnerMessage(level, winner, loser, clash);

            } else {
                // Draw state - both survive
                broadcastMessage(level, null, null,
                    "§7§l!! CLASH ENDED IN STALEMATE! !!");
            }

            // Schedule cleanup from config
            new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer fires on its own thread after NORMAL_CLEANUP_DELAY_MS;
                        // server.execute hands the removal back to the server thread so summoned
                        // entities are discarded there.
                        server.execute(() -> cleanupSummonedEntities(clash, server));
                    }
                },
                ConquerorsClashConfig.NORMAL_CLEANUP_DELAY_MS.get()
            );

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error resolving clash: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Clean up
            activeClashes.remove(clash.opponent1);
            // Runs on every exit, including the early return and exceptions, so neither fighter
            // stays keyed in activeClashes.
            activeClashes.remove(clash.opponent2);
        }
    }

    // ===========================================================
    //   CLASH BROADCAST
    // ===========================================================

    // Broadcast clash start with both fighters' levels
    private static void broadcastClashStartMessage(ServerLevel level, LivingEntity entity1, LivingEntity entity2) {
        // The message reaches players in a cube of half-width CLASH_IMPACT_RADIUS around entity1,
        // not around the clash center; each player can opt out.
        if (level == null || entity1 == null || entity2 == null) return;

        try {
            // Levels are read fresh at broadcast time through getConquerorsLevel.
            int level1 = getConquerorsLevel(entity1);
            int level2 = getConquerorsLevel(entity2);

            String message = String.format(
                "§4§l!!!!!! CONQUEROR'S HAKI CLASH! !!!!!!\n" +
                "§c%s §7(Lv.%d) §4VS §c%s §7(Lv.%d)\n" +
                "§6The air crackles with immense pressure!",
                entity1.m_7755_().getString(), level1,
                entity2.m_7755_().getString(), level2
            );

            // Broadcast to nearby players
            AABB area = new AABB(entity1.m_20182_(), entity1.m_20182_())
                .m_82400_(ConquerorsClashConfig.CLASH_IMPACT_RADIUS.get());

            for (Entity entity : level.m_45933_(null, area)) {
                if (entity instanceof Player player) {
                    if (ConquerorsPlayerConfig.areClashMessagesEnabled(player)) {
                        player.m_5661_(Component.m_237113_(message), false);
                    }
                }
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error broadcasting message: " + e.getMessage());
        }
    }

    // Broadcast winner with a dominance word based on the level difference
    private static void broadcastWinnerMessage(ServerLevel level, LivingEntity winner, LivingEntity loser, ClashData clash) {
        if (level == null || winner == null || loser == null || clash == null) return;

        try {
            // The dominance word uses plain Conqueror's levels, while the winner was chosen by
            // clash power, so a fight decided by soul bonus can show a difference of 0 and read
            // "NARROWLY BEATS".
            int winnerLevel = getConquerorsLevel(winner);
            int loserLevel = getConquerorsLevel(loser);
            int levelDiff = Math.abs(winnerLevel - loserLevel);

            String dominance;
            // A difference of 5 or more gives OVERWHELMS, 3–4 DOMINATES, 1–2 EDGES OUT and 0
            // NARROWLY BEATS; a difference of 4 reads DOMINATES.
            if (levelDiff >= 5) {
                dominance = "OVERWHELMS";
            } else if (levelDiff >= 3) {
                dominance = "DOMINATES";
            } else if (levelDiff >= 1) {
                dominance = "EDGES OUT";
            } else {
                dominance = "NARROWLY BEATS";
            }

            String message = String.format(
                "§4§l!!!!!! CLASH RESOLVED! !!!!!!\n" +
                "§c%s §7(Lv.%d) §4%s §c%s §7(Lv.%d)\n" +
                "§6The Conqueror's will has prevailed!",
                winner.m_7755_().getString(), winnerLevel,
                dominance,
                loser.m_7755_().getString(), loserLevel
            );

            // Broadcast to nearby players
            AABB area = new AABB(winner.m_20182_(), winner.m_20182_())
                .m_82400_(ConquerorsClashConfig.CLASH_IMPACT_RADIUS.get());

            for (Entity entity : level.m_45933_(null, area)) {
                if (entity instanceof Player player) {
                    if (ConquerorsPlayerConfig.areClashMessagesEnabled(player)) {
                        player.m_5661_(Component.m_237113_(message), false);
                    }
                }
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error broadcasting winner: " + e.getMessage());
        }
    }

    // Helper method to get player from entity for preferences
    private static Player getPlayerFromEntity(LivingEntity entity) {
        // Returns null for every non-player, and callers pass that null straight to the preference
        // checks.
        if (entity instanceof Player) {
            return (Player) entity;
        }
        return null;
    }

    // Check if player has devil fruit
    private static boolean hasDevilFruit(Player player) {
        // Checks a non-empty "DevilFruit" string first, then reflects on the capability's public
        // PlayerDevilFruit field and reports true for a non-empty ItemStack. Any failure along the
        // way gives false.
        try {
            if (player == null) return false;

            // Check persistent data
            if (player.getPersistentData().m_128441_("DevilFruit") &&
                !player.getPersistentData().m_128461_("DevilFruit").isEmpty()) {
                return true;
            }

            // Try capability
            try {
                Object vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
                if (vars == null) return false;

                // getField finds only public fields, so the field must be public for this lookup
                // to succeed.
                Field f = vars.getClass().getField("PlayerDevilFruit");
                Object stack = f.get(vars);
                if (stack instanceof ItemStack s) {
                    return !s.m_41619_();
                }
            } catch (Exception e) {
                // Ignore
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Clean up summoned entities
    private static void cleanupSummonedEntities(ClashData clash, MinecraftServer server) {
        // Each recorded UUID is looked up in every level, and live matches are removed with
        // m_146870_. It is called from the tick loop, the creative-loser path and the delayed
        // cleanup task.
        if (clash == null || server == null) return;

        try {
            for (UUID entityId : clash.summonedEntities) {
                for (ServerLevel level : server.m_129785_()) {
                    Entity entity = level.m_8791_(entityId);
                    if (entity != null && entity.m_6084_()) {
                        entity.m_146870_();
                    }
                }
            }
            // The list is emptied after removal, so a second call on the same clash has nothing to
            // remove.
            clash.summonedEntities.clear();
        } catch (Exception e) {
            // Ignore cleanup errors
        }
    }

    private static void resolveExpiredClash(ClashData clash, MinecraftServer server) {
        // Marks the clash ended so the tick loop skips it under any key still present.
        clash.resolved = true;
        clash.isActive = false;
        if (!clash.resolved) {
            resolveClash(server, clash);
        }
    }

    // Fallback dark lightning when entity creation fails
    private static void spawnFallbackDarkLightning(ServerLevel level, LivingEntity entity, int count) {
        if (entity == null || level == null) return;

        try {
            // Check player preferences
            if (!ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity))) {
                return;
            }

            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK != null) {
                SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
                if (particle != null) {
                    // Apply density multiplier
                    int adjustedCount = ConquerorsPlayerConfig.getAdjustedParticleCount(
                        getPlayerFromEntity(entity), count / 2);
                    for (int i = 0; i < adjustedCount; i++) {
                        level.m_8767_(particle,
                            entity.m_20185_() + (Math.random() - 0.5) * 2,
                            entity.m_20186_() + 1 + Math.random() * 1.5,
                            entity.m_20189_() + (Math.random() - 0.5) * 2,
                            1, 0, 0.15, 0, 0.06);
                    }
                }
            }
        } catch (Exception e) {
            // Ignore fallback errors
        }
    }

    // Play sound with cooldown
    private static void playSoundWithCooldown(LivingEntity entity, String soundType, float volume, float pitch) {
        // At most one sound per entity per SOUND_COOLDOWN_MS. The soundType argument is not read;
        // the same activation sound always plays.
        if (entity == null) return;

        try {
            // Check player preferences
            if (!ConquerorsPlayerConfig.areSoundEffectsEnabled(getPlayerFromEntity(entity))) {
                return;
            }

            UUID entityId = entity.m_20148_();
            long currentTime = System.currentTimeMillis();

            // Check cooldown
            Long lastSound = lastSoundTime.get(entityId);
            // Pitch becomes pitch + r·2v − v for v = SOUND_PITCH_VARIATION and r from m_188501_,
            // so r = 0.5 leaves it unchanged.
            if (lastSound == null ||
                currentTime - lastSound > ConquerorsClashConfig.SOUND_COOLDOWN_MS.get()) {

                // Apply variation
                float variedPitch = pitch + (entity.m_217043_().m_188501_() *
                                           ConquerorsClashConfig.SOUND_PITCH_VARIATION.get().floatValue() * 2 -
                                           ConquerorsClashConfig.SOUND_PITCH_VARIATION.get().floatValue());

                // Use the UMP Remake Haki sound event
                SoundEvent soundEvent = umpremakeSoundEvents.CONQUERORS_HAKI_ACTIVATE.get();

                // Reduce volume for ambient effect
                float finalVolume = ConquerorsPlayerConfig.getAdjustedSoundVolume(
                    getPlayerFromEntity(entity), volume * 0.8f) *
                    ConquerorsClashConfig.SOUND_VOLUME_MULTIPLIER.get().floatValue() * 0.8f;

                // Play the sound
                entity.m_9236_().m_5594_(null, entity.m_20183_(), soundEvent,
                                      SoundSource.HOSTILE, finalVolume, variedPitch);
                // The timestamp is written only after the sound plays, so calls skipped by the
                // cooldown do not extend it.
                lastSoundTime.put(entityId, currentTime);
            }

        } catch (Exception e) {
            // Ignore sound errors
        }
    }

    // Play clash sound at position
    private static void playClashSound(ServerLevel level, Vec3 position, String soundType,
                                      float volume, float pitch) {
        // Maps a short string key to a vanilla sound event and plays it at a position at 80%
        // volume. Unknown keys fall back to the clash_impact sound, and errors, including a null
        // position, are swallowed.
        if (level == null) return;

        try {
            SoundEvent soundEvent;
            // The five keys used in this class each choose one event, and the default repeats the
            // first.
            switch (soundType) {
                case "clash_impact":
                    soundEvent = SoundEvents.f_12089_;
                    break;
                case "clash_thunder":
                    soundEvent = SoundEvents.f_12090_;
                    break;
                case "clash_explosion":
                    soundEvent = SoundEvents.f_11913_;
                    break;
                case "clash_rumble":
                    soundEvent = SoundEvents.f_11880_;
                    break;
                case "clash_power":
                    soundEvent = SoundEvents.f_11739_;
                    break;
                default:
                    soundEvent = SoundEvents.f_12089_;
                    break;
            }

            // Every clash sound is scaled to 80%, so a requested 3.0 plays at 2.4.
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                          soundEvent, SoundSource.HOSTILE, volume * 0.8f, pitch);

        } catch (Exception e) {
            // Ignore sound errors
        }
    }

    // Spawn pre-fight stance particles — skipped entirely when a player has disabled visuals
    private static void spawnPreFightHakiEffects(ServerLevel level, LivingEntity entity, ConquerorsData data) {
        // Draws the stance ring around a wielder; count and radius grow with its Haki level.
        if (level == null || entity == null || data == null) return;

        try {
            // Check player preferences and bail out early
            if (!ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity))) {
                return;
            }

            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK == null) return;

            SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
            if (particle == null) return;

            // Each half is computed with integer division. With base 20, 4 per level and level 5,
            // that gives 10 + 10 = 20 particles before the player's density setting is applied.
            int baseCount = (ConquerorsClashConfig.PREFIGHT_BASE_PARTICLES.get() / 2) +
                          (data.hakiLevel * ConquerorsClashConfig.PREFIGHT_PARTICLES_PER_LEVEL.get() / 2);
            int particleCount = ConquerorsPlayerConfig.getAdjustedParticleCount(getPlayerFromEntity(entity), baseCount);

            for (int i = 0; i < particleCount; i++) {
                // Points are evenly spaced on the ring; a count of 0 skips the loop, so the angle
                // division is never reached.
                double angle = 2 * Math.PI * i / particleCount;
                double radius = (ConquerorsClashConfig.PREFIGHT_BASE_RADIUS.get() * 0.7f) +
                              (data.hakiLevel * ConquerorsClashConfig.PREFIGHT_RADIUS_PER_LEVEL.get() * 0.7f);

                level.m_8767_(particle,
                    entity.m_20185_() + Math.cos(angle) * radius,
                    entity.m_20186_() + 1 + Math.random() * 1.5,
                    entity.m_20189_() + Math.sin(angle) * radius,
                    1, 0, 0.15, 0, 0.06);
            }
        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Spawn clash initiation effects — skipped entirely when a player has disabled visuals
    private static void spawnClashInitiationEffects(ServerLevel level, ClashData clash, LivingEntity entity1, LivingEntity entity2) {
        // Check player preferences for both entities
        if (entity1 != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity1))) {
            // As with the other clash effects, the burst is skipped only when both fighters have
            // visuals disabled.
            if (entity2 != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity2))) {
                return; // Both players disabled effects
            }
        }

        try {
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK == null) return;

            SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
            if (particle == null) return;

            Vec3 center = clash.clashCenter;

            // Apply player preferences
            float avgMultiplier = 0.6f;
            // Same combination rule as the rings, with 0.6: settings of 1.0 give 0.216, root ≈
            // 0.465.
            int count = 0;
            if (entity1 != null) {
                avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(entity1)) * 0.6f;
                count++;
            }
            if (entity2 != null) {
                avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(entity2)) * 0.6f;
                count++;
            }
            if (count > 1) avgMultiplier = (float) Math.sqrt(avgMultiplier);

            // Explosive particles
            int baseExplosionParticles = ConquerorsClashConfig.BASE_EXPLOSION_PARTICLES.get() / 2 +
                                        (clash.totalLevel * ConquerorsClashConfig.PARTICLES_PER_LEVEL.get() / 2);
            // Half the configured base plus half the per-level share, capped at half of
            // MAX_EXPLOSION_PARTICLES.
            baseExplosionParticles = Math.min(baseExplosionParticles, ConquerorsClashConfig.MAX_EXPLOSION_PARTICLES.get() / 2);
            int explosionParticles = Math.max(1, (int)(baseExplosionParticles * avgMultiplier));

            for (int i = 0; i < explosionParticles; i++) {
                double angle = 2 * Math.PI * i / explosionParticles;
                double speed = 1.5 + (clash.totalLevel * ConquerorsClashConfig.INTENSITY_PER_LEVEL.get() * 0.7f);
                // The per-point spawn count grows by one for every 7 of totalLevel, so 14 gives 3.
                int multiParticle = 1 + (clash.totalLevel / 7);

                level.m_8767_(particle,
                    center.f_82479_, center.f_82480_ + 1.5, center.f_82481_,
                    multiParticle,
                    Math.cos(angle) * speed * 0.8f,
                    Math.random() * 1.2,
                    Math.sin(angle) * speed * 0.8f,
                    0.2);
            }

        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Continuous clash effects — skipped entirely when a player has disabled visuals
    private static void spawnClashContinuousEffects(ServerLevel level, ClashData clash, LivingEntity entity1, LivingEntity entity2, double intensity) {
        // Check player preferences for both entities
        if (entity1 != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity1))) {
            // Skipped only when both fighters have visuals disabled.
            if (entity2 != null && !ConquerorsPlayerConfig.areVisualEffectsEnabled(getPlayerFromEntity(entity2))) {
                return; // Both players disabled effects
            }
        }

        try {
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK == null) return;

            SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
            if (particle == null) return;

            Vec3 center = clash.clashCenter;

            // Apply player preferences
            float avgMultiplier = 0.5f;
            // Same rule with 0.5: settings of 1.0 give 0.125, root ≈ 0.354.
            int count = 0;
            if (entity1 != null) {
                avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(entity1)) * 0.5f;
                count++;
            }
            if (entity2 != null) {
                avgMultiplier *= ConquerorsPlayerConfig.getParticleMultiplier(getPlayerFromEntity(entity2)) * 0.5f;
                count++;
            }
            if (count > 1) avgMultiplier = (float) Math.sqrt(avgMultiplier);

            // Central clash particles
            int baseCenterParticles = (int)(ConquerorsClashConfig.BASE_CENTER_PARTICLES.get() * intensity * 0.6f);
            // The count scales with intensity before the preference multiplier, and the loop uses
            // half of it; the offsets also widen with intensity, so stronger clashes spread wider.
            int centerParticles = Math.max(1, (int)(baseCenterParticles * avgMultiplier));

            for (int i = 0; i < centerParticles / 2; i++) {
                double offsetX = (Math.random() - 0.5) * 4 * intensity;
                double offsetZ = (Math.random() - 0.5) * 4 * intensity;
                double offsetY = Math.random() * 3 * intensity;

                level.m_8767_(particle,
                    center.f_82479_ + offsetX, center.f_82480_ + offsetY, center.f_82481_ + offsetZ,
                    (int)(1 * intensity), 0, 0, 0, 0.08 * intensity);
            }

        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Power struggle wave effects: two flat rings around the clash center
    private static void spawnPowerStruggleWave(ServerLevel level, ClashData clash, double intensity) {
        // Two flat rings at the current shockwave radius and 1.5 blocks inside it; the inner ring
        // is skipped once its radius drops below 1.
        if (level == null || clash == null) return;

        try {
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK == null) return;

            SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
            if (particle == null) return;

            Vec3 center = clash.clashCenter;
            double radius = clash.shockwaveRadius;

            int baseRingParticles = (int)(radius * ConquerorsClashConfig.BASE_RING_PARTICLES.get() * intensity * 0.6f);
            // The count is capped at half of MAX_RING_PARTICLES, and each ring uses a quarter of
            // it; a quarter of 0 skips the loop and its angle division.
            baseRingParticles = Math.min(baseRingParticles, ConquerorsClashConfig.MAX_RING_PARTICLES.get() / 2);
            int ringParticles = baseRingParticles;

            for (int ring = 0; ring < 2; ring++) {
                double ringRadius  = radius - (ring * 1.5);
                if (ringRadius < 1) continue;

                for (int i = 0; i < ringParticles / 4; i++) {
                    double angle = 2 * Math.PI * i / (ringParticles / 4);

                    level.m_8767_(particle,
                        center.f_82479_ + Math.cos(angle) * ringRadius,
                        center.f_82480_ + 0.5 + (ring * 0.2),
                        center.f_82481_ + Math.sin(angle) * ringRadius,
                        1, 0, 0.2, 0, 0.06 * intensity);
                }
            }

        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Intensity spike effects
    private static void spawnIntensitySpike(ServerLevel level, ClashData clash, double intensity) {
        // A pillar of half the configured height, one layer per block, with each layer's radius
        // growing 0.2 from 1.5 and half the per-layer count used.
        if (level == null || clash == null) return;

        try {
            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK == null) return;

            SimpleParticleType particle = MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
            if (particle == null) return;

            Vec3 center          = clash.clashCenter;
            // Configured pillar height is halved
            int pillarHeight     = ConquerorsClashConfig.PILLAR_HEIGHT.get() / 2;
            int particlesPerLayer = (int)(ConquerorsClashConfig.PARTICLES_PER_LAYER.get() * intensity * 0.6f);

            for (int height = 0; height < pillarHeight; height++) {
                double y = center.f_82480_ + (height * 1.0);
                double layerRadius = 1.5 + (height * 0.2);

                for (int i = 0; i < particlesPerLayer / 2; i++) {
                    double angle = 2 * Math.PI * i / (particlesPerLayer / 2);

                    level.m_8767_(particle,
                        center.f_82479_ + Math.cos(angle) * layerRadius,
                        y,
                        center.f_82481_ + Math.sin(angle) * layerRadius,
                        2, 0, 0.15, 0, 0.1 * intensity);
                }
            }

        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Pulsing circle around the clash center
    private static void spawnClashContinuousCircleEffects(ServerLevel level, ClashData clash, LivingEntity entity1,
                                                          LivingEntity entity2, double intensity) {
        // The radius pulses with sin(clashTicks × 0.08), a period of about 79 ticks, and the
        // height with sin(clashTicks × 0.04), about 157 ticks; both are scaled by intensity.
        if (level == null || clash == null) return;
        try {
            Vec3 center = clash.clashCenter;
            double pulseRadius = ConquerorsClashConfig.CIRCLE_BASE_RADIUS.get() * 0.8f +
                                 Math.sin(clash.clashTicks * 0.08) * ConquerorsClashConfig.CIRCLE_RADIUS_PER_LAYER.get() * 0.8f;
            double pulseHeight = 0.8 +
                                 Math.sin(clash.clashTicks * 0.04) * ConquerorsClashConfig.CIRCLE_HEIGHT_PER_LAYER.get() * 0.8f;
            ParticleGeneratorCircleProcedure.execute(level,
                ConquerorsClashConfig.CIRCLE_CONTINUOUS_BASE_PARTICLES.get() / 2 + (int)(clash.totalLevel * 1.5 * intensity), 0,
                pulseRadius * intensity * 0.8f, pulseRadius * intensity * 0.8f,
                0.15 * intensity,
                center.f_82479_, center.f_82479_,
                center.f_82480_ + pulseHeight, center.f_82480_ + pulseHeight,
                0, center.f_82481_, center.f_82481_,
                "minepiece:particle_thunder_black"
            );
        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Stacked circle wave at the current shockwave radius
    private static void spawnPowerStruggleCircleWave(ServerLevel level, ClashData clash, double intensity) {
        // Three stacked circles 0.6 blocks apart at half the shockwave radius times intensity.
        if (level == null || clash == null) return;
        try {
            Vec3 center = clash.clashCenter;
            double radius = clash.shockwaveRadius;
            for (int height = 0; height < 3; height++) {
                double yPos = center.f_82480_ + (height * 0.6);
                ParticleGeneratorCircleProcedure.execute(level,
                    ConquerorsClashConfig.CIRCLE_WAVE_BASE_PARTICLES.get() / 2 + (int)(intensity * 7), 90,
                    radius * 0.5 * intensity, radius * 0.5 * intensity,
                    0.1 * intensity,
                    center.f_82479_, center.f_82479_,
                    yPos, yPos,
                    0, center.f_82481_, center.f_82481_,
                    "minepiece:particle_thunder_black"
                );
            }
        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Send a clash VFX snapshot to all clients in range
    private static void broadcastClashVFX(ServerLevel level, ClashData clash,
                                          LivingEntity entity1, LivingEntity entity2,
                                          double totalIntensity,
                                          HakiClashSyncPacket.Kind kind,
                                          int currentTick) {
        // Does nothing while the client VFX system is disabled, which keeps its packets exclusive
        // with the server-side particles.
        if (!HakiClashVFXConfig.ENABLED.get()) return;
        if (level == null || clash == null || entity1 == null || entity2 == null) return;
        if (entity1.m_20148_() == null || entity2.m_20148_() == null) return;

        try {
            // Clamp intensity to the [0.4, 4.0] range
            float intensity = (float) Mth.m_14008_(totalIntensity, 0.4, 4.0);
            // Positive when entity1 has more clash power; it is recomputed from live values on
            // every send.
            float powerDelta = (float) (getTotalClashPower(entity1) - getTotalClashPower(entity2));

            HakiClashSyncPacket packet = new HakiClashSyncPacket(
                kind,
                entity1.m_20148_(),
                entity2.m_20148_(),
                clash.totalLevel,
                intensity,
                clash.startedAtMs,
                currentTick,
                clash.shockwaveRadius,
                powerDelta
            );

            // Send to every player near the fight
            double radius = ConquerorsClashConfig.CLASH_IMPACT_RADIUS.get();
            // Only players within CLASH_IMPACT_RADIUS of the clash center in this level receive
            // the snapshot.
            PacketHandler.sendToAllNear(
                packet,
                clash.clashCenter.f_82479_,
                clash.clashCenter.f_82480_,
                clash.clashCenter.f_82481_,
                radius,
                level,
                null
            );
        } catch (Exception ignored) {
            // Never let networking errors break the clash itself
        }
    }

    // Intensity spike circle effects
    private static void spawnIntensitySpikeCircleEffects(ServerLevel level, ClashData clash, double intensity) {
        // One ring whose count, radius and thickness all scale linearly with intensity; intensity
        // 1.5 gives 70 particles at radius 9.
        if (level == null || clash == null) return;
        try {
            Vec3 center = clash.clashCenter;
            ParticleGeneratorCircleProcedure.execute(level,
                40 + (int)(intensity * 20), 0,
                6.0 * intensity, 6.0 * intensity,
                0.3 * intensity,
                center.f_82479_, center.f_82479_,
                center.f_82480_, center.f_82480_,
                0, center.f_82481_, center.f_82481_,
                "minepiece:particle_thunder_black"
            );
        } catch (Exception e) {
            // Ignore errors
        }
    }

    // Broadcast message to players within 50 blocks of the world spawn
    private static void broadcastMessage(ServerLevel level, LivingEntity e1, LivingEntity e2, String message) {
        // Sends to every player within a 50-block cube around the level's m_220360_ position. The
        // two entity parameters are not read, and unlike broadcastAreaMessage the per-player
        // message setting is not checked.
        if (level == null) return;

        try {
            AABB area = new AABB(level.m_220360_()).m_82400_(50.0);
            for (Entity entity : level.m_45933_(null, area)) {
                if (entity instanceof Player player) {
                    player.m_5661_(Component.m_237113_(message), false);
                }
            }
        } catch (Exception e) {
            // Ignore errors
        }
    }

    @SubscribeEvent
    public static void onTargetChange(LivingChangeTargetEvent event) {
        // Only the rework rule is checked here, not the clash rule. The handler returns when
        // m_5776_ reports true for the entity's level, and starts a stance rather than a clash.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;

        try {
            LivingEntity entity = event.getEntity();
            LivingEntity newTarget = event.getNewTarget();
            if (entity.m_9236_().m_5776_()) {
                return;
            }

            // A cleared target (null) or a dead participant ends handling.
            if (newTarget == null || !entity.m_6084_() || !newTarget.m_6084_()) {
                return;
            }

            // Check if entity has Haki
            if (!hasConquerorsHaki(entity)) {
                return;
            }

            // Both must be in combat
            if (!isInCombat(entity) || !isInCombat(newTarget)) {
                return;
            }

            // Check if target is in range
            double distance = entity.m_20270_(newTarget);
            // Range grows with level: base × (0.5 + level/20), so level 10 keeps the base and
            // level 20 gets 1.5 times it. With base 16 and level 6 the range is 12.8; the target
            // must also be farther than 5 blocks.
            double detectionRange = ConquerorsClashConfig.CLASH_DETECTION_RANGE.get() *
                                   (0.5 + (double)getConquerorsLevel(entity) / 20.0);

            if (distance < detectionRange && distance > 5.0) {
                // Neither may already be in a clash
                if (!activeClashes.containsKey(entity.m_20148_()) &&
                    !activeClashes.containsKey(newTarget.m_20148_())) {

                    ConquerorsData data = getData(entity);
                    Long lastClash = lastClashTime.get(entity.m_20148_());
                    long currentTime = System.currentTimeMillis();

                    // The cooldown here passes at exactly CLASH_COOLDOWN_MS (>=), while
                    // updateConquerorsUser needs strictly more than it.
                    if ((lastClash == null ||
                         currentTime - lastClash >= ConquerorsClashConfig.CLASH_COOLDOWN_MS.get()) &&
                        !data.preFightStance) {

                        // Start pre-fight stance
                        data.preFightStance = true;
                        data.preFightTicks = 0;
                        data.currentTarget = newTarget.m_20148_();

                        // Slow movement down
                        entity.m_20256_(entity.m_20184_().m_82490_(0.3));
                        // Unlike the stance start in updateConquerorsUser, this keeps 30% of
                        // velocity and also clears the mob's target with m_6710_(null).
                        if (entity instanceof Mob mob) {
                            mob.m_21573_().m_26573_();
                            mob.m_6710_(null);
                        }

                        // Auditory feedback on the Haki user
                        playSoundWithCooldown(entity, "activate", 1.5f, 0.7f);
                    }
                }
            }

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error in target change: " + e.getMessage());
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only the dying entity's own entries are dropped. Its opponent's activeClashes key stays,
        // and the clash loop later finds a dead or missing fighter and resolves the clash.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;

        try {
            UUID id = event.getEntity().m_20148_();

            // Clear clash mode state
            ConquerorsClashAgroFixHandler.markEntityLeavingClashMode(event.getEntity());

            // Clean up all references
            conquerorsUsers.remove(id);
            activeClashes.remove(id);
            lastClashTime.remove(id);
            processingClashes.remove(id);
            lastSoundTime.remove(id);
            lastCombatTime.remove(id);
            // The target set is emptied before its map entry is removed.
            Set<UUID> affected = conquerorsResistanceMemory.get(id);
            if (affected != null) {
                affected.clear();
            }
            conquerorsResistanceMemory.remove(id);

        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error in death event: " + e.getMessage());
        }
    }
}
