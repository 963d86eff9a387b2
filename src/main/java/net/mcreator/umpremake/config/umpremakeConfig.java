/*
 * Holds global, mutable debug switches: one master flag and two feature flags, which enableDebug
 * and disableDebug always set together.
 */
package net.mcreator.umpremake.config;

public class umpremakeConfig {

    // 调试模式总开关 - 开发时可以设为 true
    public static boolean DEBUG_MODE = false;

    // 特定功能的调试开关
    public static boolean PACKET_DEBUG = false;
    public static boolean HAKI_DEBUG = false;

    public static void enableDebug() {
        DEBUG_MODE = true;
        PACKET_DEBUG = true;
        HAKI_DEBUG = true;
    }

    public static void disableDebug() {
        DEBUG_MODE = false;
        PACKET_DEBUG = false;
        HAKI_DEBUG = false;
    }
}
