/*
 * Defines and registers the server-side settings for Conqueror's Haki clashes as a Forge config
 * spec. A static initializer walks one shared builder through nested TOML sections. Each key gets
 * a default and an allowed range, and the handle returned for it is stored in a public static
 * field. Once every key is defined, the builder is turned into SPEC. register then hands SPEC to
 * Forge as a SERVER config under a fixed file name, after which Forge loads the file and corrects
 * missing or out-of-range entries. Other code reads each setting through its handle's get method,
 * which yields file values only once Forge has loaded the config.
 */
package net.mcreator.umpremake.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Holds only static state. Every field is assigned exactly once, inside the static block, and the
 * order of the define calls there sets the order in which keys are written to the file.
 */
public class ConquerorsClashConfig {
    /**
     * Shared builder used only while the class initialises. Its push and pop calls decide which
     * section each following define lands in, so a definition must stay between the push and pop
     * of the section it belongs to.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned last in the static block, after every define, because build captures only the keys
     * already defined on the builder; a key defined after build would not be part of the spec that
     * gets registered.
     */
    public static final ForgeConfigSpec SPEC;

    // Clash Timing Settings
    public static final ForgeConfigSpec.LongValue CLASH_COOLDOWN_MS;
    /**
     * Counted in game ticks at 20 per second. The range 20 to 1200 is one second to one minute,
     * and the default 250 is 12.5 seconds. The cooldown above it uses milliseconds instead.
     */
    public static final ForgeConfigSpec.IntValue CLASH_DURATION_TICKS;
    /**
     * Also in ticks: 20 to 400 allows one to twenty seconds of pre-fight stance, with the default
     * 80 being four seconds.
     */
    public static final ForgeConfigSpec.IntValue PRE_FIGHT_HAKI_DURATION;

    // Clash Detection Settings
    public static final ForgeConfigSpec.DoubleValue CLASH_DETECTION_RANGE;
    /**
     * Whole-number level floor, allowed from 1 to 20; the default is 4.
     */
    public static final ForgeConfigSpec.IntValue MIN_CONQUERORS_LEVEL;
    /**
     * Block radius from 10 to 300, held as a double so a fractional radius in the file survives
     * loading.
     */
    public static final ForgeConfigSpec.DoubleValue CLASH_IMPACT_RADIUS;

    // Clash Formation Settings
    public static final ForgeConfigSpec.DoubleValue CLASH_FORMATION_DISTANCE;

    // Strength Comparison Settings
    public static final ForgeConfigSpec.DoubleValue COMPLETE_PARALYSIS_PERCENTAGE;
    /**
     * A fraction, not a whole percent: 0.15 means 15 percent. Its range of 0.05 to 0.5 overlaps
     * the paralysis range of 0.1 to 1.0, so the bounds alone do not keep this threshold below the
     * paralysis one.
     */
    public static final ForgeConfigSpec.DoubleValue SIGNIFICANT_RESISTANCE_PERCENTAGE;
    /**
     * Measured in absolute strength units rather than as a fraction, from 1 to 50.
     */
    public static final ForgeConfigSpec.IntValue MIN_ABSOLUTE_DIFFERENCE;
    /**
     * Whole-number factor from 1 to 10; at the lower bound 1 the sovereign strength is multiplied
     * by one and stays unchanged, while the default 2 doubles it.
     */
    public static final ForgeConfigSpec.IntValue SOVEREIGN_HAKI_STRENGTH_MULTIPLIER;

    // Combat Detection Settings
    public static final ForgeConfigSpec.LongValue COMBAT_TIMEOUT_MS;
    /**
     * Both combat timings are wall-clock milliseconds held as longs: the default timeout of 5000
     * is 5 seconds and the default minimum duration of 2000 is 2 seconds.
     */
    public static final ForgeConfigSpec.LongValue MIN_COMBAT_DURATION_MS;

    // Sound Settings
    public static final ForgeConfigSpec.LongValue SOUND_COOLDOWN_MS;
    /**
     * Volume factor from 0.1 to 5.0; the floor keeps it above zero.
     */
    public static final ForgeConfigSpec.DoubleValue SOUND_VOLUME_MULTIPLIER;
    /**
     * Pitch spread from 0.0 to 2.0; zero is an allowed value here, unlike for the volume factor.
     */
    public static final ForgeConfigSpec.DoubleValue SOUND_PITCH_VARIATION;

    // Particle Effect Settings - Explosions
    public static final ForgeConfigSpec.IntValue BASE_EXPLOSION_PARTICLES;
    /**
     * Count added per Haki level, from 10 to 1000.
     */
    public static final ForgeConfigSpec.IntValue PARTICLES_PER_LEVEL;
    /**
     * Upper cap from 500 to 10000. Its bounds do not depend on the base count, so a base of up to
     * 5000 can be set above a cap as low as 500.
     */
    public static final ForgeConfigSpec.IntValue MAX_EXPLOSION_PARTICLES;

    // Particle Effect Settings - Beam
    public static final ForgeConfigSpec.IntValue BASE_BEAM_PARTICLES;
    /**
     * Center particle count, from 10 to 500.
     */
    public static final ForgeConfigSpec.IntValue BASE_CENTER_PARTICLES;
    /**
     * Starting ring count, from 5 to 100, paired with the ring maximum that follows.
     */
    public static final ForgeConfigSpec.IntValue BASE_RING_PARTICLES;
    /**
     * Ring ceiling, from 50 to 2000.
     */
    public static final ForgeConfigSpec.IntValue MAX_RING_PARTICLES;
    /**
     * Counted in layers, not blocks, from 5 to 100.
     */
    public static final ForgeConfigSpec.IntValue PILLAR_HEIGHT;
    /**
     * Particles per pillar layer, from 5 to 200. With the defaults of 20 layers and 30 per layer,
     * a pillar that draws every layer uses 20 × 30 = 600 particles.
     */
    public static final ForgeConfigSpec.IntValue PARTICLES_PER_LAYER;

    // Particle Effect Settings - Supernova
    public static final ForgeConfigSpec.IntValue SUPERNOVA_BASE_PARTICLES;
    /**
     * Per-level supernova addition, from 20 to 2000.
     */
    public static final ForgeConfigSpec.IntValue SUPERNOVA_PARTICLES_PER_LEVEL;
    /**
     * Supernova ceiling, from 500 to 20000; its default of 5000 is five times the base default of
     * 1000.
     */
    public static final ForgeConfigSpec.IntValue MAX_SUPERNOVA_PARTICLES;

    // Shockwave Settings
    public static final ForgeConfigSpec.IntValue WAVE_BASE_INTERVAL;
    /**
     * The description ties this reduction to every 3 levels. Zero is allowed, and at most 10 ticks
     * can be set.
     */
    public static final ForgeConfigSpec.IntValue WAVE_INTERVAL_REDUCTION_PER_LEVEL;
    /**
     * Starting radius in blocks, from 1.0 to 100.0.
     */
    public static final ForgeConfigSpec.DoubleValue SHOCKWAVE_BASE_RADIUS;
    /**
     * The description calls this a divisor despite the per-tick name. The lower bound of 1.0 keeps
     * the value away from zero.
     */
    public static final ForgeConfigSpec.DoubleValue SHOCKWAVE_RADIUS_PER_TICK;
    /**
     * Radius growth per level, from 0.1 to 10.0; the floor keeps it positive.
     */
    public static final ForgeConfigSpec.DoubleValue SHOCKWAVE_RADIUS_PER_LEVEL;

    // Entity Summoning Settings
    public static final ForgeConfigSpec.IntValue SUMMON_INTERVAL_TICKS;
    /**
     * Count per intensity spike, from 1 to 20.
     */
    public static final ForgeConfigSpec.IntValue INTENSITY_SPIKE_SUMMON_COUNT;
    /**
     * Count at resolution, from 1 to 50; the floor of 1 means at least one entity is always
     * configured.
     */
    public static final ForgeConfigSpec.IntValue RESOLUTION_SUMMON_COUNT;
    /**
     * Ticks from 5 to 100; the default of 20 is one second.
     */
    public static final ForgeConfigSpec.IntValue FORCE_SKILL_INTERVAL_TICKS;

    // Paralysis Debuff Settings
    public static final ForgeConfigSpec.IntValue PARALYSIS_SLOWNESS_DURATION;
    /**
     * Amplifiers follow Minecraft's zero-based effect levels, where 0 is level I. For this key
     * both the default and the ceiling are 255, and the floor is 1.
     */
    public static final ForgeConfigSpec.IntValue PARALYSIS_SLOWNESS_AMPLIFIER;
    /**
     * Ticks from 20 to 2400, which is one second to two minutes; the default of 200 is ten
     * seconds.
     */
    public static final ForgeConfigSpec.IntValue PARALYSIS_WEAKNESS_DURATION;
    /**
     * Same 1 to 255 range and 255 default as the paralysis slowness amplifier.
     */
    public static final ForgeConfigSpec.IntValue PARALYSIS_WEAKNESS_AMPLIFIER;
    public static final ForgeConfigSpec.IntValue PARALYSIS_MINING_DURATION;
    /**
     * Same 1 to 255 range as the other paralysis amplifiers above.
     */
    public static final ForgeConfigSpec.IntValue PARALYSIS_MINING_AMPLIFIER;
    /**
     * Blindness has a duration only; no amplifier key is defined for it.
     */
    public static final ForgeConfigSpec.IntValue PARALYSIS_BLINDNESS_DURATION;
    public static final ForgeConfigSpec.IntValue PARALYSIS_CONFUSION_DURATION;
    /**
     * Unlike the other paralysis amplifiers, the floor here is 0, which is level I, and the
     * default of 1 is level II.
     */
    public static final ForgeConfigSpec.IntValue PARALYSIS_CONFUSION_AMPLIFIER;

    // Dominance Debuff Settings
    public static final ForgeConfigSpec.IntValue DOMINANCE_WEAKNESS_DURATION;
    /**
     * The default of 2 is effect level III; the range is 0 to 10.
     */
    public static final ForgeConfigSpec.IntValue DOMINANCE_WEAKNESS_AMPLIFIER;
    public static final ForgeConfigSpec.IntValue DOMINANCE_SLOWNESS_DURATION;
    /**
     * Same 0 to 10 range and default as the dominance weakness amplifier.
     */
    public static final ForgeConfigSpec.IntValue DOMINANCE_SLOWNESS_AMPLIFIER;
    /**
     * Confusion has a duration only in this section.
     */
    public static final ForgeConfigSpec.IntValue DOMINANCE_CONFUSION_DURATION;
    /**
     * Horizontal strength from 0.1 to 10.0; the floor keeps some push.
     */
    public static final ForgeConfigSpec.DoubleValue DOMINANCE_KNOCKBACK_POWER;
    /**
     * Vertical part from 0.0 to 5.0, so zero is allowed and gives a flat push.
     */
    public static final ForgeConfigSpec.DoubleValue DOMINANCE_KNOCKBACK_VERTICAL;

    // Resistance Debuff Settings
    public static final ForgeConfigSpec.IntValue RESISTANCE_SLOWNESS_DURATION;
    /**
     * Durations in this section cap at 1200 ticks, one minute, which is half the 2400-tick cap
     * used by the paralysis and dominance durations.
     */
    public static final ForgeConfigSpec.IntValue RESISTANCE_WEAKNESS_DURATION;
    /**
     * Zero is allowed, unlike the dominance knockback floor of 0.1.
     */
    public static final ForgeConfigSpec.DoubleValue RESISTANCE_KNOCKBACK_POWER;

    // No Effect Settings
    public static final ForgeConfigSpec.DoubleValue NO_EFFECT_KNOCKBACK_POWER;

    // Clash Resolution Settings - Winner Buffs
    public static final ForgeConfigSpec.IntValue BASE_WINNER_BUFF_DURATION;
    /**
     * Ticks added per level of difference, from 0 to 500.
     */
    public static final ForgeConfigSpec.IntValue BUFF_DURATION_PER_LEVEL_DIFF;
    /**
     * The default of 3 is effect level IV, from a range of 0 to 10.
     */
    public static final ForgeConfigSpec.IntValue BASE_WINNER_BUFF_AMPLIFIER;
    /**
     * Range 1 to 20. Like the explosion cap, this range does not depend on the base amplifier's
     * range of 0 to 10.
     */
    public static final ForgeConfigSpec.IntValue MAX_WINNER_BUFF_AMPLIFIER;
    /**
     * The default of 2 is effect level III.
     */
    public static final ForgeConfigSpec.IntValue WINNER_RESISTANCE_AMPLIFIER;
    /**
     * Same 0 to 10 range and default as the resistance amplifier.
     */
    public static final ForgeConfigSpec.IntValue WINNER_SPEED_AMPLIFIER;

    // Clash Resolution Settings - Loser Debuffs
    public static final ForgeConfigSpec.IntValue BASE_LOSER_DEBUFF_DURATION;
    /**
     * Ticks added per level of difference, from 0 to 300.
     */
    public static final ForgeConfigSpec.IntValue DEBUFF_DURATION_PER_LEVEL_DIFF;
    /**
     * Loser cap from 0 to 10; a cap of 0 limits the value to level I.
     */
    public static final ForgeConfigSpec.IntValue MAX_LOSER_DEBUFF_AMPLIFIER;
    /**
     * The default of 2 is effect level III.
     */
    public static final ForgeConfigSpec.IntValue LOSER_SLOWNESS_AMPLIFIER;
    /**
     * Ticks from 20 to 1200; the default of 120 is six seconds.
     */
    public static final ForgeConfigSpec.IntValue LOSER_CONFUSION_DURATION;
    /**
     * The default of 1 is effect level II.
     */
    public static final ForgeConfigSpec.IntValue LOSER_CONFUSION_AMPLIFIER;

    // Clash Resolution Settings - Knockback
    public static final ForgeConfigSpec.DoubleValue BASE_RESOLUTION_KNOCKBACK;
    /**
     * Added per level of difference, from 0.0 to 5.0.
     */
    public static final ForgeConfigSpec.DoubleValue KNOCKBACK_PER_LEVEL_DIFF;
    /**
     * Added per total level, from 0.0 to 2.0.
     */
    public static final ForgeConfigSpec.DoubleValue KNOCKBACK_PER_TOTAL_LEVEL;
    /**
     * Vertical part from 0.0 to 5.0.
     */
    public static final ForgeConfigSpec.DoubleValue RESOLUTION_KNOCKBACK_VERTICAL;

    // Instant Win Settings
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_WEAKNESS_DURATION;
    /**
     * The default of 4 is effect level V, the strongest default amplifier in this section.
     */
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_WEAKNESS_AMPLIFIER;
    /**
     * Ticks from 20 to 2400; the default of 600 is thirty seconds.
     */
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_SLOWNESS_DURATION;
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_SLOWNESS_AMPLIFIER;
    /**
     * Mining fatigue duration, with the same thirty-second default as the weakness and slowness
     * above.
     */
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_MINING_DURATION;
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_MINING_AMPLIFIER;
    /**
     * Blindness has a duration only; the default of 200 is ten seconds.
     */
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_BLINDNESS_DURATION;
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_CONFUSION_DURATION;
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_CONFUSION_AMPLIFIER;
    /**
     * The default of 200 ticks is ten seconds.
     */
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_STRENGTH_DURATION;
    /**
     * The default of 1 is effect level II.
     */
    public static final ForgeConfigSpec.IntValue INSTANT_WIN_STRENGTH_AMPLIFIER;

    // Crew Settings
    public static final ForgeConfigSpec.BooleanValue CREWMATES_CAN_CLASH;
    /**
     * A plain boolean with no range; Forge accepts only true or false for it.
     */
    public static final ForgeConfigSpec.BooleanValue RESUME_COMBAT_AFTER_CLASH;
    /**
     * Measured in seconds, unlike the tick and millisecond settings elsewhere; the range is 1 to
     * 30.
     */
    public static final ForgeConfigSpec.IntValue COMBAT_RESUME_DELAY;
    /**
     * A fraction from 0.0 to 1.0; the default of 0.8 is 80 percent.
     */
    public static final ForgeConfigSpec.DoubleValue CREW_CLASH_SUPPRESSION;

    // Visual Intensity Settings
    public static final ForgeConfigSpec.DoubleValue BASE_INTENSITY;
    /**
     * Increase per level, from 0.0 to 2.0.
     */
    public static final ForgeConfigSpec.DoubleValue INTENSITY_PER_LEVEL;
    /**
     * The floor of 1.0 keeps this divisor from being zero.
     */
    public static final ForgeConfigSpec.DoubleValue DISTANCE_INTENSITY_DIVISOR;
    /**
     * Ceiling from 0.1 to 10.0.
     */
    public static final ForgeConfigSpec.DoubleValue MAX_DISTANCE_INTENSITY;
    /**
     * The floor of 1.0 keeps this divisor from being zero; the upper bound is 1000.0.
     */
    public static final ForgeConfigSpec.DoubleValue TIME_INTENSITY_DIVISOR;

    // Pressure Effect Settings
    public static final ForgeConfigSpec.DoubleValue PRESSURE_BASE_KNOCKBACK;
    /**
     * Scaling factor from 0.1 to 10.0.
     */
    public static final ForgeConfigSpec.DoubleValue PRESSURE_INTENSITY_MULTIPLIER;
    /**
     * Factor per level of difference, from 0.0 to 2.0.
     */
    public static final ForgeConfigSpec.DoubleValue PRESSURE_LEVEL_DIFF_MULTIPLIER;
    /**
     * A probability from 0.0 to 1.0, with both ends allowed; the default of 0.2 is 20 percent.
     */
    public static final ForgeConfigSpec.DoubleValue PRESSURE_DEBUFF_CHANCE;
    /**
     * Ticks from 20 to 600; the default of 60 is three seconds.
     */
    public static final ForgeConfigSpec.IntValue PRESSURE_DEBUFF_DURATION;
    /**
     * Cap from 0 to 10.
     */
    public static final ForgeConfigSpec.IntValue MAX_PRESSURE_DEBUFF_AMPLIFIER;

    // Lock Settings
    public static final ForgeConfigSpec.DoubleValue BASE_LOCK_STRENGTH;
    /**
     * The description treats this as a divisor; the floor of 1.0 keeps it away from zero.
     */
    public static final ForgeConfigSpec.DoubleValue LOCK_DECAY_PER_TICK;

    // Circle Effect Settings
    public static final ForgeConfigSpec.IntValue CIRCLE_INITIATION_LAYERS;
    /**
     * Innermost radius from 0.5 to 50.0.
     */
    public static final ForgeConfigSpec.DoubleValue CIRCLE_BASE_RADIUS;
    /**
     * Radius step per layer. With the defaults of 3.0, 2.0 per layer and 5 layers, radii stepped
     * from 3.0 would run 3, 5, 7, 9 and 11.
     */
    public static final ForgeConfigSpec.DoubleValue CIRCLE_RADIUS_PER_LAYER;
    /**
     * Height step per layer, from 0.0 to 5.0; zero allowed keeps all layers level.
     */
    public static final ForgeConfigSpec.DoubleValue CIRCLE_HEIGHT_PER_LAYER;
    /**
     * Base count from 10 to 500.
     */
    public static final ForgeConfigSpec.IntValue CIRCLE_BASE_PARTICLES;
    /**
     * Per-level addition from 0 to 100.
     */
    public static final ForgeConfigSpec.IntValue CIRCLE_PARTICLES_PER_LEVEL;
    /**
     * Base count for the continuous effect, from 10 to 500.
     */
    public static final ForgeConfigSpec.IntValue CIRCLE_CONTINUOUS_BASE_PARTICLES;
    /**
     * Base count for each wave, from 10 to 300.
     */
    public static final ForgeConfigSpec.IntValue CIRCLE_WAVE_BASE_PARTICLES;
    /**
     * Base count at resolution, from 20 to 1000.
     */
    public static final ForgeConfigSpec.IntValue CIRCLE_RESOLUTION_BASE_PARTICLES;
    /**
     * Number of waves, from 1 to 20.
     */
    public static final ForgeConfigSpec.IntValue CIRCLE_RESOLUTION_WAVES;
    /**
     * Spacing between waves, from 0.5 to 20.0. With the defaults of 8 waves spaced 3.0 apart, the
     * waves span 7 × 3.0 = 21.0 blocks from the first to the last.
     */
    public static final ForgeConfigSpec.DoubleValue CIRCLE_RESOLUTION_WAVE_SPACING;

    // Pre-Fight Settings
    public static final ForgeConfigSpec.IntValue PREFIGHT_BASE_PARTICLES;
    /**
     * Per-level addition from 0 to 50.
     */
    public static final ForgeConfigSpec.IntValue PREFIGHT_PARTICLES_PER_LEVEL;
    /**
     * Base radius from 0.5 to 30.0.
     */
    public static final ForgeConfigSpec.DoubleValue PREFIGHT_BASE_RADIUS;
    /**
     * Radius added per level, from 0.0 to 5.0.
     */
    public static final ForgeConfigSpec.DoubleValue PREFIGHT_RADIUS_PER_LEVEL;
    /**
     * Ticks between spawns, from 1 to 20; the floor of 1 rules out a zero interval.
     */
    public static final ForgeConfigSpec.IntValue PREFIGHT_EFFECT_INTERVAL;

    // Cleanup Settings
    public static final ForgeConfigSpec.IntValue CLEANUP_INTERVAL_TICKS;
    /**
     * Milliseconds from 100 to 30000; the default of 2000 is two seconds.
     */
    public static final ForgeConfigSpec.LongValue INSTANT_WIN_CLEANUP_DELAY_MS;
    /**
     * Same range as the instant win delay, with a default of three seconds.
     */
    public static final ForgeConfigSpec.LongValue NORMAL_CLEANUP_DELAY_MS;

    static {
        // Outer section that wraps every other section. It is closed by the final pop just before
        // build, so every key's path in the file starts with this name.
        BUILDER.push("Conqueror's Haki Clash Configuration");

        // Clash Timing Settings
        BUILDER.push("Clash Timing Settings");
        // The L suffixes pick the long overload of defineInRange, which returns the LongValue this
        // field needs. Int literals would select the int overload, which returns an IntValue that
        // cannot be assigned here.
        CLASH_COOLDOWN_MS = BUILDER
                .comment("Cooldown between clashes in milliseconds (default: 30000 = 30 seconds)")
                .defineInRange("clashCooldownMs", 30000L, 1000L, 300000L);

        // The key string is what the file stores. If a key is renamed, an existing file no longer
        // supplies its value, and the default is used instead.
        CLASH_DURATION_TICKS = BUILDER
                .comment("Duration of a clash in ticks (default: 250 = 12.5 seconds)")
                .defineInRange("clashDurationTicks", 250, 20, 1200);

        // The pre-fight stance duration is measured in ticks.
        PRE_FIGHT_HAKI_DURATION = BUILDER
                .comment("Pre-fight stance duration in ticks (default: 80 = 4 seconds)")
                .defineInRange("preFightHakiDuration", 80, 20, 400);
        // Each pop closes the section opened by the matching push. An extra or missing pop would
        // shift every later key into a different section.
        BUILDER.pop();

        // Clash Detection Settings
        BUILDER.push("Clash Detection Settings");
        // Double literals select the double overload, which returns a DoubleValue.
        CLASH_DETECTION_RANGE = BUILDER
                .comment("Range for detecting potential clashes (default: 100.0)")
                .defineInRange("clashDetectionRange", 100.0, 10.0, 500.0);

        // Int literals select the int overload, which returns an IntValue.
        MIN_CONQUERORS_LEVEL = BUILDER
                .comment("Minimum Conqueror's Haki level required (default: 4)")
                .defineInRange("minConquerorsLevel", 4, 1, 20);

        // The impact radius defaults to 75.0, with a range of 10.0 to 300.0.
        CLASH_IMPACT_RADIUS = BUILDER
                .comment("Radius of clash impact effects (default: 75.0)")
                .defineInRange("clashImpactRadius", 75.0, 10.0, 300.0);
        // Closes the detection section.
        BUILDER.pop();

        // Clash Formation Settings
        BUILDER.push("Clash Formation Settings");
        // Working the description's band through with the default of 8.0 gives 8.0 × 0.62 = 4.96
        // blocks and 8.0 × 1.5 = 12 blocks. At the maximum of 24.0, the band becomes 14.88 to 36
        // blocks.
        CLASH_FORMATION_DISTANCE = BUILDER
                .comment("Ideal face-to-face distance for a clash in blocks (default: 8.0). Fighters closer than 62% of this or farther than 150% are teleported into formation, facing each other, on clash start.")
                .defineInRange("clashFormationDistance", 8.0, 3.0, 24.0);
        // Closes the formation section, which holds this single key.
        BUILDER.pop();

        // Strength Comparison Settings
        BUILDER.push("Strength Comparison Settings");
        // 0.35 means 35 percent, from a range of 0.1 to 1.0.
        COMPLETE_PARALYSIS_PERCENTAGE = BUILDER
                .comment("Percentage stronger needed for complete paralysis (default: 0.35 = 35%)")
                .defineInRange("completeParalysisPercentage", 0.35, 0.1, 1.0);

        // The resistance threshold is a fraction as well.
        SIGNIFICANT_RESISTANCE_PERCENTAGE = BUILDER
                .comment("Percentage for significant resistance threshold (default: 0.15 = 15%)")
                .defineInRange("significantResistancePercentage", 0.15, 0.05, 0.5);

        // Whole strength units.
        MIN_ABSOLUTE_DIFFERENCE = BUILDER
                .comment("Minimum absolute strength difference required (default: 5)")
                .defineInRange("minAbsoluteDifference", 5, 1, 50);

        // Integer multiplier.
        SOVEREIGN_HAKI_STRENGTH_MULTIPLIER = BUILDER
                .comment("Sovereign Haki strength multiplier (default: 2 = counts double)")
                .defineInRange("sovereignHakiStrengthMultiplier", 2, 1, 10);
        // Closes the strength comparison section.
        BUILDER.pop();

        // Combat Detection Settings
        BUILDER.push("Combat Detection Settings");
        // The timeout range is 1 to 30 seconds.
        COMBAT_TIMEOUT_MS = BUILDER
                .comment("Combat timeout in milliseconds (default: 5000 = 5 seconds)")
                .defineInRange("combatTimeoutMs", 5000L, 1000L, 30000L);

        // The minimum duration range is half a second to ten seconds.
        MIN_COMBAT_DURATION_MS = BUILDER
                .comment("Minimum combat duration in milliseconds (default: 2000 = 2 seconds)")
                .defineInRange("minCombatDurationMs", 2000L, 500L, 10000L);
        // Closes the combat detection section.
        BUILDER.pop();

        // Sound Settings
        BUILDER.push("Sound Settings");
        // The sound cooldown range is a tenth of a second to ten seconds.
        SOUND_COOLDOWN_MS = BUILDER
                .comment("Sound cooldown in milliseconds (default: 1500)")
                .defineInRange("soundCooldownMs", 1500L, 100L, 10000L);

        // Volume factor.
        SOUND_VOLUME_MULTIPLIER = BUILDER
                .comment("Sound volume multiplier (default: 0.8)")
                .defineInRange("soundVolumeMultiplier", 0.8, 0.1, 5.0);

        // Pitch spread.
        SOUND_PITCH_VARIATION = BUILDER
                .comment("Sound pitch variation range (default: 0.5)")
                .defineInRange("soundPitchVariation", 0.5, 0.0, 2.0);
        // Closes the sound section.
        BUILDER.pop();

        // Particle Effect Settings - Explosions
        BUILDER.push("Particle Effect Settings");
        // This one section also receives the beam and supernova keys below, because no pop or push
        // occurs until after the supernova maximum.
        BASE_EXPLOSION_PARTICLES = BUILDER
                .comment("Base explosion particle count (default: 500)")
                .defineInRange("baseExplosionParticles", 500, 50, 5000);

        // Count added per level.
        PARTICLES_PER_LEVEL = BUILDER
                .comment("Additional particles per Haki level (default: 100)")
                .defineInRange("particlesPerLevel", 100, 10, 1000);

        // Explosion cap.
        MAX_EXPLOSION_PARTICLES = BUILDER
                .comment("Maximum explosion particles (default: 3000)")
                .defineInRange("maxExplosionParticles", 3000, 500, 10000);

        // Beam Particles
        BASE_BEAM_PARTICLES = BUILDER
                .comment("Base beam particles per distance unit (default: 20)")
                .defineInRange("baseBeamParticles", 20, 5, 100);

        // Beam center count.
        BASE_CENTER_PARTICLES = BUILDER
                .comment("Base center particles (default: 50)")
                .defineInRange("baseCenterParticles", 50, 10, 500);

        // Ring start count.
        BASE_RING_PARTICLES = BUILDER
                .comment("Base ring particles (default: 10)")
                .defineInRange("baseRingParticles", 10, 5, 100);

        // Ring cap.
        MAX_RING_PARTICLES = BUILDER
                .comment("Maximum ring particles (default: 500)")
                .defineInRange("maxRingParticles", 500, 50, 2000);

        // Pillar height in layers.
        PILLAR_HEIGHT = BUILDER
                .comment("Intensity spike pillar height in layers (default: 20)")
                .defineInRange("pillarHeight", 20, 5, 100);

        // Count per layer.
        PARTICLES_PER_LAYER = BUILDER
                .comment("Particles per pillar layer (default: 30)")
                .defineInRange("particlesPerLayer", 30, 5, 200);

        // Supernova Particles
        SUPERNOVA_BASE_PARTICLES = BUILDER
                .comment("Base supernova particles (default: 1000)")
                .defineInRange("supernovaBaseParticles", 1000, 100, 10000);

        // Supernova count added per level.
        SUPERNOVA_PARTICLES_PER_LEVEL = BUILDER
                .comment("Supernova particles per level (default: 200)")
                .defineInRange("supernovaParticlesPerLevel", 200, 20, 2000);

        // Supernova cap.
        MAX_SUPERNOVA_PARTICLES = BUILDER
                .comment("Maximum supernova particles (default: 5000)")
                .defineInRange("maxSupernovaParticles", 5000, 500, 20000);
        // Closes the particle section.
        BUILDER.pop();

        // Shockwave Settings
        BUILDER.push("Shockwave Settings");
        // Ticks from 1 to 100; the floor keeps at least one tick between waves.
        WAVE_BASE_INTERVAL = BUILDER
                .comment("Base interval between waves in ticks (default: 15)")
                .defineInRange("waveBaseInterval", 15, 1, 100);

        // Wave interval reduction.
        WAVE_INTERVAL_REDUCTION_PER_LEVEL = BUILDER
                .comment("Wave interval reduction per 3 levels (default: 1)")
                .defineInRange("waveIntervalReductionPerLevel", 1, 0, 10);

        // Base shockwave radius.
        SHOCKWAVE_BASE_RADIUS = BUILDER
                .comment("Base shockwave radius (default: 10.0)")
                .defineInRange("shockwaveBaseRadius", 10.0, 1.0, 100.0);

        // Growth divisor.
        SHOCKWAVE_RADIUS_PER_TICK = BUILDER
                .comment("Shockwave radius growth per tick divisor (default: 15.0)")
                .defineInRange("shockwaveRadiusPerTick", 15.0, 1.0, 100.0);

        // Growth per level.
        SHOCKWAVE_RADIUS_PER_LEVEL = BUILDER
                .comment("Shockwave radius growth per level (default: 0.5)")
                .defineInRange("shockwaveRadiusPerLevel", 0.5, 0.1, 10.0);
        // Closes the shockwave section.
        BUILDER.pop();

        // Entity Summoning Settings
        BUILDER.push("Entity Summoning Settings");
        // Ticks from 10 to 200; the default of 30 is one and a half seconds.
        SUMMON_INTERVAL_TICKS = BUILDER
                .comment("Interval between entity summons during clash (default: 30)")
                .defineInRange("summonIntervalTicks", 30, 10, 200);

        // Count per intensity spike.
        INTENSITY_SPIKE_SUMMON_COUNT = BUILDER
                .comment("Entities summoned per intensity spike (default: 3)")
                .defineInRange("intensitySpikeSummonCount", 3, 1, 20);

        // Count at resolution.
        RESOLUTION_SUMMON_COUNT = BUILDER
                .comment("Entities summoned at resolution (default: 8)")
                .defineInRange("resolutionSummonCount", 8, 1, 50);

        // Interval in ticks.
        FORCE_SKILL_INTERVAL_TICKS = BUILDER
                .comment("Interval to force skill 255 on entities (default: 20)")
                .defineInRange("forceSkillIntervalTicks", 20, 5, 100);
        // Closes the summoning section.
        BUILDER.pop();

        // Paralysis Debuff Settings
        BUILDER.push("Complete Paralysis Debuff Settings");
        // The section is named Complete Paralysis Debuff Settings, which differs from the name
        // used for the field group.
        PARALYSIS_SLOWNESS_DURATION = BUILDER
                .comment("Paralysis slowness duration in ticks (default: 200)")
                .defineInRange("paralysisSlownessDuration", 200, 20, 2400);

        // Paralysis slowness amplifier.
        PARALYSIS_SLOWNESS_AMPLIFIER = BUILDER
                .comment("Paralysis slowness amplifier (default: 255)")
                .defineInRange("paralysisSlownessAmplifier", 255, 1, 255);

        // Weakness duration in ticks.
        PARALYSIS_WEAKNESS_DURATION = BUILDER
                .comment("Paralysis weakness duration in ticks (default: 200)")
                .defineInRange("paralysisWeaknessDuration", 200, 20, 2400);

        // Weakness amplifier.
        PARALYSIS_WEAKNESS_AMPLIFIER = BUILDER
                .comment("Paralysis weakness amplifier (default: 255)")
                .defineInRange("paralysisWeaknessAmplifier", 255, 1, 255);

        // Mining fatigue duration in ticks.
        PARALYSIS_MINING_DURATION = BUILDER
                .comment("Paralysis mining fatigue duration in ticks (default: 200)")
                .defineInRange("paralysisMiningDuration", 200, 20, 2400);

        // Mining fatigue amplifier.
        PARALYSIS_MINING_AMPLIFIER = BUILDER
                .comment("Paralysis mining fatigue amplifier (default: 255)")
                .defineInRange("paralysisMiningAmplifier", 255, 1, 255);

        // Blindness duration in ticks.
        PARALYSIS_BLINDNESS_DURATION = BUILDER
                .comment("Paralysis blindness duration in ticks (default: 120)")
                .defineInRange("paralysisBlindnessDuration", 120, 20, 2400);

        // Confusion duration in ticks.
        PARALYSIS_CONFUSION_DURATION = BUILDER
                .comment("Paralysis confusion duration in ticks (default: 100)")
                .defineInRange("paralysisConfusionDuration", 100, 20, 2400);

        // Confusion amplifier.
        PARALYSIS_CONFUSION_AMPLIFIER = BUILDER
                .comment("Paralysis confusion amplifier (default: 1)")
                .defineInRange("paralysisConfusionAmplifier", 1, 0, 10);
        // Closes the paralysis section.
        BUILDER.pop();

        // Dominance Debuff Settings
        BUILDER.push("Normal Dominance Debuff Settings");
        // The section is named Normal Dominance Debuff Settings.
        DOMINANCE_WEAKNESS_DURATION = BUILDER
                .comment("Dominance weakness duration in ticks (default: 300)")
                .defineInRange("dominanceWeaknessDuration", 300, 20, 2400);

        // Weakness amplifier.
        DOMINANCE_WEAKNESS_AMPLIFIER = BUILDER
                .comment("Dominance weakness amplifier (default: 2)")
                .defineInRange("dominanceWeaknessAmplifier", 2, 0, 10);

        // Slowness duration in ticks.
        DOMINANCE_SLOWNESS_DURATION = BUILDER
                .comment("Dominance slowness duration in ticks (default: 300)")
                .defineInRange("dominanceSlownessDuration", 300, 20, 2400);

        // Slowness amplifier.
        DOMINANCE_SLOWNESS_AMPLIFIER = BUILDER
                .comment("Dominance slowness amplifier (default: 2)")
                .defineInRange("dominanceSlownessAmplifier", 2, 0, 10);

        // Confusion duration in ticks.
        DOMINANCE_CONFUSION_DURATION = BUILDER
                .comment("Dominance confusion duration in ticks (default: 100)")
                .defineInRange("dominanceConfusionDuration", 100, 20, 2400);

        // Horizontal knockback.
        DOMINANCE_KNOCKBACK_POWER = BUILDER
                .comment("Dominance knockback power (default: 1.5)")
                .defineInRange("dominanceKnockbackPower", 1.5, 0.1, 10.0);

        // Vertical knockback.
        DOMINANCE_KNOCKBACK_VERTICAL = BUILDER
                .comment("Dominance knockback vertical component (default: 0.3)")
                .defineInRange("dominanceKnockbackVertical", 0.3, 0.0, 5.0);
        // Closes the dominance section.
        BUILDER.pop();

        // Resistance Debuff Settings
        BUILDER.push("Slight Resistance Debuff Settings");
        // The section is named Slight Resistance Debuff Settings.
        RESISTANCE_SLOWNESS_DURATION = BUILDER
                .comment("Resistance slowness duration in ticks (default: 60)")
                .defineInRange("resistanceSlownessDuration", 60, 20, 1200);

        // Weakness duration in ticks.
        RESISTANCE_WEAKNESS_DURATION = BUILDER
                .comment("Resistance weakness duration in ticks (default: 60)")
                .defineInRange("resistanceWeaknessDuration", 60, 20, 1200);

        // Knockback strength.
        RESISTANCE_KNOCKBACK_POWER = BUILDER
                .comment("Resistance knockback power (default: 0.5)")
                .defineInRange("resistanceKnockbackPower", 0.5, 0.0, 5.0);
        // Closes the resistance section.
        BUILDER.pop();

        // No Effect Settings
        BUILDER.push("No Effect Resistance Settings");
        // The only key in the No Effect Resistance Settings section.
        NO_EFFECT_KNOCKBACK_POWER = BUILDER
                .comment("No effect resistance knockback power (default: 0.3)")
                .defineInRange("noEffectKnockbackPower", 0.3, 0.0, 5.0);
        // Closes that section.
        BUILDER.pop();

        // Clash Resolution Settings
        BUILDER.push("Clash Resolution Settings");
        // Winner buffs, loser debuffs and resolution knockback keys all go into this one section,
        // which is popped only after the vertical knockback key.
        BASE_WINNER_BUFF_DURATION = BUILDER
                .comment("Base winner buff duration in ticks (default: 300)")
                .defineInRange("baseWinnerBuffDuration", 300, 20, 2400);

        // Added duration per level of difference.
        BUFF_DURATION_PER_LEVEL_DIFF = BUILDER
                .comment("Buff duration increase per level difference (default: 50)")
                .defineInRange("buffDurationPerLevelDiff", 50, 0, 500);

        // Base amplifier.
        BASE_WINNER_BUFF_AMPLIFIER = BUILDER
                .comment("Base winner buff amplifier (default: 3)")
                .defineInRange("baseWinnerBuffAmplifier", 3, 0, 10);

        // Amplifier cap.
        MAX_WINNER_BUFF_AMPLIFIER = BUILDER
                .comment("Maximum winner buff amplifier (default: 5)")
                .defineInRange("maxWinnerBuffAmplifier", 5, 1, 20);

        // Resistance amplifier.
        WINNER_RESISTANCE_AMPLIFIER = BUILDER
                .comment("Winner resistance amplifier (default: 2)")
                .defineInRange("winnerResistanceAmplifier", 2, 0, 10);

        // Speed amplifier.
        WINNER_SPEED_AMPLIFIER = BUILDER
                .comment("Winner speed amplifier (default: 2)")
                .defineInRange("winnerSpeedAmplifier", 2, 0, 10);

        // Ticks from 20 to 2400; the default of 150 is seven and a half seconds.
        BASE_LOSER_DEBUFF_DURATION = BUILDER
                .comment("Base loser debuff duration in ticks (default: 150)")
                .defineInRange("baseLoserDebuffDuration", 150, 20, 2400);

        // Added duration per level of difference.
        DEBUFF_DURATION_PER_LEVEL_DIFF = BUILDER
                .comment("Debuff duration increase per level difference (default: 30)")
                .defineInRange("debuffDurationPerLevelDiff", 30, 0, 300);

        // Debuff cap.
        MAX_LOSER_DEBUFF_AMPLIFIER = BUILDER
                .comment("Maximum loser debuff amplifier (default: 3)")
                .defineInRange("maxLoserDebuffAmplifier", 3, 0, 10);

        // Slowness amplifier.
        LOSER_SLOWNESS_AMPLIFIER = BUILDER
                .comment("Loser slowness amplifier (default: 2)")
                .defineInRange("loserSlownessAmplifier", 2, 0, 10);

        // Confusion duration in ticks.
        LOSER_CONFUSION_DURATION = BUILDER
                .comment("Loser confusion duration in ticks (default: 120)")
                .defineInRange("loserConfusionDuration", 120, 20, 1200);

        // Confusion amplifier.
        LOSER_CONFUSION_AMPLIFIER = BUILDER
                .comment("Loser confusion amplifier (default: 1)")
                .defineInRange("loserConfusionAmplifier", 1, 0, 10);

        // Knockback Settings
        BASE_RESOLUTION_KNOCKBACK = BUILDER
                .comment("Base resolution knockback (default: 2.0)")
                .defineInRange("baseResolutionKnockback", 2.0, 0.1, 20.0);

        // Knockback added per level of difference.
        KNOCKBACK_PER_LEVEL_DIFF = BUILDER
                .comment("Knockback increase per level difference (default: 0.5)")
                .defineInRange("knockbackPerLevelDiff", 0.5, 0.0, 5.0);

        // Knockback added per total level.
        KNOCKBACK_PER_TOTAL_LEVEL = BUILDER
                .comment("Knockback increase per total level (default: 0.1)")
                .defineInRange("knockbackPerTotalLevel", 0.1, 0.0, 2.0);

        // Vertical knockback.
        RESOLUTION_KNOCKBACK_VERTICAL = BUILDER
                .comment("Resolution knockback vertical component (default: 0.5)")
                .defineInRange("resolutionKnockbackVertical", 0.5, 0.0, 5.0);
        // Closes the resolution section.
        BUILDER.pop();

        // Instant Win Settings
        BUILDER.push("Instant Win Settings");
        // Weakness duration in ticks.
        INSTANT_WIN_WEAKNESS_DURATION = BUILDER
                .comment("Instant win weakness duration in ticks (default: 600)")
                .defineInRange("instantWinWeaknessDuration", 600, 20, 2400);

        // Weakness amplifier.
        INSTANT_WIN_WEAKNESS_AMPLIFIER = BUILDER
                .comment("Instant win weakness amplifier (default: 4)")
                .defineInRange("instantWinWeaknessAmplifier", 4, 0, 10);

        // Slowness duration in ticks.
        INSTANT_WIN_SLOWNESS_DURATION = BUILDER
                .comment("Instant win slowness duration in ticks (default: 600)")
                .defineInRange("instantWinSlownessDuration", 600, 20, 2400);

        // Slowness amplifier.
        INSTANT_WIN_SLOWNESS_AMPLIFIER = BUILDER
                .comment("Instant win slowness amplifier (default: 4)")
                .defineInRange("instantWinSlownessAmplifier", 4, 0, 10);

        // Mining fatigue duration in ticks.
        INSTANT_WIN_MINING_DURATION = BUILDER
                .comment("Instant win mining fatigue duration in ticks (default: 600)")
                .defineInRange("instantWinMiningDuration", 600, 20, 2400);

        // Mining fatigue amplifier.
        INSTANT_WIN_MINING_AMPLIFIER = BUILDER
                .comment("Instant win mining fatigue amplifier (default: 4)")
                .defineInRange("instantWinMiningAmplifier", 4, 0, 10);

        // Blindness duration in ticks.
        INSTANT_WIN_BLINDNESS_DURATION = BUILDER
                .comment("Instant win blindness duration in ticks (default: 200)")
                .defineInRange("instantWinBlindnessDuration", 200, 20, 2400);

        // Confusion duration in ticks.
        INSTANT_WIN_CONFUSION_DURATION = BUILDER
                .comment("Instant win confusion duration in ticks (default: 400)")
                .defineInRange("instantWinConfusionDuration", 400, 20, 2400);

        // Confusion amplifier.
        INSTANT_WIN_CONFUSION_AMPLIFIER = BUILDER
                .comment("Instant win confusion amplifier (default: 1)")
                .defineInRange("instantWinConfusionAmplifier", 1, 0, 10);

        // The strength duration is the only positive effect in this section.
        INSTANT_WIN_STRENGTH_DURATION = BUILDER
                .comment("Instant win strength duration in ticks (default: 200)")
                .defineInRange("instantWinStrengthDuration", 200, 20, 2400);

        // Strength amplifier.
        INSTANT_WIN_STRENGTH_AMPLIFIER = BUILDER
                .comment("Instant win strength amplifier (default: 1)")
                .defineInRange("instantWinStrengthAmplifier", 1, 0, 10);
        // Closes the instant win section.
        BUILDER.pop();

        // Visual Intensity Settings
        BUILDER.push("Visual Intensity Settings");
        // Base intensity from 0.1 to 10.0.
        BASE_INTENSITY = BUILDER
                .comment("Base visual intensity (default: 1.0)")
                .defineInRange("baseIntensity", 1.0, 0.1, 10.0);

        // Intensity added per level.
        INTENSITY_PER_LEVEL = BUILDER
                .comment("Intensity increase per level (default: 0.1)")
                .defineInRange("intensityPerLevel", 0.1, 0.0, 2.0);

        // Distance divisor.
        DISTANCE_INTENSITY_DIVISOR = BUILDER
                .comment("Distance intensity divisor (default: 50.0)")
                .defineInRange("distanceIntensityDivisor", 50.0, 1.0, 500.0);

        // Distance cap.
        MAX_DISTANCE_INTENSITY = BUILDER
                .comment("Maximum distance intensity (default: 2.0)")
                .defineInRange("maxDistanceIntensity", 2.0, 0.1, 10.0);

        // Time divisor.
        TIME_INTENSITY_DIVISOR = BUILDER
                .comment("Time intensity divisor (default: 100.0)")
                .defineInRange("timeIntensityDivisor", 100.0, 1.0, 1000.0);
        // Closes the intensity section.
        BUILDER.pop();

        // Clash Pressure Settings
        BUILDER.push("Clash Pressure Settings");
        // Base push.
        PRESSURE_BASE_KNOCKBACK = BUILDER
                .comment("Base pressure knockback (default: 0.3)")
                .defineInRange("pressureBaseKnockback", 0.3, 0.0, 5.0);

        // Intensity factor.
        PRESSURE_INTENSITY_MULTIPLIER = BUILDER
                .comment("Pressure intensity multiplier (default: 1.0)")
                .defineInRange("pressureIntensityMultiplier", 1.0, 0.1, 10.0);

        // Factor per level of difference.
        PRESSURE_LEVEL_DIFF_MULTIPLIER = BUILDER
                .comment("Pressure level difference multiplier (default: 0.2)")
                .defineInRange("pressureLevelDiffMultiplier", 0.2, 0.0, 2.0);

        // Chance of applying the debuff.
        PRESSURE_DEBUFF_CHANCE = BUILDER
                .comment("Pressure debuff application chance (default: 0.2 = 20%)")
                .defineInRange("pressureDebuffChance", 0.2, 0.0, 1.0);

        // Debuff duration in ticks.
        PRESSURE_DEBUFF_DURATION = BUILDER
                .comment("Pressure debuff duration in ticks (default: 60)")
                .defineInRange("pressureDebuffDuration", 60, 20, 600);

        // Debuff cap.
        MAX_PRESSURE_DEBUFF_AMPLIFIER = BUILDER
                .comment("Maximum pressure debuff amplifier (default: 3)")
                .defineInRange("maxPressureDebuffAmplifier", 3, 0, 10);
        // Closes the pressure section.
        BUILDER.pop();

        // Lock Settings
        BUILDER.push("Entity Lock Settings");
        // A fraction from 0.0 to 1.0.
        BASE_LOCK_STRENGTH = BUILDER
                .comment("Base entity lock strength (default: 0.9)")
                .defineInRange("baseLockStrength", 0.9, 0.0, 1.0);

        // Decay divisor.
        LOCK_DECAY_PER_TICK = BUILDER
                .comment("Lock decay per tick divisor (default: 300.0)")
                .defineInRange("lockDecayPerTick", 300.0, 1.0, 1000.0);
        // Closes the lock section.
        BUILDER.pop();

        // Circle Effect Settings
        BUILDER.push("Circle Effect Settings");
        // Layer count from 1 to 20.
        CIRCLE_INITIATION_LAYERS = BUILDER
                .comment("Circle effect layers at initiation (default: 5)")
                .defineInRange("circleInitiationLayers", 5, 1, 20);

        // Base radius.
        CIRCLE_BASE_RADIUS = BUILDER
                .comment("Circle base radius (default: 3.0)")
                .defineInRange("circleBaseRadius", 3.0, 0.5, 50.0);

        // Radius step per layer.
        CIRCLE_RADIUS_PER_LAYER = BUILDER
                .comment("Circle radius increase per layer (default: 2.0)")
                .defineInRange("circleRadiusPerLayer", 2.0, 0.1, 20.0);

        // Height step per layer.
        CIRCLE_HEIGHT_PER_LAYER = BUILDER
                .comment("Circle height increase per layer (default: 0.3)")
                .defineInRange("circleHeightPerLayer", 0.3, 0.0, 5.0);

        // Base count.
        CIRCLE_BASE_PARTICLES = BUILDER
                .comment("Circle base particle count (default: 50)")
                .defineInRange("circleBaseParticles", 50, 10, 500);

        // Count per level.
        CIRCLE_PARTICLES_PER_LEVEL = BUILDER
                .comment("Circle particles per level (default: 5)")
                .defineInRange("circleParticlesPerLevel", 5, 0, 100);

        // Continuous count.
        CIRCLE_CONTINUOUS_BASE_PARTICLES = BUILDER
                .comment("Circle continuous base particles (default: 40)")
                .defineInRange("circleContinuousBaseParticles", 40, 10, 500);

        // Wave count.
        CIRCLE_WAVE_BASE_PARTICLES = BUILDER
                .comment("Circle wave base particles (default: 25)")
                .defineInRange("circleWaveBaseParticles", 25, 10, 300);

        // Resolution count.
        CIRCLE_RESOLUTION_BASE_PARTICLES = BUILDER
                .comment("Circle resolution base particles (default: 80)")
                .defineInRange("circleResolutionBaseParticles", 80, 20, 1000);

        // Number of waves.
        CIRCLE_RESOLUTION_WAVES = BUILDER
                .comment("Number of circle resolution waves (default: 8)")
                .defineInRange("circleResolutionWaves", 8, 1, 20);

        // Spacing between waves.
        CIRCLE_RESOLUTION_WAVE_SPACING = BUILDER
                .comment("Circle resolution wave spacing (default: 3.0)")
                .defineInRange("circleResolutionWaveSpacing", 3.0, 0.5, 20.0);
        // Closes the circle section.
        BUILDER.pop();

        // Pre-Fight Settings
        BUILDER.push("Pre-Fight Settings");
        // Base count.
        PREFIGHT_BASE_PARTICLES = BUILDER
                .comment("Pre-fight base particle count (default: 20)")
                .defineInRange("prefightBaseParticles", 20, 5, 200);

        // Count per level.
        PREFIGHT_PARTICLES_PER_LEVEL = BUILDER
                .comment("Pre-fight particles per level (default: 5)")
                .defineInRange("prefightParticlesPerLevel", 5, 0, 50);

        // Base radius.
        PREFIGHT_BASE_RADIUS = BUILDER
                .comment("Pre-fight base radius (default: 3.0)")
                .defineInRange("prefightBaseRadius", 3.0, 0.5, 30.0);

        // Radius per level.
        PREFIGHT_RADIUS_PER_LEVEL = BUILDER
                .comment("Pre-fight radius per level (default: 0.3)")
                .defineInRange("prefightRadiusPerLevel", 0.3, 0.0, 5.0);

        // Spawn interval in ticks.
        PREFIGHT_EFFECT_INTERVAL = BUILDER
                .comment("Pre-fight effect spawn interval in ticks (default: 3)")
                .defineInRange("prefightEffectInterval", 3, 1, 20);
        // Closes the pre-fight section.
        BUILDER.pop();

        // Cleanup Settings
        BUILDER.push("Cleanup Settings");
        // Ticks from 20 to 1200; the default of 200 is ten seconds.
        CLEANUP_INTERVAL_TICKS = BUILDER
                .comment("Cleanup interval in ticks (default: 200)")
                .defineInRange("cleanupIntervalTicks", 200, 20, 1200);

        // Milliseconds.
        INSTANT_WIN_CLEANUP_DELAY_MS = BUILDER
                .comment("Instant win cleanup delay in milliseconds (default: 2000)")
                .defineInRange("instantWinCleanupDelayMs", 2000L, 100L, 30000L);

        // Milliseconds.
        NORMAL_CLEANUP_DELAY_MS = BUILDER
                .comment("Normal clash cleanup delay in milliseconds (default: 3000)")
                .defineInRange("normalCleanupDelayMs", 3000L, 100L, 30000L);
        // Closes the cleanup section.
        BUILDER.pop();

        // Crew Settings
        BUILDER.push("Crew Settings");
        // define without a range returns a BooleanValue.
        CREWMATES_CAN_CLASH = BUILDER
                .comment("Allow crewmates to clash with each other (default: false)")
                .define("crewmatesCanClash", false);

        // Defaults to true.
        RESUME_COMBAT_AFTER_CLASH = BUILDER
                .comment("Resume combat between entities after clash ends (default: true)")
                .define("resumeCombatAfterClash", true);

        // Measured in seconds.
        COMBAT_RESUME_DELAY = BUILDER
                .comment("Delay in seconds before resuming combat after clash (default: 5)")
                .defineInRange("combatResumeDelay", 5, 1, 30);

        // Suppression fraction.
        CREW_CLASH_SUPPRESSION = BUILDER
                .comment("Suppression chance for crewmate clashes (0.0-1.0, default: 0.8 = 80%)")
                .defineInRange("crewClashSuppression", 0.8, 0.0, 1.0);
        // Closes the crew section. Crew keys come last in the file, even though their fields are
        // declared before the visual intensity fields.
        BUILDER.pop();

        // Closes the outer section opened at the top of the block, so build runs with no section
        // left open.
        BUILDER.pop();

        // Built only after every define, so SPEC covers all keys.
        SPEC = BUILDER.build();
    }

    /**
     * ModLoadingContext.get returns the context of the mod currently loading, so this call must
     * run while this mod is being loaded for the config to be tied to it.
     */
    public static void register() {
        // The SERVER type makes Forge load the file with each world when a server starts, so
        // values read before then are unavailable. The fixed file name replaces the name Forge
        // would otherwise derive.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "conquerors-clash-config.toml");
    }
}
