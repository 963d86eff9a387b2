/*
 * An empty message with static encode, decode and handle; on receipt the server calls
 * VisionHandler.toggleVision for the sender, queued to the main thread and skipped when getSender
 * is null.
 */
package net.mcreator.umpremake.obs.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.obs.handler.VisionHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleVisionMessage {

    public static void encode(ToggleVisionMessage msg, FriendlyByteBuf buf) {
    }

    /**
     * Nothing is read, which keeps decode in step with an encode that writes nothing; adding a
     * field means changing both.
     */
    public static ToggleVisionMessage decode(FriendlyByteBuf buf) {
        return new ToggleVisionMessage();
    }

    public static void handle(ToggleVisionMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                VisionHandler.toggleVision(sender);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
