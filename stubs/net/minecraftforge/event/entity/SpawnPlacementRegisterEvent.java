// Stand-in for Forge: posted on the mod buses so mods set where their mobs may spawn naturally (no natural spawning here).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
	public enum Operation {
		OR, AND, REPLACE
	}

	/**
	 * Records nothing; Forge merges it into the spawn placements.
	 */
	public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
			SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
	}
}
