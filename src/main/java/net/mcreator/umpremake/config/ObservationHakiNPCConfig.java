/*
 * Defines the tunable numbers, flags and ranges for an NPC dodge, counter and future-sight system
 * as one Forge configuration spec, grouped into nested named sections. A static initializer hands
 * the package-private constructor to ForgeConfigSpec.Builder.configure. That call runs the
 * constructor once to define every entry and then builds the spec, so CONFIG_SPEC and INSTANCE
 * come from the same builder and share the same value handles. The constructor walks the sections
 * in a fixed order: it opens each with push, closes it with pop, and keeps all of them inside one
 * outer section. Other code reads settings through INSTANCE's fields, and those handles carry file
 * values only once Forge has loaded CONFIG_SPEC.
 */
package net.mcreator.umpremake.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;

import org.apache.commons.lang3.tuple.Pair;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ObservationHakiNPCConfig {
    
    /**
     * The built spec records every section, key, default and range defined in the constructor. It
     * is the object a loaded config file is checked and corrected against, and it is tied to the
     * same handles INSTANCE exposes.
     */
    public static final ForgeConfigSpec CONFIG_SPEC;
    /**
     * The one configured object whose final fields hold the value handles. Building another
     * instance with a fresh builder would create handles that are not attached to CONFIG_SPEC.
     */
    public static final ObservationHakiNPCConfig INSTANCE;
    
    static {
        // configure first calls the constructor with this builder and only then builds the spec.
        // As a result, every entry exists before the spec is created, and the returned pair holds
        // the object on the left and the spec on the right.
        final Pair<ObservationHakiNPCConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
                .configure(ObservationHakiNPCConfig::new);
        // Java requires both static finals to be assigned in this block, and this happens exactly
        // once when the class initializes. Taking the right side gives the spec and the left side
        // gives the configured instance.
        CONFIG_SPEC = specPair.getRight();
        INSTANCE = specPair.getLeft();
    }
    
    // Core observation haki level requirements
    public final ForgeConfigSpec.IntValue MIN_OBSERVATION_LEVEL;
    /**
     * Each field's handle type must match the builder overload the constructor calls. Int literals
     * give IntValue, long literals with an L suffix give LongValue, double literals give
     * DoubleValue, and define with a boolean default gives BooleanValue.
     */
    public final ForgeConfigSpec.IntValue OBSERVATION_LEVEL_OFFSET;
    
    // Stamina system
    public final ForgeConfigSpec.DoubleValue MAX_STAMINA;
    /**
     * The stamina entries are ranged independently of each other. Nothing here ties the per-dodge
     * drain or the minimum-to-dodge value (both allowed up to 100.0) to MAX_STAMINA, which may be
     * set as low as 10.0.
     */
    public final ForgeConfigSpec.DoubleValue STAMINA_DRAIN_PER_DODGE;
    public final ForgeConfigSpec.DoubleValue STAMINA_REGEN_PER_TICK;
    public final ForgeConfigSpec.DoubleValue MIN_STAMINA_TO_DODGE;
    public final ForgeConfigSpec.DoubleValue FUTURE_SIGHT_STAMINA_MULTIPLIER;
    
    // Cooldown settings (in milliseconds)
    public final ForgeConfigSpec.LongValue BASE_DODGE_COOLDOWN_MS;
    /**
     * These three handles are LongValue millisecond counts. Their defaults of 1000, 3000 and 15000
     * correspond to one, three and fifteen seconds.
     */
    public final ForgeConfigSpec.LongValue PERFECT_DODGE_COOLDOWN_MS;
    public final ForgeConfigSpec.LongValue FUTURE_SIGHT_COOLDOWN_MS;
    
    // Dodge chain mechanics
    public final ForgeConfigSpec.IntValue MAX_DODGE_CHAIN;
    /**
     * The reset window is in milliseconds and ranges from 500 to 30000, which is half a second to
     * thirty seconds. It sits beside an IntValue chain cap and two DoubleValue multipliers in the
     * same file section.
     */
    public final ForgeConfigSpec.LongValue DODGE_CHAIN_RESET_MS;
    public final ForgeConfigSpec.DoubleValue CHAIN_MULTIPLIER_PER_DODGE;
    public final ForgeConfigSpec.DoubleValue MAX_CHAIN_MULTIPLIER;
    
    // Mutual prediction system
    public final ForgeConfigSpec.IntValue PREDICTION_LEVEL_THRESHOLD;
    /**
     * The two level entries are whole-number IntValues, while the four chance and advantage
     * entries are DoubleValue fractions. The per-level advantages are capped at 0.5 and the base
     * values at 1.0.
     */
    public final ForgeConfigSpec.IntValue PERFECT_COUNTER_LEVEL_DIFFERENCE;
    public final ForgeConfigSpec.DoubleValue BASE_PREDICTED_DODGE_MULTIPLIER;
    public final ForgeConfigSpec.DoubleValue PREDICTED_ADVANTAGE_PER_LEVEL;
    public final ForgeConfigSpec.DoubleValue BASE_PREDICTED_FUTURE_SIGHT_MULTIPLIER;
    public final ForgeConfigSpec.DoubleValue PREDICTED_FUTURE_SIGHT_ADVANTAGE_PER_LEVEL;
    
    // Dodge tier configurations
    // Tier 1: Awakened (Level 4-5)
    public final ForgeConfigSpec.IntValue AWAKENED_MIN_LEVEL;
    /**
     * Each tier section repeats the same six entries with its own defaults. Master adds an
     * ambient-particle flag, and Ultimate adds both that flag and an extra counter multiplier
     * bonus, for eight entries.
     */
    public final ForgeConfigSpec.DoubleValue AWAKENED_DODGE_CHANCE;
    public final ForgeConfigSpec.DoubleValue AWAKENED_DODGE_DISTANCE;
    public final ForgeConfigSpec.LongValue AWAKENED_COOLDOWN_REDUCTION;
    public final ForgeConfigSpec.DoubleValue AWAKENED_COUNTER_CHANCE_BASE;
    public final ForgeConfigSpec.DoubleValue AWAKENED_COUNTER_DAMAGE_MULTIPLIER;
    
    // Tier 2: Advanced (Level 6-7)
    public final ForgeConfigSpec.IntValue ADVANCED_MIN_LEVEL;
    public final ForgeConfigSpec.DoubleValue ADVANCED_DODGE_CHANCE;
    public final ForgeConfigSpec.DoubleValue ADVANCED_DODGE_DISTANCE;
    public final ForgeConfigSpec.LongValue ADVANCED_COOLDOWN_REDUCTION;
    public final ForgeConfigSpec.DoubleValue ADVANCED_COUNTER_CHANCE_BASE;
    public final ForgeConfigSpec.DoubleValue ADVANCED_COUNTER_DAMAGE_MULTIPLIER;
    
    // Tier 3: Master (Level 8-9)
    public final ForgeConfigSpec.IntValue MASTER_MIN_LEVEL;
    public final ForgeConfigSpec.DoubleValue MASTER_DODGE_CHANCE;
    public final ForgeConfigSpec.DoubleValue MASTER_DODGE_DISTANCE;
    public final ForgeConfigSpec.LongValue MASTER_COOLDOWN_REDUCTION;
    public final ForgeConfigSpec.DoubleValue MASTER_COUNTER_CHANCE_BASE;
    public final ForgeConfigSpec.DoubleValue MASTER_COUNTER_DAMAGE_MULTIPLIER;
    public final ForgeConfigSpec.BooleanValue MASTER_HAS_AMBIENT_PARTICLES;
    
    // Tier 4: Ultimate (Level 10+)
    public final ForgeConfigSpec.IntValue ULTIMATE_MIN_LEVEL;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_DODGE_CHANCE;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_DODGE_DISTANCE;
    public final ForgeConfigSpec.LongValue ULTIMATE_COOLDOWN_REDUCTION;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_COUNTER_CHANCE_BASE;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_COUNTER_DAMAGE_MULTIPLIER;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_COUNTER_MULTIPLIER_BONUS;
    public final ForgeConfigSpec.BooleanValue ULTIMATE_HAS_AMBIENT_PARTICLES;
    
    // Future Sight settings
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_MIN_LEVEL;
    public final ForgeConfigSpec.DoubleValue FUTURE_SIGHT_BASE_CHANCE;
    public final ForgeConfigSpec.DoubleValue FUTURE_SIGHT_DODGE_DISTANCE_MULTIPLIER;
    /**
     * Frame counts, durations and tracking lengths in this group are IntValues. The chance and
     * multipliers are DoubleValues defined in the same Future Sight section.
     */
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_INVUL_FRAMES;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_PREDICTED_INVUL_FRAMES;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_DURATION_TICKS;
    public final ForgeConfigSpec.DoubleValue FUTURE_SIGHT_INSTANT_COUNTER_MULTIPLIER;
    
    // Teleport dodge settings
    public final ForgeConfigSpec.DoubleValue TELEPORT_DISTANCE_THRESHOLD;
    /**
     * All three teleport entries are DoubleValue distances. The threshold may range from 1.0 to
     * 50.0, and each offset from 0.5 to 20.0.
     */
    public final ForgeConfigSpec.DoubleValue TELEPORT_BEHIND_DISTANCE;
    public final ForgeConfigSpec.DoubleValue TELEPORT_SIDE_DISTANCE;
    
    // Sidestep dodge settings
    public final ForgeConfigSpec.DoubleValue SIDESTEP_DISTANCE_MULTIPLIER;
    public final ForgeConfigSpec.DoubleValue SIDESTEP_VERTICAL_BOOST;
    public final ForgeConfigSpec.DoubleValue SIDESTEP_VELOCITY_MULTIPLIER;
    
    // Invulnerability frames
    public final ForgeConfigSpec.IntValue BASE_INVUL_FRAMES;
    /**
     * The base and predicted frame counts have a floor of 1. The per-chain and bonus counts may be
     * set to 0, which makes them add nothing.
     */
    public final ForgeConfigSpec.IntValue INVUL_FRAMES_PER_CHAIN;
    public final ForgeConfigSpec.IntValue PERFECT_DODGE_INVUL_BONUS;
    public final ForgeConfigSpec.IntValue ULTIMATE_TIER_INVUL_BONUS;
    public final ForgeConfigSpec.IntValue PREDICTED_INVUL_FRAMES;
    
    // Perfect dodge settings
    public final ForgeConfigSpec.DoubleValue PERFECT_DODGE_SIMILARITY_THRESHOLD;
    /**
     * The similarity threshold is a fraction from 0.0 to 1.0. The minimum chain is a whole number
     * from 1 to 10.
     */
    public final ForgeConfigSpec.IntValue PERFECT_DODGE_MIN_CHAIN;
    public final ForgeConfigSpec.DoubleValue PERFECT_DODGE_COUNTER_MULTIPLIER;
    
    // Counter attack settings
    public final ForgeConfigSpec.DoubleValue COUNTER_BASE_CHANCE;
    /**
     * Chances and per-chain increments are fractions from 0.0 to 1.0. The damage multipliers start
     * at 1.0, and the per-chain damage step may go up to 2.0.
     */
    public final ForgeConfigSpec.DoubleValue COUNTER_CHANCE_PER_CHAIN;
    public final ForgeConfigSpec.DoubleValue COUNTER_PREDICTED_MULTIPLIER;
    public final ForgeConfigSpec.DoubleValue COUNTER_BASE_DAMAGE_MULTIPLIER;
    public final ForgeConfigSpec.DoubleValue COUNTER_DAMAGE_PER_CHAIN;
    public final ForgeConfigSpec.IntValue COUNTER_DURATION_TICKS;
    public final ForgeConfigSpec.IntValue PERFECT_COUNTER_DURATION_TICKS;
    public final ForgeConfigSpec.IntValue COUNTER_STRENGTH_AMPLIFIER;
    public final ForgeConfigSpec.IntValue COUNTER_SPEED_AMPLIFIER;
    
    // Master/Future Sight counter buff amplifiers
    public final ForgeConfigSpec.IntValue MASTER_COUNTER_STRENGTH_AMPLIFIER;
    /**
     * Although these fields sit under their own Java heading, the constructor defines them inside
     * the Counter Attack Settings section. Their file paths therefore live there, not in a
     * separate section.
     */
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_COUNTER_STRENGTH_AMPLIFIER;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_COUNTER_DURATION_TICKS;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_COUNTER_SPEED_AMPLIFIER;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_COUNTER_RESISTANCE_AMPLIFIER;
    
    // Particle effect intensities
    public final ForgeConfigSpec.IntValue DODGE_SMOKE_PARTICLES;
    /**
     * Particle counts accept 0. The ambient interval is the exception, with a floor of 1 tick.
     */
    public final ForgeConfigSpec.IntValue DODGE_LIGHTNING_PARTICLES;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_FLASH_PARTICLES;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_SMOKE_PARTICLES;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_LIGHTNING_PARTICLES;
    public final ForgeConfigSpec.IntValue AMBIENT_PARTICLE_INTERVAL;
    public final ForgeConfigSpec.IntValue FUTURE_SIGHT_TRACKING_PARTICLES;
    public final ForgeConfigSpec.IntValue COUNTERED_EFFECT_PARTICLES;
    
    // Sound settings
    public final ForgeConfigSpec.DoubleValue DODGE_SOUND_VOLUME;
    /**
     * Volumes range from 0.0 to 10.0 and pitches from 0.1 to 2.0, all as DoubleValues.
     */
    public final ForgeConfigSpec.DoubleValue DODGE_SOUND_PITCH;
    public final ForgeConfigSpec.DoubleValue FUTURE_SIGHT_SOUND_VOLUME;
    public final ForgeConfigSpec.DoubleValue FUTURE_SIGHT_SOUND_PITCH;
    
    // Cleanup settings
    public final ForgeConfigSpec.IntValue CLEANUP_INTERVAL_TICKS;
    
    // Afterimage settings
    public final ForgeConfigSpec.BooleanValue AFTERIMAGE_ENABLED;
    
    /**
     * Called only through configure in the static initializer, with a fresh builder. Each define
     * call records an entry at the current section path and returns the handle stored in the
     * matching final field. Java requires every final field to be assigned here, so a new field
     * needs its own define call in this constructor.
     */
    ObservationHakiNPCConfig(final ForgeConfigSpec.Builder builder) {
        // Outermost section, closed by the last pop in the constructor. A key's full path is this
        // name, then the inner section name, then the key, for example Observation Haki NPC
        // Configuration, Core Settings, minObservationLevel.
        builder.push("Observation Haki NPC Configuration");
        
        // Core Settings
        builder.push("Core Settings");
        // defineInRange takes a key, a default, a minimum and a maximum. When Forge corrects the
        // file, a stored value outside that range is replaced by the default, so a file value of
        // 25 here comes back as 4. The "(default: 4)" text is a separate literal and must be
        // edited along with the default.
        MIN_OBSERVATION_LEVEL = builder
                .comment("Minimum Observation Haki level required to activate (default: 4)")
                .defineInRange("minObservationLevel", 4, 1, 20);
        // The lower bound is 0 here, unlike most level entries, which start at 1.
        OBSERVATION_LEVEL_OFFSET = builder
                .comment("Offset added to effect amplifier to get level (default: 3)")
                .defineInRange("observationLevelOffset", 3, 0, 10);
        // Each pop closes the section opened by the nearest push. Dropping one would nest every
        // later section inside this one and change all their file paths.
        builder.pop();
        
        // Stamina System
        builder.push("Stamina System");
        // Double literals such as 100.0 select the DoubleValue overload. Writing 100 instead would
        // select the int overload, and the result could no longer be assigned to a DoubleValue
        // field.
        MAX_STAMINA = builder
                .comment("Maximum stamina for NPCs (default: 100.0)")
                .defineInRange("maxStamina", 100.0, 10.0, 1000.0);
        STAMINA_DRAIN_PER_DODGE = builder
                .comment("Stamina cost per dodge (default: 20.0)")
                .defineInRange("staminaDrainPerDodge", 20.0, 1.0, 100.0);
        STAMINA_REGEN_PER_TICK = builder
                .comment("Stamina regeneration per tick (default: 0.3)")
                .defineInRange("staminaRegenPerTick", 0.3, 0.01, 10.0);
        MIN_STAMINA_TO_DODGE = builder
                .comment("Minimum stamina required to dodge (default: 15.0)")
                .defineInRange("minStaminaToDodge", 15.0, 1.0, 100.0);
        // The multiplier's floor is 1.0, so a file value of 0.5 falls outside the range and is
        // corrected to the default 2.0.
        FUTURE_SIGHT_STAMINA_MULTIPLIER = builder
                .comment("Future Sight stamina cost multiplier (default: 2.0)")
                .defineInRange("futureSightStaminaMultiplier", 2.0, 1.0, 10.0);
        builder.pop();
        
        // Cooldown Settings
        builder.push("Cooldown Settings");
        // The L suffixes select the long overload, which returns a LongValue. Without them all
        // four arguments are ints, and the result could not be assigned to a LongValue field.
        BASE_DODGE_COOLDOWN_MS = builder
                .comment("Base dodge cooldown in milliseconds (default: 1000)")
                .defineInRange("baseDodgeCooldownMs", 1000L, 100L, 10000L);
        PERFECT_DODGE_COOLDOWN_MS = builder
                .comment("Perfect dodge cooldown in milliseconds (default: 3000)")
                .defineInRange("perfectDodgeCooldownMs", 3000L, 500L, 30000L);
        // The range 1000 to 60000 allows a Future Sight cooldown of one second to one minute.
        FUTURE_SIGHT_COOLDOWN_MS = builder
                .comment("Future Sight cooldown in milliseconds (default: 15000)")
                .defineInRange("futureSightCooldownMs", 15000L, 1000L, 60000L);
        builder.pop();
        
        // Dodge Chain Settings
        builder.push("Chain Dodge Settings");
        // The file section is named by this push string, not by the Java comment above it.
        // Renaming the string moves every key below to a new path, so values saved under the old
        // name are not read and the defaults apply instead.
        MAX_DODGE_CHAIN = builder
                .comment("Maximum consecutive dodges before lockout (default: 4)")
                .defineInRange("maxDodgeChain", 4, 1, 20);
        DODGE_CHAIN_RESET_MS = builder
                .comment("Time before dodge chain resets in milliseconds (default: 3000)")
                .defineInRange("dodgeChainResetMs", 3000L, 500L, 30000L);
        // A value of 0.0 is in range, so this step can be set to contribute nothing.
        CHAIN_MULTIPLIER_PER_DODGE = builder
                .comment("Dodge effectiveness multiplier per chain (default: 0.1)")
                .defineInRange("chainMultiplierPerDodge", 0.1, 0.0, 1.0);
        // The floor of 1.0 keeps this cap at or above one. The default is 1.5 and the maximum is
        // 5.0.
        MAX_CHAIN_MULTIPLIER = builder
                .comment("Maximum chain multiplier (default: 1.5)")
                .defineInRange("maxChainMultiplier", 1.5, 1.0, 5.0);
        builder.pop();
        
        // Mutual Prediction Settings
        builder.push("Mutual Prediction Settings");
        // The level threshold ranges from 1 to 20. The perfect-counter difference below ranges
        // from 0 to 10, so it can be 0 while the threshold cannot.
        PREDICTION_LEVEL_THRESHOLD = builder
                .comment("Level difference threshold for mutual prediction (default: 5)")
                .defineInRange("predictionLevelThreshold", 5, 1, 20);
        PERFECT_COUNTER_LEVEL_DIFFERENCE = builder
                .comment("Level difference for perfect counter (default: 2)")
                .defineInRange("perfectCounterLevelDifference", 2, 0, 10);
        // These two base entries are fractions from 0.0 to 1.0, and their per-level partners
        // further down are capped at 0.5.
        BASE_PREDICTED_DODGE_MULTIPLIER = builder
                .comment("Base dodge chance when predicted (default: 0.05)")
                .defineInRange("basePredictedDodgeMultiplier", 0.05, 0.0, 1.0);
        PREDICTED_ADVANTAGE_PER_LEVEL = builder
                .comment("Dodge advantage per level when predicted (default: 0.05)")
                .defineInRange("predictedAdvantagePerLevel", 0.05, 0.0, 0.5);
        BASE_PREDICTED_FUTURE_SIGHT_MULTIPLIER = builder
                .comment("Base Future Sight chance when predicted (default: 0.10)")
                .defineInRange("basePredictedFutureSightMultiplier", 0.10, 0.0, 1.0);
        PREDICTED_FUTURE_SIGHT_ADVANTAGE_PER_LEVEL = builder
                .comment("Future Sight advantage per level when predicted (default: 0.05)")
                .defineInRange("predictedFutureSightAdvantagePerLevel", 0.05, 0.0, 0.5);
        builder.pop();
        
        // Tier 1: Awakened
        builder.push("Tier: Awakened (Level 4-5)");
        // Section names may contain spaces, colons and parentheses, and they appear in the file as
        // quoted table names. The level range in the name is only a label; the threshold actually
        // stored is awakenedMinLevel, checked only against 1 to 20.
        AWAKENED_MIN_LEVEL = builder
                .comment("Minimum level for Awakened tier (default: 4)")
                .defineInRange("awakenedMinLevel", 4, 1, 20);
        AWAKENED_DODGE_CHANCE = builder
                .comment("Dodge chance for Awakened tier (default: 0.25)")
                .defineInRange("awakenedDodgeChance", 0.25, 0.0, 1.0);
        AWAKENED_DODGE_DISTANCE = builder
                .comment("Dodge distance for Awakened tier (default: 2.5)")
                .defineInRange("awakenedDodgeDistance", 2.5, 0.5, 20.0);
        // Reductions are LongValue milliseconds from 0 to 5000. The defaults fall by 100 per tier:
        // 800, 700, 600 and 500.
        AWAKENED_COOLDOWN_REDUCTION = builder
                .comment("Cooldown reduction in milliseconds for Awakened tier (default: 800)")
                .defineInRange("awakenedCooldownReduction", 800L, 0L, 5000L);
        AWAKENED_COUNTER_CHANCE_BASE = builder
                .comment("Base counter chance for Awakened tier (default: 0.20)")
                .defineInRange("awakenedCounterChanceBase", 0.20, 0.0, 1.0);
        AWAKENED_COUNTER_DAMAGE_MULTIPLIER = builder
                .comment("Counter damage multiplier for Awakened tier (default: 1.3)")
                .defineInRange("awakenedCounterDamageMultiplier", 1.3, 1.0, 10.0);
        builder.pop();
        
        // Tier 2: Advanced
        builder.push("Tier: Advanced (Level 6-7)");
        // Defaults for this tier are each one step above Awakened's: minimum level 6 instead of 4,
        // chance 0.35 instead of 0.25, and distance 3.5 instead of 2.5.
        ADVANCED_MIN_LEVEL = builder
                .comment("Minimum level for Advanced tier (default: 6)")
                .defineInRange("advancedMinLevel", 6, 1, 20);
        ADVANCED_DODGE_CHANCE = builder
                .comment("Dodge chance for Advanced tier (default: 0.35)")
                .defineInRange("advancedDodgeChance", 0.35, 0.0, 1.0);
        ADVANCED_DODGE_DISTANCE = builder
                .comment("Dodge distance for Advanced tier (default: 3.5)")
                .defineInRange("advancedDodgeDistance", 3.5, 0.5, 20.0);
        ADVANCED_COOLDOWN_REDUCTION = builder
                .comment("Cooldown reduction in milliseconds for Advanced tier (default: 700)")
                .defineInRange("advancedCooldownReduction", 700L, 0L, 5000L);
        ADVANCED_COUNTER_CHANCE_BASE = builder
                .comment("Base counter chance for Advanced tier (default: 0.25)")
                .defineInRange("advancedCounterChanceBase", 0.25, 0.0, 1.0);
        ADVANCED_COUNTER_DAMAGE_MULTIPLIER = builder
                .comment("Counter damage multiplier for Advanced tier (default: 1.5)")
                .defineInRange("advancedCounterDamageMultiplier", 1.5, 1.0, 10.0);
        builder.pop();
        
        // Tier 3: Master
        builder.push("Tier: Master (Level 8-9)");
        // Master uses the same six ranges as the lower tiers, with defaults of level 8, chance
        // 0.45 and distance 4.5.
        MASTER_MIN_LEVEL = builder
                .comment("Minimum level for Master tier (default: 8)")
                .defineInRange("masterMinLevel", 8, 1, 20);
        MASTER_DODGE_CHANCE = builder
                .comment("Dodge chance for Master tier (default: 0.45)")
                .defineInRange("masterDodgeChance", 0.45, 0.0, 1.0);
        MASTER_DODGE_DISTANCE = builder
                .comment("Dodge distance for Master tier (default: 4.5)")
                .defineInRange("masterDodgeDistance", 4.5, 0.5, 20.0);
        MASTER_COOLDOWN_REDUCTION = builder
                .comment("Cooldown reduction in milliseconds for Master tier (default: 600)")
                .defineInRange("masterCooldownReduction", 600L, 0L, 5000L);
        MASTER_COUNTER_CHANCE_BASE = builder
                .comment("Base counter chance for Master tier (default: 0.30)")
                .defineInRange("masterCounterChanceBase", 0.30, 0.0, 1.0);
        MASTER_COUNTER_DAMAGE_MULTIPLIER = builder
                .comment("Counter damage multiplier for Master tier (default: 1.7)")
                .defineInRange("masterCounterDamageMultiplier", 1.7, 1.0, 10.0);
        // define with a boolean default creates an entry with no range. A value in the file that
        // is not a boolean is corrected back to true.
        MASTER_HAS_AMBIENT_PARTICLES = builder
                .comment("Whether Master tier has ambient particles (default: true)")
                .define("masterHasAmbientParticles", true);
        builder.pop();
        
        // Tier 4: Ultimate
        builder.push("Tier: Ultimate (Level 10+)");
        // Like the other tier minimums, this value is bounded only by 1 to 20. Nothing here keeps
        // the four tier minimums in ascending order.
        ULTIMATE_MIN_LEVEL = builder
                .comment("Minimum level for Ultimate tier (default: 10)")
                .defineInRange("ultimateMinLevel", 10, 1, 20);
        ULTIMATE_DODGE_CHANCE = builder
                .comment("Dodge chance for Ultimate tier (default: 0.55)")
                .defineInRange("ultimateDodgeChance", 0.55, 0.0, 1.0);
        ULTIMATE_DODGE_DISTANCE = builder
                .comment("Dodge distance for Ultimate tier (default: 5.5)")
                .defineInRange("ultimateDodgeDistance", 5.5, 0.5, 20.0);
        ULTIMATE_COOLDOWN_REDUCTION = builder
                .comment("Cooldown reduction in milliseconds for Ultimate tier (default: 500)")
                .defineInRange("ultimateCooldownReduction", 500L, 0L, 5000L);
        ULTIMATE_COUNTER_CHANCE_BASE = builder
                .comment("Base counter chance for Ultimate tier (default: 0.35)")
                .defineInRange("ultimateCounterChanceBase", 0.35, 0.0, 1.0);
        ULTIMATE_COUNTER_DAMAGE_MULTIPLIER = builder
                .comment("Counter damage multiplier for Ultimate tier (default: 2.0)")
                .defineInRange("ultimateCounterDamageMultiplier", 2.0, 1.0, 10.0);
        // The bonus ranges from 1.0 to 5.0 and exists only in the Ultimate section.
        ULTIMATE_COUNTER_MULTIPLIER_BONUS = builder
                .comment("Additional counter multiplier bonus for Ultimate tier (default: 1.3)")
                .defineInRange("ultimateCounterMultiplierBonus", 1.3, 1.0, 5.0);
        ULTIMATE_HAS_AMBIENT_PARTICLES = builder
                .comment("Whether Ultimate tier has ambient particles (default: true)")
                .define("ultimateHasAmbientParticles", true);
        builder.pop();
        
        // Future Sight Settings
        builder.push("Future Sight Settings");
        // This minimum level is its own entry, ranged 1 to 20, and is defined independently of the
        // four tier minimum levels.
        FUTURE_SIGHT_MIN_LEVEL = builder
                .comment("Minimum level for Future Sight (default: 9)")
                .defineInRange("futureSightMinLevel", 9, 1, 20);
        FUTURE_SIGHT_BASE_CHANCE = builder
                .comment("Base Future Sight activation chance (default: 0.20)")
                .defineInRange("futureSightBaseChance", 0.20, 0.0, 1.0);
        FUTURE_SIGHT_DODGE_DISTANCE_MULTIPLIER = builder
                .comment("Future Sight dodge distance multiplier (default: 1.5)")
                .defineInRange("futureSightDodgeDistanceMultiplier", 1.5, 1.0, 5.0);
        // Both frame counts have a floor of 1 and a ceiling of 100. The defaults are 20 normally
        // and 12 when predicted.
        FUTURE_SIGHT_INVUL_FRAMES = builder
                .comment("Invulnerability frames for Future Sight dodge (default: 20)")
                .defineInRange("futureSightInvulFrames", 20, 1, 100);
        FUTURE_SIGHT_PREDICTED_INVUL_FRAMES = builder
                .comment("Invulnerability frames when Future Sight is predicted (default: 12)")
                .defineInRange("futureSightPredictedInvulFrames", 12, 1, 100);
        // Ticks here range from 10 to 600. At Minecraft's 20 ticks per second, the default of 60
        // is three seconds and the maximum is thirty.
        FUTURE_SIGHT_DURATION_TICKS = builder
                .comment("Duration of Future Sight tracking in ticks (default: 60)")
                .defineInRange("futureSightDurationTicks", 60, 10, 600);
        FUTURE_SIGHT_INSTANT_COUNTER_MULTIPLIER = builder
                .comment("Damage multiplier for Future Sight instant counter (default: 2.0)")
                .defineInRange("futureSightInstantCounterMultiplier", 2.0, 1.0, 10.0);
        builder.pop();
        
        // Teleport Settings
        builder.push("Teleport Dodge Settings");
        // The threshold and both distances are in blocks as DoubleValues. Defaults are 6.0 for the
        // threshold and 3.0 for each distance.
        TELEPORT_DISTANCE_THRESHOLD = builder
                .comment("Distance threshold for teleport vs sidestep (default: 6.0)")
                .defineInRange("teleportDistanceThreshold", 6.0, 1.0, 50.0);
        TELEPORT_BEHIND_DISTANCE = builder
                .comment("Distance to teleport behind attacker (default: 3.0)")
                .defineInRange("teleportBehindDistance", 3.0, 0.5, 20.0);
        TELEPORT_SIDE_DISTANCE = builder
                .comment("Distance to teleport to side if behind fails (default: 3.0)")
                .defineInRange("teleportSideDistance", 3.0, 0.5, 20.0);
        builder.pop();
        
        // Sidestep Settings
        builder.push("Sidestep Dodge Settings");
        // The distance and velocity multipliers share a range of 0.1 to 5.0. The vertical boost
        // may be 0.0, up to 2.0.
        SIDESTEP_DISTANCE_MULTIPLIER = builder
                .comment("Distance multiplier for sidestep (default: 0.8)")
                .defineInRange("sidestepDistanceMultiplier", 0.8, 0.1, 5.0);
        SIDESTEP_VERTICAL_BOOST = builder
                .comment("Vertical boost for sidestep (default: 0.15)")
                .defineInRange("sidestepVerticalBoost", 0.15, 0.0, 2.0);
        SIDESTEP_VELOCITY_MULTIPLIER = builder
                .comment("Velocity multiplier for sidestep (default: 0.6)")
                .defineInRange("sidestepVelocityMultiplier", 0.6, 0.1, 5.0);
        builder.pop();
        
        // Invulnerability Frames
        builder.push("Invulnerability Frames");
        // The base count has a floor of 1. The per-chain count ranges from 0 to 20, and the
        // bonuses from 0 to 50.
        BASE_INVUL_FRAMES = builder
                .comment("Base invulnerability frames (default: 8)")
                .defineInRange("baseInvulFrames", 8, 1, 100);
        INVUL_FRAMES_PER_CHAIN = builder
                .comment("Additional invul frames per chain dodge (default: 2)")
                .defineInRange("invulFramesPerChain", 2, 0, 20);
        PERFECT_DODGE_INVUL_BONUS = builder
                .comment("Bonus invul frames for perfect dodge (default: 6)")
                .defineInRange("perfectDodgeInvulBonus", 6, 0, 50);
        ULTIMATE_TIER_INVUL_BONUS = builder
                .comment("Bonus invul frames for Ultimate tier (default: 4)")
                .defineInRange("ultimateTierInvulBonus", 4, 0, 50);
        // Unlike the bonus entries above, this count cannot be set below 1.
        PREDICTED_INVUL_FRAMES = builder
                .comment("Invul frames when dodge is predicted (default: 4)")
                .defineInRange("predictedInvulFrames", 4, 1, 100);
        builder.pop();
        
        // Perfect Dodge Settings
        builder.push("Perfect Dodge Settings");
        // The threshold is a fraction from 0.0 to 1.0, with a default of 0.7.
        PERFECT_DODGE_SIMILARITY_THRESHOLD = builder
                .comment("Similarity threshold for perfect dodge (default: 0.7)")
                .defineInRange("perfectDodgeSimilarityThreshold", 0.7, 0.0, 1.0);
        // A floor of 1 keeps the required chain at one or more. The ceiling is 10.
        PERFECT_DODGE_MIN_CHAIN = builder
                .comment("Minimum chain required for perfect dodge (default: 1)")
                .defineInRange("perfectDodgeMinChain", 1, 1, 10);
        PERFECT_DODGE_COUNTER_MULTIPLIER = builder
                .comment("Damage multiplier for perfect dodge counter (default: 1.5)")
                .defineInRange("perfectDodgeCounterMultiplier", 1.5, 1.0, 10.0);
        builder.pop();
        
        // Counter Attack Settings
        builder.push("Counter Attack Settings");
        // Chance entries in this section are fractions capped at 1.0. The base damage multiplier
        // starts at 1.0, and the per-chain damage step may go up to 2.0.
        COUNTER_BASE_CHANCE = builder
                .comment("Base counter attack chance (default: 0.20)")
                .defineInRange("counterBaseChance", 0.20, 0.0, 1.0);
        COUNTER_CHANCE_PER_CHAIN = builder
                .comment("Counter chance increase per chain (default: 0.08)")
                .defineInRange("counterChancePerChain", 0.08, 0.0, 1.0);
        COUNTER_PREDICTED_MULTIPLIER = builder
                .comment("Counter chance multiplier when predicted (default: 0.3)")
                .defineInRange("counterPredictedMultiplier", 0.3, 0.0, 1.0);
        COUNTER_BASE_DAMAGE_MULTIPLIER = builder
                .comment("Base counter damage multiplier (default: 1.3)")
                .defineInRange("counterBaseDamageMultiplier", 1.3, 1.0, 10.0);
        COUNTER_DAMAGE_PER_CHAIN = builder
                .comment("Damage increase per chain (default: 0.2)")
                .defineInRange("counterDamagePerChain", 0.2, 0.0, 2.0);
        // Durations are ticks from 10 to 600. The default of 40 is two seconds at 20 ticks per
        // second, and the perfect-counter default of 60 is three.
        COUNTER_DURATION_TICKS = builder
                .comment("Counter buff duration in ticks (default: 40)")
                .defineInRange("counterDurationTicks", 40, 10, 600);
        PERFECT_COUNTER_DURATION_TICKS = builder
                .comment("Perfect counter buff duration in ticks (default: 60)")
                .defineInRange("perfectCounterDurationTicks", 60, 10, 600);
        // Amplifier entries in this section are whole numbers from 0 to 10.
        COUNTER_STRENGTH_AMPLIFIER = builder
                .comment("Counter strength amplifier (default: 1)")
                .defineInRange("counterStrengthAmplifier", 1, 0, 10);
        COUNTER_SPEED_AMPLIFIER = builder
                .comment("Counter speed amplifier (default: 1)")
                .defineInRange("counterSpeedAmplifier", 1, 0, 10);
        // The Master and Future Sight entries continue inside the Counter Attack Settings section
        // opened above, so their keys share that section's path.
        MASTER_COUNTER_STRENGTH_AMPLIFIER = builder
                .comment("Master tier counter strength amplifier (default: 2)")
                .defineInRange("masterCounterStrengthAmplifier", 2, 0, 10);
        FUTURE_SIGHT_COUNTER_STRENGTH_AMPLIFIER = builder
                .comment("Future Sight counter strength amplifier (default: 3)")
                .defineInRange("futureSightCounterStrengthAmplifier", 3, 0, 10);
        // This duration uses the same 10 to 600 tick range as the other counter durations. Its
        // default of 80 is four seconds.
        FUTURE_SIGHT_COUNTER_DURATION_TICKS = builder
                .comment("Future Sight counter duration in ticks (default: 80)")
                .defineInRange("futureSightCounterDurationTicks", 80, 10, 600);
        FUTURE_SIGHT_COUNTER_SPEED_AMPLIFIER = builder
                .comment("Future Sight counter speed amplifier (default: 2)")
                .defineInRange("futureSightCounterSpeedAmplifier", 2, 0, 10);
        FUTURE_SIGHT_COUNTER_RESISTANCE_AMPLIFIER = builder
                .comment("Future Sight counter resistance amplifier (default: 1)")
                .defineInRange("futureSightCounterResistanceAmplifier", 1, 0, 10);
        builder.pop();
        
        // Particle Effect Intensities
        builder.push("Particle Effects");
        // Particle counts may be 0. Upper limits vary by entry: 100 for smoke and flash, 50 for
        // lightning and countered effects, and 20 for tracking particles.
        DODGE_SMOKE_PARTICLES = builder
                .comment("Smoke particles for dodge (default: 8)")
                .defineInRange("dodgeSmokeParticles", 8, 0, 100);
        DODGE_LIGHTNING_PARTICLES = builder
                .comment("Lightning particles for dodge (default: 3)")
                .defineInRange("dodgeLightningParticles", 3, 0, 50);
        FUTURE_SIGHT_FLASH_PARTICLES = builder
                .comment("Flash particles for Future Sight (default: 12)")
                .defineInRange("futureSightFlashParticles", 12, 0, 100);
        FUTURE_SIGHT_SMOKE_PARTICLES = builder
                .comment("Smoke particles for Future Sight (default: 10)")
                .defineInRange("futureSightSmokeParticles", 10, 0, 100);
        FUTURE_SIGHT_LIGHTNING_PARTICLES = builder
                .comment("Lightning particles for Future Sight (default: 5)")
                .defineInRange("futureSightLightningParticles", 5, 0, 50);
        // The interval's floor is 1 tick, so it can never be 0. The default of 10 ticks is half a
        // second.
        AMBIENT_PARTICLE_INTERVAL = builder
                .comment("Interval between ambient particles in ticks (default: 10)")
                .defineInRange("ambientParticleInterval", 10, 1, 100);
        FUTURE_SIGHT_TRACKING_PARTICLES = builder
                .comment("Tracking particles for Future Sight (default: 2)")
                .defineInRange("futureSightTrackingParticles", 2, 0, 20);
        COUNTERED_EFFECT_PARTICLES = builder
                .comment("Particles for countered effect (default: 6)")
                .defineInRange("counteredEffectParticles", 6, 0, 50);
        builder.pop();
        
        // Sound Settings
        builder.push("Sound Settings");
        // Volume ranges from 0.0 to 10.0, while pitch is kept between 0.1 and 2.0.
        DODGE_SOUND_VOLUME = builder
                .comment("Dodge sound volume (default: 0.8)")
                .defineInRange("dodgeSoundVolume", 0.8, 0.0, 10.0);
        DODGE_SOUND_PITCH = builder
                .comment("Dodge sound pitch (default: 1.0)")
                .defineInRange("dodgeSoundPitch", 1.0, 0.1, 2.0);
        FUTURE_SIGHT_SOUND_VOLUME = builder
                .comment("Future Sight sound volume (default: 1.2)")
                .defineInRange("futureSightSoundVolume", 1.2, 0.0, 10.0);
        FUTURE_SIGHT_SOUND_PITCH = builder
                .comment("Future Sight sound pitch (default: 0.7)")
                .defineInRange("futureSightSoundPitch", 0.7, 0.1, 2.0);
        builder.pop();
        
        // Cleanup Settings
        builder.push("Cleanup Settings");
        // The interval ranges from 20 to 1200 ticks, one second to one minute. The default of 200
        // is ten seconds.
        CLEANUP_INTERVAL_TICKS = builder
                .comment("Cleanup interval in ticks (default: 200)")
                .defineInRange("cleanupIntervalTicks", 200, 20, 1200);
        builder.pop();
        
        // Afterimage Settings
        builder.push("Afterimage Settings");
        // A plain boolean entry with no range, defaulting to true and placed in its own section.
        AFTERIMAGE_ENABLED = builder
                .comment("Whether NPCs leave an afterimage ghost when dodging (default: true)")
                .define("afterimageEnabled", true);
        builder.pop();
        
        // Closes the outer section opened first in the constructor. This leaves the builder back
        // at the root before configure builds CONFIG_SPEC.
        builder.pop();
    }
}
