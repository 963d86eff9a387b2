// Stand-in for Forge: Forge's play messages; an entity's client factory receives the spawn message.
package net.minecraftforge.network;

public class PlayMessages {
	/**
	 * Empty here; Forge's message carries the spawn data.
	 */
	public static class SpawnEntity {
	}
}
