package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Charged El Thor's terrain destruction: runs the original block destruction
 * with BlockRange and BlockDamage widened by chargedElThorRangeScale, then puts
 * the originals back.
 */
public class ChargedElThorDestructionProcedure {
  // True while the original procedure runs from here
  public static boolean insideChargedCall = false;

  public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    if (entity == null)
      return;

    CompoundTag data = entity.getPersistentData();
    double range = data.m_128459_("BlockRange");
    double damage = data.m_128459_("BlockDamage");
    // Example: level 2 (scale 2.0) turns BlockRange 4 into 8.
    double scale = data.m_128459_("chargedElThorRangeScale");
    data.m_128347_("BlockRange", range * scale);
    data.m_128347_("BlockDamage", damage * scale);
    // The flag and the doubled values last only for this one call.
    insideChargedCall = true;
    try {
      BlockDestroyAllDirectionProcedure.execute(world, x, y, z, entity);
    } finally {
      insideChargedCall = false;
      data.m_128347_("BlockRange", range);
      data.m_128347_("BlockDamage", damage);
    }
  }
}
