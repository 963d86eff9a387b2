/*
 * Adds a Rayleigh button to the technique selection screen when a client level exists and
 * GameRuleHelper.isRayleighEnabled passes; a press sends a SelectRayleighPacket to the server. It
 * places the button at a fixed cell of the centered image and adds it to f_169369_ and to the
 * m_6702_() list.
 */
package net.mcreator.umpremake.mixins;

import java.util.List;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.SelectRayleighPacket;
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
public class SelectRayleighScreenMixin {

	// Screen texture dimensions and grid layout
	private static final int IMAGE_WIDTH = 419;
	private static final int IMAGE_HEIGHT = 242;
	/**
	 * Sits in the column right of the Gaban cell: 254 + 77 = 331, leaving a 4-pixel gap before
	 * 335, on the same row y 95.
	 */
	private static final int CELL_X = 335;
	private static final int CELL_Y = 95;
	private static final int CELL_W = 77;
	private static final int CELL_H = 20;

	/**
	 * TAIL runs this after the body of m_7856_, so the button is appended after those the screen
	 * adds itself.
	 */
	@Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
	private void umpremake$addRayleighButton(CallbackInfo ci) {
		// The Object cast lets the compiler accept that the merged mixin is the screen.
		SelectTechniqueScreen screen = (SelectTechniqueScreen) (Object) this;
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level == null)
			return;
		if (!GameRuleHelper.isRayleighEnabled(level))
			return;
		// If f_96543_ is 900, leftPos = (900 - 419) / 2 = 240, so the button starts at x 240 + 335
		// = 575.
		int leftPos = (screen.f_96543_ - IMAGE_WIDTH) / 2;
		int topPos = (screen.f_96544_ - IMAGE_HEIGHT) / 2;
		Button rayleigh = Button.m_253074_(Component.m_237115_("gui.minepiece.select_technique.button_rayleigh"), button -> {
			PacketHandler.sendToServer(new SelectRayleighPacket());
		}).m_252987_(leftPos + CELL_X, topPos + CELL_Y, CELL_W, CELL_H).m_253136_();
		screen.f_169369_.add(rayleigh);
		addChild(screen, rayleigh);
	}

	// Adds a widget to the screen's children list
	private static void addChild(SelectTechniqueScreen screen, GuiEventListener widget) {
		List<GuiEventListener> children = (List<GuiEventListener>) screen.m_6702_();
		children.add(widget);
	}
}
