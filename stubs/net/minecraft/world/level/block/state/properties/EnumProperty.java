// Stand-in for Minecraft: a block state property over an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz) {
        super(name, clazz);
        // Minecraft throws IllegalArgumentException when two constants share a serialized name;
        // this stub skips that check.
        values = List.of(clazz.getEnumConstants());
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz);
    }

    public Collection<T> m_6908_() {
        return values;
    }

    public String m_6940_(T value) {
        return value.m_7912_();
    }

    public Optional<T> m_6215_(String name) {
        return values.stream().filter(v -> v.m_7912_().equals(name)).findFirst();
    }
}
