// Stand-in for the base mod: the Tori Tori (phoenix) skill dispatcher step.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SkillToriToriPhoenixProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
	}
}
