// Stand-in for Minecraft: the resources of all loaded packs.
package net.minecraft.server.packs.resources;

/**
 * Minecraft's interface also lists namespaces and resources.
 */
public interface ResourceManager extends ResourceProvider {
}
