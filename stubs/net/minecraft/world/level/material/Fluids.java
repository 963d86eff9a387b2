// Stand-in for Minecraft: the fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

/**
 * Unlike Minecraft, this stub has no flowing lava.
 */
public class Fluids {
    public static final Fluid f_76191_ = new Fluid(null, false);
    public static final FlowingFluid f_76192_ = new FlowingFluid("water", false, () -> Fluids.f_76193_, () -> Blocks.f_49990_.m_49966_(), 5);
    public static final FlowingFluid f_76193_ = new FlowingFluid("water", true, () -> Fluids.f_76193_, () -> Blocks.f_49990_.m_49966_(), 5);
    public static final FlowingFluid f_76195_ = new FlowingFluid("lava", true, () -> Fluids.f_76195_, () -> Blocks.f_49991_.m_49966_(), 30);
}
