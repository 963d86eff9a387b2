// Stand-in for Minecraft: a named team on the scoreboard.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
}
