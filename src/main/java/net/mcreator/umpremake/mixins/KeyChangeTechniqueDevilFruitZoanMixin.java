/*
 * Replaces the Zoan key-change procedure for the NIKA fruit while the gear-four game rule is on.
 * It picks one of three skill-select procedures from the amplifier of the entity's GEAR effect and
 * cancels the original. Other fruits, non-living entities and a disabled rule fall through to the
 * original.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.procedures.Gear5SkillSelectProcedure;
import net.mcreator.umpremake.procedures.GearFourCustomSkillSelectProcedure;
import net.mcreator.umpremake.procedures.GomuGearTwoSelectProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueDevilFruitZoanProcedure.class, remap = false, priority = 1000)
public class KeyChangeTechniqueDevilFruitZoanMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, Entity entity, ItemStack p_devilFruit, double p_selectNum, double p_skill, CallbackInfo ci) {
		if (entity == null)
			return;
		if (!GameRuleHelper.isGearFourEnabled(world))
			return;
		if (p_devilFruit.m_41720_() != umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get())
			return;
		if (entity instanceof LivingEntity living) {
			MobEffect gear = MinepieceModMobEffects.GEAR.get();
			MobEffectInstance gearInst = living.m_21124_(gear);
			// A missing GEAR effect maps to -1, so it takes the lowest branch together with
			// amplifiers 0 to 2.
			int amp = (gearInst == null) ? -1 : gearInst.m_19564_();
			// Thresholds are checked from the highest down: amplifier 12 goes to Gear5, 5 goes to
			// the gear-four select, and 2 or no effect goes to the gear-two select.
			if (amp >= 10) {
				Gear5SkillSelectProcedure.execute(world, entity, p_devilFruit, p_selectNum, p_skill);
			} else if (amp >= 3) {
				GearFourCustomSkillSelectProcedure.execute(world, entity, p_devilFruit, p_selectNum, p_skill);
			} else {
				GomuGearTwoSelectProcedure.execute(world, entity, p_devilFruit, p_selectNum, p_skill);
			}
			// Cancellation happens only in the LivingEntity branch; for a non-living entity the
			// original Zoan procedure still runs.
			ci.cancel();
			return;
		}
	}
}
