// Stand-in for the base mod: the conqueror's haki release, spawning its burst entity.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class HaoshokuHakiProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel level))
			return;
		EntityHaoshokuHaki2Entity burst = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get().m_20615_(level);
		burst.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), 0);
		burst.setTexture("haki_red");
		level.m_7967_(burst);
	}
}
