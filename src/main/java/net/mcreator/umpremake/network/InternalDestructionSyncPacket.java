/*
 * Syncs a player's internal-destruction on/off state to the client. Encode writes a UUID and then
 * a boolean, the buffer constructor reads them back in the same order, and both are handed to
 * InternalDestructionClientHandler on the client's main thread.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.InternalDestructionClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

@SuppressWarnings("removal")
public class InternalDestructionSyncPacket {
	private final UUID playerId;
	private final boolean active;

	public InternalDestructionSyncPacket(UUID playerId, boolean active) {
		this.playerId = playerId;
		this.active = active;
	}

	public InternalDestructionSyncPacket(FriendlyByteBuf buffer) {
		this.playerId = buffer.m_130259_();
		this.active = buffer.readBoolean();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.m_130077_(this.playerId);
		buffer.writeBoolean(this.active);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// The call is wrapped in a client-only DistExecutor call, so on a dedicated server the
		// queued task runs nothing.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> InternalDestructionClientHandler.handle(this.playerId, this.active)));
		context.setPacketHandled(true);
		return true;
	}
}
