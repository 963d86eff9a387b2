// Stand-in for Minecraft: the /gamerule command, querying and setting each registered game rule.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
	public static void m_137744_(CommandDispatcher<CommandSourceStack> dispatcher) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2));
		GameRules.m_46164_(new GameRules.GameRuleTypeVisitor() {
			@Override
			public <T extends GameRules.Value<T>> void m_6889_(GameRules.Key<T> key, GameRules.Type<T> type) {
				root.then(Commands.m_82127_(key.m_46328_()).executes(c -> {
					String v = c.getSource().m_81377_().m_129900_().m_46170_(key).m_5831_();
					c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is currently set to: " + v), false);
					return 1;
				}).then(Commands.m_82129_("value", StringArgumentType.word()).executes(c -> {
					GameRules.Value<T> rule = c.getSource().m_81377_().m_129900_().m_46170_(key);
					rule.m_7377_(StringArgumentType.getString(c, "value"));
					c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is now set to: " + rule.m_5831_()), true);
					return 1;
				})));
			}
		});
		dispatcher.register(root);
	}
}
