/*
 * Forwards four integers for a fruit visual effect (entity id, element, limbs and ticks) from
 * server to client, where FruitFxClientData.handle receives them on the main thread. encode and
 * the buffer constructor use the same four-value order, so adding a field means changing both.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.fruitfx.FruitFxClientData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FruitFxSyncPacket {

	private final int entityId;
	private final int element;
	private final int limbs;
	private final int ticks;

	public FruitFxSyncPacket(int entityId, int element, int limbs, int ticks) {
		this.entityId = entityId;
		this.element = element;
		this.limbs = limbs;
		this.ticks = ticks;
	}

	/**
	 * Reads in encode's order: entityId, element, limbs, ticks; reading out of order would shift
	 * every later value.
	 */
	public FruitFxSyncPacket(FriendlyByteBuf buf) {
		this.entityId = buf.m_130242_();
		this.element = buf.m_130242_();
		this.limbs = buf.m_130242_();
		this.ticks = buf.m_130242_();
	}

	public void encode(FriendlyByteBuf buf) {
		buf.m_130130_(entityId);
		buf.m_130130_(element);
		buf.m_130130_(limbs);
		buf.m_130130_(ticks);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> FruitFxClientData.handle(entityId, element, limbs, ticks)));
		c.setPacketHandled(true);
		return true;
	}
}
