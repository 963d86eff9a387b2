/*
 * Tells clients whether a given player's hardening is active. Encode writes the player's UUID and
 * then the flag, the buffer constructor reads them back in that order, and both are passed to
 * HardeningClientHandler on the client main thread.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.HardeningClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

@SuppressWarnings("removal")
public class HardeningSyncPacket {
	private final UUID playerId;
	private final boolean active;

	public HardeningSyncPacket(UUID playerId, boolean active) {
		this.playerId = playerId;
		this.active = active;
	}

	public HardeningSyncPacket(FriendlyByteBuf buffer) {
		this.playerId = buffer.m_130259_();
		this.active = buffer.readBoolean();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.m_130077_(this.playerId);
		buffer.writeBoolean(this.active);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HardeningClientHandler.handle(this.playerId, this.active)));
		// The packet is marked handled right away, before the queued work has run.
		context.setPacketHandled(true);
		return true;
	}
}
