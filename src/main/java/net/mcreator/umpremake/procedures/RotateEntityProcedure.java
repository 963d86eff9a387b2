package net.mcreator.umpremake.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * 엔티티 시선 회전 — yaw/pitch 를 (x, y, z) 방향으로 가리키게 설정.
 *
 * 현재 회전과 이전 틱 회전(yRotO/xRotO)을 함께 설정해 보간 없이 바로 적용.
 */
public class RotateEntityProcedure {

	/**
	 * Aims the entity from its eye height, so the pitch is measured from the eyes rather than the
	 * feet.
	 */
	public static void execute(double x, double y, double z, Entity entity) {
		if (entity == null) return;
		Vec3 targetPos = new Vec3(x, y, z);
		Vec3 entityPos = entity.m_20182_();

		double dx = targetPos.f_82479_ - entityPos.f_82479_;
		double dz = targetPos.f_82481_ - entityPos.f_82481_;
		double dy = targetPos.f_82480_ - (entityPos.f_82480_ + entity.m_20192_());

		// yaw: 수평 방향 각도 (-90 = +Z 정면 보정)
		double yaw = Math.toDegrees(Math.atan2(dz, dx)) - 90;

		// pitch: 수직 방향 각도
		double distanceXZ = Math.sqrt(dx * dx + dz * dz);
		// The sign is flipped because a negative pitch means looking up.
		double pitch = -Math.toDegrees(Math.atan2(dy, distanceXZ));

		entity.m_146922_((float) yaw);
		entity.m_146926_((float) pitch);
		// Setting the previous-tick angles as well keeps the turn from being interpolated over a
		// tick.
		entity.f_19859_ = (float) yaw;
		entity.f_19860_ = (float) pitch;
	}
}
