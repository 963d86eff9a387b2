// Stand-in for Forge: the base of events about a level, and its load/unload events.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

/**
 * Holds no level, unlike Forge's getLevel.
 */
public class LevelEvent extends Event {
	public static class Unload extends LevelEvent {
	}
}
