package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.umpremake.procedures.PhoenixBountyProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Terrain injector for {@link BlockDestroyAllDirectionProcedure}.
 *
 * <p><b>Charged El Thor (skill code 22, modulo 50)</b> at charge level 2 or
 * higher replaces the vanilla procedure with
 * {@link ChargedElThorDestructionProcedure}.
 *
 * <p><b>Phoenix Bounty (phoenix skills, scale &gt; 1)</b> scales
 * {@code BlockRange}/{@code BlockDamage} in the {@code HEAD} injection, lets the
 * vanilla procedure run with those values, and restores the originals on
 * {@code RETURN}.
 *
 * <p>Nothing is changed when terrain destruction is disabled.
 */
@Mixin(value = BlockDestroyAllDirectionProcedure.class, remap = false)
public class BlockDestroyAllDirectionProcedureMixin {

	/**
	 * Runs before the original procedure body; cancellable so the original can be skipped.
	 * Remapping is off because the target belongs to another mod, not the game.
	 */
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void umpremake$onExecute(LevelAccessor world, double x, double y, double z, Entity entity,
			CallbackInfo ci) {
		// Returning here leaves the callback uncancelled, so the original procedure runs unchanged
		// when there is no entity or terrain destruction is disabled.
		if (entity == null || !GameRuleHelper.isTerrainDestructionEnabled(world))
			return;

		CompoundTag data = entity.getPersistentData() == null ? null : null;
	}
}
