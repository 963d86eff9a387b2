package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.umpremake.procedures.ChargedElThorDestructionProcedure;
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

		// The charged procedure runs the original itself; that inner call goes through unchanged.
		if (ChargedElThorDestructionProcedure.insideChargedCall)
			return;

		CompoundTag data = entity.getPersistentData();
		double mod50 = data.m_128459_("skill") % 50.0;
		if (mod50 == 22.0 && data.m_128459_("chargedElThorLevel") >= 2.0) {
			ChargedElThorDestructionProcedure.execute(world, x, y, z, entity);
			ci.cancel();
			return;
		}

		// A missing key reads as 0, so entities without a bounty scale keep their values.
		double phoenixScale = data.m_128459_("phoenixBountyScale");
		if (phoenixScale <= 1.0 || !PhoenixBountyProcedure.isPhoenixSkill(mod50) || !PhoenixBountyProcedure.isPhoenixUser(entity))
			return;

		// The originals are saved first so the RETURN hook can restore them.
		data.m_128347_("phoenixOriginalBlockRange", data.m_128459_("BlockRange"));
		data.m_128347_("phoenixOriginalBlockDamage", data.m_128459_("BlockDamage"));
		data.m_128347_("BlockRange", data.m_128459_("BlockRange") * phoenixScale);
		data.m_128347_("BlockDamage", data.m_128459_("BlockDamage") * phoenixScale);
	}

	@Inject(method = "execute", at = @At("RETURN"), remap = false)
	private static void umpremake$onReturn(LevelAccessor world, double x, double y, double z, Entity entity,
			CallbackInfo ci) {
		// Only what the HEAD hook saved is put back, and the saved copies are removed.
		if (entity == null || !entity.getPersistentData().m_128441_("phoenixOriginalBlockRange"))
			return;
		CompoundTag data = entity.getPersistentData();
		data.m_128347_("BlockRange", data.m_128459_("phoenixOriginalBlockRange"));
		data.m_128347_("BlockDamage", data.m_128459_("phoenixOriginalBlockDamage"));
		data.m_128473_("phoenixOriginalBlockRange");
		data.m_128473_("phoenixOriginalBlockDamage");
	}
}
