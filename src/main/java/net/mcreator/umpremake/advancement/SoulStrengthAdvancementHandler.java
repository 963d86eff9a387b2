/*
 * Tracks a soul strength tier from 0 to 5 for each player, kept in an in-memory cache keyed by
 * UUID and mirrored into the player's persistent data under "SoulStrengthProgress". Tiers rise in
 * two ways: by reading the five umpremake soul_strength advancements, or by a random roll while
 * health is below 20%, which also grants the matching advancement. The server tick handler saves
 * every 600 ticks, resyncs from advancements every 100 ticks and checks for near death every 20
 * ticks. Login loads the cache from persistent data, logout saves and evicts it, and respawn does
 * both.
 */
package net.mcreator.umpremake.advancement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class SoulStrengthAdvancementHandler {

    /**
     * Concurrent map shared by every handler; entries are created lazily by getData and removed on
     * logout and respawn.
     */
    private static final Map<UUID, SoulStrengthData> playerData = new ConcurrentHashMap<>();

    /**
     * currentTier holds the highest tier reached; lastNearDeathTime is wall-clock milliseconds,
     * used only for the 30-second cooldown.
     */
    private static class SoulStrengthData {
        int currentTier = 0;
        boolean tier1Unlocked = false;
        boolean tier2Unlocked = false;
        boolean tier3Unlocked = false;
        boolean tier4Unlocked = false;
        boolean tier5Unlocked = false;
        int nearDeathSurvived = 0;
        long lastNearDeathTime = 0;
    }

    /**
     * Creates the cache entry on first access, seeded from the stored compound if one exists and
     * left at zero/false defaults otherwise.
     */
    private static SoulStrengthData getData(Player player) {
        return playerData.computeIfAbsent(player.m_20148_(), k -> {
            SoulStrengthData data = new SoulStrengthData();
            if (player.getPersistentData().m_128441_("SoulStrengthProgress")) {
                CompoundTag nbt = player.getPersistentData().m_128469_("SoulStrengthProgress");
                loadDataFromNBT(data, nbt);
            }
            return data;
        });
    }

    /**
     * Looks the id up in the server's advancement list; client-side players and ids that match no
     * advancement both yield false.
     */
    public static boolean hasAdvancement(Player player, String advancementId) {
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
     * Awards every remaining criterion so the advancement completes; unknown ids and advancements
     * that are already done are left alone.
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
     * Server players are resynced first, so the returned tier can rise during this call; other
     * players get whatever the cache holds.
     */
    public static int getSoulStrengthTier(Player player) {
        // Recalculate on server side for live player entities
        if (player instanceof ServerPlayer serverPlayer) {
            syncSoulStrengthEffectsFromAdvancements(serverPlayer);
        }
        return getData(player).currentTier;
    }

    /**
     * Half a point per tier, e.g. tier 3 gives 1.5 and tier 5 gives 2.5.
     */
    public static double getSoulClashPower(Player player) {
        return getSoulStrengthTier(player) * 0.5;
    }

    /**
     * One-way sync: flags are only set and the tier only raised, never lowered, even if an
     * advancement is later revoked.
     */
    public static void syncSoulStrengthEffectsFromAdvancements(ServerPlayer player) {
        SoulStrengthData data = getData(player);

        boolean hasTier1 = hasAdvancement(player, "umpremake:soul_strength/tier1");
        boolean hasTier2 = hasAdvancement(player, "umpremake:soul_strength/tier2");
        boolean hasTier3 = hasAdvancement(player, "umpremake:soul_strength/tier3");
        boolean hasTier4 = hasAdvancement(player, "umpremake:soul_strength/tier4");
        boolean hasTier5 = hasAdvancement(player, "umpremake:soul_strength/tier5");

        // Math.max keeps a higher tier: with currentTier 3, a newly found tier-1 advancement
        // leaves it at 3.
        if (hasTier1 && !data.tier1Unlocked) {
            data.tier1Unlocked = true;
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
    }

    private static void checkNearDeathUnlock(ServerPlayer player, SoulStrengthData data) {
        // Fraction of max health, e.g. 3/20 = 0.15 goes on to roll, while 4/20 = 0.20 returns.
        float healthPercent = player.m_21223_() / player.m_21233_();
        
        if (healthPercent >= 0.20) return;
        
        long currentTime = System.currentTimeMillis();
        // 30000 ms cooldown; because the check runs once a second, a player held at low health
        // gets at most one roll every 30 seconds.
        if (currentTime - data.lastNearDeathTime < 30000) return;

        data.lastNearDeathTime = currentTime;
        // Counts every qualifying event, whether or not a tier unlocks.
        data.nearDeathSurvived++;
        
        // Only the branch for the next locked tier can roll, since the flag test short-circuits
        // before Math.random; chances fall from 10% for tier 1 to 1% for tier 5, and tiers unlock
        // strictly in order.
        if (!data.tier1Unlocked && Math.random() < 0.1) {
            unlockTier(player, data, 1);
        } else if (data.tier1Unlocked && !data.tier2Unlocked && Math.random() < 0.05) {
            unlockTier(player, data, 2);
        } else if (data.tier2Unlocked && !data.tier3Unlocked && Math.random() < 0.03) {
            unlockTier(player, data, 3);
        } else if (data.tier3Unlocked && !data.tier4Unlocked && Math.random() < 0.02) {
            unlockTier(player, data, 4);
        } else if (data.tier4Unlocked && !data.tier5Unlocked && Math.random() < 0.01) {
            unlockTier(player, data, 5);
        }
    }

    /**
     * Sets currentTier to the given tier directly, grants its advancement, then announces it in
     * chat and with a sound.
     */
    private static void unlockTier(ServerPlayer player, SoulStrengthData data, int tier) {
        switch (tier) {
            case 1:
                data.tier1Unlocked = true;
                data.currentTier = 1;
                grantAdvancement(player, "umpremake:soul_strength/tier1");
                break;
            case 2:
                data.tier2Unlocked = true;
                data.currentTier = 2;
                grantAdvancement(player, "umpremake:soul_strength/tier2");
                break;
            case 3:
                data.tier3Unlocked = true;
                data.currentTier = 3;
                grantAdvancement(player, "umpremake:soul_strength/tier3");
                break;
            case 4:
                data.tier4Unlocked = true;
                data.currentTier = 4;
                grantAdvancement(player, "umpremake:soul_strength/tier4");
                break;
            case 5:
                data.tier5Unlocked = true;
                data.currentTier = 5;
                grantAdvancement(player, "umpremake:soul_strength/tier5");
                break;
        }
        // Repeats the marker once per tier, e.g. tier 3 gives three "[GEM]" markers on each side
        // of the message.
        String tierSymbols = "[GEM]".repeat(tier);
        player.m_5661_(Component.m_237113_(String.format("§b§l%s SOUL STRENGTH TIER %d UNLOCKED! %s", tierSymbols, tier, tierSymbols)), false);
        player.m_5661_(Component.m_237113_("§7Your willpower grows stronger!"), false);
        // Pitch rises to 1.5 for tiers 4 and 5.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.5f, (tier >= 4) ? 1.5f : 1.0f);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, at END, and only on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer)) return;
        
        ServerPlayer player = (ServerPlayer) event.player;
        SoulStrengthData data = getData(player);

        // 600 ticks is 30 seconds at 20 ticks per second; this copies the cache into persistent
        // data.
        if (player.f_19797_ % 600 == 0) {
            savePlayerData(player);
        }

        // Picks up advancements granted by other means every 5 seconds.
        if (player.f_19797_ % 100 == 0) {
            syncSoulStrengthEffectsFromAdvancements(player);
        }

        // Near-death check runs once a second.
        if (player.f_19797_ % 20 == 0) {
            checkNearDeathUnlock(player, data);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer)) return;
        ServerPlayer sp = (ServerPlayer) player;
        
        // Writes the cache to the entity's persistent data, evicts it and rebuilds it from that
        // same data, so the cache matches what the respawned entity holds.
        savePlayerData(player);
        playerData.remove(player.m_20148_());
        loadPlayerData(player);
        syncSoulStrengthEffectsFromAdvancements(sp);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer)) return;
        ServerPlayer sp = (ServerPlayer) player;
        
        syncSoulStrengthEffectsFromAdvancements(sp);
    }

    /**
     * Does nothing when the player has no cache entry; otherwise replaces the whole stored
     * compound.
     */
    private static void savePlayerData(Player player) {
        SoulStrengthData data = playerData.get(player.m_20148_());
        if (data == null) return;

        CompoundTag nbt = new CompoundTag();
        nbt.m_128405_("CurrentTier", data.currentTier);
        nbt.m_128379_("Tier1", data.tier1Unlocked);
        nbt.m_128379_("Tier2", data.tier2Unlocked);
        nbt.m_128379_("Tier3", data.tier3Unlocked);
        nbt.m_128379_("Tier4", data.tier4Unlocked);
        nbt.m_128379_("Tier5", data.tier5Unlocked);
        nbt.m_128405_("NearDeaths", data.nearDeathSurvived);
        nbt.m_128356_("LastNearDeathTime", data.lastNearDeathTime);

        player.getPersistentData().m_128365_("SoulStrengthProgress", nbt);
    }

    /**
     * Keys missing from the compound read back as 0 or false.
     */
    private static void loadDataFromNBT(SoulStrengthData data, CompoundTag nbt) {
        data.currentTier = nbt.m_128451_("CurrentTier");
        data.tier1Unlocked = nbt.m_128471_("Tier1");
        data.tier2Unlocked = nbt.m_128471_("Tier2");
        data.tier3Unlocked = nbt.m_128471_("Tier3");
        data.tier4Unlocked = nbt.m_128471_("Tier4");
        data.tier5Unlocked = nbt.m_128471_("Tier5");
        data.nearDeathSurvived = nbt.m_128451_("NearDeaths");
        data.lastNearDeathTime = nbt.m_128454_("LastNearDeathTime");
    }

    /**
     * Leaves the cache untouched when nothing is stored; getData will then create default data on
     * demand.
     */
    private static void loadPlayerData(Player player) {
        if (player.getPersistentData().m_128441_("SoulStrengthProgress")) {
            CompoundTag nbt = player.getPersistentData().m_128469_("SoulStrengthProgress");
            SoulStrengthData data = new SoulStrengthData();
            loadDataFromNBT(data, nbt);
            playerData.put(player.m_20148_(), data);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Saving must come before removal, or progress since the last 600-tick save is lost.
        savePlayerData(event.getEntity());
        playerData.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Loading runs before the server-player check, then advancements are synced for server
        // players.
        loadPlayerData(player);
        if (!(player instanceof ServerPlayer)) return;
        syncSoulStrengthEffectsFromAdvancements((ServerPlayer) player);
    }

    /**
     * Clash power is computed through getSoulStrengthTier, so this call can also trigger an
     * advancement resync.
     */
    public static String getDebugInfo(Player player) {
        SoulStrengthData data = getData(player);
        return String.format(
            "=== Soul Strength ===\n" +
            "Current Tier: %d\n" +
            "Clash Power: %.1f\n" +
            "Tier 1: %s | Tier 2: %s | Tier 3: %s\n" +
            "Tier 4: %s | Tier 5: %s\n" +
            "Near-Death Survived: %d",
            data.currentTier,
            getSoulClashPower(player),
            data.tier1Unlocked,
            data.tier2Unlocked,
            data.tier3Unlocked,
            data.tier4Unlocked,
            data.tier5Unlocked,
            data.nearDeathSurvived
        );
    }
}
