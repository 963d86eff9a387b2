/*
 * Drives the visual of a clash between two living entities. onClashStart spawns two bolt entities
 * at the fighters' midpoint and records the pair. Each server tick then moves the bolts along the
 * line between the fighters and pulls them toward the midpoint until they touch. A touch plays a
 * sound and sends a collision packet to nearby clients; the bolts are then held apart for a few
 * ticks before the pull resumes. Clashes live in static concurrent maps keyed by a symmetric hash
 * of the two fighter UUIDs. A clash ends through onClashEnd, after 25 seconds, or when its
 * fighters are no longer both alive in one level.
 */
package net.mcreator.umpremake.events;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.config.HakiClashVFXConfig;
import net.mcreator.umpremake.network.HakiClashBoltCollisionPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class HakiClashBoltHandler {

    /**
     * Keyed by clashKey of the two fighters, so each pair has at most one clash.
     */
    private static final Map<Long, ActiveBoltClash> ACTIVE = new ConcurrentHashMap<>();

    /**
     * UUIDs of bolts spawned for a clash, exposed through isBoltLocked. An entry is dropped when
     * its clash ends, times out or loses a fighter, or when its bolts disappear.
     */
    private static final Set<UUID> LOCKED_BOLTS = ConcurrentHashMap.newKeySet();

    private static final Map<Long, Integer> LAST_SNAP_TICK = new ConcurrentHashMap<>();

    private static final double BOLT_AABB_RADIUS = 1.4;
    private static final int    SNAP_MIN_INTERVAL_TICKS = 5;
    /**
     * Per-tick change of each bolt's offset toward the midpoint, in blocks along the fighter line.
     * Bolts starting at ±0.85 close their 1.7-block gap by 0.12 per tick and are within 0.20 of
     * each other after 13 ticks.
     */
    private static final double STRAIN = 0.06;
    private static final double SNAP_KICKBACK = 0.18;

    /**
     * Offsets are signed distances from the fighters' midpoint along the unit vector from fighter
     * 1 to fighter 2, so bolt 1 starts 0.85 toward fighter 2.
     */
    private static class ActiveBoltClash {
        long startedAtMs;
        UUID fighter1;
        UUID fighter2;
        UUID bolt1;
        UUID bolt2;

        int tick = 0;
        float strainPhase = 0f;
        /**
         * -100 lets the first contact snap at once and keeps the post-snap clamp off at the start.
         */
        int lastSnapTick = -100;

        float offset1 = 0.85f;
        float offset2 = -0.85f;
    }

    public static void onClashStart(LivingEntity e1, LivingEntity e2, ServerLevel level) {
        if (!HakiClashVFXConfig.ENABLED.get()) return;
        if (level == null || e1 == null || e2 == null) return;
        if (e1.m_20148_() == null || e2.m_20148_() == null) return;
        // Both fighters must be in the given level, because the bolts are spawned there and are
        // later looked up in the fighters' level.
        if (e1.m_9236_() != level || e2.m_9236_() != level) return;

        long key = clashKey(e1.m_20148_(), e2.m_20148_());
        // A repeated start for the same pair, in either order, is ignored.
        if (ACTIVE.containsKey(key)) return;

        ActiveBoltClash clash = new ActiveBoltClash();
        clash.startedAtMs = System.currentTimeMillis();
        clash.fighter1 = e1.m_20148_();
        clash.fighter2 = e2.m_20148_();

        // Either bolt may be null if the entity type is missing. The clash is still stored, and
        // tickBoltPhysics then skips it every tick.
        UUID b1 = spawnClashBolt(level, e1, e2, 1);
        UUID b2 = spawnClashBolt(level, e1, e2, 2);
        clash.bolt1 = b1;
        clash.bolt2 = b2;

        ACTIVE.put(key, clash);
    }

    /**
     * Has no config or game-rule check, so an existing clash is cleaned up even after the feature
     * is turned off.
     */
    public static void onClashEnd(LivingEntity e1, LivingEntity e2, ServerLevel level) {
        if (e1 == null || e2 == null) return;
        long key = clashKey(e1.m_20148_(), e2.m_20148_());
        ActiveBoltClash c = ACTIVE.remove(key);
        LAST_SNAP_TICK.remove(key);
        if (c != null) {
            if (c.bolt1 != null) LOCKED_BOLTS.remove(c.bolt1);
            if (c.bolt2 != null) LOCKED_BOLTS.remove(c.bolt2);
        }
    }

    public static boolean isBoltLocked(UUID id) {
        return id != null && LOCKED_BOLTS.contains(id);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        if (!HakiClashVFXConfig.ENABLED.get()) return;
        if (event.phase != TickEvent.Phase.END) return;

        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, ActiveBoltClash>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            long key = entry.getKey();
            ActiveBoltClash c = entry.getValue();

            // Hard limit of 25 seconds of wall-clock time, whatever the tick rate.
            if (now - c.startedAtMs > 25_000L) {
                if (c.bolt1 != null) LOCKED_BOLTS.remove(c.bolt1);
                if (c.bolt2 != null) LOCKED_BOLTS.remove(c.bolt2);
                it.remove();
                LAST_SNAP_TICK.remove(key);
                continue;
            }

            ServerLevel level = null;
            LivingEntity f1 = null, f2 = null;
            // Searches every level for both fighters alive in the same one. If they are in
            // different levels, or either is dead or gone, the clash is dropped.
            for (ServerLevel lvl : event.getServer().m_129785_()) {
                var e1 = lvl.m_8791_(c.fighter1);
                var e2 = lvl.m_8791_(c.fighter2);
                if (e1 instanceof LivingEntity le1 && e2 instanceof LivingEntity le2
                        && le1.m_6084_() && le2.m_6084_()) {
                    level = lvl; f1 = le1; f2 = le2;
                    break;
                }
            }
            if (level == null || f1 == null || f2 == null) {
                if (c.bolt1 != null) LOCKED_BOLTS.remove(c.bolt1);
                if (c.bolt2 != null) LOCKED_BOLTS.remove(c.bolt2);
                it.remove();
                LAST_SNAP_TICK.remove(key);
                continue;
            }

            // Counts only the ticks in which this clash was processed; it drives snap spacing and
            // packet intensity.
            c.tick++;
            tickBoltPhysics(level, c, f1, f2, event.getServer().m_129921_());
        }
    }

    private static void tickBoltPhysics(ServerLevel level, ActiveBoltClash c,
                                        LivingEntity f1, LivingEntity f2,
                                        int serverTick) {
        Entity b1 = c.bolt1 != null ? level.m_8791_(c.bolt1) : null;
        Entity b2 = c.bolt2 != null ? level.m_8791_(c.bolt2) : null;
        // If either bolt is gone or dead, the locks are released, but the clash stays in ACTIVE
        // until it times out or loses a fighter.
        if (b1 == null || b2 == null || !b1.m_6084_() || !b2.m_6084_()) {
            if (c.bolt1 != null) LOCKED_BOLTS.remove(c.bolt1);
            if (c.bolt2 != null) LOCKED_BOLTS.remove(c.bolt2);
            return;
        }

        // Flags, a zero skill value and no gravity are set again on both bolts every tick, not
        // only at spawn.
        for (Entity e : new Entity[]{b1, b2}) {
            CompoundTag nbt = e.getPersistentData();
            nbt.m_128379_("ump_clash_bolt", true);
            nbt.m_128379_("ump_clash_bolt_locked", true);
            nbt.m_128347_("skill", 0.0);
            nbt.m_128379_("Datalogic_set", false);
            e.m_20242_(true);
        }

        Vec3 f1Pos = f1.m_20182_();
        Vec3 f2Pos = f2.m_20182_();
        Vec3 strain = f2Pos.m_82546_(f1Pos);
        double lineLen = strain.m_82553_();
        // Fighters closer than 0.01 blocks fall back to the x axis rather than dividing by a
        // near-zero length.
        if (lineLen < 0.01) strain = new Vec3(1, 0, 0);
        else strain = strain.m_82490_(1.0 / lineLen);

        // Crossing with straight up gives a horizontal sideways axis. When the fighters are
        // stacked vertically the product is near zero, so the x axis is used instead.
        Vec3 perp = strain.m_82537_(new Vec3(0, 1, 0));
        if (perp.m_82556_() < 1e-4) perp = new Vec3(1, 0, 0);
        perp = perp.m_82541_();

        float off1 = c.offset1;
        float off2 = c.offset2;

        // A phase step of 0.12 rad gives a sway period of about 52 ticks. The 0.05-block amplitude
        // is applied sideways in opposite directions to the two bolts and, scaled by 0.1, to their
        // offsets.
        c.strainPhase += 0.12f;
        float breathe = (float) Math.sin(c.strainPhase) * 0.05f;
        // Uses the server's total tick count, so after the server's first 20 ticks the ramp is 1
        // and the full STRAIN applies.
        float ramp = Math.min(20, serverTick) / 20.0f;

        float pull1 = (float) (-STRAIN * ramp);
        float pull2 = (float) ( STRAIN * ramp);

        off1 += pull1 + breathe * 0.1f;
        off2 += pull2 - breathe * 0.1f;

        // For 0 to 5 ticks after the last snap, each bolt is held at least 0.90 from the midpoint.
        // From ±0.90 the gap falls below 0.20 after about 14 more free ticks.
        boolean justSnapped = (c.tick - c.lastSnapTick) < 6;
        if (justSnapped) {
            off1 = Math.max(off1, 0.90f);
            off2 = Math.min(off2, -0.90f);
        }

        Vec3 mid = f1Pos.m_82549_(f2Pos).m_82490_(0.5);
        // Height comes from fighter 1 only: 0.6 of its height.
        double yOff = f1.m_20206_() * 0.6;
        Vec3 p1 = mid.m_82549_(strain.m_82490_(off1)).m_82549_(perp.m_82490_(breathe)).m_82520_(0, yOff, 0);
        Vec3 p2 = mid.m_82549_(strain.m_82490_(off2)).m_82549_(perp.m_82490_(-breathe)).m_82520_(0, yOff, 0);

        b1.m_6034_(p1.f_82479_, p1.f_82480_, p1.f_82481_);
        b2.m_6034_(p2.f_82479_, p2.f_82480_, p2.f_82481_);
        b1.m_20256_(Vec3.f_82478_);
        b2.m_20256_(Vec3.f_82478_);

        boolean touching = false;
        // Contact needs the offsets within 0.20 of each other. The bolt centres must then be under
        // 2.8 blocks apart, or their bounding boxes must overlap after each grows by 1.4 blocks.
        if (Math.abs(off1 - off2) < 0.20) {
            if (p1.m_82554_(p2) < 2.8) {
                touching = true;
            } else {
                AABB a1 = b1.m_20191_().m_82400_(BOLT_AABB_RADIUS);
                AABB a2 = b2.m_20191_().m_82400_(BOLT_AABB_RADIUS);
                if (a1.m_82381_(a2)) touching = true;
            }
        }

        if (touching) {
            // A contact can snap at most once every 5 processed ticks.
            if (c.tick - c.lastSnapTick >= SNAP_MIN_INTERVAL_TICKS) {
                fireSnap(level, c, f1, f2, p1, p2, serverTick);
            }
        }

        c.offset1 = off1;
        c.offset2 = off2;
    }

    private static void fireSnap(ServerLevel level, ActiveBoltClash c,
                                 LivingEntity f1, LivingEntity f2,
                                 Vec3 boltPos1, Vec3 boltPos2,
                                 int serverTick) {
        c.lastSnapTick = c.tick;

        // The snap point is the midpoint of the two bolt positions.
        Vec3 collision = boltPos1.m_82549_(boltPos2).m_82490_(0.5);

        level.m_6263_(null, collision.f_82479_, collision.f_82480_, collision.f_82481_,
                SoundEvents.f_12089_, SoundSource.HOSTILE,
                1.4f, 0.7f);

        c.offset1 = 0.95f;
        c.offset2 = -0.95f;

        Vec3 push1 = f1.m_20182_().m_82546_(collision);
        Vec3 push2 = f2.m_20182_().m_82546_(collision);
        if (push1.m_82556_() < 1e-3) push1 = new Vec3(-1, 0, 0);
        if (push2.m_82556_() < 1e-3) push2 = new Vec3(1, 0, 0);

        try {
            // Intensity grows with clash age as tick/40, capped at 1, so a snap at tick 20 sends
            // 0.5.
            var packet = new HakiClashBoltCollisionPacket(
                    c.fighter1, c.fighter2,
                    collision.f_82479_, collision.f_82480_, collision.f_82481_,
                    Math.min(1.0f, c.tick / 40.0f),
                    c.tick
            );
            // Clients within 60 blocks of the snap point get the packet. Any exception while
            // building or sending it is swallowed, so the tick loop goes on.
            PacketHandler.sendToAllNear(
                    packet, collision.f_82479_, collision.f_82480_, collision.f_82481_, 60.0, level, null);
        } catch (Exception ex) {
        }

    }

    private static UUID spawnClashBolt(ServerLevel level,
                                       LivingEntity e1, LivingEntity e2,
                                       int slot) {
        if (MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2 == null) return null;
        Entity entity = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get().m_20615_(level);
        if (entity == null) return null;

        // Both bolts start at the same point: the fighters' midpoint raised by 0.6 of e1's height.
        // tickBoltPhysics spreads them to their offsets on the next processed tick.
        Vec3 mid = e1.m_20182_().m_82549_(e2.m_20182_()).m_82490_(0.5);
        double yOffset = e1.m_20206_() * 0.6;
        Vec3 pos = mid.m_82520_(0, yOffset, 0);
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        CompoundTag nbt = entity.getPersistentData();
        nbt.m_128379_("ump_clash_bolt", true);
        nbt.m_128379_("ump_clash_bolt_locked", true);
        nbt.m_128362_("ump_clash_bolt_owner1", e1.m_20148_());
        nbt.m_128362_("ump_clash_bolt_owner2", e2.m_20148_());
        // The slot is 1 for bolt1 and 2 for bolt2, as onClashStart passes it.
        nbt.m_128405_("ump_clash_bolt_slot", slot);

        level.m_7967_(entity);
        // Locked only after the entity has been added to the level.
        LOCKED_BOLTS.add(entity.m_20148_());
        return entity.m_20148_();
    }

    // Same key for either fighter order
    private static long clashKey(UUID a, UUID b) {
        long x = a.getLeastSignificantBits() ^ b.getLeastSignificantBits();
        long y = a.getMostSignificantBits() ^ b.getMostSignificantBits();
        return (x * 31) + y;
    }
}
