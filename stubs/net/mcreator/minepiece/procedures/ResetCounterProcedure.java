// Stand-in for the base mod: the reset of the skill counters cnt1 to cnt6.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class ResetCounterProcedure {
	public static void execute(Entity entity) {
		for (int i = 1; i <= 6; i++)
			entity.getPersistentData().m_128347_("cnt" + i, 0);
	}
}
