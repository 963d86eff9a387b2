/*
 * Tracks a five-tier progression for each player and keeps it in an in-memory map keyed by player
 * UUID, mirrored into the player's persistent NBT under "HaoshokuProgress". Forge event handlers
 * drive all of it. The player tick handler runs periodic checks for each tier, death events count
 * kills and unlock tiers 1, 3 and 4, and login, logout and respawn rebuild the cached record from
 * NBT. Reaching tier 3 needs a timed trial: a 60-second wait after tier 2, a 5-second countdown, a
 * teleport to the Skypiea dimension and a boosted Enel spawn. The trial ends in success after 4
 * minutes or Enel's death, or in failure with a recorded cooldown. Every unlock grants the
 * matching advancement, and syncing from advancements raises the cached tier, which sets the level
 * of the SOVEREIGN_HAKI effect.
 */
package net.mcreator.umpremake.advancement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.KaidoDragonManager;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class HaoshokuAdvancementHandler {
    /**
     * Cache of progress per player UUID. getData creates entries lazily, and logout and respawn
     * remove them, so the NBT copy written by savePlayerData is the one that outlives a session.
     * computeIfAbsent on a ConcurrentHashMap creates each entry atomically.
     */
    private static final Map<UUID, HaoshokuProgressData> playerData = new ConcurrentHashMap<>();

    /**
     * Used both to fetch the trial level for the teleport and to test, by reference equality on
     * the key, whether the player is currently in Skypiea.
     */
    private static final ResourceKey<Level> SKYPIEA_DIMENSION = ResourceKey
            .m_135785_(Registries.f_256858_, new ResourceLocation("minepiece", "skypiea_dimension"));

    /**
     * PlayerSkill1 values that isConquerorCharacter treats as conqueror characters; they are
     * compared with == on doubles, so only these exact values match.
     */
    private static final double ROGER_SKILL_ID = 16.0;
    private static final double SHANKS_SKILL_ID = 2.0;

    /**
     * Mutable progress record; fresh defaults describe a tier-0 player with no trial. All times
     * are wall-clock milliseconds from System.currentTimeMillis rather than ticks, so saved
     * timestamps keep ageing while the player is offline.
     */
    private static class HaoshokuProgressData {
        /**
         * Ranges from 0 to 5; the unlock and sync code only ever raises it, and only
         * loadDataFromNBT can set it to something lower.
         */
        int currentTier = 0;
        boolean tier1Awakened = false;
        boolean tier2Unlocked = false;
        boolean tier3Unlocked = false;
        boolean tier4Unlocked = false;
        boolean tier5Unlocked = false;
        boolean wifiHakiUnlocked = false;

        /**
         * Incremented by the tick handler at most once per 20-tick window while training at tier
         * 1; tier2CheckActive only makes sure the 5% message is sent once per cached record.
         */
        int haoshokuUsages = 0;
        boolean tier2CheckActive = false;

        /**
         * Trial state. unlockTier2 arms skypieaTeleportReady, and success or failure clears it.
         * skypieaWarningShown marks the 5-second countdown that the tick handler measures in
         * skypieaWarningTicks.
         */
        boolean skypieaTeleportReady = false;
        boolean inSkypieaTrial = false;
        long skypieaTrialStartTime = 0;
        int skypieaWarningTicks = 0;
        boolean skypieaWarningShown = false;
        long tier2UnlockTime = 0;
        long trialFailureTime = 0;
        boolean isInCooldown = false;

        /**
         * Cached id of this player's trial Enel. isTrialEnelAlive refreshes it from entity tags
         * when the cached id no longer finds a live entity.
         */
        UUID trialEnelUUID = null;
        boolean trialEnelSpawned = false;

        /**
         * Statistics: apart from nearDeathSurvived, which feeds the tier-1 near-death roll, these
         * counters are only saved and shown in getDebugInfo.
         */
        int totalKnockouts = 0;
        int clashesWon = 0;
        int clashesLost = 0;
        int enemiesDefeated = 0;
        int nearDeathSurvived = 0;
    }

    /**
     * The NBT is read only when the entry is first created, so later changes to the persistent tag
     * are not seen until the entry is removed, as on logout or respawn. Without a saved compound
     * the player starts with defaults.
     */
    private static HaoshokuProgressData getData(Player player) {
        return playerData.computeIfAbsent(player.m_20148_(), k -> {
            HaoshokuProgressData data = new HaoshokuProgressData();
            if (player.getPersistentData().m_128441_("HaoshokuProgress")) {
                CompoundTag nbt = player.getPersistentData().m_128469_("HaoshokuProgress");
                loadDataFromNBT(data, nbt);
            }
            return data;
        });
    }

    /**
     * When the capability is present and yields variables, the result comes from PlayerSkill1
     * alone and the advancement is not consulted. The advancement fallback is used only when the
     * capability is missing or empty.
     */
    public static boolean isConquerorCharacter(Player player) {
        if (player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).isPresent()) {
            MinepieceModVariables.PlayerVariables vars = player
                    .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (vars != null) {
                double playerSkill1 = vars.PlayerSkill1;
                return playerSkill1 == ROGER_SKILL_ID || playerSkill1 == SHANKS_SKILL_ID;
            }
        }

        return hasAdvancement(player, "minepiece:skill_haoshoku_haki");
    }

    /**
     * Works only for a ServerPlayer; any other player, or an id that does not resolve to a loaded
     * advancement, gives false.
     */
    public static boolean hasAdvancement(Player player, String advancementId) {
        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            Advancement advancement = serverPlayer.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation(advancementId));
            return advancement != null && serverPlayer.m_8960_().m_135996_(advancement).m_8193_();
        }
        return false;
    }

    /**
     * Completes the advancement by awarding every criterion name that m_8219_ returns for its
     * progress. Does nothing if the id does not resolve or the advancement is already done.
     */
    private static void grantAdvancement(ServerPlayer player, String advancementId) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(advancementId));
        if (advancement != null) {
            AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
            if (!progress.m_8193_()) {
                for (String criteria : progress.m_8219_()) {
                    player.m_8960_().m_135988_(advancement, criteria);
                }
            }
        }
    }

    /**
     * Returns the cached tier without syncing from advancements first; getEffectiveConquerorsLevel
     * is the variant that syncs.
     */
    public static int getHaoshokuTier(Player player) {
        return getData(player).currentTier;
    }

    /**
     * Builds the amplifier from the tier and soul strength. Example: tier 3 gives 3 + round(3.5) =
     * 7, and soul tier 5 adds 2 for 9. Across the tiers the base values are 3, 5, 7, 8 and 10.
     * Tier 0 returns 0 without reading soul strength.
     */
    public static int getHaoshokuAmplifier(Player player) {
        int tier = getHaoshokuTier(player);
        if (tier == 0)
            return 0;

        int baseAmp = 3 + (int) Math.round((tier - 1) * 1.75);
        int soulTier = SoulStrengthAdvancementHandler.getSoulStrengthTier(player);
        int soulBonus = soulTier >= 5 ? 2 : (soulTier >= 4 ? 1 : 0);

        return baseAmp + soulBonus;
    }

    /**
     * Tier flags are only raised from advancements, never cleared when one is missing, and
     * Math.max keeps a lower advancement from reducing the tier. The effect is applied at the end
     * of every call; the tick handler calls this every 100 ticks of f_19797_.
     */
    public static void syncHaoshokuEffectsFromAdvancements(ServerPlayer player) {
        HaoshokuProgressData data = getData(player);

        boolean hasTier1 = hasAdvancement(player, "umpremake:haoshoku/tier1_awakening");
        boolean hasTier2 = hasAdvancement(player, "umpremake:haoshoku/tier2_control");
        boolean hasTier3 = hasAdvancement(player, "umpremake:haoshoku/tier3_trial");
        boolean hasTier4 = hasAdvancement(player, "umpremake:haoshoku/tier4_beast_slayer");
        boolean hasTier5 = hasAdvancement(player, "umpremake:haoshoku/tier5_supreme_king");

        if (hasTier1 && !data.tier1Awakened) {
            data.tier1Awakened = true;
            data.currentTier = Math.max(data.currentTier, 1);
        }
        if (hasTier2 && !data.tier2Unlocked) {
            data.tier2Unlocked = true;
            data.currentTier = Math.max(data.currentTier, 2);
        }
        if (hasTier3 && !data.tier3Unlocked) {
            data.tier3Unlocked = true;
            data.currentTier = Math.max(data.currentTier, 3);
        }
        if (hasTier4 && !data.tier4Unlocked) {
            data.tier4Unlocked = true;
            data.currentTier = Math.max(data.currentTier, 4);
        }
        if (hasTier5 && !data.tier5Unlocked) {
            data.tier5Unlocked = true;
            data.currentTier = 5;
        }

        applyHaoshokuEffects(player);
    }

    /**
     * Applies SOVEREIGN_HAKI with Integer.MAX_VALUE duration at index amplifier - 1, because
     * effect levels count from 0; amplifier 7 becomes index 6. At tier 0 any existing effect is
     * left untouched.
     */
    public static void applyHaoshokuEffects(ServerPlayer player) {
        HaoshokuProgressData data = getData(player);
        if (MinepieceModMobEffects.SOVEREIGN_HAKI == null)
            return;
        MobEffect effect = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
        if (effect == null)
            return;

        if (data.currentTier > 0) {
            int amplifier = getHaoshokuAmplifier(player);
            if (amplifier > 0) {
                MobEffectInstance existing = player.m_21124_(effect);
                // An effect already at the target index is left alone, so frequent syncs do not
                // keep re-adding it. No effect, or any other index, falls through to adding a new
                // instance.
                if (existing != null && existing.m_19564_() == amplifier - 1)
                    return;
                player.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, amplifier - 1, true, true));
            }
        }
    }

    /**
     * For server players this syncs first, which may also reapply the effect. A tier-0 player
     * still reports the level of any SOVEREIGN_HAKI effect they carry from elsewhere, as its index
     * + 1. Otherwise the result is the computed amplifier.
     */
    public static int getEffectiveConquerorsLevel(Player player) {
        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            syncHaoshokuEffectsFromAdvancements(serverPlayer);
        }

        HaoshokuProgressData data = getData(player);

        if (data.currentTier == 0) {
            if (MinepieceModMobEffects.SOVEREIGN_HAKI != null) {
                MobEffect effect = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
                if (effect != null && player.m_21023_(effect)) {
                    return player.m_21124_(effect).m_19564_() + 1;
                }
            }
            return 0;
        }

        return getHaoshokuAmplifier(player);
    }

    private static boolean hasHaoshokuActive(LivingEntity entity) {
        if (MinepieceModMobEffects.SOVEREIGN_HAKI == null)
            return false;
        MobEffect effect = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
        return effect != null && entity.m_21023_(effect);
    }

    /**
     * Scores an entity's effects. f_19600_ adds index + 1, SOVEREIGN_HAKI adds 2 × (index + 1),
     * and f_19606_ adds its index. Example: f_19600_ at index 1 plus SOVEREIGN_HAKI at index 4
     * gives 2 + 10 = 12.
     */
    private static int getStrengthAmplification(LivingEntity entity) {
        int strengthAmp = 0;
        if (entity.m_21023_(MobEffects.f_19600_)) {
            strengthAmp += entity.m_21124_(MobEffects.f_19600_).m_19564_() + 1;
        }
        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null) {
            MobEffect effect = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
            if (effect != null && entity.m_21023_(effect)) {
                strengthAmp += (entity.m_21124_(effect).m_19564_() + 1) * 2;
            }
        }
        if (entity.m_21023_(MobEffects.f_19606_)) {
            strengthAmp += Math.max(0, entity.m_21124_(MobEffects.f_19606_).m_19564_());
        }
        return strengthAmp;
    }

    /**
     * Tries three routes in order: conqueror characters unlock at once, then a birth roll, then a
     * near-death roll. The tick handler calls this only when f_19797_ is a multiple of 40, so the
     * birth roll below 100 gets at most the values 0, 40 and 80.
     */
    private static void checkTier1Awakening(ServerPlayer player, HaoshokuProgressData data) {
        if (data.tier1Awakened)
            return;

        if (isConquerorCharacter(player)) {
            unlockTier1(player, data, "inherited");
            return;
        }

        if (player.f_19797_ < 100 && Math.random() < 0.05) {
            unlockTier1(player, data, "birth");
            return;
        }

        // The near-death route needs the ratio of m_21223_ to m_21233_ to be under 0.2. A 2% roll
        // then counts a near-death, and tier 1 unlocks when the count reaches 3 or a further 10%
        // roll passes.
        if (player.m_21223_() / player.m_21233_() < 0.2 && Math.random() < 0.02) {
            data.nearDeathSurvived++;
            if (data.nearDeathSurvived >= 3 || Math.random() < 0.1) {
                unlockTier1(player, data, "near_death");
            }
        }
    }

    /**
     * Sets the tier to 1 outright; every caller checks tier1Awakened first. The method string only
     * chooses the message, and unknown values get the default message.
     */
    private static void unlockTier1(ServerPlayer player, HaoshokuProgressData data, String method) {
        data.tier1Awakened = true;
        data.currentTier = 1;

        grantAdvancement(player, "umpremake:haoshoku/tier1_awakening");

        String message;
        switch (method) {
            case "inherited":
                message = "§5§l[KING] YOUR CONQUEROR'S BLOODLINE AWAKENS! [KING]";
                break;
            case "birth":
                message = "§5§l!! YOUR CONQUEROR'S WILL HAS AWAKENED! !!";
                break;
            case "near_death":
                message = "§5§l!! DESPERATION AWAKENS YOUR KING'S SPIRIT! !!";
                break;
            case "victory":
                message = "§5§l!! TRIUMPH OVER STRENGTH UNLEASHES YOUR HAKI! !!";
                break;
            default:
                message = "§5§l!! HAOSHOKU HAKI AWAKENED! !!";
        }
        player.m_5661_(Component.m_237113_(message), false);

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnAwakeningEffect(serverLevel, player, 1);
        }
    }

    /**
     * Runs only between tier 1 and tier 2. From 35 usages on, each usage rolls 5%, so about 20
     * further usages are expected on average.
     */
    private static void checkTier2Unlock(ServerPlayer player, HaoshokuProgressData data) {
        if (data.tier2Unlocked || !data.tier1Awakened)
            return;

        if (data.haoshokuUsages >= 35) {
            if (!data.tier2CheckActive) {
                data.tier2CheckActive = true;
                player.m_5661_(Component.m_237113_("§6Your Haoshoku grows stronger... (5% chance per use)"), true);
            }
            if (Math.random() < 0.05) {
                unlockTier2(player, data);
            }
        }
    }

    /**
     * tier2UnlockTime starts the 60-second wait measured in checkSkypieaTrial, and
     * skypieaTeleportReady arms the trial.
     */
    private static void unlockTier2(ServerPlayer player, HaoshokuProgressData data) {
        data.tier2Unlocked = true;
        data.currentTier = 2;
        data.tier2UnlockTime = System.currentTimeMillis();
        data.skypieaTeleportReady = true;

        grantAdvancement(player, "umpremake:haoshoku/tier2_control");

        player.m_5661_(Component.m_237113_("§6§l!!!! TIER 2 HAOSHOKU - CONTROL MASTERED! !!!!"), false);
        player.m_5661_(
                Component.m_237113_("§7Enel, the God of Skypiea, awaits you. Trial begins in 60 seconds..."), false);

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnAwakeningEffect(serverLevel, player, 2);
        }
    }

    /**
     * Proceeds only between tier 2 and tier 3, with the trial armed and neither a trial nor a
     * countdown running.
     */
    private static void checkSkypieaTrial(ServerPlayer player, HaoshokuProgressData data) {
        if (data.tier3Unlocked || !data.tier2Unlocked)
            return;
        if (data.inSkypieaTrial || data.skypieaWarningShown)
            return;
        if (!data.skypieaTeleportReady)
            return;

        if (data.isInCooldown) {
            long currentTime = System.currentTimeMillis();
            // The cooldown is 600000 ms after trialFailureTime. Example: a failure 7m 30s ago
            // leaves 150000 ms, shown as "2m 30s".
            long cooldownRemaining = (10L * 60L * 1000L) - (currentTime - data.trialFailureTime);

            if (cooldownRemaining <= 0) {
                data.isInCooldown = false;
                data.trialFailureTime = 0;
            } else if (player.f_19797_ % 200 == 0) {
                long minutes = cooldownRemaining / 60000;
                long seconds = (cooldownRemaining % 60000) / 1000;
                player.m_5661_(Component
                        .m_237113_("§cTrial cooldown: §6" + minutes + "m " + seconds + "s remaining"), true);
                return;
            }
        }

        // The caller runs this only when f_19797_ is a multiple of 100. The countdown line is sent
        // only at multiples of 300. Example: 42 s after tier 2 it shows 18 seconds. Once 60000 ms
        // have passed, the warning starts.
        long currentTime = System.currentTimeMillis();
        long timeSinceTier2 = currentTime - data.tier2UnlockTime;

        if (player.f_19797_ % 100 == 0) {
            if (timeSinceTier2 < 60000 && player.f_19797_ % 300 == 0) {
                long secondsLeft = (60000 - timeSinceTier2) / 1000;
                player.m_5661_(Component.m_237113_("§7Skypiea trial in: §6" + secondsLeft + " seconds"), true);
            }

            if (timeSinceTier2 >= 60000) {
                startSkypieaWarning(player, data);
            }
        }
    }

    /**
     * Setting skypieaWarningShown blocks further checkSkypieaTrial calls. It also makes the tick
     * handler count skypieaWarningTicks until the teleport at 100.
     */
    private static void startSkypieaWarning(ServerPlayer player, HaoshokuProgressData data) {
        data.skypieaWarningShown = true;
        data.skypieaWarningTicks = 0;

        player.m_5661_(Component.m_237113_("§4§l!! THE BEAST SUMMONS YOU TO SKYPIEA! !!"), false);
        player.m_5661_(Component.m_237113_("§cTeleporting in 5 seconds..."), false);

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 2.0f, 0.5f);
        }
    }

    /**
     * If the level lookup returns null, it falls back to an execute-in tp command string. If that
     * throws, the trial is re-armed and not started. Because skypieaWarningShown stays set, the
     * tick handler calls this again on each later tick.
     */
    private static void teleportToSkypiea(ServerPlayer player, HaoshokuProgressData data) {
        ServerLevel skypieaLevel = player.f_8924_.m_129880_(SKYPIEA_DIMENSION);

        if (skypieaLevel == null) {
            try {
                String command = "execute in minepiece:skypiea_dimension run tp " + player.m_6302_() + " 0 150 0 0 0";
                player.m_20194_().m_129892_().m_230957_(player.m_20194_().m_129893_(), command);
            } catch (Exception e) {
                player.m_5661_(Component.m_237113_("§cERROR: Skypiea dimension not found!"), false);
                data.skypieaTeleportReady = true;
                return;
            }
        } else {
            // Lands at x 0.5, y 150, z 0.5 and keeps the player's rotation.
            player.m_8999_(skypieaLevel, 0.5, 150, 0.5, player.m_146908_(), player.m_146909_());
        }

        // Clearing skypieaWarningShown stops the countdown in the tick handler. trialEnelSpawned
        // stays false until spawnTrialEnel succeeds, so a missing Enel is not counted as a win
        // before it exists.
        data.inSkypieaTrial = true;
        data.skypieaTrialStartTime = System.currentTimeMillis();
        data.skypieaWarningShown = false;
        data.trialEnelSpawned = false;

        player.m_5661_(Component.m_237113_("§4§l[SKYPIEA] DEFEAT ENEL, OR SURVIVE 4 MINUTES! !!"), false);
        scheduleEnelSpawn(player);
    }

    /**
     * Defers the spawn to a task on the server. The task spawns Enel only if the player is still
     * alive and in Skypiea when it runs. Otherwise the trial can end only by the timer or by
     * failure.
     */
    private static void scheduleEnelSpawn(ServerPlayer player) {
        player.m_20194_().execute(() -> {
            if (player.m_6084_() && player.m_9236_().m_46472_() == SKYPIEA_DIMENSION) {
                spawnTrialEnel(player, (ServerLevel) player.m_9236_());
            }
        });
    }

    /**
     * Does nothing if this player's trial Enel is still alive. Spawns 15 blocks along x and z from
     * the player's block.
     */
    private static void spawnTrialEnel(ServerPlayer player, ServerLevel level) {
        if (isTrialEnelAlive(player, level))
            return;

        BlockPos spawnPos = player.m_20183_().m_7918_(15, 0, 15);
        Entity enel = new EnelEntity(MinepieceModEntities.ENEL.get(), level);

        if (enel != null) {
            enel.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

            if (enel instanceof EnelEntity) {
                LivingEntity trialEnel = (LivingEntity) enel;

                // Each attribute's base value is scaled only when the attribute exists: f_22276_
                // ×5, also passed to m_21153_, f_22281_ ×3 and f_22279_ ×1.5. Example: a base of
                // 100 becomes 500.
                if (trialEnel.m_21051_(Attributes.f_22276_) != null) {
                    double baseHealth = trialEnel.m_21051_(Attributes.f_22276_).m_22115_();
                    trialEnel.m_21051_(Attributes.f_22276_).m_22100_(baseHealth * 5);
                    trialEnel.m_21153_((float) (baseHealth * 5));
                }

                if (trialEnel.m_21051_(Attributes.f_22281_) != null) {
                    double baseDamage = trialEnel.m_21051_(Attributes.f_22281_).m_22115_();
                    trialEnel.m_21051_(Attributes.f_22281_).m_22100_(baseDamage * 3);
                }

                if (trialEnel.m_21051_(Attributes.f_22279_) != null) {
                    double baseSpeed = trialEnel.m_21051_(Attributes.f_22279_).m_22115_();
                    trialEnel.m_21051_(Attributes.f_22279_).m_22100_(baseSpeed * 1.5);
                }

                trialEnel.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, 3, false, false));
                trialEnel.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 2, false, false));
                trialEnel.m_7292_(new MobEffectInstance(MobEffects.f_19605_, Integer.MAX_VALUE, 1, false, false));

                trialEnel.m_6593_(Component.m_237113_("§e§l!!!!!! ENEL - GOD OF SKYPIEA !!!!!!"));
                trialEnel.m_20340_(true);
                trialEnel.m_146915_(true);
            }

            // These tags are what isTrialEnelAlive, killTrialEnel and onEnelDeath match on to tell
            // this player's trial boss apart from other Enels.
            String playerUUID = player.m_20148_().toString();
            enel.getPersistentData().m_128359_("TrialBoss", playerUUID);
            enel.getPersistentData().m_128379_("IsSkypieTrial", true);
            enel.getPersistentData().m_128359_("OwnerUUID", playerUUID);
            getData(player).trialEnelUUID = enel.m_20148_();
            getData(player).trialEnelSpawned = true;

            level.m_7967_(enel);

            if (enel instanceof Mob) {
                ((Mob) enel).m_6710_(player);
            }

            player.m_5661_(Component.m_237113_(
                    "§6§l!! THE GOD ENEL DESCENDS! !!\n§cSurvive for 4 minutes or defeat him!"), false);
            level.m_5594_(null, spawnPos, SoundEvents.f_12090_, SoundSource.HOSTILE, 3.0f, 0.5f);

            // Draws a ring of 20 particles, one every 18 degrees, 10 blocks from the spawn point
            // and one block up.
            for (int i = 0; i < 20; i++) {
                double angle = 2 * Math.PI * i / 20;
                double radius = 10;
                level.m_8767_(ParticleTypes.f_123747_, spawnPos.m_123341_() + Math.cos(angle) * radius,
                        spawnPos.m_123342_() + 1,
                        spawnPos.m_123343_() + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Returns false at once when no id is cached. Otherwise it tries the cached id, then scans
     * every entity in the level for a tagged Enel owned by this player. When the scan finds one it
     * re-caches that Enel's id.
     */
    private static boolean isTrialEnelAlive(Player player, ServerLevel level) {
        HaoshokuProgressData data = getData(player);
        if (data.trialEnelUUID == null)
            return false;

        Entity existingEnel = level.m_8791_(data.trialEnelUUID);
        if (existingEnel != null && existingEnel.m_6084_()) {
            return true;
        }

        String playerUUID = player.m_20148_().toString();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof EnelEntity &&
                    entity.getPersistentData().m_128471_("IsSkypieTrial") &&
                    entity.getPersistentData().m_128461_("OwnerUUID").equals(playerUUID)) {
                data.trialEnelUUID = entity.m_20148_();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs each tick during the trial. Leaving Skypiea fails it. Surviving 240000 ms wins. After a
     * spawn, Enel no longer being alive also wins, for any reason. Example: 95000 ms elapsed
     * leaves 145 s, shown as "2:25".
     */
    private static void updateSkypieaTrial(ServerPlayer player, HaoshokuProgressData data) {
        if (!data.inSkypieaTrial)
            return;

        if (player.m_9236_().m_46472_() != SKYPIEA_DIMENSION) {
            player.m_5661_(Component.m_237113_("§cYou left Skypiea! Trial failed."), false);
            failTrial(player, data, "left_dimension");
            return;
        }

        long elapsed = System.currentTimeMillis() - data.skypieaTrialStartTime;
        long remaining = (4L * 60L * 1000L) - elapsed;

        if (player.f_19797_ % 400 == 0 && remaining > 0) {
            int seconds = (int) (remaining / 1000);
            player.m_5661_(Component.m_237113_("§6Time remaining: §c" +
                    seconds / 60 + ":" + String.format("%02d", seconds % 60)), true);
        }

        if (remaining <= 0 && player.m_6084_()) {
            unlockTier3(player, data);
            return;
        }

        if (data.trialEnelSpawned) {
            if (!isTrialEnelAlive(player, (ServerLevel) player.m_9236_())) {
                unlockTier3(player, data);
            }
        }
    }

    /**
     * Clears the trial, counts a lost clash and starts the cooldown clock. It then removes this
     * player's tagged Enel in the player's current level. A player still in Skypiea is moved to
     * the overworld at the same coordinates.
     */
    private static void failTrial(ServerPlayer player, HaoshokuProgressData data, String reason) {
        data.inSkypieaTrial = false;
        data.skypieaTeleportReady = false;
        data.clashesLost++;
        data.trialEnelSpawned = false;

        data.isInCooldown = true;
        data.trialFailureTime = System.currentTimeMillis();

        killTrialEnel(player, (ServerLevel) player.m_9236_());

        if (player.m_9236_().m_46472_() == SKYPIEA_DIMENSION) {
            ServerLevel overworld = player.f_8924_.m_129783_();
            if (overworld != null) {
                player.m_8999_(overworld, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        player.m_146908_(), player.m_146909_());
            }
        }

        String message;
        switch (reason) {
            case "left_dimension":
                message = "§cYou left Skypiea! Trial failed.";
                break;
            case "death":
                message = "§cYou failed the trial. Train harder and try again in 10 minutes...";
                break;
            default:
                message = "§cTrial failed. You must wait 10 minutes to try again.";
        }

        player.m_5661_(Component.m_237113_(message), false);
        player.m_5661_(Component.m_237113_("§7You can attempt the trial again in 10 minutes."), false);
    }

    /**
     * The guard makes repeat calls harmless, because the timer, the Enel-alive check and
     * onEnelDeath can all reach this. The player is moved to the overworld at the same
     * coordinates.
     */
    private static void unlockTier3(ServerPlayer player, HaoshokuProgressData data) {
        if (data.tier3Unlocked)
            return;

        data.tier3Unlocked = true;
        data.currentTier = 3;
        data.inSkypieaTrial = false;
        data.skypieaTeleportReady = false;
        data.clashesWon++;

        grantAdvancement(player, "umpremake:haoshoku/tier3_trial");

        player.m_5661_(Component.m_237113_(
                "§e§l!!!!!! TIER 3 HAOSHOKU - GOD SLAYER! !!!!!!\n§6You have conquered the trial of the God!"), false);

        // Remember the trial level so its Enel can still be removed after the player leaves it
        ServerLevel trialLevel = (ServerLevel) player.m_9236_();
        ServerLevel overworld = player.f_8924_.m_129783_();
        if (overworld != null) {
            player.m_8999_(overworld, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    player.m_146908_(), player.m_146909_());
        }

        // The player has just been moved, so these particles and sounds play in the overworld.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnAwakeningEffect(serverLevel, player, 3);
        }

        killTrialEnel(player, trialLevel);
    }

    /**
     * Scans every entity in the given level and ends each tagged Enel owned by the player, using
     * m_6074_ for living entities and m_146870_ for others. The cached id and spawn flag are
     * cleared whether or not any Enel was found.
     */
    private static void killTrialEnel(ServerPlayer player, ServerLevel level) {
        String playerUUID = player.m_20148_().toString();
        HaoshokuProgressData data = getData(player);

        for (Entity entity : level.m_8583_()) {
            if (entity instanceof EnelEntity &&
                    entity.getPersistentData().m_128471_("IsSkypieTrial") &&
                    entity.getPersistentData().m_128461_("OwnerUUID").equals(playerUUID)) {
                if (entity instanceof LivingEntity) {
                    ((LivingEntity) entity).m_6074_();
                } else {
                    entity.m_146870_();
                }
            }
        }

        data.trialEnelUUID = null;
        data.trialEnelSpawned = false;
    }

    /**
     * Counts only kills credited to a ServerPlayer of a Kaidou that KaidoDragonManager does not
     * report as an owned dragon. Tier 4 requires tier 3. onEnemyDeath also handles the same event,
     * so enemiesDefeated rises twice per such kill.
     */
    @SubscribeEvent
    public static void onKaidouDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof KaidouEntity &&
                !KaidoDragonManager.isOwnedDragon(event.getEntity()) &&
                event.getSource().m_7639_() instanceof ServerPlayer) {

            ServerPlayer player = (ServerPlayer) event.getSource().m_7639_();
            HaoshokuProgressData data = getData(player);

            data.totalKnockouts++;
            data.enemiesDefeated++;

            if (!data.tier4Unlocked && data.tier3Unlocked) {
                unlockTier4(player, data);
            }
        }
    }

    /**
     * The first tier-4 unlock also grants wifi_haki. The flag keeps it from being granted again.
     */
    private static void unlockTier4(ServerPlayer player, HaoshokuProgressData data) {
        data.tier4Unlocked = true;
        data.currentTier = 4;

        grantAdvancement(player, "umpremake:haoshoku/tier4_beast_slayer");

        player.m_5661_(Component.m_237113_("§4§l!!!!!!!! TIER 4 HAOSHOKU !!!!!!!!"), false);

        if (!data.wifiHakiUnlocked) {
            data.wifiHakiUnlocked = true;
            grantAdvancement(player, "umpremake:haoshoku/wifi_haki");
            player.m_5661_(Component.m_237113_("§5§l[WIFI] WIFI HAKI UNLOCKED! [WIFI]"), false);
        }

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnAwakeningEffect(serverLevel, player, 4);
        }
    }

    /**
     * When f_19797_ is a multiple of 600, this reads the world's map variables. Tier 5 unlocks
     * when raid_remainder_number is 0 or less and raid_remainder_map is above 50.
     */
    private static void checkTier5Unlock(ServerPlayer player, HaoshokuProgressData data) {
        if (data.tier5Unlocked || !data.tier4Unlocked)
            return;

        if (player.f_19797_ % 600 == 0) {
            MinepieceModVariables.MapVariables mapVars = MinepieceModVariables.MapVariables.get(player.m_9236_());
            if (mapVars.raid_remainder_number <= 0 && mapVars.raid_remainder_map > 50) {
                unlockTier5(player, data);
            }
        }
    }

    private static void unlockTier5(ServerPlayer player, HaoshokuProgressData data) {
        data.tier5Unlocked = true;
        data.currentTier = 5;

        grantAdvancement(player, "umpremake:haoshoku/tier5_supreme_king");

        player.m_5661_(Component.m_237113_("§5§l[KING]!!!!!!!!!! TIER 5 HAOSHOKU - SUPREME KING! !!!!!!!!!![KING]"),
                false);

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnAwakeningEffect(serverLevel, player, 5);
        }
    }

    /**
     * Acts only in the END phase and only for server players. Save and the tier-5 check run at
     * multiples of 600, sync and the trial check at 100, usage counting at 20 and tier 1 at 40.
     * The countdown and an active trial are updated on every tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        if (!(event.player instanceof ServerPlayer))
            return;

        ServerPlayer player = (ServerPlayer) event.player;
        HaoshokuProgressData data = getData(player);
        // Drives the charge and release of the WiFi Haki unlocked here (started by its key).
        net.mcreator.umpremake.procedures.WifiHakiProcedure.tickCharging(player.m_9236_(), player);

        if (player.f_19797_ % 600 == 0) {
            savePlayerData(player);
        }

        if (player.f_19797_ % 100 == 0) {
            syncHaoshokuEffectsFromAdvancements(player);
        }

        if (hasHaoshokuActive(player) && player.f_19797_ % 20 == 0) {
            // Reads the "skill" number from persistent data; only 255 or 1660 count as using the
            // ability. With one count per 20 ticks, 35 usages take at least 700 qualifying ticks.
            double skill = player.getPersistentData().m_128459_("skill");

            if (skill == 255 || skill == 1660) {
                if (data.tier1Awakened && !data.tier2Unlocked) {
                    data.haoshokuUsages++;

                    if (data.haoshokuUsages % 5 == 0) {
                        player.m_5661_(
                                Component.m_237113_("§7Training: " + data.haoshokuUsages + "/35 uses"), true);
                    }

                    checkTier2Unlock(player, data);
                }
            }
        }

        // Counts every tick once the warning starts. At ticks 20, 40, 60 and 80 it shows 4, 3, 2
        // and 1, and at 100 it teleports.
        if (data.skypieaWarningShown && !data.inSkypieaTrial) {
            data.skypieaWarningTicks++;

            if (data.skypieaWarningTicks % 20 == 0) {
                int secondsLeft = 5 - (data.skypieaWarningTicks / 20);
                if (secondsLeft > 0) {
                    player.m_5661_(Component.m_237113_("§c" + secondsLeft + "..."), true);
                }
            }

            if (data.skypieaWarningTicks >= 100) {
                teleportToSkypiea(player, data);
            }
        }

        if (data.inSkypieaTrial) {
            updateSkypieaTrial(player, data);
        }

        if (!data.tier1Awakened && player.f_19797_ % 40 == 0) {
            checkTier1Awakening(player, data);
        }

        if (player.f_19797_ % 100 == 0) {
            checkSkypieaTrial(player, data);
        }

        if (player.f_19797_ % 600 == 0) {
            checkTier5Unlock(player, data);
        }
    }

    /**
     * Runs for any death credited to a ServerPlayer. A victim whose strength score is at least 5
     * counts as a knockout. Tier 1 unlocks by victory when the victim scores at least 5 more than
     * the player. Example: player 0, victim with SOVEREIGN_HAKI at index 2 scores 6.
     */
    @SubscribeEvent
    public static void onEnemyDeath(LivingDeathEvent event) {
        if (event.getSource().m_7639_() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer) event.getSource().m_7639_();
            HaoshokuProgressData data = getData(player);

            data.enemiesDefeated++;

            if (event.getEntity() instanceof LivingEntity) {
                int enemyStrength = getStrengthAmplification(event.getEntity());
                if (enemyStrength >= 5) {
                    data.totalKnockouts++;
                }
            }

            if (!data.tier1Awakened && event.getEntity() instanceof LivingEntity) {
                LivingEntity enemy = (LivingEntity) event.getEntity();
                int playerStrength = getStrengthAmplification(player);
                int enemyStrength = getStrengthAmplification(enemy);

                if (enemyStrength >= playerStrength + 5) {
                    unlockTier1(player, data, "victory");
                }
            }
        }
    }

    /**
     * Enel killed by its trial owner unlocks tier 3. Other Enels count as defeated enemies. A
     * trial Enel killed by someone else is left to updateSkypieaTrial's alive check.
     */
    @SubscribeEvent
    public static void onEnelDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof EnelEntity &&
                event.getSource().m_7639_() instanceof ServerPlayer) {

            ServerPlayer player = (ServerPlayer) event.getSource().m_7639_();
            HaoshokuProgressData data = getData(player);

            if (event.getEntity().getPersistentData().m_128471_("IsSkypieTrial")) {
                String trialOwner = event.getEntity().getPersistentData().m_128461_("OwnerUUID");
                if (trialOwner.equals(player.m_20148_().toString())) {
                    unlockTier3(player, data);
                }
            } else {
                data.enemiesDefeated++;
            }
        }
    }

    /**
     * Dying during the trial fails it with the death message and starts the cooldown.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer) event.getEntity();
            HaoshokuProgressData data = getData(player);

            if (data.inSkypieaTrial) {
                failTrial(player, data, "death");
            }
        }
    }

    /**
     * Saves the cached record, drops it and reloads it from NBT, so the new player entity starts
     * from what was just saved. The last check covers players without saved NBT, whom
     * loadPlayerData skips.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;

            savePlayerData(player);
            playerData.remove(player.m_20148_());
            loadPlayerData(player);

            syncHaoshokuEffectsFromAdvancements(serverPlayer);
            applyHaoshokuEffects(serverPlayer);

            if (!getData(player).tier1Awakened && isConquerorCharacter(player)) {
                unlockTier1((ServerPlayer) player, getData(player), "inherited");
            }
        }
    }

    /**
     * Re-syncs after a dimension change so the effect is reapplied in the new level.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(
            net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            syncHaoshokuEffectsFromAdvancements(serverPlayer);
        }
    }

    /**
     * Draws a ring of tier × 25 points at radius tier × 0.5, each emitting tier particles; tier 3
     * and up add tier × 10 random ones, and tier 5 adds 30 more. Example tier 3: 75 points at
     * radius 1.5, 30 extras, sound volume 1.6 at pitch 1.0; tiers 4 and 5 use pitch 0.5.
     */
    private static void spawnAwakeningEffect(ServerLevel level, Player player, int tier) {
        Vec3 pos = player.m_20182_();

        int particleCount = tier * 25;
        for (int i = 0; i < particleCount; i++) {
            double angle = 2 * Math.PI * i / particleCount;
            double radius = tier * 0.5;

            if (MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK != null) {
                level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
                        pos.f_82479_ + Math.cos(angle) * radius,
                        pos.f_82480_ + 1,
                        pos.f_82481_ + Math.sin(angle) * radius,
                        tier, 0, 0.2, 0, 0.1 + tier * 0.02);
            }
        }

        if (tier >= 3) {
            for (int i = 0; i < tier * 10; i++) {
                level.m_8767_(ParticleTypes.f_123799_,
                        pos.f_82479_ + (Math.random() - 0.5) * (tier * 0.8),
                        pos.f_82480_ + Math.random() * (tier * 0.6),
                        pos.f_82481_ + (Math.random() - 0.5) * (tier * 0.8),
                        1, 0, 0.1, 0, 0.05 + tier * 0.01);
            }
        }

        if (tier >= 5) {
            for (int i = 0; i < 30; i++) {
                level.m_8767_(ParticleTypes.f_123809_,
                        pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_,
                        1, (Math.random() - 0.5) * 0.5, Math.random() * 0.5, (Math.random() - 0.5) * 0.5, 0.15);
            }
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.0f + (tier * 0.2f),
                tier >= 4 ? 0.5f : 1.0f);
    }

    /**
     * Writes nothing for players without a cached entry. tier2CheckActive, skypieaWarningShown and
     * skypieaWarningTicks are not saved, so a running countdown is lost on reload. TrialEnelUUID
     * is written only when set.
     */
    private static void savePlayerData(Player player) {
        HaoshokuProgressData data = playerData.get(player.m_20148_());
        if (data != null) {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128405_("CurrentTier", data.currentTier);
            nbt.m_128379_("Tier1", data.tier1Awakened);
            nbt.m_128379_("Tier2", data.tier2Unlocked);
            nbt.m_128379_("Tier3", data.tier3Unlocked);
            nbt.m_128379_("Tier4", data.tier4Unlocked);
            nbt.m_128379_("Tier5", data.tier5Unlocked);
            nbt.m_128379_("WifiHaki", data.wifiHakiUnlocked);
            nbt.m_128405_("Usages", data.haoshokuUsages);
            nbt.m_128379_("SkypieaReady", data.skypieaTeleportReady);
            nbt.m_128356_("Tier2UnlockTime", data.tier2UnlockTime);
            nbt.m_128379_("InTrial", data.inSkypieaTrial);
            nbt.m_128356_("TrialStartTime", data.skypieaTrialStartTime);
            nbt.m_128356_("TrialFailureTime", data.trialFailureTime);
            nbt.m_128379_("IsInCooldown", data.isInCooldown);
            if (data.trialEnelUUID != null) {
                nbt.m_128362_("TrialEnelUUID", data.trialEnelUUID);
            }
            nbt.m_128379_("TrialEnelSpawned", data.trialEnelSpawned);
            nbt.m_128405_("Knockouts", data.totalKnockouts);
            nbt.m_128405_("ClashWins", data.clashesWon);
            nbt.m_128405_("ClashLosses", data.clashesLost);
            nbt.m_128405_("EnemiesDefeated", data.enemiesDefeated);
            nbt.m_128405_("NearDeaths", data.nearDeathSurvived);
            player.getPersistentData().m_128365_("HaoshokuProgress", nbt);
        }
    }

    /**
     * The CompoundTag getters give 0 or false for missing keys, so older or partial compounds load
     * as defaults. The Enel id is read only when m_128403_ reports the key.
     */
    private static void loadDataFromNBT(HaoshokuProgressData data, CompoundTag nbt) {
        data.currentTier = nbt.m_128451_("CurrentTier");
        data.tier1Awakened = nbt.m_128471_("Tier1");
        data.tier2Unlocked = nbt.m_128471_("Tier2");
        data.tier3Unlocked = nbt.m_128471_("Tier3");
        data.tier4Unlocked = nbt.m_128471_("Tier4");
        data.tier5Unlocked = nbt.m_128471_("Tier5");
        data.wifiHakiUnlocked = nbt.m_128471_("WifiHaki");
        data.haoshokuUsages = nbt.m_128451_("Usages");
        data.skypieaTeleportReady = nbt.m_128471_("SkypieaReady");
        data.tier2UnlockTime = nbt.m_128454_("Tier2UnlockTime");
        data.inSkypieaTrial = nbt.m_128471_("InTrial");
        data.skypieaTrialStartTime = nbt.m_128454_("TrialStartTime");
        data.trialFailureTime = nbt.m_128454_("TrialFailureTime");
        data.isInCooldown = nbt.m_128471_("IsInCooldown");
        data.trialEnelSpawned = nbt.m_128471_("TrialEnelSpawned");
        if (nbt.m_128403_("TrialEnelUUID")) {
            data.trialEnelUUID = nbt.m_128342_("TrialEnelUUID");
        }
        data.totalKnockouts = nbt.m_128451_("Knockouts");
        data.clashesWon = nbt.m_128451_("ClashWins");
        data.clashesLost = nbt.m_128451_("ClashLosses");
        data.enemiesDefeated = nbt.m_128451_("EnemiesDefeated");
        data.nearDeathSurvived = nbt.m_128451_("NearDeaths");
    }

    /**
     * Replaces the cache entry only when a saved compound exists. Otherwise the entry is left as
     * is and getData creates defaults later. A conqueror who has not awakened is unlocked straight
     * away.
     */
    private static void loadPlayerData(Player player) {
        if (player.getPersistentData().m_128441_("HaoshokuProgress")) {
            CompoundTag nbt = player.getPersistentData().m_128469_("HaoshokuProgress");
            HaoshokuProgressData data = new HaoshokuProgressData();
            loadDataFromNBT(data, nbt);
            playerData.put(player.m_20148_(), data);

            if (!data.tier1Awakened && isConquerorCharacter(player) && player instanceof ServerPlayer) {
                unlockTier1((ServerPlayer) player, data, "inherited");
            }
        }
    }

    /**
     * Order matters: savePlayerData reads from the cache, so the entry must still be there when it
     * runs.
     */
    @SubscribeEvent
    public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        savePlayerData(event.getEntity());
        playerData.remove(event.getEntity().m_20148_());
    }

    /**
     * Loads saved progress, then syncs from advancements. Without saved NBT, the sync's getData
     * creates a fresh record.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        loadPlayerData(player);

        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            syncHaoshokuEffectsFromAdvancements(serverPlayer);
        }
    }

    /**
     * Both character slots show the same PlayerSkill1 value. The cooldown remainder is shown as
     * computed, so it turns negative once more than 10 minutes pass with the flag still set.
     */
    public static String getDebugInfo(Player player) {
        HaoshokuProgressData data = getData(player);
        boolean isConqueror = isConquerorCharacter(player);

        return String.format(
                "=== Haoshoku Progress ===\n" +
                        "Conqueror Character: %s (Roger=%s, Shanks=%s)\n" +
                        "Current Tier: %d | Tier 1: %s\n" +
                        "Haoshoku Usages: %d/35\n" +
                        "Skypiea Ready: %s | In Trial: %s\n" +
                        "Trial Cooldown: %s | Cooldown Time Left: %d ms\n" +
                        "=== Statistics ===\n" +
                        "Knockouts: %d | Enemies Defeated: %d\n" +
                        "Clash Wins: %d | Clash Losses: %d",
                isConqueror,
                isConqueror ? "PlayerSkill1=" + getPlayerSkill1(player) : "N/A",
                isConqueror ? "PlayerSkill1=" + getPlayerSkill1(player) : "N/A",
                data.currentTier, data.tier1Awakened,
                data.haoshokuUsages,
                data.skypieaTeleportReady, data.inSkypieaTrial,
                data.isInCooldown ? "YES" : "NO",
                data.isInCooldown ? (10L * 60L * 1000L) - (System.currentTimeMillis() - data.trialFailureTime) : 0L,
                data.totalKnockouts, data.enemiesDefeated,
                data.clashesWon, data.clashesLost);
    }

    /**
     * Returns 0 when the capability is missing or yields no variables.
     */
    private static double getPlayerSkill1(Player player) {
        if (player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).isPresent()) {
            MinepieceModVariables.PlayerVariables vars = player
                    .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            return vars != null ? vars.PlayerSkill1 : 0;
        }
        return 0;
    }
}
