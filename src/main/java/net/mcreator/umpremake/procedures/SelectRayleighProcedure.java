/*
 * Makes the entity the Rayleigh class when the Rayleigh game rule allows it, and isRayleigh tests
 * for that class. execute stores RAYLEIGH_SKILL1 in PlayerSkill1 and syncs it, then runs
 * SelectedProcedure. It equips four Rayleigh clothing pieces and a saber, consumes the technique
 * book, and finally sets PhysicalAttack and syncs. The skill value 23.0 is also the slot set that
 * RayleighSkillSelectProcedure cycles through under the same game rule.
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
 * 레일리 스킬 선택.
 *
 * 복장:
 *  - CLOTHES_RAYLEIGH_CHESTPLATE
 *  - CLOTHES_RAYLEIGH_OLD_BOOTS
 *  - CLOTHES_RAYLEIGH_HELMET
 *  - CLOTHES_RAYLEIGH_LEGGINGS
 *
 * 무기: SABER
 */
public class SelectRayleighProcedure {

  /**
   * isRayleigh compares with ==, so only exactly 23.0 counts.
   */
  public static final double RAYLEIGH_SKILL1 = 23.0;
  /**
   * RAYLEIGH_SKILL1 × 100, with a range 100 wide up to 2400.
   */
  public static final int RAYLEIGH_SKILL_MIN = 2300;
  public static final int RAYLEIGH_SKILL_MAX = 2400;

  public static boolean isRayleigh(Entity entity) {
    if (entity == null) return false;
    return entity
        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .map(vars -> ((MinepieceModVariables.PlayerVariables) vars).PlayerSkill1 == RAYLEIGH_SKILL1)
        .orElse(false);
  }

  public static void execute(LevelAccessor world, Entity entity) {
    if (entity == null) return;
    if (!GameRuleHelper.isRayleighEnabled(world)) return;
    double skill1Value = RAYLEIGH_SKILL1;
    entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .ifPresent(vars -> {
          MinepieceModVariables.PlayerVariables c = (MinepieceModVariables.PlayerVariables) vars;
          c.PlayerSkill1 = skill1Value;
          c.syncPlayerVariables(entity);
        });
    SelectedProcedure.execute(world, entity);

    // Eight stacks in a fixed argument order: four clothing pieces, two empty, the saber in
    // seventh place and an empty eighth. Moving a stack to another position changes where the
    // equip call puts it.
    SelectedArmorEquipProcedure.execute(entity,
        new ItemStack(MinepieceModItems.CLOTHES_RAYLEIGH_CHESTPLATE.get()),
        new ItemStack(MinepieceModItems.CLOTHES_RAYLEIGH_OLD_BOOTS.get()),
        new ItemStack(MinepieceModItems.CLOTHES_RAYLEIGH_HELMET.get()),
        new ItemStack(MinepieceModItems.CLOTHES_RAYLEIGH_LEGGINGS.get()),
        ItemStack.f_41583_,
        ItemStack.f_41583_,
        new ItemStack(MinepieceModItems.SABER.get()),
        ItemStack.f_41583_);

    UmpTechniqueBookItem.consumeOnSelect(entity);

    entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .ifPresent(vars -> {
          MinepieceModVariables.PlayerVariables c = (MinepieceModVariables.PlayerVariables) vars;
          // Set after every other call so the class always ends with PhysicalAttack true.
          c.PhysicalAttack = true;
          c.syncPlayerVariables(entity);
        });
  }
}
