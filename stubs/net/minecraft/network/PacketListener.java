// Stand-in for Minecraft: something that handles received packets.
package net.minecraft.network;

public interface PacketListener {
}
