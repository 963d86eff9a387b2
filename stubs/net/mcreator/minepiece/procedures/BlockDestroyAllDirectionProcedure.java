// Stand-in for the base mod: the terrain destruction around a point, breaking what is within BlockRange and no harder than BlockDamage.
package net.mcreator.minepiece.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class BlockDestroyAllDirectionProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		double range = entity.getPersistentData().m_128459_("BlockRange");
		double damage = entity.getPersistentData().m_128459_("BlockDamage");
		int r = (int) Math.ceil(range);
		BlockPos c = BlockPos.m_274561_(x, y, z);
		for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r))) {
			float hardness = world.m_8055_(p).m_60800_(world, p);
			if (p.m_203198_(x, y, z) <= range * range && hardness >= 0 && hardness <= damage)
				world.m_46961_(p, false);
		}
	}
}
