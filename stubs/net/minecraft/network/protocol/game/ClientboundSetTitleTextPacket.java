// Stand-in for Minecraft: the packet showing a title on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
	public final Component text;

	public ClientboundSetTitleTextPacket(Component text) {
		this.text = text;
	}
}
