/*
 * Starts the Goshikito dash on the server for a living, alive entity, unless its persistent
 * "ito_goshikito_active" flag is already set. The dash begins at the entity's position along its
 * look direction, with the given charge level.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.umpremake.entity.StringGoshikitoEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class StringGoshikitoProcedure {
	private StringGoshikitoProcedure() {
	}

	public static void execute(LevelAccessor world, Entity entity, int chargeLevel) {
		if (world instanceof ServerLevel level && entity instanceof LivingEntity living) {
			if (!living.m_6084_())
				return;
			if (living.getPersistentData().m_128471_("ito_goshikito_active"))
				return;
			Vec3 from = living.m_20182_();
			StringGoshikitoEntity.spawnDash(level, living, from, living.m_20154_(), chargeLevel);
		}
	}
}
