/*
 * Carries the player's yes-or-no answer from client to server, where WarlordCeremony.finish
 * receives the sender and that answer.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.rank.WarlordCeremony;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class WarlordCeremonyChoicePacket {
	/**
	 * Sent as a single boolean: true means accept, false means decline.
	 */
	private final boolean accept;

	public WarlordCeremonyChoicePacket(boolean accept) {
		this.accept = accept;
	}

	public WarlordCeremonyChoicePacket(FriendlyByteBuf buffer) {
		this.accept = buffer.readBoolean();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeBoolean(accept);
	}

	/**
	 * An answer from a player for whom isInCeremony is false is dropped without any reply, and the
	 * packet is still marked handled.
	 */
	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// Only an answer given during the player's own ceremony counts.
			if (player != null && WarlordCeremony.isInCeremony(player)) WarlordCeremony.finish(player, accept);
		});
		context.setPacketHandled(true);
		return true;
	}
}
