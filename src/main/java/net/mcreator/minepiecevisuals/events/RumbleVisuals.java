package net.mcreator.minepiecevisuals.events;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.minepiecevisuals.entity.RumbleVisualEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rumble (Goro Goro) visuals, driven server-side from the skill counters
 * as `RumbleVisualEntity` instances.
 *
 * Visuals only run while the counters are changing (or shortly after), and
 * glued slots are swept on an idle cadence so nothing stays behind.
 * Custom entities are always "mpv_"-namespaced and only cleared by those keys.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class RumbleVisuals {

    private static final String KEY_BOLT = "mpv_rumble_bolt_uuid";   // main lightning-core beam
    private static final String KEY_BOLT2 = "mpv_rumble_bolt2_uuid"; // overlay beam + finger tether
    private static final String KEY_STORM = "mpv_rumble_storm_uuid";
    private static final String KEY_PILLAR = "mpv_rumble_pillar_uuid"; // only swept by the idle cleanup
    private static final String KEY_ORB = "mpv_rumble_orb_uuid";
    private static final String KEY_AURA = "mpv_rumble_aura_uuid"; // Mamaragan body aura
    private static final String KEY_SPHERE = "mpv_rumble_sphere_uuid"; // Raigo sphere

    // =====================================================================
    // Counter snapshot to judge "actively mutating", keyed by UUID.
    // =====================================================================
    private static final class Snap {
        double skill, cnt1, cnt2, cnt3, cnt4, cnt5, cnt6, cnt7, cnt10, xPos, yPos, zPos;
        long lastTick;
    }
    private static final Map<UUID, Snap> SNAPS = new ConcurrentHashMap<>();
    // Counters unchanged for this many ticks count as idle.
    private static final long IDLE_CUTOFF = 24L;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        if (entity.m_213877_() || !entity.m_6084_()) return;

        // MAMARAGAN is an effect, so its aura runs independently of the skill gate.
        try { driveMamaraganAura(level, entity); } catch (Exception e) {}

        // Active Rumble skill counters (panic-safe).
        int ps;
        try { ps = rumbleSkillId(entity); } catch (Exception e) { return; }
        if (ps < 0) {
            // No live Rumble skill: still sweep the glued slots on the idle cadence.
            sweepGlued(level, entity);
            return;
        }
        Nbt nbt;
        try { nbt = Nbt.read(entity); } catch (Exception e) { return; }

        // Active while the counters are mutating, or for a short while after.
        boolean active;
        try { active = countersMoving(entity, nbt); } catch (Exception e) { return; }
        if (!active) {
            // Idle safety-net: sweep the glued slots on an idle cadence so a
            // missed refresh never leaves one behind.
            sweepGlued(level, entity);
            return;
        }

        try {
        switch (ps) {
            case 21 -> driveVari(level, entity, nbt);
            case 22 -> driveElThor(level, entity, nbt);
            case 23 -> driveSango(level, entity, nbt);
            case 25 -> driveMamaraganCast(level, entity, nbt);
            case 27 -> driveKari(level, entity, nbt);
            case 28 -> driveDash(level, entity, nbt);
            case 29 -> driveRaigo(level, entity, nbt);
            default -> {}
        }
        } catch (Exception ignored) {}
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    /** Deterministic pseudo-random in [0,1) — hashed, never Math.random(). Distinct (seed, salt). */
    private static float rnd01(int seed, int salt) {
        // Multiplicative hash of seed and salt followed by xor-shift/multiply mixing; the same
        // (seed, salt) always gives the same value, so repeated ticks with equal seeds produce
        // equal offsets.
        int h = seed * 0x9E3779B1 ^ salt * 0x85EBCA6B;
        h ^= h >>> 15; h *= 0x2C1B3C6D; h ^= h >>> 12; h *= 0x297A2D39; h ^= h >>> 15;
        // Keeps the top 24 mixed bits and divides by 2^24, so the result lies in [0, 1) and never
        // reaches 1.
        return ((h >>> 8) & 0xFFFFFF) / 16777216.0f;
    }

    /** Simple per-moment throttle ("once per skill moment"), panic-safe. Returns true at most once per `lock` ticks. */
    private static boolean once(LivingEntity entity, String key, int lock) {
        try {
            String k = "mpv_ru_" + key;
            long last = entity.getPersistentData().m_128454_(k);
            // Ticks are stored as at least 1 so a stored 0 always means "never fired". If
            // tickCount went backwards (last > now), the throttle resets instead of blocking
            // forever.
            if (last != 0 && entity.f_19797_ >= last && (entity.f_19797_ - last) < lock) return false;
            entity.getPersistentData().m_128356_(k, Math.max(1, entity.f_19797_));
            return true;
        } catch (Exception e) { return true; }
    }

    /** Discards the glued slots on the idle cadence, so a missed refresh never leaves one behind. */
    private static void sweepGlued(ServerLevel level, LivingEntity entity) {
        if (entity.f_19797_ % 10 == 0) {
            RumbleVisualEntity.discardGlued(level, entity, KEY_BOLT);
            RumbleVisualEntity.discardGlued(level, entity, KEY_BOLT2);
            RumbleVisualEntity.discardGlued(level, entity, KEY_PILLAR);
            RumbleVisualEntity.discardGlued(level, entity, KEY_ORB);
            RumbleVisualEntity.discardGlued(level, entity, KEY_SPHERE);
        }
    }

    /** Holder id of the caster (its UUID string). */
    private static String hid(LivingEntity entity) { return entity.m_20149_(); }

    /** Lightning orb GLUED to the orb key: re-sending the same key
     *  moves the SAME entity instead of spawning fresh copies. */
    private static void glueOrb(ServerLevel level, LivingEntity entity, Vec3 at, float size, int skill) {
        RumbleVisualEntity.refreshCustom(level, entity, KEY_ORB, at.f_82479_, at.f_82480_, at.f_82481_,
                0, 1, 0, size, 0.20f, 1, skill);
    }

    private static void killOrb(ServerLevel level, LivingEntity entity) {
        RumbleVisualEntity.discardGlued(level, entity, KEY_ORB);
    }

    /** Thin glued tether between two points. */
    private static void glueTether(ServerLevel level, LivingEntity entity, Vec3 from, Vec3 to,
                                   float width, int skill) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Tethers shorter than 0.5 are skipped, which avoids normalising a near-zero vector.
        if (len < 0.5) return;
        Vec3 nd = d.m_82541_();
        RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2, from.f_82479_, from.f_82480_, from.f_82481_,
                nd.f_82479_, nd.f_82480_, nd.f_82481_, len, width, skill);
    }

    /** One-shot burst (arrival flash / muzzle spark) with the caster as holder. */
    private static void burst(ServerLevel level, LivingEntity entity, Vec3 p, float size, Vec3 dir, int life, int skill) {
        RumbleVisualEntity.spawnWithHolder(level, p.f_82479_, p.f_82480_, p.f_82481_,
                life, size, 0.30f, 2, entity.f_19797_ * 7 + entity.m_19879_(),
                dir.f_82479_, dir.f_82480_, dir.f_82481_, hid(entity), skill);
    }

    private static final Vec3 UP = new Vec3(0, 1, 0);

    /** A one-shot lightning bolt from a given height straight down (not glued). */
    private static void strike(ServerLevel level, LivingEntity entity, double x, double topY, double z,
                               float len, float width, int skill, int seed) {
        RumbleVisualEntity.spawnWithHolder(level, x, topY, z, 16, len, width, 5, seed,
                0.0, -1.0, 0.0, hid(entity), skill);
    }

    /** Distance from p to the first solid block below, or maxLen on a miss. */
    private static double groundDist(ServerLevel level, LivingEntity entity, Vec3 p, double maxLen) {
        try {
            BlockHitResult bh = level.m_45547_(new ClipContext(p, p.m_82520_(0, -maxLen, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
            if (bh.m_6662_() == HitResult.Type.MISS) return maxLen;
            return p.m_82554_(bh.m_82450_());
        } catch (Exception e) { return maxLen; }
    }

    /** Drop the shader beam(s) — main + overlay layer always ride together. */
    private static void dropBeams(ServerLevel level, LivingEntity entity) {
        RumbleVisualEntity.discardGlued(level, entity, KEY_BOLT);
        RumbleVisualEntity.discardGlued(level, entity, KEY_BOLT2);
    }

    // =====================================================================
    // VARI
    // =====================================================================
    private static void driveVari(ServerLevel level, LivingEntity entity, Nbt nbt) {
        Vec3 look = entity.m_20154_().m_82541_();
        double dx = look.f_82479_, dy = look.f_82480_, dz = look.f_82481_;

        if (nbt.cnt2 < 2) {
            // winding up: orb rides the hand; its growth follows cnt6.
            glueOrb(level, entity, fingerPos(entity, 0, 0.75), 1.8f + (float) nbt.cnt6 * 0.06f, 21);
            dropBeams(level, entity);
        } else if (nbt.cnt3 <= 1) {
            // teleport: beam from the current body position to the stored destination
            killOrb(level, entity);
            Vec3 cur = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
            // Without a stored position the beam falls back to 6 blocks along the look direction.
            Vec3 dest = hasStoredPos(nbt) ? new Vec3(nbt.xPos, nbt.yPos + entity.m_20206_() * 0.5, nbt.zPos)
                    : cur.m_82549_(look.m_82490_(6.0));
            Vec3 dir = dest.m_82546_(cur);
            double len = dir.m_82553_();
            // Beams of 0.6 or shorter are skipped, since normalising them would be unreliable.
            if (len > 0.6) {
                Vec3 nd = dir.m_82541_();
                double clipped = rayHit(level, entity, cur, nd.f_82479_, nd.f_82480_, nd.f_82481_, len, 1.0);
                RumbleVisualEntity.refreshThunderBeam(level, entity, KEY_BOLT, cur.f_82479_, cur.f_82480_, cur.f_82481_,
                        nd.f_82479_, nd.f_82480_, nd.f_82481_, clipped, 0.55f, 21);
                RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2, cur.f_82479_, cur.f_82480_, cur.f_82481_,
                        nd.f_82479_, nd.f_82480_, nd.f_82481_, clipped, 0.26f, 21);
            }
            if (once(entity, "vari_tp", 12)) {
                burst(level, entity, cur, 4.2f, UP, 12, 21);
                burst(level, entity, dest, 6.0f, UP, 14, 21);
            }
        } else if (nbt.cnt3 > 5) {
            killOrb(level, entity);
            boolean hasPos = hasStoredPos(nbt);
            Vec3 pos = hasPos ? new Vec3(nbt.xPos, nbt.yPos, nbt.zPos)
                    : fingerPos(entity, entity.m_146909_(), 0.75).m_82549_(look.m_82490_(2.0f + entity.m_20205_()));
            if (once(entity, "vari_hit", 12)) {
                burst(level, entity, pos.m_82520_(0, 0.3, 0), 8.0f, UP, 18, 21);
                strike(level, entity, pos.f_82479_, pos.f_82480_ + 14, pos.f_82481_,
                        14.4f, 0.30f, 21, entity.f_19797_ * 11 + 3);
            }
            // The beam is drawn only for cnt3 6..9; from 10 on it is dropped, so the hit beam is
            // brief.
            if (nbt.cnt3 <= 9) {
                double flen = rayHit(level, entity, pos, dx, dy, dz, 16.0, 2.0);
                RumbleVisualEntity.refreshThunderBeam(level, entity, KEY_BOLT, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        dx, dy, dz, flen, 0.7f, 21);
                RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        dx, dy, dz, flen, 0.3f, 21);
            } else dropBeams(level, entity);
        } else dropBeams(level, entity);
    }

    // =====================================================================
    // EL THOR
    //   cnt1 0-9   hand orb + storm disc grow
    //   cnt1 10-14 larger orb held at the pitched hand
    //   cnt1 15-34 beam from the stored position (or the hand)
    //   cnt1 35+   cleanup
    //   cnt10 > 0  falling variant
    // =====================================================================
    private static void driveElThor(ServerLevel level, LivingEntity entity, Nbt nbt) {
        if (nbt.cnt10 > 0) { driveElThorFall(level, entity, nbt); return; }
        float amper = (float) Math.max(0.0, Math.min(5.0, nbt.cnt6));

        if (nbt.cnt1 < 10) {
            // charge: orb at the hand + its storm disc above, all growing
            Vec3 hand = fingerPos(entity, 0, 0.75);
            float grow = (float) (nbt.cnt1 / 10.0);
            glueOrb(level, entity, hand, 1.9f + (float) nbt.cnt1 * 0.12f + amper * 0.08f, 22);
            Vec3 s = hand.m_82520_(0, 7.2, 0);
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, s.f_82479_, s.f_82480_, s.f_82481_,
                    4.2f + (float) nbt.cnt1 * 0.28f + amper * 0.25f, 0.2f + grow * 0.1f, 22);
            // conduit from the hand straight to the charging storm
            glueTether(level, entity, hand, s, 0.14f, 22);
        } else if (nbt.cnt1 < 15) {
            Vec3 hand = fingerPos(entity, entity.m_146909_(), 0.75);
            glueOrb(level, entity, hand, 3.2f + amper * 0.1f, 22);
            Vec3 s = hand.m_82520_(0, 7.5, 0);
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, s.f_82479_, s.f_82480_, s.f_82481_,
                    5.5f + amper * 0.25f, 0.30f, 22);
            glueTether(level, entity, hand, s, 0.18f, 22);
        } else if (nbt.cnt1 < 35) {
            killOrb(level, entity);
            boolean hasPos = hasStoredPos(nbt);
            Vec3 origin = hasPos ? new Vec3(nbt.xPos, nbt.yPos, nbt.zPos) : fingerPos(entity, entity.m_146909_(), 0.75);
            Vec3 look = entity.m_20154_().m_82541_();
            double dx = look.f_82479_, dy = look.f_82480_, dz = look.f_82481_;
            // a stored power vector overrides the look direction
            if (hasStoredPower(nbt)) {
                double pl = Math.sqrt(nbt.xPower * nbt.xPower + nbt.yPower * nbt.yPower + nbt.zPower * nbt.zPower);
                // A power vector shorter than 0.0001 is left unused, so the look direction stays
                // and there is no division by near-zero.
                if (pl > 0.0001) { dx = nbt.xPower / pl; dy = nbt.yPower / pl; dz = nbt.zPower / pl; }
            }
            // cnt3 scales the reach by 21 per step, capped at 64; e.g. cnt3 = 2 gives 42, cnt3 = 0
            // gives 4, which is then raised to the 6 floor.
            double rawLen = Math.max(4.0, nbt.cnt3 * 21.0);
            rawLen = Math.min(rawLen, 64.0);
            if (rawLen < 6.0) rawLen = 6.0;
            double dist = rayHit(level, entity, origin, dx, dy, dz, rawLen, 3.0);
            float w = 0.85f + amper * 0.13f;
            RumbleVisualEntity.refreshThunderBeam(level, entity, KEY_BOLT,
                    origin.f_82479_, origin.f_82480_, origin.f_82481_, dx, dy, dz, dist, w, 22);
            RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2,
                    origin.f_82479_, origin.f_82480_, origin.f_82481_, dx, dy, dz, dist, Math.max(0.22f, w * 0.45f), 22);
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, origin.f_82479_,
                    origin.f_82480_ + 7.0, origin.f_82481_, 5.0f + amper * 0.20f,
                    0.30f, 22);
            if (once(entity, "elthor_fire", 30))    // muzzle flash when the beam fires
                burst(level, entity, origin.m_82520_(0, 0.2, 0), 7.5f, UP, 16, 22);
            // impact point: a bright flash on the beam's end
            if (entity.f_19797_ % 8 == 0) {
                Vec3 tip = origin.m_82520_(dx * dist, dy * dist, dz * dist);
                burst(level, entity, tip, 6.5f, UP, 14, 22);
            }
        } else {
            // Cleanup runs every 6th tick rather than every tick, to limit discard calls during
            // the tail.
            if (entity.f_19797_ % 6 == 0) {
                dropBeams(level, entity);
                RumbleVisualEntity.discardGlued(level, entity, KEY_STORM);
                killOrb(level, entity);
            }
        }
    }

    // cnt10 > 0: falling variant.
    //   cnt1 0-14  the storm rides above the caster, tethered to an orb on the body
    //   cnt1 15+   a vertical beam from the storm down to the ground plus aftershock bolts
    private static void driveElThorFall(ServerLevel level, LivingEntity entity, Nbt nbt) {
        float amper = (float) Math.max(0.0, Math.min(5.0, nbt.cnt6));
        Vec3 cur = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
        if (nbt.cnt1 < 15) {
            glueOrb(level, entity, cur, 2.8f, 22);
            Vec3 sNow = cur.m_82520_(0, 7, 0);
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, sNow.f_82479_, sNow.f_82480_, sNow.f_82481_,
                    5.5f + amper * 0.3f, 0.24f, 22);
            glueTether(level, entity, cur, sNow, 0.18f, 22);
            return;
        }
        killOrb(level, entity);
        Vec3 s = new Vec3(entity.m_20185_(), entity.m_20186_() + 7.0, entity.m_20189_());
        RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, s.f_82479_, s.f_82480_, s.f_82481_,
                7.0f + amper * 0.25f, 0.30f, 22);
        // groundDist returns the full 40 on a miss, so groundY then sits 40 below the storm.
        double groundY = s.f_82480_ - groundDist(level, entity, s, 40.0);
        // The beam overshoots the ground by 4 and is clamped to 10..30; e.g. ground 7 below gives
        // 11.
        double plen = Math.min(30.0, Math.max(10.0, s.f_82480_ - groundY + 4.0));
        RumbleVisualEntity.refreshThunderBeam(level, entity, KEY_BOLT, s.f_82479_, s.f_82480_, s.f_82481_,
                0.0, -1.0, 0.0, plen, 0.9f + amper * 0.12f, 22);
        RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2, s.f_82479_, s.f_82480_, s.f_82481_,
                0.0, -1.0, 0.0, plen, 0.34f, 22);
        if (entity.f_19797_ % 8 == 0)
            burst(level, entity, new Vec3(s.f_82479_, groundY + 0.4, s.f_82481_), 9.0f, UP, 16, 22);
        if (entity.f_19797_ % 5 == 0) {         // aftershock bolts around the impact
            int seed = entity.f_19797_ * 11 + entity.m_19879_();
            double ox = s.f_82479_ + (rnd01(seed, 1) - 0.5) * 14;
            double oz = s.f_82481_ + (rnd01(seed, 2) - 0.5) * 14;
            // Aftershocks start at storm height and are at least 8 long, reaching one block past
            // the ground; the offsets span ±7 blocks.
            strike(level, entity, ox, s.f_82480_, oz, (float) Math.max(8.0, s.f_82480_ - groundY + 1), 0.30f, 22, seed);
        }
    }

    /** SANGO: charging hand orb under a storm, a spark burst on release, then
     *  a large storm with rolling strikes around the stored position. */
    private static void driveSango(ServerLevel level, LivingEntity entity, Nbt nbt) {
        if (nbt.cnt1 < 10) {
            // wind-up: the charging hand orb (cnt6 = size) + a storm over the head
            glueOrb(level, entity, fingerPos(entity, 0, 0.75), 1.8f + (float) nbt.cnt6 * 0.06f, 23);
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, entity.m_20185_(), entity.m_20186_() + 9,
                    entity.m_20189_(), 5.2f + (float) nbt.cnt6 * 0.18f, 0.24f, 23);
            return;
        }
        if (nbt.cnt3 < 5) {     // release: spark burst at the hand
            killOrb(level, entity);
            Vec3 hand = fingerPos(entity, entity.m_146909_(), 0.75);
            if (once(entity, "sango_hit", 15)) {
                burst(level, entity, new Vec3(entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_()),
                        7.0f, UP, 16, 23);
                // small arcs rising from the hand
                for (int i = 0; i < 3; i++) {
                    int seed = entity.f_19797_ * 9 + i * 7;
                    double ox = (rnd01(seed, 1) - 0.5) * 0.55, oz = (rnd01(seed, 2) - 0.5) * 0.55;
                    RumbleVisualEntity.spawnWithHolder(level, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                            14, 7.5f, 0.20f, 0, seed, ox, 1, oz, hid(entity), 23);
                }
            }
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, entity.m_20185_(), entity.m_20186_() + 12,
                    entity.m_20189_(), 9.0f, 0.28f, 23);
            return;
        }
        // storm: a cloud disc up high + rolling lightning strikes around the center
        killOrb(level, entity);
        boolean hasPos = hasStoredPos(nbt);
        Vec3 center = hasPos ? new Vec3(nbt.xPos, nbt.yPos, nbt.zPos) : entity.m_20182_();
        RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, center.f_82479_, center.f_82480_ + 22,
                center.f_82481_, 16.0f, 0.34f, 23);
        if (nbt.cnt3 < 30) {
            // One bolt per tick, plus one on even ticks, plus one on every third tick when cnt6 ≥
            // 4, so at most three.
            int bolts = 1 + (entity.f_19797_ % 2 == 0 ? 1 : 0) + ((nbt.cnt6 >= 4.0 && entity.f_19797_ % 3 == 0) ? 1 : 0);
            for (int i = 0; i < bolts; i++) {
                int seed = entity.f_19797_ * 13 + i * 9 + entity.m_19879_();
                double ox = center.f_82479_ + (rnd01(seed, 1) - 0.5) * 64;
                double oz = center.f_82481_ + (rnd01(seed, 2) - 0.5) * 64;
                strike(level, entity, ox, center.f_82480_ + 34, oz, 36f, 0.34f, 23, seed);
            }
        }
        if (entity.f_19797_ % 10 == 0)
            burst(level, entity, center.m_82520_(0, 0.5, 0), 6.5f, UP, 14, 23);
    }

    // =====================================================================
    // MAMARAGAN CAST: flash at cast, one summoning strike, then a storm overhead
    // =====================================================================
    private static void driveMamaraganCast(ServerLevel level, LivingEntity entity, Nbt nbt) {
        // Both this check and the summon check below can fire on the tick when cnt1 == 1, each
        // throttled separately for 40 ticks.
        if (nbt.cnt1 <= 1 && once(entity, "mama_cast", 40)) {
            Vec3 p = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
            burst(level, entity, p, 7.0f, UP, 16, 25);
        }
        if (nbt.cnt1 == 1 && once(entity, "mama_summon", 40)) {
            strike(level, entity, entity.m_20185_(), entity.m_20186_() + 11, entity.m_20189_(),
                    11.6f, 0.30f, 25, entity.f_19797_ * 7);
        }
        if (nbt.cnt1 > 1 && nbt.cnt1 <= 8) {
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, entity.m_20185_(), entity.m_20186_() + 10,
                    entity.m_20189_(), 8.0f, 0.28f, 25);
        }
    }

    // =====================================================================
    // MAMARAGAN — body aura + storm while the effect runs
    // =====================================================================
    private static void driveMamaraganAura(ServerLevel level, LivingEntity entity) {
        boolean on = false;
        try { on = entity.m_21023_(MinepieceModMobEffects.MAMARAGAN.get()); } catch (Exception e) {}
        if (!on) {
            // slow sweep so glued visuals die shortly after the effect ends
            if (entity.f_19797_ % 20 == 0) {
                RumbleVisualEntity.discardGlued(level, entity, KEY_STORM);
                RumbleVisualEntity.discardGlued(level, entity, KEY_AURA);
            }
            return;
        }
        // The glued storm and aura are refreshed every 6th tick, not every tick.
        if (entity.f_19797_ % 6 == 0) {
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, entity.m_20185_(),
                    entity.m_20186_() + 10, entity.m_20189_(), 7.2f, 0.26f, 25);
            RumbleVisualEntity.refreshCustom(level, entity, KEY_AURA, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    0, 1, 0, 2.0f, 0.6f, 8, 25);
        }
        // occasional strikes around the caster
        if (entity.f_19797_ % 14 == 0) {
            int seed = entity.f_19797_ * 13 + entity.m_19879_();
            double ox = entity.m_20185_() + (rnd01(seed, 1) - 0.5) * 16;
            double oz = entity.m_20189_() + (rnd01(seed, 2) - 0.5) * 16;
            strike(level, entity, ox, entity.m_20186_() + 22, oz, 22.5f, 0.26f, 25, seed);
        }
    }

    // =====================================================================
    // KARI: hand orb during wind-up, then a beam + small storm from the
    // release point, cleaned up afterwards
    // =====================================================================
    private static void driveKari(ServerLevel level, LivingEntity entity, Nbt nbt) {
        Vec3 look = entity.m_20154_().m_82541_();

        if (nbt.cnt2 < 2) {
            // orb stays with the hand (re-send = the SAME entity moves)
            glueOrb(level, entity, fingerPos(entity, 0, 0.75), 1.7f + (float) nbt.cnt6 * 0.06f, 27);
            dropBeams(level, entity);
        } else if (nbt.cnt3 <= 6) {
            killOrb(level, entity);
            Vec3 pos = hasStoredPos(nbt) ? new Vec3(nbt.xPos, nbt.yPos, nbt.zPos)
                    : fingerPos(entity, entity.m_146909_(), 0.75).m_82549_(look.m_82490_(2.0f + entity.m_20205_()));
            // puff at the release point
            if (once(entity, "kari_hit", 12))
                burst(level, entity, pos.m_82520_(0, 0.32, 0), 7.2f, UP, 16, 27);
            double klen = rayHit(level, entity, pos, look.f_82479_, look.f_82480_, look.f_82481_, 14.0, 2.0);
            RumbleVisualEntity.refreshThunderBeam(level, entity, KEY_BOLT, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    look.f_82479_, look.f_82480_, look.f_82481_, klen, 0.75f, 27);
            RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    look.f_82479_, look.f_82480_, look.f_82481_, klen, 0.30f, 27);
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, pos.f_82479_, pos.f_82480_ + 4, pos.f_82481_, 4.2f, 0.22f, 27);
        } else if (entity.f_19797_ % 10 == 0) {
            RumbleVisualEntity.discardGlued(level, entity, KEY_STORM);
            dropBeams(level, entity);
            killOrb(level, entity);
        }
    }

    // =====================================================================
    // DASH: a muzzle flash while winding up, then a beam toward the stored
    // destination with bursts at both ends
    // =====================================================================
    private static void driveDash(ServerLevel level, LivingEntity entity, Nbt nbt) {
        Vec3 look = entity.m_20154_().m_82541_();
        Vec3 cur = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
        if (nbt.cnt2 < 2) {
            if (once(entity, "dash_pre", 14)) burst(level, entity, cur, 3.2f, look, 12, 28);
        } else if (nbt.cnt3 >= 1 && hasStoredPos(nbt)) {
            Vec3 dest = new Vec3(nbt.xPos, nbt.yPos + entity.m_20206_() * 0.5, nbt.zPos);
            double dist = cur.m_82554_(dest);
            // Destinations closer than 1 or at 40 and beyond draw no beam, and the beam is capped
            // at 22 even when the destination is farther.
            if (dist > 1.0 && dist < 40.0) {
                double px = (dest.f_82479_ - cur.f_82479_) / dist, py = (dest.f_82480_ - cur.f_82480_) / dist,
                        pz = (dest.f_82481_ - cur.f_82481_) / dist;
                RumbleVisualEntity.refreshThunderBeam(level, entity, KEY_BOLT, cur.f_82479_, cur.f_82480_, cur.f_82481_,
                        px, py, pz, Math.min(dist, 22.0), 0.5f, 28);
                RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2, cur.f_82479_, cur.f_82480_, cur.f_82481_,
                        px, py, pz, Math.min(dist, 22.0), 0.24f, 28);
            }
            if (once(entity, "dash_go", 14)) {
                burst(level, entity, cur, 3.6f, UP, 12, 28);     // at the origin
                burst(level, entity, dest, 5.0f, UP, 14, 28);    // at the destination
            }
        }
    }

    // =====================================================================
    // RAIGO: hand orb tethered to a cloud while charging, then a storm, sphere
    // and downward beam at the meteor (or high above the caster if none is found)
    // =====================================================================
    private static void driveRaigo(ServerLevel level, LivingEntity entity, Nbt nbt) {
        if (nbt.cnt1 < 20) {
            Vec3 hand = fingerPos(entity, 0, 0.75);
            glueOrb(level, entity, hand, 3.0f + (float) Math.min(2.0, nbt.cnt1 * 0.08f), 29);
            Vec3 cloud = new Vec3(entity.m_20185_(), entity.m_20186_() + 18.0, entity.m_20189_());
            RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, cloud.f_82479_, cloud.f_82480_, cloud.f_82481_,
                    9.0f, 0.30f, 29);
            glueTether(level, entity, hand, cloud, 0.2f, 29);
            return;
        }
        killOrb(level, entity);
        // Fallback storm height when no meteor is found: 128 blocks above the caster's head.
        Vec3 stormPos = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() + 128.0, entity.m_20189_());
        try {
            List<Entity> meteors = level.m_45976_(Entity.class,
                    new AABB(entity.m_20185_() - 40.0, entity.m_20186_() - 40.0, entity.m_20189_() - 40.0,
                            entity.m_20185_() + 40.0, entity.m_20186_() + 180.0, entity.m_20189_() + 40.0));
            for (Entity en : meteors) {
                // The meteor is matched by class name, and the first match in the box wins.
                if (en.getClass().getName().contains("MeteorEntity")) {
                    stormPos = new Vec3(en.m_20185_(), en.m_20186_(), en.m_20189_());
                    break;
                }
            }
        } catch (Exception e) {}
        RumbleVisualEntity.refreshStorm(level, entity, KEY_STORM, stormPos.f_82479_, stormPos.f_82480_ + 4.0,
                stormPos.f_82481_, 14.0f, 0.36f, 29);
        RumbleVisualEntity.refreshCustom(level, entity, KEY_SPHERE, stormPos.f_82479_, stormPos.f_82480_, stormPos.f_82481_,
                0, 1, 0, 7.0, 0.3f, 9, 29);
        double gd = groundDist(level, entity, stormPos, 150.0);
        // The downward beam is held to 40..140 even when the ground is farther away or is never
        // hit.
        double plen = Math.max(40.0, Math.min(140.0, gd));
        RumbleVisualEntity.refreshThunderBeam(level, entity, KEY_BOLT, stormPos.f_82479_, stormPos.f_82480_ - 1.0,
                stormPos.f_82481_, 0.0, -1.0, 0.0, plen, 0.75f, 29);
        RumbleVisualEntity.refreshBoltOverlay(level, entity, KEY_BOLT2, stormPos.f_82479_, stormPos.f_82480_ - 1.0,
                stormPos.f_82481_, 0.0, -1.0, 0.0, plen, 0.32f, 29);
    }

    /** Meteors owned by a Rumble user get a clear texture (once per entity). */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity joined = event.getEntity();
        try {
            // The marker is set only after a meteor has been identified as a Rumble user's, so
            // other entities are re-checked each time they join.
            if (joined.getPersistentData().m_128471_("mpv_rumble_handled")) return;
        } catch (Exception e) {}
        try {
            String cls = joined.getClass().getName();
            if (cls.contains("MeteorEntity")) {
                try {
                    String ownerUuid = "";
                    try { ownerUuid = joined.getPersistentData().m_128461_("OWNER_UUID"); } catch (Exception e) {}
                    Entity owner = null;
                    if (ownerUuid != null && !ownerUuid.isEmpty()) {
                        try { owner = level.m_8791_(UUID.fromString(ownerUuid)); } catch (Exception e) {}
                    }
                    if (owner instanceof LivingEntity le && isRumbleUser(le)) {
                        try {
                            // setTexture is looked up by reflection, so a meteor class without it
                            // is simply skipped, and the marker is still set afterwards.
                            joined.getClass().getMethod("setTexture", String.class).invoke(joined, "clear");
                        } catch (Exception e) {}
                        joined.getPersistentData().m_128379_("mpv_rumble_handled", true);
                    }
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the departing player's snapshot so the map does not keep entries for players who
        // have logged out.
        try { SNAPS.remove(event.getEntity().m_20148_()); } catch (Exception e) {}
    }

    // =====================================================================
    // Utilities
    // =====================================================================

    /** Point in front of the caster's hand, offset along the body yaw and the given pitch. */
    private static Vec3 fingerPos(LivingEntity entity, double pitchDeg, double heightFrac) {
        try {
            double w = entity.m_20205_();
            double yaw = Math.toRadians(entity.m_146908_() + 90.0f);
            double p = Math.toRadians(pitchDeg);
            // Yaw +90° turns the body yaw into a forward offset of 0.6 plus the width; positive
            // pitch lowers the point, matching Minecraft's downward-positive pitch.
            return new Vec3(
                    entity.m_20185_() + Math.cos(yaw) * Math.cos(p) * (0.6 + w),
                    entity.m_20186_() + entity.m_20206_() * heightFrac + Math.sin(p) * -1.0 * (0.6 + w),
                    entity.m_20189_() + Math.sin(yaw) * Math.cos(p) * (0.6 + w));
        } catch (Exception e) {
            // Fallback: 1.4 above the feet.
            return entity.m_20182_().m_82520_(0, 1.4, 0);
        }
    }

    // =====================================================================
    // Gating + snapshot
    // =====================================================================

    private static final class Nbt {
        double skill, cnt1, cnt2, cnt3, cnt4, cnt5, cnt6, cnt7, cnt10;
        double xPos, yPos, zPos, xPower, yPower, zPower;
        static Nbt read(LivingEntity entity) {
            Nbt n = new Nbt();
            CompoundTag cd = entity.getPersistentData();
            n.skill = cd.m_128459_("skill");
            n.cnt1 = cd.m_128459_("cnt1"); n.cnt2 = cd.m_128459_("cnt2"); n.cnt3 = cd.m_128459_("cnt3");
            n.cnt4 = cd.m_128459_("cnt4"); n.cnt5 = cd.m_128459_("cnt5"); n.cnt6 = cd.m_128459_("cnt6");
            n.cnt7 = cd.m_128459_("cnt7"); n.cnt10 = cd.m_128459_("cnt10");
            n.xPos = cd.m_128459_("x_pos"); n.yPos = cd.m_128459_("y_pos"); n.zPos = cd.m_128459_("z_pos");
            n.xPower = cd.m_128459_("x_power"); n.yPower = cd.m_128459_("y_power"); n.zPower = cd.m_128459_("z_power");
            return n;
        }
    }

    /** Are the counters mutating, or did they change within the last IDLE_CUTOFF ticks?
     *  The SKILL effect counts as active on its own; with nothing live → false. */
    private static boolean countersMoving(LivingEntity entity, Nbt n) {
        // Any non-zero skill, cnt1, cnt2 or cnt10 counts as live; the SKILL and MAMARAGAN effects
        // are only consulted when all four are zero.
        boolean c = n.skill != 0 || n.cnt1 != 0 || n.cnt2 != 0 || n.cnt10 != 0;
        if (!c) {
            try { c = entity.m_21023_(MinepieceModMobEffects.SKILL.get()); } catch (Exception e) {}
            try { if (entity.m_21023_(MinepieceModMobEffects.MAMARAGAN.get())) c = true; } catch (Exception e) {}
        }
        // Nothing live: the snapshot is dropped, so the next activation starts fresh and counts as
        // moving immediately.
        if (!c) { SNAPS.remove(entity.m_20148_()); return false; }
        try {
            // While SKILL is active the entity is always active; only lastTick is refreshed and
            // the stored counters are not recopied, so on expiry the comparison runs against the
            // snapshot taken when it first appeared.
            if (entity.m_21023_(MinepieceModMobEffects.SKILL.get())) {
                Snap s = SNAPS.get(entity.m_20148_());
                if (s == null) { s = new Snap(); copy(s, n); SNAPS.put(entity.m_20148_(), s); }
                s.lastTick = entity.f_19797_;
                return true;
            }
        } catch (Exception e) {}
        long now = entity.f_19797_;
        Snap s = SNAPS.get(entity.m_20148_());
        // A first sighting counts as moving, which lets a new cast draw visuals on its first tick.
        if (s == null) { s = new Snap(); copy(s, n); s.lastTick = now; SNAPS.put(entity.m_20148_(), s); return true; }
        // xPower/yPower/zPower are not compared, so a change only in the power vector does not
        // keep visuals active.
        boolean same = s.skill == n.skill && s.cnt1 == n.cnt1 && s.cnt2 == n.cnt2 && s.cnt3 == n.cnt3
                && s.cnt4 == n.cnt4 && s.cnt5 == n.cnt5 && s.cnt6 == n.cnt6 && s.cnt7 == n.cnt7
                && s.cnt10 == n.cnt10 && s.xPos == n.xPos && s.yPos == n.yPos && s.zPos == n.zPos;
        if (!same) { copy(s, n); s.lastTick = now; return true; }
        // With IDLE_CUTOFF 24, counters last changed at tick 100 stay active through tick 124 and
        // go idle at 125.
        boolean recent = (now - s.lastTick) <= IDLE_CUTOFF;
        // occasional cleanup so the map does not grow unbounded
        if (!recent && (now % 100) == 0 && entity.m_9236_() instanceof ServerLevel sl)
            SNAPS.keySet().removeIf(id -> !loadedAnywhere(sl, id));
        return recent;
    }

    static boolean loadedAnywhere(ServerLevel sl, UUID id) {
        for (ServerLevel l : sl.m_7654_().m_129785_()) if (l.m_8791_(id) != null) return true;
        return false;
    }

    private static void copy(Snap s, Nbt n) {
        s.skill = n.skill; s.cnt1 = n.cnt1; s.cnt2 = n.cnt2; s.cnt3 = n.cnt3; s.cnt4 = n.cnt4;
        s.cnt5 = n.cnt5; s.cnt6 = n.cnt6; s.cnt7 = n.cnt7; s.cnt10 = n.cnt10;
        s.xPos = n.xPos; s.yPos = n.yPos; s.zPos = n.zPos;
    }

    private static boolean hasStoredPos(Nbt n) {
        // An all-zero position is treated as "no stored position", so a real destination at the
        // exact world origin is ignored.
        return n.xPos != 0 || n.yPos != 0 || n.zPos != 0;
    }

    private static boolean hasStoredPower(Nbt n) {
        return n.xPower != 0 || n.yPower != 0 || n.zPower != 0;
    }

    /**
     * Length of a beam that stops where it hits blocks or living entities
     * (other than the caster). Block hits are pulled back by 0.5 but never
     * below minDist; entity hits never below 1. Returns maxLen with no hit.
     */
    private static double rayHit(ServerLevel level, LivingEntity caster, Vec3 start,
                                 double dx, double dy, double dz, double maxLen, double minDist) {
        Vec3 end = start.m_82520_(dx * maxLen, dy * maxLen, dz * maxLen);
        double best;
        try {
            BlockHitResult bh = level.m_45547_(new ClipContext(start, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            // A block hit is pulled back 0.5 so the beam ends in front of the face, but never
            // shorter than minDist; e.g. a hit at 2.2 with minDist 3.0 gives 3.0.
            best = bh.m_6662_() == HitResult.Type.MISS ? maxLen
                    : Math.max(minDist, start.m_82554_(bh.m_82450_()) - 0.5);
        } catch (Exception e) { best = maxLen; }
        try {
            // The search box is grown by 2 so entities whose bounding boxes only touch the
            // segment's edges are still found.
            AABB span = new AABB(start, end).m_82400_(2.0);
            for (LivingEntity v : level.m_6443_(LivingEntity.class, span,
                    en -> en != null && en != caster && en.m_6084_())) {
                try {
                    // Each target's box is inflated by 0.35 so thin beams still register grazing
                    // hits.
                    Optional<Vec3> hit = v.m_20191_().m_82400_(0.35).m_82371_(start, end);
                    if (hit.isPresent()) {
                        double d = start.m_82554_(hit.get());
                        // An entity only shortens the beam if it is closer than the current best,
                        // and the result is never below 1.
                        if (d < best) best = Math.max(1.0, d);
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return best;
    }

    private static int rumbleSkillId(LivingEntity entity) {
        double sk;
        try { sk = entity.getPersistentData().m_128459_("skill"); } catch (Exception e) { return -1; }
        if (sk == 0) return -1;
        // skill is reduced modulo 50 and made non-negative, so e.g. 71 and -21 both map to base
        // 21; only the seven Rumble ids pass, and the fruit check runs last because it is the
        // costliest.
        int base = (int) Math.abs(sk % 50.0);
        if (base != 21 && base != 22 && base != 23 && base != 25 && base != 27 && base != 28 && base != 29) return -1;
        if (!isRumbleUser(entity)) return -1;
        return base;
    }

    /** Does this entity hold the Goro Goro fruit, or is it an Enel entity? */
    static boolean isRumbleUser(LivingEntity entity) {
        // Check the equipped devil fruit first.
        try {
            ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(entity);
            if (fruit != null && !fruit.m_41619_()) {
                try { if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get()) return true; } catch (Exception e) {}
            }
        } catch (Exception e) {}
        // Fallback: recognise Enel entities by class name.
        try {
            String cls = entity.getClass().getName();
            if (cls.contains("Enel") || cls.contains("GodEnel")) return true;
        } catch (Exception e) {}
        return false;
    }
}
