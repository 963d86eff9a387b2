package net.mcreator.umpremake.jjk.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Fullscreen overlay: a pulsing dark tint with glitch lines while trapped
 * in a domain, and the flash on entering or leaving one.
 */
public final class JjkDomainOverlay {
	private JjkDomainOverlay() {
	}

	public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91073_ == null) return;
		long t = mc.f_91073_.m_46467_();
		if (JjkDomainClient.localTrapped) {
			// dark tint with a slow breathing pulse
			int pulse = (int) (22 + 14 * Math.sin((t + partialTick) * 0.2));
			g.m_280509_(0, 0, w, h, (pulse << 24) | 0x101040);
			// glitch lines, reseeded every two ticks
			Random rnd = new Random((t / 2) * 7919L);
			int[] cols = {0x60C0FF, 0xFF60D0, 0xFFFFFF, 0x8060FF};
			for (int i = 0; i < 10; i++) {
				int y = rnd.nextInt(h);
				int th = 1 + rnd.nextInt(3);
				int a = 28 + rnd.nextInt(40);
				g.m_280509_(0, y, w, y + th, (a << 24) | cols[rnd.nextInt(cols.length)]);
			}
			for (int i = 0; i < 6; i++) {
				int x = rnd.nextInt(w);
				g.m_280509_(x, 0, x + 1 + rnd.nextInt(2), h, 0x1660A0FF);
			}
		}
		if (JjkDomainClient.flash > 0.01F) {
			int a = (int) (Mth.m_14036_(JjkDomainClient.flash, 0, 1) * 255);
			// The mask stops a stray alpha byte in flashRgb from corrupting the shifted alpha.
			g.m_280509_(0, 0, w, h, (a << 24) | (JjkDomainClient.flashRgb & 0xFFFFFF));
		}
	}
}
