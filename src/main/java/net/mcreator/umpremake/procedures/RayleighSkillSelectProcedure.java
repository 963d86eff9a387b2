/*
 * Cycles the player's selected Rayleigh technique slot and passes the chosen technique to
 * TechniqueDecideProcedure. execute reads PlayerSelectNumber from the shared player-variables
 * capability and steps it by one, going backward while sneaking. It then walks slots, wrapping
 * within 0 to 20, until one yields a name, and writes the slot back and syncs it. Slot 1 is the
 * plain attack and slots 2, 3, 5, 6 and 7 are techniques with fixed costs. Slots 3, 6 and 7 also
 * need a grade advancement, which hasAdvancement checks.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class RayleighSkillSelectProcedure {

  public static final int BASIC_ATTACK = 1;
  public static final int ASSAULT = 2;
  public static final int PROJECTILE = 3;
  public static final int DECREE = 5;
  public static final int DRAGON = 6;
  public static final int SEVERANCE = 7;

  /**
   * Caps the search at 20 steps and is also the top slot index for wrapping, so slots run from 0
   * to 20.
   */
  private static final int LAP = 20;

  public static void execute(LevelAccessor world, Entity entity) {
    if (entity == null) return;
    if (!GameRuleHelper.isRayleighEnabled(world)) return;

    MinepieceModVariables.PlayerVariables playerVars = entity
        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .orElse(new MinepieceModVariables.PlayerVariables());
    double selectNumber = playerVars.PlayerSelectNumber;
    if (!playerVars.noChangeTechnique) {
      // Shift 누를 시 이전 슬롯, 아니면 다음 슬롯
      double i = entity.m_6047_() ? selectNumber - 1 : selectNumber + 1;
      selectNumber = i;
    }
    String name = "-----"; // name 최종값
    double cost = 0; // cost 최종값
    boolean passive = false; // 패시브 여부
    boolean physical = false; // 물리 공격 여부

    // Worked case: stored slot 2, not sneaking, no grade_100_m. The search starts at 3, which
    // breaks out empty, moves to the empty slot 4, then stops at 5 with the decree at cost 200.
    for (int lap = 0; lap < LAP; lap++) {
      // 이름이 -----(빈 슬롯)이면 다음 슬롯으로 반복
      physical = false;
      cost = 0;
      name = "-----";
      switch ((int) selectNumber) {
        case ASSAULT -> {
          name = translatable("minepiece.technique.shanks7");
          cost = 200;
        }
        case PROJECTILE -> {
          if (!hasAdvancement(entity, "grade_100_m")) break;
          name = translatable("minepiece.technique.projectile_slash1");
          cost = 100;
        }
        case DECREE -> {
          name = translatable("umpremake.technique.rayleigh_decree");
          cost = 200;
        }
        case DRAGON -> {
          if (!hasAdvancement(entity, "grade_100_m")) break;
          name = translatable("umpremake.technique.rayleigh_dragon");
          cost = 350;
        }
        case SEVERANCE -> {
          if (!hasAdvancement(entity, "grade_300_m")) break;
          name = translatable("umpremake.technique.rayleigh_severance");
          cost = 600;
        }
      }
      // Only slot 1 passes this range check, and its attack key is built from slot+1, so slot 1
      // reads the key ending in attack2.
      if (name.equals("-----") && selectNumber >= BASIC_ATTACK && selectNumber <= BASIC_ATTACK) {
        name = translatable("minepiece.technique.attack" + Math.round(selectNumber + 1));
        physical = true;
        cost = 0;
      }
      if (!name.equals("-----")) break;

      // 빈 슬롯 진입 시 : 다음 슬롯으로 이동
      double i = entity.m_6047_() ? selectNumber - 1 : selectNumber + 1;
      selectNumber = i;
      // 선택 슬롯 시작·끝 순환
      selectNumber = selectNumber < 0 ? LAP : selectNumber > LAP ? 0 : selectNumber;
    }
    playerVars.PlayerSelectNumber = selectNumber;
    playerVars.syncPlayerVariables(entity);
    physical = true;
    TechniqueDecideProcedure.execute(entity, passive, physical, cost, selectNumber, name);
  }

  private static String translatable(String key) {
    return Component.m_237115_(key).getString();
  }

  /**
   * Returns true for a player whose first ability flag is set and for any entity that is not a
   * ServerPlayer. Otherwise the minepiece advancement must exist on the server and be fully done.
   */
  private static boolean hasAdvancement(Entity entity, String gradeId) {
    if (entity instanceof Player p && p.m_150110_().f_35937_) return true;
    if (entity instanceof ServerPlayer sp) {
      Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation("minepiece", gradeId));
      return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
    }
    return true;
  }
}
