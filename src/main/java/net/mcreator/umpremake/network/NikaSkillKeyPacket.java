/*
 * Sends a slot number from client to server, where NikaSkillDispatcher.execute receives the
 * sender's level, the sender and that slot, on the main thread.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.procedures.NikaSkillDispatcher;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class NikaSkillKeyPacket {
	/**
	 * Passed through unchanged; which skill a slot stands for is left to NikaSkillDispatcher.
	 */
	private final int slot;

	public NikaSkillKeyPacket(int slot) {
		this.slot = slot;
	}

	public NikaSkillKeyPacket(FriendlyByteBuf buffer) {
		this.slot = buffer.readInt();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeInt(slot);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// The level is taken from the sending player, so the skill runs in whichever dimension
			// that player is in.
			if (player != null) NikaSkillDispatcher.execute(player.m_9236_(), player, slot);
		});
		context.setPacketHandled(true);
		return true;
	}
}
