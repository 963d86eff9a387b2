// Stand-in for Forge: posted on the client for keyboard input.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
	public static class Key extends InputEvent {
		private final int key;
		private final int action;

		/**
		 * Scan code and modifiers are dropped.
		 */
		public Key(int key, int scanCode, int action, int modifiers) {
			this.key = key;
			this.action = action;
		}

		public int getKey() { return key; }

		public int getAction() { return action; }
	}
}
