// Stand-in for Minecraft: the structure manager handed to structure pieces.
package net.minecraft.world.level;

public class StructureManager {
}
