// Stand-in for Minecraft: key input; feeds the open screen or the key mappings, then posts Forge InputEvent.Key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyboardHandler {
	private final Minecraft f_90867_;

	public KeyboardHandler(Minecraft mc) {
		this.f_90867_ = mc;
	}

	/**
	 * Unlike Minecraft, window is ignored and no F-key shortcuts are handled.
	 */
	public void m_90893_(long window, int key, int scanCode, int action, int modifiers) {
		if (f_90867_.f_91080_ != null) {
			boolean used = action == 0 ? f_90867_.f_91080_.m_7920_(key, scanCode, modifiers) : f_90867_.f_91080_.m_7933_(key, scanCode, modifiers);
			if (used)
				return;
		}
		InputConstants.Key k = InputConstants.m_84827_(key, scanCode);
		if (f_90867_.f_91080_ == null) {
			if (action == 0) {
				KeyMapping.m_90837_(k, false);
			} else {
				KeyMapping.m_90837_(k, true);
				KeyMapping.m_90835_(k);
			}
		}
		MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
	}
}
