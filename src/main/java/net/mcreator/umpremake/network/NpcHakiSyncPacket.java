/*
 * Sends an entity's numeric id and one packed int to the client, where NpcHakiClientData.handle
 * receives both on the main thread. Encode and the buffer constructor use matching int write and
 * read calls, so their order must match.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.NpcHakiClientData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

@SuppressWarnings("removal")
public class NpcHakiSyncPacket {
	private final int entityId;
	private final int packed;

	public NpcHakiSyncPacket(int entityId, int packed) {
		this.entityId = entityId;
		this.packed = packed;
	}

	public NpcHakiSyncPacket(FriendlyByteBuf buffer) {
		// The id is read first and the packed value second; swapping these reads would hand the
		// client the wrong entity.
		this.entityId = buffer.m_130242_();
		this.packed = buffer.m_130242_();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.m_130130_(this.entityId);
		buffer.m_130130_(this.packed);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NpcHakiClientData.handle(this.entityId, this.packed)));
		context.setPacketHandled(true);
		return true;
	}
}
