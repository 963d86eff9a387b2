/*
 * Sends a player's dragon-mode state to clients along with a colour int and a skill double, all
 * handed to KaidoDragonClientHandler on the client main thread. The wire layout is UUID, boolean,
 * int, double. The buffer constructor must read in exactly the order encode writes, or every later
 * field shifts.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.KaidoDragonClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

@SuppressWarnings("removal")
public class KaidoDragonSyncPacket {

	private final UUID playerId;
	private final boolean dragonMode;
	private final int color;
	private final double skill;

	public KaidoDragonSyncPacket(UUID playerId, boolean dragonMode, int color, double skill) {
		this.playerId = playerId;
		this.dragonMode = dragonMode;
		this.color = color;
		this.skill = skill;
	}

	public KaidoDragonSyncPacket(FriendlyByteBuf buffer) {
		this.playerId = buffer.m_130259_();
		this.dragonMode = buffer.readBoolean();
		this.color = buffer.readInt();
		// A double takes eight bytes, so the body after the UUID is 1 + 4 + 8 = 13 bytes.
		this.skill = buffer.readDouble();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.m_130077_(this.playerId);
		buffer.writeBoolean(this.dragonMode);
		buffer.writeInt(this.color);
		buffer.writeDouble(this.skill);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaidoDragonClientHandler.handle(this.playerId, this.dragonMode, this.color, this.skill)));
		context.setPacketHandled(true);
		return true;
	}
}
