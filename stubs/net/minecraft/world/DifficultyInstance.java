// Stand-in for Minecraft: the local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
	/**
	 * Ignores every argument; Minecraft derives an effective difficulty from them.
	 */
	public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
	}
}
