/*
 * Tells clients whether an entity, identified by UUID, is petrified and the tick until which that
 * lasts. MeroStoneClientData.update stores these values on the client main thread. Fields travel
 * as UUID, boolean, long and are read back in the same order.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.MeroStoneClientData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

@SuppressWarnings("removal")
public class MeroStoneSyncPacket {
	private final UUID entityId;
	private final boolean petrified;
	private final long untilTick;

	public MeroStoneSyncPacket(UUID entityId, boolean petrified, long untilTick) {
		this.entityId = entityId;
		this.petrified = petrified;
		this.untilTick = untilTick;
	}

	public MeroStoneSyncPacket(FriendlyByteBuf buffer) {
		this.entityId = buffer.m_130259_();
		this.petrified = buffer.readBoolean();
		this.untilTick = buffer.readLong();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.m_130077_(this.entityId);
		buffer.writeBoolean(this.petrified);
		buffer.writeLong(this.untilTick);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		// ctx.get() is called twice, once to queue the update and once to mark the packet handled.
		// Because of the client-only guard, the queued task does nothing off the client.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MeroStoneClientData.update(this.entityId, this.petrified, this.untilTick)));
		ctx.get().setPacketHandled(true);
		return true;
	}
}
