/*
 * Keeps at most one GravityPlatformEntity per player UUID in a static map. activate first discards
 * any previous platform, then spawns a new one at the player's block centre, configured with the
 * yaw direction and the player's starting y, and records it. deactivate takes the entry out and
 * calls m_146870_ if the entity still passes m_6084_.
 */
package net.mcreator.umpremake.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// 简化的平台管理器
public class GravityPlatformSimpleManager {
	private static final Map<UUID, GravityPlatformEntity> active = new HashMap<>();

	public static boolean hasPlatform(Player p) {
		// An entry whose entity fails m_6084_ counts as no platform, but it stays in the map until
		// deactivate or the next activate.
		return active.containsKey(p.m_20148_()) && active.get(p.m_20148_()).m_6084_();
	}

	public static void activate(ServerLevel w, Player p) {
		// 每位玩家只有一个
		deactivate(p);

		GravityPlatformEntity plat = new GravityPlatformEntity(umpremakeModEntities.GRAVITY_PLATFORM.get(), w);
		plat.m_6034_(p.m_20183_().m_123341_() + 0.5, p.m_20186_(), p.m_20183_().m_123343_() + 0.5);

		float yaw = p.m_146908_();
		plat.configure(new Vec3(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw))).m_82541_(),
				(float) p.m_20186_());
		w.m_7967_(plat);

		p.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
		active.put(p.m_20148_(), plat);
	}

	public static void deactivate(Player p) {
		GravityPlatformEntity e = active.remove(p.m_20148_());
		if (e != null && e.m_6084_()) {
			e.m_146870_();
			active.remove(p.m_20148_());
		}
	}
}
