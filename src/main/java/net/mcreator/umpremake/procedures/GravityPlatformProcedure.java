/*
 * Forwards a player on a ServerLevel to GravityFlightProcedure.execute and returns true; any other
 * entity or level returns false and does nothing.
 */
package net.mcreator.umpremake.procedures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class GravityPlatformProcedure {
	public static boolean execute(LevelAccessor worldAccessor, Entity entity) {
		if (entity instanceof Player player) {
			if (worldAccessor instanceof ServerLevel world) {
				// 转发到飞行处理程序
				net.mcreator.umpremake.procedures.GravityFlightProcedure.execute(world, player);
				return true;
			}
			return false;
		}
		return false;
	}
}
