/*
 * Defines the Forge config spec that holds the tunable numbers for NPC Armament Haki: general
 * timing, stamina, cooldowns, four level tiers, emission mode, internal destruction and AI
 * activation chances. Class initialization runs the constructor once through
 * ForgeConfigSpec.Builder.configure. That call defines each key with its default and allowed
 * range, then returns the finished spec together with the instance. The constructor pushes and
 * pops named sections, so identical keys such as min_level can repeat per tier. The static getters
 * all read through the single INSTANCE and hand doubles back as floats.
 */
package net.mcreator.umpremake.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration system for Armament Haki NPCs
 * Controls all aspects of the Armament Haki system including stamina, effects,
 * and special abilities
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class ArmamentHakiNPCConfig {

    /**
     * The built spec describing every key, default and range defined in the constructor. Each
     * value handle held by INSTANCE is tied to this spec, so the getters return what Forge has
     * loaded into it.
     */
    public static final ForgeConfigSpec CONFIG_SPEC;
    /**
     * The one object every static getter reads through. It is created during class initialization,
     * so the first call to any getter builds the whole spec.
     */
    public static final ArmamentHakiNPCConfig INSTANCE;

    static {
        // configure calls the constructor with this builder and builds the spec only after the
        // constructor has defined every key. It returns the constructed object and the spec as one
        // pair, which is why both finals come from the same call.
        final Pair<ArmamentHakiNPCConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
                .configure(ArmamentHakiNPCConfig::new);
        // Right holds the spec and left holds the config object. Both static finals must be
        // assigned inside this block, before any getter can run.
        CONFIG_SPEC = specPair.getRight();
        // Static initialization finishes before any static method of the class executes, so
        // INSTANCE is never seen unset by the getters below.
        INSTANCE = specPair.getLeft();
    }

    // ===== GENERAL SETTINGS =====
    public final ForgeConfigSpec.IntValue MIN_ARMAMENT_LEVEL;
    /**
     * The only level setting allowed to go negative, with a range of -10 to 10. The other level
     * settings start at 0 or 1.
     */
    public final ForgeConfigSpec.IntValue ARMAMENT_LEVEL_OFFSET;
    /**
     * Measured in ticks at 20 per second, as the default's own description shows: 600 ticks is 30
     * seconds. The bounds of 100 to 3600 span 5 seconds to 3 minutes.
     */
    public final ForgeConfigSpec.IntValue CLEANUP_INTERVAL_TICKS;
    /**
     * Bounded 5 to 100 ticks, which is a quarter second up to five seconds between ambient
     * particle spawns.
     */
    public final ForgeConfigSpec.IntValue AMBIENT_PARTICLE_INTERVAL;

    // ===== STAMINA SYSTEM =====
    public final ForgeConfigSpec.DoubleValue MAX_STAMINA;
    /**
     * Per-tick rate. At the default 0.2, an NPC refills from empty to the default 200 maximum in
     * 1000 ticks, or 50 seconds.
     */
    public final ForgeConfigSpec.DoubleValue STAMINA_REGEN_PER_TICK;
    /**
     * Both activation thresholds range up to 200, independent of max_stamina, whose own range goes
     * down to 50. Nothing in this class keeps a threshold at or below the configured maximum.
     */
    public final ForgeConfigSpec.DoubleValue MIN_STAMINA_FOR_HARDENING;
    public final ForgeConfigSpec.DoubleValue MIN_STAMINA_FOR_EMISSION;
    /**
     * One-time activation cost. With the defaults, hardening needs 30 stamina and costs 20, so at
     * least 10 is left right after paying.
     */
    public final ForgeConfigSpec.DoubleValue STAMINA_COST_HARDENING;
    public final ForgeConfigSpec.DoubleValue STAMINA_COST_EMISSION;
    /**
     * Drain applied each tick while active. Over the default Awakened duration of 300 ticks, 0.1
     * per tick removes 30 stamina, so by these numbers one full hardening uses 20 + 30 = 50.
     */
    public final ForgeConfigSpec.DoubleValue STAMINA_DRAIN_HARDENING_PER_TICK;
    public final ForgeConfigSpec.DoubleValue STAMINA_DRAIN_EMISSION_PER_TICK;

    // ===== COOLDOWNS =====
    public final ForgeConfigSpec.IntValue HARDENING_COOLDOWN_TICKS;
    /**
     * Emission's range reaches 7200 ticks (6 minutes), twice the hardening cooldown's upper bound
     * of 3600.
     */
    public final ForgeConfigSpec.IntValue EMISSION_COOLDOWN_TICKS;
    /**
     * The default of 10 matches the Ultimate tier's default min_level, but the two are separate
     * settings. Changing one does not move the other.
     */
    public final ForgeConfigSpec.IntValue EMISSION_MIN_LEVEL;
    /**
     * Passing long literals to defineInRange makes this a LongValue. Unlike the cooldowns above,
     * it is measured in milliseconds, not ticks.
     */
    public final ForgeConfigSpec.LongValue DAMAGE_STORAGE_DECAY_MS;

    // ===== AWAKENED TIER (Level 1+) =====
    public final ForgeConfigSpec.IntValue AWAKENED_MIN_LEVEL;
    /**
     * Each tier section repeats the same nine settings with its own defaults. Fractions such as
     * damage reduction are ratios, where 0.03 means 3% according to their descriptions.
     */
    public final ForgeConfigSpec.DoubleValue AWAKENED_DAMAGE_REDUCTION;
    public final ForgeConfigSpec.DoubleValue AWAKENED_DAMAGE_BOOST;
    public final ForgeConfigSpec.DoubleValue AWAKENED_ARMOR_BOOST;
    public final ForgeConfigSpec.DoubleValue AWAKENED_KNOCKBACK_RESISTANCE;
    /**
     * Upper bound on hardening length in ticks. The default of 300 is 15 seconds.
     */
    public final ForgeConfigSpec.IntValue AWAKENED_HARDENING_DURATION;
    public final ForgeConfigSpec.DoubleValue AWAKENED_CRITICAL_CHANCE;
    /**
     * The lower bound of 1.0 keeps the multiplier from shrinking damage. The default 1.3 is
     * described as a 30% bonus, so a 10-point hit would become 13.
     */
    public final ForgeConfigSpec.DoubleValue AWAKENED_CRITICAL_MULTIPLIER;
    /**
     * Built with define rather than defineInRange, so it has no range check, only a true or false
     * value.
     */
    public final ForgeConfigSpec.BooleanValue AWAKENED_HAS_AMBIENT_PARTICLES;

    // ===== ADVANCED TIER (Level 4+) =====
    public final ForgeConfigSpec.IntValue ADVANCED_MIN_LEVEL;
    /**
     * Advanced defaults sit above Awakened in every numeric setting. For example, reduction rises
     * from 0.03 to 0.05 and armor from 2.0 to 3.0.
     */
    public final ForgeConfigSpec.DoubleValue ADVANCED_DAMAGE_REDUCTION;
    public final ForgeConfigSpec.DoubleValue ADVANCED_DAMAGE_BOOST;
    public final ForgeConfigSpec.DoubleValue ADVANCED_ARMOR_BOOST;
    public final ForgeConfigSpec.DoubleValue ADVANCED_KNOCKBACK_RESISTANCE;
    public final ForgeConfigSpec.IntValue ADVANCED_HARDENING_DURATION;
    public final ForgeConfigSpec.DoubleValue ADVANCED_CRITICAL_CHANCE;
    public final ForgeConfigSpec.DoubleValue ADVANCED_CRITICAL_MULTIPLIER;
    public final ForgeConfigSpec.BooleanValue ADVANCED_HAS_AMBIENT_PARTICLES;

    // ===== MASTER TIER (Level 7+) =====
    public final ForgeConfigSpec.IntValue MASTER_MIN_LEVEL;
    /**
     * Master defaults continue the climb: 0.08 reduction, 5.0 armor and a 500-tick duration.
     * Ambient particles default to on from this tier upward.
     */
    public final ForgeConfigSpec.DoubleValue MASTER_DAMAGE_REDUCTION;
    public final ForgeConfigSpec.DoubleValue MASTER_DAMAGE_BOOST;
    public final ForgeConfigSpec.DoubleValue MASTER_ARMOR_BOOST;
    public final ForgeConfigSpec.DoubleValue MASTER_KNOCKBACK_RESISTANCE;
    public final ForgeConfigSpec.IntValue MASTER_HARDENING_DURATION;
    public final ForgeConfigSpec.DoubleValue MASTER_CRITICAL_CHANCE;
    public final ForgeConfigSpec.DoubleValue MASTER_CRITICAL_MULTIPLIER;
    public final ForgeConfigSpec.BooleanValue MASTER_HAS_AMBIENT_PARTICLES;

    // ===== ULTIMATE TIER (Level 10+) =====
    public final ForgeConfigSpec.IntValue ULTIMATE_MIN_LEVEL;
    /**
     * Ultimate holds the highest defaults, for example 0.12 reduction, 8.0 armor and a 1.8
     * critical multiplier.
     */
    public final ForgeConfigSpec.DoubleValue ULTIMATE_DAMAGE_REDUCTION;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_DAMAGE_BOOST;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_ARMOR_BOOST;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_KNOCKBACK_RESISTANCE;
    public final ForgeConfigSpec.IntValue ULTIMATE_HARDENING_DURATION;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_CRITICAL_CHANCE;
    public final ForgeConfigSpec.DoubleValue ULTIMATE_CRITICAL_MULTIPLIER;
    public final ForgeConfigSpec.BooleanValue ULTIMATE_HAS_AMBIENT_PARTICLES;

    // ===== EMISSION MODE =====
    public final ForgeConfigSpec.DoubleValue EMISSION_DAMAGE_BOOST;
    /**
     * Described as extra reduction while emission is active, on top of whichever tier reduction
     * applies. Its range is 0 to 1, like the tier reductions.
     */
    public final ForgeConfigSpec.DoubleValue EMISSION_EXTRA_DAMAGE_REDUCTION;
    /**
     * Multiplier with a floor of 1.0, so the configured value cannot lower armor by itself.
     */
    public final ForgeConfigSpec.DoubleValue EMISSION_ARMOR_MULTIPLIER;

    // ===== INTERNAL DESTRUCTION =====
    public final ForgeConfigSpec.IntValue INTERNAL_DESTRUCTION_MIN_LEVEL;
    /**
     * A chance in the range 0 to 1. At the default 0.25, about one hit in four would proc, subject
     * to the millisecond cooldown below.
     */
    public final ForgeConfigSpec.DoubleValue INTERNAL_DESTRUCTION_CHANCE;
    /**
     * Described as a fraction of attack damage. At the default 0.25, a 20-damage attack
     * corresponds to 5 internal destruction damage.
     */
    public final ForgeConfigSpec.DoubleValue INTERNAL_DESTRUCTION_MULTIPLIER;
    /**
     * Measured in milliseconds like the damage storage decay, not in ticks. The default of 10000
     * is 10 seconds.
     */
    public final ForgeConfigSpec.LongValue INTERNAL_DESTRUCTION_COOLDOWN_MS;
    /**
     * Measured in ticks. The default of 60 is 3 seconds, and the bounds of 10 to 600 span half a
     * second to 30 seconds.
     */
    public final ForgeConfigSpec.IntValue INTERNAL_BLEEDING_DURATION_TICKS;

    // ===== AI BEHAVIOR =====
    public final ForgeConfigSpec.DoubleValue HARDENING_HEALTH_THRESHOLD;
    /**
     * Three of the AI chances are split by situation: threat, normal combat and heavy damage. Each
     * is an independent probability from 0 to 1, and they are not required to add up to anything.
     */
    public final ForgeConfigSpec.DoubleValue HARDENING_THREAT_CHANCE;
    public final ForgeConfigSpec.DoubleValue HARDENING_NORMAL_CHANCE;
    /**
     * Emission chances are given per tier from Ultimate down to Advanced. No emission chance is
     * defined for Awakened.
     */
    public final ForgeConfigSpec.DoubleValue EMISSION_ULTIMATE_CHANCE;
    public final ForgeConfigSpec.DoubleValue EMISSION_MASTER_CHANCE;
    public final ForgeConfigSpec.DoubleValue EMISSION_ADVANCED_CHANCE;
    /**
     * A fraction of max health. At the default 0.15, an NPC with 40 max health crosses this
     * threshold with a single 6-damage hit.
     */
    public final ForgeConfigSpec.DoubleValue AUTO_HARDENING_DAMAGE_THRESHOLD;
    public final ForgeConfigSpec.DoubleValue AUTO_HARDENING_CHANCE;

    /**
     * Definition order matters. Each comment call applies to the next define or push, and every
     * push must be matched by a pop before the next section starts. Otherwise the following keys
     * would nest inside the open section.
     */
    public ArmamentHakiNPCConfig(ForgeConfigSpec.Builder builder) {
        // ===== GENERAL SETTINGS =====
        builder.comment("========================================")
                .comment(" Armament Haki NPC Configuration")
                .comment("========================================")
                .push("general");

        // defineInRange also records the allowed range, which Forge checks against the stored
        // value when it loads the file.
        MIN_ARMAMENT_LEVEL = builder
                .comment("Minimum Armament Haki level for NPCs to use the system")
                .comment("Default: 1 (NPCs with level 1 or higher will use Armament Haki)")
                .defineInRange("min_armament_level", 1, 0, 20);

        ARMAMENT_LEVEL_OFFSET = builder
                .comment("Armament level offset (adds to effect amplifier)")
                .comment("Default: 0 (no offset)")
                .defineInRange("armament_level_offset", 0, -10, 10);

        CLEANUP_INTERVAL_TICKS = builder
                .comment("How often to clean up dead NPC data (in ticks)")
                .comment("Default: 600 (30 seconds)")
                .defineInRange("cleanup_interval_ticks", 600, 100, 3600);

        AMBIENT_PARTICLE_INTERVAL = builder
                .comment("Interval for ambient particles (in ticks)")
                .comment("Default: 20 (1 second)")
                .defineInRange("ambient_particle_interval", 20, 5, 100);

        // Closes the general section. Without it, the stamina section would become
        // general.stamina.
        builder.pop();

        // ===== STAMINA SYSTEM =====
        builder.comment("========================================")
                .comment(" Stamina System")
                .comment("========================================")
                .push("stamina");

        // Ranged 50 to 1000, while the thresholds and costs below keep their own fixed ranges.
        MAX_STAMINA = builder
                .comment("Maximum stamina for NPCs")
                .comment("Default: 200.0")
                .defineInRange("max_stamina", 200.0, 50.0, 1000.0);

        // The description's "10 per second" is 0.2 times 20 ticks.
        STAMINA_REGEN_PER_TICK = builder
                .comment("Stamina regeneration per tick")
                .comment("Default: 0.2 (10 per second)")
                .defineInRange("stamina_regen_per_tick", 0.2, 0.01, 5.0);

        MIN_STAMINA_FOR_HARDENING = builder
                .comment("Minimum stamina required to activate hardening")
                .comment("Default: 30.0")
                .defineInRange("min_stamina_for_hardening", 30.0, 0.0, 200.0);

        MIN_STAMINA_FOR_EMISSION = builder
                .comment("Minimum stamina required to activate emission")
                .comment("Default: 50.0")
                .defineInRange("min_stamina_for_emission", 50.0, 0.0, 200.0);

        STAMINA_COST_HARDENING = builder
                .comment("Stamina cost to activate hardening")
                .comment("Default: 20.0")
                .defineInRange("stamina_cost_hardening", 20.0, 0.0, 100.0);

        STAMINA_COST_EMISSION = builder
                .comment("Stamina cost to activate emission")
                .comment("Default: 40.0")
                .defineInRange("stamina_cost_emission", 40.0, 0.0, 200.0);

        STAMINA_DRAIN_HARDENING_PER_TICK = builder
                .comment("Stamina drain per tick while hardening is active")
                .comment("Default: 0.1 (5 per second)")
                .defineInRange("stamina_drain_hardening_per_tick", 0.1, 0.0, 5.0);

        STAMINA_DRAIN_EMISSION_PER_TICK = builder
                .comment("Stamina drain per tick while emission is active")
                .comment("Default: 0.2 (10 per second)")
                .defineInRange("stamina_drain_emission_per_tick", 0.2, 0.0, 10.0);

        // Closes the stamina section so that the cooldown keys sit at the top level under their
        // own section.
        builder.pop();

        // ===== COOLDOWNS =====
        builder.comment("========================================")
                .comment(" Cooldowns")
                .comment("========================================")
                .push("cooldowns");

        HARDENING_COOLDOWN_TICKS = builder
                .comment("Hardening cooldown (in ticks)")
                .comment("Default: 400 (20 seconds)")
                .defineInRange("hardening_cooldown_ticks", 400, 0, 3600);

        EMISSION_COOLDOWN_TICKS = builder
                .comment("Emission cooldown (in ticks)")
                .comment("Default: 800 (40 seconds)")
                .defineInRange("emission_cooldown_ticks", 800, 0, 7200);

        EMISSION_MIN_LEVEL = builder
                .comment("Minimum level to use emission mode")
                .comment("Default: 10")
                .defineInRange("emission_min_level", 10, 1, 20);

        // The range of 1000 to 60000 milliseconds spans one second to one minute.
        DAMAGE_STORAGE_DECAY_MS = builder
                .comment("Time before stored damage resets (in milliseconds)")
                .comment("Default: 5000 (5 seconds)")
                .defineInRange("damage_storage_decay_ms", 5000L, 1000L, 60000L);

        // Closes the cooldowns section before the tier sections, which reuse short key names.
        builder.pop();

        // ===== AWAKENED TIER (Level 1+) =====
        builder.comment("========================================")
                .comment(" Awakened Tier (Level 1+)")
                .comment("========================================")
                .push("awakened_tier");

        // The key min_level is repeated in every tier section and in internal_destruction. It
        // stays unique only because of the section pushed just before it.
        AWAKENED_MIN_LEVEL = builder
                .comment("Minimum level for Awakened tier")
                .defineInRange("min_level", 1, 1, 20);

        AWAKENED_DAMAGE_REDUCTION = builder
                .comment("Damage reduction while hardening is active")
                .comment("Default: 0.03 (3%)")
                .defineInRange("damage_reduction", 0.03, 0.0, 1.0);

        AWAKENED_DAMAGE_BOOST = builder
                .comment("Damage boost while hardening is active")
                .comment("Default: 0.05 (5%)")
                .defineInRange("damage_boost", 0.05, 0.0, 2.0);

        AWAKENED_ARMOR_BOOST = builder
                .comment("Armor boost while hardening/emission is active")
                .comment("Default: 2.0")
                .defineInRange("armor_boost", 2.0, 0.0, 20.0);

        AWAKENED_KNOCKBACK_RESISTANCE = builder
                .comment("Knockback resistance while hardening is active")
                .comment("Default: 0.2 (20% reduction)")
                .defineInRange("knockback_resistance", 0.2, 0.0, 1.0);

        // Bounded 60 to 3600 ticks, so a duration is at least 3 seconds and at most 3 minutes.
        AWAKENED_HARDENING_DURATION = builder
                .comment("Maximum hardening duration (in ticks)")
                .comment("Default: 300 (15 seconds)")
                .defineInRange("hardening_duration", 300, 60, 3600);

        AWAKENED_CRITICAL_CHANCE = builder
                .comment("Chance for critical hits while Armament Haki is active")
                .comment("Default: 0.05 (5%)")
                .defineInRange("critical_chance", 0.05, 0.0, 1.0);

        AWAKENED_CRITICAL_MULTIPLIER = builder
                .comment("Critical hit damage multiplier")
                .comment("Default: 1.3 (30% bonus)")
                .defineInRange("critical_multiplier", 1.3, 1.0, 5.0);

        AWAKENED_HAS_AMBIENT_PARTICLES = builder
                .comment("Whether Awakened tier NPCs show ambient particles")
                .define("has_ambient_particles", false);

        // Closing awakened_tier is required here. Otherwise the next push would nest advanced_tier
        // inside it.
        builder.pop();

        // ===== ADVANCED TIER (Level 4+) =====
        builder.comment("========================================")
                .comment(" Advanced Tier (Level 4+)")
                .comment("========================================")
                .push("advanced_tier");

        // The tier minimums are separate settings, each ranged 1 to 20. Nothing here forces
        // Awakened below Advanced below Master below Ultimate.
        ADVANCED_MIN_LEVEL = builder
                .comment("Minimum level for Advanced tier")
                .defineInRange("min_level", 4, 1, 20);

        ADVANCED_DAMAGE_REDUCTION = builder
                .comment("Damage reduction while hardening is active")
                .comment("Default: 0.05 (5%)")
                .defineInRange("damage_reduction", 0.05, 0.0, 1.0);

        ADVANCED_DAMAGE_BOOST = builder
                .comment("Damage boost while hardening is active")
                .comment("Default: 0.08 (8%)")
                .defineInRange("damage_boost", 0.08, 0.0, 2.0);

        ADVANCED_ARMOR_BOOST = builder
                .comment("Armor boost while hardening/emission is active")
                .comment("Default: 3.0")
                .defineInRange("armor_boost", 3.0, 0.0, 20.0);

        ADVANCED_KNOCKBACK_RESISTANCE = builder
                .comment("Knockback resistance while hardening is active")
                .comment("Default: 0.3 (30% reduction)")
                .defineInRange("knockback_resistance", 0.3, 0.0, 1.0);

        ADVANCED_HARDENING_DURATION = builder
                .comment("Maximum hardening duration (in ticks)")
                .comment("Default: 400 (20 seconds)")
                .defineInRange("hardening_duration", 400, 60, 3600);

        ADVANCED_CRITICAL_CHANCE = builder
                .comment("Chance for critical hits while Armament Haki is active")
                .comment("Default: 0.08 (8%)")
                .defineInRange("critical_chance", 0.08, 0.0, 1.0);

        ADVANCED_CRITICAL_MULTIPLIER = builder
                .comment("Critical hit damage multiplier")
                .comment("Default: 1.4 (40% bonus)")
                .defineInRange("critical_multiplier", 1.4, 1.0, 5.0);

        ADVANCED_HAS_AMBIENT_PARTICLES = builder
                .comment("Whether Advanced tier NPCs show ambient particles")
                .define("has_ambient_particles", false);

        // Closes advanced_tier before master_tier reuses the same key names.
        builder.pop();

        // ===== MASTER TIER (Level 7+) =====
        builder.comment("========================================")
                .comment(" Master Tier (Level 7+)")
                .comment("========================================")
                .push("master_tier");

        MASTER_MIN_LEVEL = builder
                .comment("Minimum level for Master tier")
                .defineInRange("min_level", 7, 1, 20);

        MASTER_DAMAGE_REDUCTION = builder
                .comment("Damage reduction while hardening is active")
                .comment("Default: 0.08 (8%)")
                .defineInRange("damage_reduction", 0.08, 0.0, 1.0);

        MASTER_DAMAGE_BOOST = builder
                .comment("Damage boost while hardening is active")
                .comment("Default: 0.12 (12%)")
                .defineInRange("damage_boost", 0.12, 0.0, 2.0);

        MASTER_ARMOR_BOOST = builder
                .comment("Armor boost while hardening/emission is active")
                .comment("Default: 5.0")
                .defineInRange("armor_boost", 5.0, 0.0, 20.0);

        MASTER_KNOCKBACK_RESISTANCE = builder
                .comment("Knockback resistance while hardening is active")
                .comment("Default: 0.4 (40% reduction)")
                .defineInRange("knockback_resistance", 0.4, 0.0, 1.0);

        MASTER_HARDENING_DURATION = builder
                .comment("Maximum hardening duration (in ticks)")
                .comment("Default: 500 (25 seconds)")
                .defineInRange("hardening_duration", 500, 60, 3600);

        MASTER_CRITICAL_CHANCE = builder
                .comment("Chance for critical hits while Armament Haki is active")
                .comment("Default: 0.12 (12%)")
                .defineInRange("critical_chance", 0.12, 0.0, 1.0);

        MASTER_CRITICAL_MULTIPLIER = builder
                .comment("Critical hit damage multiplier")
                .comment("Default: 1.6 (60% bonus)")
                .defineInRange("critical_multiplier", 1.6, 1.0, 5.0);

        MASTER_HAS_AMBIENT_PARTICLES = builder
                .comment("Whether Master tier NPCs show ambient particles")
                .define("has_ambient_particles", true);

        // Closes master_tier before ultimate_tier reuses the same key names.
        builder.pop();

        // ===== ULTIMATE TIER (Level 10+) =====
        builder.comment("========================================")
                .comment(" Ultimate Tier (Level 10+)")
                .comment("========================================")
                .push("ultimate_tier");

        ULTIMATE_MIN_LEVEL = builder
                .comment("Minimum level for Ultimate tier")
                .defineInRange("min_level", 10, 1, 20);

        ULTIMATE_DAMAGE_REDUCTION = builder
                .comment("Damage reduction while hardening is active")
                .comment("Default: 0.12 (12%)")
                .defineInRange("damage_reduction", 0.12, 0.0, 1.0);

        ULTIMATE_DAMAGE_BOOST = builder
                .comment("Damage boost while hardening is active")
                .comment("Default: 0.15 (15%)")
                .defineInRange("damage_boost", 0.15, 0.0, 2.0);

        ULTIMATE_ARMOR_BOOST = builder
                .comment("Armor boost while hardening/emission is active")
                .comment("Default: 8.0")
                .defineInRange("armor_boost", 8.0, 0.0, 20.0);

        ULTIMATE_KNOCKBACK_RESISTANCE = builder
                .comment("Knockback resistance while hardening is active")
                .comment("Default: 0.5 (50% reduction)")
                .defineInRange("knockback_resistance", 0.5, 0.0, 1.0);

        ULTIMATE_HARDENING_DURATION = builder
                .comment("Maximum hardening duration (in ticks)")
                .comment("Default: 600 (30 seconds)")
                .defineInRange("hardening_duration", 600, 60, 3600);

        ULTIMATE_CRITICAL_CHANCE = builder
                .comment("Chance for critical hits while Armament Haki is active")
                .comment("Default: 0.15 (15%)")
                .defineInRange("critical_chance", 0.15, 0.0, 1.0);

        ULTIMATE_CRITICAL_MULTIPLIER = builder
                .comment("Critical hit damage multiplier")
                .comment("Default: 1.8 (80% bonus)")
                .defineInRange("critical_multiplier", 1.8, 1.0, 5.0);

        ULTIMATE_HAS_AMBIENT_PARTICLES = builder
                .comment("Whether Ultimate tier NPCs show ambient particles")
                .define("has_ambient_particles", true);

        // Closes ultimate_tier. The emission_mode section reuses damage_boost under its own path.
        builder.pop();

        // ===== EMISSION MODE =====
        builder.comment("========================================")
                .comment(" Emission Mode Settings")
                .comment("========================================")
                .push("emission_mode");

        // Same key name as the tier damage_boost entries. It is kept apart only by the
        // emission_mode section path.
        EMISSION_DAMAGE_BOOST = builder
                .comment("Additional damage boost while emission mode is active")
                .comment("Default: 0.3 (30%)")
                .defineInRange("damage_boost", 0.30, 0.0, 2.0);

        EMISSION_EXTRA_DAMAGE_REDUCTION = builder
                .comment("Extra damage reduction while emission mode is active")
                .comment("Default: 0.05 (5%)")
                .defineInRange("extra_damage_reduction", 0.05, 0.0, 1.0);

        EMISSION_ARMOR_MULTIPLIER = builder
                .comment("Armor multiplier while emission mode is active")
                .comment("Default: 1.5 (50% increase)")
                .defineInRange("armor_multiplier", 1.5, 1.0, 5.0);

        // Closes emission_mode before internal_destruction defines another min_level.
        builder.pop();

        // ===== INTERNAL DESTRUCTION =====
        builder.comment("========================================")
                .comment(" Internal Destruction")
                .comment("========================================")
                .push("internal_destruction");

        // The default of 12 is above the Ultimate tier's default of 10, so by default internal
        // destruction starts two levels into that tier.
        INTERNAL_DESTRUCTION_MIN_LEVEL = builder
                .comment("Minimum level to use Internal Destruction")
                .comment("Default: 12 (Ultimate tier)")
                .defineInRange("min_level", 12, 1, 20);

        INTERNAL_DESTRUCTION_CHANCE = builder
                .comment("Chance for Internal Destruction to proc on hit")
                .comment("Default: 0.25 (25%)")
                .defineInRange("chance", 0.25, 0.0, 1.0);

        INTERNAL_DESTRUCTION_MULTIPLIER = builder
                .comment("Damage multiplier for Internal Destruction")
                .comment("Default: 0.25 (25% of attack damage)")
                .defineInRange("multiplier", 0.25, 0.0, 2.0);

        INTERNAL_DESTRUCTION_COOLDOWN_MS = builder
                .comment("Cooldown between Internal Destruction procs (in milliseconds)")
                .comment("Default: 10000 (10 seconds)")
                .defineInRange("cooldown_ms", 10000L, 1000L, 60000L);

        INTERNAL_BLEEDING_DURATION_TICKS = builder
                .comment("Duration of internal bleeding effect (in ticks)")
                .comment("Default: 60 (3 seconds)")
                .defineInRange("bleeding_duration_ticks", 60, 10, 600);

        // Closes internal_destruction before the ai section.
        builder.pop();

        // ===== AI BEHAVIOR =====
        builder.comment("========================================")
                .comment(" AI Settings")
                .comment("========================================")
                .push("ai");

        // A ratio of current to max health. At 0.3, an NPC with 100 max health reaches the
        // threshold at 30 health.
        HARDENING_HEALTH_THRESHOLD = builder
                .comment("Health threshold to auto-activate hardening")
                .comment("Default: 0.3 (30% health)")
                .defineInRange("hardening_health_threshold", 0.3, 0.0, 1.0);

        HARDENING_THREAT_CHANCE = builder
                .comment("Chance to activate hardening against strong threats (players/high level)")
                .comment("Default: 0.7 (70%)")
                .defineInRange("hardening_threat_chance", 0.7, 0.0, 1.0);

        HARDENING_NORMAL_CHANCE = builder
                .comment("Chance to activate hardening in normal combat")
                .comment("Default: 0.3 (30%)")
                .defineInRange("hardening_normal_chance", 0.3, 0.0, 1.0);

        EMISSION_ULTIMATE_CHANCE = builder
                .comment("Chance for Ultimate tier NPCs to use emission mode")
                .comment("Default: 0.8 (80%)")
                .defineInRange("emission_ultimate_chance", 0.8, 0.0, 1.0);

        EMISSION_MASTER_CHANCE = builder
                .comment("Chance for Master tier NPCs to use emission mode")
                .comment("Default: 0.6 (60%)")
                .defineInRange("emission_master_chance", 0.6, 0.0, 1.0);

        EMISSION_ADVANCED_CHANCE = builder
                .comment("Chance for Advanced tier NPCs to use emission mode")
                .comment("Default: 0.4 (40%)")
                .defineInRange("emission_advanced_chance", 0.4, 0.0, 1.0);

        AUTO_HARDENING_DAMAGE_THRESHOLD = builder
                .comment("Damage threshold to auto-activate hardening (percentage of max health)")
                .comment("Default: 0.15 (15% of max health)")
                .defineInRange("auto_hardening_damage_threshold", 0.15, 0.0, 1.0);

        AUTO_HARDENING_CHANCE = builder
                .comment("Chance to auto-activate hardening when taking heavy damage")
                .comment("Default: 0.6 (60%)")
                .defineInRange("auto_hardening_chance", 0.6, 0.0, 1.0);

        // The last pop returns the builder to the root, so configure can build the spec with every
        // section closed.
        builder.pop();
    }

    // ===== GETTER METHODS =====

    public static int getMinArmamentLevel() {
        // Auto-unboxes the Integer that Forge holds. Each call reads the spec's current value
        // rather than a copy taken at startup.
        return INSTANCE.MIN_ARMAMENT_LEVEL.get();
    }

    public static int getArmamentLevelOffset() {
        // Can return a negative number, unlike the other int getters in this class.
        return INSTANCE.ARMAMENT_LEVEL_OFFSET.get();
    }

    public static int getCleanupIntervalTicks() {
        return INSTANCE.CLEANUP_INTERVAL_TICKS.get();
    }

    public static int getAmbientParticleInterval() {
        return INSTANCE.AMBIENT_PARTICLE_INTERVAL.get();
    }

    public static float getMaxStamina() {
        // The double setting is narrowed to float with floatValue, so the tiny difference between
        // the stored double and the nearest float can appear in calculations.
        return INSTANCE.MAX_STAMINA.get().floatValue();
    }

    public static float getStaminaRegenPerTick() {
        return INSTANCE.STAMINA_REGEN_PER_TICK.get().floatValue();
    }

    public static float getMinStaminaForHardening() {
        return INSTANCE.MIN_STAMINA_FOR_HARDENING.get().floatValue();
    }

    public static float getMinStaminaForEmission() {
        return INSTANCE.MIN_STAMINA_FOR_EMISSION.get().floatValue();
    }

    public static float getStaminaCostHardening() {
        return INSTANCE.STAMINA_COST_HARDENING.get().floatValue();
    }

    public static float getStaminaCostEmission() {
        return INSTANCE.STAMINA_COST_EMISSION.get().floatValue();
    }

    public static float getStaminaDrainHardeningPerTick() {
        return INSTANCE.STAMINA_DRAIN_HARDENING_PER_TICK.get().floatValue();
    }

    public static float getStaminaDrainEmissionPerTick() {
        return INSTANCE.STAMINA_DRAIN_EMISSION_PER_TICK.get().floatValue();
    }

    public static int getHardeningCooldownTicks() {
        return INSTANCE.HARDENING_COOLDOWN_TICKS.get();
    }

    public static int getEmissionCooldownTicks() {
        return INSTANCE.EMISSION_COOLDOWN_TICKS.get();
    }

    public static int getEmissionMinLevel() {
        return INSTANCE.EMISSION_MIN_LEVEL.get();
    }

    public static long getDamageStorageDecayMs() {
        // Returns the raw long in milliseconds. Callers comparing it with tick counts must convert
        // units first.
        return INSTANCE.DAMAGE_STORAGE_DECAY_MS.get();
    }

    // Awakened Tier
    public static int getAwakenedMinLevel() {
        // The tier getters mirror each section's fields one-to-one. They carry no logic to pick a
        // tier from a level, so callers compare against the four min-level values themselves.
        return INSTANCE.AWAKENED_MIN_LEVEL.get();
    }

    public static float getAwakenedDamageReduction() {
        return INSTANCE.AWAKENED_DAMAGE_REDUCTION.get().floatValue();
    }

    public static float getAwakenedDamageBoost() {
        return INSTANCE.AWAKENED_DAMAGE_BOOST.get().floatValue();
    }

    public static float getAwakenedArmorBoost() {
        return INSTANCE.AWAKENED_ARMOR_BOOST.get().floatValue();
    }

    public static float getAwakenedKnockbackResistance() {
        return INSTANCE.AWAKENED_KNOCKBACK_RESISTANCE.get().floatValue();
    }

    public static int getAwakenedHardeningDuration() {
        return INSTANCE.AWAKENED_HARDENING_DURATION.get();
    }

    public static float getAwakenedCriticalChance() {
        return INSTANCE.AWAKENED_CRITICAL_CHANCE.get().floatValue();
    }

    public static float getAwakenedCriticalMultiplier() {
        return INSTANCE.AWAKENED_CRITICAL_MULTIPLIER.get().floatValue();
    }

    public static boolean getAwakenedHasAmbientParticles() {
        // Returns the boolean directly, with no range or conversion.
        return INSTANCE.AWAKENED_HAS_AMBIENT_PARTICLES.get();
    }

    // Advanced Tier
    public static int getAdvancedMinLevel() {
        // Reads advanced_tier.min_level. It is the same key name as the other tiers, but a
        // distinct value.
        return INSTANCE.ADVANCED_MIN_LEVEL.get();
    }

    public static float getAdvancedDamageReduction() {
        return INSTANCE.ADVANCED_DAMAGE_REDUCTION.get().floatValue();
    }

    public static float getAdvancedDamageBoost() {
        return INSTANCE.ADVANCED_DAMAGE_BOOST.get().floatValue();
    }

    public static float getAdvancedArmorBoost() {
        return INSTANCE.ADVANCED_ARMOR_BOOST.get().floatValue();
    }

    public static float getAdvancedKnockbackResistance() {
        return INSTANCE.ADVANCED_KNOCKBACK_RESISTANCE.get().floatValue();
    }

    public static int getAdvancedHardeningDuration() {
        return INSTANCE.ADVANCED_HARDENING_DURATION.get();
    }

    public static float getAdvancedCriticalChance() {
        return INSTANCE.ADVANCED_CRITICAL_CHANCE.get().floatValue();
    }

    public static float getAdvancedCriticalMultiplier() {
        return INSTANCE.ADVANCED_CRITICAL_MULTIPLIER.get().floatValue();
    }

    public static boolean getAdvancedHasAmbientParticles() {
        return INSTANCE.ADVANCED_HAS_AMBIENT_PARTICLES.get();
    }

    // Master Tier
    public static int getMasterMinLevel() {
        // Reads master_tier.min_level, with a default of 7.
        return INSTANCE.MASTER_MIN_LEVEL.get();
    }

    public static float getMasterDamageReduction() {
        return INSTANCE.MASTER_DAMAGE_REDUCTION.get().floatValue();
    }

    public static float getMasterDamageBoost() {
        return INSTANCE.MASTER_DAMAGE_BOOST.get().floatValue();
    }

    public static float getMasterArmorBoost() {
        return INSTANCE.MASTER_ARMOR_BOOST.get().floatValue();
    }

    public static float getMasterKnockbackResistance() {
        return INSTANCE.MASTER_KNOCKBACK_RESISTANCE.get().floatValue();
    }

    public static int getMasterHardeningDuration() {
        return INSTANCE.MASTER_HARDENING_DURATION.get();
    }

    public static float getMasterCriticalChance() {
        return INSTANCE.MASTER_CRITICAL_CHANCE.get().floatValue();
    }

    public static float getMasterCriticalMultiplier() {
        return INSTANCE.MASTER_CRITICAL_MULTIPLIER.get().floatValue();
    }

    public static boolean getMasterHasAmbientParticles() {
        return INSTANCE.MASTER_HAS_AMBIENT_PARTICLES.get();
    }

    // Ultimate Tier
    public static int getUltimateMinLevel() {
        // Reads ultimate_tier.min_level, with a default of 10.
        return INSTANCE.ULTIMATE_MIN_LEVEL.get();
    }

    public static float getUltimateDamageReduction() {
        return INSTANCE.ULTIMATE_DAMAGE_REDUCTION.get().floatValue();
    }

    public static float getUltimateDamageBoost() {
        return INSTANCE.ULTIMATE_DAMAGE_BOOST.get().floatValue();
    }

    public static float getUltimateArmorBoost() {
        return INSTANCE.ULTIMATE_ARMOR_BOOST.get().floatValue();
    }

    public static float getUltimateKnockbackResistance() {
        return INSTANCE.ULTIMATE_KNOCKBACK_RESISTANCE.get().floatValue();
    }

    public static int getUltimateHardeningDuration() {
        return INSTANCE.ULTIMATE_HARDENING_DURATION.get();
    }

    public static float getUltimateCriticalChance() {
        return INSTANCE.ULTIMATE_CRITICAL_CHANCE.get().floatValue();
    }

    public static float getUltimateCriticalMultiplier() {
        return INSTANCE.ULTIMATE_CRITICAL_MULTIPLIER.get().floatValue();
    }

    public static boolean getUltimateHasAmbientParticles() {
        return INSTANCE.ULTIMATE_HAS_AMBIENT_PARTICLES.get();
    }

    // Emission Mode
    public static float getEmissionDamageBoost() {
        // Reads emission_mode.damage_boost, narrowed to float like the other double settings.
        return INSTANCE.EMISSION_DAMAGE_BOOST.get().floatValue();
    }

    public static float getEmissionExtraDamageReduction() {
        return INSTANCE.EMISSION_EXTRA_DAMAGE_REDUCTION.get().floatValue();
    }

    public static float getEmissionArmorMultiplier() {
        return INSTANCE.EMISSION_ARMOR_MULTIPLIER.get().floatValue();
    }

    // Internal Destruction
    public static int getInternalDestructionMinLevel() {
        // Reads internal_destruction.min_level, which is separate from every tier minimum.
        return INSTANCE.INTERNAL_DESTRUCTION_MIN_LEVEL.get();
    }

    public static float getInternalDestructionChance() {
        return INSTANCE.INTERNAL_DESTRUCTION_CHANCE.get().floatValue();
    }

    public static float getInternalDestructionMultiplier() {
        return INSTANCE.INTERNAL_DESTRUCTION_MULTIPLIER.get().floatValue();
    }

    public static long getInternalDestructionCooldownMs() {
        // Returns milliseconds as a long, matching the damage storage decay getter in units.
        return INSTANCE.INTERNAL_DESTRUCTION_COOLDOWN_MS.get();
    }

    public static int getInternalBleedingDurationTicks() {
        return INSTANCE.INTERNAL_BLEEDING_DURATION_TICKS.get();
    }

    // AI Behavior
    public static float getHardeningHealthThreshold() {
        // The AI getters return probabilities and ratios narrowed to float, each in the 0 to 1
        // range enforced when the file is loaded.
        return INSTANCE.HARDENING_HEALTH_THRESHOLD.get().floatValue();
    }

    public static float getHardeningThreatChance() {
        return INSTANCE.HARDENING_THREAT_CHANCE.get().floatValue();
    }

    public static float getHardeningNormalChance() {
        return INSTANCE.HARDENING_NORMAL_CHANCE.get().floatValue();
    }

    /**
     * The three emission chance getters have no Awakened counterpart, matching the settings
     * defined in the ai section.
     */
    public static float getEmissionUltimateChance() {
        return INSTANCE.EMISSION_ULTIMATE_CHANCE.get().floatValue();
    }

    public static float getEmissionMasterChance() {
        return INSTANCE.EMISSION_MASTER_CHANCE.get().floatValue();
    }

    public static float getEmissionAdvancedChance() {
        return INSTANCE.EMISSION_ADVANCED_CHANCE.get().floatValue();
    }

    public static float getAutoHardeningDamageThreshold() {
        // A fraction of max health, not an absolute damage amount.
        return INSTANCE.AUTO_HARDENING_DAMAGE_THRESHOLD.get().floatValue();
    }

    public static float getAutoHardeningChance() {
        // The last getter in the class. Like the others, it reads through INSTANCE, so class
        // initialization must have completed first.
        return INSTANCE.AUTO_HARDENING_CHANCE.get().floatValue();
    }
}
