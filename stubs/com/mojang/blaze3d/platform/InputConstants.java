// Stand-in for Minecraft: input kinds and keys.
package com.mojang.blaze3d.platform;

public class InputConstants {
	/**
	 * Ignores scanCode, unlike Minecraft, which uses it when the key is -1.
	 */
	public static Key m_84827_(int key, int scanCode) {
		return Type.KEYSYM.m_84895_(key);
	}

	public enum Type {
		KEYSYM, MOUSE;

		public Key m_84895_(int value) {
			return new Key(this, value);
		}
	}

	public static final class Key {
		private final Type type;
		private final int value;

		Key(Type type, int value) {
			this.type = type;
			this.value = value;
		}

		public int m_84873_() {
			return value;
		}

		public boolean equals(Object o) {
			return o instanceof Key k && k.type == type && k.value == value;
		}

		public int hashCode() {
			return type.hashCode() * 31 + value;
		}
	}
}
