// Stand-in for Minecraft: writes a block state as the text a command reads, id[property=value,...].
package net.minecraft.commands.arguments.blocks;

import java.util.Map;
import java.util.StringJoiner;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockStateParser {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String m_116769_(BlockState state) {
        String id = ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString();
        if (state.m_61148_().isEmpty()) return id;
        StringJoiner values = new StringJoiner(",", "[", "]");
        for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet())
            values.add(e.getKey().m_61708_() + "=" + ((Property) e.getKey()).m_6940_(e.getValue()));
        return id + values;
    }
}
