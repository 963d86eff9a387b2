/*
 * Lets a player pick the colour of their Conqueror's Haki (haoshoku) with a chat command, and
 * keeps clients in step with that choice. The typed word is matched against a fixed table of
 * names. The entry at the same index in a parallel tag table is stored as a string in the player's
 * persistent data. A sync packet built from the player then goes to that player and to everyone
 * tracking them. The same packet is sent at login, so a stored colour reaches clients without
 * rerunning the command.
 */
package net.mcreator.umpremake.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.mcreator.umpremake.network.HaoshokuColorSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class HaoshokuColorCommand {

    /**
     * Names and tags are parallel arrays, so index i of one pairs with index i of the other, and
     * both must keep the same length and order. "default" maps to an empty tag, which the
     * confirmation message reports as tier-based colouring.
     */
    private static final String[] COLOR_NAMES = { "red", "green", "blue", "purple", "yellow", "white", "default" };
    private static final String[] COLOR_TAGS = { "haki_red", "haki_green", "haki_blue",
            "haki_purple", "haki_yellow", "haki_white", "" };

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(
                Commands.m_82127_("umpremake")
                        .then(Commands.m_82127_("hakicolor")
                                .then(Commands.m_82129_("color", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (String name : COLOR_NAMES) {
                                                if (name.startsWith(builder.getRemainingLowerCase()))
                                                    builder.suggest(name);
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            // Input is lowercased before the exact match, so "RED"
                                            // selects index 0, while a word such as "orange"
                                            // leaves found at -1.
                                            String input = StringArgumentType.getString(ctx, "color").toLowerCase();
                                            int found = -1;
                                            for (int i = 0; i < COLOR_NAMES.length; i++) {
                                                if (COLOR_NAMES[i].equals(input)) {
                                                    found = i;
                                                    break;
                                                }
                                            }
                                            // effectively final copy for use in the message lambda
                                            int index = found;
                                            // For an unknown colour no tag is written and no
                                            // packet is sent, and returning 0 marks the command as
                                            // failed.
                                            if (index < 0) {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "Unknown color. Use: red, green, blue, purple, yellow, white, default"));
                                                return 0;
                                            }
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            player.getPersistentData().m_128359_("umpremake_haoshoku_custom_color", COLOR_TAGS[index]);
                                            // The packet is built from the player after the new
                                            // tag has been stored, so this call must stay after
                                            // the write or clients would receive the old colour.
                                            PacketHandler.sendToTrackingAndSelf(new HaoshokuColorSyncPacket(player), player);
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("Haoshoku color set to " + COLOR_NAMES[index]
                                                            + (COLOR_TAGS[index].isEmpty() ? " (default = tier-based)" : "")),
                                                    false);
                                            return 1;
                                        }))));
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The colour lives in server-side persistent data; the joining player's clients get it here.
        PacketHandler.sendToTrackingAndSelf(new HaoshokuColorSyncPacket(event.getEntity()), event.getEntity());
    }
}
