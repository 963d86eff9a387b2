/*
 * Reads the mod's boolean game rules, one per feature, and never throws. Each feature has up to
 * three public accessors: by LevelAccessor, by Entity, and server-wide. They pass a rule key from
 * umpremakeGameRules to the private getBooleanSafe or getBooleanSafeServer helpers. An entity
 * resolves to its level, and a null or non-Level world falls back to the running server's rules. A
 * null key, no server or any exception yields a default, which is true unless a caller passes
 * another. Several accessors read no rule at all and return a constant true.
 */
package net.mcreator.umpremake.util;

import net.mcreator.umpremake.init.umpremakeGameRules;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class GameRuleHelper {

    /**
     * Private constructor; the class only holds static lookups and is never instantiated.
     */
    private GameRuleHelper() {}

    // Util (robusto): acceso y fallbacks
    private static boolean getBooleanSafe(LevelAccessor world, GameRules.Key<GameRules.BooleanValue> key) {
        // Any public accessor built on this two-argument form reports its rule as on whenever the
        // rule cannot be read, for example on a client with no server running.
        return getBooleanSafe(world, key, true); // default optimista
    }

    /**
     * The checks run in order: a null key returns defaultValue before any lookup, then the world's
     * own rules, then the server's rules, then defaultValue.
     */
    private static boolean getBooleanSafe(LevelAccessor world, GameRules.Key<GameRules.BooleanValue> key, boolean defaultValue) {
        if (key == null) return defaultValue;
        try {
            // A Level, server level included, answers from its own game rules, so a world whose
            // rule is false makes the accessor return false here.
            if (world instanceof Level level)
                return level.m_46469_().m_46207_(key);
            if (world instanceof ServerLevel sl)
                return sl.m_46469_().m_46207_(key);
            // intentar server instance
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Reached for a null world or a LevelAccessor that is not a Level. It needs both a
            // running server and a non-null value from that server before reading the server-wide
            // rules. Otherwise control drops to the default below.
            if (server != null && server.m_129783_() != null)
                return server.m_129900_().m_46207_(key);
        } catch (Exception ignored) {}
        // Exceptions during the lookup are swallowed, so a failed read returns the default instead
        // of propagating to the caller's tick or event code.
        return defaultValue;
    }

    private static boolean getBooleanSafe(Entity entity, GameRules.Key<GameRules.BooleanValue> key) {
        // A null entity is cast to a null world so it takes the server-fallback path. Example:
        // isZushiEnabled((Entity) null) with no server running returns true.
        if (entity == null) return getBooleanSafe((LevelAccessor) null, key);
        return getBooleanSafe(entity.m_9236_(), key);
    }

    private static boolean getBooleanSafe(Entity entity, GameRules.Key<GameRules.BooleanValue> key, boolean defaultValue) {
        // Same routing as the two-argument entity form, but it carries the caller's default. NPC
        // auto-dodge uses this to make false the fallback.
        if (entity == null) return getBooleanSafe((LevelAccessor) null, key, defaultValue);
        return getBooleanSafe(entity.m_9236_(), key, defaultValue);
    }

    private static boolean getBooleanSafeServer(GameRules.Key<GameRules.BooleanValue> key) {
        // Server-wide form with the optimistic true default. It ignores any particular level and
        // consults only the running server.
        return getBooleanSafeServer(key, true);
    }

    /**
     * Unlike the world path, this form never looks at a level. It returns defaultValue on a null
     * key, when no server is running, or when reading the rules throws.
     */
    private static boolean getBooleanSafeServer(GameRules.Key<GameRules.BooleanValue> key, boolean defaultValue) {
        if (key == null) return defaultValue;
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null)
                return server.m_129900_().m_46207_(key);
        } catch (Exception ignored) {}
        return defaultValue;
    }

    /**
     * Each feature from here through the Conqueror's rework repeats one pattern. Three variants
     * read the same key: world, entity and server. All default to true when the rule cannot be
     * read, so a feature counts as enabled unless its rule is explicitly false.
     */
    public static boolean isOpeOpeEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.OPE_OPE_REWORK_ENABLED); }
    public static boolean isOpeOpeEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.OPE_OPE_REWORK_ENABLED); }
    public static boolean isOpeOpeEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.OPE_OPE_REWORK_ENABLED); }

    public static boolean isZushiEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.ZUSHI_ZUSHI_REWORK_ENABLED); }
    public static boolean isZushiEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.ZUSHI_ZUSHI_REWORK_ENABLED); }
    public static boolean isZushiEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.ZUSHI_ZUSHI_REWORK_ENABLED); }

    public static boolean isItoItoEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.ITO_ITO_REWORK_ENABLED); }
    public static boolean isItoItoEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.ITO_ITO_REWORK_ENABLED); }
    public static boolean isItoItoEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.ITO_ITO_REWORK_ENABLED); }

    public static boolean isDoruDoruEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.DORU_DORU_REWORK_ENABLED); }
    public static boolean isDoruDoruEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.DORU_DORU_REWORK_ENABLED); }
    public static boolean isDoruDoruEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.DORU_DORU_REWORK_ENABLED); }

    public static boolean isGoeGoeEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.GOE_GOE_REWORK_ENABLED); }
    public static boolean isGoeGoeEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.GOE_GOE_REWORK_ENABLED); }
    public static boolean isGoeGoeEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.GOE_GOE_REWORK_ENABLED); }

    public static boolean isRakiRakiEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.RAKI_RAKI_REWORK_ENABLED); }
    public static boolean isRakiRakiEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.RAKI_RAKI_REWORK_ENABLED); }
    public static boolean isRakiRakiEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.RAKI_RAKI_REWORK_ENABLED); }

    public static boolean isMochiMochiEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.MOCHI_MOCHI_REWORK_ENABLED); }
    public static boolean isMochiMochiEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.MOCHI_MOCHI_REWORK_ENABLED); }
    public static boolean isMochiMochiEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.MOCHI_MOCHI_REWORK_ENABLED); }

    public static boolean isGomuEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.GOMU_GOMU_REWORK_ENABLED); }
    public static boolean isGomuEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.GOMU_GOMU_REWORK_ENABLED); }
    public static boolean isGomuEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.GOMU_GOMU_REWORK_ENABLED); }

    /**
     * The Gear Four accessors read no rule and return true whatever world or entity is passed,
     * null included.
     */
    public static boolean isGearFourEnabled(LevelAccessor world) { return true; }
    public static boolean isGearFourEnabled(Entity entity) { return true; }
    public static boolean isGearFourEnabledServer() { return true; }

    public static boolean isSoruEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.SORU_SORU_REWORK_ENABLED); }
    public static boolean isSoruEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.SORU_SORU_REWORK_ENABLED); }
    public static boolean isSoruEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.SORU_SORU_REWORK_ENABLED); }

    public static boolean isGoroEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.GORO_GORO_REWORK_ENABLED); }
    public static boolean isGoroEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.GORO_GORO_REWORK_ENABLED); }
    public static boolean isGoroEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.GORO_GORO_REWORK_ENABLED); }

    public static boolean isToriEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.TORI_TORI_REWORK_ENABLED); }
    public static boolean isToriEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.TORI_TORI_REWORK_ENABLED); }
    public static boolean isToriEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.TORI_TORI_REWORK_ENABLED); }

    public static boolean isImuEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.IMU_REWORK_ENABLED); }
    public static boolean isImuEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.IMU_REWORK_ENABLED); }
    public static boolean isImuEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.IMU_REWORK_ENABLED); }

    public static boolean isGabanEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.GABAN_REWORK_ENABLED); }
    public static boolean isGabanEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.GABAN_REWORK_ENABLED); }
    public static boolean isGabanEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.GABAN_REWORK_ENABLED); }

    public static boolean isRayleighEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.RAYLEIGH_REWORK_ENABLED); }
    public static boolean isRayleighEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.RAYLEIGH_REWORK_ENABLED); }
    public static boolean isRayleighEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.RAYLEIGH_REWORK_ENABLED); }

    public static boolean isAwakeningEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.AWAKENING_ENABLED); }
    public static boolean isAwakeningEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.AWAKENING_ENABLED); }
    public static boolean isAwakeningEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.AWAKENING_ENABLED); }

    public static boolean isLuffyGear5CutsceneEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.LUFFY_GEAR5_CUTSCENE_ENABLED); }
    public static boolean isLuffyGear5CutsceneEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.LUFFY_GEAR5_CUTSCENE_ENABLED); }
    public static boolean isLuffyGear5CutsceneEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.LUFFY_GEAR5_CUTSCENE_ENABLED); }

    public static boolean isArmamentReworkEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.ARMAMENT_HAKI_REWORK_ENABLED); }
    public static boolean isArmamentReworkEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.ARMAMENT_HAKI_REWORK_ENABLED); }
    public static boolean isArmamentReworkEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.ARMAMENT_HAKI_REWORK_ENABLED); }

    public static boolean isObservationReworkEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.OBSERVATION_HAKI_REWORK_ENABLED); }
    public static boolean isObservationReworkEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.OBSERVATION_HAKI_REWORK_ENABLED); }
    public static boolean isObservationReworkEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.OBSERVATION_HAKI_REWORK_ENABLED); }

    public static boolean isConquerorsReworkEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.CONQUERORS_HAKI_REWORK_ENABLED); }
    public static boolean isConquerorsReworkEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.CONQUERORS_HAKI_REWORK_ENABLED); }
    public static boolean isConquerorsReworkEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.CONQUERORS_HAKI_REWORK_ENABLED); }

    /**
     * Haki clashes and the Conqueror's cinematic are part of the Conqueror's rework and share its rule.
     */
    public static boolean isHakiClashEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.CONQUERORS_HAKI_REWORK_ENABLED); }
    public static boolean isConquerorsCinematicEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.CONQUERORS_HAKI_REWORK_ENABLED); }
    public static boolean isConquerorsCinematicEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.CONQUERORS_HAKI_REWORK_ENABLED); }

    /**
     * Auto-dodge is the one rule here that defaults to false, so it stays off when it cannot be
     * read. Example: a non-Level accessor with no server running returns false, where every rework
     * check above would return true.
     */
    public static boolean isNPCAutoDodgeEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.NPC_AUTO_DODGE_ENABLED, false); }
    public static boolean isNPCAutoDodgeEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.NPC_AUTO_DODGE_ENABLED, false); }
    public static boolean isNPCAutoDodgeEnabledServer() { return getBooleanSafeServer(umpremakeGameRules.NPC_AUTO_DODGE_ENABLED, false); }

    /**
     * Like Gear Four, these accessors and each group below them through isHollowAIEnabled ignore
     * their argument and always return true.
     */
    public static boolean isSoulHomieEnabled(LevelAccessor world) { return true; }
    public static boolean isSoulHomieEnabled(Entity entity) { return true; }
    public static boolean isSoulHomieEnabledServer() { return true; }

    public static boolean isKaidoDragonEnabled(LevelAccessor world) { return true; }
    public static boolean isKaidoDragonEnabled(Entity entity) { return true; }
    public static boolean isKaidoDragonEnabledServer() { return true; }

    public static boolean isGravityPlatformEnabled(LevelAccessor world) { return true; }
    public static boolean isGravityPlatformEnabled(Entity entity) { return true; }
    public static boolean isGravityPlatformEnabledServer() { return true; }

    public static boolean isTerrainDestructionEnabled(LevelAccessor world) { return true; }
    public static boolean isTerrainDestructionEnabled(Entity entity) { return true; }
    public static boolean isTerrainDestructionEnabledServer() { return true; }

    public static boolean isEnhancedAIEnabled(LevelAccessor world) { return true; }
    public static boolean isEnhancedAIEnabled(Entity entity) { return true; }
    public static boolean isEnhancedAIEnabledServer() { return true; }

    public static boolean isHollowAIEnabled(LevelAccessor world) { return true; }
    public static boolean isHollowAIEnabled(Entity entity) { return true; }
    public static boolean isHollowAIEnabledServer() { return true; }

    // Utilidad genérica (para cualquiera clave)
    public static boolean isEnabled(LevelAccessor world, GameRules.Key<GameRules.BooleanValue> key) { return getBooleanSafe(world, key); }
    /**
     * Both generic forms accept any boolean rule key and default to true. A null key returns true
     * straight from the key check, without touching the world or server.
     */
    public static boolean isEnabled(Entity entity, GameRules.Key<GameRules.BooleanValue> key) { return getBooleanSafe(entity, key); }

    /**
     * No server-wide variant is defined for the bounty-rank energy bonus or for marine neutrality.
     * Both read through the world or entity path and default to true.
     */
    public static boolean isBountyRankEnergyBonusEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.BOUNTY_RANK_ENERGY_BONUS_ENABLED); }
    public static boolean isBountyRankEnergyBonusEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.BOUNTY_RANK_ENERGY_BONUS_ENABLED); }

    /**
     * A null entity here still reads the running server's rules, because the entity path routes it
     * through the null-world branch of the lookup.
     */
    public static boolean isMarineNeutralityEnabled(LevelAccessor world) { return getBooleanSafe(world, umpremakeGameRules.MARINE_NEUTRALITY_ENABLED); }
    public static boolean isMarineNeutralityEnabled(Entity entity) { return getBooleanSafe(entity, umpremakeGameRules.MARINE_NEUTRALITY_ENABLED); }
}
