/*
 * Shows Sengoku's Warlord offer as a framed full-screen panel with a scaled title, four centred
 * lines of text and two themed buttons. Each button sends a WarlordCeremonyChoicePacket with its
 * choice to the server and then closes the screen, while Esc closes it without sending anything.
 */
package net.mcreator.umpremake.rank.client;

import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WarlordCeremonyChoicePacket;
import net.mcreator.umpremake.obs.client.gui.ObservationHakiConfigScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Sengoku's offer screen: accept or decline the Warlord title.
 */
@OnlyIn(Dist.CLIENT)
public class WarlordChoiceScreen extends Screen {

    public WarlordChoiceScreen() {
        super(Component.m_237113_("Warlord Offer"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The buttons sit 38 px below centre, each 155 px wide, with 20 px between them. For
        // example, width 400 gives cx 200, so accept spans x 35 to 190 and decline spans 210 to
        // 365.
        int cx = f_96543_ / 2;
        int by = f_96544_ / 2 + 38;
        m_142416_(ObservationHakiConfigScreen.ThemedButton.create(cx - 155 - 10, by, 155, 22,
                Component.m_237113_("§6Accept the Title"),
                btn -> choose(true), 1, false));
        m_142416_(ObservationHakiConfigScreen.ThemedButton.create(cx + 10, by, 155, 22,
                Component.m_237113_("§7Decline"),
                btn -> choose(false), 1, false));
    }

    private void choose(boolean accept) {
        try {
            // A send failure is swallowed, and the screen still closes below, so that choice never
            // reaches the server.
            PacketHandler.sendToServer(new WarlordCeremonyChoicePacket(accept));
        } catch (Exception ignored) {
        }
        m_7379_();
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mx, int my, float partialTicks) {
        renderMarineBackground(graphics);

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(1.5F, 1.5F, 1.0F);
        // The centre is divided by the same 1.5 factor passed to the pose above, so the scaled
        // title lands at screen centre. For example, width 400 gives 133, drawn at about 200, and
        // y 22 lands at 33.
        int titleX = (int) (((f_96543_ / 2) / 1.5F));
        graphics.m_280653_(f_96547_, Component.m_237113_("Fleet Admiral Sengoku"),
                titleX, 22, 0xFFFFD766);
        // Popping the pose here keeps the scale away from the body text and from the buttons drawn
        // by super.
        graphics.m_280168_().m_85849_();

        int cx = f_96543_ / 2;
        int y = f_96544_ / 2 - 44;
        graphics.m_280653_(f_96547_, Component.m_237113_("§7The World Government offers you the title of"),
                cx, y, 0xFFCCCCCC);
        graphics.m_280653_(f_96547_, Component.m_237113_("§6§lWARLORD OF THE SEA"),
                cx, y + 14, 0xFFFFD766);
        graphics.m_280653_(f_96547_, Component.m_237113_("§8Marines will ignore you. Your bounty will freeze."),
                cx, y + 32, 0xFF888888);
        graphics.m_280653_(f_96547_, Component.m_237113_("§8Slay a Vice Admiral or Admiral and you will be branded a traitor."),
                cx, y + 43, 0xFF888888);

        // super draws the buttons last, on top of the background and text.
        super.m_88315_(graphics, mx, my, partialTicks);
    }

    private void renderMarineBackground(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xCC0A0A1A);
        // b is the inset of the frame, whose bars are 2 px thick; the 6 px corner squares are then
        // drawn over the frame's corners.
        int b = 10;
        graphics.m_280509_(b, b, f_96543_ - b, b + 2, 0xFFAA8822);
        graphics.m_280509_(b, f_96544_ - b - 2, f_96543_ - b, f_96544_ - b, 0xFFAA8822);
        graphics.m_280509_(b, b, b + 2, f_96544_ - b, 0xFFAA8822);
        graphics.m_280509_(f_96543_ - b - 2, b, f_96543_ - b, f_96544_ - b, 0xFFAA8822);
        // Corner ornaments
        int c = 6;
        graphics.m_280509_(b, b, b + c, b + c, 0xFFFFD766);
        graphics.m_280509_(f_96543_ - b - c, b, f_96543_ - b, b + c, 0xFFFFD766);
        graphics.m_280509_(b, f_96544_ - b - c, b + c, f_96544_ - b, 0xFFFFD766);
        graphics.m_280509_(f_96543_ - b - c, f_96544_ - b - c, f_96543_ - b, f_96544_ - b, 0xFFFFD766);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            // Esc closes the screen without sending a choice.
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
