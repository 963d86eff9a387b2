// Stand-in for Minecraft: a half block that can be doubled.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<SlabType> f_56353_ = BlockStateProperties.f_61397_;

    public SlabBlock(Properties properties) {
        super(properties);
        // Placing inherits the default bottom state here; Minecraft's slab chooses top, bottom or
        // double from the placement.
        m_49959_(f_49792_.m_61090_().m_61124_(f_56353_, SlabType.BOTTOM).m_61124_(BlockStateProperties.f_61362_, false));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56353_, BlockStateProperties.f_61362_);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.m_61143_(f_56353_)) {
            case DOUBLE -> Shapes.m_83144_();
            case TOP -> Shapes.m_83048_(0, 0.5, 0, 1, 1, 1);
            case BOTTOM -> Shapes.m_83048_(0, 0, 0, 1, 0.5, 1);
        };
    }
}
