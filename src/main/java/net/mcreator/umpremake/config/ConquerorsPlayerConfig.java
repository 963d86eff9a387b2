/*
 * Reads per-player Conqueror's Haki settings from the player's persistent data, each under its own
 * "conq_" key. A stored value is used when its key is present, and a default is used otherwise. A
 * null player always gets the default. Most accessors go through the shared getBoolean and
 * getFloat helpers, while the first three and the resume delay repeat the same present-or-default
 * check inline. Nothing is cached, so every call reads the tag afresh.
 */
package net.mcreator.umpremake.config;

import net.minecraft.world.entity.player.Player;

/**
 * 玩家级霸王色配置管理
 */
public class ConquerorsPlayerConfig {

    /** 获取霸气范围倍率 */
    public static float getRangeMultiplier(Player player) {
        if (player == null) return 1.0f;
        // With no "conq_range" entry the multiplier is 1.0, so the range is left as it is.
        return player.getPersistentData().m_128441_("conq_range") ? player.getPersistentData().m_128457_("conq_range") : 1.0f;
    }

    /** 获取自动击晕开关 */
    public static boolean isAutoKnockoutEnabled(Player player) {
        if (player == null) return true;
        return player.getPersistentData().m_128441_("conq_knockout") ? player.getPersistentData().m_128471_("conq_knockout") : true;
    }

    /** 获取击晕概率倍率 */
    public static float getKnockoutChanceMultiplier(Player player) {
        if (player == null) return 1.0f;
        return player.getPersistentData().m_128441_("conq_knockout_chance") ? player.getPersistentData().m_128457_("conq_knockout_chance") : 1.0f;
    }

    public static boolean areVisualEffectsEnabled(Player player) { return getBoolean(player, "conq_visual_effects", true); }
    public static boolean areSoundEffectsEnabled(Player player) { return getBoolean(player, "conq_sound_effects", true); }
    public static boolean areClashMessagesEnabled(Player player) { return getBoolean(player, "conq_clash_messages", true); }
    public static boolean isReducedMotionEnabled(Player player) { return getBoolean(player, "conq_reduced_motion", false); }
    public static boolean shouldReduceScreenShake(Player player) { return getBoolean(player, "conq_reduce_shake", false); }
    public static boolean isAnimeStyleEnabled(Player player) { return getBoolean(player, "conq_anime_style", true); }
    public static boolean hasDevilFruitSynergy(Player player) { return getBoolean(player, "conq_fruit_synergy", true); }
    public static boolean hasConquerorsPressureWaves(Player player) { return getBoolean(player, "conq_pressure_waves", true); }
    public static float getHakiBloomIntensity(Player player) { return getFloat(player, "conq_bloom", 1.0f); }
    public static float getParticleMultiplier(Player player) { return getFloat(player, "conq_particles", 1.0f); }

    public static int getAdjustedParticleCount(Player player, int baseCount) {
        // Math.round rounds half up to an int: a base of 10 with a multiplier of 0.25 gives 2.5
        // and returns 3, and a multiplier of 0 removes every particle.
        return Math.round(baseCount * getParticleMultiplier(player));
    }

    public static float getAdjustedSoundVolume(Player player, float volume) {
        return volume * getFloat(player, "conq_sound_volume", 1.0f);
    }

    public static double getAdjustedKnockback(Player player, double knockback) {
        // Horizontal and vertical knockback read the same "conq_knockback" key, so one stored
        // value scales both; for example, 0.5 turns a knockback of 1.2 into 0.6.
        return knockback * getFloat(player, "conq_knockback", 1.0f);
    }

    public static double getAdjustedVerticalKnockback(Player player, double knockback) {
        return knockback * getFloat(player, "conq_knockback", 1.0f);
    }

    /** The crew and combat-resume settings fall back to the server's clash config. */
    public static boolean canCrewmatesClash(Player player) { return getBoolean(player, "conq_crew_clash", ConquerorsClashConfig.CREWMATES_CAN_CLASH.get()); }
    /**
     * The server default is read with get() on every call, even when the player has a stored
     * value, because Java evaluates it as an argument before getFloat checks the key.
     */
    public static float getCrewClashSuppression(Player player) { return getFloat(player, "conq_crew_suppression", ConquerorsClashConfig.CREW_CLASH_SUPPRESSION.get().floatValue()); }
    public static boolean shouldResumeCombatAfterClash(Player player) { return getBoolean(player, "conq_resume_combat", ConquerorsClashConfig.RESUME_COMBAT_AFTER_CLASH.get()); }

    public static int getCombatResumeDelay(Player player) {
        if (player == null) return ConquerorsClashConfig.COMBAT_RESUME_DELAY.get();
        // Read as an int; with no "conq_resume_delay" entry, the server's COMBAT_RESUME_DELAY
        // applies.
        return player.getPersistentData().m_128441_("conq_resume_delay") ? player.getPersistentData().m_128451_("conq_resume_delay") : ConquerorsClashConfig.COMBAT_RESUME_DELAY.get();
    }

    /**
     * Shared present-or-default lookup for flags; because the caller supplies the default, an
     * absent key and a null player give the same answer.
     */
    private static boolean getBoolean(Player player, String key, boolean defaultValue) {
        if (player == null) return defaultValue;
        return player.getPersistentData().m_128441_(key) ? player.getPersistentData().m_128471_(key) : defaultValue;
    }

    /**
     * Float counterpart of getBoolean; every multiplier above falls back through here to the
     * default its caller passes, which is 1.0 except for crew suppression.
     */
    private static float getFloat(Player player, String key, float defaultValue) {
        if (player == null) return defaultValue;
        return player.getPersistentData().m_128441_(key) ? player.getPersistentData().m_128457_(key) : defaultValue;
    }
}
