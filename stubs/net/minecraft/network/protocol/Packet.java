// Stand-in for Minecraft: a network packet addressed to a kind of listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Declares no write or handle, unlike Minecraft's Packet.
 */
public interface Packet<T extends PacketListener> {
}
