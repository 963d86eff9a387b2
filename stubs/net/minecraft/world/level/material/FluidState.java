// Stand-in for Minecraft: the fluid in a block position.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public boolean m_76178_() {
        return type == Fluids.f_76191_;
    }

    public boolean m_76170_() {
        return source && !m_76178_();
    }

    public boolean m_192917_(Fluid fluid) {
        return type == fluid;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.inTag(tag);
    }

    /**
     * Gives the block's default state; Minecraft sets its level from the fluid amount.
     */
    public BlockState m_76188_() {
        return type.block();
    }
}
