// Stand-in for the base mod: the size of an entity relative to a player (its SIZE attribute times its height over 1.8).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ReturnEntitySizeProcedure {
	public static double execute(Entity entity) {
		double size = entity instanceof LivingEntity living && living.m_21051_(MinepieceModAttributes.SIZE.get()) != null
				? living.m_21051_(MinepieceModAttributes.SIZE.get()).m_22135_()
				: 1;
		return size * entity.m_20206_() / 1.8;
	}
}
