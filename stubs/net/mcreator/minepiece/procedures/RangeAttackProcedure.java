// Stand-in for the base mod: the area attack hurting what it may attack within Range of a point, for Damage.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class RangeAttackProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof LivingEntity attacker))
			return;
		double range = entity.getPersistentData().m_128459_("Range");
		float damage = (float) entity.getPersistentData().m_128459_("Damage");
		for (LivingEntity target : world.m_6443_(LivingEntity.class, new AABB(x - range, y - range, z - range, x + range, y + range, z + range),
				e -> LogicAttackProcedure.execute(world, entity, e)))
			target.m_6469_(attacker.m_269291_().m_269333_(attacker), damage);
	}
}
