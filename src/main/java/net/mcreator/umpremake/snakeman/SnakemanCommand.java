/*
 * Builds a /snakepunch command tree with one subcommand per arm mode, then runs
 * SnakemanArmEntity.fire for the command source's player. The lowercase mode name on its own fires
 * the right arm, and adding right or left picks the side. Any failure becomes a player-only error
 * message.
 */
package net.mcreator.umpremake.snakeman;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /snakepunch <mode> [right|left] — fires a Snakeman arm from the executing player.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class SnakemanCommand {
    private SnakemanCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.m_82127_("snakepunch").requires(s -> s.m_6761_(2));
        // Each Mode value adds a literal from its lowercased name, so KING_COBRA becomes
        // king_cobra and new modes show up without editing this method.
        for (SnakemanArmEntity.Mode m : SnakemanArmEntity.Mode.values()) {
            root.then(Commands.m_82127_(m.name().toLowerCase())
                    .executes(c -> run(c, m, true))
                    .then(Commands.m_82127_("right").executes(c -> run(c, m, true)))
                    .then(Commands.m_82127_("left").executes(c -> run(c, m, false))));
        }
        d.register(root);
    }

    private static int run(CommandContext<CommandSourceStack> c, SnakemanArmEntity.Mode m, boolean right) {
        try {
            ServerPlayer p = c.getSource().m_81375_();
            SnakemanArmEntity.fire(p, m, right);
            return 1;
        } catch (Exception ex) {
            // Any exception lands here, whether from getting the player or from fire itself, so a
            // firing error also shows this message and returns 0.
            c.getSource().m_81352_(Component.m_237113_("Only a player can use this."));
            return 0;
        }
    }
}
