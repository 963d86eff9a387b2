// Stand-in for Minecraft: a saved block structure (structure .nbt file) that can be placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<BlockPos> positions = new ArrayList<>();
    private final List<BlockState> states = new ArrayList<>();

    /**
     * Reads a single "palette" only, and skips each block's "nbt" and the "entities" list, which
     * Minecraft also loads.
     */
    void read(CompoundTag tag) {
        ListTag s = tag.m_128437_("size", 3);
        size = new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2));
        ListTag paletteTag = tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++)
            palette.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), paletteTag.m_128728_(i)));
        ListTag blocks = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            ListTag p = b.m_128437_("pos", 3);
            positions.add(new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2)));
            states.add(palette.get(b.m_128451_("state")));
        }
    }

    public Vec3i m_163801_() {
        return size;
    }

    /**
     * pivot and random are ignored, and no rotation, mirror, processors or block entities apply as
     * in Minecraft; blocks are only offset and clipped by the settings box, edges included.
     */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        for (int i = 0; i < positions.size(); i++) {
            BlockPos p = offset.m_121955_(positions.get(i));
            if (settings.box == null || settings.box.m_71051_(p)) level.m_7731_(p, states.get(i), flags);
        }
        return !positions.isEmpty();
    }
}
