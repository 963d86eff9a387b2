// Stand-in for Forge: the order in which listeners of one event run.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
	/**
	 * No LOW, unlike Forge's five priorities.
	 */
	HIGHEST, HIGH, NORMAL, LOWEST
}
