/*
 * Keeps a server-side armament Haki stamina pool for each player in a concurrent map keyed by
 * UUID, and sends its values to that player's client in a sync packet. The maximum is recomputed
 * from the player's highest armament advancement tier and armament level attribute. At the end of
 * each player tick, stamina drains while the armament effect is active, the effect is removed at
 * zero, and otherwise stamina regenerates after a delay. consumeStamina and restoreStamina spend
 * or refund it, and login and logout restore and save it through persistent data. A game rule can
 * switch the pool off, in which case it reports as full.
 */
package net.mcreator.umpremake.haki;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.advancement.CanonArmamentProgression;
import net.mcreator.umpremake.init.umpremakeGameRules;
import net.mcreator.umpremake.network.HakiStaminaSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class HakiStaminaHandler {
    
    // Store player stamina data
    private static final Map<UUID, HakiStaminaData> playerStamina = new ConcurrentHashMap<>();
    
    // Stamina configuration
    private static final float BASE_MAX_STAMINA = 100.0f;
    /**
     * Worked example of the max formula: tier 2 with armament level 3 gives 100 + 2*50 + 3*10 =
     * 230.
     */
    private static final float STAMINA_PER_TIER = 50.0f;
    private static final float STAMINA_PER_LEVEL = 10.0f;
    /**
     * At 0.15 per tick, a full 100-point pool lasts about 667 ticks of active armament.
     * Regeneration at 0.5 per tick refills 100 points in 200 ticks once the 60-tick delay has run
     * out.
     */
    private static final float DRAIN_PER_TICK = 0.15f;
    private static final float REGEN_PER_TICK = 0.5f;
    private static final int REGEN_DELAY = 60; // 3 seconds
    
    /**
     * Mutable per-player state. regenCooldown counts down the ticks left before regeneration may
     * start, and both draining and spending reset it.
     */
    private static class HakiStaminaData {
        float currentStamina;
        float maxStamina;
        int regenCooldown;
    }
    
    /**
     * Check if stamina system is enabled via gamerule
     */
    private static boolean isStaminaEnabled(Player player) {
        // Use Level (superclass of both ClientLevel and ServerLevel)
        return player.m_9236_().m_46469_().m_46207_(umpremakeGameRules.HAKI_STAMINA_ENABLED);
    }
    
    /**
     * Lazily creates a full-stamina entry the first time a player is seen, so callers get a
     * non-null record even before the login handler has run.
     */
    private static HakiStaminaData getData(Player player) {
        return playerStamina.computeIfAbsent(player.m_20148_(), k -> {
            HakiStaminaData data = new HakiStaminaData();
            data.maxStamina = calculateMaxStamina(player);
            data.currentStamina = data.maxStamina;
            data.regenCooldown = 0;
            return data;
        });
    }
    
    private static float calculateMaxStamina(Player player) {
        float max = BASE_MAX_STAMINA;

        // Add tier bonus (server side reading of advancement tiers)
        int tier = getTierLevel(player);
        max += (float) tier * STAMINA_PER_TIER;

        // Add Haki level bonus
        int hakiLevel = getArmamentLevel(player);
        max += (float) hakiLevel * STAMINA_PER_LEVEL;
        
        return max;
    }

    /**
     * Advancements are checked from lowest to highest, and each later match overwrites the earlier
     * one, so the highest held tier wins even if a lower one is missing. A player that is not a
     * ServerPlayer always gets tier 0.
     */
    private static int getTierLevel(Player player) {
        if (!(player instanceof ServerPlayer)) return 0;
        int tier = 0;
        if (CanonArmamentProgression.hasAdvancement(player, "umpremake:armament/basic_armament")) {
            tier = 1;
        }
        if (CanonArmamentProgression.hasAdvancement(player, "umpremake:armament/fullbody_armament")) {
            tier = 2;
        }
        if (CanonArmamentProgression.hasAdvancement(player, "umpremake:armament/emission_awakening")) {
            tier = 3;
        }
        if (CanonArmamentProgression.hasAdvancement(player, "umpremake:armament/internal_destruction")) {
            tier = 4;
        }
        if (CanonArmamentProgression.hasAdvancement(player, "umpremake:armament/conqueror_coating")) {
            tier = 5;
        }
        return tier;
    }
    
    /**
     * Reads the armament level attribute truncated to an int, so 2.9 becomes 2. An entity without
     * the attribute counts as level 0.
     */
    private static int getArmamentLevel(LivingEntity entity) {
        if (entity.m_21204_().m_22171_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) {
            return (int) entity.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
        }
        return 0;
    }
    
    /**
     * Returns false while the effect's registry object is unset, instead of failing on it.
     */
    private static boolean hasArmamentActive(LivingEntity entity) {
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return false;
        MobEffect effect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
        return effect != null && entity.m_21023_(effect);
    }
    
    /**
     * With the game rule off, this computes the max without creating or reading a map entry.
     */
    public static float getCurrentStamina(Player player) {
        if (!isStaminaEnabled(player)) {
            // If disabled, report full stamina
            return calculateMaxStamina(player);
        }
        return getData(player).currentStamina;
    }
    
    /**
     * Also writes the recalculated max back into the stored record, so a later percentage or clamp
     * uses the fresh value.
     */
    public static float getMaxStamina(Player player) {
        HakiStaminaData data = getData(player);
        data.maxStamina = calculateMaxStamina(player);
        return data.maxStamina;
    }
    
    public static float getStaminaPercentage(Player player) {
        if (!isStaminaEnabled(player)) {
            return 1.0f;
        }
        HakiStaminaData data = getData(player);
        // Guards the division below against a non-positive max, which only a negative armament
        // level attribute of -10 or lower can produce.
        if (data.maxStamina <= 0) return 0.0f;
        return data.currentStamina / data.maxStamina;
    }
    
    public static boolean hasEnoughStamina(Player player) {
        // If stamina system is disabled, always return true
        if (!isStaminaEnabled(player)) {
            return true;
        }

        // The threshold is a fixed 10 points, whatever the player's max stamina is.
        return getCurrentStamina(player) >= 10.0f; // At least one level's worth
    }
    
    public static boolean consumeStamina(Player player, float amount) {
        // If stamina system is disabled, always return true (unlimited)
        if (!isStaminaEnabled(player)) {
            return true;
        }

        HakiStaminaData data = getData(player);

        // Spending is all-or-nothing: with 8 points left, a cost of 10 fails and leaves both the
        // stamina and the regen delay unchanged.
        if (data.currentStamina >= amount) {
            data.currentStamina -= amount;
            // Restarts the 60-tick regen delay, so spending pauses regeneration.
            data.regenCooldown = REGEN_DELAY;
            
            // Sync to client
            if (player instanceof ServerPlayer serverPlayer) {
                sendStaminaUpdate(serverPlayer);
            }
            
            return true;
        }
        
        return false;
    }
    
    public static void restoreStamina(Player player, float amount) {
        if (!isStaminaEnabled(player)) {
            return;
        }
        
        HakiStaminaData data = getData(player);
        // Clamped to the stored max, which may lag behind until the next tick or a getMaxStamina
        // call recalculates it.
        data.currentStamina = Math.min(data.currentStamina + amount, data.maxStamina);

        // Sync to client
        if (player instanceof ServerPlayer serverPlayer) {
            sendStaminaUpdate(serverPlayer);
        }
    }
    
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, in the end phase, and the body only runs for ServerPlayer instances.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;

        if (player instanceof ServerPlayer serverPlayer) {
            HakiStaminaData data = getData(player);

            // Recalculate max stamina every tick in case level/tier changed
            // We do this BEFORE logic to ensure the Client gets the correct Max value early
            float newMaxStamina = calculateMaxStamina(player);
            // This recalculation runs even with the game rule off, so the client still receives
            // the current max.
            if (newMaxStamina != data.maxStamina) {
                // Keep the percentage but update max
                float percentage = data.maxStamina > 0 ? (data.currentStamina / data.maxStamina) : 1.0f;
                data.maxStamina = newMaxStamina;

                // If expanding, keep percentage. If shrinking, clamp value.
                data.currentStamina = Math.min(data.currentStamina, data.maxStamina);

                // Growth example: 50 of 100 is 50%, and a new max of 150 lifts current to max(50,
                // 75) = 75. Shrink example: 150 of 150 with a new max of 100 clamps to 100, and
                // the ratio term never exceeds the new max. A ratio of 0 leaves an empty pool
                // empty.
                if (percentage > 0) {
                    data.currentStamina = Math.max(data.currentStamina, newMaxStamina * percentage);
                }
            }

            // If Stamina Gamerule is OFF, only sync periodically
            if (!isStaminaEnabled(player)) {
                // While the rule is off there is no drain or regen, but the client is still
                // updated every 20th tick so it learns the rule state and max.
                if (player.f_19797_ % 20 == 0) {
                    sendStaminaUpdate(serverPlayer);
                }
                return;
            }

            if (hasArmamentActive(player)) {
                // Drain stamina
                data.currentStamina -= DRAIN_PER_TICK;
                // Reset on every drain tick, so regeneration starts only 60 ticks after the
                // armament effect ends.
                data.regenCooldown = REGEN_DELAY;
                
                // Removing the effect here means the next tick takes the regeneration branch.
                if (data.currentStamina <= 0) {
                    data.currentStamina = 0;
                    // Force disable armament when stamina depleted
                    if (MinepieceModMobEffects.ARMAMENT_HAKI != null) {
                        MobEffect effect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
                        if (effect != null) player.m_21195_(effect);
                    }
                }
            } else {
                // Regenerate stamina
                if (data.regenCooldown > 0) {
                    // The cooldown is spent one tick at a time, and the tick that brings it to 0
                    // does not yet regenerate.
                    data.regenCooldown--;
                } else if (data.currentStamina < data.maxStamina) {
                    data.currentStamina = Math.min(data.currentStamina + REGEN_PER_TICK, data.maxStamina);
                }
            }

            // Sync to client periodically - MORE frequently if Haki is active
            int syncInterval = hasArmamentActive(player) ? 10 : 20; // 0.5s if active, 1s if idle
            // Active armament syncs every 10th tick and idle every 20th. Consume, restore and
            // login also send immediately.
            if (player.f_19797_ % syncInterval == 0) {
                sendStaminaUpdate(serverPlayer);
            }
        }
    }
    
    /**
     * The packet carries current, max and whether the rule is on, so the client also learns when
     * the system is switched off.
     */
    private static void sendStaminaUpdate(ServerPlayer player) {
        HakiStaminaData data = getData(player);
        boolean staminaEnabled = isStaminaEnabled(player);
        PacketHandler.sendToPlayer(
            new HakiStaminaSyncPacket(data.currentStamina, data.maxStamina, staminaEnabled), 
            player
        );
    }
    
    @SubscribeEvent
    public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        
        // Save stamina to persistent data before removing
        HakiStaminaData data = playerStamina.get(player.m_20148_());
        // Only a player with a map entry is saved. The entry is removed afterwards either way, so
        // the map does not keep players who left.
        if (data != null) {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128350_("CurrentStamina", data.currentStamina);
            nbt.m_128350_("MaxStamina", data.maxStamina);
            player.getPersistentData().m_128365_("HakiStaminaSave", nbt);
        }
        
        playerStamina.remove(player.m_20148_());
    }
    
    @SubscribeEvent
    public static void onPlayerLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        
        // Recalculate and synchronize MaxStamina immediately when they log in
        HakiStaminaData data = new HakiStaminaData();
        // The max is recomputed rather than read from the save, so a change in tier or level since
        // logout is reflected.
        data.maxStamina = calculateMaxStamina(player);
        
        if (player.getPersistentData().m_128441_("HakiStaminaSave")) {
            CompoundTag nbt = player.getPersistentData().m_128469_("HakiStaminaSave");
            // A saved value above the new max is clamped down to it, so 230 saved with a new max
            // of 180 becomes 180.
            data.currentStamina = nbt.m_128457_("CurrentStamina");
            // Clamp current stamina to the new safe Max Stamina
            data.currentStamina = Math.min(data.currentStamina, data.maxStamina);
        } else {
            // A player with no saved data starts full.
            data.currentStamina = data.maxStamina;
        }
        
        data.regenCooldown = 0;
        // put replaces any entry that getData may already have created for this player.
        playerStamina.put(player.m_20148_(), data);
        
        // Force the initial sync to the client so they don't continue to see old info
        if (player instanceof ServerPlayer serverPlayer) {
            sendStaminaUpdate(serverPlayer);
        }
    }
    
    // Debug info for commands or UI
    public static String getDebugInfo(Player player) {
        // Uses getData, so calling this can create an entry. The percentage shows 100% whenever
        // the system is off.
        HakiStaminaData data = getData(player);
        boolean enabled = isStaminaEnabled(player);
        return String.format(
            "=== Haki Stamina ===\n" +
            "System Enabled: %s\n" +
            "Current: %.1f / %.1f (%.0f%%)\n" +
            "Tier: %d (+%.0f stamina)\n" +
            "Haki Level: %d (+%.0f stamina)\n" +
            "Regen in: %d ticks",
            enabled ? "YES" : "NO (Unlimited)",
            data.currentStamina,
            data.maxStamina,
            getStaminaPercentage(player) * 100,
            getTierLevel(player),
            getTierLevel(player) * STAMINA_PER_TIER,
            getArmamentLevel(player),
            getArmamentLevel(player) * STAMINA_PER_LEVEL,
            data.regenCooldown
        );
    }
}
