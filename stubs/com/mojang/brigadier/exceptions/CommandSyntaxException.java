// Stand-in for Brigadier: a command that could not be parsed or run, with its message and position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(CommandExceptionType type, Message message) {
		this(type, message, null, -1);
	}

	public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
		// Drops the type and records no stack trace; Brigadier keeps the type and, by default, the
		// trace.
		super(message.getString(), null, true, false);
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	@Override
	public String getMessage() {
		String text = message.getString();
		if (input == null || cursor < 0)
			return text;
		int cut = Math.min(input.length(), cursor);
		return text + " at position " + cursor + ": " + (cut > 10 ? "..." : "") + input.substring(Math.max(0, cut - 10), cut) + "<--[HERE]";
	}
}
