package net.mcreator.umpremake.sabaody;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps selected vanilla mobs out of the Sabaody island's bounds wherever the biome
 * is not Sabaody: their spawns are cancelled unless they come from a spawn egg,
 * a command, a bucket or breeding, and any such mob joining the level there is removed.
 */
public class SabaodySpawnGuard {
	private static final Logger LOGGER = LoggerFactory.getLogger("umpremake");
	/** Mob types that are kept out. */
	private static final Set<EntityType<?>> STRAY = Set.of(
			EntityType.f_20510_,
			EntityType.f_20520_,
			EntityType.f_20557_,
			EntityType.f_20555_,
			EntityType.f_20457_,
			EntityType.f_20560_,
			EntityType.f_20503_,
			EntityType.f_20517_
	);
	private int removed;
	/** Marks mobs whose spawn the spawn handler let through. */
	private static final String ALLOWED_KEY = "umpremake.sabaody_allowed";
	@SubscribeEvent
	public void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
		// Egg, command, bucket and breeding spawns pass even inside the island's bounds.
		if (!blocked(event.getEntity())) return;
		MobSpawnType reason = event.getSpawnType();
		if (reason == MobSpawnType.SPAWN_EGG || reason == MobSpawnType.COMMAND
				|| reason == MobSpawnType.BUCKET || reason == MobSpawnType.BREEDING) {
			event.getEntity().getPersistentData().m_128379_(ALLOWED_KEY, true);
			return;
		}
		event.setSpawnCancelled(true);
	}
	/** Removes blocked mobs as they join a server level. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void onJoinLevel(EntityJoinLevelEvent event) {
		// Skips client levels; only the server removes mobs.
		if (event.getLevel().m_5776_()) return;
		if (!blocked(event.getEntity())) return;
		if (event.getEntity().getPersistentData().m_128471_(ALLOWED_KEY)) return;
		// Cancelling the join covers mobs that skip the spawn event; mobs that the spawn handler
		// let through carry that mark and are kept.
		event.setCanceled(true);
		if (++removed != 1 && removed % 50 == 0) {}
	}
	/** A listed mob in the overworld, inside the island's bounds but outside the Sabaody biome. */
	private boolean blocked(Entity entity) {
		if (!STRAY.contains(entity.m_6095_())) return false;
		if (!(entity.m_9236_() instanceof ServerLevel level)) return false;
		if (level.m_46472_() != Level.f_46428_) return false;
		SabaodyIslandShape.Island island;
		try {
			// Any failure in building the island leaves the mob unblocked instead of crashing
			// entity spawning.
			island = SabaodyIslandShape.islandFor(level.m_7328_());
		} catch (Throwable t) {
			return false;
		}
		// Only the bounding box is checked, not the coastline; the biome test below narrows it
		// further.
		if (entity.m_20185_() < island.minX || entity.m_20185_() > island.maxX
				|| entity.m_20189_() < island.minZ || entity.m_20189_() > island.maxZ)
			return false;
		return !level.m_204166_(entity.m_20183_()).m_203565_(SabaodyBiomes.SABAODY);
	}
}
