/*
 * Resets a guarding string-fruit user's skill after the guard procedure has finished: if the
 * defender's persistent "skill" value is 51, it is set to 30 and "cnt1" is set to 0. isItoDefender
 * decides who counts as such a user, first from the player capability's devil fruit item and then
 * from StringFruitHelper as a fallback. Exceptions thrown inside the hook are swallowed.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.JustGuardProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JustGuardProcedure.class, remap = false)
public class JustGuardItoMixin {
	/**
	 * At RETURN the hook runs after execute's own body, so the values written here replace
	 * whatever the original procedure left in "skill" and "cnt1".
	 */
	@Inject(method = "execute", at = @At("RETURN"), remap = false)
	private static void umpremake$itoCounter(LevelAccessor world, Entity entity, Entity guard_entity, CallbackInfo ci) {
		if (world == null || guard_entity == null)
			return;
		// Nothing is written when world.m_5776_() returns true.
		if (world.m_5776_())
			return;
		try {
			if (!isItoDefender(guard_entity))
				return;
			// Only the exact value 51 triggers the change; 51 becomes 30, while 50 or 52 leave the
			// data as it is.
			if (guard_entity.getPersistentData().m_128459_("skill") != 51)
				return;
			guard_entity.getPersistentData().m_128347_("skill", 30);
			guard_entity.getPersistentData().m_128347_("cnt1", 0);
		} catch (Exception ignored) {
		}
	}

	/**
	 * True for a player whose PlayerDevilFruit is the ITO_ITO item; otherwise the answer comes
	 * from StringFruitHelper, and an exception there yields false.
	 */
	private static boolean isItoDefender(Entity defender) {
		try {
			if (defender instanceof Player _player) {
				// A missing capability falls back to a new default PlayerVariables instead of
				// failing the lookup.
				MinepieceModVariables.PlayerVariables vars = _player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null)
						.orElse(new MinepieceModVariables.PlayerVariables());
				ItemStack fruit = vars.PlayerDevilFruit;
				if (fruit != null && !fruit.m_41619_() && fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get())
					return true;
			}
		} catch (Exception ignored) {
		}
		// Reached for non-players, for players holding another fruit, and when the capability
		// lookup threw.
		try {
			return StringFruitHelper.isStringFruitUser(defender);
		} catch (Exception ignored) {
			return false;
		}
	}
}
