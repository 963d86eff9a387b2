// Stand-in for the base mod: the energy cost of a technique (physical techniques cost half).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class CostReCalculateProcedure {
	public static double execute(Entity entity, boolean physical, double cost) {
		return physical ? cost * 0.5 : cost;
	}
}
