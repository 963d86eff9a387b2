/*
 * Makes the entity the Imu class when the Imu game rule allows it, and isImu tests for that class.
 * execute stores IMU_SKILL1 in PlayerSkill1 and syncs it, runs SelectedProcedure, and passes eight
 * empty stacks to the equip call. On the server it makes the player hold the Imu blade. It then
 * consumes the technique book and last sets PhysicalAttack and syncs.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SelectedArmorEquipProcedure;
import net.mcreator.minepiece.procedures.SelectedProcedure;
import net.mcreator.umpremake.item.ImuBladeItem;
import net.mcreator.umpremake.item.UmpTechniqueBookItem;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * 임우 스킬 선택.
 *
 *  - PlayerSkill1 = 21.0
 *  - 장비 없음, 서버에서 imu_blade 지급 + UmpTechniqueBookItem.consumeOnSelect
 */
public class SelectImuProcedure {

  /**
   * Exact match required, since isImu compares PlayerSkill1 to 21.0 with ==.
   */
  public static final double IMU_SKILL1 = 21.0;
  /**
   * IMU_SKILL1 × 100, with a range 100 wide up to 2200.
   */
  public static final int IMU_SKILL_MIN = 2100;
  public static final int IMU_SKILL_MAX = 2200;

  public static boolean isImu(Entity entity) {
    if (entity == null) return false;
    // Returns false for a null entity or a missing capability rather than failing.
    return entity
        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .map(vars -> ((MinepieceModVariables.PlayerVariables) vars).PlayerSkill1 == IMU_SKILL1)
        .orElse(false);
  }

  public static void execute(LevelAccessor world, Entity entity) {
    if (entity == null) return;
    if (!GameRuleHelper.isImuEnabled(world)) return;
    double skill1Value = IMU_SKILL1;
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

    // 서버에서만 플레이어에게 imu_blade 를 쥐어 줌
    if (!world.m_5776_() && entity instanceof Player player) {
      ImuBladeItem.ensureHeld(player);
    }

    UmpTechniqueBookItem.consumeOnSelect(entity);

    entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .ifPresent(vars -> {
          MinepieceModVariables.PlayerVariables c = (MinepieceModVariables.PlayerVariables) vars;
          // Set last, so whatever the earlier selection, equip, blade and book calls leave in
          // PhysicalAttack ends up true.
          c.PhysicalAttack = true;
          c.syncPlayerVariables(entity);
        });
  }
}
