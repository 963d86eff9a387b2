// Stand-in for Minecraft: the noise state of world generation.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
