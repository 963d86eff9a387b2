/*
 * Runs a per-player gravity platform. execute turns solid blocks in a rounded patch under the
 * player into gravity-free physics entities and starts a countdown. tick must then be called each
 * tick for that player: it counts down, steers each block toward a slot under the player's feet,
 * lifts the player while PRESS_SPACE is set and spawns particles. deactivate, on timeout or sneak,
 * or clearPlayer ends the platform. Two static maps keyed by player UUID hold the state, and an
 * entry in TIMER is what marks a platform as active.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Gravity Platform
 *
 * Lifts the solid blocks under the player as physics entities that follow them.
 *   The player rises while PRESS_SPACE is set; sneaking releases the platform.
 */
public class GravityFlightProcedure {

	/**
	 * 600 ticks is 30 seconds at 20 ticks per second.
	 */
	private static final int DURATION_TICKS = 600; // 30 seconds
	private static final Random RNG = new Random();

	// ── Per-player state: UUID → List of platform block entities ──────────
	private static final Map<UUID, List<BlockPhysicsEntity>> PLAYER_BLOCKS = new ConcurrentHashMap<>();

	// UUID → remaining ticks
	private static final Map<UUID, Integer> TIMER = new ConcurrentHashMap<>();

	// ── Cleanup hook ────────────────────────────────────────────────────────
	public static void clearPlayer(UUID playerId) {
		if (playerId == null)
			return;
		// Unlike deactivate, this turns off platform mode without resetting "skill", gravity,
		// velocity, sound or message.
		List<BlockPhysicsEntity> blocks = PLAYER_BLOCKS.remove(playerId);
		if (blocks != null)
			for (BlockPhysicsEntity ent : blocks)
				if (ent != null && ent.m_6084_())
					ent.setPlatformMode(false);
		TIMER.remove(playerId);
	}

	// ─────────────────────────────────────────────────────────────────────– activate
	public static void execute(ServerLevel world, Player player) {
		if (player == null)
			return;
		UUID id = player.m_20148_();

		// One platform per player; a repeat call while the timer exists does nothing.
		if (TIMER.containsKey(id))
			return;

		List<BlockPhysicsEntity> blocks = new ArrayList<>();
		// Centre is the block one below the player's block position.
		BlockPos center = player.m_20183_().m_6625_(1);

		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				// Keeps 21 of the 25 cells: corners give 4 + 4 = 8 > 5 and are dropped, while (2,
				// 1) gives 5 and stays.
				if (dx * dx + dz * dz <= 5) {
					BlockPos pos = center.m_7918_(dx, 0, dz);
					BlockState state = world.m_8055_(pos);
					// Air and blocks that fail the state checks stay in the world; each kept block
					// becomes its own one-block entity.
					if (!state.m_60795_() && state.m_60815_() && !state.m_60713_(net.minecraft.world.level.block.Blocks.f_50752_)) {
						BlockPhysicsEntity ent = BlockPhysicsEntity.ofBlocks(world,
								Collections.singletonList(pos));
						// A null result just skips that cell, so the list can hold fewer entries
						// than matching cells.
						if (ent != null) {
							ent.m_20242_(true);
							ent.setPlatformMode(true);
							blocks.add(ent);
						}
					}
				}
			}
		}

		// Nothing is stored when no block qualified, so no timer starts and the skill can be tried
		// again.
		if (blocks.isEmpty()) {
			player.m_5661_(Component.m_237113_("§8§lGravity Platform §7- No blocks nearby"), true);
			return;
		}

		PLAYER_BLOCKS.put(id, blocks);
		TIMER.put(id, DURATION_TICKS);
		world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.5f);
		player.m_5661_(Component.m_237113_("§8§lGravity Platform §7- "
				+ blocks.size() + " blocks §8- §7jump to rise, sneak to land"), true);
	}

	// ─────────────────────────────────────────────────────────────────────────── tick
	/** Counts down the platform and moves it along with the player. */
	public static void tick(net.minecraft.world.level.LevelAccessor level, Player player) {
		if (!(level instanceof ServerLevel world)) return;
		UUID id = player.m_20148_();

		if (!TIMER.containsKey(id))
			return;

		// Decrement before the check: when 1 is stored, the next tick gets 0 and deactivates, so a
		// full run lasts 600 calls.
		int time = TIMER.get(id) - 1;
		if (time <= 0) {
			deactivate(world, player);
			return;
		}
		TIMER.put(id, time);

		// sneak → release immediately
		if (player.m_6144_()) {
			deactivate(world, player);
			return;
		}

		// ── Move platform blocks under player's feet ───────────
		List<BlockPhysicsEntity> blocks = PLAYER_BLOCKS.get(id);
		if (blocks != null) {
			double px = player.m_20185_();
			double pz = player.m_20189_();
			double py = player.m_20186_() - 0.5; // float just under feet

			// idx walks all 25 grid cells in order, pairing the nth list entry with the nth cell.
			// Example: the first entry, taken from (-2, -1) because (-2, -2) was dropped, is sent
			// to offset (-2, -2).
			int idx = 0;
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					if (idx >= blocks.size())
						break;
					BlockPhysicsEntity ent = blocks.get(idx++);
					if (ent == null || !ent.m_6084_()) continue;
					// Slots are 0.9 blocks apart; a velocity of 20% of the gap each tick eases the
					// block in, so a block 1 block away moves at 0.2.
					Vec3 target = new Vec3(px + dx * 0.9, py, pz + dz * 0.9);
					Vec3 diff = target.m_82546_(ent.m_20182_());
					ent.m_20256_(diff.m_82490_(0.2));
				}
			}
		}

		// ── Player Y-control: while PRESS_SPACE is set, stop the player and lift them.
		if (player.getPersistentData().m_128471_("PRESS_SPACE")) {
			// Velocity is cleared and the player is moved up 0.35 each tick, which is 7 blocks per
			// second while the flag stays set.
			player.m_20334_(0.0, 0.0, 0.0);
			player.m_6034_(player.m_20185_(), player.m_20186_() + 0.35, player.m_20189_());
		}

		// ── Gravity particles around the platform ─────────────────
		List<BlockPhysicsEntity> particleBlocks = PLAYER_BLOCKS.get(id);
		if (particleBlocks != null && !particleBlocks.isEmpty()) {
			double baseY = player.m_20186_() - 0.5;
			// Six gravity particles per tick fall in a ring 0.4 to 2.8 blocks out and within 0.3
			// above or below the platform height; about 30% of them also get a purple particle.
			for (int i = 0; i < 6; i++) {
				double angle = RNG.nextDouble() * Math.PI * 2;
				double r = 0.4 + RNG.nextDouble() * 2.4;
				double px = player.m_20185_() + Math.cos(angle) * r;
				double pz = player.m_20189_() + Math.sin(angle) * r;
				double py = baseY - 0.3 + RNG.nextDouble() * 0.6;
				world.m_8767_((net.minecraft.core.particles.SimpleParticleType) net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_GRAVITY.get(),
						px, py, pz, 1, 0.1, 0.1, 0.1, 0.02);
				if (RNG.nextDouble() < 0.3) {
					world.m_8767_((net.minecraft.core.particles.SimpleParticleType) net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_PURPLE.get(),
							px, py + 0.2, pz, 1, 0.15, 0.1, 0.15, 0.04);
				}
			}
		}

		// Every 100 ticks the remaining seconds are shown; for example, time 500 shows "25s".
		if (time % 100 == 0) {
			player.m_5661_(Component.m_237113_("§8§lGravity Platform §7- "
					+ (time / 20) + "s"), true);
		}
	}

	// ─────────────────────────────────────────────────────────────────────────── deactivate
	public static void deactivate(ServerLevel world, Player player) {
		UUID id = player.m_20148_();
		// Removing the timer first makes isActive false and lets execute start a new platform.
		TIMER.remove(id);
		player.getPersistentData().m_128347_("skill", 0.0D);

		// Release platform blocks
		List<BlockPhysicsEntity> blocks = PLAYER_BLOCKS.remove(id);
		if (blocks != null) {
			for (BlockPhysicsEntity ent : blocks) {
				if (ent != null && ent.m_6084_()) {
					// Gravity comes back and each block gets a small random sideways push and an
					// upward kick of 0.1 to 0.3.
					ent.m_20242_(false);
					ent.setPlatformMode(false);
					ent.m_20256_(new Vec3(
							RNG.nextGaussian() * 0.3,
							0.1 + RNG.nextDouble() * 0.2,
							RNG.nextGaussian() * 0.3));
				}
			}
		}
		world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.8f);
		player.m_5661_(Component.m_237113_("§8§lGravity Platform §7- Released"), true);
	}

	/** True while the player's gravity platform is up. */
	public static boolean isActive(Player p) {
		// Activity is judged only by a TIMER entry, not by the block list.
		return p != null && TIMER.containsKey(p.m_20148_());
	}
}
