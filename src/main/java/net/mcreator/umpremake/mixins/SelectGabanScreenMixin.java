/*
 * Adds a Gaban button to the technique selection screen after the screen's own setup runs, but
 * only when a client level exists and GameRuleHelper.isGabanEnabled passes. Pressing the button
 * sends a SelectGabanPacket to the server. The button is placed at a fixed cell of the centered
 * screen image and is added to both f_169369_ and the list from m_6702_().
 */
package net.mcreator.umpremake.mixins;

import java.util.List;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.SelectGabanPacket;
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
public class SelectGabanScreenMixin {

	// Screen texture dimensions and grid layout
	private static final int IMAGE_WIDTH = 419;
	private static final int IMAGE_HEIGHT = 242;
	private static final int CELL_X = 254;
	private static final int CELL_Y = 95;
	private static final int CELL_W = 77;
	private static final int CELL_H = 20;

	@Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
	private void umpremake$addGabanButton(CallbackInfo ci) {
		// The mixin is merged into SelectTechniqueScreen, so at runtime this is the screen;
		// casting through Object lets the compiler accept that.
		SelectTechniqueScreen screen = (SelectTechniqueScreen) (Object) this;
		// Without a client level there is no rule to check, so the screen keeps only its own
		// buttons.
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level == null)
			return;
		if (!GameRuleHelper.isGabanEnabled(level))
			return;
		// Centers the 419x242 image. With f_96543_ = 1000, leftPos = (1000 - 419) / 2 = 290 after
		// integer truncation, so the button's left edge is at 290 + 254 = 544.
		int leftPos = (screen.f_96543_ - IMAGE_WIDTH) / 2;
		int topPos = (screen.f_96544_ - IMAGE_HEIGHT) / 2;
		Button gaban = Button.m_253074_(Component.m_237115_("gui.minepiece.select_technique.button_gaban"), button -> {
			PacketHandler.sendToServer(new SelectGabanPacket());
		}).m_252987_(leftPos + CELL_X, topPos + CELL_Y, CELL_W, CELL_H).m_253136_();
		screen.f_169369_.add(gaban);
		addChild(screen, gaban);
	}

	// Adds a widget to the screen's children list
	private static void addChild(SelectTechniqueScreen screen, GuiEventListener widget) {
		// The result of m_6702_() is cast to a list of listeners so the widget can be appended to
		// it directly.
		List<GuiEventListener> children = (List<GuiEventListener>) screen.m_6702_();
		children.add(widget);
	}
}
