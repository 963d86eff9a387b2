/*
 * Shows a fixed-size technique book image, centred on screen, with one button for each technique
 * that GameRuleHelper reports as enabled in the client level. With no level, no technique buttons
 * are added. Pressing a technique sends its select packet to the server and closes the screen. A
 * Done button placed below the list closes the screen without sending anything.
 */
package net.mcreator.umpremake.client.gui;

import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.SelectGabanPacket;
import net.mcreator.umpremake.network.SelectImuPacket;
import net.mcreator.umpremake.network.SelectRayleighPacket;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Simple technique selection screen showing the technique book image with technique buttons.
 * Only techniques enabled by game rule get a button.
 */
public class UmpTechniqueScreen extends Screen {
    private static final ResourceLocation TEXTURE = new ResourceLocation("umpremake", "textures/screens/ump_technique_book.png");
    private static final int IMAGE_WIDTH = 419;
    private static final int IMAGE_HEIGHT = 242;

    private static final int BUTTON_W = 120;
    private static final int BUTTON_H = 20;

    public UmpTechniqueScreen() {
        super(Component.m_237115_("gui.umpremake.technique_book.title"));
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - IMAGE_WIDTH) / 2;
        int top = (this.f_96544_ - IMAGE_HEIGHT) / 2;
        // This is the x that centres a 120 pixel button on the image: left + 209 - 60.
        int cx = left + IMAGE_WIDTH / 2 - BUTTON_W / 2;
        int y = top + 60; // start below title

        int gap = 26;

        ClientLevel level = Minecraft.m_91087_().f_91073_;

        // Buttons stack 26 pixels apart, and only enabled techniques take a slot, so there are no
        // empty gaps.
        if (level != null && GameRuleHelper.isImuEnabled(level)) {
            m_142416_(Button.m_253074_(Component.m_237115_("gui.minepiece.select_technique.button_imu"), b -> select(new SelectImuPacket()))
                    .m_252987_(cx, y, BUTTON_W, BUTTON_H).m_253136_());
            y += gap;
        }

        if (level != null && GameRuleHelper.isGabanEnabled(level)) {
            m_142416_(Button.m_253074_(Component.m_237115_("gui.minepiece.select_technique.button_gaban"), b -> select(new SelectGabanPacket()))
                    .m_252987_(cx, y, BUTTON_W, BUTTON_H).m_253136_());
            y += gap;
        }

        if (level != null && GameRuleHelper.isRayleighEnabled(level)) {
            m_142416_(Button.m_253074_(Component.m_237115_("gui.minepiece.select_technique.button_rayleigh"), b -> select(new SelectRayleighPacket()))
                    .m_252987_(cx, y, BUTTON_W, BUTTON_H).m_253136_());
            y += gap;
        }

        // The extra gap + 6 places Done 32 pixels below the next free slot: at top + 170 with all
        // three techniques enabled, or at top + 92 with none.
        y += gap + 6;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> Minecraft.m_91087_().m_91152_(null))
                .m_252987_(cx, y, BUTTON_W, BUTTON_H).m_253136_());
    }

    private void select(Object packet) {
        // The packet is sent before the screen closes.
        PacketHandler.sendToServer(packet);
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int left = (this.f_96543_ - IMAGE_WIDTH) / 2;
        int top = (this.f_96544_ - IMAGE_HEIGHT) / 2;
        // The full 419 × 242 texture is drawn at 1:1 over the darkened background.
        g.m_280163_(TEXTURE, left, top, 0.0F, 0.0F, IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_WIDTH, IMAGE_HEIGHT);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The title is drawn after the widgets so it stays on top, 22 pixels below the image's top
        // edge.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 22, 0xFFFFFF);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
