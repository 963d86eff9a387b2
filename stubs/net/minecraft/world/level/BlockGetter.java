// Stand-in for Minecraft: read access to block states, with ray tracing.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    /**
     * This stub always returns null, while the game's BlockGetter leaves this abstract for each
     * level to look up.
     */
    default BlockEntity m_7702_(BlockPos pos) {
        return null;
    }

    /**
     * Here the fluid is read from the block state, while the game leaves this method abstract.
     */
    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_,
                tdz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        double tx = tdx * (sx > 0 ? 1 - frac(from.f_82479_) : frac(from.f_82479_));
        double ty = tdy * (sy > 0 ? 1 - frac(from.f_82480_) : frac(from.f_82480_));
        double tz = tdz * (sz > 0 ? 1 - frac(from.f_82481_) : frac(from.f_82481_));
        // After 4096 cells the walk stops and reports a miss, but the game's traversal has no such
        // step limit.
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(from, to, pos, ctx.m_45694_(m_8055_(pos), this, pos));
            if (ctx.m_45698_(m_6425_(pos))) {
                // Here fluid is clipped as a full cube whatever its height, while the game uses
                // the fluid's own shape.
                BlockHitResult fh = clipBlock(from, to, pos, Shapes.m_83144_());
                if (fh != null && (hit == null || from.m_82557_(fh.m_82450_()) < from.m_82557_(hit.m_82450_()))) hit = fh;
            }
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1) break;
                x += sx;
                tx += tdx;
            } else if (ty <= tz) {
                if (ty > 1) break;
                y += sy;
                ty += tdy;
            } else {
                if (tz > 1) break;
                z += sz;
                tz += tdz;
            }
        }
        Direction face = Direction.values()[0];
        double best = -1;
        for (Direction f : Direction.values()) {
            double dot = -(f.m_122429_() * d.f_82479_ + f.m_122430_() * d.f_82480_ + f.m_122431_() * d.f_82481_);
            if (dot > best) {
                best = dot;
                face = f;
            }
        }
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    private static BlockHitResult clipBlock(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape) {
        BlockHitResult best = null;
        for (AABB box : shape.m_83299_()) {
            AABB b = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (b.m_82390_(from)) return new BlockHitResult(from, Direction.UP, pos, true);
            var at = b.m_82371_(from, to);
            if (at.isEmpty() || best != null && from.m_82557_(at.get()) >= from.m_82557_(best.m_82450_())) continue;
            Vec3 p = at.get();
            double e = 1.0E-7;
            Direction f = Math.abs(p.f_82479_ - b.f_82288_) < e ? Direction.WEST : Math.abs(p.f_82479_ - b.f_82291_) < e ? Direction.EAST
                    : Math.abs(p.f_82480_ - b.f_82289_) < e ? Direction.DOWN : Math.abs(p.f_82480_ - b.f_82292_) < e ? Direction.UP
                    : Math.abs(p.f_82481_ - b.f_82290_) < e ? Direction.NORTH : Direction.SOUTH;
            best = new BlockHitResult(p, f, pos, false);
        }
        return best;
    }
}
