// Stand-in for Minecraft: fire.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties);
    }

    public static BlockState m_49245_(BlockGetter level, BlockPos pos) {
        // Always plain fire here; Minecraft may pick soul fire.
        return Blocks.f_50083_.m_49966_();
    }
}
