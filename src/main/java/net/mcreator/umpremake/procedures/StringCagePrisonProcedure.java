package net.mcreator.umpremake.procedures;

import net.mcreator.umpremake.entity.StringCagePrisonEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Prisón de Hojas
 * - Detecta objetivo mirado (mismo ángulo que StringCageProcedure)
 * - Si no hay objetivo: punto a 15 bloques al frente
 * - Spawnea StringCagePrisonEntity centrado ahí
 */
public class StringCagePrisonProcedure {

	/**
	 * Does nothing on a client level or for a non-living caster, so only server-side living users
	 * spawn a prison.
	 */
	public static void execute(LevelAccessor world, Entity entity, boolean shiftMode) {
		if (entity == null)
			return;

		if (world instanceof ServerLevel) {
		} else {
			return;
		}

		ServerLevel serverLevel = (ServerLevel) world;

		if (!(entity instanceof LivingEntity user))
			return;

		// Calcula el centro: objetivo mirado o punto adelante
		Vec3 center = findCenter(serverLevel, user);

		StringCagePrisonEntity.spawn(serverLevel, center, user, shiftMode);
	}

	// Busca la entidad mirada, igual que StringCageProcedure. Sin objetivo: punto 15 bloques al frente
	private static Vec3 findCenter(ServerLevel level, LivingEntity user) {
		// Intenta encontrar entidad mirada (rango 40 bloques, mismo que StringCage)
		net.minecraft.world.entity.LivingEntity target = findLookTarget(level, user, 40.0);
		// Centers on the target's mid-height; without one, the point 15 blocks ahead of the user's
		// mid-body is used.
		if (target != null)
			return target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);

		// Punto a 15 bloques de distancia en la dirección de mira, a media altura del cuerpo
		Vec3 look = user.m_20154_();
		return user.m_20182_().m_82520_(0, user.m_20206_() * 0.5, 0).m_82549_(look.m_82490_(15.0));
	}

	/**
	 * Picks the nearest living, non-friendly entity within a cone of about 30 degrees (dot > 0.86)
	 * of the look direction, inside a box grown by range on every side.
	 */
	private static net.minecraft.world.entity.LivingEntity findLookTarget(ServerLevel level, LivingEntity user, double range) {
		Vec3 eyePos = user.m_146892_();
		Vec3 lookVec = user.m_20154_();
		var box = user.m_20191_().m_82400_(range);
		var list = level.m_6443_(net.minecraft.world.entity.LivingEntity.class, box,
				e -> e != user && e.m_6084_() && !(e instanceof Player p && p.m_150110_().f_35937_)
				&& !isFriendlyTo(user, e));

		net.minecraft.world.entity.LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (net.minecraft.world.entity.LivingEntity e : list) {
			Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eyePos);
			// Skips entities whose center is within 0.1 of the eyes, where normalizing the offset
			// would give no usable direction.
			if (to.m_82553_() < 0.1)
				continue;
			double dot = to.m_82541_().m_82526_(lookVec.m_82541_());
			if (dot > 0.86 && to.m_82553_() < bestDist) {
				bestDist = to.m_82553_();
				best = e;
			}
		}
		return best;
	}

	/**
	 * A friend_num of 0 never counts as shared, so untagged entities are not friends of each
	 * other.
	 */
	private static boolean isFriendlyTo(LivingEntity user, LivingEntity candidate) {
		if (candidate == user)
			return true;
		double userFriend = user.getPersistentData().m_128459_("friend_num");
		if (userFriend != 0 && userFriend == candidate.getPersistentData().m_128459_("friend_num"))
			return true;
		String userUuid = user.m_20148_().toString();
		String candidateOwner = candidate.getPersistentData().m_128461_("OWNER_UUID");
		return userUuid.equals(candidateOwner);
	}
}
