// Stand-in for the base mod: the technique change of zoan devil fruit users.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueDevilFruitZoanProcedure {
	public static void execute(LevelAccessor world, Entity entity, ItemStack devilFruit, double selectNumber, double skill) {
	}
}
