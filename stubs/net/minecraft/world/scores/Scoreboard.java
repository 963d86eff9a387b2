// Stand-in for Minecraft: the scoreboard (no teams are ever created here).
package net.minecraft.world.scores;

import javax.annotation.Nullable;

public class Scoreboard {
	@Nullable
	public PlayerTeam m_83489_(String name) {
		// Always null; Minecraft looks the name up.
		return null;
	}
}
