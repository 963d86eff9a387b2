/*
 * On the server, spawns the Overheat whip for a living user, starting at 85% of the user's height
 * above its position and passing the charge level through.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.umpremake.entity.StringOverheatEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class StringOverheatProcedure {
	public static void execute(LevelAccessor world, Entity entity, int chargeLevel) {
		if (entity == null)
			return;
		if (world instanceof ServerLevel serverLevel && entity instanceof LivingEntity user) {
			Vec3 startPos = user.m_20182_().m_82520_(0, user.m_20206_() * 0.85, 0);
			StringOverheatEntity.spawnWhip(serverLevel, startPos, user, chargeLevel);
		}
	}
}
