package net.mcreator.umpremake.seamonster;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Enforces the region caps on natural sea monster spawns: a spawn is cancelled when
 * {@link SeaMonsterRegion#maxTogether} other sea monsters are already within
 * {@link SeaMonsterRegion#CAP_RADIUS} of the spawn point.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaMonsterSpawnCap {
	private SeaMonsterSpawnCap() {
	}

	@SubscribeEvent
	public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
		if (!(event.getEntity() instanceof SeaMonsterEntity))
			return;
		// Spawn eggs, commands and other spawn types skip the cap entirely.
		if (event.getSpawnType() != MobSpawnType.NATURAL)
			return;
		BlockPos pos = event.getEntity().m_20183_();
		SeaMonsterRegion region = SeaMonsterRegion.at(event.getEntity().m_9236_(), 
				pos.m_123341_(), pos.m_123343_());
		// The box grows the spawn block by CAP_RADIUS on every axis, 161 blocks across, vertical
		// included.
		List<SeaMonsterEntity> nearby = event.getEntity().m_9236_().m_45976_(SeaMonsterEntity.class, 
				new AABB(pos).m_82400_(SeaMonsterRegion.CAP_RADIUS));
		int others = 0;
		for (SeaMonsterEntity other : nearby) {
			// The spawning entity may already be in the level and be found by the query, so it is
			// not counted against itself.
			if (other == event.getEntity())
				continue;
			// Cancels once the count reaches the cap; with East Blue's cap of 2, a third monster
			// nearby is refused.
			if (++others >= region.maxTogether) {
				event.setSpawnCancelled(true);
				return;
			}
		}
	}
}
