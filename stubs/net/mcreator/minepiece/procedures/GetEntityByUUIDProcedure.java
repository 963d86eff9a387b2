// Stand-in for the base mod: the lookup of an entity by its UUID string.
package net.mcreator.minepiece.procedures;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetEntityByUUIDProcedure {
	public static Entity execute(LevelAccessor world, String uuid) {
		return world instanceof ServerLevel level ? level.m_8791_(UUID.fromString(uuid)) : null;
	}
}
