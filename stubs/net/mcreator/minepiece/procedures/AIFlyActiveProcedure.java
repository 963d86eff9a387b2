// Stand-in for the base mod: the flying AI step of its characters.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIFlyActiveProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
