// Stand-in for Minecraft: the packet telling the client an entity was added.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
	public final int id;

	/**
	 * Keeps only the id; Minecraft's also carries type and position.
	 */
	public ClientboundAddEntityPacket(Entity entity) {
		this.id = entity.m_19879_();
	}
}
