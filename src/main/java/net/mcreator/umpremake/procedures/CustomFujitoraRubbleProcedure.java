package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.procedures.FujitoraRubbleProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Runs the original Fujitora Rubble procedure, then the black hole pull
 * when the entity has no active black hole.
 */
public class CustomFujitoraRubbleProcedure {
  // True while the original procedure runs from here
  public static boolean insideCombinedCall = false;

  public static void execute(LevelAccessor world, Entity entity) {
    if (entity == null)
      return;

    // Call original Fujitora procedure.
    insideCombinedCall = true;
    // The flag is reset in finally so an exception in the wrapped call cannot leave it stuck at
    // true.
    try {
      FujitoraRubbleProcedure.execute(world, entity);
    } finally {
      insideCombinedCall = false;
    }

    // Keyed by entity id, the same id used to register black holes per player.
    if (!BlackHoleGravityManager.hasActiveBlackHole(entity.m_19879_())) {
      // If no black hole is active, run the gravity pull.
      ZushiBlackHolePullProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
    }
  }
}
