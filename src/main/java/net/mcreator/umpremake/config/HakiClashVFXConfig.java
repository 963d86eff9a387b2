/*
 * Declares the server-side settings for the Haki clash visual effects as a Forge config spec. A
 * static initializer defines every value on one shared builder inside nested sections. The outer
 * section holds the master toggle and intensity, and the inner ones cover layer toggles, beam,
 * sky/dome/ground, screen shake and performance/sync, with each push matched by a pop before the
 * spec is built. register() hands the finished spec to the mod loading context as a server config
 * under a fixed file name. The public static fields are the handles through which each value is
 * read.
 */
package net.mcreator.umpremake.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/*
 * Server config for the Conqueror's Haki clash VFX: master toggle and intensity,
 * per-layer toggles, beam, sky/dome/ground, screen shake and performance settings.
 */
public class HakiClashVFXConfig {

    /**
     * All entries are added to this builder in the static block below, and the spec is built from
     * it once.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * SPEC is assigned only after the final pop, so it holds every value defined in the block.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    /**
     * The spec keeps intensity within 0.1 to 3.0 with a default of 1.0, and Forge corrects an
     * out-of-range value in the file when it loads.
     */
    public static final ForgeConfigSpec.DoubleValue INTENSITY;

    // --- Per-layer toggles ---
    public static final ForgeConfigSpec.BooleanValue SKY_TEAR_ENABLED;
    /**
     * Each layer toggle defaults to true, and only impact discharge carries a description in the
     * generated file.
     */
    public static final ForgeConfigSpec.BooleanValue VOID_DOME_ENABLED;
    public static final ForgeConfigSpec.BooleanValue GROUND_FRACTURE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue VOID_IMPLOSION_ENABLED;
    public static final ForgeConfigSpec.BooleanValue POWER_BEAM_ENABLED;
    public static final ForgeConfigSpec.BooleanValue FIGHTER_BOLT_CLUSTERS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue FLOATING_DEBRIS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SKY_LIGHTNING_ENABLED;
    public static final ForgeConfigSpec.BooleanValue EMBER_CORONA_ENABLED;
    public static final ForgeConfigSpec.BooleanValue POWER_TILT_WAVE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue IMPACT_DISCHARGE_ENABLED;

    // --- Beam parameters ---
    public static final ForgeConfigSpec.DoubleValue BEAM_BASE_WIDTH;
    /**
     * Width growth per level is a separate value from the base width and may be 0, which turns the
     * growth off while the base stays at least 0.1.
     */
    public static final ForgeConfigSpec.DoubleValue BEAM_WIDTH_PER_LEVEL;
    /**
     * Segment count is an integer from 6 to 48, unlike the double-valued widths around it.
     */
    public static final ForgeConfigSpec.IntValue BEAM_SEGMENTS;
    public static final ForgeConfigSpec.DoubleValue SPIRAL_TIGHTNESS;
    /**
     * Ember counts may be 0, so a base of 0 together with 0 per level allows no embers at all.
     */
    public static final ForgeConfigSpec.IntValue EMBER_COUNT_BASE;
    public static final ForgeConfigSpec.IntValue EMBER_COUNT_PER_LEVEL;

    // --- Sky / dome / ground parameters ---
    public static final ForgeConfigSpec.DoubleValue SKY_TEAR_HEIGHT;
    public static final ForgeConfigSpec.DoubleValue SKY_TEAR_MAX_WIDTH;

    public static final ForgeConfigSpec.DoubleValue VOID_DOME_MAX_RADIUS;

    public static final ForgeConfigSpec.DoubleValue GROUND_CRACK_MAX_RADIUS;
    public static final ForgeConfigSpec.IntValue GROUND_CRACK_COUNT;

    public static final ForgeConfigSpec.IntValue FLOATING_DEBRIS_COUNT;

    public static final ForgeConfigSpec.IntValue SKY_LIGHTNING_TENDRILS;

    public static final ForgeConfigSpec.DoubleValue SCREEN_SHAKE_BASE;
    public static final ForgeConfigSpec.DoubleValue SCREEN_SHAKE_PER_LEVEL;
    public static final ForgeConfigSpec.IntValue SCREEN_SHAKE_DURATION_TICKS;

    // --- Performance ---
    public static final ForgeConfigSpec.DoubleValue PARTICLE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue SOUND_VOLUME_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue SYNC_INTERVAL_TICKS;

    static {
        // Each pushed name becomes a TOML table, and this outer one wraps everything, so every key
        // sits under "Haki Clash VFX Configuration".
        BUILDER.push("Haki Clash VFX Configuration");

        ENABLED = BUILDER.comment("Master toggle for the new anime-grade Conqueror's Haki clash VFX (default: true)")
                .define("enabled", true);
        INTENSITY = BUILDER.comment("Master intensity multiplier applied to every layer (default: 1.0). Lower = subtler, higher = more chaotic.")
                .defineInRange("intensity", 1.0, 0.1, 3.0);

        // Pushing here nests the toggles one level deeper, inside the outer section.
        BUILDER.push("Layer Toggles");
        SKY_TEAR_ENABLED = BUILDER.define("skyTearEnabled", true);
        VOID_DOME_ENABLED = BUILDER.define("voidDomeEnabled", true);
        GROUND_FRACTURE_ENABLED = BUILDER.define("groundFractureEnabled", true);
        VOID_IMPLOSION_ENABLED = BUILDER.define("voidImplosionEnabled", true);
        POWER_BEAM_ENABLED = BUILDER.define("powerBeamEnabled", true);
        FIGHTER_BOLT_CLUSTERS_ENABLED = BUILDER.define("fighterBoltClustersEnabled", true);
        FLOATING_DEBRIS_ENABLED = BUILDER.define("floatingDebrisEnabled", true);
        SKY_LIGHTNING_ENABLED = BUILDER.define("skyLightningEnabled", true);
        EMBER_CORONA_ENABLED = BUILDER.define("emberCoronaEnabled", true);
        POWER_TILT_WAVE_ENABLED = BUILDER.define("powerTiltWaveEnabled", true);
        IMPACT_DISCHARGE_ENABLED = BUILDER.comment("Impact discharge bolts erupting from the midpoint where the two bolts meet (default: true)")
                .define("impactDischargeEnabled", true);
        // Each pop closes the most recent push, and leaving one out would nest the next section
        // inside this one.
        BUILDER.pop();

        BUILDER.push("Power Beam");
        BEAM_BASE_WIDTH = BUILDER.comment("Base beam width in blocks (default: 0.5)")
                .defineInRange("beamBaseWidth", 0.5, 0.1, 3.0);
        BEAM_WIDTH_PER_LEVEL = BUILDER.comment("Beam width growth per total clash level (default: 0.04)")
                .defineInRange("beamWidthPerLevel", 0.04, 0.0, 1.0);
        BEAM_SEGMENTS = BUILDER.comment("Beam smoothness (segments along the line, default: 20)")
                .defineInRange("beamSegments", 20, 6, 48);
        SPIRAL_TIGHTNESS = BUILDER.comment("How tightly the gold spiral winds around the beam (default: 0.9)")
                .defineInRange("spiralTightness", 0.9, 0.0, 4.0);
        EMBER_COUNT_BASE = BUILDER.comment("Base ember count flying off the beam (default: 8)")
                .defineInRange("emberCountBase", 8, 0, 64);
        EMBER_COUNT_PER_LEVEL = BUILDER.comment("Additional embers per total clash level (default: 1)")
                .defineInRange("emberCountPerLevel", 1, 0, 16);
        BUILDER.pop();

        BUILDER.push("Sky / Dome / Ground");
        SKY_TEAR_HEIGHT = BUILDER.comment("Height of the sky tear in blocks (default: 60)")
                .defineInRange("skyTearHeight", 60.0, 10.0, 200.0);
        // The description measures this width per side, so the default of 4.0 spans 8 blocks
        // across.
        SKY_TEAR_MAX_WIDTH = BUILDER.comment("Maximum width of the sky tear at climax (default: 4.0 blocks per side)")
                .defineInRange("skyTearMaxWidth", 4.0, 0.5, 20.0);
        VOID_DOME_MAX_RADIUS = BUILDER.comment("Maximum void dome radius at climax (default: 18 blocks)")
                .defineInRange("voidDomeMaxRadius", 18.0, 2.0, 60.0);
        GROUND_CRACK_MAX_RADIUS = BUILDER.comment("Maximum ground crack radius at climax (default: 20 blocks)")
                .defineInRange("groundCrackMaxRadius", 20.0, 2.0, 80.0);
        GROUND_CRACK_COUNT = BUILDER.comment("Number of radial cracks in the ground fracture (default: 10)")
                .defineInRange("groundCrackCount", 10, 2, 40);
        FLOATING_DEBRIS_COUNT = BUILDER.comment("Base count of floating debris orbiting the clash (default: 12)")
                .defineInRange("floatingDebrisCount", 12, 0, 80);
        // Tendrils are counted per fighter, capped at 6, and may be 0.
        SKY_LIGHTNING_TENDRILS = BUILDER.comment("Sky lightning tendrils per fighter (default: 2)")
                .defineInRange("skyLightningTendrils", 2, 0, 6);
        BUILDER.pop();

        BUILDER.push("Screen Shake");
        SCREEN_SHAKE_BASE = BUILDER.comment("Base camera shake magnitude in degrees (default: 0.8)")
                .defineInRange("screenShakeBase", 0.8, 0.0, 5.0);
        SCREEN_SHAKE_PER_LEVEL = BUILDER.comment("Additional shake per total clash level (default: 0.06)")
                .defineInRange("screenShakePerLevel", 0.06, 0.0, 1.0);
        // At 20 ticks per second the default of 12 ticks is 0.6 s, and the allowed range of 2 to
        // 60 ticks is 0.1 to 3 s.
        SCREEN_SHAKE_DURATION_TICKS = BUILDER.comment("How long a single shake pulse lasts (default: 12 ticks = 0.6s)")
                .defineInRange("screenShakeDurationTicks", 12, 2, 60);
        BUILDER.pop();

        BUILDER.push("Performance & Sync");
        PARTICLE_MULTIPLIER = BUILDER.comment("Global particle count multiplier for vanilla ambient particles (default: 1.0). Set lower if FPS drops.")
                .defineInRange("particleMultiplier", 1.0, 0.1, 5.0);
        SOUND_VOLUME_MULTIPLIER = BUILDER.comment("Volume multiplier for clash rumble sounds (default: 1.0)")
                .defineInRange("soundVolumeMultiplier", 1.0, 0.0, 5.0);
        // The lower bound of 1 keeps the interval positive, and the default of 2 means a packet
        // every other tick, which is 10 per second.
        SYNC_INTERVAL_TICKS = BUILDER.comment("How often the server sends the clash sync packet (default: 2 ticks)")
                .defineInRange("syncIntervalTicks", 2, 1, 10);
        BUILDER.pop();

        // This pop closes the outer section, and pushes and pops must balance before build() is
        // called.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * Registering as SERVER type makes Forge load the values per world save and send them to
     * connecting clients.
     */
    public static void register() {
        // The fixed file name keeps these settings in their own TOML file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "haki-clash-vfx-config.toml");
    }
}
