/*
 * Tracks each player's progress through five armament tiers and turns that progress into
 * advancements. Damage taken while the armament effect is active adds up in a per-UUID cache of
 * PlayerProgressData, and checkAdvancements grants tiers 1 and 2 from that total. Kills of Enel,
 * an unowned Kaidou and Imu grant tiers 3 to 5, and each of those needs the previous tier's
 * advancement. A player tick handler periodically saves the cache into the player's persistent
 * NBT, re-syncs flags from advancements already granted, and rolls chances to spawn Enel or Imu
 * near players who sit between tiers. Login, logout and respawn handlers move the cache in and out
 * of NBT.
 */
package net.mcreator.umpremake.advancement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.ImuEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.KaidoDragonManager;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class NewArmamentAdvancementHandler {

    /**
     * In-memory cache keyed by player UUID. Entries appear lazily through getData or are put
     * directly by loadPlayerData. Only savePlayerData writes them to NBT, so anything changed
     * since the last save lives only here. Entries are dropped on logout and rebuilt on respawn.
     */
    private static final Map<UUID, PlayerProgressData> playerData = new ConcurrentHashMap<>();

    /**
     * Mutable progress record for one player. savePlayerData and loadDataFromNBT each mirror every
     * field under its own key, so a new field needs an entry in both.
     */
    private static class PlayerProgressData {
        /**
         * Running sum of hurt amounts counted by onPlayerHurt; tier 1 compares it against 2500 and
         * tier 2 against 5000.
         */
        double totalDamageTaken = 0.0;
        boolean tier1Complete = false;
        boolean tier2Complete = false;
        boolean tier3Complete = false;
        boolean tier4Complete = false;
        boolean tier5Complete = false;
        /**
         * Set when a boss spawn roll succeeds; while it is true, the tick handler no longer rolls
         * for that boss.
         */
        boolean enelSpawned = false;
        boolean imuSpawned = false;
        /**
         * Counts END-phase server ticks toward the 6000-tick spawn window. It is saved with the
         * rest of the record, so a partly filled window carries over after logout.
         */
        int spawnCheckTicks = 0;
    }

    private static PlayerProgressData getData(Player player) {
        // computeIfAbsent builds the entry only when the UUID is missing. It seeds the entry from
        // the ArmamentTierProgress tag when that tag is present, and otherwise starts at zero
        // damage with every flag false.
        return playerData.computeIfAbsent(player.m_20148_(), k -> {
            PlayerProgressData data = new PlayerProgressData();
            if (player.getPersistentData().m_128441_("ArmamentTierProgress")) {
                CompoundTag nbt = player.getPersistentData().m_128469_("ArmamentTierProgress");
                loadDataFromNBT(data, nbt);
            }
            return data;
        });
    }

    // ==================== ADVANCEMENT UTILITIES ====================

    public static boolean hasAdvancement(Player player, String advancementId) {
        // Returns false for any non-server player and for an id that does not resolve to an
        // advancement, so callers treat an unknown id the same as one not earned.
        if (player instanceof ServerPlayer serverPlayer) {
            Advancement advancement = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation(advancementId));
            if (advancement != null) {
                AdvancementProgress progress = serverPlayer.m_8960_().m_135996_(advancement);
                return progress.m_8193_();
            }
            return false;
        }
        return false;
    }

    /**
     * Awards each remaining criterion of the advancement in turn. Nothing happens when the id is
     * unknown or the advancement is already complete, so calling it again for a granted tier does
     * no more work.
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
     * Raises cached flags to match advancements the player already holds, so a reset or lost cache
     * entry catches up with what was granted; it never clears a flag. For tiers 1 and 2 it also
     * lifts the damage total to that tier's threshold. For example, a player with 1200 damage and
     * the tier 1 advancement ends up at 2500, and with tier 2 as well at 5000.
     */
    public static void syncNewArmamentEffectsFromAdvancements(ServerPlayer player) {
        PlayerProgressData data = getData(player);

        for (int i = 1; i <= 5; i++) {
            String advancementId = "umpremake:armament/tier" + i;
            boolean hasTier = hasAdvancement(player, advancementId);

            if (hasTier) {
                switch (i) {
                    case 1:
                        if (!data.tier1Complete) {
                            data.tier1Complete = true;
                            data.totalDamageTaken = Math.max(data.totalDamageTaken, 2500);
                            System.out.println("[New Armament] Synced Tier 1 from advancement for " + player.m_7755_().getString());
                        }
                        break;
                    case 2:
                        if (!data.tier2Complete) {
                            data.tier2Complete = true;
                            data.totalDamageTaken = Math.max(data.totalDamageTaken, 5000);
                            System.out.println("[New Armament] Synced Tier 2 from advancement for " + player.m_7755_().getString());
                        }
                        break;
                    case 3:
                        if (!data.tier3Complete) {
                            data.tier3Complete = true;
                            System.out.println("[New Armament] Synced Tier 3 from advancement for " + player.m_7755_().getString());
                        }
                        break;
                    case 4:
                        if (!data.tier4Complete) {
                            data.tier4Complete = true;
                            System.out.println("[New Armament] Synced Tier 4 from advancement for " + player.m_7755_().getString());
                        }
                        break;
                    case 5:
                        if (!data.tier5Complete) {
                            data.tier5Complete = true;
                            System.out.println("[New Armament] Synced Tier 5 from advancement for " + player.m_7755_().getString());
                        }
                        break;
                }
            }
        }
    }

    private static int getArmamentLevel(LivingEntity entity) {
        if (entity.m_21204_().m_22171_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) {
            return (int) entity.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
        }
        return 0;
    }

    /**
     * Returns false when the registry entry or the effect is null, so the hurt handler then counts
     * nothing.
     */
    private static boolean hasArmamentActive(LivingEntity entity) {
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return false;
        MobEffect effect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
        return effect != null && entity.m_21023_(effect);
    }

    /**
     * Evaluates only the damage-based tiers; onEntityDeath handles tiers 3 to 5. It runs after
     * every counted hurt and every 100 ticks, so a player who passes 5000 damage first and gathers
     * the items later still gets tier 2 at the next periodic check.
     */
    private static void checkAdvancements(ServerPlayer player) {
        PlayerProgressData data = getData(player);

        // Tier 1: 2500 damage taken
        if (data.totalDamageTaken >= 2500 && !data.tier1Complete) {
            grantAdvancement(player, "umpremake:armament/tier1");
            data.tier1Complete = true;
            player.m_5661_(Component.m_237113_("§8§l## TIER 1 UNLOCKED - Haki Stamina Increased! ##"), false);
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                spawnUnlockEffect(serverLevel, player);
            }
        }

        // Tier 2: 5000 damage taken + 30 iron + Tier 1
        if (data.totalDamageTaken >= 5000) {
            // Tier 2 needs the inventory count of Items.f_42416_ to reach 30. It also needs the
            // tier 1 advancement itself, checked directly rather than through the cached flag.
            int ironAmount = player.m_150109_().m_18947_(Items.f_42416_);
            if (ironAmount >= 30 && !data.tier2Complete && hasAdvancement(player, "umpremake:armament/tier1")) {
                grantAdvancement(player, "umpremake:armament/tier2");
                data.tier2Complete = true;
                player.m_5661_(Component.m_237113_("§8§l#### TIER 2 UNLOCKED - Haki Stamina Increased! ####"), false);
                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    spawnUnlockEffect(serverLevel, player);
                }
            }
        }
    }

    /**
     * Draws a horizontal ring of 30 particles with radius 1.5, one block above the player and
     * spaced 12 degrees apart. For example, i = 0 lands at x + 1.5 with z unchanged, and i = 15 at
     * x - 1.5 with z unchanged. A sound then plays at the player's block position.
     */
    private static void spawnUnlockEffect(ServerLevel level, Player player) {
        Vec3 pos = player.m_20182_();
        for (int i = 0; i < 30; i++) {
            double angle = 2 * Math.PI * i / 30;
            double radius = 1.5;
            level.m_8767_(
                    (SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_DARK_BLUE.get(),
                    pos.f_82479_ + Math.cos(angle) * radius,
                    pos.f_82480_ + 1,
                    pos.f_82481_ + Math.sin(angle) * radius,
                    1, 0, 0.15, 0, 0.03
            );
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    // ==================== EVENT HANDLERS ====================

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        // Only server players with the armament effect active add to the damage total, so hits
        // taken without the effect never count toward tiers 1 and 2.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (hasArmamentActive(player)) {
                PlayerProgressData data = getData(player);
                data.totalDamageTaken += event.getAmount();
                checkAdvancements(player);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        // Only kills whose source entity is a server player count. Each boss tier needs the
        // previous tier's advancement, so killing Imu before tier 4 grants nothing and leaves
        // tier5Complete false, and a later kill can still count.
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            PlayerProgressData data = getData(player);

            // TIER 3: Defeat Enel
            if (event.getEntity() instanceof EnelEntity && !data.tier3Complete) {
                if (hasAdvancement(player, "umpremake:armament/tier2")) {
                    grantAdvancement(player, "umpremake:armament/tier3");
                    data.tier3Complete = true;
                    player.m_5661_(Component.m_237113_("§6§l!! TIER 3 UNLOCKED - Haki Stamina Increased! !!"), false);
                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        spawnUnlockEffect(serverLevel, player);
                    }
                }
            }

            // TIER 4: Defeat a Kaidou that is not an owned dragon
            if (event.getEntity() instanceof KaidouEntity && !KaidoDragonManager.isOwnedDragon(event.getEntity())
                    && !data.tier4Complete) {
                // A Kaidou that KaidoDragonManager reports as an owned dragon never reaches this
                // grant, because the condition above excludes it.
                if (hasAdvancement(player, "umpremake:armament/tier3")) {
                    grantAdvancement(player, "umpremake:armament/tier4");
                    data.tier4Complete = true;
                    player.m_5661_(Component.m_237113_("§4§l[DRAGON] TIER 4 UNLOCKED - Haki Stamina Increased! [DRAGON]"), false);
                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        spawnUnlockEffect(serverLevel, player);
                    }
                }
            }

            // TIER 5: Defeat Imu
            if (event.getEntity() instanceof ImuEntity && !data.tier5Complete) {
                if (hasAdvancement(player, "umpremake:armament/tier4")) {
                    grantAdvancement(player, "umpremake:armament/tier5");
                    data.tier5Complete = true;
                    player.m_5661_(Component.m_237113_("§5§l[KING] TIER 5 UNLOCKED - Maximum Haki Stamina! [KING]"), false);
                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        spawnUnlockEffect(serverLevel, player);
                    }
                }
            }
        }
    }

    // ==================== PLAYER TICK FOR SPAWNS ====================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Returning on any phase but END and on non-server players means the counters below
        // advance once per tick per server player.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        PlayerProgressData data = getData(player);

        // Auto-save every 30 seconds
        if (player.f_19797_ % 600 == 0) {
            savePlayerData(player);
        }

        // Sync advancements every 5 seconds
        if (player.f_19797_ % 100 == 0) {
            syncNewArmamentEffectsFromAdvancements(player);
            // The sync runs before checkAdvancements, so flags restored from advancements are
            // already set when the thresholds are compared.
            checkAdvancements(player);
        }

        // Boss spawn check every 5 minutes (6000 ticks)
        data.spawnCheckTicks++;
        // With a 15 percent roll per 6000-tick window, a waiting player sees a boss after about 1
        // / 0.15 ≈ 6.7 windows on average, roughly 33 minutes of play.
        if (data.spawnCheckTicks >= 6000) {
            data.spawnCheckTicks = 0;
            // Enel is only rolled for between tier 2 and tier 3, the stage in which killing it can
            // grant tier 3.
            if (data.tier2Complete && !data.tier3Complete && !data.enelSpawned) {
                if (Math.random() < 0.15) {
                    spawnEnelNearPlayer(player);
                    data.enelSpawned = true;
                }
            }
            // Imu is likewise only rolled for between tier 4 and tier 5, the stage in which
            // killing it can grant tier 5.
            if (data.tier4Complete && !data.tier5Complete && !data.imuSpawned) {
                if (Math.random() < 0.15) {
                    spawnImuNearPlayer(player);
                    data.imuSpawned = true;
                }
            }
        }
    }

    // ==================== RESPAWN & DIMENSION CHANGE ====================

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            // Saves the cached entry, drops it and reloads it from the persistent tag, so the
            // cache matches what was just written. If there was no cached entry and no tag, the
            // map stays empty until getData creates a fresh entry.
            savePlayerData(player);
            playerData.remove(player.m_20148_());
            loadPlayerData(player);
            syncNewArmamentEffectsFromAdvancements(serverPlayer);
            System.out.println("[New Armament] Reloaded data for respawned player: " + player.m_7755_().getString());
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            // A dimension change keeps the cached entry and only re-syncs flags from advancements.
            syncNewArmamentEffectsFromAdvancements(serverPlayer);
            System.out.println("[New Armament] Synced on dimension change for: " + player.m_7755_().getString());
        }
    }

    // ==================== BOSS SPAWNING ====================

    private static void spawnEnelNearPlayer(ServerPlayer player) {
        // Picks a random direction and a distance in the range [20, 40) blocks; for example, angle
        // 0 with distance 30 gives x + 30 with the same z. The int casts truncate toward zero. The
        // level is then queried with the MOTION_BLOCKING_NO_LEAVES heightmap for that column, and
        // the result is where Enel is placed.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            double angle = Math.random() * Math.PI * 2;
            double distance = 20 + Math.random() * 20;
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            double y = player.m_20186_();

            BlockPos spawnPos = new BlockPos((int)x, (int)y, (int)z);
            BlockPos safePos = serverLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnPos);

            EntityType<?> enelType = MinepieceModEntities.ENEL.get();
            Entity enel = enelType.m_262496_(serverLevel, safePos, MobSpawnType.EVENT);

            // The message, the sound and a burst of 50 particles one block above the spawn point
            // follow only when the spawn call returned an entity.
            if (enel != null) {
                player.m_5661_(Component.m_237113_("§6!! A powerful presence approaches... !!"), false);
                serverLevel.m_5594_(null, safePos, SoundEvents.f_12090_, SoundSource.HOSTILE, 2.0F, 0.8F);

                for (int i = 0; i < 50; i++) {
                    serverLevel.m_8767_(
                            (SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLUE.get(),
                            safePos.m_123341_(), safePos.m_123342_() + 1, safePos.m_123343_(),
                            1, (Math.random() - 0.5) * 2, Math.random() * 2, (Math.random() - 0.5) * 2, 0.2
                    );
                }
            }
        }
    }

    /**
     * Uses the same placement as spawnEnelNearPlayer, but the arrival burst has 100 particles and
     * wider random offset factors of 3 instead of 2.
     */
    private static void spawnImuNearPlayer(ServerPlayer player) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            double angle = Math.random() * Math.PI * 2;
            double distance = 20 + Math.random() * 20;
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            double y = player.m_20186_();

            BlockPos spawnPos = new BlockPos((int)x, (int)y, (int)z);
            BlockPos safePos = serverLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnPos);

            EntityType<?> imuType = MinepieceModEntities.IMU.get();
            Entity imu = imuType.m_262496_(serverLevel, safePos, MobSpawnType.EVENT);

            if (imu != null) {
                player.m_5661_(Component.m_237113_("§5[KING] The supreme ruler appears... [KING]"), false);
                serverLevel.m_5594_(null, safePos, SoundEvents.f_12563_, SoundSource.HOSTILE, 2.0F, 0.5F);

                for (int i = 0; i < 100; i++) {
                    serverLevel.m_8767_(
                            (SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
                            safePos.m_123341_(), safePos.m_123342_() + 1, safePos.m_123343_(),
                            1, (Math.random() - 0.5) * 3, Math.random() * 3, (Math.random() - 0.5) * 3, 0.3
                    );
                }
            }
        }
    }

    // ==================== NBT DATA SAVING/LOADING ====================

    private static void savePlayerData(Player player) {
        // Writes only when a cached entry exists, so a player who was never loaded leaves any
        // existing ArmamentTierProgress tag as it was.
        PlayerProgressData data = playerData.get(player.m_20148_());
        if (data != null) {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128347_("TotalDamage", data.totalDamageTaken);
            nbt.m_128379_("Tier1", data.tier1Complete);
            nbt.m_128379_("Tier2", data.tier2Complete);
            nbt.m_128379_("Tier3", data.tier3Complete);
            nbt.m_128379_("Tier4", data.tier4Complete);
            nbt.m_128379_("Tier5", data.tier5Complete);
            nbt.m_128379_("EnelSpawned", data.enelSpawned);
            nbt.m_128379_("ImuSpawned", data.imuSpawned);
            nbt.m_128405_("SpawnCheckTicks", data.spawnCheckTicks);
            player.getPersistentData().m_128365_("ArmamentTierProgress", nbt);
        }
    }

    /**
     * The key names must match the ones savePlayerData writes exactly, or the values come back
     * unread.
     */
    private static void loadDataFromNBT(PlayerProgressData data, CompoundTag nbt) {
        data.totalDamageTaken = nbt.m_128459_("TotalDamage");
        data.tier1Complete = nbt.m_128471_("Tier1");
        data.tier2Complete = nbt.m_128471_("Tier2");
        data.tier3Complete = nbt.m_128471_("Tier3");
        data.tier4Complete = nbt.m_128471_("Tier4");
        data.tier5Complete = nbt.m_128471_("Tier5");
        data.enelSpawned = nbt.m_128471_("EnelSpawned");
        data.imuSpawned = nbt.m_128471_("ImuSpawned");
        data.spawnCheckTicks = nbt.m_128451_("SpawnCheckTicks");
    }

    /**
     * Unlike getData, this overwrites any cached entry with the stored tag. When no tag exists it
     * does nothing, and an existing cached entry stays in place.
     */
    private static void loadPlayerData(Player player) {
        if (player.getPersistentData().m_128441_("ArmamentTierProgress")) {
            CompoundTag nbt = player.getPersistentData().m_128469_("ArmamentTierProgress");
            PlayerProgressData data = new PlayerProgressData();
            loadDataFromNBT(data, nbt);
            playerData.put(player.m_20148_(), data);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Saving must come before removal because savePlayerData reads the entry from the map.
        savePlayerData(event.getEntity());
        playerData.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Loading runs before the sync, so the advancement-based flags are applied on top of the
        // stored values rather than to an entry that would then be replaced.
        loadPlayerData(player);
        if (player instanceof ServerPlayer serverPlayer) {
            syncNewArmamentEffectsFromAdvancements(serverPlayer);
        }
    }

    /**
     * Goes through getData, so asking about a player without a cached entry creates one. The iron
     * line shows the live inventory count against the tier 2 requirement of 30.
     */
    public static String getDebugInfo(Player player) {
        PlayerProgressData data = getData(player);
        return String.format(
                "=== Armament Tier Progress ===\n" +
                        "Damage: %.1f (Tier 1: 2500, Tier 2: 5000)\n" +
                        "Iron: %d / 30\n" +
                        "Tier 1: %s | Tier 2: %s | Tier 3: %s\n" +
                        "Tier 4: %s | Tier 5: %s\n" +
                        "Enel Spawned: %s | Imu Spawned: %s",
                data.totalDamageTaken,
                player.m_150109_().m_18947_(Items.f_42416_),
                data.tier1Complete, data.tier2Complete, data.tier3Complete,
                data.tier4Complete, data.tier5Complete,
                data.enelSpawned, data.imuSpawned
        );
    }
}
