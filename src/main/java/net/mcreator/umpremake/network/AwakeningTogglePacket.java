/*
 * A client-to-server trigger with no data: the server calls AwakeningProgression.toggle for the
 * sending player inside enqueueWork.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AwakeningTogglePacket {

	public AwakeningTogglePacket() {}

	/**
	 * Reads nothing, matching encode, which writes nothing; a field added to one must be added to
	 * the other.
	 */
	public AwakeningTogglePacket(FriendlyByteBuf buffer) {}

	public void encode(FriendlyByteBuf buffer) {}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) AwakeningProgression.toggle(player);
		});
		context.setPacketHandled(true);
		return true;
	}
}
