// Stand-in for Minecraft: the block entity renderer dispatcher (holds nothing here).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
