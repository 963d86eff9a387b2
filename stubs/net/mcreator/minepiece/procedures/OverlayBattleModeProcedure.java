// Stand-in for the base mod: whether the battle-mode overlay is shown.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class OverlayBattleModeProcedure {
	public static boolean execute(Entity entity) {
		return entity.getPersistentData().m_128471_("battle_mode");
	}
}
