// Stand-in for the base mod: the AI step of the Gaban character.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIGabanProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
