// Stand-in for the base mod: the technique change of devil fruit users, moving to the slot it is handed.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueDevilFruitProcedure {
	public static void execute(LevelAccessor world, Entity entity, ItemStack devilFruit, double selectNumber, double skill) {
		entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			vars.PlayerSelectNumber = selectNumber > 30 || selectNumber < 0 ? 0 : selectNumber;
			vars.syncPlayerVariables(entity);
		});
	}
}
