// Stand-in for Minecraft: a kind of fluid.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final String tag;
    private final FluidState defaultState;

    Fluid(String tag, boolean source) {
        this.tag = tag;
        this.defaultState = new FluidState(this, source);
    }

    public FluidState m_76145_() {
        return defaultState;
    }

    /**
     * Matches only when the tag is minecraft:<this fluid's tag string>; Minecraft checks the
     * loaded tag contents.
     */
    boolean inTag(TagKey<Fluid> key) {
        return tag != null && key.f_203868_().m_135827_().equals("minecraft") && key.f_203868_().m_135815_().equals(tag);
    }

    BlockState block() {
        return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }
}
