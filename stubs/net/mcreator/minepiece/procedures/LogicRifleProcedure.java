// Stand-in for the base mod: the rifle stance flag of an entity.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicRifleProcedure {
	public static void execute(LevelAccessor world, Entity entity, boolean rifle) {
		entity.getPersistentData().m_128379_("rifle", rifle);
	}
}
