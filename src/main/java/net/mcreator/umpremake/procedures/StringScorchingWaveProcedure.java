/*
 * On the server, spawns the Scorching Wave shockwave for a living user. It starts 3 blocks along
 * the normalised look direction from a point at 85% of the user's height.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.umpremake.entity.StringScorchingWaveEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class StringScorchingWaveProcedure {
	public static void execute(LevelAccessor world, Entity entity, int chargeLevel) {
		if (entity == null)
			return;
		if (world instanceof ServerLevel serverLevel && entity instanceof LivingEntity user) {
			Vec3 hand = user.m_20182_().m_82520_(0, user.m_20206_() * 0.85, 0);
			Vec3 startPos = hand.m_82549_(user.m_20154_().m_82541_().m_82490_(3.0));
			StringScorchingWaveEntity.spawnShockwave(serverLevel, startPos, user, chargeLevel);
		}
	}
}
