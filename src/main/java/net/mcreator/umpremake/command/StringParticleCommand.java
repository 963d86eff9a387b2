/*
 * Lets a player choose one of seven string particle textures by index. The index is stored under
 * "ito_string_texture" in their persistent data and echoed back with its display name.
 */
package net.mcreator.umpremake.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class StringParticleCommand {

    /**
     * Position in this array is the index, and its seven entries match the argument bounds 0 to 6,
     * so NAMES[index] stays in range. Widening those bounds needs more names here.
     */
    private static final String[] NAMES = {
        "default", "doffy 1", "doffy 2", "doffy 3", "doffy 4", "doffy 5", "doffy 6"
    };

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("umpremake")
                .then(Commands.m_82127_("stringparticle")
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(0, 6))
                                .executes(ctx -> {
                                    // As in the colour command, a non-player source makes this
                                    // call throw out of the handler.
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int index = IntegerArgumentType.getInteger(ctx, "index");

                                    player.getPersistentData().m_128347_("ito_string_texture", index);

                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "String particle set to " + NAMES[index] + " (#" + index + ")"), false);
                                    return 1;
                                })
                        )
                )
        );
    }
}
