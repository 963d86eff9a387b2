/*
 * Sends a player UUID and an active flag to the client, where handle passes them to
 * EmissionClientHandler.handle on the client's main thread. The two fields are encoded and decoded
 * in the same order.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.EmissionClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class EmissionSyncPacket {
	private final UUID playerId;
	private final boolean active;

	public EmissionSyncPacket(UUID playerId, boolean active) {
		this.playerId = playerId;
		this.active = active;
	}

	public EmissionSyncPacket(FriendlyByteBuf buffer) {
		this.playerId = buffer.m_130259_();
		this.active = buffer.readBoolean();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.m_130077_(playerId);
		buffer.writeBoolean(active);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				EmissionClientHandler.handle(playerId, active);
			});
		});
		// The packet is marked handled right after queuing, without waiting for the client-side
		// work to finish.
		context.setPacketHandled(true);
		return true;
	}
}
