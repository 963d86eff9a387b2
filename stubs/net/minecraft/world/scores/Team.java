// Stand-in for Minecraft: a scoreboard team.
package net.minecraft.world.scores;

import javax.annotation.Nullable;

public abstract class Team {
	public boolean m_83536_(@Nullable Team other) {
		return this == other;
	}
}
