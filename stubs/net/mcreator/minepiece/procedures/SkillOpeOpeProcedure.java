// Stand-in for the base mod: the Ope Ope skill dispatcher step.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SkillOpeOpeProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
