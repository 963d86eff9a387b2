/*
 * Carries a dodge request from client to server: two movement doubles and a sneak flag, 8 + 8 + 1
 * = 17 bytes on the wire, decoded in the same order they were written. On the server, handle
 * passes the sender and these values to DodgeHandler.executeDodge on the main thread.
 */
package net.mcreator.umpremake.obs.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.obs.handler.DodgeHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: 回避実行要求。移動方向とスニーク状態を送る。
 */
public class DodgeMessage {
    private final double moveX;
    private final double moveZ;
    private final boolean sneaking;

    public DodgeMessage(double moveX, double moveZ, boolean sneaking) {
        this.moveX    = moveX;
        this.moveZ    = moveZ;
        this.sneaking = sneaking;
    }

    public static void encode(DodgeMessage msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.moveX);
        buf.writeDouble(msg.moveZ);
        buf.writeBoolean(msg.sneaking);
    }

    public static DodgeMessage decode(FriendlyByteBuf buf) {
        return new DodgeMessage(buf.readDouble(), buf.readDouble(), buf.readBoolean());
    }

    public static void handle(DodgeMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // getSender is null when there is no sending server player, and then the request is
            // ignored.
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                DodgeHandler.executeDodge(
                    sender, msg.moveX, msg.moveZ, msg.sneaking);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
