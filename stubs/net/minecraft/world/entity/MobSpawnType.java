// Stand-in for Minecraft: why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
	NATURAL, STRUCTURE, BREEDING, MOB_SUMMONED, EVENT, BUCKET, SPAWN_EGG, COMMAND
}
