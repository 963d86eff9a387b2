/*
 * Registers one spawn placement, shared by eight sea monster entity types, on the mod event bus.
 * Each type spawns in water, positioned by the ocean-floor heightmap, and must pass the shared
 * SeaMonsterEntity::canSpawn predicate. REPLACE overrides any placement already registered for
 * that type. How many monsters may gather per region is checked later, when a natural spawn is
 * finalized.
 */
package net.mcreator.umpremake.seamonster;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the spawn placement of every sea monster {@link EntityType}: in water, on the
 * ocean floor heightmap, checked by {@link SeaMonsterEntity#canSpawn}.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SeaMonsterSpawns {
	/**
	 * Private so the class only serves as a holder for its static handler.
	 */
	private SeaMonsterSpawns() {
	}

	/**
	 * A sea monster type missing from this list gets no placement from here, so it would need its
	 * own entry to spawn naturally.
	 */
	@SubscribeEvent
	public static void placements(SpawnPlacementRegisterEvent event) {
		// get() resolves each registry entry at this point, so the entity types must already be
		// registered when this event fires.
		event.register((EntityType) umpremakeModEntities.COBRA_KING.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.LORD_OF_THE_COAST.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.STORM_EEL.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.LEVIATHAN.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.MEGA_SHARK.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.ANGLERFISH.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.SWORDFISH.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		// Piranha is the last of the eight entries, and each one uses the same arguments apart
		// from its entity type.
		event.register((EntityType) umpremakeModEntities.PIRANHA.get(), 
				SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR, 
				SeaMonsterEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
	}
}
