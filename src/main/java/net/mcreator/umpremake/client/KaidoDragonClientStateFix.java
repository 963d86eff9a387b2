package net.mcreator.umpremake.client;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side enforcement for the Kaido dragon -> human revert: while the local player is in
 * dragon mode, or their FORM attribute is 0, the capability form is held at 0 and the capability
 * size follows the SIZE attribute.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public class KaidoDragonClientStateFix {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        Player player = mc.f_91074_;
        if (KaidoDragonClientData.isDragonMode(player.m_20148_())) {
            forceForm(player, 0.0);
        } else {
            AttributeInstance form = player.m_21051_(MinepieceModAttributes.FORM.get());
            // This is an exact comparison, so any nonzero FORM value leaves the capability alone.
            if (form != null && form.m_22135_() == 0.0) {
                forceForm(player, 0.0);
            }
        }
    }

    public static void forceLocalHumanForm(Player player) {
        forceForm(player, 0.0);
    }

    private static void forceForm(Player player, double value) {
        // Sets the capability form to the given value and the capability size to the SIZE
        // attribute's value (1.0 when the attribute is missing).
        AttributeInstance size = player.m_21051_(MinepieceModAttributes.SIZE.get());
        double sizeValue = size != null ? size.m_22135_() : 1.0;

        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            MinepieceModVariables.PlayerVariables vars = (MinepieceModVariables.PlayerVariables) capability;
            // Writes only when a value differs, so unchanged ticks leave the capability untouched.
            if (vars.player_form != value || vars.player_size != sizeValue) {
                vars.player_form = value;
                vars.player_size = sizeValue;
            }
        });
    }
}
