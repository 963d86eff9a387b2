/*
 * Builds four key mappings in the key.categories.umpremake category and registers each one right
 * after creating it. This happens when RegisterKeyMappingsEvent fires on the mod bus, on the
 * client only. The static fields keep the registered instances.
 */
package net.mcreator.umpremake.obs.init;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(
        modid = "umpremake",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = {Dist.CLIENT}
)
public class ModKeyMappings {
    // These fields are public, mutable and null until registerKeyBindings runs, so anything that
    // reads them earlier gets null. Because the class subscribes only on Dist.CLIENT, they are
    // never set on a dedicated server.
    public static KeyMapping KEY_DODGE;
    public static KeyMapping KEY_TOGGLE_VISION;
    public static KeyMapping KEY_FUTURE_SIGHT;
    public static KeyMapping KEY_CONFIG;

    @SubscribeEvent
    public static void registerKeyBindings(RegisterKeyMappingsEvent event) {
        // Default: Left Alt for Dodge
        KEY_DODGE = new KeyMapping(
                "key.umpremake.key_dodge",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_LEFT_ALT,
                "key.categories.umpremake"
        );
        // Each mapping is registered immediately after it is built. The GLFW codes are only
        // defaults, so the key bound at run time can differ.
        event.register(KEY_DODGE);

        // Default: I for Toggle Vision
        KEY_TOGGLE_VISION = new KeyMapping(
                "key.umpremake.key_toggle_vision",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_I,
                "key.categories.umpremake"
        );
        event.register(KEY_TOGGLE_VISION);

        // Default: F for Future Sight
        KEY_FUTURE_SIGHT = new KeyMapping(
                "key.umpremake.key_future_sight",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_F,
                "key.categories.umpremake"
        );
        event.register(KEY_FUTURE_SIGHT);

        // Default: O for Config Selector
        KEY_CONFIG = new KeyMapping(
                "key.umpremake.key_config",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_O,
                "key.categories.umpremake"
        );
        event.register(KEY_CONFIG);
    }
}
