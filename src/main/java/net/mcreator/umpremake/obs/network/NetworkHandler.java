/*
 * Sets up the single channel used by the network messages and registers five message types on it.
 * Each type gets its id from the order of the register calls, starting at 0, so both sides must
 * register in the same order for ids to match. sendToPlayer sends any registered message to one
 * given player.
 */
package net.mcreator.umpremake.obs.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both the client and server checks accept only a peer whose version string equals "1", so a
     * peer with any other value is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("umpremake", "obs"),
        () -> PROTOCOL_VERSION,
        v -> PROTOCOL_VERSION.equals(v),
        v -> PROTOCOL_VERSION.equals(v)
    );

    /**
     * Incremented once per registration, so here the ids run from 0 (DodgeMessage) to 4
     * (ObservationAdvancementSyncPacket), and reordering the calls changes the ids on the wire.
     */
    private static int packetId = 0;

    public static void register() {
        CHANNEL.registerMessage(packetId++, DodgeMessage.class,
            DodgeMessage::encode, DodgeMessage::decode, DodgeMessage::handle);
        CHANNEL.registerMessage(packetId++, ToggleVisionMessage.class,
            ToggleVisionMessage::encode, ToggleVisionMessage::decode, ToggleVisionMessage::handle);
        CHANNEL.registerMessage(packetId++, FutureSightMessage.class,
            FutureSightMessage::encode, FutureSightMessage::decode, FutureSightMessage::handle);
        CHANNEL.registerMessage(packetId++, CapabilitySyncMessage.class,
            CapabilitySyncMessage::encode, CapabilitySyncMessage::decode, CapabilitySyncMessage::handle);
        CHANNEL.registerMessage(packetId++, ObservationAdvancementSyncPacket.class,
            ObservationAdvancementSyncPacket::encode, ObservationAdvancementSyncPacket::decode,
            ObservationAdvancementSyncPacket::handle);
    }

    public static void sendToPlayer(Object message, ServerPlayer player) {
        // PacketDistributor.PLAYER sends the message to just the one player the supplier returns.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
