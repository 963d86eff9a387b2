// Stand-in for the base mod: Mihawk's first slash skill, firing a black slash.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SkillMihawk1Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel level))
			return;
		ProjectileSlashEntity slash = MinepieceModEntities.PROJECTILE_SLASH.get().m_20615_(level);
		slash.m_7678_(x, entity.m_20188_() - 0.5, z, entity.m_146908_(), entity.m_146909_());
		slash.m_20256_(entity.m_20154_().m_82490_(2));
		slash.setTexture("slash_black");
		SetSummonedEntityProcedure.execute(entity, slash);
		level.m_7967_(slash);
	}
}
