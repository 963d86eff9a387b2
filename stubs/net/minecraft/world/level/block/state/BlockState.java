// Stand-in for Minecraft: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    private BlockBehaviour.Properties props() {
        return ((BlockBehaviour) owner).f_60439_;
    }

    public Block m_60734_() {
        return owner;
    }

    public boolean m_60713_(Block block) {
        return owner == block;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return owner.m_204297_().m_203656_(tag);
    }

    public boolean m_60795_() {
        return owner instanceof AirBlock;
    }

    public boolean m_247087_() {
        return props().replaceable;
    }

    public boolean m_278721_() {
        return props().liquid;
    }

    public boolean m_280296_() {
        return !m_60812_(null, BlockPos.f_121853_).m_83281_();
    }

    public boolean m_280555_() {
        return m_280296_();
    }

    public boolean m_155947_() {
        // Always false here; in Minecraft blocks such as barrels have block entities.
        return false;
    }

    public FluidState m_60819_() {
        return owner.m_5888_(this);
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return props().hardness;
    }

    public boolean m_60815_() {
        return props().canOcclude;
    }

    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        // Full only when the shape is the very object Shapes.m_83144_ returns; Minecraft tests the
        // occlusion shape's geometry.
        return m_60815_() && owner.m_5940_(this, level, pos, CollisionContext.m_82749_()) == Shapes.m_83144_();
    }

    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return props().redstoneConductor.m_61035_(this, level, pos);
    }

    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // A face counts only if one box alone covers it; Minecraft tests the whole support shape,
        // so boxes covering it together also count.
        for (AABB b : m_60812_(level, pos).m_83299_()) {
            boolean touches = switch (face) {
                case DOWN -> b.f_82289_ == 0;
                case UP -> b.f_82292_ == 1;
                case NORTH -> b.f_82290_ == 0;
                case SOUTH -> b.f_82293_ == 1;
                case WEST -> b.f_82288_ == 0;
                case EAST -> b.f_82291_ == 1;
            };
            boolean spans = (face.m_122429_() != 0 || b.f_82288_ == 0 && b.f_82291_ == 1)
                    && (face.m_122430_() != 0 || b.f_82289_ == 0 && b.f_82292_ == 1)
                    && (face.m_122431_() != 0 || b.f_82290_ == 0 && b.f_82293_ == 1);
            if (touches && spans) return true;
        }
        return false;
    }

    public int m_60791_() {
        return props().light.applyAsInt(this);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    public SoundType m_60827_() {
        return props().sound;
    }

    public RenderShape m_60799_() {
        return owner.m_7514_(this);
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        // The value is not checked against the property's allowed values, which Minecraft rejects
        // with an exception.
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    public Map<Property<?>, Comparable<?>> m_61148_() {
        return Collections.unmodifiableMap(values);
    }

    public String toString() {
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
