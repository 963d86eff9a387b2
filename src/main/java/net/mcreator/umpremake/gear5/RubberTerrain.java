package net.mcreator.umpremake.gear5;

import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Gear 5 rubber terrain: remembers terrain blocks turned into rubber blocks and puts the original
 * block back once its linger time is up, as long as the spot is loaded and still holds rubber.
 */
public final class RubberTerrain {

    /** Blocks poked into the ground per pass. */
    private static final int     PER_PASS    = 8;
    /** Horizontal radius of a pass. */
    private static final double  RADIUS      = 3.0;
    /** Refresh interval in ticks. */
    private static final int     EVERY_TICKS = 6;
    /** How long a block survives, in ticks. 1200 = 60 s. */
    private static final int     LINGER_TICKS = 1200;
    /** Max remembered blocks per player. */
    private static final int     CAP_PER_PLAYER = 160;

    /**
     * Static state and helpers only; no instances.
     */
    private RubberTerrain() {}

    private static class Entry {
        final ServerLevel level;
        final BlockPos pos;
        final BlockState original;
        final long expireTick;
        Entry(ServerLevel l, BlockPos p, BlockState o, long e) {
            this.level = l;
            this.pos = p;
            this.original = o;
            this.expireTick = e;
        }
    }

    /** Placed rubber_block -> what was there before (to restore if it still holds rubber on expiry). */
    private static final Map<BlockPos, Entry> PENDING =
            new ConcurrentHashMap<>();
    /** Per-player queue of placed positions. */
    private static final Map<UUID, Deque<BlockPos>> BY_PLAYER =
            new ConcurrentHashMap<>();

    /** Per-player tick: restores expired blocks and prunes empty queues. */
    public static void tick(ServerPlayer player) {
        revertDue();
        sweepPlayers(player);
    }

    /** Only listed terrain blocks that are dry, full and breakable. */
    private static boolean isConvertible(ServerLevel sl, BlockPos pos, BlockState st) {
        if (st.m_60795_()) return false;
        if (!sl.m_6425_(pos).m_76178_()) return false;        // skip waterlogged
        if (!st.m_60838_(sl, pos)) return false;
        if (st.m_60800_(sl, pos) < 0) return false;         // skip bedrock/barriers
        Block b = st.m_60734_();
        return b == Blocks.f_50440_ || b == Blocks.f_50493_ || b == Blocks.f_50546_ || b == Blocks.f_152549_
                || b == Blocks.f_50599_ || b == Blocks.f_50195_ || b == Blocks.f_152544_ || b == Blocks.f_220864_
                || b == Blocks.f_220834_ || b == Blocks.f_50129_ || b == Blocks.f_50069_ || b == Blocks.f_152550_
                || b == Blocks.f_152496_ || b == Blocks.f_152497_ || b == Blocks.f_152597_ || b == Blocks.f_50137_
                || b == Blocks.f_50730_ || b == Blocks.f_50134_ || b == Blocks.f_50135_ || b == Blocks.f_50136_
                || b == Blocks.f_49992_ || b == Blocks.f_49993_ || b == Blocks.f_50062_ || b == Blocks.f_50394_
                || b == Blocks.f_49994_ || b == Blocks.f_50259_ || b == Blocks.f_50127_ || b == Blocks.f_152499_;
    }

    /** Revert a placed block right away, but only if the location is loaded and still holds rubber. */
    private static void revertNow(BlockPos pos) {
        // Removes the entry even when the spot is unloaded or no longer holds rubber; that block
        // is then never restored.
        Entry e = PENDING.remove(pos);
        if (e == null || e.level == null) return;
        if (!e.level.m_46805_(e.pos)) return;
        // Compares only the block type; the original state is not set if the block already
        // matches.
        if (e.level.m_8055_(e.pos).m_60734_() == e.original.m_60734_()) return; // already restored
        if (e.level.m_8055_(e.pos).m_60734_() == umpremakeModBlocks.RUBBER_BLOCK.get())
            e.level.m_7731_(e.pos, e.original, 2);
    }

    /** Restore expired blocks; entries whose level is missing are dropped, unloaded ones are kept. */
    private static void revertDue() {
        if (PENDING.isEmpty()) return;
        // Every entry is checked against one time read from the first loaded entry's level.
        long now = -1; // read the level's time lazily
        Iterator<Map.Entry<BlockPos, Entry>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Entry> en = it.next();
            final Entry v = en.getValue();
            // Unloaded entries are kept until their spot is loaded again.
            if (v.level == null) {
                it.remove();
                continue;
            }
            if (!v.level.m_46805_(v.pos)) continue;
            if (now < 0) now = v.level.m_46467_();
            if (now < v.expireTick) continue;
            // The original comes back only if rubber is still there; in either case the entry is
            // removed.
            if (v.level.m_8055_(v.pos).m_60734_() == umpremakeModBlocks.RUBBER_BLOCK.get())
                 v.level.m_7731_(v.pos, v.original, 2);
             it.remove();
        }
    }

    /** Drop empty per-player queues every 200 ticks of the given player. */
    private static void sweepPlayers(ServerPlayer player) {
        // Runs only on ticks where the given player's age is a multiple of 200, and prunes the
        // queues of all players.
        if (player != null && player.f_19797_ % 200 == 0)
            BY_PLAYER.entrySet().removeIf(en -> en.getValue().isEmpty());
    }

    /** One-shot gum burst at a point; does nothing at present. */
    public static void burst(ServerLevel level, Vec3 center, double radius, int cap) {}
}
