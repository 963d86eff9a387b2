package net.mcreator.umpremake.util;

/**
 * Shared static flag for an IMU's Haoshoku state.
 *
 * <p>Pure static int: no reflection, no world access.
 */
public final class HaoshokuImuFlag {
    private HaoshokuImuFlag() {}

    /** Current owner, or {@code -1} when none. */
    public static int owner = -1;

    /** {@code true} while an owner is set. */
    public static boolean active() {
        return owner != -1;
    }
}
