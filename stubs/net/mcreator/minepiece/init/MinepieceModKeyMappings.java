// Stand-in for the base mod: its client key mapping that starts the selected technique.
package net.mcreator.minepiece.init;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

public class MinepieceModKeyMappings {
	public static final KeyMapping KEY_START_TECHNIQUE = new KeyMapping("key.minepiece.key_start_technique", InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_Z, "key.categories.minepiece");

	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		event.register(KEY_START_TECHNIQUE);
	}
}
