/*
 * Carries a haki level and a combo count. The buffer constructor reads them in encode's order, and
 * handle only marks the packet handled and, unlike the other packets here, returns nothing.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class DodgeEventPacket {

	private final int hakiLevel;
	private final int comboCount;

	public DodgeEventPacket(int hakiLevel, int comboCount) {
		this.hakiLevel = hakiLevel;
		this.comboCount = comboCount;
	}

	public DodgeEventPacket(FriendlyByteBuf buf) {
		this.hakiLevel = buf.m_130242_();
		this.comboCount = buf.m_130242_();
	}

	public void encode(FriendlyByteBuf buf) {
		buf.m_130130_(hakiLevel);
		buf.m_130130_(comboCount);
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		ctx.get().setPacketHandled(true);
	}
}
