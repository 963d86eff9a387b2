/*
 * Carries a player UUID, an index, a spinning flag and a result int from the server to the client.
 * There, the handler passes them unchanged to RakiRouletteClientData.update.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.RakiRouletteClientData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class RakiRoulettePacket {
    private final UUID playerId;
    private final int index;
    private final boolean spinning;
    private final int result;

    public RakiRoulettePacket(UUID playerId, int index, boolean spinning, int result) {
        this.playerId = playerId;
        this.index = index;
        this.spinning = spinning;
        this.result = result;
    }

    public RakiRoulettePacket(FriendlyByteBuf buf) {
        // The fields are read in exactly the order encode writes them (UUID, int, boolean, int).
        // Changing one side alone misreads every later field.
        this.playerId = buf.m_130259_();
        this.index = buf.readInt();
        this.spinning = buf.readBoolean();
        this.result = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerId);
        buf.writeInt(index);
        buf.writeBoolean(spinning);
        buf.writeInt(result);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the work to the main thread. DistExecutor runs the update only on a
        // physical client, so a dedicated server never loads the client-only class.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> RakiRouletteClientData.update(playerId, index, spinning, result)
        ));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
