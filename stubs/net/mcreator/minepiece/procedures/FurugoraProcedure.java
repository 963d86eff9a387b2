// Stand-in for the base mod: the Furugora skill step.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class FurugoraProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
	}
}
