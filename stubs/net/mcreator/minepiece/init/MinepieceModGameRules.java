// Stand-in for the base mod: its game rule for the players' bounty limit.
package net.mcreator.minepiece.init;

import net.minecraft.world.level.GameRules;

public class MinepieceModGameRules {
	public static final GameRules.Key<GameRules.IntegerValue> MINEPIECE_PLAYER_BOUNTY_LIMIT = GameRules.m_46189_("minepiecePlayerBountyLimit",
			GameRules.Category.PLAYER, GameRules.IntegerValue.m_46312_(50));
}
