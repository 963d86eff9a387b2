// Stand-in for the base mod: whether a player has a technique to show on the overlay.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class OverlayHaveTechniqueProcedure {
	public static boolean execute(Entity entity) {
		MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new MinepieceModVariables.PlayerVariables());
		return vars.PlayerSkill1 != 0 || vars.UseDevilAbilities;
	}
}
