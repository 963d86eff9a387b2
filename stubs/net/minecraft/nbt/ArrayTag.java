// Stand-in for Minecraft: an int, long or byte array NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ArrayTag implements Tag {
    final byte id;
    final long[] values;

    ArrayTag(byte id, long[] values) {
        this.id = id;
        this.values = values;
    }

    public byte m_7060_() {
        return id;
    }

    public Tag m_6426_() {
        return new ArrayTag(id, values.clone());
    }

    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) {
            if (id == 7) out.writeByte((int) v);
            else if (id == 11) out.writeInt((int) v);
            else out.writeLong(v);
        }
    }

    public boolean equals(Object o) {
        return o instanceof ArrayTag t && t.id == id && Arrays.equals(t.values, values);
    }

    public int hashCode() {
        return Arrays.hashCode(values);
    }

    /**
     * Prints plain array text such as [1, 2], where Minecraft gives SNBT such as [I;1,2].
     */
    public String toString() {
        return Arrays.toString(values);
    }
}
