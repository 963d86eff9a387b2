// Stand-in for Minecraft: the body pose of an entity.
package net.minecraft.world.entity;

public enum Pose {
	STANDING, FALL_FLYING, SWIMMING, SPIN_ATTACK, CROUCHING
}
