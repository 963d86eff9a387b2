/*
 * Takes over the technique-switch key for a group of devil fruits by calling
 * CustomKeyChangeDevilFruitSkillProcedure and cancelling the original execute. The checks run in a
 * fixed order. GORO is always redirected, and MERA, GURA, ITO and MOCHI are redirected when their
 * awakening (1 to 4) is active. After that each fruit's game rule is checked, and a disabled rule
 * leaves the original procedure in charge. Eight fruits in the final list are then redirected.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.procedures.CustomKeyChangeDevilFruitSkillProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueDevilFruitProcedure.class, remap = false, priority = 2000)
public class KeyChangeTechniqueDevilFruitMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, Entity entity, ItemStack devilFruit, double cost, double selectNum, CallbackInfo ci) {
		if (entity == null || world == null || devilFruit == null || devilFruit.m_41619_())
			return;
		// Each flag compares the held item against one registered fruit item.
		boolean isIto = devilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get();
		boolean isDoru = devilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get();
		boolean isGoe = devilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get();
		boolean isRaki = devilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_RAKI_RAKI.get();
		boolean isOpe = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get();
		boolean isSoru = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get();
		boolean isZushi = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get();
		boolean isTori = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get();
		boolean isMochi = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get();
		boolean isMera = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get();
		boolean isGura = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get();
		boolean isGoro = devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get();
		// GORO is redirected before any game rule check, so no rule can return it to the original
		// procedure.
		if (isGoro) {
			CustomKeyChangeDevilFruitSkillProcedure.execute(world, entity);
			ci.cancel();
			return;
		}
		// Awakening checks come before the rule checks, so an awakened ITO or MOCHI user is
		// redirected even when that fruit's game rule is off. The number passed to isActive picks
		// the awakening for each fruit.
		if (isMera && AwakeningProgression.isActive(entity, 1)) {
			CustomKeyChangeDevilFruitSkillProcedure.execute(world, entity);
			ci.cancel();
			return;
		}
		if (isGura && AwakeningProgression.isActive(entity, 2)) {
			CustomKeyChangeDevilFruitSkillProcedure.execute(world, entity);
			ci.cancel();
			return;
		}
		if (isIto && AwakeningProgression.isActive(entity, 3)) {
			CustomKeyChangeDevilFruitSkillProcedure.execute(world, entity);
			ci.cancel();
			return;
		}
		if (isMochi && AwakeningProgression.isActive(entity, 4)) {
			CustomKeyChangeDevilFruitSkillProcedure.execute(world, entity);
			ci.cancel();
			return;
		}
		// A disabled rule returns without cancelling, which lets the original execute handle the
		// fruit.
		if (isOpe && !GameRuleHelper.isOpeOpeEnabled(world))
			return;
		if (isSoru && !GameRuleHelper.isSoruEnabled(world))
			return;
		if (isZushi && !GameRuleHelper.isZushiEnabled(world))
			return;
		if (isTori && !GameRuleHelper.isToriEnabled(world))
			return;
		if (isIto && !GameRuleHelper.isItoItoEnabled(world))
			return;
		if (isDoru && !GameRuleHelper.isDoruDoruEnabled(world))
			return;
		if (isGoe && !GameRuleHelper.isGoeGoeEnabled(world))
			return;
		if (isRaki && !GameRuleHelper.isRakiRakiEnabled(world))
			return;
		// MOCHI is checked here but is not in the list below, so with its rule on and no active
		// awakening it still falls through to the original procedure.
		if (isMochi && !GameRuleHelper.isMochiMochiEnabled(world))
			return;
		// ITO with awakening 3 inactive and its rule on passes every check and is redirected here;
		// MERA or GURA without their awakening match nothing and run the original body.
		if (isOpe || isSoru || isZushi || isTori || isIto || isDoru || isGoe || isRaki) {
			CustomKeyChangeDevilFruitSkillProcedure.execute(world, entity);
			ci.cancel();
		}
	}
}
