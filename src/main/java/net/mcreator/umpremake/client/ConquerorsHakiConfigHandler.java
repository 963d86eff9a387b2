/*
 * Keeps per-player conqueror's haki settings on the client, cached in memory by UUID and saved in
 * one NBT file under a config folder. loadConfig selects the current player's settings into
 * currentConfig, taking them from the cache or the file. The getters and setters then work on that
 * object, and saveConfig merges it back into the file beside other players' entries. Setters
 * change memory only, so a change lasts only if saveConfig runs afterward.
 */
package net.mcreator.umpremake.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side handler for Conqueror's Haki configuration persistence.
 * Stores settings in config/conquerors_haki_client_config.dat inside the game directory.
 */
@OnlyIn(Dist.CLIENT)
public class ConquerorsHakiConfigHandler {
    private static final String CONFIG_FILE_NAME = "conquerors_haki_client_config.dat";
    /**
     * Once loadConfig or saveConfig stores an entry, it is used instead of the file for the rest
     * of the session.
     */
    private static final Map<UUID, PlayerConfig> playerConfigs = new HashMap<>();
    /**
     * Every getter and setter acts on this object; after a load it is the same object as the cache
     * entry, so setter changes show in the cache too.
     */
    private static PlayerConfig currentConfig = new PlayerConfig();

    /**
     * Only the first three fields are written by toNbt and read by fromNbt; the other seven are
     * not saved to the file.
     */
    public static class PlayerConfig {
        public float rangeMultiplier = 1.0f;
        public boolean autoKnockoutEnabled = false;
        public float knockoutChanceMultiplier = 0.5f;
        public boolean visualEffectsEnabled = true;
        public boolean pressureWaves = true;
        public float effectIntensity = 1.0f;
        public boolean animeStyle = true;
        public boolean reducedMotion = false;
        public float hakiBloomIntensity = 1.0f;
        public boolean hakiCinematic = true;
        
        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            tag.m_128350_("rangeMultiplier", rangeMultiplier);
            tag.m_128379_("autoKnockoutEnabled", autoKnockoutEnabled);
            tag.m_128350_("knockoutChanceMultiplier", knockoutChanceMultiplier);
            return tag;
        }
        
        public void fromNbt(CompoundTag tag) {
            // A missing key falls back to the same default as its field initializer.
            rangeMultiplier = tag.m_128441_("rangeMultiplier") ? tag.m_128457_("rangeMultiplier") : 1.0f;
            autoKnockoutEnabled = tag.m_128441_("autoKnockoutEnabled") ? tag.m_128471_("autoKnockoutEnabled") : false;
            knockoutChanceMultiplier = tag.m_128441_("knockoutChanceMultiplier") ? tag.m_128457_("knockoutChanceMultiplier") : 0.5f;
            
            // Validate ranges
            rangeMultiplier = Math.max(0.5f, Math.min(2.0f, rangeMultiplier));
            // Clamps values read from disk: a stored range of 3.5 becomes 2.0 and 0.1 becomes 0.5;
            // a knockout multiplier of -1 becomes 0.0.
            knockoutChanceMultiplier = Math.max(0.0f, Math.min(2.0f, knockoutChanceMultiplier));
        }
    }

    /**
     * Load configuration for the current player.
     */
    public static void loadConfig() {
        Player player = Minecraft.m_91087_().f_91074_;
        // If f_91074_ is null, nothing changes and currentConfig keeps its previous value.
        if (player == null) return;
        
        UUID playerId = player.m_20148_();
        
        // Check cache first
        if (playerConfigs.containsKey(playerId)) {
            currentConfig = playerConfigs.get(playerId);
            return;
        }

        // Load from file
        currentConfig = new PlayerConfig();
        File configFile = getConfigFile();
        if (configFile.exists()) {
            try (DataInputStream dis = new DataInputStream(new FileInputStream(configFile))) {
                CompoundTag tag = loadNbtFromStream(dis);
                // Entries are keyed by the UUID string; without that key the defaults stay in
                // place.
                if (tag != null && tag.m_128441_(playerId.toString())) {
                    currentConfig.fromNbt(tag.m_128469_(playerId.toString()));
                }
            } catch (IOException e) {
                // Only a message is printed; the defaults are still cached below, so the file is
                // not retried for this player during the session.
                System.err.println("Failed to load Conqueror's Haki config: " + e.getMessage());
            }
        }
        
        // Cache the loaded (or default) config
        playerConfigs.put(playerId, currentConfig);
    }

    /**
     * Save configuration to disk.
     */
    public static void saveConfig() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        
        UUID playerId = player.m_20148_();
        
        // Update cache
        playerConfigs.put(playerId, currentConfig);
        
        // Load existing data for other players
        CompoundTag allData = new CompoundTag();
        File configFile = getConfigFile();
        
        // The whole file is read back first so other players' entries survive the rewrite; if the
        // read fails, allData stays empty and the write keeps only this player's entry.
        if (configFile.exists()) {
            try (DataInputStream dis = new DataInputStream(new FileInputStream(configFile))) {
                CompoundTag existing = loadNbtFromStream(dis);
                if (existing != null) {
                    allData = existing;
                }
            } catch (IOException e) {
                System.err.println("Failed to read existing config: " + e.getMessage());
            }
        }
        
        // Update current player's data
        allData.m_128365_(playerId.toString(), currentConfig.toNbt());
        
        // Save to file
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(configFile))) {
            // Opening the output stream truncates the file; if serialization then fails, the file
            // may be left empty, and a later load reads that as having no entries.
            writeNbtToStream(allData, dos);
        } catch (IOException e) {
            System.err.println("Failed to save Conqueror's Haki config: " + e.getMessage());
        }
    }

    /**
     * Reset to defaults.
     */
    public static void resetToDefaults() {
        // With no player, saveConfig returns early, so only currentConfig gets the defaults and
        // the cache and file keep the old values.
        currentConfig = new PlayerConfig();
        saveConfig();
    }

    /**
     * Get the current range multiplier (0.5 to 2.0).
     */
    public static float getRangeMultiplier() {
        return currentConfig.rangeMultiplier;
    }

    /**
     * Set the range multiplier (0.5 to 2.0).
     */
    public static void setRangeMultiplier(float multiplier) {
        // For example, 5.0 is stored as 2.0.
        currentConfig.rangeMultiplier = Math.max(0.5f, Math.min(2.0f, multiplier));
    }

    /**
     * Check if auto-knockout is enabled.
     */
    public static boolean isAutoKnockoutEnabled() {
        return currentConfig.autoKnockoutEnabled;
    }

    /**
     * Enable or disable auto-knockout.
     */
    public static void setAutoKnockoutEnabled(boolean enabled) {
        currentConfig.autoKnockoutEnabled = enabled;
    }

    /**
     * Get the knockout chance multiplier (0.0 to 2.0).
     */
    public static float getKnockoutChanceMultiplier() {
        return currentConfig.knockoutChanceMultiplier;
    }

    /**
     * Set the knockout chance multiplier (0.0 to 2.0).
     */
    public static void setKnockoutChanceMultiplier(float multiplier) {
        currentConfig.knockoutChanceMultiplier = Math.max(0.0f, Math.min(2.0f, multiplier));
    }

    /**
     * Not saved by toNbt, so a config that loadConfig builds from the file starts these at their
     * initializer values.
     */
    public static boolean areVisualEffectsEnabled() { return currentConfig.visualEffectsEnabled; }
    public static boolean hasConquerorsPressureWaves() { return currentConfig.pressureWaves; }
    public static float getEffectIntensity() { return currentConfig.effectIntensity; }
    public static boolean isAnimeStyleEnabled() { return currentConfig.animeStyle; }
    public static boolean isReducedMotionEnabled() { return currentConfig.reducedMotion; }
    public static float getHakiBloomIntensity() { return currentConfig.hakiBloomIntensity; }
    public static boolean isHakiCinematicEnabled() { return currentConfig.hakiCinematic; }

    private static File getConfigFile() {
        return new File(Minecraft.m_91087_().f_91069_, "config/" + CONFIG_FILE_NAME);
    }

    // Simple NBT reading/writing methods
    private static CompoundTag loadNbtFromStream(DataInputStream dis) throws IOException {
        try {
            // The data begins with a four-byte length; zero or negative gives an empty tag, and
            // any failure, such as an empty or truncated file, is printed and also gives an empty
            // tag instead of throwing.
            int length = dis.readInt();
            if (length <= 0) return new CompoundTag();
            
            byte[] data = new byte[length];
            dis.readFully(data);
            
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(bais);
            return NbtIo.m_128928_(dataInput);
        } catch (Exception e) {
            System.err.println("Failed to parse NBT data: " + e.getMessage());
            return new CompoundTag();
        }
    }

    private static void writeNbtToStream(CompoundTag tag, DataOutputStream dos) throws IOException {
        try {
            // Serializes into a memory buffer first so the byte count is known before the length
            // prefix is written.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(baos);
            NbtIo.m_128941_(tag, dataOutput);
            
            byte[] data = baos.toByteArray();
            dos.writeInt(data.length);
            dos.write(data);
        } catch (Exception e) {
            System.err.println("Failed to write NBT data: " + e.getMessage());
        }
    }
}
