// Stand-in for Minecraft: the packet showing a subtitle on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
	public final Component text;

	public ClientboundSetSubtitleTextPacket(Component text) {
		this.text = text;
	}
}
