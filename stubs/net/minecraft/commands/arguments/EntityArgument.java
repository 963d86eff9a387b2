// Stand-in for Minecraft: the entity/player command argument, parsed into an EntitySelector.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
	private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(Component.m_237113_("No entity was found"));
	private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(Component.m_237113_("Only one entity is allowed, but the provided selector allows more than one"));
	private static final SimpleCommandExceptionType ONLY_PLAYERS = new SimpleCommandExceptionType(Component.m_237113_("Only players may be affected by this command, but the provided selector includes entities"));
	private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.m_237113_("Unknown selector type"));
	private static final SimpleCommandExceptionType UNTERMINATED = new SimpleCommandExceptionType(Component.m_237113_("Expected end of options"));
	private final boolean single;
	private final boolean playersOnly;

	private EntityArgument(boolean single, boolean playersOnly) {
		this.single = single;
		this.playersOnly = playersOnly;
	}

	public static EntityArgument m_91460_() {
		return new EntityArgument(false, false);
	}

	public static EntityArgument m_91466_() {
		return new EntityArgument(true, true);
	}

	public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		Collection<? extends Entity> entities = context.getArgument(name, EntitySelector.class).m_121160_(context.getSource());
		if (entities.isEmpty()) {
			throw NO_ENTITY.create();
		}
		return entities;
	}

	public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
	}

	@Override
	public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
		EntitySelector selector;
		if (reader.canRead() && reader.peek() == '@') {
			reader.skip();
			if (!reader.canRead() || "spaer".indexOf(reader.peek()) < 0) {
				throw UNKNOWN.create();
			}
			char kind = reader.peek();
			reader.skip();
			Map<String, String> options = new LinkedHashMap<>();
			if (reader.canRead() && reader.peek() == '[') {
				reader.skip();
				while (reader.canRead() && reader.peek() != ']') {
					// Option names go unchecked here and each value is raw text up to the next
					// comma or bracket, while Minecraft rejects unknown options, reads quoted and
					// braced values, and checks each value's type while parsing.
					String key = readUntil(reader, "=").trim();
					reader.skip();
					options.put(key, readUntil(reader, ",]").trim());
					if (reader.canRead() && reader.peek() == ',') {
						reader.skip();
					}
				}
				if (!reader.canRead()) {
					throw UNTERMINATED.create();
				}
				reader.skip();
			}
			selector = new EntitySelector(kind, null, options);
		} else {
			selector = new EntitySelector((char) 0, reader.readUnquotedString(), Map.of());
		}
		if (single && !selector.m_121138_()) {
			throw TOO_MANY.create();
		}
		// @s with a non-player type option fails here, while Minecraft always lets a self selector
		// pass this check.
		if (playersOnly && !selector.m_121162_()) {
			throw ONLY_PLAYERS.create();
		}
		return selector;
	}

	private static String readUntil(StringReader reader, String stops) throws CommandSyntaxException {
		StringBuilder sb = new StringBuilder();
		while (reader.canRead() && stops.indexOf(reader.peek()) < 0) {
			sb.append(reader.peek());
			reader.skip();
		}
		if (!reader.canRead()) {
			throw UNTERMINATED.create();
		}
		return sb.toString();
	}
}
