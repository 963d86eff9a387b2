/*
 * Sends the NIKA fruit's technique switch from KeyChangeTechniqueDevilFruitProcedure to the Zoan
 * key-change procedure when the gear-four game rule is on, and skips the original body. Other
 * fruits, a disabled rule, or a null or m_41619_ stack fall through unchanged.
 * KeyChangeTechniqueDevilFruitMixin hooks the same method; there the two double parameters are
 * named cost and selectNum, and here the same two positions are named selectNum and skill.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueDevilFruitProcedure.class, remap = false, priority = 1000)
public class KeyChangeTechniqueDevilFruitGomuMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, Entity entity, ItemStack devilFruit, double selectNum, double skill, CallbackInfo ci) {
		if (entity == null || devilFruit == null || devilFruit.m_41619_())
			return;
		if (!GameRuleHelper.isGearFourEnabled(world))
			return;
		if (devilFruit.m_41720_() != umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get())
			return;
		// The Zoan procedure's own HEAD hook, KeyChangeTechniqueDevilFruitZoanMixin, then sees
		// NIKA and chooses a skill-select procedure by gear level.
		KeyChangeTechniqueDevilFruitZoanProcedure.execute(world, entity, devilFruit, selectNum, skill);
		// Cancelling after the replacement call keeps the original execute body from also running.
		ci.cancel();
	}
}
