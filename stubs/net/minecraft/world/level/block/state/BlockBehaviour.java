// Stand-in for Minecraft: the behaviour and properties shared by all blocks.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) {
        f_60439_ = properties;
    }

    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos,
            BlockPos neighbourPos) {
        return state;
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60439_.hasCollision ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_();
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public float m_7325_() {
        return f_60439_.resistance;
    }

    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    public interface StateArgumentPredicate<A> {
        boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    public static class Properties {
        /**
         * Null by default here; Minecraft's default is the empty map colour.
         */
        MapColor mapColor;
        float hardness;
        float resistance;
        SoundType sound = SoundType.f_56742_;
        ToIntFunction<BlockState> light = s -> 0;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean liquid;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        /**
         * Follows occlusion here; Minecraft's default asks whether the collision shape is a full
         * block.
         */
        StatePredicate redstoneConductor = (s, l, p) -> s.m_60815_();
        StatePredicate suffocating = (s, l, p) -> s.m_280555_();
        StatePredicate viewBlocking = (s, l, p) -> s.m_280555_();
        /**
         * Always true here; Minecraft's default needs a sturdy top face and light emission below
         * 14.
         */
        StateArgumentPredicate<EntityType<?>> validSpawn = (s, l, p, t) -> true;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        public Properties m_60918_(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.light = light;
            return this;
        }

        public Properties m_60910_() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties m_60955_() {
            canOcclude = false;
            return this;
        }

        public Properties m_280170_() {
            replaceable = true;
            return this;
        }

        public Properties m_278788_() {
            liquid = true;
            return this;
        }

        public Properties m_60956_(float f) {
            speedFactor = f;
            return this;
        }

        public Properties m_60967_(float f) {
            jumpFactor = f;
            return this;
        }

        /**
         * Does nothing here; Minecraft marks the block as needing the right tool for drops.
         */
        public Properties m_60999_() {
            return this;
        }

        public Properties m_222994_() {
            return this;
        }

        public Properties m_60924_(StatePredicate p) {
            redstoneConductor = p;
            return this;
        }

        public Properties m_60960_(StatePredicate p) {
            suffocating = p;
            return this;
        }

        public Properties m_60971_(StatePredicate p) {
            viewBlocking = p;
            return this;
        }

        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> p) {
            validSpawn = p;
            return this;
        }
    }

    public abstract static class BlockStateBase {
    }
}
