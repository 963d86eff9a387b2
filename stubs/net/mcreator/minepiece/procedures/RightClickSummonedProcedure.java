// Stand-in for the base mod: the owner's right click on a summoned entity.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class RightClickSummonedProcedure {
	public static void execute(LevelAccessor world, Entity entity, Entity sourceentity) {
	}
}
