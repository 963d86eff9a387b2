/*
 * Registers spawn placement for the four sky creature entity types when the mod event bus fires
 * SpawnPlacementRegisterEvent. Every type gets the same rule: placement type NO_RESTRICTIONS, the
 * MOTION_BLOCKING heightmap, and SkyCreatureEntity::canSpawn as the spawn predicate. The REPLACE
 * operation makes each registration override whatever placement was set before for that type
 * instead of combining with it.
 */
package net.mcreator.umpremake.skycreature;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Spawn placement for the four sky creatures. */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SkyCreatureSpawns {
	private SkyCreatureSpawns() {
	}

	/**
	 * Runs once per event; the four calls differ only in the registry entry passed.
	 */
	@SubscribeEvent
	public static void placements(SpawnPlacementRegisterEvent event) {
		event.register((EntityType) umpremakeModEntities.NEWS_COO.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING, SkyCreatureEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.SKY_MANTA.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING, SkyCreatureEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.THUNDER_HAWK.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING, SkyCreatureEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register((EntityType) umpremakeModEntities.SKY_PTEROSAUR.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING, SkyCreatureEntity::canSpawn, SpawnPlacementRegisterEvent.Operation.REPLACE);
	}
}
