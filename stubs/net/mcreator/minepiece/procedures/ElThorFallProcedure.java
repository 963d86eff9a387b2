// Stand-in for the base mod: the falling El Thor bolt, raising big smoke where it lands.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ElThorFallProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		ParticleGeneratorCircleProcedure.execute(world, 30, 0, 3, 3, 0.1, entity.m_20185_(), entity.m_20185_(), entity.m_20186_(), entity.m_20186_(), 0,
				entity.m_20189_(), entity.m_20189_(), "minepiece:particle_big_smoke");
	}
}
