// Stand-in for the base mod: whether an entity may attack another (not itself, not its owner or its summons).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackProcedure {
	public static boolean execute(LevelAccessor world, Entity entity, Entity target) {
		return target != entity && target.m_6084_() && !entity.m_20149_().equals(target.getPersistentData().m_128461_("OWNER_UUID"))
				&& !target.m_20149_().equals(entity.getPersistentData().m_128461_("OWNER_UUID"));
	}
}
