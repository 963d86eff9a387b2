package net.mcreator.umpremake.config;

import net.minecraft.world.entity.player.Player;

/**
 * 玩家级霸王色配置管理
 */
public class ConquerorsPlayerConfig {

    /** 获取霸气范围倍率 */
    public static float getRangeMultiplier(Player player) {
        // A null player yields the neutral multiplier 1.0, and so does a player whose persistent
        // data has no "conq_range" key.
        if (player == null) return 1.0f;
        return player.getPersistentData().m_128441_("conq_range") ? player.getPersistentData().m_128457_("conq_range") : 1.0f;
    }

    /** 获取自动击晕开关 */
    public static boolean isAutoKnockoutEnabled(Player player) {
        // Automatic knockout defaults to on, both for a null player and when "conq_knockout" was
        // never stored.
        if (player == null) return true;
        return player.getPersistentData().m_128441_("conq_knockout") ? player.getPersistentData().m_128471_("conq_knockout") : true;
    }

    /** 获取击晕概率倍率 */
    public static float getKnockoutChanceMultiplier(Player player) {
        // A missing "conq_knockout_chance" key leaves the chance unscaled at 1.0.
        if (player == null) return 1.0f;
        return player.getPersistentData().m_128441_("conq_knockout_chance") ? player.getPersistentData().m_128457_("conq_knockout_chance") : 1.0f;
    }
}
