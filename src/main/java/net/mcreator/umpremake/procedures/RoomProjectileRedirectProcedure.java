package net.mcreator.umpremake.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.mcreator.minepiece.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 「투사물 재정의 (Projectile Redefinition)」 — 룸 안 투사물을 재조준.
 *
 * 호출될 때마다 반경 내 투사체를 새로 스캔함.
 *
 * 구현 전략:
 * - forge:ranged_ammo 태그 매칭
 * - forge:ranged_ammo_no_move 태그 매칭은 제외
 * - 크기 제한: 투사체 크기가 시전자 크기의 4배를 넘으면 제외
 * - LogicAttackProcedure.execute 로 공격 가능 여부 판정
 * - 재정의 적용: betrayal/OWNER_UUID 플래그 → SetRangedAmmoProcedure
 *              → RotateEntityProcedure (시선 회전)
 * - 속도 성분 PersistentData 저장
 */
public class RoomProjectileRedirectProcedure {

	/**
	 * Entity types with this tag are the ones that can be redirected.
	 */
	private static final TagKey<EntityType<?>> RANGED_AMMO = TagKey.m_203882_(Registries.f_256939_,
			new ResourceLocation("forge", "ranged_ammo"));
	/**
	 * Types tagged no_move are excluded even when they also carry ranged_ammo.
	 */
	private static final TagKey<EntityType<?>> RANGED_AMMO_NO_MOVE = TagKey.m_203882_(Registries.f_256939_,
			new ResourceLocation("forge", "ranged_ammo_no_move"));

	public static void execute(LevelAccessor world, Entity entity, double x, double y, double z, double radius) {
		if (entity == null || !(world instanceof ServerLevel serverLevel)) return;

		Vec3 center = new Vec3(x, y, z);
		AABB box = new AABB(center, center).m_82400_(radius);
		// The box is a cube, so the later distance check trims the matches to a sphere; sorting
		// nearest first sets the redirect order.
		List<Entity> nearby = world.m_6443_(Entity.class, box,
				e -> e.m_6095_().m_204039_(RANGED_AMMO) && !e.m_6095_().m_204039_(RANGED_AMMO_NO_MOVE))
				.stream()
				.sorted(Comparator.comparingDouble(o -> o.m_20238_(center)))
				.toList();

		for (Entity current : nearby) {
			// 움직이지 않는 투사체는 재정의하지 않고 통과
			double speedSq = current instanceof Projectile projectile ? projectile.m_20184_().m_82556_() : 0.0;
			if (speedSq == 0.0) {
				// pass
			} else {
				// 크기 판정 — 투사체가 시전자 크기의 4배를 넘으면 제외
				boolean giantTarget = current.m_20205_() + current.m_20206_()
						> (entity.m_20205_() + entity.m_20206_()) * 4.0f;
				if (!giantTarget) {
					double distanceSq = current.m_20275_(x, y, z);
					// Uses squared distances to avoid a square root; a radius of 0 only keeps a
					// projectile exactly at the center.
					if (distanceSq <= radius * radius
							&& LogicAttackProcedure.execute(world, entity, current)) {
						// 재정의 성공 — 플래그 설정 + 분류/회전 호출
						current.getPersistentData().m_128379_("betrayal", true);
						// The owner is stored as a UUID string next to the betrayal flag.
						current.getPersistentData().m_128359_("OWNER_UUID", entity.m_20149_());

						SetRangedAmmoProcedure.execute(entity, current);

						// 회전 — 투사체 주인이 살아 있으면 그 몸 중앙, 없으면 시전자 위치 앞 10칸
						// The original shooter is read before the owner is changed below.
						Entity returnedTo = current instanceof Projectile p ? p.m_19749_() : null;

						// 투사체 주인을 시전자로 변경
						if (current instanceof Projectile p && entity instanceof LivingEntity living) {
							p.m_5602_(living);
						}

						Vec3 targetPos;
						// If the owner is gone or dead, the projectile aims 10 blocks along the
						// caster's look direction instead.
						if (returnedTo != null && returnedTo.m_6084_()) {
							targetPos = new Vec3(returnedTo.m_20185_(),
									returnedTo.m_20186_() + returnedTo.m_20206_() * 0.5,
									returnedTo.m_20189_());
						} else {
							Vec3 look = entity.m_20182_().m_82549_(entity.m_20154_().m_82490_(10));
							targetPos = new Vec3(look.f_82479_, look.f_82480_, look.f_82481_);
						}
						RotateEntityProcedure.execute(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, current);

						// 속도 설정 — 현재 시선 방향 × 3 (초속 60칸)
						double speedMult = 3;
						// This reads the look vector set by RotateEntityProcedure just above, so
						// the rotation has to come first.
						double vx = current.m_20154_().f_82479_ * speedMult;
						double vy = current.m_20154_().f_82480_ * speedMult;
						double vz = current.m_20154_().f_82481_ * speedMult;
						current.m_20256_(new Vec3(vx, vy, vz));

						// 속도 성분 저장
						current.getPersistentData().m_128347_("x_power", vx);
						current.getPersistentData().m_128347_("y_power", vy);
						current.getPersistentData().m_128347_("z_power", vz);

						// 엔티티 ID 기준 일부 투사체에만 재정의 링 표시 + 사운드
						if (current.m_19879_() % 5 == 0) {
							OpeOpeVisualDriver.ring(serverLevel,
									current.m_20182_().m_82520_(0, 0.3, 0),
									0.9, current.m_20154_(), 10, current.f_19797_);
						}
						world.m_5594_(null, BlockPos.m_274446_(current.m_20182_()),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.item.pickup")),
								SoundSource.NEUTRAL, 0.8f, 1.8f);
					}
				}
			}
		}
	}
}
