// Stand-in for Minecraft: something reloaded with the resources.
package net.minecraft.server.packs.resources;

/**
 * No reload method here, unlike Minecraft's interface.
 */
public interface PreparableReloadListener {
}
