// Stand-in for Minecraft: an explosion that damages and pushes entities and may break blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.interaction = interaction;
    }

    /**
     * Each cell of the cube around the centre gets its own random power, less distance and
     * resistance, unlike the game's rays, so walls shield nothing.
     */
    public void m_46061_() {
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = BlockPos.m_274561_(x + dx, y + dy, z + dz);
                    BlockState s = level.m_8055_(p);
                    double power = radius * (0.7 + level.f_46441_.m_188501_() * 0.6) - Math.sqrt(dx * dx + dy * dy + dz * dz)
                            - (s.m_60734_().m_7325_() + 0.3) * 0.3;
                    if (!s.m_60795_() && s.m_60800_(level, p) >= 0 && power > 0) toBlow.add(p);
                }
        double reach = radius * 2.0;
        Vec3 center = new Vec3(x, y, z);
        for (Entity e : level.m_45933_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double dist = Math.sqrt(e.m_20238_(center)) / reach;
            if (dist > 1.0) continue;
            Vec3 push = e.m_20182_().m_82546_(center).m_82541_();
            double impact = 1.0 - dist;
            // Unlike the game, there is no exposure factor: radius 4 gives reach 8, and at half
            // reach the impact is 0.5 and the damage 0.375*7*8+1 = 22.
            e.m_6469_(level.m_269111_().m_269093_(this), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            e.m_20256_(e.m_20184_().m_82549_(push.m_82490_(impact)));
        }
    }

    public void m_46075_(boolean particles) {
        level.m_7106_(ParticleTypes.f_123812_, x, y, z, 1.0, 0.0, 0.0);
        if (interaction == BlockInteraction.KEEP) return;
        for (BlockPos p : toBlow) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        if (fire)
            for (BlockPos p : toBlow)
                if (level.f_46441_.m_188503_(3) == 0 && level.m_8055_(p).m_60795_() && !level.m_8055_(p.m_7495_()).m_60795_())
                    level.m_7731_(p, BaseFireBlock.m_49245_(level, p), 3);
    }

    public enum BlockInteraction {
        KEEP, DESTROY
    }
}
