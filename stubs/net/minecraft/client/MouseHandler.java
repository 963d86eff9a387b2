// Stand-in for Minecraft: mouse input; clicks, drags and scrolls go to the open screen in GUI coordinates.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
	private final Minecraft f_91503_;
	private double f_91507_;
	private double f_91508_;
	private int f_91510_ = -1;

	public MouseHandler(Minecraft mc) {
		this.f_91503_ = mc;
	}

	public double m_91589_() {
		return f_91507_;
	}

	public double m_91594_() {
		return f_91508_;
	}

	private double guiX(double x) {
		Window w = f_91503_.m_91268_();
		return x * w.m_85445_() / w.m_85441_();
	}

	private double guiY(double y) {
		Window w = f_91503_.m_91268_();
		return y * w.m_85446_() / w.m_85442_();
	}

	public void m_91530_(long window, int button, int action, int modifiers) {
		boolean press = action == 1;
		Screen screen = f_91503_.f_91080_;
		if (screen != null) {
			if (press) {
				f_91510_ = button;
				screen.m_6375_(guiX(f_91507_), guiY(f_91508_), button);
			} else {
				f_91510_ = -1;
				screen.m_6348_(guiX(f_91507_), guiY(f_91508_), button);
			}
			return;
		}
		InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
		KeyMapping.m_90837_(key, press);
		if (press)
			KeyMapping.m_90835_(key);
	}

	/**
	 * Unlike Minecraft, movement with no screen open never turns the player's view, and window is
	 * ignored.
	 */
	public void m_91561_(long window, double x, double y) {
		double dx = x - f_91507_, dy = y - f_91508_;
		f_91507_ = x;
		f_91508_ = y;
		Screen screen = f_91503_.f_91080_;
		if (screen != null && f_91510_ != -1) {
			Window w = f_91503_.m_91268_();
			screen.m_7979_(guiX(x), guiY(y), f_91510_, dx * w.m_85445_() / w.m_85441_(), dy * w.m_85446_() / w.m_85442_());
		}
	}
}
