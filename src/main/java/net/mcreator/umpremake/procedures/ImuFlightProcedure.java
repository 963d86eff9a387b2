/*
 * Runs Imu flight once per player tick on the END phase, storing fuel, lock tick, the flying flag
 * and wing ownership in the player's persistent data. The handler checks in this order: non-Imu
 * cleanup, creative/spectator/dead, lazy fuel fill, lockout, water or gliding, and then either
 * refill or burn. stopFlying is called on every path that ends without flight. The public helpers
 * read the same keys for other code.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Imu 玩家的飞行：每 tick 在空中按住空格时应用 FlyEffect 并消耗燃料，
// 燃料耗尽后锁定一段时间；飞行期间装备 ImuWings
@Mod.EventBusSubscriber(modid = "umpremake")
public class ImuFlightProcedure {
	// 燃料總量 209 燃料單位
	public static final int FUEL_MAX = 209;
	// 落地时每 tick 恢复的燃料
	public static final int REFILL_GROUNDED = 4;
	// 空中未飞行时每 tick 恢复的燃料
	public static final int REFILL_AIR = 1;
	// 燃料耗尽时的 10 秒（200 ticks）锁定时间
	public static final int BURN_LOCKOUT = 200;
	// 存储在 Imu 玩家的 PersistentData 的键
	public static final String FUEL = "imu_flight_fuel";
	public static final String LOCK = "imu_flight_lock"; // 锁定结束时的游戏刻
	public static final String ON = "imu_flight_on";
	public static final String OWNED = "imu_flight_wings"; // 羽翼由本类装备

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// 在 GameRule 关闭时不处理
		if (!GameRuleHelper.isImuEnabledServer())
			return;
		if (event.phase != TickEvent.Phase.END)
			return;
		Player player = event.player;
		if (player.m_9236_().f_46443_)
			return;

		CompoundTag d = player.getPersistentData();

		// 非 Imu 玩家：清理遗留的羽翼和燃料数据
		if (!SelectImuProcedure.isImu(player)) {
			if (d.m_128471_(OWNED))
				stopFlying(player);
			d.m_128473_(FUEL);
			d.m_128473_(LOCK);
			return;
		}

		// 创造/旁观者/死亡：停止飞行
		if (player.m_150110_().f_35937_ || player.m_5833_() || !player.m_6084_()) {
			stopFlying(player);
			return;
		}

		// 惰性初始化燃料
		if (!d.m_128441_(FUEL))
			d.m_128405_(FUEL, FUEL_MAX);

		long gameTime = player.m_9236_().m_46467_();

		// 锁定期间不能飞行；到期后解除锁定
		if (d.m_128441_(LOCK)) {
			// LOCK holds an absolute game tick. The lock is removed on the first tick where it is
			// no longer in the future, and that same tick goes on to normal handling.
			if (d.m_128454_(LOCK) > gameTime) {
				stopFlying(player);
				return;
			}
			d.m_128473_(LOCK);
		}

		// 检测是否在此刻请求飞行
		boolean wants = d.m_128471_("PRESS_SPACE_AIR") && !player.m_20096_();

		// Being in water or gliding overrides a flight request and neither refills nor drains
		// fuel.
		if (player.m_20069_() || player.m_21255_()) {
			// 水中/鞘翅滑翔：燃料不恢复，只停止飞行
			stopFlying(player);
			return;
		}

		if (!wants) {
			// 未请求：落地回燃料 否则空中只给少量
			int fuel = d.m_128451_(FUEL);
			// On the ground, +4 per tick takes 53 ticks to go from 0 to 209; in the air, +1 per
			// tick takes 209 ticks. The min caps the last step.
			int rate = player.m_20096_() ? REFILL_GROUNDED : REFILL_AIR;
			if (fuel < FUEL_MAX)
				d.m_128405_(FUEL, Math.min(FUEL_MAX, fuel + rate));
			stopFlying(player);
			return;
		}

		// 请求飞行：刷新 FLY_EFFECT 并消耗燃料
		MobEffect fly = MinepieceModMobEffects.FLY_EFFECT.get();
		int fuel = d.m_128451_(FUEL);
		// A request with 0 fuel starts the lockout: LOCK becomes now + 200, so later ticks return
		// at the lock check until it passes. Fuel stays 0 and refills only once the lock has ended
		// and the player is not requesting flight.
		if (fuel <= 0) {
			// 燃料耗尽：锁定 10 秒（200 ticks）
			d.m_128356_(LOCK, gameTime + BURN_LOCKOUT);
			player.m_21195_(fly);
			// 应用 COOLDOWN_TIME_FLY 作为懲罰效果，让玩家不能立即再次启动
			player.m_7292_(new MobEffectInstance(
					MinepieceModMobEffects.COOLDOWN_TIME_FLY.get(), 200, 0, // 200 ticks = 10 秒
					false, true));
			stopFlying(player);
			player.m_5661_(Component.m_237113_("§8§lImu §7- wings give out §8(§710s§8)"), true);
			return;
		}

		// 以剩余燃料为持续时间刷新效果
		player.m_7292_(new MobEffectInstance(fly, fuel, 0, false, true));
		d.m_128405_(FUEL, fuel - 1);

		// ON makes the "wings up" message appear once per flight. fuel / 20 is integer division,
		// so 209 fuel shows 10s.
		if (!d.m_128471_(ON)) {
			d.m_128379_(ON, true);
			player.m_5661_(Component.m_237113_("§8§lImu §7- wings up §8(§7" + (fuel / 20) + "s§8)"), true);
		}
		// Warnings fire only at these exact values, which fuel passes once each while draining by
		// 1 per tick: 60 shows 3s and 52 shows 2s.
		if (fuel == 52 || fuel == 60)
			warn(player, fuel);

		// 飞行时装备羽翼并产生羽毛粒子
		if (!ImuWings.isEquipped(player)) {
			ImuWings.equip(player);
			d.m_128379_(OWNED, true); // 标记羽翼由本类装备，停止时才卸下
		}
		emitFeathers(player);
	}

	private static void warn(Player player, int fuel) {
		int secs = fuel / 20;
		player.m_5661_(Component.m_237113_("§8§lImu §7- wings faltering §8(§7" + secs + "s§8)"), true);
	}

	// 关闭飞行状态、移除效果并卸下本类装备的羽翼
	static void stopFlying(Player player) {
		// Wings are unequipped only when OWNED says this class equipped them, so wings put on
		// elsewhere are left in place.
		CompoundTag d = player.getPersistentData();
		if (d.m_128471_(ON))
			d.m_128379_(ON, false);
		MobEffect fly = MinepieceModMobEffects.FLY_EFFECT.get();
		if (fly != null)
			player.m_21195_(fly);
		if (d.m_128471_(OWNED)) {
			d.m_128379_(OWNED, false);
			ImuWings.unequip(player);
		}
	}

	// 在玩家背后产生羽毛粒子
	private static void emitFeathers(Player player) {
		if (!(player.m_9236_() instanceof ServerLevel serverLevel))
			return;
		// 每 4 tick 产生 2 个粒子
		if (player.f_19797_ % 4 != 0)
			return;
		double yaw = Math.toRadians(player.f_20883_); // 用身体朝向
		// The particle base sits 0.35 blocks along (-sin, 0, cos) of f_20883_. Each particle is
		// then moved up to 0.4 blocks in x and z and placed 0.9 to 1.4 blocks above the player's
		// y.
		Vec3 back = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw)).m_82490_(0.35);
		for (int i = 0; i < 2; i++) {
			double ox = player.m_20185_() + back.f_82479_ + (player.m_217043_().m_188500_() - 0.5) * 0.8;
			double oy = player.m_20186_() + 0.9 + player.m_217043_().m_188500_() * 0.5;
			double oz = player.m_20189_() + back.f_82481_ + (player.m_217043_().m_188500_() - 0.5) * 0.8;
			serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_DARK.get(), ox, oy, oz, 1, 0.05, -0.1, 0.05, 0.01);
		}
	}

	// 当前是否可以飞行
	public static boolean canFly(Player p) {
		if (p == null || !SelectImuProcedure.isImu(p))
			return false;
		CompoundTag d = p.getPersistentData();
		if (d.m_128441_(LOCK) && d.m_128454_(LOCK) > p.m_9236_().m_46467_())
			return false;
		// A player whose FUEL was never set counts as able to fly, which matches the lazy fill to
		// FUEL_MAX in onPlayerTick.
		return !d.m_128441_(FUEL) || d.m_128451_(FUEL) > 0;
	}

	// 剩余燃料秒数（向上取整）
	public static int flightSeconds(Player p) {
		// Rounds up: 21 fuel gives (21 + 19) / 20 = 2 seconds, and 20 fuel gives 1.
		return p == null ? 0 : (p.getPersistentData().m_128451_(FUEL) + 19) / 20;
	}

	public static boolean isFlying(Player p) {
		return p != null && p.getPersistentData().m_128471_(ON);
	}

	// 灌满燃料并解除锁定
	public static void fullTank(Player p) {
		if (p == null)
			return;
		CompoundTag d = p.getPersistentData();
		d.m_128405_(FUEL, FUEL_MAX);
		d.m_128473_(LOCK);
	}
}
