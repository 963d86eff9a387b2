/*
 * Turns a disc of ground under a player into one BlockPhysicsEntity platform, moves it each server
 * tick, and then lets it fall. activate copies up to three blocks per column into the entity,
 * clears them from the world, and registers a PlatformData keyed by the player's UUID. tick lifts
 * the platform five blocks and then slides it along the direction the player faced at activation.
 * The platform stays managed only while markProcedureCalled keeps refreshing lastProcedureCall;
 * once calls stop, tick restores gravity and drops the entry. All three maps are static and shared
 * by every caller, and clearPlayer removes a player from each of them.
 */
package net.mcreator.umpremake.procedures;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class GravityPlatformManager {
	private static final Logger LOGGER = LogUtils.getLogger();

	// 存储每个玩家的平台状态数据
	private static final Map<UUID, PlatformData> activePlatforms = new ConcurrentHashMap<>();

	// 存储每个玩家的最后激活时间
	private static final Map<UUID, Long> lastActivationTime = new ConcurrentHashMap<>();

	// 激活限制间隔（毫秒）
	private static final long ACTIVATION_COOLDOWN_MS = 1000; // 1秒

	// 粒子位置用的随机数
	private static final Random RNG = new Random();

	// 存储玩家的最后一次过程调用时间
	private static final Map<UUID, Long> lastProcedureCall = new ConcurrentHashMap<>();

	// 平台数据类
	private static class PlatformData {
		final UUID playerUuid;
		final BlockPhysicsEntity entity;
		boolean descending;
		final float riseTarget;
		final Vec3 activationLookDir;
		boolean reachedHorizontal;
		final long createdAtTick;       // 平台创建时的 tick，用于延迟自然下降
		long deactivateRequestTick;     // 调用 deactivate 的 tick，-1 表示未请求

		PlatformData(UUID puid, BlockPhysicsEntity e, float rt, Vec3 dir, long tick) {
			this.playerUuid = puid;
			this.entity = e;
			this.descending = false;
			this.riseTarget = rt;
			this.activationLookDir = dir;
			this.reachedHorizontal = false;
			this.createdAtTick = tick;
			this.deactivateRequestTick = -1;
		}
	}

	public static void activate(ServerLevel world, Player player) {
		// 检查激活冷却时间
		long now = System.currentTimeMillis();
		// The cooldown uses wall-clock milliseconds, not game ticks. The time is stored only at
		// the end of a successful activation, so an attempt that finds no blocks does not start
		// the cooldown.
		Long last = lastActivationTime.get(player.m_20148_());
		if (last != null && now - last < ACTIVATION_COOLDOWN_MS)
			return;

		// 将现有的平台标记为下降
		cleanupExisting(player);

		// 创建平台逻辑
		BlockPos bpos = player.m_20183_();
		// The old platform is released before the scan, so even a failed activation leaves the
		// player without a managed platform.
		List<BlockPos> blocks = new ArrayList<>();

		for (int x = -3; x <= 3; x++) {
			for (int z = -3; z <= 3; z++) {
				// Keeps only columns within radius 3: (2,2) gives about 2.83 and stays, while
				// (3,1) gives about 3.16 and is skipped, which leaves 29 columns.
				if (Math.sqrt(x * x + z * z) > 3.0)
					continue;
				int found = 0;

				// Scans down from the player's block level through at most five levels and takes
				// up to three blocks that pass both state checks. After the first match, the first
				// non-matching block ends the column, so only one contiguous run is taken.
				for (int y = bpos.m_123342_(); y > bpos.m_123342_() - 5 && y > world.m_141937_() && found < 3; y--) {
					BlockPos p = new BlockPos(bpos.m_123341_() + x, y, bpos.m_123343_() + z);
					BlockState st = world.m_8055_(p);

					if (!st.m_60795_() && st.m_60815_()) {
						blocks.add(p);
						found++;
					} else if (found > 0) {
						break;
					}
				}
			}
		}

		if (blocks.isEmpty())
			return;

		// Offsets are measured from the centre of the player's block in x and z and from the
		// player's exact y. With bpos x 10 (ex 10.5), a block at x 12 gets offset 2.0; with player
		// y 64.0, a block at y 63 gets -0.5.
		double ex = bpos.m_123341_() + 0.5;
		double ez = bpos.m_123343_() + 0.5;
		double ey = player.m_20186_();

		BlockPhysicsEntity plat = new BlockPhysicsEntity(umpremakeModEntities.BLOCK_PHYSICS_ENTITY.get(), world);

		for (BlockPos p : blocks) {
			BlockState st = world.m_8055_(p);
			// The state is read again here, and the position is passed to m_7471_ only after its
			// state has been stored in the entity.
			if (!st.m_60795_()) {
				plat.getBlocks().add(new BlockPhysicsEntity.BlockData(st,
						new Vec3(p.m_123341_() + 0.5 - ex, p.m_123342_() + 0.5 - ey, p.m_123343_() + 0.5 - ez)));
				world.m_7471_(p, false);
			}
		}

		if (plat.getBlocks().isEmpty())
			return;

		plat.m_6034_(ex, ey, ez);
		plat.syncBlockData();
		plat.setBoundingBoxFromBlocks();
		plat.setPlatformMode(true);
		// The initial upward speed matches the rising speed that tick applies.
		plat.m_20334_(0, 0.35, 0);
		world.m_7967_(plat);

		float yaw = player.m_146908_();
		// Builds a horizontal unit vector from yaw alone: yaw 0 gives (0, 0, 1) and yaw 90 gives
		// (-1, 0, 0).
		Vec3 look = new Vec3(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw))).m_82541_();

		// riseTarget is five blocks above the player's y at activation, not above the platform's
		// later position.
		activePlatforms.put(player.m_20148_(),
				new PlatformData(player.m_20148_(), plat, (float) (player.m_20186_() + 5.0), look, world.m_46467_()));
		// 首次 tick 就避免误判
		lastProcedureCall.put(player.m_20148_(), world.m_46467_());

		world.m_5594_(null, bpos, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.8F);

		// 更新此玩家的最后激活时间
		lastActivationTime.put(player.m_20148_(), System.currentTimeMillis());
	}

	public static void markProcedureCalled(Player player) {
		// 记录最后一次过程调用的时间，用于判断玩家是否仍在使用技能
		lastProcedureCall.put(player.m_20148_(), player.m_9236_().m_46467_());
	}

	public static void tick(LevelAccessor levelAccessor) {
		if (levelAccessor instanceof ServerLevel level) {
			// 更新现有平台（如果过程调用仍在进行则保持，如果调用停止则过渡到下降）
			Iterator<Map.Entry<UUID, PlatformData>> it = activePlatforms.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<UUID, PlatformData> entry = it.next();
				PlatformData d = entry.getValue();
				// If no player is found for the stored UUID, or the entity fails m_6084_, the
				// entry is dropped. A platform that still passes m_6084_ in that case gets
				// m_146870_.
				Player p = level.m_46003_(d.playerUuid);

				// 如果玩家或平台不再有效，进行清理
				if (p == null || !d.entity.m_6084_()) {
					if (d.entity != null && d.entity.m_6084_())
						d.entity.m_146870_();
					it.remove();
					continue;
				}

				long gameTime = level.m_46467_();
				Long lastCall = lastProcedureCall.get(d.playerUuid);

				// 如果调用停止 则标记为下降
				// 延迟 + 间隙的双重条件:
				//   1. 平台至少存活 30 tick (1.5s)，避免"创建的同一 tick 玩家松手"造成立刻下降
				//   2. 最后一次调用已经过去 > 5 tick (~250ms)
				if (!d.descending && d.createdAtTick + 30 <= gameTime && lastCall != null && gameTime - lastCall > 5) {
					// Example: for a platform created at tick 1000 with the last call at 1040,
					// descent starts at 1046, the first tick where the gap exceeds 5. If no call
					// was ever recorded, the platform never descends here.
					d.descending = true;
				}

				// 下降：恢复重力并交给平台自身处理
				if (d.descending) {
					// 退出平台模式（重力恢复）
					d.entity.setPlatformMode(false);
					d.entity.m_20242_(false);
					d.entity.m_20334_(0, -0.08, 0);

					// 不等待地面碰撞；立即从管理器中移除，由平台自然下落
					it.remove();
					continue;
				}

				// 活跃状态：升起到目标高度然后水平移动
				if (!d.reachedHorizontal) {
					// Pushes the platform up at 0.35 per tick until its y reaches riseTarget.
					// After that, only horizontal motion is set: 0.12 per tick along the stored
					// direction, with zero vertical speed.
					d.entity.m_20334_(0, 0.35, 0);
					if (d.entity.m_20186_() >= d.riseTarget)
						d.reachedHorizontal = true;
				} else {
					d.entity.m_20334_(d.activationLookDir.f_82479_ * 0.12, 0, d.activationLookDir.f_82481_ * 0.12);
				}

				// 偶尔的尘埃粒子
				if (RNG.nextInt(6) == 0) {
					// About one tick in six spawns a particle, spread up to 2.5 blocks either way
					// in x and z and half a block below the entity.
					Vec3 pos = d.entity.m_20182_();
					level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_ + (RNG.nextDouble() - 0.5) * 5.0, pos.f_82480_ - 0.5,
							pos.f_82481_ + (RNG.nextDouble() - 0.5) * 5.0, 1, 0.0, 0.1, 0.0, 0.01);
				}
			}
		}
	}

	public static void deactivate(Player player) {
		// Only records the tick and leaves descending unchanged. It does nothing when the player
		// has no entry.
		PlatformData d = activePlatforms.get(player.m_20148_());
		if (d == null)
			return;

		// 不立即下降；只记录请求的 tick
		d.deactivateRequestTick = d.entity.m_9236_().m_46467_();
	}

	public static boolean hasActivePlatform(Player player) {
		PlatformData d = activePlatforms.get(player.m_20148_());
		return d != null && !d.descending;
	}

	private static void cleanupExisting(Player player) {
		PlatformData d = activePlatforms.remove(player.m_20148_());
		if (d != null)
			startDescent(d);
	}

	/**
	 * Performs the same release as tick: platform mode off, m_20242_(false), and a small downward
	 * starting speed, after which the entity falls on its own.
	 */
	private static void startDescent(PlatformData d) {
		d.descending = true;
		d.entity.setPlatformMode(false);
		d.entity.m_20242_(false);
		d.entity.m_20334_(0, -0.08, 0);
	}

	public static void clearPlayer(UUID playerId) {
		// Ignores a null id. Otherwise it releases any managed platform and forgets the cooldown
		// and call times, so the player's next activate has no cooldown.
		if (playerId == null)
			return;
		PlatformData d = activePlatforms.remove(playerId);
		if (d != null)
			startDescent(d);
		lastActivationTime.remove(playerId);
		// A live platform entity is released to fall on its own, as in a normal descent.
		lastProcedureCall.remove(playerId);
	}
}
