// Stand-in for Forge: posted before a mob's spawn is finalized; setSpawnCancelled keeps it out of the level.
package net.minecraftforge.event.entity.living;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends EntityEvent {
	/**
	 * The level and coordinates are dropped in this stub, while Forge exposes them through
	 * getters.
	 */
	public MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
		super(mob);
	}

	@Override
	public Mob getEntity() { return (Mob) super.getEntity(); }

	@Cancelable
	public static class FinalizeSpawn extends MobSpawnEvent {
		private final MobSpawnType spawnType;
		private boolean spawnCancelled;

		/**
		 * Difficulty, spawn data and spawn tag are dropped in this stub, while Forge exposes them.
		 */
		public FinalizeSpawn(Mob entity, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty, MobSpawnType spawnType,
				SpawnGroupData spawnData, CompoundTag spawnTag) {
			super(entity, level, x, y, z);
			this.spawnType = spawnType;
		}

		public MobSpawnType getSpawnType() { return spawnType; }

		public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

		public boolean isSpawnCancelled() { return spawnCancelled; }
	}
}
