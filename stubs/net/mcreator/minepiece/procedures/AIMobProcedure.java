// Stand-in for the base mod: the AI step of its summoned mobs.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIMobProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
