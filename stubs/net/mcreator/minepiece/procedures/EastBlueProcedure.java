// Stand-in for the base mod: whether a column lies in the East Blue.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class EastBlueProcedure {
	public static boolean execute(LevelAccessor world, double x, double z) {
		return z > 1000 && x < 0;
	}
}
