// Stand-in for the base mod: the AI step keeping devil fruit users out of water.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AvoidWaterProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
