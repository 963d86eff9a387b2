// Stand-in for Minecraft: a tool material tier.
package net.minecraft.world.item;

public interface Tier {
	int m_6609_();
}
