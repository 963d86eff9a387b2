/*
 * An empty selection request; the server calls SelectRayleighProcedure.execute with the sender's
 * level and the sender on the main thread, and does nothing without a sender.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.procedures.SelectRayleighProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SelectRayleighPacket {

	public SelectRayleighPacket() {}

	public SelectRayleighPacket(FriendlyByteBuf buffer) {}

	public void encode(FriendlyByteBuf buffer) {}

	/**
	 * No conditions are checked here before the call; whether the selection goes through depends
	 * only on the procedure.
	 */
	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) SelectRayleighProcedure.execute(player.m_9236_(), player);
		});
		context.setPacketHandled(true);
		return true;
	}
}
