// Stand-in for the base mod: the test whether a technique slot must be skipped (it costs more than the energy maximum).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class ChangeTechniqueTestProcedure {
	public static boolean execute(LevelAccessor world, Entity entity, ItemStack devilFruit, double cost, double selectNumber, double skill) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables()).PlayerEnergyMAX < cost;
	}
}
