/*
 * Carries no payload; when the server receives it from a client, it runs
 * ArmamentEmissionHandler.toggleEmissionMode for the sending player on the main server thread.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.events.ArmamentEmissionHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ArmamentEmissionTogglePacket {

	public ArmamentEmissionTogglePacket() {}

	public ArmamentEmissionTogglePacket(FriendlyByteBuf buffer) {}

	public void encode(FriendlyByteBuf buffer) {}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			// getSender is null when the packet arrives on the client side, so nothing runs there.
			ServerPlayer player = context.getSender();
			if (player != null) ArmamentEmissionHandler.toggleEmissionMode(player);
		});
		context.setPacketHandled(true);
		return true;
	}
}
