// Stand-in for the base mod: the per-tick step of the conqueror's haki burst entity.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class EntityHaoshokuHaki2OnEntityTickUpdateProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
