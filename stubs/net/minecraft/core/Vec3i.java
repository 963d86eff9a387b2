// Stand-in for Minecraft: an integer vector.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected int bx;
    protected int by;
    protected int bz;

    public Vec3i(int x, int y, int z) {
        bx = x;
        by = y;
        bz = z;
    }

    public int m_123341_() {
        return bx;
    }

    public int m_123342_() {
        return by;
    }

    public int m_123343_() {
        return bz;
    }

    public double m_123331_(Vec3i o) {
        double dx = bx - o.bx, dy = by - o.by, dz = bz - o.bz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_203198_(double px, double py, double pz) {
        double dx = bx + 0.5 - px, dy = by + 0.5 - py, dz = bz + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_203193_(Position p) {
        return m_203198_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    public String m_123344_() {
        return bx + ", " + by + ", " + bz;
    }

    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.bx == bx && v.by == by && v.bz == bz;
    }

    public int hashCode() {
        return (by + bz * 31) * 31 + bx;
    }

    public int compareTo(Vec3i o) {
        return by != o.by ? Integer.compare(by, o.by) : bz != o.bz ? Integer.compare(bz, o.bz) : Integer.compare(bx, o.bx);
    }

    public String toString() {
        return getClass().getSimpleName() + "{x=" + bx + ", y=" + by + ", z=" + bz + "}";
    }
}
