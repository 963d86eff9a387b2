// Stand-in for the base mod: the perfect guard, leaving the defender's counter (skill 51) pending.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class JustGuardProcedure {
	public static void execute(LevelAccessor world, Entity entity, Entity guard_entity) {
		guard_entity.getPersistentData().m_128347_("skill", 51);
		guard_entity.getPersistentData().m_128347_("cnt1", 0);
	}
}
