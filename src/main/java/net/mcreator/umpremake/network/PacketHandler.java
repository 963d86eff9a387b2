/*
 * Sets up a single Forge SimpleChannel for the mod and wraps its send calls. register() creates
 * the channel and binds each message class to a numeric id, a direction, a FriendlyByteBuf
 * constructor as decoder, an encode method and a handler run on the main thread. Ids come from a
 * shared counter in call order, so client and server only agree on them when both run register()
 * with the same sequence. Every send helper reads the shared INSTANCE and does nothing when
 * register() has not run yet. Each helper picks a PacketDistributor target: the server, one
 * player, an entity's trackers, every player, or players near a point. A static DEBUG flag, set
 * through setDebugMode, gates all console logging.
 */
package net.mcreator.umpremake.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Central packet handler for Ultimate Mine Piece mod.
 */
public class PacketHandler {
    
    /**
     * Both peer checks below compare against this exact string with equals, so a peer built with
     * any other value is refused when connecting; changing it locks out peers that still use the
     * old string.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Null until register() assigns it, and every send helper tests for that null. The field is
     * public and non-final, so other code can read or overwrite the channel directly.
     */
    public static SimpleChannel INSTANCE;
    
    /**
     * Next discriminator to hand out. It is never reset, so after one register() call it holds the
     * number of registered messages (43 here), which is what the debug lines print.
     */
    private static int packetId = 0;
    
    private static int id() {
        // Post-increment returns the current value and then bumps it: the first message gets 0,
        // the second 1, and so on. An id depends only on position in register(), so inserting,
        // removing or reordering a registration shifts the id of every message after it.
        return packetId++;
    }
    
    /**
     * Register all network packets.
     */
    public static void register() {
        // The channel is named umpremake:main. The supplier reports PROTOCOL_VERSION to the other
        // side, and the two equals predicates accept a client or a server only when its reported
        // version matches that string exactly.
        INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("umpremake", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
        );
        
        // This only prints if setDebugMode(true) ran before register(), because DEBUG starts
        // false.
        if (DEBUG) {
            System.out.println("[PacketHandler] Registering ALL packets...");
        }
        
        // =====================================================================
        //  ABILITY & FIGHTING STYLE PACKETS
        // =====================================================================
        
        // FutureSight packets
        INSTANCE.messageBuilder(FutureSightActivatePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(FutureSightActivatePacket::new)
            .encoder(FutureSightActivatePacket::encode)
            .consumerMainThread(FutureSightActivatePacket::handle)
            .add();
        
        // Id 1; the activate message above took 0. Each chain pairs the buffer constructor as
        // decoder with encode, so the two must read and write the same fields in the same order.
        // PLAY_TO_CLIENT marks a message that the server sends and the client handles.
        INSTANCE.messageBuilder(FutureSightShaderPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(FutureSightShaderPacket::new)
            .encoder(FutureSightShaderPacket::encode)
            .consumerMainThread(FutureSightShaderPacket::handle)
            .add();
        
        // Conqueror config and armament packets
        INSTANCE.messageBuilder(ConquerorsConfigSyncPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ConquerorsConfigSyncPacket::new)
            .encoder(ConquerorsConfigSyncPacket::encode)
            .consumerMainThread(ConquerorsConfigSyncPacket::handle)
            .add();
        
        // Id 3. PLAY_TO_SERVER messages like this one carry client input to the server.
        // consumerMainThread runs the handler on the receiving side's main thread instead of the
        // network thread, so the handler may touch game state.
        INSTANCE.messageBuilder(ArmamentActivationPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ArmamentActivationPacket::new)
            .encoder(ArmamentActivationPacket::encode)
            .consumerMainThread(ArmamentActivationPacket::handle)
            .add();
        
        INSTANCE.messageBuilder(ArmamentShockwavePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ArmamentShockwavePacket::new)
            .encoder(ArmamentShockwavePacket::encode)
            .consumerMainThread(ArmamentShockwavePacket::handle)
            .add();
        
        // Id 5, the last of four server-bound messages in a row (ids 2 to 5).
        INSTANCE.messageBuilder(ArmamentHardeningPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ArmamentHardeningPacket::new)
            .encoder(ArmamentHardeningPacket::encode)
            .consumerMainThread(ArmamentHardeningPacket::handle)
            .add();
        
        // Armament emission
        INSTANCE.messageBuilder(ArmamentEmissionTogglePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ArmamentEmissionTogglePacket::new)
            .encoder(ArmamentEmissionTogglePacket::encode)
            .consumerMainThread(ArmamentEmissionTogglePacket::handle)
            .add();
        
        INSTANCE.messageBuilder(EmissionSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(EmissionSyncPacket::new)
            .encoder(EmissionSyncPacket::encode)
            .consumerMainThread(EmissionSyncPacket::handle)
            .add();
        
        // Armament internal destruction
        INSTANCE.messageBuilder(ArmamentInternalTogglePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ArmamentInternalTogglePacket::new)
            .encoder(ArmamentInternalTogglePacket::encode)
            .consumerMainThread(ArmamentInternalTogglePacket::handle)
            .add();
        
        // Id 9. The section comments only group the code; the direction argument alone decides
        // which side accepts a message.
        INSTANCE.messageBuilder(InternalDestructionSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(InternalDestructionSyncPacket::new)
            .encoder(InternalDestructionSyncPacket::encode)
            .consumerMainThread(InternalDestructionSyncPacket::handle)
            .add();
        
        // Conqueror Haki coating
        INSTANCE.messageBuilder(ConquerorCoatingTogglePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ConquerorCoatingTogglePacket::new)
            .encoder(ConquerorCoatingTogglePacket::encode)
            .consumerMainThread(ConquerorCoatingTogglePacket::handle)
            .add();
        
        INSTANCE.messageBuilder(ConquerorHakiTogglePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(ConquerorHakiTogglePacket::new)
            .encoder(ConquerorHakiTogglePacket::encode)
            .consumerMainThread(ConquerorHakiTogglePacket::handle)
            .add();
        
        INSTANCE.messageBuilder(ConquerorCoatingSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(ConquerorCoatingSyncPacket::new)
            .encoder(ConquerorCoatingSyncPacket::encode)
            .consumerMainThread(ConquerorCoatingSyncPacket::handle)
            .add();
        
        // Id 13, the last of the first group. The next section keeps using the same counter, so
        // section boundaries do not restart numbering.
        INSTANCE.messageBuilder(NpcHakiSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(NpcHakiSyncPacket::new)
            .encoder(NpcHakiSyncPacket::encode)
            .consumerMainThread(NpcHakiSyncPacket::handle)
            .add();
        
        // =====================================================================
        //  SYNC PACKETS
        // =====================================================================
        
        INSTANCE.messageBuilder(umpremakeModVariables.PlayerVariablesSyncMessage.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(umpremakeModVariables.PlayerVariablesSyncMessage::new)
            .encoder(umpremakeModVariables.PlayerVariablesSyncMessage::buffer)
            .consumerMainThread(umpremakeModVariables.PlayerVariablesSyncMessage::handler)
            .add();
        
        // Id 15. The nested message just above (id 14) is wired with buffer and handler instead of
        // encode and handle. The builder accepts any method references with matching signatures,
        // so the method names need not follow one pattern.
        INSTANCE.messageBuilder(MeroStoneSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(MeroStoneSyncPacket::new)
            .encoder(MeroStoneSyncPacket::encode)
            .consumerMainThread(MeroStoneSyncPacket::handle)
            .add();
        
        // Id 16: WaxCoatSyncPacket, whose decoder reads a UUID and then a boolean, matching its
        // encode.
        INSTANCE.messageBuilder(WaxCoatSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(WaxCoatSyncPacket::new)
            .encoder(WaxCoatSyncPacket::encode)
            .consumerMainThread(WaxCoatSyncPacket::handle)
            .add();
        
        // Id 17: RakiRoulettePacket, whose decoder reads a UUID, an int, a boolean and an int in
        // the order its encode writes them.
        INSTANCE.messageBuilder(RakiRoulettePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(RakiRoulettePacket::new)
            .encoder(RakiRoulettePacket::encode)
            .consumerMainThread(RakiRoulettePacket::handle)
            .add();
        
        INSTANCE.messageBuilder(FruitFxSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(FruitFxSyncPacket::new)
            .encoder(FruitFxSyncPacket::encode)
            .consumerMainThread(FruitFxSyncPacket::handle)
            .add();
        
        INSTANCE.messageBuilder(KaidoDragonSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(KaidoDragonSyncPacket::new)
            .encoder(KaidoDragonSyncPacket::encode)
            .consumerMainThread(KaidoDragonSyncPacket::handle)
            .add();
        
        // Id 20 is a PLAY_TO_SERVER message placed among client-bound sync messages. The header
        // above it does not restrict direction; the argument here does.
        INSTANCE.messageBuilder(KaidoDragonColorPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(KaidoDragonColorPacket::new)
            .encoder(KaidoDragonColorPacket::encode)
            .consumerMainThread(KaidoDragonColorPacket::handle)
            .add();
        
        INSTANCE.messageBuilder(HakiStaminaSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(HakiStaminaSyncPacket::new)
            .encoder(HakiStaminaSyncPacket::encode)
            .consumerMainThread(HakiStaminaSyncPacket::handle)
            .add();
        
        // Id 22, the last message under the sync header.
        INSTANCE.messageBuilder(HardeningSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(HardeningSyncPacket::new)
            .encoder(HardeningSyncPacket::encode)
            .consumerMainThread(HardeningSyncPacket::handle)
            .add();
        
        // =====================================================================
        //  ABILITY & CEREMONY PACKETS
        // =====================================================================
        
        INSTANCE.messageBuilder(WifiHakiKeyPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(WifiHakiKeyPacket::new)
            .encoder(WifiHakiKeyPacket::encode)
            .consumerMainThread(WifiHakiKeyPacket::handle)
            .add();
        
        INSTANCE.messageBuilder(PassiveAbilityPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(PassiveAbilityPacket::new)
            .encoder(PassiveAbilityPacket::encode)
            .consumerMainThread(PassiveAbilityPacket::handle)
            .add();
        
        // Id 25 goes to the client, and id 26 below goes back to the server. Both still draw from
        // the one counter.
        INSTANCE.messageBuilder(WarlordCeremonyOpenPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(WarlordCeremonyOpenPacket::new)
            .encoder(WarlordCeremonyOpenPacket::encode)
            .consumerMainThread(WarlordCeremonyOpenPacket::handle)
            .add();
        
        INSTANCE.messageBuilder(WarlordCeremonyChoicePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(WarlordCeremonyChoicePacket::new)
            .encoder(WarlordCeremonyChoicePacket::encode)
            .consumerMainThread(WarlordCeremonyChoicePacket::handle)
            .add();
        
        // =====================================================================
        //  MISC PACKETS
        // =====================================================================
        
        INSTANCE.messageBuilder(GuraQuakePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(GuraQuakePacket::new)
            .encoder(GuraQuakePacket::encode)
            .consumerMainThread(GuraQuakePacket::handle)
            .add();
        
        // Id 28.
        INSTANCE.messageBuilder(ChallengeHudPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(ChallengeHudPacket::new)
            .encoder(ChallengeHudPacket::encode)
            .consumerMainThread(ChallengeHudPacket::handle)
            .add();
        
        INSTANCE.messageBuilder(AwakeningTogglePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(AwakeningTogglePacket::new)
            .encoder(AwakeningTogglePacket::encode)
            .consumerMainThread(AwakeningTogglePacket::handle)
            .add();
        
        INSTANCE.messageBuilder(AwakeningSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(AwakeningSyncPacket::new)
            .encoder(AwakeningSyncPacket::encode)
            .consumerMainThread(AwakeningSyncPacket::handle)
            .add();

        // Id 31, the third message in a row for the same feature, each with its own id and its own
        // direction.
        INSTANCE.messageBuilder(AwakeningCinematicPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(AwakeningCinematicPacket::new)
            .encoder(AwakeningCinematicPacket::encode)
            .consumerMainThread(AwakeningCinematicPacket::handle)
            .add();
        
        // =====================================================================
        //  RED HAWK PACKETS
        // =====================================================================
        
        INSTANCE.messageBuilder(RedHawkReleasePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(RedHawkReleasePacket::new)
            .encoder(RedHawkReleasePacket::encode)
            .consumerMainThread(RedHawkReleasePacket::handle)
            .add();
        
        // =============================================================
        //  SELECTION PACKETS
        // =============================================================
        INSTANCE.messageBuilder(SelectImuPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(SelectImuPacket::new)
            .encoder(SelectImuPacket::encode)
            .consumerMainThread(SelectImuPacket::handle)
            .add();

        // Ids 33 to 37, running through the key message below, are all PLAY_TO_SERVER.
        INSTANCE.messageBuilder(SelectGabanPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(SelectGabanPacket::new)
            .encoder(SelectGabanPacket::encode)
            .consumerMainThread(SelectGabanPacket::handle)
            .add();

        INSTANCE.messageBuilder(SelectRayleighPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(SelectRayleighPacket::new)
            .encoder(SelectRayleighPacket::encode)
            .consumerMainThread(SelectRayleighPacket::handle)
            .add();

        INSTANCE.messageBuilder(SelectJjkPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(SelectJjkPacket::new)
            .encoder(SelectJjkPacket::encode)
            .consumerMainThread(SelectJjkPacket::handle)
            .add();

        INSTANCE.messageBuilder(NikaSkillKeyPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(NikaSkillKeyPacket::new)
            .encoder(NikaSkillKeyPacket::encode)
            .consumerMainThread(NikaSkillKeyPacket::handle)
            .add();

        // =============================================================
        //  CONQUEROR CINEMATIC & CLASH PACKETS
        // =============================================================
        INSTANCE.messageBuilder(ConquerorsHakiCinematicPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(ConquerorsHakiCinematicPacket::new)
            .encoder(ConquerorsHakiCinematicPacket::encode)
            .consumerMainThread(ConquerorsHakiCinematicPacket::handle)
            .add();

        // Id 39.
        INSTANCE.messageBuilder(ConquerorsHakiClashCinematicPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(ConquerorsHakiClashCinematicPacket::new)
            .encoder(ConquerorsHakiClashCinematicPacket::encode)
            .consumerMainThread(ConquerorsHakiClashCinematicPacket::handle)
            .add();

        INSTANCE.messageBuilder(HakiClashSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(HakiClashSyncPacket::new)
            .encoder(HakiClashSyncPacket::encode)
            .consumerMainThread(HakiClashSyncPacket::handle)
            .add();

        INSTANCE.messageBuilder(HakiClashBoltCollisionPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(HakiClashBoltCollisionPacket::new)
            .encoder(HakiClashBoltCollisionPacket::encode)
            .consumerMainThread(HakiClashBoltCollisionPacket::handle)
            .add();

        // Id 42, the final registration, so packetId is 43 when the line below prints.
        INSTANCE.messageBuilder(HaoshokuColorSyncPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(HaoshokuColorSyncPacket::new)
            .encoder(HaoshokuColorSyncPacket::encode)
            .consumerMainThread(HaoshokuColorSyncPacket::handle)
            .add();
        if (DEBUG) {
            // The counter equals the number of add() calls because each registration took exactly
            // one id. A second register() call would continue from 43, not 0.
            System.out.println("[PacketHandler] Registered " + packetId + " packets for Ultimate Mine Piece");
        }
    }
    
    // =========================================================================
    //  SEND METHODS
    // =========================================================================
    
    public static void sendToServer(Object packet) {
        // Before register() there is no channel, so the message is dropped. An error line is
        // printed only when DEBUG is on.
        if (INSTANCE != null) {
            INSTANCE.sendToServer(packet);
        } else if (DEBUG) {
            System.err.println("[PacketHandler] PacketHandler not initialized! Call register() first.");
        }
    }
    
    public static void sendToPlayer(Object packet, ServerPlayer player) {
        // A missing channel or a null player drops the message silently. PacketDistributor.PLAYER
        // sends to that one player's connection only.
        if (INSTANCE != null && player != null) {
            INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }
    
    public static void sendToTracking(Object packet, Entity entity) {
        if (INSTANCE != null && entity != null) {
            // TRACKING_ENTITY reaches the clients that currently track the entity. If the entity
            // is itself a player, that player is not included; the next method covers that case.
            INSTANCE.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), packet);
        }
    }
    
    public static void sendToTrackingAndSelf(Object packet, Entity entity) {
        if (INSTANCE != null && entity != null) {
            // TRACKING_ENTITY_AND_SELF adds the entity's own connection when the entity is a
            // player, on top of its trackers.
            INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
        }
    }
    
    public static void sendToAll(Object packet) {
        if (INSTANCE != null) {
            // ALL needs no target, hence noArg(); every connected player receives the message.
            INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        }
    }
    
    public static void sendToAllNear(Object packet, double x, double y, double z, double radius, ServerPlayer excluded) {
        if (INSTANCE != null) {
            // The player argument is used only to take a dimension key from its level. Only
            // players in that dimension within the given radius of the point are reached.
            INSTANCE.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(x, y, z, radius, excluded.m_9236_().m_46472_())), packet);
        }
    }
    
    public static void sendToAllNear(Object packet, double x, double y, double z, double radius) {
        if (INSTANCE != null) {
            // Without a level, the fixed key Level.f_46428_ is used. Players in any other
            // dimension never receive the message, even when they stand at these coordinates.
            INSTANCE.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(x, y, z, radius, Level.f_46428_)), packet);
        }
    }
    
    public static void sendToAllNear(Object packet, double x, double y, double z, double radius, ServerLevel level, ServerPlayer excluded) {
        if (INSTANCE != null) {
            // A null level falls back to the same fixed key as the overload above. Otherwise the
            // level's own key is used, so the target dimension follows whatever level the caller
            // passes.
            ResourceKey<Level> dim = level != null ? level.m_46472_() : Level.f_46428_;
            // The TargetPoint is built lazily by the supplier but captures dim, which was resolved
            // once above.
            INSTANCE.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(x, y, z, radius, dim)), packet);
        }
    }
    
    // =========================================================================
    //  UTILITY METHODS
    // =========================================================================
    
    public static SimpleChannel getInstance() {
        // Returns null until register() has run; callers sending through it directly get none of
        // the null checks the helpers do.
        return INSTANCE;
    }
    
    public static void debugPackets() {
        // Prints nothing unless DEBUG is on. The packet count reads 0 before register() and 43
        // after one call.
        if (DEBUG) {
            System.out.println("[PacketHandler Debug]");
            System.out.println("  Protocol: " + PROTOCOL_VERSION);
            System.out.println("  Packet count: " + packetId);
            System.out.println("  Channel active: " + (INSTANCE != null));
        }
    }
    
    public static void setDebugMode(boolean debug) {
        // This affects only later log calls. Lines that register() would have printed earlier are
        // not replayed, so enable it before registering to see them.
        DEBUG = debug;
    }
    
    /**
     * Declared last, but static fields are initialized at class load, before any method here can
     * run, so DEBUG is false until setDebugMode changes it.
     */
    private static boolean DEBUG = false;
}
