/*
 * Casts strands that either chase an aimed-at living entity or fly to an empty point ahead.
 * execute picks the target (a look-cone search, then a mob's own target), charges players energy,
 * then spawns one or three segment strands that share a cast UUID. Shift casts read and then bump
 * a counter kept in the user's persistent data, which raises their cost and mutes the launch sound
 * until resetShiftCount zeroes it again.
 */
package net.mcreator.umpremake.procedures;

import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.entity.StringCageSegmentEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Jaula de Hojas (modo normal = raíces, modo Shift = brote repetible).
 */
public class StringCageProcedure {

	// ── Parámetros de balance ─────────────────────────────────────────────────
	private static final double CAGE_COST         = 30.0;
	/**
	 * The shift cost grows linearly with the counter: 4.0 × (1 + count × 0.05), so count 0 costs
	 * 4.0 and count 10 costs 6.0.
	 */
	private static final double SHIFT_BASE_COST   = 4.0;
	private static final double SHIFT_COST_GROWTH = 0.05;
	private static final double AIM_RANGE         = 40.0;

	// Ticks de ruptura que se pasan a los segmentos
	private static final int SNAP_TICKS_CAGE  = 5;
	private static final int SNAP_TICKS_SHIFT = 4;

	// ── Entry point ───────────────────────────────────────────────────────────
	public static void execute(LevelAccessor world, Entity entity, boolean shiftMode) {
		if (entity == null)
			return;

		if (world instanceof ServerLevel) {
		} else {
			return;
		}

		var serverLevel = (ServerLevel) world;

		if (!(entity instanceof LivingEntity user))
			return;

		// Busca la entidad que mira el jugador; si no hay, usa el foco de mirada como punto vacío
		LivingEntity target = findLookTarget(serverLevel, user, AIM_RANGE);

		// Si no hay objetivo, intenta usar el objetivo actual del mob
		if (target == null && user instanceof Mob mob)
			target = mob.m_5448_();

		// Without a target the strands aim at a point AIM_RANGE × 0.6 = 24 blocks along the view
		// from the eyes. A target found through the mob fallback never passed the friendly filter.
		Vec3 aimPoint = target != null
				? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
				: user.m_146892_().m_82549_(user.m_20154_().m_82490_(AIM_RANGE * 0.6));

		// ── Coste y cantidad de raíces ────────────────────────────────────────
		// Cage: 3 raíces | Shift: 1 raíz
		int rootCount = shiftMode ? 1 : 3;

		// The counter is read before this cast increments it, so the first shift cast after a
		// reset costs exactly SHIFT_BASE_COST.
		double costPerString = shiftMode
				? SHIFT_BASE_COST * (1.0 + getShiftStringCount(user) * SHIFT_COST_GROWTH)
				: CAGE_COST;

		// Only players pay; any other LivingEntity casts for free.
		if (entity instanceof Player) {
			Player player = (Player) entity;
			MinepieceModVariables.PlayerVariables playerVars = player
					.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.orElse(new MinepieceModVariables.PlayerVariables());

			// Nothing is spent or spawned when energy is short, so a failed cast leaves the shift
			// counter unchanged.
			if (playerVars.PlayerEnergy < costPerString)
				return;

			// The deduction is made on a local copy and only reaches the entity through the
			// ifPresent write-back, which also syncs it to the client.
			playerVars.PlayerEnergy -= costPerString;
			player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.ifPresent(capRef -> {
						capRef.PlayerEnergy = playerVars.PlayerEnergy;
						capRef.syncPlayerVariables(player);
					});
		}

		// ── Sonido de lanzamiento ─────────────────────────────────────────────
		if (!shiftMode || getShiftStringCount(user) == 0) {
			serverLevel.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
					SoundEvents.f_12087_, SoundSource.PLAYERS, 1.0f, 0.6f);
		}

		// Origen de lanzamiento: pecho del usuario
		Vec3 handPos = user.m_20182_().m_82520_(0, user.m_20206_() * 0.6, 0);

		// Genera un UUID común para este lanzamiento — conecta todas las hojas de la misma tanda
		UUID castId = UUID.randomUUID();
		int snapTicks = shiftMode ? SNAP_TICKS_SHIFT : SNAP_TICKS_CAGE;

		for (int i = 0; i < rootCount; i++) {
			// Normal mode spaces the three roots 120° apart (0, 2π/3, 4π/3) plus up to 0.3 rad of
			// jitter; shift mode picks any angle.
			double angle = shiftMode
					? Math.random() * Math.PI * 2
					: (i / 3.0) * Math.PI * 2 + (Math.random() * 0.3);
			double spreadRadius = 1.5 + Math.random() * 0.5;
			double offX = Math.cos(angle) * spreadRadius;
			// In shift mode the height is random - 0.3, giving -0.3 to 0.7; normal mode fixes the
			// roots at 0.8, -0.3 and 0.0.
			double offY = shiftMode
					? (Math.random() - 0.3) * 1.0
					: (i == 0 ? 0.8 : (i == 1 ? -0.3 : 0.0));
			double offZ = Math.sin(angle) * spreadRadius;
			Vec3 startPos = handPos.m_82520_(offX, offY, offZ);

			// The aim point is pushed 1.5 blocks out along the same angle, so point strands land
			// in a ring, not on one spot; it is unused when a target exists.
			Vec3 strandAim = aimPoint.m_82520_(Math.cos(angle) * 1.5, 0, Math.sin(angle) * 1.5);

			if (target != null) {
				StringCageSegmentEntity.spawnTrail(serverLevel, startPos, target, user, castId, rootCount, snapTicks);
			} else {
				StringCageSegmentEntity.spawnTrailPoint(serverLevel, startPos, strandAim, user, castId, rootCount, snapTicks);
			}

			if (!shiftMode) {
				// Each normal root adds its own sound, with pitch rising 1.0, 1.15, 1.3.
				serverLevel.m_6263_(null, user.m_20185_(), user.m_20186_() + user.m_20206_() * 0.6, user.m_20189_(),
						SoundEvents.f_11862_, SoundSource.PLAYERS, 0.6f, 1.0f + i * 0.15f);
			}
		}

		// Incrementa contador shift DESPUÉS de lanzar todas las raíces de esta tanda
		if (shiftMode)
			incrementShiftStringCount(user);
	}

	// ── Contador de brote para Shift ──────────────────────────────────────────

	private static int getShiftStringCount(LivingEntity user) {
		// The counter is stored as a double and truncated; a missing key reads as 0.
		return (int) user.getPersistentData().m_128459_("ito_shift_count");
	}

	private static void incrementShiftStringCount(LivingEntity user) {
		user.getPersistentData().m_128347_("ito_shift_count",
				user.getPersistentData().m_128459_("ito_shift_count") + 1);
	}

	public static void resetShiftCount(LivingEntity user) {
		if (user != null)
			user.getPersistentData().m_128347_("ito_shift_count", 0);
	}

	// ── Targeting ─────────────────────────────────────────────────────────────

	private static LivingEntity findLookTarget(ServerLevel level, LivingEntity user, double range) {
		Vec3 eyePos = user.m_146892_();
		Vec3 lookVec = user.m_20154_();
		var box = user.m_20191_().m_82400_(range);
		// The search box is the user's bounding box grown by range on every axis, so corners reach
		// farther than range. Strand segments, players with the checked abilities flag and friends
		// are excluded.
		var list = level.m_6443_(LivingEntity.class, box, e -> e != user && e.m_6084_()
				&& !(e instanceof StringCageSegmentEntity)
				&& !(e instanceof Player p && p.m_150110_().f_35937_)
				&& !isFriendlyTo(user, e));

		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (LivingEntity entity : list) {
			Vec3 toEntity = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0).m_82546_(eyePos);
			double dist = toEntity.m_82553_();
			if (dist < 0.1)
				continue;
			// Keeps entities whose mid-height lies within a cone of about 30.7° (cos = 0.86)
			// around the view, taking the nearest. Points closer than 0.1 are skipped because they
			// give no usable direction.
			double dot = toEntity.m_82541_().m_82526_(lookVec.m_82541_());
			if (dot > 0.86 && dist < bestDist) {
				bestDist = dist;
				best = entity;
			}
		}
		return best;
	}

	private static boolean isFriendlyTo(LivingEntity user, LivingEntity candidate) {
		if (candidate == user)
			return true;
		double userFriend = user.getPersistentData().m_128459_("friend_num");
		// A zero friend_num means no group, so two entities with 0 are not treated as friends by
		// this rule.
		if (userFriend != 0 && userFriend == candidate.getPersistentData().m_128459_("friend_num"))
			return true;
		String userUuid = user.m_20148_().toString();
		String candidateOwner = candidate.getPersistentData().m_128461_("OWNER_UUID");
		return userUuid.equals(candidateOwner);
	}
}
