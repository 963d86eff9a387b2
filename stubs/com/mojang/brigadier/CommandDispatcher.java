// Stand-in for Brigadier: the command tree, parsing a typed line along it and running the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new LinkedHashMap<>();
		CommandNode<S> node = walk(root, reader, source, arguments);
		if (node.getCommand() == null)
			throw new SimpleCommandExceptionType(new LiteralMessage("Unknown command")).createWithContext(reader);
		return node.getCommand().run(new CommandContext<>(source, input, arguments));
	}

	private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
		if (!reader.canRead())
			return node;
		int start = reader.getCursor();
		CommandSyntaxException error = null;
		for (CommandNode<S> child : node.getRelevantNodes(reader)) {
			if (!child.canUse(source))
				continue;
			Map<String, Object> parsed = new LinkedHashMap<>(arguments);
			try {
				child.parse(reader, parsed);
				if (reader.canRead()) {
					if (reader.peek() != ' ')
						throw new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data")).createWithContext(reader);
					reader.skip();
				}
				// The first child whose branch parses to the end wins here, while Brigadier parses
				// all relevant children and keeps the best result.
				CommandNode<S> end = walk(child, reader, source, parsed);
				arguments.putAll(parsed);
				return end;
			} catch (CommandSyntaxException e) {
				if (error == null)
					error = e;
				reader.setCursor(start);
			}
		}
		if (error != null)
			throw error;
		throw new SimpleCommandExceptionType(new LiteralMessage(node == root ? "Unknown command" : "Incorrect argument for command")).createWithContext(reader);
	}
}
