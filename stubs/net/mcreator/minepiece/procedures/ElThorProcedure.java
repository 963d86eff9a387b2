// Stand-in for the base mod: the El Thor skill, counting its ticks in cnt1 until it ends.
package net.mcreator.minepiece.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ElThorProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CompoundTag data = entity.getPersistentData();
		data.m_128347_("cnt1", data.m_128459_("cnt1") + 1);
		if (data.m_128459_("cnt1") > 40) {
			data.m_128347_("skill", 0);
			data.m_128347_("cnt1", 0);
		}
	}
}
