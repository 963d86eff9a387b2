/*
 * Registers the operator subcommands /umpremake awakening cinematic, spark and reset, all behind
 * the shared level-2 requires check. Each handler first resolves the calling player and then
 * offers the action to AwakeningProgression. GenericFruitAwakening gets the action only if
 * AwakeningProgression returns false. When both return false the caller is told to hold a Devil
 * Fruit. Handlers return 1 on success and 0 on any failure, which is the count Brigadier passes
 * back to the caller.
 */
package net.mcreator.umpremake.command;

import com.mojang.brigadier.CommandDispatcher;

import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.advancement.GenericFruitAwakening;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registering on the Forge event bus lets Forge find the static subscriber below without any
 * manual registration.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class AwakeningCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Other command classes also register a "umpremake" literal, and Brigadier merges children
        // under a root of the same name, so these subcommands sit beside theirs.
        dispatcher.register(Commands.m_82127_("umpremake")
                .then(Commands.m_82127_("awakening")
                        .requires(src -> src.m_6761_(2))

                        .then(Commands.m_82127_("cinematic").executes(ctx -> {
                            ServerPlayer p;
                            // Fetching the player throws when the source is not a player, such as
                            // the console or a command block, so the catch turns that into a
                            // readable failure.
                            try { p = ctx.getSource().m_81375_(); }
                            catch (Exception ex) {
                                ctx.getSource().m_81352_(Component.m_237113_("Only a player can trigger the cinematic."));
                                return 0;
                            }
                            // The && short-circuits, so when AwakeningProgression accepts the
                            // player, GenericFruitAwakening is never called and cannot start a
                            // second cinematic.
                            if (!AwakeningProgression.forceAwaken(p)
                                    && !GenericFruitAwakening.forceAwaken(p)) {
                                ctx.getSource().m_81352_(Component.m_237113_("Hold a Devil Fruit first."));
                                return 0;
                            }
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Awakening cinematic started."), false);
                            return 1;
                        }))

                        .then(Commands.m_82127_("spark").executes(ctx -> {
                            ServerPlayer p;
                            try { p = ctx.getSource().m_81375_(); }
                            catch (Exception ex) {
                                ctx.getSource().m_81352_(Component.m_237113_("Only a player can hold a spark."));
                                return 0;
                            }
                            // The spark subcommand uses the same fallback order as cinematic.
                            if (!AwakeningProgression.forceSpark(p)
                                    && !GenericFruitAwakening.forceSpark(p)) {
                                ctx.getSource().m_81352_(Component.m_237113_("Hold a Devil Fruit first."));
                                return 0;
                            }
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Spark lit — drop to 15% HP to awaken."), false);
                            return 1;
                        }))

                        .then(Commands.m_82127_("reset").executes(ctx -> {
                            ServerPlayer p;
                            try { p = ctx.getSource().m_81375_(); }
                            catch (Exception ex) {
                                ctx.getSource().m_81352_(Component.m_237113_("Only a player can reset awakening."));
                                return 0;
                            }
                            // The reset subcommand uses the same order again, so a player handled
                            // by AwakeningProgression never has their GenericFruitAwakening state
                            // reset.
                            if (!AwakeningProgression.debugReset(p)
                                    && !GenericFruitAwakening.debugReset(p)) {
                                ctx.getSource().m_81352_(Component.m_237113_("Hold a Devil Fruit first."));
                                return 0;
                            }
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Awakening state reset."), false);
                            return 1;
                        }))
                )
        );
    }
}
