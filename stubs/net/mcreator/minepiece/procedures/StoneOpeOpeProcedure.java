// Stand-in for the base mod: the Ope Ope stone skill step.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class StoneOpeOpeProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
