package net.mcreator.umpremake.npchaki;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.network.NpcHakiSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server tick that decides each mod NPC's haki coat and broadcasts it on change.
 * One entity compute every 5 ticks, one packet on change, tracker-scoped sends,
 * cache cleanup when an entity leaves and when the server stops.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class NpcHakiServerHandler {
    /**
     * Each NPC's coat is computed on the server and sent to tracking clients only when it changes.
     */
    private NpcHakiServerHandler() {
    }

    /** Last packed style broadcast per NPC uuid. */
    private static final Map<UUID, Integer> SENT = new ConcurrentHashMap<>();

    /**
     * Players are never NPCs. Only entity types in the two mod namespaces qualify, and a null key
     * never does.
     */
    private static boolean isModNpc(LivingEntity le, ResourceLocation key) {
        if (key == null || le instanceof Player) return false;
        String ns = key.m_135827_();
        return ns.equals("minepiece") || ns.equals("umpremake");
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        LivingEntity le = e.getEntity();
        // Runs only on the server side.
        if (le.m_9236_().f_46443_ || le instanceof Player) return;
        // Adding the entity id spreads the entities across the 5 ticks, so each one is recomputed
        // every 5 ticks without all of them landing on the same tick.
        if ((le.f_19797_ + le.m_19879_()) % 5 != 0) return;

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(le.m_6095_());
        if (!isModNpc(le, key)) return;

        int packed = NpcHakiProfiles.compute(le, key);
        Integer last = SENT.get(le.m_20148_());
        // A missing entry means 0 (no coat), so an NPC that has never been coated sends nothing
        // while it stays at NONE.
        int lastV = last == null ? 0 : last;
        if (packed == lastV) return; // unchanged -> nothing on the wire

        // NONE is stored as absence, which keeps the map to coated NPCs only and lets new trackers
        // skip them.
        if (packed == NpcHakiStyle.NONE) SENT.remove(le.m_20148_());
        else SENT.put(le.m_20148_(), packed);

        // The packet carries the network id, not the UUID. The UUID is used only as the
        // server-side cache key.
        PacketHandler.sendToTracking(new NpcHakiSyncPacket(le.m_19879_(), packed), le);
    }

    /* Send the current value to a new tracker (off is implicit: absent = no coat). */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        // Only coated NPCs are sent to a new tracker. Clients treat a missing value as no coat.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(e.getTarget() instanceof LivingEntity t) || t instanceof Player) return;
        Integer v = SENT.get(t.m_20148_());
        if (v != null) PacketHandler.sendToPlayer(new NpcHakiSyncPacket(t.m_19879_(), v), sp);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent e) {
        // Dropping the entry on leave means an NPC that comes back resends its coat on its next
        // change away from 0.
        if (!e.getLevel().f_46443_) SENT.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent e) {
        // Clears the static map so values do not carry over into the next server started in the
        // same JVM.
        SENT.clear();
    }
}
