// Stand-in for the base mod: the damage multiplier of the weapon an entity holds.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class GetWeaponSizeProcedure {
	public static double execute(Entity entity) {
		return entity instanceof LivingEntity living && !living.m_21205_().m_41619_() ? 1.5 : 1;
	}
}
