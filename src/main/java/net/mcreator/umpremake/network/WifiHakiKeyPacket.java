/*
 * A key-press notice with no payload; the server calls WifiHakiProcedure.onKeyPressed with the
 * sending player's level and the player, queued onto its main thread.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.procedures.WifiHakiProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class WifiHakiKeyPacket {

	public WifiHakiKeyPacket() {}

	public WifiHakiKeyPacket(FriendlyByteBuf buffer) {}

	public void encode(FriendlyByteBuf buffer) {}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// A null sender means there is no player to act for, so the key press is ignored.
			if (player != null) WifiHakiProcedure.onKeyPressed(player.m_9236_(), player);
		});
		context.setPacketHandled(true);
		return true;
	}
}
