// Stand-in for the base mod: whether an entity may start chasing a target.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackTargetStartProcedure {
	public static boolean execute(LevelAccessor world, Entity entity) {
		return entity.m_6084_() && entity.getPersistentData().m_128459_("skill") == 0;
	}
}
