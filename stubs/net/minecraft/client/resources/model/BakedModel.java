// Stand-in for Minecraft: a baked item or block model.
package net.minecraft.client.resources.model;

public interface BakedModel {
	boolean m_7521_();
}
