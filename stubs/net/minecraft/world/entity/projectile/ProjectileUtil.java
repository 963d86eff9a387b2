// Stand-in for Minecraft: projectile hit tests.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
	@Nullable
	public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
		double best = Double.MAX_VALUE;
		Entity hitEntity = null;
		Vec3 hitPos = null;
		for (Entity e : level.m_6249_(projectile, box, filter)) {
			Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
			if (clip.isPresent()) {
				double d = from.m_82557_(clip.get());
				if (d < best) {
					best = d;
					hitEntity = e;
					hitPos = clip.get();
				}
			}
		}
		return hitEntity == null ? null : new EntityHitResult(hitEntity, hitPos);
	}
}
