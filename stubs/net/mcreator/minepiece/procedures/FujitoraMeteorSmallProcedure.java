// Stand-in for the base mod: the small Fujitora meteor skill step.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class FujitoraMeteorSmallProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
