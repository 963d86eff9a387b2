/*
 * Opens WarlordChoiceScreen on the client; it does nothing when the client instance or its
 * f_91074_ field is null, and it swallows any exception.
 */
package net.mcreator.umpremake.rank.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class WarlordChoiceScreenOpener {
    public static void open() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.f_91074_ != null) mc.m_91152_(new WarlordChoiceScreen());
        } catch (Exception ignored) {
        }
    }
}
