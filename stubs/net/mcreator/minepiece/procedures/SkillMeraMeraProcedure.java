// Stand-in for the base mod: the Mera Mera skill dispatcher step.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SkillMeraMeraProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
	}
}
