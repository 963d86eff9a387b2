// Stand-in for Minecraft: a chunk column position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        f_45578_ = x;
        f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /**
     * Builds the whole list at once, from the smaller corner, with z changing fastest; the game
     * streams from the first argument toward the second, with x fastest.
     */
    public static Stream<ChunkPos> m_45599_(ChunkPos a, ChunkPos b) {
        List<ChunkPos> l = new ArrayList<>();
        for (int x = Math.min(a.f_45578_, b.f_45578_); x <= Math.max(a.f_45578_, b.f_45578_); x++)
            for (int z = Math.min(a.f_45579_, b.f_45579_); z <= Math.max(a.f_45579_, b.f_45579_); z++) l.add(new ChunkPos(x, z));
        return l.stream();
    }

    public static long m_45589_(int x, int z) {
        return x & 4294967295L | (z & 4294967295L) << 32;
    }

    public int m_45604_() {
        return f_45578_ << 4;
    }

    public int m_45605_() {
        return f_45579_ << 4;
    }

    public int m_45608_() {
        return (f_45578_ << 4) + 15;
    }

    public int m_45609_() {
        return (f_45579_ << 4) + 15;
    }

    public int m_151390_() {
        return (f_45578_ << 4) + 8;
    }

    public int m_151393_() {
        return (f_45579_ << 4) + 8;
    }

    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    public int hashCode() {
        return 1664525 * f_45578_ + 1013904223 ^ 1664525 * (f_45579_ ^ -559038737) + 1013904223;
    }

    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
