/*
 * Removes the heart_extracted and heart_extractor keys from a player's persistent data when the
 * player is cloned after death and when the player logs out. Both handlers do nothing while
 * GameRuleHelper.isOpeOpeEnabledServer() is false.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// 此类处理各种事件以清理与心脏提取相关的数据
@Mod.EventBusSubscriber(modid = "umpremake")
public class HeartCleanupEvents {
	/**
	 * 在玩家死亡时清理心脏提取数据
	 */
	@SubscribeEvent
	public static void onPlayerDeath(PlayerEvent.Clone event) {
		// 在 GameRule 关闭时不处理
		if (!GameRuleHelper.isOpeOpeEnabledServer())
			return;
		// 只有在死亡事件中（不是跨界复制）才处理
		if (!event.isWasDeath())
			return;

		Entity original = event.getOriginal();
		Entity newPlayer = event.getEntity();

		// The clone event carries both the old and the new player objects, and both are cleared so
		// neither keeps the keys.
		if (original != null) {
			original.getPersistentData().m_128473_("heart_extracted");
			original.getPersistentData().m_128473_("heart_extractor");
		}
		if (newPlayer != null) {
			newPlayer.getPersistentData().m_128473_("heart_extracted");
			newPlayer.getPersistentData().m_128473_("heart_extractor");
		}
	}

	/**
	 * 在玩家登出时清理心脏提取数据，
	 * 确保玩家重新登录后心脏不会显示为已提取状态
	 */
	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// 在 GameRule 关闭时不处理
		if (!GameRuleHelper.isOpeOpeEnabledServer())
			return;
		Entity player = event.getEntity();
		if (player != null) {
			player.getPersistentData().m_128473_("heart_extracted");
			player.getPersistentData().m_128473_("heart_extractor");
		}
	}
}
