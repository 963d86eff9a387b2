// Stand-in for Minecraft: a reload listener that just gets the new resource manager.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
	void m_6213_(ResourceManager manager);
}
