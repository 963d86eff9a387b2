package net.mcreator.umpremake.util;

import net.minecraft.util.RandomSource;

/**
 * Jackpot table for the Raki roulette: the 18 effect names, their display
 * colors and pick weights, plus the weighted roll.
 */
public final class RakiJackpotTable {
    private RakiJackpotTable() {
    }

    /**
     * NAMES, COLORS and WEIGHTS must each hold exactly this many entries, in the same order.
     */
    public static final int COUNT = 18;

    public static final String[] NAMES = {
            "SONIC BOOTS", // 1
            "TITAN STRENGTH", // 2
            "IRON SKIN", // 3
            "SKYFALL CURSE", // 4
            "FULL HEAL", // 5
            "GOLD RUSH", // 6
            "HIGH ROLLER", // 7
            "SWIFT HANDS", // 8
            "SKYWALKER", // 9
            "FEAST", // 10
            "PHOENIX", // 11
            "THUNDER CALLS", // 12
            "WITHERING", // 13
            "LOCKDOWN", // 14
            "FLOAT-UP", // 15
            "STARVED ODDS", // 16
            "POISONED DEAL", // 17
            "BLINDING LIGHTS" }; // 18

    // One display color per effect.
    public static final int[] COLORS = {
            0xFF35C5FF, // 1 Sonic Boots blue
            0xFFFF6B3D, // 2 Titan Strength orange
            0xFF8FA3BF, // 3 Iron Skin steel grey
            0xFFBB33FF, // 4 Skyfall Curse purple
            0xFFFF9FF3, // 5 Full Heal pink
            0xFFFFD24A, // 6 Gold Rush gold
            0xFFFFF6C9, // 7 High Roller cream
            0xFFFFE14D, // 8 Swift Hands yellow
            0xFF7DD3FC, // 9 Skywalker sky
            0xFFFB923C, // 10 Feast orange
            0xFFEF4444, // 11 Phoenix red
            0xFFA78BFA, // 12 Thunder Calls violet
            0xFF4D7C0F, // 13 Withering dark olive
            0xFF64748B, // 14 Lockdown slate
            0xFF2DD4BF, // 15 Float-Up teal
            0xFFA16207, // 16 Starved Odds amber
            0xFF84CC16, // 17 Poisoned Deal lime
            0xFFFDE68A }; // 18 Blinding pale yellow

    // Relative pick weight per effect.
    public static final int[] WEIGHTS = { 10, 10, 9, 7, 7, 7, 4, 7, 6, 6, 6, 5, 4, 4, 3, 2, 2, 3 };

    /** Spin animation length and result display time, in ticks. */
    public static final int SPIN_TICKS = 70;
    public static final int RESULT_SHOW_TICKS = 100;

    /**
     * Weighted pick of a raw index [0..17].
     */
    public static int roll(RandomSource rand) {
        int total = 0;
        for (int w : WEIGHTS)
            total += w;
        // The draw is in [0, total), with total 102 for the current weights.
        int r = rand.m_188503_(total);
        // Subtracting weights walks the cumulative ranges, e.g. r = 0..9 picks index 0 and r =
        // 10..19 picks index 1.
        for (int i = 0; i < COUNT; i++) {
            r -= WEIGHTS[i];
            if (r < 0)
                return i;
        }
        // Reached only if the weights sum to more than the loop covers, and then index 0 is
        // picked.
        return 0;
    }
}
