// Stand-in for Minecraft: what caused an entity to move.
package net.minecraft.world.entity;

public enum MoverType {
	SELF
}
