/*
 * A client-to-server request carrying one int colour; the server hands it, with the sending
 * player, to KaidoDragonManager.setDragonColor on the main thread.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.KaidoDragonManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class KaidoDragonColorPacket {
	/**
	 * Passed on unchanged from the buffer to setDragonColor; this class applies no mapping or
	 * limits to the value.
	 */
	private final int color;

	public KaidoDragonColorPacket(int color) {
		this.color = color;
	}

	public KaidoDragonColorPacket(FriendlyByteBuf buffer) {
		this.color = buffer.readInt();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeInt(color);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) KaidoDragonManager.setDragonColor(player, color);
		});
		context.setPacketHandled(true);
		return true;
	}
}
