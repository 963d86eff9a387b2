// Stand-in for the base mod: the reset of the technique selection after a character is chosen.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SelectedProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			vars.PlayerSelectNumber = 0;
			vars.PlayerSelectName = "";
			vars.syncPlayerVariables(entity);
		});
	}
}
