/*
 * Copies three Conqueror's Haki settings from the client into the sending player's persistent data
 * on the server. The no-argument constructor snapshots the values from ConquerorsHakiConfigHandler
 * when it is built. encode and the buffer constructor pass them as float, boolean, float, and
 * handle writes them under the conq_range, conq_knockout and conq_knockout_chance keys.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.ConquerorsHakiConfigHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ConquerorsConfigSyncPacket {
	private final float rangeMultiplier;
	private final boolean autoKnockout;
	private final float knockoutChance;

	/**
	 * The values are read once here, so later changes to the handler's settings need a new packet.
	 */
	public ConquerorsConfigSyncPacket() {
		this.rangeMultiplier = ConquerorsHakiConfigHandler.getRangeMultiplier();
		this.autoKnockout = ConquerorsHakiConfigHandler.isAutoKnockoutEnabled();
		this.knockoutChance = ConquerorsHakiConfigHandler.getKnockoutChanceMultiplier();
	}

	public ConquerorsConfigSyncPacket(FriendlyByteBuf buffer) {
		this.rangeMultiplier = buffer.readFloat();
		this.autoKnockout = buffer.readBoolean();
		this.knockoutChance = buffer.readFloat();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeFloat(rangeMultiplier);
		buffer.writeBoolean(autoKnockout);
		buffer.writeFloat(knockoutChance);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// Only a packet with a sender is stored; otherwise the three values are discarded.
			if (player != null) {
				// Store in player's persistent data
				player.getPersistentData().m_128350_("conq_range", rangeMultiplier);
				player.getPersistentData().m_128379_("conq_knockout", autoKnockout);
				player.getPersistentData().m_128350_("conq_knockout_chance", knockoutChance);
			}
		});
		context.setPacketHandled(true);
		return true;
	}

	public float getRangeMultiplier() {
		return rangeMultiplier;
	}

	public boolean isAutoKnockoutEnabled() {
		return autoKnockout;
	}

	public float getKnockoutChanceMultiplier() {
		return knockoutChance;
	}
}
