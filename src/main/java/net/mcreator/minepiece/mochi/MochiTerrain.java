package net.mcreator.minepiece.mochi;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.awakening.AwakeningCombat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Persistent per-dimension record of Mochi-converted blocks: {@link MochiBlocks#MOCHI}
 * blocks that remember their original state, their owner and when they revert.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class MochiTerrain extends SavedData {
	/**
	 * This is the saved-data name; changing it leaves existing saved records unread.
	 */
	private static final String ID = "minepiece_mochi_terrain";
	// update clients, skip neighbour shape updates
	private static final int FLAGS = 18;
	private static final UUID NOBODY = new UUID(0L, 0L); // sentinel = passive (nobody rides it)

	private static final class Saved {
		final BlockState original;
		long expire; // server gameTime at which it reverts
		final UUID owner; // who converted it — drives ownership riding effects

		Saved(BlockState original, long expire, UUID owner) {
			this.original = original;
			this.expire = expire;
			this.owner = owner;
		}
	}

	/**
	 * Keys come from m_121878_ and are unpacked by BlockPos.m_122022_ in restoreExpired; the two
	 * must stay paired.
	 */
	private final Map<Long, Saved> entries = new HashMap<>(); // packed BlockPos -> saved

	public static MochiTerrain get(ServerLevel level) {
		return level.m_8895_().m_164861_(MochiTerrain::load, MochiTerrain::new, ID);
	}

	public static boolean isMochi(BlockGetter level, BlockPos pos) {
		return level.m_8055_(pos).m_60713_(MochiBlocks.MOCHI);
	}

	/** Can this block be converted? Non-air, no fluid, no block entity, not already mochi,
	 *  breakable, not a log or leaf, and a full solid cube. */
	private static boolean convertible(ServerLevel level, BlockPos pos, BlockState state) {
		if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_()) return false;
		if (state.m_60713_(MochiBlocks.MOCHI)) return false;
		if (state.m_60800_(level, pos) < 0.0F) return false; // unbreakable
		if (state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_)) return false;
		return state.m_60838_(level, pos); // full solid cube, not glass/slab/fence
	}

	/** Convert one block, owned by {@code owner} (null = passive), reverting after {@code ticks}. */
	public boolean convert(ServerLevel level, BlockPos pos, UUID owner, long ticks) {
		if (!level.m_46805_(pos)) return false;
		long key = pos.m_121878_();
		Saved existing = entries.get(key);
		if (existing != null) {
			// A refresh only extends the expiry, and the first converter keeps the owner and
			// original state. It returns false because no new block was made.
			existing.expire = Math.max(existing.expire, level.m_46467_() + ticks); // refresh
			m_77762_();
			return false;
		}
		BlockState state = level.m_8055_(pos);
		if (!convertible(level, pos, state)) return false;
		// A null owner becomes NOBODY, so stored owners are never null and save can write them
		// directly.
		entries.put(key, new Saved(state, level.m_46467_() + ticks, owner == null ? NOBODY : owner));
		level.m_7731_(pos, MochiBlocks.MOCHI.m_49966_(), FLAGS);
		m_77762_();
		return true;
	}

	/** Solidify an air or replaceable, fluid-free cell into a Mochi block if nothing obstructs it. */
	public boolean convertAir(ServerLevel level, BlockPos pos, UUID owner, long ticks) {
		if (!level.m_46805_(pos) || entries.containsKey(pos.m_121878_())) return false;
		BlockState air = level.m_8055_(pos);
		// The air or replaceable state is what gets saved, so a revert restores it, plants
		// included.
		if ((!air.m_60795_() && !air.m_247087_()) || !air.m_60819_().m_76178_()) return false;
		BlockState mochi = MochiBlocks.MOCHI.m_49966_();
		if (!level.m_45752_(mochi, pos, CollisionContext.m_82749_())) return false;
		// Example: at gameTime 1000 with ticks 200, expire is 1200; the block reverts on the first
		// 4-tick pass at or after that.
		entries.put(pos.m_121878_(), new Saved(air, level.m_46467_() + ticks, owner == null ? NOBODY : owner));
		level.m_7731_(pos, mochi, FLAGS);
		m_77762_();
		return true;
	}

	/** Convert the solid vertical segment at (x,z) into mochi. Scans down from {@code refY}+4
	 *  to the first convertible block (giving up at {@code refY}-10 or on a fluid) and fills
	 *  down at most {@code depth} blocks from there. Returns the number of blocks converted. */
	public int convertColumn(ServerLevel level, int x, int z, int refY, int depth, UUID owner, long ticks) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, refY + 4, z);
		// Example: refY 64 scans from 68 down to 55, with the floor clamped to the world's lowest
		// y.
		int minY = Math.max(level.m_141937_(), refY - 10); // a mochi ring must not reach far under the ground
		while (pos.m_123342_() > minY) { // first block: solid to seed; tolerate air/plants up to it
			BlockState s = level.m_8055_(pos);
			// An already recorded mochi block only gets its expiry refreshed, and it counts 0
			// because convert reports new blocks only.
			if (s.m_60713_(MochiBlocks.MOCHI)) return convert(level, pos, owner, ticks) ? 1 : 0;
			if (convertible(level, pos, s)) break;
			if (!s.m_60819_().m_76178_()) return 0; // liquid above the seed => don't solidify under water
			pos.m_122184_(0, -1, 0);
		}
		if (pos.m_123342_() <= minY) return 0; // never reached solid within the underground limit
		int n = 0;
		// Filling stops at the first rejected block, so the converted run is contiguous; a depth
		// of 0 or less converts nothing.
		for (int k = 0; k < depth && convert(level, pos, owner, ticks); k++) { n++; pos.m_122184_(0, -1, 0); }
		return n;
	}

	/** Convert a ring/band around (center.x, center.y, center.z) — {@code inner} ≤ dist < {@code outer} —
	 *  turning each column into mochi {@code depth} blocks deep. Returns the number of blocks solidified. */
	// Hard per-tick column budget shared by every ring conversion on this dimension.
	private static final int MAX_COLUMNS_PER_TICK = 320;
	/**
	 * The budget resets whenever gameTime changes, and it is not saved. MIN_VALUE makes the first
	 * call reset it.
	 */
	private long budgetTick = Long.MIN_VALUE;
	private int budgetUsed;

	public int convertRing(ServerLevel level, Vec3 center, double inner, double outer, int depth, UUID owner, long ticks) {
		int n = 0;
		int cx = Mth.m_14107_(center.f_82479_), cz = Mth.m_14107_(center.f_82481_), cy = Mth.m_14107_(center.f_82480_);
		// ceil makes the scanned square cover the whole outer circle.
		int ro = (int) Math.ceil(outer);
		double i2 = inner * inner, o2 = outer * outer;
		long now = level.m_46467_();
		if (budgetTick != now) { budgetTick = now; budgetUsed = 0; }
		for (int dx = -ro; dx <= ro; dx++) for (int dz = -ro; dz <= ro; dz++) {
			double d2 = dx * dx + dz * dz;
			if (d2 < i2 || d2 >= o2) continue;
			// Only cells inside the band use budget. Once it runs out, the rest of the ring is
			// dropped, not deferred. Example: inner 0, outer 10 takes about 317 columns.
			if (budgetUsed >= MAX_COLUMNS_PER_TICK) return n;
			budgetUsed++;
			n += convertColumn(level, cx + dx, cz + dz, cy, depth, owner, ticks);
		}
		return n;
	}

	// --- revert paths ----------------------------------------------------------------

	/** Revert every block {@code owner} converted. */
	public void revertOwner(ServerLevel level, UUID owner) {
		long now = level.m_46467_();
		// This only brings expiry forward. The blocks are restored on a later tick pass.
		for (Saved s : entries.values()) if (owner.equals(s.owner)) s.expire = Math.min(s.expire, now);
		m_77762_();
	}

	/** Revert a specific set of positions NOW and synchronously restore them, so a subsequent
	 *  placement can't collide with an un-restored mochi block. */
	public void revertPositions(ServerLevel level, Collection<BlockPos> positions) {
		long now = level.m_46467_();
		for (BlockPos pos : positions) {
			Saved s = entries.get(pos.m_121878_());
			if (s != null) s.expire = Math.min(s.expire, now);
		}
		m_77762_();
		// This restores every expired entry in the dimension, not only these positions.
		restoreExpired(level, 100000); // restore synchronously — all marked expired above
	}

	/** Mark everything in this dimension as expired. */
	public void revertAll(ServerLevel level) {
		// 0 is never above gameTime, so every entry is due on the next pass.
		for (Saved s : entries.values()) s.expire = 0L;
		m_77762_();
	}

	private void restoreExpired(ServerLevel level, int budget) {
		long now = level.m_46467_();
		Iterator<Map.Entry<Long, Saved>> it = entries.entrySet().iterator();
		while (it.hasNext() && budget > 0) {
			Map.Entry<Long, Saved> entry = it.next();
			Saved s = entry.getValue();
			if (s.expire > now) continue;
			BlockPos pos = BlockPos.m_122022_(entry.getKey());
			// Unloaded entries use no budget and stay in the map.
			if (!level.m_46805_(pos)) continue; // wait until the chunk loads, keep the record
			// A block that is no longer mochi is left untouched and its record is dropped without
			// using budget.
			if (level.m_8055_(pos).m_60713_(MochiBlocks.MOCHI)) {
				level.m_7731_(pos, s.original, FLAGS);
				budget--;
				// Particles show on about one position in six. A negative sum still gives 0 on
				// multiples of 6.
				if ((pos.m_123341_() + pos.m_123343_()) % 6 == 0)
					level.m_8767_(ParticleTypes.f_123759_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 1, 0.25, 0.10, 0.25, 0.02);
			}
			// Removing through the iterator is required while iterating entries.
			it.remove();
			m_77762_();
		}
	}

	/** Every 4 ticks, restore a bounded batch of expired blocks per world; unloaded ones wait. */
	@SubscribeEvent
	public static void onLevelTick(TickEvent.LevelTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
		// With the batch of 500 below, at most 500 blocks are restored per 4 ticks.
		if (level.m_46467_() % 4 != 0) return;
		MochiTerrain data = get(level);
		if (data.entries.isEmpty()) return;
		data.restoreExpired(level, 500); // bounded batch so a big dissolve ramps up
	}

	/**
	 * Ownership riding, every 8 ticks of a living entity standing on an owned mochi block:
	 * the converter is buffed, a valid enemy of the converter is slowed. Passive blocks do nothing.
	 */
	public static void onStep(ServerLevel level, BlockPos support, Entity entity) {
		// The 30-tick effects are reapplied every 8 ticks, so they don't lapse while the entity
		// stays on the block.
		if (!(entity instanceof LivingEntity living) || living.f_19797_ % 8 != 0) return;
		Saved s = get(level).entries.get(support.m_121878_());
		if (s == null || NOBODY.equals(s.owner)) return;
		if (living.m_20148_().equals(s.owner)) {
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 2, false, false));
			living.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 1, false, false));
		} else if (level.m_8791_(s.owner) instanceof LivingEntity owner && AwakeningCombat.isValidTarget(level, owner, living)) {
			living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false));
		}
	}

	// --- SavedData (persistence) ------------------------------------------------------

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (Map.Entry<Long, Saved> entry : entries.entrySet()) {
			CompoundTag t = new CompoundTag();
			t.m_128356_("p", entry.getKey());
			t.m_128365_("s", NbtUtils.m_129202_(entry.getValue().original));
			t.m_128356_("x", entry.getValue().expire);
			t.m_128362_("o", entry.getValue().owner);
			list.add(t);
		}
		tag.m_128365_("e", list);
		return tag;
	}

	public static MochiTerrain load(CompoundTag tag) {
		MochiTerrain data = new MochiTerrain();
		ListTag list = tag.m_128437_("e", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag t = list.m_128728_(i);
			BlockState state = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), t.m_128469_("s"));
			UUID owner = t.m_128403_("o") ? t.m_128342_("o") : NOBODY; // no stored owner = passive
			data.entries.put(t.m_128454_("p"), new Saved(state, t.m_128454_("x"), owner));
		}
		return data;
	}
}
