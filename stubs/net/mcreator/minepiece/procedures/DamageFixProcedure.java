// Stand-in for the base mod: the adjustment of the pending attack damage in persistent data.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class DamageFixProcedure {
	public static void execute(Entity entity) {
	}
}
