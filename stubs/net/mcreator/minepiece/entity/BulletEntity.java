// Stand-in for the base mod: the bullet projectile, with its shoot helper.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BulletEntity extends AbstractArrow {
	public BulletEntity(EntityType<? extends BulletEntity> type, Level world) {
		super(type, world);
	}

	public static BulletEntity shoot(Level world, LivingEntity entity, RandomSource source, float power, double damage, int knockback) {
		BulletEntity bullet = new BulletEntity(MinepieceModEntities.BULLET.get(), world);
		Vec3 look = entity.m_20154_();
		bullet.m_6034_(entity.m_20185_(), entity.m_20188_() - 0.1, entity.m_20189_());
		bullet.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, power * 2, 0);
		bullet.m_5602_(entity);
		bullet.m_36781_(damage);
		bullet.m_36735_(knockback);
		return bullet;
	}
}
