// Stand-in for the base mod: the devil fruit of a player or character.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.MarcoEntity;
import net.mcreator.minepiece.entity.TrafalgarDWaterLawGrandLineEntity;
import net.mcreator.minepiece.entity.TrafalgarDWaterLawSevenWarlordsoftheSeaEntity;
import net.mcreator.minepiece.entity.TrafalgarDWaterLawWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ReturnCharactorDevilFrutiProcedure {
	public static ItemStack execute(Entity entity) {
		if (entity instanceof Player)
			return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables()).PlayerDevilFruit;
		if (entity instanceof LuffyWanoCountryEntity || entity instanceof Luffy2YearsLaterEntity)
			return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get());
		if (entity instanceof EnelEntity)
			return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get());
		if (entity instanceof MarcoEntity)
			return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get());
		if (entity instanceof KaidouEntity)
			return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get());
		if (entity instanceof CharlotteKatakuriEntity)
			return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get());
		if (entity instanceof TrafalgarDWaterLawGrandLineEntity || entity instanceof TrafalgarDWaterLawSevenWarlordsoftheSeaEntity
				|| entity instanceof TrafalgarDWaterLawWanoCountryEntity)
			return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get());
		return ItemStack.f_41583_;
	}
}
