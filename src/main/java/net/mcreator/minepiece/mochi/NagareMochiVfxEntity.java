/*
 * Runs a timed wave attack keyed on the tick counter t. The server side and the client side share
 * the dist, width and height formulas, so the particles line up with the damage. From tick 19 to
 * 51, steer turns the aim toward an enemy. Each tick from 20 to 51 the wave advances along dirH,
 * converts the swept strip into terrain, damages each target once and pushes it. At tick 52 a slam
 * hits everything within 8 blocks of the end point and sends one FX_CAPTURE event per target,
 * which onFxEvent stores as a Mound listed by moundView.
 */
package net.mcreator.minepiece.mochi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.awakening.AwakeningCombat;
import net.mcreator.minepiece.awakening.AwakeningFx;
import net.mcreator.minepiece.awakening.AwakeningVfxEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Nagare Mochi — tidal wave of dough released at T_RELEASE. */
public class NagareMochiVfxEntity extends AwakeningVfxEntity {
    /**
     * One captured position, plus the f_19797_ value at the moment its FX_CAPTURE event arrived.
     */
    public record Mound(Vec3 pos, int tick) {}
    public static final int T_RELEASE = 20;           // crest appears in front
    /**
     * The wave occupies ticks T_RELEASE to T_RELEASE + WAVE_TICKS - 1, that is 20 to 51, and the
     * slam fires at 52.
     */
    public static final int WAVE_TICKS = 32;
    public static final double SPEED = 1.35;          // blocks/tick forward
    public static final int CAST_END = 60;
    public static final int LIFETIME = 90;
    /**
     * Starting crest height; height() lowers it by up to 40 percent, to about 2.76 on the last
     * wave tick.
     */
    public static final double WAVE_H = 4.5;

    /**
     * UUIDs already damaged by the wave. The set is never cleared, so each target takes the wave
     * damage once, but it is still pushed on every tick it stays inside the crest.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * Filled only by onFxEvent, so only on the side that receives FX events.
     */
    private final List<Mound> mounds = new ArrayList<>();
    /**
     * Reassigned on every clientStep from the owner argument, which may be null.
     */
    public Entity viewOwner;

    public static final int MOUND_LIFE = 60;
    /**
     * Returns the backing list itself, so callers see mounds added later.
     */
    public List<Mound> moundView() { return mounds; }
    private static final int FX_CAPTURE = 1;   // a = mound position

    @Override
    protected void onFxEvent(Level level, FxEvent fx) {
        // Stores the event position with the current f_19797_ value; every other event kind is
        // ignored.
        if (fx.kind() == FX_CAPTURE) mounds.add(new Mound(fx.a(), f_19797_));
    }

    public NagareMochiVfxEntity(EntityType<? extends NagareMochiVfxEntity> t, Level l) { super(t, l); }

    @Override protected int lifetime() { return LIFETIME; }
    @Override protected int castEnd() { return CAST_END; }

    /** Horizontal facing of the wave. */
    public Vec3 viewDir() { return dirH(); }
    private Vec3 dirH() {
        Vec3 a = aim();
        Vec3 h = new Vec3(a.f_82479_, 0, a.f_82481_);
        // Zeroes the vertical part of the aim so the wave travels flat. If what remains is nearly
        // zero, a fixed unit direction is used instead.
        return h.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : h.m_82541_();
    }

    /**
     * Crest distance from the caster: 2 blocks at release, then 1.35 more per tick; t=30 gives
     * 15.5 and t=51 gives 43.85.
     */
    private static double dist(int t) { return (t - T_RELEASE) * SPEED + 2.0; }
    /**
     * Half-width grows with distance: 4.36 at 2 blocks and about 11.89 at 43.85.
     */
    private static double width(double d) { return 4.0 + d * 0.18; }
    private static double height(int t) {
        // u is the clamped fraction of the run, so at t=36, u=0.5 and the height is 4.5*0.8=3.6.
        double u = Mth.m_14008_((t - T_RELEASE) / (double) WAVE_TICKS, 0, 1);
        return WAVE_H * (1.0 - u * 0.4);
    }

    @Override
    protected void serverTick(ServerLevel sl, @Nullable LivingEntity owner, int t) {
        // With no owner nothing runs here, including the scheduled terrain, sound and slam steps.
        if (owner == null) return;
        Vec3 o = m_20182_();
        float base = AwakeningCombat.baseDamage(owner);
        MochiTerrain terrain = MochiTerrain.get(sl);
        UUID ownerId = owner.m_20148_();
        if (t == 2) terrain.convertRing(sl, o, 0, 6, 2, ownerId, 700);
        if (t == 1) AwakeningCombat.sound(sl, o, SoundEvents.f_11968_, 4f, 0.5f);

        // Steering starts one tick early, at 19, so the heading is already set on the first wave
        // tick. It also runs before the wave block, so each tick's strip and hitbox use the
        // updated heading.
        if (t >= T_RELEASE - 1 && t < T_RELEASE + WAVE_TICKS) steer(sl, owner, o, t);
        if (t >= T_RELEASE && t < T_RELEASE + WAVE_TICKS) {
            Vec3 d = dirH();
            // Rotates d a quarter turn in the flat plane; its dot product with d is zero, so it
            // measures sideways offset.
            Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
            double dd = dist(t);
            double w = width(dd);
            double h = height(t);
            Vec3 crest = o.m_82549_(d.m_82490_(dd));
            if (t == T_RELEASE) AwakeningCombat.sound(sl, o, SoundEvents.f_12389_, 8f, 0.4f);
            if (t % 4 == 0) AwakeningCombat.sound(sl, crest, SoundEvents.f_11968_, 6f, 0.6f);
            // Convert the strip swept this tick into mochi terrain.
            double prevDist = t == T_RELEASE ? 0 : dist(t - 1);
            // Fills from the previous crest distance to the current one in one-block steps, across
            // -w to w. Every column takes its height from the caster's row. On the release tick
            // prevDist is 0, so the ground from the caster up to the first crest is covered too.
            for (double along = prevDist; along <= dd; along++) {
                for (double s = -w; s <= w; s++) {
                    Vec3 p = o.m_82549_(d.m_82490_(along)).m_82549_(side.m_82490_(s));
                    terrain.convertColumn(sl, Mth.m_14107_(p.f_82479_),
                            Mth.m_14107_(p.f_82481_),
                            Mth.m_14107_(o.f_82480_), 2, ownerId, 700);
                }
            }
            // Hitbox: a thrust slab at the crest.
            AABB box = new AABB(crest.f_82479_ - w - 3, crest.f_82480_ - 2, crest.f_82481_ - w - 3,
                    crest.f_82479_ + w + 3, crest.f_82480_ + h + 3, crest.f_82481_ + w + 3);
            // The padded box is only a coarse query. The test below trims it to a slab 3.5 deep
            // along d, w to each side, and from 2 below to h + 1 above the crest.
            for (LivingEntity le : sl.m_6443_(LivingEntity.class, box,
                    e -> AwakeningCombat.isValidTarget(sl, owner, e))) {
                Vec3 rel = le.m_20182_().m_82546_(crest);
                if (Math.abs(rel.m_82526_(d)) > 3.5 || Math.abs(rel.m_82526_(side)) > w
                        || rel.f_82480_ < -2 || rel.f_82480_ > h + 1) continue;
                // Damage and the effect apply only when the UUID is new to hit; the two lines
                // after this block run for every target in the slab.
                if (hit.add(le.m_20148_())) {
                    AwakeningCombat.hurt(sl, owner, le, base * 5f);
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3, false, false));
                }
                // Uses d scaled by 1.1475 with 0.28 added upward.
                le.m_20256_(d.m_82490_(1.1475).m_82520_(0, 0.28, 0));
                le.f_19864_ = true;
            }
        }
        // Runs once, the tick after the last wave tick. It uses dist(t - 1), 43.85 blocks, because
        // the crest never reaches dist(52).
        if (t == T_RELEASE + WAVE_TICKS) {          // final slam where the wave ends
            Vec3 at = o.m_82549_(dirH().m_82490_(dist(t - 1)));
            AwakeningCombat.sound(sl, at, SoundEvents.f_12390_, 8f, 0.4f);
            AwakeningCombat.sound(sl, at, SoundEvents.f_11913_, 5f, 0.8f);
            for (LivingEntity le : AwakeningCombat.enemiesInRadius(sl, owner, at, 8)) {
                AwakeningCombat.hurt(sl, owner, le, base * 3f);
                AwakeningCombat.stun(le, 50);
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 6, false, false));
                // Passes zero for both horizontal parts and the vertical part of m_20184_ capped
                // at zero.
                le.m_20334_(0, Math.min(0, le.m_20184_().f_82480_), 0);
                le.f_19864_ = true;
                // Sends the target's position with (50, 0, 0) as the second vector; onFxEvent on
                // the receiving side stores the position as a Mound.
                fx(FX_CAPTURE, le.m_20182_(), new Vec3(50, 0, 0));  // a = their position
            }
        }
    }

    /**
     * Turns the wave toward the best-placed enemy ahead of its front, within a
     * limited angle per tick.
     */
    private void steer(ServerLevel sl, LivingEntity owner, Vec3 o, int t) {
        // Candidates are searched within 46 blocks of the caster, not of the crest.
        Vec3 d = dirH();
        double fwd = t < T_RELEASE ? 0 : dist(t);
        LivingEntity best = null; double bs = Double.MAX_VALUE;
        for (LivingEntity le : AwakeningCombat.enemiesInRadius(sl, owner, o, 46)) {
            Vec3 to = new Vec3(le.m_20185_() - o.f_82479_, 0, le.m_20189_() - o.f_82481_);
            double l = to.m_82553_();
            // Skips targets more than 3 blocks behind the crest. Before release fwd is 0, so only
            // near-zero distances are skipped.
            if (l < 0.001 || l < fwd - 3) continue;
            // dp is the cosine between the heading and the target, and anything under 0.3 is
            // ignored. The score favours near, centred targets: a target 20 blocks straight ahead
            // scores 20, and one 15 blocks away at dp 0.5 scores 22.5, so the first wins.
            double dp = to.m_82541_().m_82526_(d);
            if (dp < 0.3) continue;                       // must roughly face it
            double score = l * (2.0 - dp);
            if (score < bs) { bs = score; best = le; }
        }
        if (best == null) return;
        double cur = Math.atan2(d.f_82481_, d.f_82479_);
        double want = Math.atan2(best.m_20189_() - o.f_82481_, best.m_20185_() - o.f_82479_);
        // The difference is wrapped into -π..π below, so the turn takes the shorter way round.
        double diff = want - cur;
        while (diff > Math.PI) diff -= 2 * Math.PI;
        while (diff < -Math.PI) diff += 2 * Math.PI;
        // Ticks 19 and 20 each allow 0.6 rad, 1.2 rad together. The 31 later ticks add at most
        // about 2.17 rad.
        double max = t <= T_RELEASE ? 0.6 : 0.07;          // whip fast when it spawns, then gentle curve
        cur += Mth.m_14008_(diff, -max, max);
        // Rebuilds a unit heading from the angle; dirH reads it back on later calls.
        setAim(new Vec3(Math.cos(cur), 0, Math.sin(cur)));
    }

    @Override
    protected void clientStep(Level level, @Nullable Entity owner, int t, RandomSource r) {
        viewOwner = owner;
        Vec3 o = m_20182_();
        // g sits 0.1 above the surface found under the entity, so the gathering particles hug the
        // ground.
        Vec3 g = new Vec3(o.f_82479_, AwakeningFx.surfaceY(level, o.f_82479_, o.f_82480_, o.f_82481_) + 0.1, o.f_82481_);
        Vec3 d = dirH();
        if (t < T_RELEASE) { // dough gathers before the release
            // p rises from 0 to 0.95 during the charge. This widens the ring from 1.5 to about
            // 4.35 and shrinks the implode radius from 6 to about 1.25.
            double p = t / (double) T_RELEASE;
            AwakeningFx.ring(level, MochiFx.DOUGH, g, 1.5 + p * 3, 22, t * 0.3, 0, 0.12);
            AwakeningFx.implode(level, MochiFx.FLOUR, g.m_82520_(0, 1.2, 0), 5 * (1 - p) + 1, 6, 0.25);
            Vec3 hold = g.m_82549_(d.m_82490_(3));
            AwakeningFx.disc(level, MochiFx.PUFF, hold, 0, 2.5, 3, 0.1);
        }
        if (t >= T_RELEASE && t < T_RELEASE + WAVE_TICKS) wave(level, o, d, t, r);
        if (t == T_RELEASE + WAVE_TICKS) { // splash
            Vec3 at = o.m_82549_(d.m_82490_(dist(t - 1)));
            double w = width(dist(t - 1));
            Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
            // Places seven splashes across the wave's end. With w about 11.89 they sit about 3.4
            // blocks apart, the outermost about 10.2 from centre.
            for (int i = -3; i <= 3; i++) MochiFx.splash(level, at.m_82549_(side.m_82490_(i * w / 3.5)), 3, r);
        }
    }

    private void wave(Level level, Vec3 o, Vec3 d, int t, RandomSource r) {
        Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
        double dd = dist(t), w = width(dd), h = height(t);
        Vec3 crest = o.m_82549_(d.m_82490_(dd));
        // The wave is a wall of dough rising from the ground.
        for (double s = -w; s <= w; s += 0.6) {
            // Elliptical profile: top is h at the centre and 0 at the edges, and about 0.87 of h
            // at s = w/2. The max(0, ...) keeps rounding past the edge from going negative.
            double prof = Math.pow(Math.max(0, 1 - (s / w) * (s / w)), 0.5);
            double top = h * prof;
            Vec3 base = crest.m_82549_(side.m_82490_(s));
            // Each column takes the surface under its own point, searched from the caster's
            // height, so the wall follows uneven ground.
            double by = AwakeningFx.surfaceY(level, base.f_82479_, o.f_82480_, base.f_82481_);
            // dough column filling the face of the wave
            for (double y = 0; y <= top; y += 0.8)
                AwakeningFx.emit(level, MochiFx.DOUGH, base.f_82479_ + (r.m_188500_() - 0.5) * 0.6,
                        by + y, base.f_82481_ + (r.m_188500_() - 0.5) * 0.6,
                        d.f_82479_ * 0.3, 0.02, d.f_82481_ * 0.3);
            // lip cresting down the face, with a hint of rising spray as it breaks
            Vec3 lip = new Vec3(base.f_82479_, by + top, base.f_82481_);
            AwakeningFx.emit(level, MochiFx.DOUGH, lip, d.m_82490_(0.45).m_82520_(0, -0.08, 0));
            AwakeningFx.emit(level, MochiFx.CLOUD, lip.m_82520_(0, 0.2, 0), d.m_82490_(0.35));
            // Random gates thin out the glint and puff particles.
            if (r.m_188503_(3) == 0)
                AwakeningFx.emit(level, MochiFx.GLINT, lip.m_82520_(0, 0.5, 0), d.m_82490_(0.2).m_82520_(0, 0.05, 0));
            if (r.m_188503_(4) == 0)
                AwakeningFx.emit(level, MochiFx.PUFF, new Vec3(base.f_82479_, by + 0.3, base.f_82481_), d.m_82490_(0.6));
        }
        // Puffs along the trail behind the wave.
        for (int i = 1; i <= 5; i++) {
            // Five rows 2.2 blocks apart trail behind the crest, clamped at the caster. At release
            // dd is 2, so all five rows sit at the caster's position.
            Vec3 back = o.m_82549_(d.m_82490_(Math.max(0, dd - i * 2.2)));
            for (int k = 0; k < 6; k++) {
                Vec3 p = back.m_82549_(side.m_82490_((r.m_188500_() * 2 - 1) * w));
                AwakeningFx.emit(level, MochiFx.PUFF, p.f_82479_,
                        AwakeningFx.surfaceY(level, p.f_82479_, o.f_82480_, p.f_82481_) + 0.2,
                        p.f_82481_, 0, 0.1, 0);
            }
        }
        // Every third tick, an oriented ring spanning 0.7 of the half-width is drawn at half the
        // crest height.
        if (t % 3 == 0) AwakeningFx.ringOriented(level, MochiFx.WAVE, crest.m_82520_(0, h * 0.5, 0),
                d, w * 0.7, 50, t, 0.3);
        // A single STAR marker rides at full crest height on every wave tick.
        AwakeningFx.hero(level, MochiFx.STAR, crest.m_82520_(0, h, 0), Vec3.f_82478_);
    }
}
