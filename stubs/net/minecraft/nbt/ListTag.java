// Stand-in for Minecraft: a typed NBT list.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte m_7060_() {
        return 9;
    }

    public int m_7264_() {
        return type;
    }

    public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.m_6426_());
        return l;
    }

    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }

    public Tag get(int i) {
        return list.get(i);
    }

    public Tag set(int i, Tag t) {
        return list.set(i, t);
    }

    public void add(int i, Tag t) {
        // Any tag is accepted and the element type becomes that of the last one added, while
        // Minecraft throws on a mismatched type.
        type = t.m_7060_();
        list.add(i, t);
    }

    public Tag remove(int i) {
        return list.remove(i);
    }

    public int size() {
        return list.size();
    }

    public CompoundTag m_128728_(int i) {
        // A negative index throws here, where Minecraft returns a default.
        return i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int m_128763_(int i) {
        return i < list.size() && list.get(i) instanceof NumericTag n ? n.value.intValue() : 0;
    }

    public String m_128778_(int i) {
        return i < list.size() ? list.get(i).m_7916_() : "";
    }

    public String toString() {
        return list.toString();
    }
}
