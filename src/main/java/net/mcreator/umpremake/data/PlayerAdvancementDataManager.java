/*
 * Keeps each player's Haki advancement data in memory as five NBT compounds, held in a concurrent
 * map keyed by UUID, and stores all five in one file per player. getData loads a player's file on
 * the first lookup, and login calls it to preload. Logout, respawn and the save event write the
 * cached data back. Logout and respawn then drop the map entry, and respawn reloads it at once
 * from the file just written.
 */
package net.mcreator.umpremake.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class PlayerAdvancementDataManager {
    
    private static final Map<UUID, PlayerData> allPlayerData = new ConcurrentHashMap<>();
    /**
     * Relative path, so the files are resolved against the process working directory, as
     * advancement_data/<uuid>.dat.
     */
    private static final String DATA_FOLDER = "advancement_data/";
    
    /**
     * 定义所有数据类型
     */
    public static class PlayerData {
        public CompoundTag haoshoku = new CompoundTag();
        public CompoundTag soulStrength = new CompoundTag();
        public CompoundTag armament = new CompoundTag();
        public CompoundTag newArmament = new CompoundTag();
        public CompoundTag observation = new CompoundTag();
    }
    
    /**
     * 获取玩家所有数据
     */
    public static PlayerData getData(Player player) {
        // The file is read outside the map, so two callers that both miss can each load it;
        // putIfAbsent keeps the first stored entry, and both callers get that same object back.
        PlayerData existing = allPlayerData.get(player.m_20148_());
        if (existing != null) return existing;
        
        PlayerData loaded = new PlayerData();
        loadFromFile(player, loaded);
        
        PlayerData raced = allPlayerData.putIfAbsent(player.m_20148_(), loaded);
        return raced != null ? raced : loaded;
    }
    
    /**
     * 从单个文件加载所有数据
     */
    private static void loadFromFile(Player player, PlayerData data) {
        // A missing file leaves all five tags empty, and a section absent from the file keeps its
        // empty tag. A read error is only printed, which leaves whatever was assigned before it.
        try {
            File file = getPlayerFile(player);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    CompoundTag root = NbtIo.m_128939_(fis);
                    
                    if (root.m_128441_("Haoshoku")) data.haoshoku = root.m_128469_("Haoshoku");
                    if (root.m_128441_("SoulStrength")) data.soulStrength = root.m_128469_("SoulStrength");
                    if (root.m_128441_("Armament")) data.armament = root.m_128469_("Armament");
                    if (root.m_128441_("NewArmament")) data.newArmament = root.m_128469_("NewArmament");
                    if (root.m_128441_("Observation")) data.observation = root.m_128469_("Observation");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 保存所有数据到一个文件
     */
    public static void saveAllData(Player player) {
        // Only cached players are written; for a player not looked up since their entry was
        // removed, this does nothing.
        PlayerData data = allPlayerData.get(player.m_20148_());
        if (data == null) return;
        
        try {
            CompoundTag root = new CompoundTag();
            root.m_128365_("Haoshoku", data.haoshoku);
            root.m_128365_("SoulStrength", data.soulStrength);
            root.m_128365_("Armament", data.armament);
            root.m_128365_("NewArmament", data.newArmament);
            root.m_128365_("Observation", data.observation);

            File file = getPlayerFile(player);
            // Creates the data folder on the first save; all five sections are written every time,
            // and the whole file is replaced.
            file.getParentFile().mkdirs();

            try (FileOutputStream fos = new FileOutputStream(file)) {
                NbtIo.m_128947_(root, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static java.io.File getPlayerFile(Player player) {
        return new java.io.File(DATA_FOLDER + player.m_20148_().toString() + ".dat");
    }
    
    @SubscribeEvent
    public static void onPlayerLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        getData(event.getEntity());
    }
    
    @SubscribeEvent
    public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Saving must come before the removal, because saveAllData reads from the map and returns
        // without writing once the entry is gone.
        saveAllData(event.getEntity());
        allPlayerData.remove(event.getEntity().m_20148_());
    }
    
    @SubscribeEvent
    public static void onPlayerRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        // Save, drop, reload: after a respawn, getData returns a new PlayerData read from the
        // file, so a reference to the old object or its tags held across the respawn no longer
        // points at the cached data.
        saveAllData(event.getEntity());
        allPlayerData.remove(event.getEntity().m_20148_());
        getData(event.getEntity());
    }
    
    @SubscribeEvent
    public static void onPlayerSave(net.minecraftforge.event.entity.player.PlayerEvent.SaveToFile event) {
        saveAllData(event.getEntity());
    }
}
