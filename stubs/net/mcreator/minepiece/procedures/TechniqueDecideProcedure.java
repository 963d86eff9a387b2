// Stand-in for the base mod: the choice of a technique slot, stored in the player variables with its recalculated cost.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
	public static void execute(Entity entity, boolean passive, boolean physical, double cost, double selectNumber, String name) {
		entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			vars.PassiveTechnique = passive;
			vars.PhysicalAttack = physical;
			vars.PlayerSelectCostOrgin = cost;
			vars.PlayerSelectCost = CostReCalculateProcedure.execute(entity, physical, cost);
			vars.PlayerSelectNumber = selectNumber;
			vars.PlayerSelectName = name;
			vars.syncPlayerVariables(entity);
		});
	}
}
