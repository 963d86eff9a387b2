/*
 * Reverts blocks that were temporarily turned into wax back to a saved state after a delay.
 * schedule records the original state and an expiry game time, keyed by position. onServerTick
 * checks each pending entry at the end of every server tick and restores the block once its time
 * has come, but only if the block is still a wax block or wax slab.
 */
package net.mcreator.umpremake.procedures;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class WaxRevertHandler {
    private static class Entry {
        final ServerLevel level;
        final BlockPos pos;
        final BlockState original;
        final long expireTick;

        Entry(ServerLevel level, BlockPos pos, BlockState original, long expire) {
            this.level = level;
            this.pos = pos;
            this.original = original;
            this.expireTick = expire;
        }
    }

    /**
     * Keyed by position alone, so scheduling the same position again, even in another level,
     * replaces the earlier entry with its new original state and expiry. ConcurrentHashMap lets
     * schedule add entries while the tick loop is iterating.
     */
    private static final Map<BlockPos, Entry> PENDING = new ConcurrentHashMap<>();

    public static void schedule(ServerLevel level, BlockPos pos, BlockState original, int delayTicks) {
        // Expiry is measured in the level's game time; e.g. time 1000 and a delay of 40 expire at
        // 1040.
        long expire = level.m_46467_() + delayTicks;
        BlockPos key = pos.m_7949_();
        PENDING.put(key, new Entry(level, key, original, expire));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        if (PENDING.isEmpty())
            return;
        Iterator<Map.Entry<BlockPos, Entry>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Entry> e = it.next();
            Entry v = e.getValue();
            // Entries in unloaded chunks are kept and reverted once the chunk is loaded again.
            if (v.level == null) {
                it.remove();
                continue;
            }
            // Positions where m_46805_ is false are skipped but kept, and are checked again on
            // later ticks.
            if (!v.level.m_46805_(v.pos))
                continue;
            long now = v.level.m_46467_();
            if (now < v.expireTick)
                continue;
            BlockState cur = v.level.m_8055_(v.pos);
            // Only revert if the block is still wax
            boolean isWax = cur.m_60734_() == umpremakeModBlocks.WAX_BLOCK.get()
                    || cur.m_60734_() == umpremakeModBlocks.WAX_SLAB.get();
            if (isWax) {
                // Restore original state
                v.level.m_7731_(v.pos, v.original, 3);
            }
            // Entries are removed once expired whether or not the block was reverted, so a block
            // that is no longer wax is simply forgotten.
            it.remove();
        }
    }
}
