// Stand-in for Minecraft: reads and writes NBT in the binary format.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return m_128928_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream d = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        m_128941_(tag, d);
        d.close();
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) read(in, 10);
    }

    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.m_6434_(out);
    }

    /**
     * No depth or size limit is kept, unlike Minecraft, which gives up past a nesting depth of
     * 512.
     */
    static Tag read(DataInput in, int id) throws IOException {
        switch (id) {
            case 1: return new NumericTag((byte) 1, in.readByte());
            case 2: return new NumericTag((byte) 2, in.readShort());
            case 3: return new NumericTag((byte) 3, in.readInt());
            case 4: return new NumericTag((byte) 4, in.readLong());
            case 5: return new NumericTag((byte) 5, in.readFloat());
            case 6: return new NumericTag((byte) 6, in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                // A list with element type 0 and items fails here as an unknown tag type;
                // Minecraft reports it as a missing list type.
                int type = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(read(in, type));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.m_128365_(key, read(in, t));
                }
                return c;
            }
            case 7: case 11: case 12: {
                long[] v = new long[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = id == 7 ? in.readByte() : id == 11 ? in.readInt() : in.readLong();
                return new ArrayTag((byte) id, v);
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
