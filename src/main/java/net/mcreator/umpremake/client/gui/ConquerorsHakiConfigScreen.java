/*
 * Edits King's Haki settings stored in ConquerorsHakiConfigHandler: the config is loaded on
 * construction, and buildAllWidgets lays out a header, two percentage sliders, a toggle and three
 * action buttons. Changes from the sliders and the toggle are saved and sent to the server as a
 * ConquerorsConfigSyncPacket straight away. Widgets read their values and labels only when they
 * are built, so the toggle, reset and scroll paths call m_232761_. That method runs m_169413_ and
 * then buildAllWidgets again. Scrolling shifts only the settings rows, while the action buttons
 * stay fixed at the bottom of the screen.
 */
package net.mcreator.umpremake.client.gui;

import java.util.function.IntConsumer;

import net.mcreator.umpremake.client.ConquerorsHakiConfigHandler;
import net.mcreator.umpremake.network.ConquerorsConfigSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * King's Haki configuration screen.
 * Features custom themed widgets and scrollable layout.
 */
@OnlyIn(Dist.CLIENT)
public class ConquerorsHakiConfigScreen extends Screen {

    private static final int MIN_SCROLL = 0;
    private static final int MAX_SCROLL = 200;
    /**
     * This is the vertical shift of the settings rows in pixels, clamped to the range MIN_SCROLL
     * to MAX_SCROLL by the scroll handler.
     */
    private int scrollOffset = MIN_SCROLL;

    public ConquerorsHakiConfigScreen() {
        super(Component.m_237113_("King's Haki Configuration"));
        ConquerorsHakiConfigHandler.loadConfig();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        buildAllWidgets();
    }

    @Override
    public void m_232761_() {
        this.m_169413_();
        buildAllWidgets();
    }

    private void buildAllWidgets() {
        int cx = this.f_96543_ / 2;
        // The scroll offset is subtracted here: an offset of 200 puts the first row at y -145,
        // above the screen.
        int startY = 55 - scrollOffset;
        final int spacing = 25;

        // ═══════════════════════════════════════════════════════════════
        // Gameplay Section
        // ═══════════════════════════════════════════════════════════════
        startY = addSectionHeader(cx, startY, "Gameplay");
        // The 16 pixels added by addSectionHeader plus these 5 give a 21 pixel gap before the
        // first row.
        startY += 5;

        // Range Multiplier
        addSlider(cx, startY, 50, 200,
            (int)(ConquerorsHakiConfigHandler.getRangeMultiplier() * 100),
            "Range: %d%%",
            0x66CCFF,
            val -> { ConquerorsHakiConfigHandler.setRangeMultiplier(val / 100f); saveAndSync(); }
        );
        // The slider's initial value is the multiplier times 100, truncated to an int, so 1.25
        // becomes 125 on the 50 to 200 scale.
        startY += spacing;

        // Auto Knockout Toggle
        startY = addToggleButton(cx, startY,
            ConquerorsHakiConfigHandler.isAutoKnockoutEnabled(),
            "Auto Knockout",
            btn -> {
                // The toggle flips the handler's value rather than using the button's state, then
                // saves and rebuilds so that the label and colour, which are fixed when the button
                // is built, show the new state.
                ConquerorsHakiConfigHandler.setAutoKnockoutEnabled(!ConquerorsHakiConfigHandler.isAutoKnockoutEnabled());
                saveAndSync();
                m_232761_();
            }
        );
        // addToggleButton returns y unchanged, so the row spacing is added here.
        startY += spacing;

        // KO Chance Multiplier
        addSlider(cx, startY, 0, 200,
            (int)(ConquerorsHakiConfigHandler.getKnockoutChanceMultiplier() * 100),
            "KO Chance: %d%%",
            0xFF66CC,
            val -> { ConquerorsHakiConfigHandler.setKnockoutChanceMultiplier(val / 100f); saveAndSync(); }
        );
        startY += spacing + 15;

        // Action Buttons (Reset, Save, Cancel)
        int btnY = this.f_96544_ - 50;
        // With width 100, the x offsets -155, -50 and +55 give the spans -155 to -55, -50 to 50
        // and 55 to 155 around the centre, with a 5 pixel gap between buttons.
        addActionButton(cx - 155, btnY, 100, "Reset Defaults", 0xFFAA00, btn -> {
            ConquerorsHakiConfigHandler.resetToDefaults();
            sendConfigToServer();
            // The screen is rebuilt so that the sliders and the toggle show the default values.
            m_232761_();
        });
        
        addActionButton(cx - 50, btnY, 100, "Save & Apply", 0x00FF00, btn -> {
            ConquerorsHakiConfigHandler.saveConfig();
            sendConfigToServer();
            this.m_7379_();
        });
        
        addActionButton(cx + 55, btnY, 100, "Cancel", 0xFF4444, btn -> this.m_7379_());
    }

    // ═══════════════════════════════════════════════════════════════════
    // HELPER METHODS
    // ═══════════════════════════════════════════════════════════════════

    private int addSectionHeader(int cx, int y, String text) {
        m_142416_(new ThemedLabel(
            cx - 100, y, 200, 12,
            Component.m_237113_(text),
            0xFFAA0000
        ));
        // A 12 pixel label plus 4 pixels of gap gives the next y.
        return y + 16;
    }

    private int addToggleButton(int cx, int y, boolean value, String label, Button.OnPress onPress) {
        String status = value ? "ENABLED" : "DISABLED";
        // The colour follows the current value: green when enabled, red when disabled.
        int color = value ? 0x00FF00 : 0xFF4444;
        
        m_142416_(new ThemedButton(
            cx - 100, y, 200, 20,
            Component.m_237113_(label + ": " + status),
            onPress,
            ButtonStyle.ACTION,
            value,
            color
        ));
        return y;
    }

    private void addSlider(int cx, int y, int min, int max, int current, String format, int accent, IntConsumer onChange) {
        m_142416_(new SliderWidget(
            cx - 100, y, 200, 20,
            min, max, current, format, accent
        ) {
            // Whenever the base slider calls m_5697_, the rounded integer is passed on; the
            // callers' handlers divide it by 100 and then save and sync.
            @Override protected void m_5697_() { onChange.accept(getIntValue()); }
        });
    }

    private void addActionButton(int x, int y, int w, String text, int accent, Button.OnPress onPress) {
        m_142416_(new ThemedButton(
            x, y, w, 20,
            Component.m_237113_(text),
            onPress,
            ButtonStyle.ACTION,
            false,
            accent
        ));
    }

    /**
     * The config is written locally before the server is told.
     */
    private void saveAndSync() {
        ConquerorsHakiConfigHandler.saveConfig();
        sendConfigToServer();
    }

    // ═══════════════════════════════════════════════════════════════════
    // RENDERING
    // ═══════════════════════════════════════════════════════════════════

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
        renderDarkBackground(g);
        
        // Title with scale
        g.m_280168_().m_85836_();
        // Only x and y are scaled, so the 1.5× text keeps its depth.
        g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        // x is divided by 1.5 because the pose is scaled: on a 480 pixel wide screen, 240 / 1.5 =
        // 160 in scaled units lands back at pixel 240.
        int titleX = (int)((this.f_96543_ / 2) / 1.5f);
        g.m_280653_(this.f_96547_, Component.m_237113_("King's Haki"), titleX, 13, 0xFFFF4444);
        // The pop undoes the scale, so the subtitle and widgets draw at normal size.
        g.m_280168_().m_85849_();
        
        // Subtitle
        g.m_280653_(this.f_96547_, Component.m_237113_("Conqueror's Will Configuration"), this.f_96543_ / 2, 35, 0xFF888888);
        
        // The widgets are drawn last so they sit on top of the background and the titles.
        super.m_88315_(g, mx, my, pt);
    }

    private void renderDarkBackground(GuiGraphics g) {
        // Main background
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC0A0A1A);
        
        // Border
        int b = 10;
        int borderColor = 0xFFAA0000;
        int cornerColor = 0xFFFF4500;
        
        // Edges
        g.m_280509_(b, b, this.f_96543_ - b, b + 2, borderColor);
        // Each edge is a 2 pixel strip inset 10 pixels from the screen border.
        g.m_280509_(b, this.f_96544_ - b - 2, this.f_96543_ - b, this.f_96544_ - b, borderColor);
        g.m_280509_(b, b, b + 2, this.f_96544_ - b, borderColor);
        g.m_280509_(this.f_96543_ - b - 2, b, this.f_96543_ - b, this.f_96544_ - b, borderColor);
        
        // Corners
        int c = 6;
        // A 6 pixel square in each corner is drawn over the ends of the edges.
        g.m_280509_(b, b, b + c, b + c, cornerColor);
        g.m_280509_(this.f_96543_ - b - c, b, this.f_96543_ - b, b + c, cornerColor);
        g.m_280509_(b, this.f_96544_ - b - c, b + c, this.f_96544_ - b, cornerColor);
        g.m_280509_(this.f_96543_ - b - c, this.f_96544_ - b - c, this.f_96543_ - b, this.f_96544_ - b, cornerColor);
    }

    // ═══════════════════════════════════════════════════════════════════
    // NETWORKING
    // ═══════════════════════════════════════════════════════════════════

    private void sendConfigToServer() {
        try {
            // A send failure is caught and printed to stderr, so the button or close action still
            // finishes.
            PacketHandler.sendToServer(new ConquerorsConfigSyncPacket());
        } catch (Exception e) {
            System.err.println("[King's Haki] Failed to send config: " + e.getMessage());
        }
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // This saves and syncs and then calls m_7379_, which saves and syncs again before closing.
        if (keyCode == 256) { // ESC
            ConquerorsHakiConfigHandler.saveConfig();
            sendConfigToServer();
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each unit of scroll delta moves the rows 15 pixels, and the int cast truncates: a delta
        // of -2 adds 30, while a delta of 0.05 adds nothing.
        scrollOffset -= (int)(delta * 15);
        // The clamp keeps the offset between 0 and 200, so scrolling up past the top stays at 0.
        scrollOffset = Math.max(MIN_SCROLL, Math.min(scrollOffset, MAX_SCROLL));
        // A rebuild is needed because widget positions are fixed when the widgets are built.
        m_232761_();
        return true;
    }

    /**
     * Every path that ends in this close saves and sends the config first.
     */
    @Override
    public void m_7379_() {
        ConquerorsHakiConfigHandler.saveConfig();
        sendConfigToServer();
        super.m_7379_();
    }

    // ═══════════════════════════════════════════════════════════════════
    // THEMED WIDGETS
    // ═══════════════════════════════════════════════════════════════════

    private enum ButtonStyle { ACTION, TAB, LABEL }

    /** Custom themed button */
    private static class ThemedButton extends Button {
        private final ButtonStyle style;
        private final boolean selected;
        private final int accentColor;

        ThemedButton(int x, int y, int w, int h, Component msg, OnPress onPress, ButtonStyle style, boolean selected, int accentColor) {
            super(x, y, w, h, msg, onPress, Button.f_252438_);
            this.style = style;
            this.selected = selected;
            this.accentColor = accentColor;
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            Minecraft mc = Minecraft.m_91087_();

            if (style == ButtonStyle.LABEL) {
                // LABEL style draws only centred text, with no background or border.
                g.m_280653_(mc.f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + 2, 0xFFFFFF);
                return;
            }

            // Button background
            int bg = this.m_198029_() ? 0xAA330000 : 0xAA000000;
            // The border turns red when m_198029_() holds and otherwise uses the accent colour.
            int border = this.m_198029_() ? 0xFFFF4444 : accentColor;

            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);
            // These four 1 pixel rectangles draw the top, bottom, left and right borders.
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, border);
            g.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);

            // Selected indicator
            if (selected) {
                // The selected marker is a 2 pixel green bar inset 2 pixels on the left edge.
                g.m_280509_(this.m_252754_() + 2, this.m_252907_() + 2, this.m_252754_() + 4, this.m_252907_() + this.f_93619_ - 2, 0xFF00FF00);
            }

            // Text
            int textColor = this.m_198029_() ? 0xFFFFFF : 0xFFAAAAAA;
            // (height - 8) / 2 centres text 8 pixels tall: 6 pixels down for a 20 pixel button.
            g.m_280653_(mc.f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        }
    }

    /** Custom themed label */
    private static class ThemedLabel extends Button {
        private final int color;

        ThemedLabel(int x, int y, int w, int h, Component msg, int color) {
            // The press action is empty, and clicks are refused below, so the label never reacts.
            super(x, y, w, h, msg, btn -> {}, Button.f_252438_);
            this.color = color;
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + 2, color);
        }

        /**
         * Returning false lets clicks pass through without pressing the label.
         */
        @Override public boolean m_6375_(double mx, double my, int btn) { return false; }
    }

    /** Custom themed slider */
    private static abstract class SliderWidget extends AbstractSliderButton {
        private final int min, max;
        private final String format;
        private final int accent;

        SliderWidget(int x, int y, int w, int h, int min, int max, int val, String fmt, int accent) {
            super(x, y, w, h, Component.m_237119_(), 0);
            this.min = min; this.max = max;
            this.format = fmt;
            this.accent = accent;
            // The value is mapped to a 0 to 1 fraction: on a 50 to 200 slider, 125 gives 75 / 150
            // = 0.5.
            this.f_93577_ = Mth.m_14008_((double)(val - min) / (max - min), 0, 1);
            // This sets the label from the starting value before any drag happens.
            m_5695_();
        }

        @Override
        protected void m_5695_() { 
            m_93666_(Component.m_237113_(String.format(format, getIntValue()))); 
        }
        
        int getIntValue() { 
            // This converts the fraction back, rounded and clamped: 0.5 on a 50 to 200 slider
            // gives 125.
            return Mth.m_14045_((int)Math.round(min + f_93577_ * (max - min)), min, max); 
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            // The track is 6 pixels tall, centred vertically, and inset 2 pixels on each side.
            int tx = this.m_252754_() + 2, ty = this.m_252907_() + (this.f_93619_ - 6) / 2;
            int tw = this.f_93618_ - 4, th = 6;
            
            // Track background
            g.m_280509_(tx, ty, tx + tw, ty + th, 0xFF1A0022);
            
            // Track border
            g.m_280509_(tx - 1, ty - 1, tx + tw + 1, ty, 0xFFFF4444);
            g.m_280509_(tx - 1, ty + th, tx + tw + 1, ty + th + 1, 0xFFFF4444);
            g.m_280509_(tx - 1, ty, tx, ty + th, 0xFFFF4444);
            g.m_280509_(tx + tw, ty, tx + tw + 1, ty + th, 0xFFFF4444);
            
            // Fill
            int fill = (int)(f_93577_ * tw);
            // The fill width is proportional to the fraction and is skipped at 0, where it would
            // have no width.
            if (fill > 0) g.m_280024_(tx, ty, tx + fill, ty + th, accent, 0xFF442200);
            
            // Thumb
            int cx = tx + (int)(f_93577_ * (tw - 4)) + 2;
            int cy = this.m_252907_() + this.f_93619_ / 2, s = 4;
            g.m_280509_(cx - s - 1, cy - s - 1, cx + s + 1, cy + s + 1, 0x66FF4444);
            drawDiamond(g, cx, cy, s, accent);
            drawDiamond(g, cx, cy, s - 1, 0xFFFFFF);

            // Value text
            g.m_280614_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ + 6, this.m_252907_() + (this.f_93619_ - 8) / 2, this.m_198029_() ? 0xFFFFFF : accent, true);
        }

        private void drawDiamond(GuiGraphics g, int cx, int cy, int r, int color) {
            // The four fills run from (cx, cy) out by r on each diagonal, and the smaller white
            // call layers over the accent one.
            g.m_280509_(cx - r, cy, cx, cy - r, color);
            g.m_280509_(cx, cy - r, cx + r, cy, color);
            g.m_280509_(cx - r, cy, cx, cy + r, color);
            g.m_280509_(cx, cy + r, cx + r, cy, color);
        }
    }
}
