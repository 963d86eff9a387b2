// Stand-in for the base mod: the add-bounty command, capped by the bounty limit rule (at most 50, in 100000 steps).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModGameRules;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class MinepieceCommandAddBountyProcedure {
	public static void execute(Entity entity, double amount) {
		MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new MinepieceModVariables.PlayerVariables());
		int limit = Math.min(entity.m_9236_().m_46469_().m_46215_(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT), 50);
		vars.PlayerBounty = Math.min(vars.PlayerBounty + amount, limit * 100000.0);
		vars.syncPlayerVariables(entity);
	}
}
