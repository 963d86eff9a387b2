/*
 * Imu's guard skill: on a server level, a living user who is off cooldown picks a target and
 * passes ImuGuardBeastEntity.spawn three points: a start at the halo centre, a point in front of
 * the chest, and a target point. findAttacker picks the nearest non-ally inside a forward cone
 * within the search box, falling back to a Mob's own target, and isAlly decides who is excluded.
 * The cooldown tick lives in the user's persistent data, and the halo is hidden before the spawn.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;

import net.mcreator.umpremake.entity.ImuGuardBeastEntity;
import net.mcreator.umpremake.util.ImuHaloEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ImuPerfectGuardProcedure {

	/** Imu 的 wheel id。 */
	public static final double IMU_WHEEL_ID = 21;
	/** skill kit slot编号 */
	public static final int GUARD_SLOT = 30;
	/** 搜索攻击者的范围 */
	private static final double SEARCH_RANGE = 8.0D;
	/**
	 * 技能CD：20秒（见execute的 imu_guard_cd_until）。
	 */
	private static final long GUARD_COOLDOWN_TICKS = 400L;
	private static final String GUARD_CD_UNTIL = "imu_guard_cd_until";

	private ImuPerfectGuardProcedure() {
	}

	/**
	 * 本技能的技能 id（即 GUARD_SLOT）。
	 */
	public static double guardSkillId() {
		return GUARD_SLOT;
	}

	// ── 本体 ──────────────────────────────────────────────────────────

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (!(world instanceof ServerLevel))
			return;
		if (!(entity instanceof LivingEntity user) || !user.m_6084_())
			return;

		// ── 自带冷却 ──────────
		long now = ((ServerLevel) world).m_46467_();
		if (user.getPersistentData().m_128454_(GUARD_CD_UNTIL) > now)
			return;
		// The cooldown is written before any target search, so a use with no attacker still costs
		// 400 ticks. Used at tick 1000, the skill works again from tick 1400.
		user.getPersistentData().m_128356_(GUARD_CD_UNTIL, now + GUARD_COOLDOWN_TICKS);

		// 寻找攻击目标
		LivingEntity attacker = findAttacker((ServerLevel) world, user);

		// Only the horizontal aim is used here. The heights come from the chest at 0.62 of the
		// user's height and the target at 0.55 of the attacker's.
		Vec3 chest = user.m_20182_().m_82520_(0, user.m_20206_() * 0.62, 0);
		Vec3 look = user.m_20154_();
		Vec3 targetPoint;
		Vec3 aim;

		if (attacker != null) {
			// 已找到目标：朝向目标
			targetPoint = attacker.m_20182_().m_82520_(0, attacker.m_20206_() * 0.55, 0);
			aim = new Vec3(targetPoint.f_82479_ - chest.f_82479_, 0, targetPoint.f_82481_ - chest.f_82481_);
		} else {
			// 无目标：沿视线方向
			aim = new Vec3(look.f_82479_, 0, look.f_82481_);
			targetPoint = null;
		}
		// A near-zero horizontal aim, such as a target straight above or a look straight up or
		// down, falls back to (0, 0, 1). With no attacker, the target point is placed 5 blocks
		// along the aim from the chest.
		aim = aim.m_82556_() > 1.0E-4 ? aim.m_82541_() : new Vec3(0, 0, 1);
		if (targetPoint == null)
			targetPoint = chest.m_82549_(aim.m_82490_(5.0));

		// 胸前 2.4 格并略微抬高的位置
		Vec3 front = chest.m_82549_(aim.m_82490_(2.4)).m_82520_(0, 0.35, 0);

		// 起点 = 当前光环位置
		Vec3 start = ImuHaloEffects.haloCentre(user);

		// 起飞前先隐藏光环
		ImuHaloEffects.hide(user);

		ImuGuardBeastEntity.spawn((ServerLevel) world, user, attacker, start, front, targetPoint);
	}

	/** 正前方扇形范围内最近的非友方 LivingEntity；没有时 Mob 退回到其当前目标，否则返回 null。 */
	private static LivingEntity findAttacker(ServerLevel level, LivingEntity user) {
		Vec3 eye = user.m_146892_();
		Vec3 look = user.m_20154_();
		if (look.m_82556_() < 1.0E-6)
			return null;
		look = look.m_82541_();
		// Candidates come from the bounding box inflated by 8 in every direction, so corners reach
		// further than 8 blocks. The cone test measures from the eye to each entity's mid-height.
		AABB box = user.m_20191_().m_82400_(SEARCH_RANGE);
		List<LivingEntity> list = level.m_6443_(LivingEntity.class, box,
				e -> e != user && e.m_6084_()
				// 排除创造模式玩家
						&& !(e instanceof Player p && p.m_150110_().f_35937_) && !isAlly(e, user));
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (LivingEntity e : list) {
			Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
			double dist = to.m_82553_();
			// A dot product above 0.5 against the normalized look keeps only targets within 60
			// degrees; entities closer than 0.1 are skipped.
			if (dist < 0.1 || !(to.m_82541_().m_82526_(look) > 0.5))
				continue; // 只保留夹角 < 60° 的目标
			if (dist < bestDist) {
				bestDist = dist;
				best = e;
			}
		}
		// The Mob fallback applies only when the cone found no one, and it still rejects allies.
		if (best == null && user instanceof Mob mob) {
			LivingEntity t = mob.m_5448_();
			if (t != null && t.m_6084_() && !isAlly(t, user))
				return t;
		}
		return best;
	}

	/**
	 * 自身、相同 friend_num 或以 owner 为主人的实体视为友方。
	 */
	private static boolean isAlly(LivingEntity victim, LivingEntity owner) {
		if (victim == owner)
			return true;
		double ownerFriend = owner.getPersistentData().m_128459_("friend_num");
		// A friend_num of 0 means no group, so two entities that are both at 0 are not allies
		// under this rule. OWNER_UUID is compared with the owner's UUID as a string.
		if (ownerFriend != 0 && ownerFriend == victim.getPersistentData().m_128459_("friend_num"))
			return true;
		return owner.m_20148_().toString().equals(victim.getPersistentData().m_128461_("OWNER_UUID"));
	}
}
