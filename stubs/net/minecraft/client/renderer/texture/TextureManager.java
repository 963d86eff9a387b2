// Stand-in for Minecraft: the texture manager (binds nothing).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
