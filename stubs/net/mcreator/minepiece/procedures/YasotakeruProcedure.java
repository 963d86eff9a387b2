// Stand-in for the base mod: the Yasotakeru skill step.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class YasotakeruProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
	}
}
