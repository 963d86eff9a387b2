// Stand-in for the base mod: the death step of summoned warriors.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class BiscuitWarrriorEntityDiesProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
