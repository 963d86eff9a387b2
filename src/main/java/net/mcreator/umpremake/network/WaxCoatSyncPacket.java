/*
 * Sends an entity UUID and a coated flag to the client, where WaxCoatClientData.update records
 * them on the main thread. The buffer constructor reads the UUID and then the boolean, the same
 * order encode writes them.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.WaxCoatClientData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class WaxCoatSyncPacket {
    private final UUID entityId;
    private final boolean coated;

    public WaxCoatSyncPacket(UUID entityId, boolean coated) {
        this.entityId = entityId;
        this.coated = coated;
    }

    public WaxCoatSyncPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130259_();
        this.coated = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entityId);
        buf.writeBoolean(coated);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The update runs only on a physical client, so the client data class is never touched on
        // a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> WaxCoatClientData.update(entityId, coated)
        ));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
