/*
 * Turns key input into Haki actions on the client: four bindings open a config or progression
 * screen, show a status message, or send a packet to the server, and the wheel key works as
 * hold-to-open. The key event only records whether the wheel key is held and when. The end-of-tick
 * handler reads that state, opens the radial screen on press, and closes it after release once 200
 * ms have passed since the key was last seen down. notifyHakiWheelClosed lets the screen reset the
 * shared flags when it closes itself.
 */
package net.mcreator.umpremake.client;

import net.mcreator.umpremake.client.gui.ConquerorsHakiConfigScreen;
import net.mcreator.umpremake.client.gui.HakiRadialScreen;
import net.mcreator.umpremake.client.gui.ProgressionTreeGUI;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WifiHakiKeyPacket;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Handles keybinding input for Haki abilities
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HakiKeybindingHandler {

    /**
     * Set on the tick that opens the radial screen and cleared by release or
     * notifyHakiWheelClosed, so the screen is not reopened every tick.
     */
    private static boolean hakiWheelOpen = false;
    /**
     * Raw held state of the wheel key, set by GLFW press and release events and cleared by
     * notifyHakiWheelClosed.
     */
    private static boolean hakiWheelKeyDown = false;
    private static long lastHakiKeyDownMs = 0L;
    /**
     * Release grace: a tap pressed at t=0 and released at t=120 keeps the wheel open until a later
     * tick past t=200.
     */
    private static final long HAKI_WHEEL_MIN_OPEN_MS = 200L;

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // No input is handled while there is no local player.
        if (mc == null || mc.f_91074_ == null) return;

        // Handle Conqueror's Haki Config keybinding
        KeyMapping conquerorsConfig = getConquerorsConfig();
        // Each binding consumes one queued click here, so one press fires one action.
        if (conquerorsConfig != null && conquerorsConfig.m_90859_()) {
            mc.m_91152_(new ConquerorsHakiConfigScreen());
        }

        // Handle Progression Tree keybinding
        KeyMapping progressionTree = getProgressionTree();
        if (progressionTree != null && progressionTree.m_90859_()) {
            mc.m_91152_(new ProgressionTreeGUI());
        }

        // Handle Armament Haki Config keybinding (placeholder for future)
        KeyMapping armamentConfig = getArmamentConfig();
        if (armamentConfig != null && armamentConfig.m_90859_()) {
            mc.f_91074_.m_5661_(Component.m_237113_("§7Armament Haki config coming soon!"), true);
        }

        // Handle Wifi Haki keybinding
        KeyMapping wifiHaki = getWifiHakiKey();
        if (wifiHaki != null && wifiHaki.m_90859_()) {
            PacketHandler.sendToServer(new WifiHakiKeyPacket());
        }

        // Track haki wheel key state; menu is opened/closed in onClientTick.
        KeyMapping hakiWheelKey = getHakiWheelKey();
        if (hakiWheelKey != null && hakiWheelKey.getKey() != null) {
            int wheelKey = hakiWheelKey.getKey().m_84873_();
            // The wheel compares raw key codes because it needs both press and release, which
            // click consumption does not report.
            if (event.getKey() == wheelKey) {
                if (event.getAction() == GLFW.GLFW_PRESS) {
                    hakiWheelKeyDown = true;
                    lastHakiKeyDownMs = System.currentTimeMillis();
                } else if (event.getAction() == GLFW.GLFW_RELEASE) {
                    hakiWheelKeyDown = false;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // The wheel is neither opened nor closed while another screen is open.
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof HakiRadialScreen)) return;

        KeyMapping hakiWheelKey = getHakiWheelKey();
        if (hakiWheelKey == null) return;

        // Snapshot of the flag written by onKeyInput.
        boolean wasDown = hakiWheelKeyDown;
        long now = System.currentTimeMillis();

        // Also read the binding state directly while the key is held.
        if (hakiWheelKey.m_90857_()) {
            lastHakiKeyDownMs = now;
        }

        // Opens only on the change to held; hakiWheelOpen blocks repeat opens.
        if (wasDown && !hakiWheelOpen) {
            hakiWheelOpen = true;
            HakiRadialScreen.open(mc.f_91074_);
        } else if (!wasDown && hakiWheelOpen) {
            // Close on release, but only if the menu has been open long enough.
            if (now - lastHakiKeyDownMs > HAKI_WHEEL_MIN_OPEN_MS) {
                hakiWheelOpen = false;
                if (mc.f_91080_ instanceof HakiRadialScreen) {
                    // Closes through the screen's own close path.
                    mc.f_91080_.m_7379_();
                }
            }
        }
    }

    /**
     * Called when the radial screen closes another way, so the next press opens it again instead
     * of counting it as already open.
     */
    public static void notifyHakiWheelClosed() {
        hakiWheelOpen = false;
        hakiWheelKeyDown = false;
    }

    private static KeyMapping getConquerorsConfig() {
        return KeyMappingRegistry.CONQUERORS_CONFIG;
    }

    private static KeyMapping getProgressionTree() {
        return KeyMappingRegistry.PROGRESSION_TREE;
    }

    private static KeyMapping getArmamentConfig() {
        return KeyMappingRegistry.ARMAMENT_CONFIG;
    }

    private static KeyMapping getHakiWheelKey() {
        return KeyMappingRegistry.HAKI_WHEEL;
    }

    private static KeyMapping getWifiHakiKey() {
        return KeyMappingRegistry.WIFI_HAKI;
    }
}
