// Stand-in for Minecraft: the chat colours and styles ("§" codes).
package net.minecraft;

public enum ChatFormatting {
	/**
	 * Only ten formats here; Minecraft also has RESET, more colours and more styles.
	 */
	DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), AQUA('b'), RED('c'), YELLOW('e'), BOLD('l'),
	ITALIC('o');

	private final String code;

	ChatFormatting(char code) {
		this.code = "\u00a7" + code;
	}

	@Override
	public String toString() {
		return code;
	}
}
