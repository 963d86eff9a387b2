// Stand-in for the base mod: whether a column lies in the New World half of the Grand Line.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class NewWorldProcedure {
	public static boolean execute(LevelAccessor world, double x, double z) {
		return Math.abs(z) <= 1000 && x > 0;
	}
}
