/*
 * Reports whether an entity's player-variables capability has PlayerSkill1 exactly equal to 18.0.
 */
package net.mcreator.umpremake.util;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public final class CharacterChecks {
	public static final double SANJI_SKILL1 = 18.0;

	private CharacterChecks() {
	}

	/**
	 * Returns false for null, for a missing capability, and for anything thrown during the lookup,
	 * Errors included.
	 */
	public static boolean isSanji(Entity entity) {
		if (entity == null)
			return false;
		try {
			return entity
					.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(value -> ((MinepieceModVariables.PlayerVariables) value).PlayerSkill1 == SANJI_SKILL1)
					.orElse(false);
		} catch (Throwable t) {
			return false;
		}
	}
}
