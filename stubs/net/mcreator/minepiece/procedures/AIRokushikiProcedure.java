// Stand-in for the base mod: the Rokushiki AI step of its characters.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class AIRokushikiProcedure {
	public static void execute(Entity entity) {
	}
}
