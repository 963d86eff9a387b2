// Stand-in for the base mod: the turning of an entity to face a point.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class RotateEntityProcedure {
	public static void execute(double x, double y, double z, Entity entity) {
		double dx = x - entity.m_20185_();
		double dy = y - entity.m_20188_();
		double dz = z - entity.m_20189_();
		float yaw = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90;
		float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI);
		entity.m_146922_(yaw);
		entity.m_146926_(pitch);
		if (entity instanceof LivingEntity living) {
			living.m_5616_(yaw);
			living.m_5618_(yaw);
		}
	}
}
