/*
 * Each server tick, turns skill state kept in an entity's persistent data into effect packets sent
 * through VfxNet. Impact-wave entities take the separate wave path. Other entities go on only
 * while their normalized skill is one of the listed ids and they carry the SKILL effect. Per-cast
 * state (tracked skill, tick counter gvfx_t, one-shot bits gvfx_flags, last position, march
 * origin) is reset whenever the tracked skill changes, and once() lets a cue fire a single time
 * per cast. Phase choice reads the counters cnt1, cnt3, cnt5, cnt6 and cnt7, which this class
 * never writes.
 */
package net.mcreator.umpremake.kaidovfx.server;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side per-tick VFX cues for the Garp skill set, sent to nearby
 * clients through {@link VfxNet}. Per-entity state is kept in the
 * {@code gvfx_*} persistent-data keys.
 */
public class GarpVfxHandler {

    /**
     * Persistent flag set on a wave once a nearby 1465 user is found, so later ticks skip the
     * search.
     */
    private static final String TAG = "gvfx_tag";

    /** Treats skill 1460 as 1660. */
    public static int normalize(int s) {
        // Mapping 1460 here means the switch below never sees 1460 and handles it in the 1660
        // case.
        return (s == 1460) ? 1660 : s;
    }

    public static boolean isGarpSkill(int s) {
        // Expects a raw or normalized id; 1460 is accepted so a raw value also passes.
        return s == 1458 || s == 1459 || s == 1460 || s == 1660 || s == 1464 || s == 1465;
    }

    /** Drives the impact-wave trail and the per-skill cues each server tick. */
    @SubscribeEvent
    public void onTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Only server-level copies of an entity send packets; client-side ticks return here.
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;

        // impact waves
        if (entity.m_6095_() == MinepieceModEntities.ENTITY_IMPACT_WAVE.get()) {
            wave(sl, entity);
            return;
        }
        CompoundTag d = entity.getPersistentData();
        // The skill is stored as a double and truncated to int before normalizing.
        int s = normalize((int) d.m_128459_("skill"));
        if (!isGarpSkill(s) || !entity.m_21023_(MinepieceModMobEffects.SKILL.get())) {
            // not casting: clear the tracked skill so the next cast starts fresh
            if (d.m_128441_("gvfx_skill")) {
                // Writing 0 instead of removing the key still forces a reset next cast, since 0
                // never equals a listed skill.
                d.m_128405_("gvfx_skill", 0);
            }
            return;
        }
        float h = entity.m_20206_(), w = entity.m_20205_();
        Vec3 pos = entity.m_20182_();
        Vec3 look = entity.m_20154_();
        // extra flag: 1 while Sovereign Haki is active
        int act = entity.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()) ? 1 : 0;
        // The 0.5 floor keeps size-scaled offsets and impact scales from reaching zero or going
        // negative.
        double size = Math.max(ReturnEntitySizeProcedure.execute(entity), 0.5);

        // Seeding the last position with the current one makes the first tick's dx zero, so a new
        // cast does not start with a false dash trail.
        if (d.m_128451_("gvfx_skill") != s) {
            d.m_128405_("gvfx_skill", s);
            d.m_128405_("gvfx_t", 0);
            d.m_128405_("gvfx_flags", 0);
            d.m_128405_("gvfx_gd", 0);
            d.m_128347_("gvfx_lx", pos.f_82479_);
            d.m_128347_("gvfx_ly", pos.f_82480_);
            d.m_128347_("gvfx_lz", pos.f_82481_);
        }
        // t is 1 on a cast's first tick, so every-other-tick cues fire on ticks 2, 4, 6 and so on.
        int t = d.m_128451_("gvfx_t") + 1;
        d.m_128405_("gvfx_t", t);
        // dx is this tick's position minus last tick's, and the stored position is then
        // overwritten for the next tick.
        Vec3 dx = pos.m_82546_(new Vec3(d.m_128459_("gvfx_lx"), d.m_128459_("gvfx_ly"), d.m_128459_("gvfx_lz")));
        d.m_128347_("gvfx_lx", pos.f_82479_);
        d.m_128347_("gvfx_ly", pos.f_82480_);
        d.m_128347_("gvfx_lz", pos.f_82481_);

        double c1 = d.m_128459_("cnt1");
        double c3 = d.m_128459_("cnt3");
        double cap = d.m_128459_("cnt5");
        double cnt6 = d.m_128459_("cnt6");
        double c7 = d.m_128459_("cnt7");

        switch (s) {
            case 1458 -> {
                // A nonzero cnt7 selects the ground-impact branch; otherwise cnt3 being zero means
                // still charging.
                if (c7 == 0) {
                    if (c3 == 0) {
                        // charge progress from cnt6, capped at 1.
                        float ch = (float) Math.min(cnt6 / 5.0, 1.0);
                        send(sl, VfxId.GARP_CHARGE, pos, look, h, w, ch, act);
                    } else {
                        if (once(d, 1)) {
                            // dash start, once per cast.
                            send(sl, VfxId.GARP_DASH_START, pos, look, h, w, 1f, act);
                        }
                        if (dx.m_82556_() > 1.0e-4) {
                            // trail while actually moving.
                            send(sl, VfxId.GARP_DASH, pos, dx, h, w, 1f, act);
                        } else if (c1 >= 10 && t % 2 == 0) {
                            // standing still: keep the charge cue going.
                            send(sl, VfxId.GARP_CHARGE, pos, look, h, w, 1f, act);
                        }
                    }
                } else {
                    // The ray starts one block above the entity's height at the stored
                    // x_pos/z_pos.
                    Vec3 land = groundBelow(sl, entity,
                            new Vec3(d.m_128459_("x_pos"), pos.f_82480_ + 1.0, d.m_128459_("z_pos")));
                    // Bit 4 is kept apart from bit 2 so the wind-up and the impact each fire once
                    // in the same cast.
                    if (c1 >= 1 && c1 < 3 && once(d, 4)) {
                        // wind-up.
                        send(sl, VfxId.BLUEHOLE_WINDUP, pos, look, h, w, 1f, act);
                    }
                    if (c1 >= 3 && c1 < 10) {
                        if (once(d, 2)) {
                            // impact on the ground, scaled by entity size.
                            send(sl, VfxId.BLUEHOLE_IMPACT, land, look, h, w, (float) size, act);
                        } else if (t % 2 == 0) {
                            // pulse progress over cnt1 3..10.
                            float ct = (float) ((c1 - 3.0) / 7.0);
                            send(sl, VfxId.BLUEHOLE_PULSE, land, look, h, w, ct, act);
                        }
                    }
                }
            }
            case 1459 -> { // strokes paced by entity size, final burst from cnt5 100.
                if (cap >= 1 && cap <= 112) {
                    int bt = (int) cap;
                    double sc = size - 1.2;
                    // Stride grows with size: size 1.7 gives sc 0.5 and stride 2 + round(2) = 4,
                    // so strokes fall on bt 1, 5, 9 and so on; size 1.2 gives stride 2 (odd bt);
                    // below 1.2 every tick strokes.
                    long stride = sc >= 0 ? 2 + Math.round(sc / 0.25) : 1;
                    boolean stroke = sc < 0 || bt % stride == 1;
                    // Effect point is at three-quarter height, 6 × size blocks along the look
                    // vector.
                    Vec3 sx = new Vec3(pos.f_82479_, pos.f_82480_ + h * 0.75, pos.f_82481_)
                            .m_82549_(look.m_82490_(6.0 * size));
                    if (bt >= 100) {
                        if (once(d, 1)) {
                            send(sl, VfxId.INF_FINAL, sx, look, h, w, 1f, act);
                        } else if (t % 2 == 0) {
                            send(sl, VfxId.INF_HIT, sx, look, h, w, 1f, act);
                        }
                    } else if (stroke) {
                        // Progress is cnt5 / 100, for example 0.5 at cnt5 50.
                        send(sl, VfxId.INF_HIT, sx, look, h, w, (float) (cap / 100.0), act);
                    }
                }
            }
            case 1660 -> { // also reached by 1460 through normalize
                double back = 5.0 + w;
                Vec3 sx = new Vec3(pos.f_82479_, pos.f_82480_ + h * 0.75, pos.f_82481_)
                        .m_82549_(look.m_82490_(back));
                // cnt1 below 20 charges, 20 through 40 strikes, and above 40 sends nothing.
                if (c1 < 20) {
                    // charge progress from cnt6 over 2.5..5, clamped to 0..1.
                    float ch = (float) Math.min(Math.max((cnt6 - 2.5) / 2.5, 0.0), 1.0);
                    send(sl, VfxId.CONQ_CHARGE, pos, look, h, w, ch, act);
                } else if (c1 <= 40) {
                    // strike once, then after-pulses every other tick up to cnt1 30.
                    if (once(d, 1)) {
                        send(sl, VfxId.CONQ_STRIKE, sx, look, h, w, (float) size, act);
                    } else if (c1 <= 30 && t % 2 == 0) {
                        // After-pulse progress runs from 0 at cnt1 20 to 1 at cnt1 30.
                        float at = (float) ((c1 - 20.0) / 10.0);
                        send(sl, VfxId.CONQ_AFTER, sx, look, h, w, at, act);
                    }
                }
            }
            case 1465 -> { // cnt1: charge below 15 / leap 20–50 / slam from 50
                // cnt1 from 15 through 20 matches no branch, so no cue is sent then.
                if (c1 < 15) {
                    float ch = (float) Math.min(cnt6 / 5.0, 1.0);
                    send(sl, VfxId.GI_CHARGE, pos, look, h, w, ch, act);
                } else if (c1 > 20 && c1 < 50) {
                    if (once(d, 1)) send(sl, VfxId.GI_LEAP, pos, look, h, w, 1f, act);
                    if (t % 2 == 0) {
                        // A fixed upward direction makes the dash trail rise during the leap.
                        send(sl, VfxId.GARP_DASH, pos, new Vec3(0, 1, 0), h, w, 1f, act);
                    }
                } else if (c1 >= 50) {
                    Vec3 sx = new Vec3(pos.f_82479_, pos.f_82480_ + h * 0.7, pos.f_82481_)
                            .m_82549_(look.m_82490_(5.0 * size));
                    // Bit 2 is used because bit 1 already marked the leap in this cast.
                    if (once(d, 2)) {
                        send(sl, VfxId.GI_SLAM, sx, look, h, w, (float) size, act);
                    }
                }
            }
            case 1464 -> {
                if (c3 == 0) {
                    send(sl, VfxId.GARP_CHARGE, pos, look, h, w, (float) Math.min(cnt6 / 5.0, 1.0), act);
                } else if (c1 == 0 || (c1 < 15 && d.m_128459_("cnt10") == 0)) {
                    // dash phase before the flash and march
                    if (once(d, 1)) send(sl, VfxId.GARP_DASH_START, pos, look, h, w, 1f, act);
                    if (dx.m_82556_() > 1.0e-4) {
                        send(sl, VfxId.GARP_DASH, pos, dx, h, w, 1f, act);
                    }
                } else {
                    // Uses the stored power vector as direction when it is nonzero, else the look
                    // vector.
                    Vec3 dv = dirOf(d, look);
                    if (c1 >= 15 && c1 <= 20) {
                        Vec3 sx = new Vec3(pos.f_82479_, pos.f_82480_ + h * 0.5, pos.f_82481_)
                                .m_82549_(flat(look).m_82490_(4.0 + w));
                        // Flash progress runs from 0 at cnt1 15 to 1 at cnt1 20.
                        send(sl, VfxId.GD_FLASH, sx, dv, h, w, (float) ((c1 - 15) / 5.0), act);
                    } else if (c1 >= 21 && c1 <= 35) {
                        // march origin is fixed once, on the first march tick
                        if (!d.m_128441_("gvfx_sx") || d.m_128451_("gvfx_gd") != 1) {
                            Vec3 sx = new Vec3(pos.f_82479_, pos.f_82480_, pos.f_82481_)
                                    .m_82549_(flat(dv).m_82490_(4.0 + w));
                            d.m_128347_("gvfx_sx", sx.f_82479_); d.m_128347_("gvfx_sy", sx.f_82480_); d.m_128347_("gvfx_sz", sx.f_82481_);
                            d.m_128405_("gvfx_gd", 1);
                        }
                        Vec3 sx = new Vec3(d.m_128459_("gvfx_sx"), d.m_128459_("gvfx_sy"), d.m_128459_("gvfx_sz"));
                        // Length grows by 6 per cnt1 step, from 0 at 21 to 84 at 35; it rides in
                        // the width slot while the progress (cnt1 − 21) / 14 goes in t.
                        float ext = (float) ((c1 - 21) * 6.0);
                        VfxNet.send(sl, VfxId.GD_MARCH, sx, flat(dv),
                                h, ext, (float) ((c1 - 21) / 14.0), act);
                    } else if (c1 > 35) {
                        d.m_128405_("gvfx_gd", 0);
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Impact-wave trail. A wave is tagged once, within its first 6 ticks, when a
     * user of skill 1465 is within 24 blocks; tagged waves then emit a trail cue
     * every other tick up to tick 90.
     */
    private void wave(ServerLevel sl, LivingEntity wave) {
        CompoundTag d = wave.getPersistentData();
        if (!d.m_128471_(TAG)) {
            // Waves older than 6 ticks that are still untagged are never checked again.
            if (wave.f_19797_ > 6) return;
            LivingEntity owner = nearestUser(sl, wave, 1465, 24.0);
            if (owner == null) return;
            d.m_128379_(TAG, true);
        }
        // Tagged waves emit on even ticks up to and including tick 90.
        if (wave.f_19797_ % 2 != 0 || wave.f_19797_ > 90) return;
        Vec3 vel = wave.m_20184_();
        // A wave that is nearly still uses its facing instead, so the normalized direction is not
        // built from a zero vector.
        if (vel.m_82556_() < 1.0e-6) vel = wave.m_20154_();
        // Sent from mid-height; the larger of height and width fills the h slot, and the wave's
        // tick count is passed as t.
        VfxNet.send(sl, VfxId.GI_WAVE_TICK, wave.m_20185_(), wave.m_20186_() + wave.m_20206_() * 0.5, wave.m_20189_(),
                vel.m_82541_(), Math.max(wave.m_20206_(), wave.m_20205_()), wave.m_20205_(), wave.f_19797_, 0);
    }

    private static void send(ServerLevel sl, VfxId id, Vec3 pos, Vec3 d, float h, float w, float t, int aux) {
        VfxNet.send(sl, id, pos, d, h, w, t, aux);
    }

    /** Horizontal forward vector (y dropped, normalized). */
    private static Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.f_82479_, 0.0, v.f_82481_);
        // A purely vertical input falls back to +z so callers always get a usable horizontal unit
        // vector.
        return f.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : f.m_82541_();
    }

    private static Vec3 dirOf(CompoundTag d, Vec3 fallback) {
        Vec3 p = new Vec3(d.m_128459_("x_power"), d.m_128459_("y_power"), d.m_128459_("z_power"));
        // A near-zero stored power vector falls back to the caller's direction instead of being
        // normalized.
        return p.m_82556_() < 1.0e-6 ? fallback : p.m_82541_();
    }

    private static Vec3 groundBelow(ServerLevel sl, Entity e, Vec3 from) {
        // Casts 40 blocks straight down against block colliders, ignoring fluids.
        BlockHitResult hit = sl.m_45547_(new ClipContext(from, from.m_82520_(0, -40, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
        // On a miss the entity's own y is used, so the impact still lands at the given x and z.
        return hit.m_6662_() == HitResult.Type.MISS
                ? new Vec3(from.f_82479_, e.m_20186_(), from.f_82481_)
                : hit.m_82450_();
    }

    private static LivingEntity nearestUser(ServerLevel sl, Entity wave, int skillId, double range) {
        // The search area is the wave's box grown by range on every side, so corner candidates can
        // lie farther than range away.
        List<LivingEntity> cands = sl.m_6443_(LivingEntity.class,
                wave.m_20191_().m_82400_(range),
                e -> e != wave && normalize((int) e.getPersistentData().m_128459_("skill")) == skillId);
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity c : cands) {
            // Squared distance is enough to rank candidates, and ties keep the first one found.
            double dd = c.m_20280_(wave);
            if (dd < bd) { bd = dd; best = c; }
        }
        return best;
    }

    /**
     * Returns true only the first time a bit is claimed; the bits clear when a new cast resets
     * gvfx_flags, and each case uses 1, 2 or 4.
     */
    private static boolean once(CompoundTag d, int bit) {
        int f = d.m_128451_("gvfx_flags");
        if ((f & bit) != 0) return false;
        d.m_128405_("gvfx_flags", f | bit);
        return true;
    }
}
