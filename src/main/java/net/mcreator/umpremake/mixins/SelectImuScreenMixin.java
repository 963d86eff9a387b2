/*
 * Adds an Imu button to the technique selection screen when a client level exists and
 * GameRuleHelper.isImuEnabled passes; a press sends a SelectImuPacket to the server. It works the
 * same way as the Gaban button, adding itself to f_169369_ and to the m_6702_() list, but uses its
 * own grid cell.
 */
package net.mcreator.umpremake.mixins;

import java.util.List;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.SelectImuPacket;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechniqueScreen.class, remap = false)
public class SelectImuScreenMixin {

	// Screen texture dimensions and grid layout
	private static final int IMAGE_WIDTH = 419;
	private static final int IMAGE_HEIGHT = 242;
	private static final int CELL_X = 254;
	/**
	 * Puts the button one row above the Gaban cell at y 95: 72 + 20 = 92, leaving a 3-pixel gap.
	 */
	private static final int CELL_Y = 72;
	private static final int CELL_W = 77;
	private static final int CELL_H = 20;

	@Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
	private void umpremake$addImuButton(CallbackInfo ci) {
		// At runtime this is the screen the mixin is merged into, and the Object cast lets the
		// compiler accept the downcast.
		SelectTechniqueScreen screen = (SelectTechniqueScreen) (Object) this;
		// A null level stops the injection before the game rule is read.
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level == null)
			return;
		if (!GameRuleHelper.isImuEnabled(level))
			return;
		// With f_96544_ = 300, topPos = (300 - 242) / 2 = 29, so the button's top edge is at 29 +
		// 72 = 101.
		int leftPos = (screen.f_96543_ - IMAGE_WIDTH) / 2;
		int topPos = (screen.f_96544_ - IMAGE_HEIGHT) / 2;
		// The click handler only sends the packet, and the client changes no state of its own.
		Button imu = Button.m_253074_(Component.m_237115_("gui.minepiece.select_technique.button_imu"), button -> {
			PacketHandler.sendToServer(new SelectImuPacket());
		}).m_252987_(leftPos + CELL_X, topPos + CELL_Y, CELL_W, CELL_H).m_253136_();
		screen.f_169369_.add(imu);
		addChild(screen, imu);
	}

	// Adds a widget to the screen's children list
	private static void addChild(SelectTechniqueScreen screen, GuiEventListener widget) {
		List<GuiEventListener> children = (List<GuiEventListener>) screen.m_6702_();
		children.add(widget);
	}
}
