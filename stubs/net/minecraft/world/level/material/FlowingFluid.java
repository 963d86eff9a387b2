// Stand-in for Minecraft: a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final Supplier<FlowingFluid> source;
    private final Supplier<BlockState> block;
    private final int delay;

    FlowingFluid(String tag, boolean isSource, Supplier<FlowingFluid> source, Supplier<BlockState> block, int delay) {
        super(tag, isSource);
        this.source = source;
        this.block = block;
        this.delay = delay;
    }

    /**
     * falling is ignored; Minecraft sets the source state's FALLING property from it.
     */
    public FluidState m_76068_(boolean falling) {
        return source.get().m_76145_();
    }

    /**
     * level is ignored, so lava always waits 30 ticks; Minecraft uses 10 in ultra-warm dimensions.
     */
    public int m_6718_(LevelReader level) {
        return delay;
    }

    BlockState block() {
        return block.get();
    }
}
