// Stand-in for the base mod: the haki experience gain, kept in persistent data.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GainHakiEXPProcedure {
	public static void execute(LevelAccessor world, Entity entity, double amount) {
		entity.getPersistentData().m_128347_("HakiEXP", entity.getPersistentData().m_128459_("HakiEXP") + amount);
	}
}
