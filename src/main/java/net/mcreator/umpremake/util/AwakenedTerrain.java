package net.mcreator.umpremake.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * ✶ AWAKENED EARTH — while an awakening is ACTIVE, the surface blocks around the user are converted
 * to the fruit's block (scorched earth, string block or mochi block). Every converted block is
 * recorded with its original state in a server-side map and restored once its linger time elapses.
 *
 * BUDGET: re-applied every 10 ticks, throttled to `MAX_PER_PASS` blocks, and the per-player owned set
 * is bounded (`CAP_PER_PLAYER`).
 */
public final class AwakenedTerrain {

    /**
     * Columns are scanned row by row from -x, -z, so with a cap of 6 the first corner of the
     * footprint gets painted first.
     */
    private static final int MAX_PER_PASS = 6;       // conversions per player per pass (keep cheap)
    private static final double RADIUS = 2.5;        // ~3-block radius from the player's feet
    private static final int EVERY_TICKS = 10;       // re-apply cadence (0.5s @ 20TPS)
    /** ✶ LINGER — how long a converted block stays converted: 400t ≈ 20s @20TPS. */
    private static final int LINGER_TICKS = 400;
    /** ✶ Per-player cap — a long active fruit can't grow an unbounded revert set. */
    private static final int CAP_PER_PLAYER = 96;

    private AwakenedTerrain() {}

    /** One reversion record: position → the block that was there before (so we can restore it). */
    private static class Entry {
        final ServerLevel level;
        final BlockPos pos;
        final BlockState original;
        final long expireTick;
        Entry(ServerLevel l, BlockPos p, BlockState o, long e) { level = l; pos = p; original = o; expireTick = e; }
    }

    /** ✶ pos → revert record. Written from the server tick, drained as entries expire. */
    private static final Map<BlockPos, Entry> PENDING = new ConcurrentHashMap<>();

    /** ✶ player → their currently-owned revert keys (so we can cap per-player cheaply). */
    private static final Map<UUID, Deque<BlockPos>> BY_PLAYER = new ConcurrentHashMap<>();

    public static void tick(ServerPlayer player) {
        // Due reverts run before any early return, so expired blocks are restored even when the
        // player is dead, null or on an off-cadence tick.
        revertDue(player);
        if (player == null || !player.m_6084_()) return;
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        // Uses the player's own tick counter, so different players are painted on different ticks.
        if (player.f_19797_ % EVERY_TICKS != 0) return;
        int fruit = AwakeningProgression.fruitOf(player);
        // Which block this fruit's awakening paints. Other fruits / inactive awakenings do nothing.
        Block target = null;
        if (fruit == 1 && AwakeningProgression.isActive(player, 1)) {
            target = umpremakeModBlocks.SCORCHED_EARTH.get();
        } else if (fruit == 3 && AwakeningProgression.isActive(player, 3)) {
            target = umpremakeModBlocks.STRING_BLOCK.get();
        } else if (fruit == 4 && AwakeningProgression.isActive(player, 4)) {
            target = umpremakeModBlocks.MOCHI_BLOCK.get();
        }
        if (target == null) return;
        // Track only while standing on the ground (skip mid-air) — keeps it from painting the sky.
        BlockPos feet = player.m_20183_();
        boolean grounded = false;
        for (int dy = 0; dy <= 2; dy++) {
            // Looks at the feet block and the two blocks below it. The player counts as grounded
            // if any of them is not air.
            if (!sl.m_8055_(feet.m_6625_(dy)).m_60795_()) { grounded = true; break; }
        }
        if (!grounded) return;
        // Cap the owned set before painting more.
        Deque<BlockPos> owned = BY_PLAYER.computeIfAbsent(player.m_20148_(), k -> new ArrayDeque<>());
        // Evicts the oldest positions first, in FIFO order, and restores them right away to make
        // room before painting.
        while (owned.size() >= CAP_PER_PLAYER) {
            BlockPos oldest = owned.pollFirst();
            if (oldest != null) revertNow(oldest);
        }
        // Paint up to MAX_PER_PASS blocks in the footprint. Each converted block is recorded for revert.
        // Only the topmost block of each column is converted, so it reads as a thin surface layer.
        int placed = 0;
        // ceil(2.5) = 3, so the scan covers a 7x7 square. The distance test then trims it to a
        // disc of radius 2.5.
        int ri = (int) Math.ceil(RADIUS);
        for (int dx = -ri; dx <= ri && placed < MAX_PER_PASS; dx++) {
            for (int dz = -ri; dz <= ri && placed < MAX_PER_PASS; dz++) {
                if (dx * dx + dz * dz > RADIUS * RADIUS) continue;
                int x = feet.m_123341_() + dx;
                int z = feet.m_123343_() + dz;
                // Topmost block in this column (the lying surface).
                int y = sl.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z)).m_123342_() - 1;
                BlockPos pos = new BlockPos(x, y, z);
                if (Math.abs(pos.m_123342_() - feet.m_123342_()) > 3) continue; // only near the walker's level
                // A position already being tracked is skipped, so its first recorded original is
                // never overwritten by a painted block.
                if (PENDING.containsKey(pos)) continue;                          // already awakened
                BlockState st = sl.m_8055_(pos);
                if (!isConvertible(sl, pos, st)) continue;
                if (st.m_60734_() == target) continue;                           // already this element
                // Flag 2 sends the change to clients without a block update to neighbours.
                sl.m_7731_(pos, target.m_49966_(), 2); // 2 = notify clients (visible), no neighbor cascade
                // The key is an immutable copy, so a mutable position cannot change the map key
                // later.
                PENDING.put(pos.m_7949_(), new Entry(sl, pos.m_7949_(), st, sl.m_46467_() + LINGER_TICKS));
                owned.addLast(pos.m_7949_());
                placed++;
            }
        }
    }

    /** Only converts natural ground: non-air, fluid-free, full, breakable blocks from a fixed list. */
    private static boolean isConvertible(ServerLevel sl, BlockPos pos, BlockState st) {
        if (st.m_60795_()) return false;                       // air
        if (!sl.m_6425_(pos).m_76178_()) return false;         // fluid
        if (!st.m_60838_(sl, pos)) return false;               // not a full block
        // A destroy speed below 0 marks unbreakable blocks, so those are skipped.
        if (st.m_60800_(sl, pos) < 0.0F) return false;         // unbreakable (strength <0)
        Block b = st.m_60734_();
        return b == Blocks.f_50440_ || b == Blocks.f_50493_
                || b == Blocks.f_50546_
                || b == Blocks.f_152549_
                || b == Blocks.f_50599_
                || b == Blocks.f_50195_
                || b == Blocks.f_152544_
                || b == Blocks.f_220864_
                || b == Blocks.f_220834_
                || b == Blocks.f_50129_
                || b == Blocks.f_50069_
                || b == Blocks.f_152550_
                || b == Blocks.f_152496_
                || b == Blocks.f_152497_
                || b == Blocks.f_152597_
                || b == Blocks.f_50137_
                || b == Blocks.f_50730_
                || b == Blocks.f_50134_
                || b == Blocks.f_50135_
                || b == Blocks.f_50136_
                || b == Blocks.f_49992_
                || b == Blocks.f_49993_
                || b == Blocks.f_50062_ 
                || b == Blocks.f_50394_
                || b == Blocks.f_49994_
                || b == Blocks.f_50259_
                || b == Blocks.f_50127_
                || b == Blocks.f_152499_;
    }

    private static void revertNow(BlockPos pos) {
        // The entry is removed before any checks, so it is dropped even if the restore is skipped
        // below, except in an unloaded chunk.
        Entry e = PENDING.remove(pos);
        if (e == null || e.level == null) return;
        // If the chunk is not loaded, the entry is put back so revertDue restores it once loaded.
        if (!e.level.m_46805_(e.pos)) { PENDING.put(pos, e); return; }
        // Only restore if it's still the awakened block (player may have broken/replaced it).
        if (e.level.m_8055_(e.pos).m_60734_() == e.original.m_60734_()) return;
        Block cur = e.level.m_8055_(e.pos).m_60734_();
        // Only a block that is still one of the three awakened blocks is restored, so anything the
        // player placed since then is kept.
        if (cur == umpremakeModBlocks.SCORCHED_EARTH.get() || cur == umpremakeModBlocks.STRING_BLOCK.get() || cur == umpremakeModBlocks.MOCHI_BLOCK.get()) {
            e.level.m_7731_(e.pos, e.original, 2);
        }
    }

    /** Restores entries whose lifetime elapsed; entries in unloaded chunks wait until the chunk is loaded again.
     *  Every 200 player ticks empty owner sets are cleared. */
    private static void revertDue(ServerPlayer player) {
        // This pass scans every player's entries, so any ticking player drains the shared map for
        // everyone.
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<BlockPos, Entry>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Entry> en = it.next();
            Entry v = en.getValue();
            // Entries in unloaded chunks are kept and restored once the chunk is loaded again.
            if (v.level == null) { it.remove(); continue; }
            if (!v.level.m_46805_(v.pos)) continue;
            if (v.level.m_46467_() < v.expireTick) continue; // still lingering in the world
            // Lifetime elapsed: restore the original if the awakened block is still there.
            Block cur = v.level.m_8055_(v.pos).m_60734_();
            if (cur == umpremakeModBlocks.SCORCHED_EARTH.get() || cur == umpremakeModBlocks.STRING_BLOCK.get() || cur == umpremakeModBlocks.MOCHI_BLOCK.get()) {
                v.level.m_7731_(v.pos, v.original, 2);
            }
            // The position is not removed from its owner's deque here. A later eviction of that
            // key finds no entry and does nothing.
            it.remove();
        }
        // Opportunistic GC of empty owner sets so the map doesn't accumulate forever.
        if (player != null && player.f_19797_ % 200 == 0) {
            // A deque is only empty if it never received a position, because expiry never takes
            // positions out of the deques.
            BY_PLAYER.entrySet().removeIf(e -> e.getValue().isEmpty());
        }
    }

    /** ✶ PUBLIC single-hit burst — transmute surface blocks within `radius` of `center` to `target`,
     *  with the SAME revert-later contract as the passive path (PENDING + LINGER). Capped at `cap`
     *  conversions. */
    public static void burst(ServerLevel level, Vec3 center, double radius, Block target, int cap) {
        if (level == null || target == null) return;
        int ri = (int) Math.ceil(radius);
        int changed = 0;
        for (int dx = -ri; dx <= ri && changed < cap; dx++) {
            for (int dz = -ri; dz <= ri && changed < cap; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                int x = net.minecraft.util.Mth.m_14107_(center.f_82479_) + dx;
                int z = net.minecraft.util.Mth.m_14107_(center.f_82481_) + dz;
                int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                // Skips columns whose top lies at or below the minimum build height, such as empty
                // void columns.
                if (y <= level.m_141937_()) continue;
                BlockPos pos = new BlockPos(x, y, z).m_7949_();
                if (PENDING.containsKey(pos)) continue;
                BlockState st = level.m_8055_(pos);
                if (st.m_60734_() == target || !isConvertible(level, pos, st)) continue;
                level.m_7731_(pos, target.m_49966_(), 2);
                // Burst entries are not added to any per-player deque, so CAP_PER_PLAYER does not
                // apply to them. Only the cap argument limits them.
                PENDING.put(pos, new Entry(level, pos, st, level.m_46467_() + LINGER_TICKS));
                changed++;
            }
        }
    }

}
