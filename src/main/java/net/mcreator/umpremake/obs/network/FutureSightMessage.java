/*
 * A message with no payload that uses static methods: encode writes nothing, decode builds a fresh
 * instance, and handle calls FutureSightHandler.activateFutureSight for the sender on the server's
 * main thread.
 */
package net.mcreator.umpremake.obs.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.obs.handler.FutureSightHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class FutureSightMessage {

    public static void encode(FutureSightMessage msg, FriendlyByteBuf buf) {
    }

    public static FutureSightMessage decode(FriendlyByteBuf buf) {
        return new FutureSightMessage();
    }

    /**
     * Unlike the packets that use instance methods, this returns nothing; the handled flag alone
     * tells the network layer the message was consumed.
     */
    public static void handle(FutureSightMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                FutureSightHandler.activateFutureSight(sender);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
