// Stand-in for the base mod: the technique change key, handing devil fruit users the next slot (back while crouching) to the devil fruit change.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressedProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new MinepieceModVariables.PlayerVariables());
		if (vars.UseDevilAbilities)
			KeyChangeTechniqueDevilFruitProcedure.execute(world, entity, vars.PlayerDevilFruit, vars.PlayerSelectNumber + (entity.m_6047_() ? -1 : 1), vars.PlayerSkill1);
	}
}
