/*
 * Makes the entity the Gaban class when the Gaban game rule allows it, and isGaban tests for that
 * class. execute stores GABAN_SKILL1 in PlayerSkill1 and syncs it, runs the shared
 * SelectedProcedure, and equips empty stacks plus two big axes. It then consumes the technique
 * book and finally sets PhysicalAttack and syncs again. If the capability is absent, both variable
 * writes are skipped but the other calls still run.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SelectedArmorEquipProcedure;
import net.mcreator.minepiece.procedures.SelectedProcedure;
import net.mcreator.umpremake.item.UmpTechniqueBookItem;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * 갑판 스킬 선택.
 *
 *  - PlayerSkill1 = 22.0
 *  - 방어구 없음, big_axe 두 개 장착
 */
public class SelectGabanProcedure {

  /**
   * Compared with == in isGaban, so the stored value must be exactly 22.0.
   */
  public static final double GABAN_SKILL1 = 22.0;
  /**
   * Equals GABAN_SKILL1 × 100, and the range extends 100 above it to 2300.
   */
  public static final int GABAN_SKILL_MIN = 2200;
  public static final int GABAN_SKILL_MAX = 2300;

  public static boolean isGaban(Entity entity) {
    if (entity == null) return false;
    return entity
        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .map(vars -> ((MinepieceModVariables.PlayerVariables) vars).PlayerSkill1 == GABAN_SKILL1)
        .orElse(false);
  }

  public static void execute(LevelAccessor world, Entity entity) {
    if (entity == null) return;
    if (!GameRuleHelper.isGabanEnabled(world)) return;
    double skill1Value = GABAN_SKILL1;
    entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .ifPresent(vars -> {
          MinepieceModVariables.PlayerVariables c = (MinepieceModVariables.PlayerVariables) vars;
          c.PlayerSkill1 = skill1Value;
          c.syncPlayerVariables(entity);
        });
    SelectedProcedure.execute(world, entity);

    SelectedArmorEquipProcedure.execute(entity,
        ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
        ItemStack.f_41583_, ItemStack.f_41583_,
        new ItemStack(MinepieceModItems.BIG_AXE.get()),
        new ItemStack(MinepieceModItems.BIG_AXE.get()));

    UmpTechniqueBookItem.consumeOnSelect(entity);

    entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .ifPresent(vars -> {
          MinepieceModVariables.PlayerVariables c = (MinepieceModVariables.PlayerVariables) vars;
          // Written after the shared selection, equip and book calls, so any PhysicalAttack value
          // those calls leave is overwritten with true.
          c.PhysicalAttack = true;
          c.syncPlayerVariables(entity);
        });
  }
}
