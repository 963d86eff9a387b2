package net.mcreator.umpremake.gear5;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An expanding shockwave ring. The leading edge of the ring damages the entities it passes and
 * knocks them outward and skyward, kicks up ground particles and, when mob griefing is on,
 * launches a capped number of surface blocks.
 *
 * <p>Runs server-side and is advanced by {@link #tickAll()}.
 * All state is per-instance so multiple shockwaves run independently.
 */
public final class Gear5Shockwave {

    /** Active shockwave rings, advanced from {@link #tickAll()}. */
    private static final List<Gear5Shockwave> ACTIVE = new ArrayList<>();

    private final ServerLevel level;
    private final UUID ownerId;
    private final Vec3 c;
    private final double maxR;
    private final float damage;
    private final boolean grief;
    private final Set<Integer> hit = new HashSet<>();
    private final Random rng = new Random();
    private double r;
    private int blocks;
    private int bolts;

    private Gear5Shockwave(ServerLevel level, LivingEntity owner, Vec3 center, double maxRadius, float damage) {
        this.level = level;
        // Only the UUID is kept, so a wave never holds the owner entity itself. The owner is
        // looked up again each tick.
        this.ownerId = owner == null ? null : owner.m_20148_();
        this.c = center;
        this.maxR = maxRadius;
        this.damage = damage;
        // Mob griefing is read once when the wave is created; changing the rule mid-wave has no
        // effect on it.
        this.grief = level.m_46469_().m_46207_(GameRules.f_46132_);
    }

    /** Add a new shockwave to the active list. */
    public static void spawn(ServerLevel level, LivingEntity owner, Vec3 center,
                             double maxRadius, float damage) {
        if (level == null) return;
        synchronized (ACTIVE) {
            ACTIVE.add(new Gear5Shockwave(level, owner, center, maxRadius, damage));
        }
    }

    /** Drop every active shockwave. */
    public static void clear() {
        synchronized (ACTIVE) { ACTIVE.clear(); }
    }

    /** Advance every active shockwave by one tick, removing finished ones. */
    public static void tickAll() {
        // Every access to ACTIVE locks on the list itself, so spawns from another thread can't
        // disturb the iteration.
        synchronized (ACTIVE) {
            if (ACTIVE.isEmpty()) return;
            Iterator<Gear5Shockwave> it = ACTIVE.iterator();
            while (it.hasNext()) {
                Gear5Shockwave w = it.next();
                boolean done;
                // A wave that throws is treated as finished and removed, so one bad wave can't
                // break every tick.
                try { done = w.tick(); } catch (Exception e) { done = true; }
                if (done) it.remove();
            }
        }
    }

    /**
     * Advance one tick of expansion. Returns true once the ring has reached its max radius and
     * this wave should be removed from the active list.
     */
    private boolean tick() {
        // prev is the radius before this tick's growth; the band from prev to r is the strip the
        // leading edge swept this tick.
        double prev = r;
        // Expand at a constant rate.
        r += 1.7;
        // Resolve the owner once per tick so damage can be credited to it.
        LivingEntity owner = level.m_8791_(ownerId == null ? new UUID(0, 0) : ownerId) instanceof LivingEntity le ? le : null;
        // ---- Entities caught by the leading band of the ring ----------------------------------
        double outer = r + 1.2;
        // The inner edge trails the previous radius by 1.2 so an entity standing right on the old
        // edge is still caught. It is clamped at 0 for the first tick, where prev is 0.
        double inner = Math.max(0, prev - 1.2);
        // The box is a square that covers the whole disc up to the outer edge, reaching 3 below
        // and 6 above the centre. The real ring test is the horizontal distance check below.
        AABB box =
                new AABB(c.f_82479_ - outer, c.f_82480_ - 3, c.f_82481_ - outer,
                        c.f_82479_ + outer, c.f_82480_ + 6, c.f_82481_ + outer);
        // Excluded targets are dead entities, the owner, the owner's allies, anything this wave
        // already hit, and creative or spectator players.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, ent ->
                ent.m_6084_()
                        && ent != owner
                        && !(owner != null && ent.m_7307_(owner))
                        && !hit.contains(ent.m_19879_())
                        && !(ent instanceof Player p && (p.m_7500_() || p.m_5833_())))) {
            double dx = e.m_20185_() - c.f_82479_, dz = e.m_20189_() - c.f_82481_;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only entities whose horizontal distance lies inside the swept band are hit. Entities
            // further in were either passed on earlier ticks or were inside before the wave
            // reached them.
            if (d < inner || d > outer) continue;
            // Ids are recorded so each entity is damaged at most once per wave, even though the
            // band overlaps from one tick to the next.
            hit.add(e.m_19879_());
            // Damage falls off linearly to 40% at maxR and stays there beyond it. For example,
            // with damage 10 and maxR 20, a target at d=10 takes 10*(1-0.3)=7.
            float dmg = (float) (damage * (1.0 - 0.6 * Math.min(1.0, d / maxR))); // weaker further out
            // The damage source depends on the owner: player attack if the owner is a player, mob
            // attack for any other living owner, and generic damage if the owner can't be
            // resolved.
            DamageSource src = owner instanceof Player p ? level.m_269111_().m_269075_(p)
                    : owner != null ? level.m_269111_().m_269333_(owner) : level.m_269111_().m_269264_();
            e.m_6469_(src, dmg);
            // Knock the target outward + skyward.
            double nx = d < 0.001 ? 0 : dx / d, nz = d < 0.001 ? 0 : dz / d;
            // The push is added to the current velocity, not set. A target at the exact centre
            // gets only the upward push.
            e.m_20256_(e.m_20184_().m_82520_(nx * 1.3, 0.75, nz * 1.3));
            // This marks velocity as changed so the new motion is sent to clients.
            e.f_19864_ = true;
        }
        // ---- The expanding ring of impact particles --------------------------------------------
        int n = (int) Mth.m_14008_(r * 2.5, 8, 36);
        for (int i = 0; i < n; i++) {
            // Points are spread evenly around the circle, each with up to 0.6 of a slot of random
            // jitter so the ring doesn't look regular.
            double ang = (i + rng.nextDouble() * 0.6) * Math.PI * 2.0 / n;
            double x = c.f_82479_ + Math.cos(ang) * r, z = c.f_82481_ + Math.sin(ang) * r;
            double gy = groundY(x, z);
            BlockPos below =
                    BlockPos.m_274561_(x, gy - 0.5, z);
            BlockState st = level.m_8055_(below);
            if (!st.m_60795_()) level.m_8767_(new BlockParticleOption(
                            ParticleTypes.f_123794_, st),
                    x, gy + 0.2, z, 3, 0.4, 0.3, 0.4, 0.15);
            // Only every other point emits the second particle, to halve its count.
            if (i % 2 == 0) level.m_8767_(ParticleTypes.f_123796_,
                    x, gy + 0.4, z, 1, 0.3, 0.2, 0.3, 0.02);
        }
        // ---- Launch a few surface blocks off the leading edge (capped) -------------------------
        if (grief && blocks < 90) {
            for (int k = 0; k < 2; k++) {
                double ang = rng.nextDouble() * Math.PI * 2;
                double x = c.f_82479_ + Math.cos(ang) * r, z = c.f_82481_ + Math.sin(ang) * r;
                double gy = groundY(x, z);
                BlockPos pos = BlockPos.m_274561_(x, gy - 0.5, z);
                BlockState st = level.m_8055_(pos);
                // Air, blocks with block entities, fluid-filled positions and unbreakable blocks
                // (negative hardness) are skipped. A skipped try still counts toward the two tries
                // per tick.
                if (st.m_60795_() || st.m_155947_() || !level.m_6425_(pos).m_76178_()
                        || st.m_60800_(level, pos) < 0) continue;
                FallingBlockEntity fb =
                        FallingBlockEntity.m_201971_(level, pos, st);
                // This flag is cleared so the launched block does not drop as an item when it
                // lands.
                fb.f_31943_ = false;
                fb.m_20334_(Math.cos(ang) * 0.25, 0.55 + rng.nextDouble() * 0.6, Math.sin(ang) * 0.25);
                fb.f_19864_ = true;
                // The cap of 90 is checked once per tick before two tries, so the total can reach
                // 91.
                blocks++;
            }
        }
        // The wave is removed on the tick r first reaches maxR. With the 1.7 step, maxR 20 takes
        // 12 ticks.
        return r >= maxR;
    }

    /** Top of the first collidable block at (x, z), scanning down from just above the centre. */
    private double groundY(double x, double z) {
        int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
        // The scan starts 3 above the centre and covers at most 12 blocks, never going below the
        // world's minimum height.
        int y0 = Mth.m_14107_(c.f_82480_) + 3;
        for (int y = y0; y > y0 - 12 && y > level.m_141937_(); y--) {
            BlockPos p = new BlockPos(bx, y, bz);
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) return y + 1.0;
        }
        // If no collidable block is found, the centre's height is used so particles still have a Y
        // to spawn at.
        return c.f_82480_;
    }

}
