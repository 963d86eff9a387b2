/*
 * Runs a per-player wave challenge. start builds a rectangular arena far from the player in the
 * overworld, teleports them onto it and spawns the first wave of faction-themed mobs. From then on
 * a server tick handler re-targets the survivors, spawns the next, larger and stronger wave once
 * none remain, tops up ambient mobs and syncs a HUD packet. All state lives in the static RUNS map
 * keyed by player UUID. Wave mobs are found by an owner UUID tag in their persistent data and
 * ambient mobs by a boolean tag, always searched inside a box around the arena centre.
 */
package net.mcreator.umpremake.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.umpremake.init.umpremakeGameRules;
import net.mcreator.umpremake.network.ChallengeHudPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GrandLineTrial {

	/**
	 * Picks the arena layout, mob rosters and chat colour for a run; id is the value carried in
	 * the HUD packet and read back by byId.
	 */
	public enum Faction {
		/**
		 * marineTag is true only for MARINE and makes spawned mobs carry a boolean "Marine" tag.
		 */
		MARINE(0, "umpremake.challenge.marine", 0xFF4FA3E3, true), PIRATE(1, "umpremake.challenge.pirate", 0xFFB0413E, false);

		public final int id;
		public final String nameKey;
		public final int hudColor;
		public final boolean marineTag;

		Faction(int id, String nameKey, int hudColor, boolean marineTag) {
			this.id = id;
			this.nameKey = nameKey;
			this.hudColor = hudColor;
			this.marineTag = marineTag;
		}

		/**
		 * Any id other than 1, including unknown values, falls back to MARINE.
		 */
		public static Faction byId(int id) {
			return id == 1 ? PIRATE : MARINE;
		}

	}

	/**
	 * At most one run per player, because start ends any existing run before registering the new
	 * one.
	 */
	private static final Map<UUID, Run> RUNS = new HashMap<>();
	/**
	 * Arena footprint: the builders span x from -160 to 160 and z from -235 to 235 around the
	 * centre, giving 321 by 471 columns.
	 */
	private static final int ARENA_X = 320;
	private static final int ARENA_Z = 471;
	/**
	 * The search box is the centre block inflated by 220 on every axis, which covers every spawn
	 * distance used here (at most 199 blocks).
	 */
	private static final int ARENA_RADIUS = 220;
	/**
	 * SEA_Y is the height of the chosen centre; GROUND_Y is the top surface layer, so mobs are
	 * placed at GROUND_Y + 1.
	 */
	private static final int SEA_Y = 63;
	private static final int GROUND_Y = 65;
	/**
	 * At 20 ticks a second this is a 5 s hold after a wave spawns, a HUD resync each second and an
	 * ambient top-up every 12 s.
	 */
	private static final int WAVE_BREAK_TICKS = 100;
	private static final int HUD_SYNC_TICKS = 20;
	private static final int AMBIENT_INTERVAL_TICKS = 240;
	private static final int AMBIENT_CAP = 16;
	/**
	 * Persistent-data keys: the owner UUID and wave number on wave mobs, and a boolean on ambient
	 * mobs.
	 */
	public static final String TAG_OWNER = "grand_line_trial_owner";
	public static final String TAG_WAVE = "grand_line_trial_wave";
	public static final String TAG_AMBIENT = "grand_line_trial_ambient";

	private GrandLineTrial() {
	}

	/**
	 * Refuses outside the overworld or when the arena game rule is off, and treats the rule as on
	 * if it cannot be read. Any previous run is ended silently first, so its mobs are discarded
	 * before the new arena exists.
	 */
	public static void start(ServerPlayer player, Faction faction) {
		if (!(player.m_9236_() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) {
			player.m_213846_(Component.m_237115_("umpremake.challenge.overworld_only"));
			return;
		}
		if (!flag(level, umpremakeGameRules.CHALLENGE_ARENA_ENABLED, true)) {
			player.m_213846_(Component.m_237115_("umpremake.challenge.disabled"));
			return;
		}
		finish(player, false);
		BlockPos center = findNewLocation(level, player);
		preGenerate(level, center);
		if (faction == Faction.PIRATE) {
			buildPirateArena(level, center);
		} else {
			buildMarineArena(level, center);
		}
		// Pirate players land at y 72, one above the mound's peak at GROUND_Y + 6; marine players
		// land at y 66 on flat ground. Yaw and pitch are kept.
		player.m_8999_(level, center.m_123341_() + 0.5D, faction == Faction.PIRATE ? GROUND_Y + 7.0D : GROUND_Y + 1.0D, center.m_123343_() + 0.5D, player.m_146908_(), player.m_146909_());
		// The wave starts at 0, so the first wave has 6 mobs and the one after it is wave 1.
		Run run = new Run(level, center, faction, player.m_20148_());
		RUNS.put(player.m_20148_(), run);
		player.m_213846_(Component.m_237110_("umpremake.challenge.arena_created", new Object[] { factionName(faction) }));
		spawnWave(run, player);
		sendHud(player, run);
	}

	public static Component factionName(Faction faction) {
		return Component.m_237115_(faction.nameKey);
	}

	public static boolean isChallenging(Player player) {
		return player != null && RUNS.containsKey(player.m_20148_());
	}

	/**
	 * Returns fallback when the key is null or the game rule lookup throws.
	 */
	private static boolean flag(Level level, GameRules.Key<GameRules.BooleanValue> key, boolean fallback) {
		try {
			if (key == null)
				return fallback;
			return level.m_46469_().m_46207_(key);
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Tries up to 40 random points 6000 to 17999 blocks away and rejects any within 5000 blocks of
	 * the player on either axis. Example: angle 0 with distance 6000 gives offsets (6000, 0) and
	 * is rejected because the z offset is 0. If every try fails, the point 10000 blocks out on
	 * both axes is used.
	 */
	private static BlockPos findNewLocation(ServerLevel level, ServerPlayer player) {
		RandomSource r = level.m_213780_();
		for (int tries = 0; tries < 40; tries++) {
			double angle = r.m_188500_() * Math.PI * 2.0D;
			int distance = 6000 + r.m_188503_(12000);
			int x = player.m_146903_() + (int) (Math.cos(angle) * distance);
			int z = player.m_146907_() + (int) (Math.sin(angle) * distance);
			if (Math.abs(x - player.m_146903_()) <= 5000 || Math.abs(z - player.m_146907_()) <= 5000)
				continue;
			return new BlockPos(x, SEA_Y, z);
		}
		return new BlockPos(player.m_146903_() + 10000, SEA_Y, player.m_146907_() + 10000);
	}

	/**
	 * Loads every chunk in the rectangle from the given position to that position plus ARENA_X and
	 * ARENA_Z before any blocks are placed.
	 */
	private static void preGenerate(ServerLevel level, BlockPos corner) {
		ChunkPos.m_45599_(new ChunkPos(corner), new ChunkPos(corner.m_7918_(ARENA_X, 0, ARENA_Z))).forEach(cp -> level.m_6325_(cp.f_45578_, cp.f_45579_));
	}

	/**
	 * Flag 2 sends each change to clients without notifying neighbours, which keeps this large
	 * fill from triggering block updates.
	 */
	private static void fillGround(ServerLevel level, BlockPos center, int baseY, int topY, BlockState deep, BlockState surface) {
		int halfX = ARENA_X / 2;
		int halfZ = ARENA_Z / 2;
		for (int x = -halfX; x <= halfX; x++) {
			for (int z = -halfZ; z <= halfZ; z++) {
				// edge is the column's distance to the nearest side of the footprint: 0 on the
				// border and 160 at the centre column.
				int edge = Math.min(halfX - Math.abs(x), halfZ - Math.abs(z));
				if (edge < 0)
					continue;
				for (int y = baseY; y <= topY; y++) {
					level.m_7731_(new BlockPos(center.m_123341_() + x, y, center.m_123343_() + z), y == topY ? surface : deep, 2);
				}
			}
		}
	}

	private static void clearAbove(ServerLevel level, BlockPos center, int fromY, int toY) {
		int halfX = ARENA_X / 2;
		int halfZ = ARENA_Z / 2;
		for (int x = -halfX; x <= halfX; x++) {
			for (int z = -halfZ; z <= halfZ; z++) {
				int edge = Math.min(halfX - Math.abs(x), halfZ - Math.abs(z));
				if (edge < 0)
					continue;
				for (int y = fromY; y <= toY; y++) {
					level.m_7731_(new BlockPos(center.m_123341_() + x, y, center.m_123343_() + z), Blocks.f_50016_.m_49966_(), 2);
				}
			}
		}
	}

	/**
	 * Marine layout: filled ground, a different surface block from 12 rings in, a striped wall on
	 * the outer 5 rings, and 90 random trees.
	 */
	private static void buildMarineArena(ServerLevel level, BlockPos center) {
		fillGround(level, center, 60, GROUND_Y, Blocks.f_50069_.m_49966_(), Blocks.f_49992_.m_49966_());
		clearAbove(level, center, GROUND_Y + 1, GROUND_Y + 16);
		int halfX = ARENA_X / 2;
		int halfZ = ARENA_Z / 2;
		RandomSource random = level.m_213780_();
		for (int x = -halfX; x <= halfX; x++) {
			for (int z = -halfZ; z <= halfZ; z++) {
				int edge = Math.min(halfX - Math.abs(x), halfZ - Math.abs(z));
				if (edge < 0)
					continue;
				if (edge >= 12) {
					level.m_7731_(new BlockPos(center.m_123341_() + x, GROUND_Y, center.m_123343_() + z), Blocks.f_50440_.m_49966_(), 2);
				}
				// Striped boundary wall along the arena edge
				if (edge < 5) {
					// The wall rises 6 blocks, from y 66 to 71; even heights (66, 68, 70) get one
					// block and odd heights the other.
					for (int y = GROUND_Y + 1; y < GROUND_Y + 7; y++) {
						level.m_7731_(new BlockPos(center.m_123341_() + x, y, center.m_123343_() + z), (y % 2 == 0 ? Blocks.f_50079_ : Blocks.f_50069_).m_49966_(), 2);
					}
				}
			}
		}
		// Trees stand at least 20 blocks in from each side and are not checked against each other,
		// so they can overlap.
		for (int i = 0; i < 90; i++) {
			int x = center.m_123341_() - halfX + 20 + random.m_188503_(ARENA_X - 40);
			int z = center.m_123343_() - halfZ + 20 + random.m_188503_(ARENA_Z - 40);
			// Trunks are 5 to 9 tall; the lowest canopy layer overwrites the trunk's top block at
			// GROUND_Y + trunk.
			int trunk = 5 + random.m_188503_(5);
			for (int h = 0; h < trunk; h++) {
				level.m_7731_(new BlockPos(x, GROUND_Y + 1 + h, z), Blocks.f_50002_.m_49966_(), 2);
			}
			for (int dx = -3; dx <= 3; dx++) {
				for (int dz = -3; dz <= 3; dz++) {
					for (int dy = 0; dy <= 3; dy++) {
						// Layers 0 and 1 fill the whole 7 by 7 square (the largest sum is 6),
						// layer 2 drops the corners where the sum is 6, and layer 3 also drops the
						// spots where it is 5.
						if (Math.abs(dx) + Math.abs(dz) + dy < 8) {
							level.m_7731_(new BlockPos(x + dx, GROUND_Y + trunk + dy, z + dz), Blocks.f_50053_.m_49966_(), 2);
						}
					}
				}
			}
		}
	}

	/**
	 * Pirate layout: filled ground, a stepped central mound, a wall 7 rings thick and 5 blocks
	 * high, and up to 46 props kept away from the mound.
	 */
	private static void buildPirateArena(ServerLevel level, BlockPos center) {
		fillGround(level, center, 60, GROUND_Y, Blocks.f_50652_.m_49966_(), Blocks.f_49994_.m_49966_());
		clearAbove(level, center, GROUND_Y + 1, GROUND_Y + 18);
		int halfX = ARENA_X / 2;
		int halfZ = ARENA_Z / 2;
		int cx = center.m_123341_();
		int cz = center.m_123343_();
		// Stepped mound in the middle, higher towards the centre
		for (int x = -34; x <= 34; x++) {
			for (int z = -34; z <= 34; z++) {
				// The distance is rounded down, and the square's corners past radius 34 are
				// skipped. Example: x = 9, z = 12 gives r = 15 and rise 4, so filler goes at y 66
				// to 68 and the top block at 69.
				int r = (int) Math.sqrt(x * x + z * z);
				int rise;
				if (r <= 10)
					rise = 6;
				else if (r <= 18)
					rise = 4;
				else if (r <= 26)
					rise = 2;
				else if (r <= 34)
					rise = 1;
				else
					continue;
				// For rise 1 this loop is empty and only the top block at y 66 is placed.
				for (int y = GROUND_Y + 1; y <= GROUND_Y + rise - 1; y++) {
					level.m_7731_(new BlockPos(cx + x, y, cz + z), Blocks.f_50000_.m_49966_(), 2);
				}
				// Tiers of height 4 and 6 get one top block; heights 1 and 2 get another.
				level.m_7731_(new BlockPos(cx + x, GROUND_Y + rise, cz + z), (rise >= 4 ? Blocks.f_50745_ : Blocks.f_50741_).m_49966_(), 2);
			}
		}
		for (int x = -halfX; x <= halfX; x++) {
			for (int z = -halfZ; z <= halfZ; z++) {
				int edge = Math.min(halfX - Math.abs(x), halfZ - Math.abs(z));
				if (edge < 0 || edge >= 7)
					continue;
				for (int y = GROUND_Y + 1; y < GROUND_Y + 6; y++) {
					level.m_7731_(new BlockPos(cx + x, y, cz + z), Blocks.f_50000_.m_49966_(), 2);
				}
				// Opening in the wall near the centre line
				if (edge >= 2 && Math.abs((cz + z) - center.m_123343_()) < 4) {
					// This clears wall where |z| is at most 3 and edge is 2 to 6, so only the two
					// x sides are cut, 7 blocks wide, and the two outermost rings remain.
					for (int y = GROUND_Y + 1; y < GROUND_Y + 6; y++) {
						level.m_7731_(new BlockPos(cx + x, y, cz + z), Blocks.f_50016_.m_49966_(), 2);
					}
				}
			}
		}
		RandomSource random = level.m_213780_();
		for (int i = 0; i < 46; i++) {
			int x = cx - halfX + 14 + random.m_188503_(ARENA_X - 28);
			int z = cz - halfZ + 14 + random.m_188503_(ARENA_Z - 28);
			int dx = x - cx;
			int dz = z - cz;
			// 1600 is 40 squared, so points within 40 blocks of the centre are skipped to keep the
			// radius-34 mound clear; fewer than 46 props may be placed.
			if (dx * dx + dz * dz < 1600)
				continue;
			int base = GROUND_Y + 1;
			// Three equally likely props: a single block, a two-high stack, or a base block with
			// another on top.
			switch (random.m_188503_(3)) {
			case 0 -> level.m_7731_(new BlockPos(x, base, z), Blocks.f_50684_.m_49966_(), 2);
			case 1 -> {
				level.m_7731_(new BlockPos(x, base, z), Blocks.f_50618_.m_49966_(), 2);
				level.m_7731_(new BlockPos(x, base + 1, z), Blocks.f_50618_.m_49966_(), 2);
			}
			default -> {
				level.m_7731_(new BlockPos(x, base, z), Blocks.f_50000_.m_49966_(), 2);
				level.m_7731_(new BlockPos(x, base + 1, z), Blocks.f_50681_.m_49966_(), 2);
			}
			}
		}
	}

	/**
	 * Each mob is tagged with the owner and wave so runEnemies can find it, then scaled and aimed
	 * at the player. The chat line reports how many actually spawned.
	 */
	private static void spawnWave(Run run, ServerPlayer player) {
		List<EntityType<? extends LivingEntity>> pool = trialPool(run.faction, run.wave);
		// Each wave adds two mobs, capped at 80 from wave 37 on; wave 0 gives 6 and wave 5 gives
		// 16.
		int count = Math.min(6 + run.wave * 2, 80);
		RandomSource random = run.level.m_213780_();
		int spawned = 0;
		for (int i = 0; i < count; i++) {
			// If none of the roster ids are registered, the pool is empty, nothing spawns and the
			// message reports 0.
			if (pool.isEmpty())
				break;
			EntityType<? extends LivingEntity> type = pool.get(random.m_188503_(pool.size()));
			double angle = random.m_188500_() * Math.PI * 2.0D;
			double dist = 35 + random.m_188503_(150);
			double x = run.center.m_123341_() + Math.cos(angle) * dist;
			double z = run.center.m_123343_() + Math.sin(angle) * dist;
			LivingEntity mob = type.m_262496_(run.level, new BlockPos((int) x, GROUND_Y + 1, (int) z), MobSpawnType.EVENT);
			// A failed spawn skips that slot and is not counted.
			if (mob == null)
				continue;
			// Moves the mob to the exact fractional position with a random yaw, because the spawn
			// call only took the rounded block position.
			mob.m_7678_(x, GROUND_Y + 1.0D, z, random.m_188501_() * 360.0F, 0);
			mob.getPersistentData().m_128362_(TAG_OWNER, player.m_20148_());
			mob.getPersistentData().m_128405_(TAG_WAVE, run.wave);
			if (run.faction.marineTag)
				mob.getPersistentData().m_128379_("Marine", true);
			scale(mob, run.wave);
			engage(mob, player);
			run.level.m_7967_(mob);
			spawned++;
		}
		player.m_213846_(Component.m_237110_("umpremake.challenge.wave", new Object[] { run.wave, spawned }).m_130940_(run.faction == Faction.PIRATE ? ChatFormatting.RED : ChatFormatting.GOLD));
	}

	/**
	 * Resolves roster ids in the minepiece namespace and drops unregistered ones, so the pool can
	 * be smaller than the roster or empty.
	 */
	private static List<EntityType<? extends LivingEntity>> trialPool(Faction faction, int wave) {
		List<String> ids = new ArrayList<>(faction == Faction.PIRATE ? pirateRoster(wave) : marineRoster(wave));
		List<EntityType<? extends LivingEntity>> out = new ArrayList<>(ids.size());
		for (String id : ids) {
			EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minepiece", id));
			if (type == null)
				continue;
			try {
				@SuppressWarnings("unchecked")
				EntityType<? extends LivingEntity> living = (EntityType<? extends LivingEntity>) type;
				out.add(living);
			} catch (Exception ignored) {
			}
		}
		return out;
	}

	/**
	 * Roster tiers by wave: up to 3, 4 to 8, 9 to 15, then 16 and above.
	 */
	private static List<String> marineRoster(int wave) {
		if (wave <= 3)
			return List.of("marine", "smoker", "momonga", "doberman", "yamakaji");
		if (wave <= 8)
			return List.of("marine", "smoker", "momonga", "doberman", "yamakaji", "akainu", "aokiji", "kizaru", "fujitora", "ryokugyu");
		if (wave <= 15)
			return List.of("smoker", "momonga", "doberman", "yamakaji", "akainu", "aokiji", "kizaru", "fujitora", "ryokugyu", "monkey_d_garp", "sengoku", "vergo");
		return List.of("akainu", "aokiji", "kizaru", "fujitora", "ryokugyu", "monkey_d_garp", "sengoku", "akainu_fleet_admira");
	}

	private static List<String> pirateRoster(int wave) {
		if (wave <= 3)
			return List.of("pirate", "corps_pirates", "buggy", "alvida", "hongo");
		if (wave <= 8)
			return List.of("pirate", "corps_pirates", "buggy", "alvida", "hongo", "jango", "morgan", "buchi", "higuma", "krieg", "arlong");
		if (wave <= 15)
			return List.of("jango", "morgan", "buchi", "higuma", "krieg", "arlong", "crocodile", "mihawk", "boa_hancock", "kuma", "jinbe");
		return List.of("crocodile", "mihawk", "boa_hancock", "kuma", "jinbe", "trafalgar_d_water_law_seven_warlordsofthe_sea", "mihawk_cross_guild");
	}

	/**
	 * Tops ambient mobs in the box up to 16. They carry no owner tag and are not scaled, so they
	 * never count toward clearing a wave.
	 */
	private static void spawnAmbient(Run run, ServerPlayer player) {
		int alive = ambientCount(run);
		int missing = AMBIENT_CAP - alive;
		if (missing <= 0)
			return;
		RandomSource random = run.level.m_213780_();
		List<EntityType<? extends LivingEntity>> pool = ambientPool(run.faction);
		if (pool.isEmpty())
			return;
		for (int i = 0; i < missing; i++) {
			EntityType<? extends LivingEntity> type = pool.get(random.m_188503_(pool.size()));
			double angle = random.m_188500_() * Math.PI * 2.0D;
			// 60 to 199 blocks out, so ambient mobs never appear closer to the centre than 60
			// blocks.
			double dist = 60 + random.m_188503_(140);
			double x = run.center.m_123341_() + Math.cos(angle) * dist;
			double z = run.center.m_123343_() + Math.sin(angle) * dist;
			LivingEntity mob = type.m_262496_(run.level, new BlockPos((int) x, GROUND_Y + 1, (int) z), MobSpawnType.EVENT);
			if (mob == null)
				continue;
			mob.m_7678_(x, GROUND_Y + 1.0D, z, random.m_188501_() * 360.0F, 0);
			mob.getPersistentData().m_128379_(TAG_AMBIENT, true);
			if (run.faction.marineTag && type == ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minepiece", "marine"))) {
				mob.getPersistentData().m_128379_("Marine", true);
			}
			engage(mob, player);
			run.level.m_7967_(mob);
		}
	}

	/**
	 * Five fixed vanilla types plus four faction mobs; unregistered faction ids are left out, so
	 * the pool holds 5 to 9 entries.
	 */
	private static List<EntityType<? extends LivingEntity>> ambientPool(Faction faction) {
		List<EntityType<? extends LivingEntity>> out = new ArrayList<>();
		addVanilla(out, EntityType.f_20501_);
		addVanilla(out, EntityType.f_20458_);
		addVanilla(out, EntityType.f_20524_);
		addVanilla(out, EntityType.f_20481_);
		addVanilla(out, EntityType.f_20479_);
		addMinepiece(out, faction == Faction.PIRATE ? "pirate" : "marine");
		addMinepiece(out, faction == Faction.PIRATE ? "corps_pirates" : "smoker");
		addMinepiece(out, faction == Faction.PIRATE ? "buggy" : "momonga");
		addMinepiece(out, faction == Faction.PIRATE ? "hongo" : "doberman");
		return out;
	}

	private static void addVanilla(List<EntityType<? extends LivingEntity>> out, EntityType<?> type) {
		try {
			@SuppressWarnings("unchecked")
			EntityType<? extends LivingEntity> living = (EntityType<? extends LivingEntity>) type;
			out.add(living);
		} catch (Exception ignored) {
		}
	}

	private static void addMinepiece(List<EntityType<? extends LivingEntity>> out, String id) {
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minepiece", id));
		if (type == null)
			return;
		try {
			@SuppressWarnings("unchecked")
			EntityType<? extends LivingEntity> living = (EntityType<? extends LivingEntity>) type;
			out.add(living);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Counts living ambient-tagged entities in the box, whichever run spawned them.
	 */
	private static int ambientCount(Run run) {
		return run.level.m_6443_(LivingEntity.class, new AABB(run.center).m_82400_(ARENA_RADIUS), e -> e.m_6084_() && e.getPersistentData().m_128471_(TAG_AMBIENT)).size();
	}

	private static void scale(LivingEntity mob, int wave) {
		// The multiplier is 1 + 0.12 per wave past the first, capped at 13 from wave 101; wave 0
		// gives 0.88. At wave 5 it is 1.48: 20 max health becomes 29.6, 3 attack damage becomes (3
		// + 2) × 1.48 = 7.4, and armour gains 4.
		double multiplier = 1.0D + Math.min(wave - 1, 100) * 0.12D;
		set(mob, Attributes.f_22276_, mob.m_21233_() * multiplier);
		set(mob, Attributes.f_22281_, (mob.m_21133_(Attributes.f_22281_) + 2.0D) * multiplier);
		set(mob, Attributes.f_22284_, mob.m_21133_(Attributes.f_22284_) + wave * 0.8D);
		// Resets health to the new maximum so the mob starts full.
		mob.m_21153_(mob.m_21233_());
	}

	/**
	 * Sets the base value; a mob without the attribute is left unchanged.
	 */
	private static void set(LivingEntity mob, Attribute attribute, double value) {
		AttributeInstance instance = mob.m_21051_(attribute);
		if (instance != null)
			instance.m_22100_(value);
	}

	/**
	 * Only Mob entities are steered: the player becomes the target, the head turns toward them,
	 * and pathing to them starts at speed 1.0.
	 */
	private static void engage(LivingEntity entity, ServerPlayer player) {
		if (entity instanceof Mob mob) {
			mob.m_6710_(player);
			mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
			mob.m_21573_().m_5624_(player, 1.0D);
		}
	}

	/**
	 * Ambient mobs never match because they lack the owner tag.
	 */
	private static boolean isRunMob(LivingEntity mob, Run run) {
		return mob.m_6084_() && mob.getPersistentData().m_128403_(TAG_OWNER) && run.owner.equals(mob.getPersistentData().m_128342_(TAG_OWNER));
	}

	private static List<LivingEntity> runEnemies(Run run) {
		// The box reaches 220 blocks from the centre on all three axes, so run mobs that wander
		// past it are neither counted nor removed.
		return run.level.m_6443_(LivingEntity.class, new AABB(run.center).m_82400_(ARENA_RADIUS), e -> isRunMob(e, run));
	}

	private static int countAlive(Run run) {
		return runEnemies(run).size();
	}

	private static void finish(ServerPlayer player, boolean failed) {
		// The run is removed first. Errors while discarding mobs are swallowed so the HUD is still
		// cleared, and with failed false no chat message is sent.
		Run run = RUNS.remove(player.m_20148_());
		if (run == null)
			return;
		try {
			for (LivingEntity mob : runEnemies(run))
				mob.m_146870_();
			for (LivingEntity mob : run.level.m_6443_(LivingEntity.class, new AABB(run.center).m_82400_(ARENA_RADIUS), e -> e.m_6084_() && e.getPersistentData().m_128471_(TAG_AMBIENT)))
				mob.m_146870_();
		} catch (Exception ignored) {
		}
		if (failed)
			player.m_213846_(Component.m_237110_("umpremake.challenge.ended", new Object[] { factionName(run.faction), run.wave }));
		sendHud(player, null);
	}

	private static void sendHud(ServerPlayer player, Run run) {
		try {
			// A null run sends an all-zero inactive packet that clears the HUD; otherwise the time
			// field is in seconds, so 1234 elapsed ticks send 61.
			ChallengeHudPacket packet = run == null ? new ChallengeHudPacket(0, 0, 0, 0, false) : new ChallengeHudPacket(run.faction.id, run.wave, countAlive(run), run.elapsed / 20, true);
			PacketHandler.sendToPlayer(packet, player);
		} catch (Exception ignored) {
		}
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		if (RUNS.isEmpty())
			return;
		// Iterates over a copy of the values so changes to the map cannot disturb the loop.
		for (Run run : RUNS.values().toArray(new Run[0])) {
			ServerPlayer player = run.level.m_7654_().m_6846_().m_11259_(run.owner);
			// While the owner is offline or dead the run is paused: no time passes and nothing
			// spawns.
			if (player == null || !player.m_6084_())
				continue;
			run.elapsed++;
			// During the 100-tick hold after a new wave, mobs are not re-targeted and the clear
			// check is skipped.
			if (run.cooldown > 0) {
				run.cooldown--;
			} else {
				for (LivingEntity mob : runEnemies(run)) {
					engage(mob, player);
				}
				// Once no tagged mob of the run is alive in the box, the next wave spawns at once
				// and the hold restarts.
				if (countAlive(run) == 0) {
					run.wave++;
					run.cooldown = WAVE_BREAK_TICKS;
					spawnWave(run, player);
					sendHud(player, run);
				}
			}
			// elapsed counts only active ticks, so top-ups fall at ticks 240, 480 and so on of
			// actual play.
			if (run.elapsed % AMBIENT_INTERVAL_TICKS == 0)
				spawnAmbient(run, player);
			if (run.elapsed % HUD_SYNC_TICKS == 0)
				sendHud(player, run);
		}
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		// Any player death ends that player's run as failed; finish ignores players without a run.
		if (event.getEntity() instanceof ServerPlayer player)
			finish(player, true);
	}

	@SubscribeEvent
	public static void stopping(ServerStoppingEvent event) {
		// Drops all runs without discarding their mobs.
		RUNS.clear();
	}

	private static final class Run {
		final ServerLevel level;
		final BlockPos center;
		final Faction faction;
		final UUID owner;
		/**
		 * wave starts at 0; cooldown holds the remaining hold ticks; elapsed counts active ticks
		 * since start.
		 */
		int wave;
		int cooldown;
		int elapsed;

		Run(ServerLevel level, BlockPos center, Faction faction, UUID owner) {
			this.level = level;
			this.center = center;
			this.faction = faction;
			this.owner = owner;
		}
	}
}
