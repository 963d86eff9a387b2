/*
 * Makes the entity the Jjk class, and isJjk tests for that class. Unlike the other selectors
 * shown, execute checks no game rule before running. It stores JJK_SKILL1 in PlayerSkill1 and
 * syncs it, runs SelectedProcedure, and passes eight empty stacks to the equip call. It then
 * consumes the technique book and finally sets PhysicalAttack and syncs.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SelectedArmorEquipProcedure;
import net.mcreator.minepiece.procedures.SelectedProcedure;
import net.mcreator.umpremake.item.UmpTechniqueBookItem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * 주술사 스킬 선택.
 *
 *  - PlayerSkill1 = 24.0
 *  - 복장 장착 안 함
 */
public class SelectJjkProcedure {

  /**
   * isJjk matches only when PlayerSkill1 is exactly 24.0.
   */
  public static final double JJK_SKILL1 = 24.0;
  /**
   * JJK_SKILL1 × 100, with a range 100 wide up to 2500.
   */
  public static final int JJK_SKILL_MIN = 2400;
  public static final int JJK_SKILL_MAX = 2500;

  public static boolean isJjk(Entity entity) {
    if (entity == null) return false;
    return entity
        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .map(vars -> ((MinepieceModVariables.PlayerVariables) vars).PlayerSkill1 == JJK_SKILL1)
        .orElse(false);
  }

  public static void execute(LevelAccessor world, Entity entity) {
    if (entity == null) return;
    double skill1Value = JJK_SKILL1;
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
        ItemStack.f_41583_, ItemStack.f_41583_);

    UmpTechniqueBookItem.consumeOnSelect(entity);

    entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .ifPresent(vars -> {
          MinepieceModVariables.PlayerVariables c = (MinepieceModVariables.PlayerVariables) vars;
          // Last write of this method, so PhysicalAttack ends true whatever the shared calls
          // before it left there.
          c.PhysicalAttack = true;
          c.syncPlayerVariables(entity);
        });
  }
}
