/*
 * Sends eight progress flags from server to client and stores them in a static map on the client.
 * A ClientCache is copied into the packet's final fields, written as eight single-byte booleans,
 * rebuilt by decode, then copied into a fresh ClientCache that replaces the stored entry.
 * getClientCache reads that map and gives all-false flags for an unknown UUID.
 */
package net.mcreator.umpremake.obs.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: 情報覇気進捗更新＋クライアント進行表示用キャッシュ
 */
public class ObservationAdvancementSyncPacket {

    /**
     * The encode and decode order is five tier flags and then three future-sight flags, eight
     * bytes in total.
     */
    private final boolean tier1, tier2, tier3, tier4, tier5;
    private final boolean fsT1, fsT2, fsT3;

    // クライアント側の最新進捗キャッシュ
    public static final Map<UUID, ClientCache> CLIENT_CACHE = new HashMap<>();

    public static class ClientCache {
        public boolean tier1, tier2, tier3, tier4, tier5;
        public boolean futureSightT1, futureSightT2, futureSightT3;
    }

    /**
     * Copies each flag, so changing c afterwards does not change the packet.
     */
    public ObservationAdvancementSyncPacket(ClientCache c) {
        this.tier1 = c.tier1; this.tier2 = c.tier2; this.tier3 = c.tier3;
        this.tier4 = c.tier4; this.tier5 = c.tier5;
        this.fsT1 = c.futureSightT1; this.fsT2 = c.futureSightT2; this.fsT3 = c.futureSightT3;
    }

    public static void encode(ObservationAdvancementSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.tier1);
        buf.writeBoolean(msg.tier2);
        buf.writeBoolean(msg.tier3);
        buf.writeBoolean(msg.tier4);
        buf.writeBoolean(msg.tier5);
        buf.writeBoolean(msg.fsT1);
        buf.writeBoolean(msg.fsT2);
        buf.writeBoolean(msg.fsT3);
    }

    public static ObservationAdvancementSyncPacket decode(FriendlyByteBuf buf) {
        boolean t1 = buf.readBoolean();
        boolean t2 = buf.readBoolean();
        boolean t3 = buf.readBoolean();
        boolean t4 = buf.readBoolean();
        boolean t5 = buf.readBoolean();
        boolean f1 = buf.readBoolean();
        boolean f2 = buf.readBoolean();
        boolean f3 = buf.readBoolean();
        ClientCache c = new ClientCache();
        c.tier1 = t1; c.tier2 = t2; c.tier3 = t3; c.tier4 = t4; c.tier5 = t5;
        c.futureSightT1 = f1; c.futureSightT2 = f2; c.futureSightT3 = f3;
        return new ObservationAdvancementSyncPacket(c);
    }

    public static void handle(ObservationAdvancementSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            // A new object is stored each time, so a ClientCache got earlier from the map is left
            // unchanged and keeps the old values.
            ClientCache cache = new ClientCache();
            cache.tier1 = msg.tier1; cache.tier2 = msg.tier2; cache.tier3 = msg.tier3;
            cache.tier4 = msg.tier4; cache.tier5 = msg.tier5;
            cache.futureSightT1 = msg.fsT1; cache.futureSightT2 = msg.fsT2; cache.futureSightT3 = msg.fsT3;
            // The entry is keyed by the UUID that mc.f_91074_.m_20148_() returns, and it replaces
            // any earlier entry for that key.
            CLIENT_CACHE.put(mc.f_91074_.m_20148_(), cache);
        }));
        context.setPacketHandled(true);
    }

    public static ClientCache getClientCache(UUID uuid) {
        // When no entry exists, a new all-false ClientCache is returned and not stored, so changes
        // to it are lost.
        return CLIENT_CACHE.getOrDefault(uuid, new ClientCache());
    }

    /**
     * Gives a new copy on each call, so callers cannot change the packet's fields through it.
     */
    public ClientCache getCache() {
        ClientCache c = new ClientCache();
        c.tier1 = tier1; c.tier2 = tier2; c.tier3 = tier3;
        c.tier4 = tier4; c.tier5 = tier5;
        c.futureSightT1 = fsT1; c.futureSightT2 = fsT2; c.futureSightT3 = fsT3;
        return c;
    }
}
