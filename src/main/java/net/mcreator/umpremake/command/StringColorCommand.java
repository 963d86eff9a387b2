/*
 * Lets any player set a string colour, stored as an RGB int under "ito_string_color" in their
 * persistent data. The input is lowercased and stripped of '#', then looked up as a preset name.
 * Failing that, it is parsed as exactly six hex digits with an optional 0x prefix. The reply
 * echoes the stored value as six uppercase hex digits.
 */
package net.mcreator.umpremake.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class StringColorCommand {

    /**
     * A LinkedHashMap keeps insertion order, so tab suggestions appear in the order listed below;
     * "pink" and "doffy" map to the same colour.
     */
    private static final Map<String, Integer> PRESETS = new LinkedHashMap<>();
    static {
        PRESETS.put("pink",    0xFF2E9E); PRESETS.put("doffy", 0xFF2E9E);
        PRESETS.put("white",   0xFFFFFF);
        PRESETS.put("red",     0xFF2A2A);
        PRESETS.put("crimson", 0xDC143C);
        PRESETS.put("orange",  0xFF7A1A);
        PRESETS.put("gold",    0xFFC93C);
        PRESETS.put("yellow",  0xFFE93C);
        PRESETS.put("green",   0x39FF6A);
        PRESETS.put("cyan",    0x00E5FF);
        PRESETS.put("sky",     0x3CA9FF);
        PRESETS.put("blue",    0x2A6BFF);
        PRESETS.put("purple",  0x9D4DFF);
        PRESETS.put("violet",  0x7A2BFF);
        PRESETS.put("black",   0x1A1A22);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("umpremake")
                .then(Commands.m_82127_("stringcolor")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    for (String k : PRESETS.keySet()) b.suggest(k);
                                    // A sample hex value is suggested beside the names so players
                                    // see that hex input is accepted.
                                    b.suggest("FF2E9E");
                                    return b.buildFuture();
                                })
                                .executes(ctx -> {
                                    // An exception from fetching the player is not caught here, so
                                    // it propagates to the dispatcher.
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // Both "#FF2E9E" and "FF2E9E" become "ff2e9e", so presets
                                    // match case-insensitively and a leading '#' is allowed.
                                    String input = StringArgumentType.getString(ctx, "color").toLowerCase().replace("#", "");

                                    Integer rgb = PRESETS.get(input);
                                    if (rgb == null) {
                                        try {
                                            // "0xff2e9e" becomes "ff2e9e". The '#' was already
                                            // stripped, so "#0xff2e9e" is accepted too.
                                            String hex = input.startsWith("0x") ? input.substring(2) : input;
                                            // Shorthand such as "fff" and 8-digit values with
                                            // alpha are rejected by length before parsing, and the
                                            // catch below also catches non-hex digits.
                                            if (hex.length() != 6) throw new NumberFormatException();
                                            rgb = Integer.parseInt(hex, 16);
                                        } catch (Exception e) {
                                            ctx.getSource().m_81352_(Component.m_237113_(
                                                    "Unknown color '" + input + "'. Try: pink, white, red, blue, gold, cyan, purple, or hex like FF2E9E"));
                                            return 0;
                                        }
                                    }

                                    player.getPersistentData().m_128405_("ito_string_color", rgb);
                                    // Zero-padding keeps six digits, so preset cyan prints as
                                    // "00E5FF" and not "E5FF".
                                    String hexOut = String.format("%06X", rgb);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "String color set to #" + hexOut), false);
                                    return 1;
                                })
                        )
                )
        );
    }
}
