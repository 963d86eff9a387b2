// Stand-in for the base mod: a knockback around a point.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KnockbackProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
	}
}
