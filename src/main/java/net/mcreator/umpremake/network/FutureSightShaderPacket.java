/*
 * A server-to-client message carrying one int tick count; on the client it passes that count to
 * FutureSightShaderClientHandler.handle on the main thread.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.FutureSightShaderClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FutureSightShaderPacket {
	/**
	 * Sent as a plain four-byte int, so encode and the buffer constructor must keep the same type
	 * and order.
	 */
	private final int durationTicks;

	public FutureSightShaderPacket(int durationTicks) {
		this.durationTicks = durationTicks;
	}

	public FutureSightShaderPacket(FriendlyByteBuf buffer) {
		this.durationTicks = buffer.readInt();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeInt(durationTicks);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// DistExecutor.unsafeRunWhenOn runs the inner supplier only on the physical client, so a
		// dedicated server never loads the client handler class.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FutureSightShaderClientHandler.handle(durationTicks)));
		context.setPacketHandled(true);
		return true;
	}
}
