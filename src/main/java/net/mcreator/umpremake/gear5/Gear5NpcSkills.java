/*
 * Runs the Gear 5 moves of a non-player LivingEntity one server tick per call. Each move keeps its
 * progress as an int counter and flags in the entity's persistent tag. tickAll calls every move's
 * tick method, and a method whose counter is not positive returns at once. A running move raises
 * its counter each tick, picks its step from the value, and ends by setting it back to 0. Kaminari
 * also stores the ids of the blade, the python arm and the big hand it spawns, and looks them up
 * by id each tick; releaseGrip, kaminariBolt and discardBolt handle those ids.
 */
package net.mcreator.umpremake.gear5;

import java.util.Random;

import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;

// Server-side Gear 5 move ticks for NPCs. Each move keeps its state in the NPC's
// persistent data and advances one step per call.
public final class Gear5NpcSkills {

    /**
     * Only static methods live here, so the private constructor means no instance is ever created.
     */
    private Gear5NpcSkills() {
    }

    private static final Random RNG = new Random();

    /**
     * Credits a hit to other. A Player gets the first damage-source factory on the level and any
     * other LivingEntity gets the second, so the two kinds of attacker are reported through
     * different source kinds.
     */
    private static net.minecraft.world.damagesource.DamageSource src(
            net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LivingEntity other) {
        return other instanceof net.minecraft.world.entity.player.Player pl
                ? level.m_269111_().m_269075_(pl)
                : level.m_269111_().m_269333_(other);
    }

    /**
     * Each tick method checks its own counter and returns at once when it is not positive, so this
     * is cheap to call every server tick. Nothing here stops two counters from being positive
     * together. If they are, both moves advance in the same tick, in this order, with the fist
     * tick in Gear5Skills last.
     */
    public static void tickAll(net.minecraft.world.entity.LivingEntity e) {
        tickStomp(e);
        tickGatling(e);
        tickRocket(e);
        tickWhip(e);
        tickKaminari(e);
        Gear5Skills.tickFist(e);
    }

    // True while any Gear 5 move is in progress.
    public static boolean moveRunning(net.minecraft.world.entity.LivingEntity e) {
        net.minecraft.nbt.CompoundTag t = e.getPersistentData();
        // Both stomp counters are checked because the grow phase runs under "g5_stomp_grow" while
        // "g5_stomp" is still 0.
        return t.m_128451_("g5_gat") > 0 || t.m_128451_("g5_rocket") > 0 || t.m_128451_("g5_whip") > 0
                || t.m_128451_("g5_kam") > 0 || t.m_128451_("g5_stomp") > 0
                || t.m_128451_("g5_stomp_grow") > 0 || t.m_128451_("g5_fist") > 0;
    }

    /**
     * Reports whether any Gear5HandEntity or Gear5LegEntity whose ownerId equals this entity's id
     * lies within 160 blocks of its bounding box. Hands are checked first, and the leg query runs
     * only when no hand is found. A level that is not a ServerLevel gives false, and so does any
     * Throwable raised during the lookup.
     */
    public static boolean limbOut(net.minecraft.world.entity.LivingEntity e) {
        try {
            if (!(e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl))
                return false;
            // The same 160-block margin is used by cancelAll, so a limb farther out than that
            // counts as not out and is not discarded there.
            net.minecraft.world.phys.AABB box = e.m_20191_().m_82400_(160.0);
            if (!sl.m_6443_(Gear5HandEntity.class, box,
                    h -> h.ownerId() == e.m_19879_()).isEmpty())
                return true;
            return !sl.m_6443_(Gear5LegEntity.class, box,
                    l -> l.ownerId() == e.m_19879_()).isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Stops every move and releases the limbs, blade and grip this NPC holds.
    public static void cancelAll(net.minecraft.world.entity.LivingEntity e) {
        net.minecraft.nbt.CompoundTag t = e.getPersistentData();
        // Setting every counter to 0 makes moveRunning false and makes each tick method return
        // early from the next call. This list also zeroes "g5_stomp_grown", which moveRunning does
        // not read.
        for (String k : new String[]{"g5_gat", "g5_rocket", "g5_whip", "g5_kam",
                "g5_stomp", "g5_stomp_grow", "g5_stomp_grown", "g5_fist"})
            t.m_128405_(k, 0);
        // These are the Kaminari and fist bookkeeping keys: phase flags, start ticks and stored
        // entity ids. They are removed outright instead of being zeroed.
        for (String k : new String[]{"g5_fy", "g5_fhid", "g5_ffired", "g5_fc", "g5_fhit",
                "g5_kthrow", "g5_kts", "g5_khit", "g5_kend", "g5_kcaught", "g5_kcharge",
                "g5_khs", "g5_khid", "g5_kbid", "g5_kaid", "g5_kgrow", "g5_kgs"})
            t.m_128473_(k);
        // The counters are already cleared before this block, so even if one of the release steps
        // throws and the Throwable is swallowed, no move resumes on the next tick.
        try {
            // Undoes the m_20242_(true) set at Kaminari lift-off, so an entity cancelled in
            // mid-air does not stay hanging there.
            e.m_20242_(false);
            Gear5LegEntity.release(e);
            if (e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                // Scoped release: only the Python strike THIS NPC is holding.
                releaseGrip(sl, t);
                discardBolt(sl, t);
                // Each hand owned by this entity within the 160-block margin is released first and
                // then discarded, so none outlives the cancel.
                for (Gear5HandEntity h : sl.m_6443_(Gear5HandEntity.class,
                        e.m_20191_().m_82400_(160.0), x -> x.ownerId() == e.m_19879_())) {
                    h.release();
                    h.m_146870_();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // Ground stomp: optional grow phase, then a hop and a downward slam on landing.
    public static void tickStomp(net.minecraft.world.entity.LivingEntity e) {
        // The stomp has two phases, each with its own counter. "g5_stomp_grow" runs the grow step,
        // and "g5_stomp" runs the hop and slam once the grow is done.
        net.minecraft.nbt.CompoundTag t = e.getPersistentData();

        // PRE-PHASE: grow huge first.
        if (t.m_128451_("g5_stomp_grow") > 0) {
            // Leaving Gear 5 while growing ends the whole stomp through endStomp rather than
            // skipping on to the hop.
            if (!Gear5State.isGear5(e)) {
                Gear5Skills.endStomp(e);
                return;
            }
            // The counter is raised before the exit check, so it measures the number of grow ticks
            // taken so far.
            int g = t.m_128451_("g5_stomp_grow") + 1;
            t.m_128405_("g5_stomp_grow", g);
            e.f_19789_ = 0;
            // The grow ends when stompGrown reports true, or at the latest when the counter passes
            // 140. With a counter that starts at 1, that happens on the 140th call, when g becomes
            // 141, so the hop is forced even if the size never arrives.
            if (g > 140 || Gear5Skills.stompGrown(e)) {
                // The grow counter is cleared and the slam counter is set to 1 in the same step,
                // so exactly one of the two phases is active from the next tick on.
                t.m_128405_("g5_stomp_grow", 0);
                t.m_128405_("g5_stomp", 1);
                Gear5Skills.hopStomp(e);
            }
            // Returning here means the grow tick and the first slam tick never run in the same
            // call. The hop done just above gets a full tick before the slam counter is read.
            return;
        }

        // s is the value before the increment. The first slam-phase call sees 1, so s == 5 below
        // is the fifth tick after the hop.
        int s = t.m_128451_("g5_stomp");
        if (s <= 0) return;
        t.m_128405_("g5_stomp", s + 1);
        e.f_19789_ = 0;
        // On that single tick, horizontal speed is cut to 30% and the vertical speed is replaced.
        // Worked example: scale 1 gives -(1.40 + 0.15) = -1.55, scale 3 gives -1.85, and any scale
        // of 5 or more gives the cap of -2.15.
        if (s == 5) {
            net.minecraft.world.phys.Vec3 v = e.m_20184_();
            // Slam downward; the speed grows with size, capped at scale 5.
            double slamSpeed = -(1.40 + 0.15 * Math.min(Gear5Giant.scaleOf(e), 5f));
            e.m_20334_(v.f_82479_ * 0.3, slamSpeed, v.f_82481_ * 0.3);
            e.f_19864_ = true;
        }
        // The air flag must be seen once after the slam starts. Without it, an entity still
        // standing on the ground at tick 11 would trigger the impact without ever having left the
        // ground.
        if (s > 5 && !e.m_20096_()) t.m_128379_("g5_stomp_air", true);
        // The impact needs three things: at least tick 11, the air flag, and the entity being on
        // the ground now. endStomp runs before stompImpact. If the entity never lands, the move
        // ends at tick 81 with no impact.
        if (s > 10 && e.m_20096_() && t.m_128471_("g5_stomp_air")) {
            Gear5Skills.endStomp(e);
            Gear5Skills.stompImpact(e);
        } else if (s > 80) {
            Gear5Skills.endStomp(e);
        }
    }

    // Gatling: a ~2.2s barrage while in Gear 5.
    public static void tickGatling(net.minecraft.world.entity.LivingEntity e) {
        net.minecraft.nbt.CompoundTag t = e.getPersistentData();
        // g is the value before the increment. The first active call sees 1 and plays the opening
        // sounds.
        int g = t.m_128451_("g5_gat");
        if (g <= 0) return;
        // Leaving Gear 5 stops the barrage silently, with no closing volley. The g > 44 guard only
        // catches a counter that was already past 44 on entry, because the normal end below zeroes
        // it at 44.
        if (!Gear5State.isGear5(e) || g > 44) { t.m_128405_("g5_gat", 0); return; }
        t.m_128405_("g5_gat", g + 1);

        // The cast assumes this runs on the server. The stomp and rocket paths also build
        // server-only hits from the same level.
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) e.m_9236_();
        if (g == 1) {
            level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_12317_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.9f);
            // The custom stretch sound is wrapped so that any exception while fetching or playing
            // it is swallowed and the barrage still starts.
            try {
                level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        net.mcreator.umpremake.init.umpremakeSoundEvents.LUFFY_ARM_STRETCH.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.4f, 1.0f);
            } catch (Exception ignored) {
            }
        }
        // One volley every other tick; the final tick fires the closing volley.
        boolean last = g >= 44;
        // Volleys fire at g = 2, 4, … 44, which is 22 in all. 44 is even and also last, so the
        // closing volley is one of the 22 rather than an extra one. The g value is passed on to
        // barrageVolley.
        if (g % 2 == 0 || last)
            Gear5Skills.barrageVolley(e, g, last);
        // Zeroing on the closing tick ends the move cleanly here, so the g > 44 branch is not
        // needed on the normal path.
        if (last) t.m_128405_("g5_gat", 0);
    }

    // Rocket: dash along the stored direction for up to 14 ticks, hitting anything
    // nearby, then explode on impact.
    public static void tickRocket(net.minecraft.world.entity.LivingEntity e) {
        net.minecraft.nbt.CompoundTag t = e.getPersistentData();
        int r = t.m_128451_("g5_rocket");
        if (r <= 0) return;
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) e.m_9236_();
        float s = Gear5Giant.scaleOf(e);
        // The dash direction is read from the tag each tick rather than from the current look, so
        // turning mid-dash does not steer it.
        net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                t.m_128459_("g5_rx"), t.m_128459_("g5_ry"), t.m_128459_("g5_rz"));
        // A stored direction with squared length under 1.0E-4 (length under 0.01) is treated as
        // missing, and the current look vector is used instead.
        if (d.m_82556_() < 1.0E-4) d = e.m_20154_();

        // Resolve: ~0.7s elapsed, off Gear5, or blocked by a wall → explode where he is.
        boolean boom = r >= 14 || !Gear5State.isGear5(e)
                || (r > 3 && e.f_19862_);
        if (boom) {
            // The counter is zeroed before the effects, so the next call returns at once even
            // though this one goes on to spawn hits.
            t.m_128405_("g5_rocket", 0);
            // Keep a little momentum along the dash direction.
            e.m_20256_(d.m_82490_(0.4));
            e.f_19864_ = true;
            net.minecraft.world.phys.Vec3 c = e.m_20182_();
            // The hit is centred 2·s blocks ahead of the entity along d. Both values grow with
            // scale: at scale 1 they are 6.0 and 16.0, and at scale 3 they are 6.0·1.3 = 7.8 and
            // 16.0·1.4 = 22.4.
            net.mcreator.umpremake.util.AwakeningEffects.hit(level, e,
                    c.m_82549_(d.m_82490_(2.0 * s)), 6.0 * (1 + 0.15 * (s - 1)),
                    16.0 * (1 + 0.2 * (s - 1)), 1.6);
            // The shockwave's first size value is 8 + s, so a scale-2 entity gets 10 while the
            // second value stays at 8.
            Gear5Shockwave.spawn(level, e, c, 8 + s, 8f);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.8f);
            level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_,
                    2, 0.3, 0.3, 0.3, 0.0);
            Gear5Network.shake(level, c, 40, 0.5f * 1f);
            return;
        }

        // The counter only rises on dash ticks. The explosion branch returned above after zeroing
        // it.
        t.m_128405_("g5_rocket", r + 1);
        // Velocity-lock: carry forward with a gentle rise.
        double speed = 2.4 * (1 + 0.1 * (s - 1));
        e.m_20256_(d.m_82490_(speed).m_82520_(0, 0.04, 0));
        e.f_19864_ = true;
        e.f_19789_ = 0;

        // p is mid-height on the entity, so particles and the hit box below follow its body centre
        // rather than its feet.
        net.minecraft.world.phys.Vec3 p = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
        // The first plume's spread grows by half the scale in each axis, so at scale 1 it is 0.2,
        // 0.25, 0.2.
        level.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_, p.f_82481_, 6,
                0.4 * s * 0.5, 0.5 * s * 0.5, 0.4 * s * 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_, 6, 0.3, 0.4, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.3, 0.4, 0.3, 0.08);

        // Plow through: nearby living things catch a hit (and a shove) every third tick.
        if (r % 3 == 1) {
            // The box half-size is 2.4 at scale 1 and 3.6 at scale 3, centred on p.
            double rr = 2.4 * (1 + 0.25 * (s - 1));
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                    p.f_82479_ - rr, p.f_82480_ - rr, p.f_82481_ - rr,
                    p.f_82479_ + rr, p.f_82480_ + rr, p.f_82481_ + rr);
            // Targets must be alive, not the attacker, and not allied with it. Players for whom
            // either of the two player-state checks holds are left out.
            for (net.minecraft.world.entity.LivingEntity v : level.m_6443_(
                    net.minecraft.world.entity.LivingEntity.class, box,
                    x -> x.m_6084_() && x != e && !x.m_7307_(e)
                            && !(x instanceof net.minecraft.world.entity.player.Player pl
                            && (pl.m_7500_() || pl.m_5833_())))) {
                v.f_19802_ = 0;
                v.m_6469_(src(level, e), 6f);
                // The shove is added to the victim's current velocity: 1.2 times the horizontal
                // dash direction plus 0.35 upward. The vertical part of d is ignored.
                v.m_20256_(v.m_20184_().m_82520_(d.f_82479_ * 1.2, 0.35, d.f_82481_ * 1.2));
                v.f_19864_ = true;
            }
        }
    }

    // Whip: a 16-tick move with four leg-whip sweeps that alternate sides.
    public static void tickWhip(net.minecraft.world.entity.LivingEntity e) {
        net.minecraft.nbt.CompoundTag t = e.getPersistentData();
        // w is the value before the increment, so ticks 1 to 16 are active and the call that sees
        // 17 ends the move.
        int w = t.m_128451_("g5_whip");
        if (w <= 0) return;
        // Either exit releases this entity's whip legs, so no leg entity is left behind when the
        // move stops early.
        if (!Gear5State.isGear5(e) || w > 16) {
            t.m_128405_("g5_whip", 0);
            Gear5LegEntity.release(e);
            return;
        }
        t.m_128405_("g5_whip", w + 1);
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) e.m_9236_();
        float s = Gear5Giant.scaleOf(e);
        // Reach is 9 at scale 1, 11.7 at scale 2 and 14.4 at scale 3. It sets the ring radii and
        // also the length passed to each leg.
        double reach = 9.0 * (1 + 0.3 * (s - 1)); // how far a whip can stretch
        net.minecraft.world.phys.Vec3 ep = e.m_20182_();

        if (w == 1)
            level.m_6263_(null, ep.f_82479_, ep.f_82480_, ep.f_82481_, SoundEvents.f_12317_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.5f);

        // Wind-up ring — the whip "coils" around him while it charges.
        double wang = w * 1.1;
        for (int i = 0; i < 3; i++) {
            double rr = reach * (0.45 + 0.2 * i);
            level.m_8767_(ParticleTypes.f_123796_, ep.f_82479_ + Math.cos(wang) * rr,
                    ep.f_82480_ + 0.6 * s, ep.f_82481_ + Math.sin(wang) * rr, 2, 0.2, 0.1, 0.2, 0.02);
        }

        // Sweeps fire at these ticks; the side alternates.
        if (w == 5 || w == 8 || w == 11 || w == 14) {
            // Ticks 5 and 11 sweep right and ticks 8 and 14 sweep left, so the sides alternate
            // across the four sweeps.
            boolean sweepRight = (w == 5 || w == 11);
            // Physical whip leg; its damage comes from lashDamage below.
            Gear5LegEntity.fire(e, sweepRight, w * 1.1, 3.8, reach);
            // 28 points are spaced 2π/28 apart on a full circle at reach. Every fourth point (7 of
            // them) also gets a second particle at 80% of reach, raised with scale.
            for (int i = 0; i < 28; i++) {
                double a = i * (Math.PI * 2 / 28);
                level.m_8767_(ParticleTypes.f_123796_, ep.f_82479_ + Math.cos(a) * reach,
                        ep.f_82480_ + 0.5, ep.f_82481_ + Math.sin(a) * reach, 2, 0.2, 0.1, 0.2, 0.05);
                if (i % 4 == 0)
                    level.m_8767_(ParticleTypes.f_123766_, ep.f_82479_ + Math.cos(a) * reach * 0.8,
                            ep.f_82480_ + 0.8 * s, ep.f_82481_ + Math.sin(a) * reach * 0.8, 1, 0, 0, 0, 0);
            }
            level.m_6263_(null, ep.f_82479_, ep.f_82480_, ep.f_82481_, SoundEvents.f_12317_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.6f);
            level.m_6263_(null, ep.f_82479_, ep.f_82480_, ep.f_82481_, SoundEvents.f_12388_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.5f);
            // The custom stretch sound is wrapped so that a failure there does not skip the shake
            // or the damage below.
            try {
                level.m_6263_(null, ep.f_82479_, ep.f_82480_, ep.f_82481_,
                        net.mcreator.umpremake.init.umpremakeSoundEvents.LUFFY_ARM_STRETCH.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.4f, 1.0f);
            } catch (Exception ignored) {
            }
            // SCREEN SHAKE on each sweep.
            Gear5Network.shake(level, ep, 32, 0.25f);
        }
        // Contact damage from the whip legs, every tick.
        Gear5LegEntity.lashDamage(level, e, src(level, e),
                (float) (22.0 * (1 + 0.2 * (s - 1))), 1.6);
    }

    // Kaminari: fly to a spot high above the target, reel in a lightning blade,
    // charge it, grow a giant fist, then drive blade and fist down onto the target.
    public static void tickKaminari(net.minecraft.world.entity.LivingEntity e) {
        // Kaminari is a chain of phases picked by flags rather than by the counter. With no
        // "g5_kcharge" it is the rise, then in turn the charge without "g5_kgrow", the grow
        // without "g5_kthrow", the throw without "g5_khit", and after that the recovery. The
        // counter k stays the clock, and each phase stores the k it started at.
        net.minecraft.nbt.CompoundTag t = e.getPersistentData();
        int k = t.m_128451_("g5_kam");
        if (k <= 0) return;
        // Leaving Gear 5 aborts at any phase. The flags are removed, gravity is restored, and the
        // arm, blade and big hand are let go. "g5_kaid" and "g5_kbid" are still present at this
        // point, so releaseGrip and discardBolt can find those entities by id.
        if (!Gear5State.isGear5(e)) {
            t.m_128405_("g5_kam", 0);
            t.m_128473_("g5_kdive"); t.m_128473_("g5_kthrow"); t.m_128473_("g5_kts"); t.m_128473_("g5_khit");
            t.m_128473_("g5_kend"); t.m_128473_("g5_kcaught"); t.m_128473_("g5_kcharge"); t.m_128473_("g5_khs"); t.m_128473_("g5_khid");
            t.m_128473_("g5_kgrow"); t.m_128473_("g5_kgs");
            e.m_20242_(false);
            releaseGrip((net.minecraft.server.level.ServerLevel) e.m_9236_(), t);
            discardBolt((net.minecraft.server.level.ServerLevel) e.m_9236_(), t);
            // Let go of the big hand.
            Gear5HandEntity.releaseCatch(e);
            return;
        }
        // k is the value before the increment, so the first call is the birth tick with k == 1.
        t.m_128405_("g5_kam", k + 1);
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) e.m_9236_();
        float s = Gear5Giant.scaleOf(e);

        // hand and tgt start from the stored values. Each phase below overwrites them, or re-reads
        // them, before using them.
        net.minecraft.world.phys.Vec3 hand = new net.minecraft.world.phys.Vec3(
                t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
        net.minecraft.world.phys.Vec3 tgt = new net.minecraft.world.phys.Vec3(
                t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
        // The throw always lasts 16 ticks, counted from "g5_kts".
        final int THR = 16;

        if (k == 1) {
            // BIRTH: lock the target, pick an open spot high above it, spawn the blade
            // there and launch straight up.
            net.minecraft.world.entity.Entity tg = level.m_6815_(t.m_128451_("g5_ktid"));
            if (tg instanceof net.minecraft.world.entity.LivingEntity lt && lt.m_6084_())
                tgt = lt.m_20182_();
            net.minecraft.world.phys.Vec3 above = safeAbove(level, tgt);
            // The apex and the target are stored so that the following ticks can read them without
            // searching again.
            t.m_128347_("g5_kdx", above.f_82479_); t.m_128347_("g5_kdy", above.f_82480_); t.m_128347_("g5_kdz", above.f_82481_);
            t.m_128347_("g5_tx", tgt.f_82479_); t.m_128347_("g5_ty", tgt.f_82480_); t.m_128347_("g5_tz", tgt.f_82481_);
            Gear5Skills.bolt(level, above);
            level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11932_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.8f);
            // The blade is born above the apex, kept below the build limit.
            Gear5BoltEntity blade = Gear5BoltEntity.spawn(e,
                    new net.minecraft.world.phys.Vec3(above.f_82479_ + 5, Math.min(above.f_82480_ + 26, level.m_151558_() - 2), above.f_82481_ + 3),
                    5.0f);
            // -1 records that the spawn gave nothing. kaminariBolt then finds no blade, and the
            // rise treats the blade as already caught.
            t.m_128405_("g5_kbid", blade != null ? blade.m_19879_() : -1);
            // A python arm reaches out and grabs the blade.
            SnakemanArmEntity grip = SnakemanArmEntity.fire(e,
                    SnakemanArmEntity.Mode.PYTHON, e.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT);
            // The arm only takes hold, and its id is only stored, when both the arm and the blade
            // exist. Otherwise the rise phase refires the arm on a multiple-of-10 tick.
            if (grip != null && blade != null) {
                grip.holdAt(blade.m_20182_());
                t.m_128405_("g5_kaid", grip.m_19879_());
            }
            // Gravity stays off for the whole move until recovery or cancel, so the entity can
            // hover at the apex.
            e.m_20242_(true);
            e.m_20334_(0, 2.0, 0); // launch straight up
            e.f_19864_ = true;
            e.f_19789_ = 0;
            Gear5Network.shake(level, e.m_20182_(), 32, 0.12f);
        } else if (!t.m_128471_("g5_kcharge")) {
            // RISE: fly to the apex while the blade is reeled in to the hand
            // (that's the "caught").
            net.minecraft.world.phys.Vec3 sky = new net.minecraft.world.phys.Vec3(
                    t.m_128459_("g5_kdx"), t.m_128459_("g5_kdy"), t.m_128459_("g5_kdz"));
            // The hand point is 0.6 above the top of the entity. It is stored every tick, so later
            // phases start from where the hand last was.
            hand = e.m_20182_().m_82520_(0, e.m_20206_() + 0.6, 0);
            t.m_128347_("g5_kx", hand.f_82479_); t.m_128347_("g5_ky", hand.f_82480_); t.m_128347_("g5_kz", hand.f_82481_);
            // Drift to the apex with a capped speed; stop once there (or after 100 ticks).
            net.minecraft.world.phys.Vec3 toSky = sky.m_82546_(e.m_20182_());
            double dist = toSky.m_82553_();
            // Within 2.5 blocks counts as arrived. k >= 100 also counts, so a blocked path cannot
            // hold the rise forever.
            boolean inPos = dist < 2.5 || k >= 100;
            if (!inPos) {
                // Since dist is at least 2.5 here, the speed is almost always 2.6. For example, 40
                // blocks away gives a velocity of length 2.6 toward the apex. The Math.max guard
                // keeps the divisor from reaching 0.
                double sp = Math.min(dist, 2.6);
                e.m_20256_(toSky.m_82490_(sp / Math.max(dist, 1.0E-4)));
            } else {
                e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            }
            e.f_19864_ = true;
            e.f_19789_ = 0;

            boolean caught = t.m_128471_("g5_kcaught");
            Gear5BoltEntity blade = kaminariBolt(level, t);
            // rodAnchor stays at the hand unless the blade is still being reeled in. The sparks
            // and the arm's hold therefore follow the blade while it is in flight.
            net.minecraft.world.phys.Vec3 rodAnchor = hand;
            if (!caught && blade == null) {
                // SAFETY: no blade entity — treat it as caught so the move goes on.
                caught = true;
            } else if (!caught) {
                // REELING: the blade moves toward the hand; caught once within 3 * scale.
                net.minecraft.world.phys.Vec3 bp = blade.m_20182_();
                double nd = bp.m_82554_(hand);
                // The catch distance grows with scale: 3 blocks at scale 1 and 6 at scale 2.
                if (nd > 3.0f * s) {
                    net.minecraft.world.phys.Vec3 bd = hand.m_82546_(bp);
                    // The blade moves at most 4.5 blocks per tick, so one 30 blocks away takes
                    // about 7 ticks to arrive if the hand stays still.
                    double step = Math.min(nd, 4.5);
                    net.minecraft.world.phys.Vec3 np = bp.m_82549_(bd.m_82490_(step / nd));
                    blade.m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
                    blade.face(bd.m_82541_()); // points toward the hand while reeling
                    rodAnchor = np;
                    // A small bolt marks the blade's path on every sixth tick while it is being
                    // reeled.
                    if (k % 6 == 0) {
                        Gear5Skills.bolt(level, np);
                    }
                } else {
                    // The flag is stored, so later ticks skip the reeling branch. The local caught
                    // is also true now, so the block below runs on the same tick.
                    caught = true;
                    t.m_128379_("g5_kcaught", true);
                    blade.m_6034_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
                    // Held at the hand, angled down along his look direction.
                    blade.face(e.m_20154_().m_82520_(0, -0.45, 0).m_82541_());
                    blade.setLength(9.0F * (1f + 0.3f * (s - 1)));
                    blade.setIntensity(1.0f);
                    level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_12090_,
                            net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 1.1f);
                    level.m_8767_(ParticleTypes.f_123747_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                            2, 1.0, 1.0, 1.0, 0.0);
                    Gear5Network.shake(level, hand, 40, 0.15f);
                }
            }
            // After the catch, the blade is pinned to the hand every tick. It points along the
            // look vector with 0.45 subtracted from y, then normalised, so it angles down.
            if (caught && blade != null) {
                blade.m_6034_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
                blade.face(e.m_20154_().m_82520_(0, -0.45, 0).m_82541_());
                blade.setIntensity(1.0f);
            }
            // Sparks where the blade is.
            level.m_8767_(ParticleTypes.f_175830_,
                    rodAnchor.f_82479_, rodAnchor.f_82480_, rodAnchor.f_82481_, 6, 0.4, 0.4, 0.4, 0.25);
            // Keep the python arm on the blade; re-fire it every 10 ticks if it's gone.
            {
                // The arm is found by its stored id each tick. A refire happens only on ticks
                // where k % 10 == 0, so a lost arm is replaced at most once every 10 ticks.
                net.minecraft.world.entity.Entity gripE = level.m_6815_(t.m_128451_("g5_kaid"));
                if (gripE instanceof SnakemanArmEntity ga) {
                    ga.holdAt(rodAnchor);
                } else if (k % 10 == 0) {
                    SnakemanArmEntity ng = SnakemanArmEntity.fire(e,
                            SnakemanArmEntity.Mode.PYTHON, e.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT);
                    if (ng != null) {
                        ng.holdAt(rodAnchor);
                        t.m_128405_("g5_kaid", ng.m_19879_());
                    }
                }
            }

            // Once in position and caught, re-lock the target (it may have moved) and
            // start the CHARGE — or bail into it at 100 ticks.
            if ((inPos && caught) || k >= 100) {
                net.minecraft.world.entity.Entity tg2 = level.m_6815_(t.m_128451_("g5_ktid"));
                if (tg2 instanceof net.minecraft.world.entity.LivingEntity lt2 && lt2.m_6084_()) {
                    tgt = lt2.m_20182_();
                    t.m_128347_("g5_tx", tgt.f_82479_); t.m_128347_("g5_ty", tgt.f_82480_); t.m_128347_("g5_tz", tgt.f_82481_);
                } else {
                    tgt = new net.minecraft.world.phys.Vec3(t.m_128459_("g5_tx"),
                            t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
                }
                t.m_128379_("g5_kcharge", true);
                // "g5_khs" holds the tick the charge starts. Setting "g5_kcharge" means the charge
                // branch runs from the next call.
                t.m_128405_("g5_khs", k);
                e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                e.f_19864_ = true;
                level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_12090_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 4.0f, 0.9f);
            }
        } else if (!t.m_128471_("g5_kgrow")) {
            // CHARGE (70 ticks): hold still while the blade at the hand grows longer.
            e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            e.f_19864_ = true;
            e.f_19789_ = 0;
            hand = e.m_20182_().m_82520_(0, e.m_20206_() + 0.6, 0);
            t.m_128347_("g5_kx", hand.f_82479_); t.m_128347_("g5_ky", hand.f_82480_); t.m_128347_("g5_kz", hand.f_82481_);
            tgt = new net.minecraft.world.phys.Vec3(t.m_128459_("g5_tx"),
                    t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));

            int chs = t.m_128451_("g5_khs");
            // Charge progress runs from 0 to 1 over 70 ticks and is clamped at both ends. 35 ticks
            // in gives 0.5.
            float ck = (k - chs) / 70.0f;
            if (ck < 0) ck = 0;
            if (ck > 1) ck = 1;
            // Respawn the blade at the hand if it's gone.
            Gear5BoltEntity cb = kaminariBolt(level, t);
            if (cb == null) {
                Gear5BoltEntity nb = Gear5BoltEntity.spawn(e, hand, 5.0f);
                t.m_128405_("g5_kbid", nb != null ? nb.m_19879_() : -1);
                cb = kaminariBolt(level, t);
            }
            if (cb != null) {
                cb.m_6034_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
                cb.face(e.m_20154_().m_82520_(0, -0.45, 0).m_82541_());
                // At scale 1 the length grows from 9 to 18.9 at half charge and to 28.8 when full.
                // Scale multiplies that by 1 + 0.3(s − 1).
                cb.setLength(9.0F * (1f + 2.2f * ck) * (1f + 0.3f * (s - 1)));
                cb.setIntensity(1.0f);
            }
            // Gathering sparks on the fist.
            level.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                    10, 0.8, 0.8, 0.8, 0.3);
            // Random bolts strike around the fist.
            if (k % 8 == 0)
                Gear5Skills.bolt(level, hand.m_82520_((e.m_217043_().m_188500_() - 0.5) * 8,
                        2.0 + e.m_217043_().m_188500_() * 4.0, (e.m_217043_().m_188500_() - 0.5) * 8));
            // The charge visual is sent every sixth tick with ck, so its strength follows the
            // charge. Any Throwable it raises is swallowed.
            if (k % 6 == 0)
                try {
                    net.mcreator.umpremake.kaidovfx.net.VfxNet.send(level,
                            net.mcreator.umpremake.kaidovfx.net.VfxId.GI_CHARGE, hand,
                            new net.minecraft.world.phys.Vec3(0, 1, 0), 2.5f, 2.5f, ck, 0);
                } catch (Throwable ignored) {
                }
            // Rumble that grows with the charge.
            if (k % 5 == 0)
                Gear5Network.shake(level, hand, 36, (0.06f + 0.12f * ck));
            // Keep the python arm on the hand; re-fire it every 10 ticks if it's gone.
            {
                net.minecraft.world.entity.Entity gripE = level.m_6815_(t.m_128451_("g5_kaid"));
                if (gripE instanceof SnakemanArmEntity ga) {
                    ga.holdAt(hand);
                } else if (k % 10 == 0) {
                    SnakemanArmEntity ng = SnakemanArmEntity.fire(e,
                            SnakemanArmEntity.Mode.PYTHON, e.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT);
                    if (ng != null) {
                        ng.holdAt(hand);
                        t.m_128405_("g5_kaid", ng.m_19879_());
                    }
                }
            }

            // The charge ends 70 ticks after "g5_khs", which is when ck reaches 1.
            if (k >= t.m_128451_("g5_khs") + 70) {
                // Charge done: drop the arm and small blade, raise the big fist with a
                // bigger blade, and re-lock the target.
                releaseGrip(level, t);
                discardBolt(level, t);
                net.minecraft.world.phys.Vec3 chest = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
                // Push the fist 2.5 blocks out along chest→hand.
                net.minecraft.world.phys.Vec3 out = hand.m_82546_(chest);
                double ol = out.m_82553_();
                // The fist is pushed 2.5 blocks out along chest→hand. If the two points are within
                // 0.5 blocks of each other, the direction is unreliable, so the hand point is used
                // as it is.
                net.minecraft.world.phys.Vec3 hp = ol > 0.5
                        ? hand.m_82549_(out.m_82490_(2.5 / ol)) : hand;
                Gear5HandEntity big = Gear5HandEntity.fireCatch(e, hp, e.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT, 1.5f);
                if (big != null) {
                    big.m_6034_(hp.f_82479_, hp.f_82480_, hp.f_82481_);
                    t.m_128405_("g5_khid", big.m_19879_());
                }
                // The new blade's size is 6 × 2.2 = 13.2 at scale 1, times 1 + 0.3(s − 1).
                Gear5BoltEntity grown = Gear5BoltEntity.spawn(e, hp, 6.0f * 2.2f * (1f + 0.3f * (s - 1)));
                t.m_128405_("g5_kbid", grown != null ? grown.m_19879_() : -1);
                if (grown != null) {
                    grown.face(new net.minecraft.world.phys.Vec3(0, -1, 0));
                    grown.setIntensity(1.0f);
                }
                // The target is locked again so the grow and throw aim at its position as of now.
                // If it is dead or gone, the last stored point is kept.
                net.minecraft.world.entity.Entity tgB = level.m_6815_(t.m_128451_("g5_ktid"));
                if (tgB instanceof net.minecraft.world.entity.LivingEntity ltB && ltB.m_6084_()) {
                    tgt = ltB.m_20182_();
                    t.m_128347_("g5_tx", tgt.f_82479_); t.m_128347_("g5_ty", tgt.f_82480_); t.m_128347_("g5_tz", tgt.f_82481_);
                } else {
                    tgt = new net.minecraft.world.phys.Vec3(t.m_128459_("g5_tx"),
                            t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
                }
                t.m_128379_("g5_kgrow", true);
                // "g5_kgs" holds the grow start tick. Setting "g5_kgrow" switches to the grow
                // branch on the next call.
                t.m_128405_("g5_kgs", k);
                level.m_6263_(null, hp.f_82479_, hp.f_82480_, hp.f_82481_, SoundEvents.f_12090_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 5.0f, 0.7f);
                level.m_8767_(ParticleTypes.f_123747_, hp.f_82479_, hp.f_82480_, hp.f_82481_,
                        3, 1.0, 1.0, 1.0, 0.0);
                Gear5Network.shake(level, hp, 48, 0.2f * 1f);
            }
        } else if (!t.m_128471_("g5_kthrow")) {
            // GROWING (50 ticks): the fist and its blade swell.
            e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            e.f_19864_ = true;
            e.f_19789_ = 0;
            tgt = new net.minecraft.world.phys.Vec3(t.m_128459_("g5_tx"),
                    t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));

            int gs = t.m_128451_("g5_kgs");
            // Grow progress runs from 0 to 1 over 50 ticks and is clamped.
            float gk = (k - gs) / 50.0f;
            if (gk < 0) gk = 0;
            if (gk > 1) gk = 1;
            Entity bigE0 = level.m_6815_(t.m_128451_("g5_khid"));
            if (bigE0 instanceof Gear5HandEntity bh0) {
                // The base size is 3 at scale 1 and 4.5 at scale 2. The fist goes from 1.5 to 4
                // times that, which is 4.5 to 12 at scale 1.
                float hb = 3.0f * (1f + (s - 1) * 0.5f);
                bh0.setSize(hb * (1.5f + 2.5f * gk));
                net.minecraft.world.phys.Vec3 hp0 = bh0.m_20182_();
                // Nudge the fist slightly outward along chest→fist as it grows.
                net.minecraft.world.phys.Vec3 chest0 = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
                net.minecraft.world.phys.Vec3 away0 = hp0.m_82546_(chest0);
                double al0 = away0.m_82553_();
                // The fist is moved 0.12 further out from its current spot every tick, so across
                // the 50 ticks it drifts about 6 blocks if the direction holds.
                net.minecraft.world.phys.Vec3 anchor = al0 > 0.5
                        ? hp0.m_82549_(away0.m_82490_(0.12 / al0)) : hp0;
                bh0.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                // The blade rides the fist, pointing straight down and lengthening.
                Gear5BoltEntity blade0 = kaminariBolt(level, t);
                if (blade0 != null) {
                    blade0.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                    blade0.face(new net.minecraft.world.phys.Vec3(0, -1, 0));
                    // At scale 1 the blade lengthens from 13.2 at the start to 24 when fully
                    // grown.
                    blade0.setLength(24.0F * (0.55f + 0.45f * gk) * (1f + 0.3f * (s - 1)));
                    blade0.setIntensity(1.0f);
                }
                // The anchor is stored as the hand point, and the throw later reads it as its
                // start.
                t.m_128347_("g5_kx", anchor.f_82479_); t.m_128347_("g5_ky", anchor.f_82480_); t.m_128347_("g5_kz", anchor.f_82481_);
                level.m_8767_(ParticleTypes.f_175830_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        10, 0.8, 0.8, 0.8, 0.3);
                if (k % 6 == 0)
                    try {
                        net.mcreator.umpremake.kaidovfx.net.VfxNet.send(level,
                                net.mcreator.umpremake.kaidovfx.net.VfxId.GI_CHARGE, anchor,
                                new net.minecraft.world.phys.Vec3(0, 1, 0), 2.5f + 2.5f * gk, 2.5f, gk, 0);
                    } catch (Throwable ignored) {
                    }
                if (k % 5 == 0)
                    Gear5Network.shake(level, anchor, 36, (0.1f + 0.1f * gk));
            } else if (k % 10 == 0) {
                // Fist gone — re-forge it at the last hand point.
                net.minecraft.world.phys.Vec3 hp0 = new net.minecraft.world.phys.Vec3(
                        t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
                Gear5HandEntity nb = Gear5HandEntity.fireCatch(e, hp0,
                        e.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT, 1.5f);
                if (nb != null) {
                    nb.m_6034_(hp0.f_82479_, hp0.f_82480_, hp0.f_82481_);
                    t.m_128405_("g5_khid", nb.m_19879_());
                }
            }

            // The grow ends 50 ticks after "g5_kgs". The target is locked one last time, and
            // "g5_kts" stores the throw start tick.
            if (k >= t.m_128451_("g5_kgs") + 50) {
                // Re-lock the target's current position before the throw.
                net.minecraft.world.entity.Entity tgC = level.m_6815_(t.m_128451_("g5_ktid"));
                if (tgC instanceof net.minecraft.world.entity.LivingEntity ltC && ltC.m_6084_()) {
                    tgt = ltC.m_20182_();
                    t.m_128347_("g5_tx", tgt.f_82479_); t.m_128347_("g5_ty", tgt.f_82480_); t.m_128347_("g5_tz", tgt.f_82481_);
                } else {
                    tgt = new net.minecraft.world.phys.Vec3(t.m_128459_("g5_tx"),
                            t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
                }
                t.m_128379_("g5_kthrow", true);
                t.m_128405_("g5_kts", k);
                net.minecraft.world.phys.Vec3 hp1 = new net.minecraft.world.phys.Vec3(
                        t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
                level.m_6263_(null, hp1.f_82479_, hp1.f_82480_, hp1.f_82481_, SoundEvents.f_12090_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 5.0f, 0.7f);
                try {
                    net.mcreator.umpremake.kaidovfx.net.VfxNet.send(level,
                            net.mcreator.umpremake.kaidovfx.net.VfxId.GI_LEAP, e.m_20182_(),
                            new net.minecraft.world.phys.Vec3(0, 1, 0), 3f, 3f, 1f, 0);
                } catch (Throwable ignored) {
                }
                Gear5Network.shake(level, hp1, 48, 0.2f * 1f);
            }
        } else if (!t.m_128471_("g5_khit")) {
            // THROW (16 ticks): the blade drives down from the hand to the target,
            // the fist swinging partway along and back; impact at the end.
            e.m_20256_(e.m_20184_().m_82490_(0.0));
            e.f_19864_ = true;
            e.f_19789_ = 0;
            tgt = new net.minecraft.world.phys.Vec3(t.m_128459_("g5_tx"),
                    t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
            net.minecraft.world.phys.Vec3 start = new net.minecraft.world.phys.Vec3(
                    t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
            // kk runs from 0 to 1 over 16 ticks. Squaring it makes the blade speed up: at 8 ticks
            // it has covered 25% of the way, at 12 ticks 56%.
            float kk = (float) (k - t.m_128451_("g5_kts")) / THR;
            if (kk < 0) kk = 0;
            if (kk > 1) kk = 1;
            float eased = kk * kk; // accelerate downward
            // The blade moves on a straight line from the stored hand point to the locked target
            // point. It does not follow a target that moves during the throw.
            net.minecraft.world.phys.Vec3 pos = start.m_82549_(tgt.m_82546_(start).m_82490_(eased));
            Gear5BoltEntity thrown = kaminariBolt(level, t);
            if (thrown != null) {
                thrown.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                thrown.face(new net.minecraft.world.phys.Vec3(0, -1, 0));
            }
            Entity bigE = level.m_6815_(t.m_128451_("g5_khid"));
            if (bigE instanceof Gear5HandEntity bh) {
                // Fist goes out to 45% of the way and back, smoothstepped.
                float hk = (kk < 0.5f) ? kk * 2.0f : 2.0f - kk * 2.0f;
                float he = hk * hk * (3.0f - 2.0f * hk);
                net.minecraft.world.phys.Vec3 hp = start.m_82549_(tgt.m_82546_(start).m_82490_(0.45 * he));
                bh.m_6034_(hp.f_82479_, hp.f_82480_, hp.f_82481_);
            }
            if (k % 4 == 0) Gear5Skills.bolt(level, pos);
            // The particle spread grows with scale, but the damage box below stays at ±3 blocks
            // whatever the scale.
            double r = 4.6 * s;
            level.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    24, r * 0.3, r * 0.3, r * 0.3, 0.3);
            level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    6, r * 0.2, r * 0.2, r * 0.2, 0.1);
            // Damage anything near the blade as it flies.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                    pos.f_82479_ - 3, pos.f_82480_ - 3, pos.f_82481_ - 3,
                    pos.f_82479_ + 3, pos.f_82480_ + 3, pos.f_82481_ + 3);
            // Everyone in the box takes 8 damage on every throw tick they spend near the blade.
            // The filter is the same one the rocket uses.
            for (net.minecraft.world.entity.LivingEntity v : level.m_6443_(
                    net.minecraft.world.entity.LivingEntity.class, box,
                    x -> x.m_6084_() && x != e && !x.m_7307_(e)
                            && !(x instanceof net.minecraft.world.entity.player.Player pl
                            && (pl.m_7500_() || pl.m_5833_())))) {
                v.f_19802_ = 0;
                v.m_6469_(src(level, e), 8f);
            }

            // The impact comes on the 17th call of the throw, 16 ticks after "g5_kts". The blade
            // is discarded, the grip released and the big hand let go before the ground effects,
            // and the hand id key is removed.
            if (k >= t.m_128451_("g5_kts") + THR) {
                // IMPACT at the target point.
                discardBolt(level, t);
                releaseGrip(level, t);
                Gear5HandEntity.releaseCatch(e);
                t.m_128473_("g5_khid");
                Gear5Skills.bolt(level, tgt);
                Gear5Skills.bolt(level, tgt.m_82520_(-2, 0, -1));
                Gear5Skills.bolt(level, tgt.m_82520_(2, 0, 1));
                Gear5Skills.bolt(level, tgt.m_82520_(0, 0, -3));
                // The values scale with size: at scale 2 they are 11 and 84, and 2.2 is passed
                // through unchanged.
                net.mcreator.umpremake.util.AwakeningEffects.hit(level, e, tgt,
                        10.0 * (1 + 0.1 * (s - 1)), 70.0 * (1 + 0.2 * (s - 1)), 2.2);
                Gear5Shockwave.spawn(level, e, tgt, 16.0, 16f);
                net.mcreator.umpremake.util.AwakeningEffects.shatterGround(level, tgt, 10, 160);
                net.mcreator.umpremake.util.AwakeningEffects.scorchGround(level, tgt, 7, 90);
                try {
                    net.mcreator.umpremake.kaidovfx.net.VfxNet.send(level,
                            net.mcreator.umpremake.kaidovfx.net.VfxId.GI_SLAM,
                            tgt.m_82520_(0, 1, 0), new net.minecraft.world.phys.Vec3(0, -1, 0), 6f, 6f, 1f, 0);
                } catch (Throwable ignored) {
                }
                level.m_6263_(null, tgt.f_82479_, tgt.f_82480_, tgt.f_82481_, SoundEvents.f_12090_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 6.0f, 0.8f);
                level.m_6263_(null, tgt.f_82479_, tgt.f_82480_, tgt.f_82481_, SoundEvents.f_12090_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 5.0f, 0.6f);
                level.m_6263_(null, tgt.f_82479_, tgt.f_82480_, tgt.f_82481_, SoundEvents.f_11913_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 4.0f, 0.6f);
                level.m_8767_(ParticleTypes.f_175830_, tgt.f_82479_, tgt.f_82480_ + 1, tgt.f_82481_,
                        200, 4.0, 2.0, 4.0, 0.6);
                level.m_8767_(ParticleTypes.f_123812_, tgt.f_82479_, tgt.f_82480_ + 0.5, tgt.f_82481_,
                        3, 1.5, 0.5, 1.5, 0.0);
                level.m_8767_(ParticleTypes.f_123747_, tgt.f_82479_, tgt.f_82480_ + 2, tgt.f_82481_, 4, 1.5, 1.5, 1.5, 0.0);
                level.m_8767_(ParticleTypes.f_123810_, tgt.f_82479_, tgt.f_82480_ + 4, tgt.f_82481_,
                        60, 1.2, 5.0, 1.2, 0.25);
                level.m_8767_(ParticleTypes.f_175830_, tgt.f_82479_, tgt.f_82480_ + 6, tgt.f_82481_,
                        60, 2.0, 6.0, 2.0, 0.4);
                Gear5Network.shake(level, tgt, 110, 0.5f * 1f);
                t.m_128379_("g5_khit", true);
                // The recovery end time is stored as an absolute tick. With k pre-increment, the
                // recovery ends on the 20th call after the impact.
                t.m_128405_("g5_kend", k + 20);
            }
        } else {
            // RECOVER: hold the pose for 20 ticks, then end the cast.
            e.m_20256_(e.m_20184_().m_82490_(0.0));
            e.f_19864_ = true;
            e.f_19789_ = 0;
            if (k % 5 == 0)
                level.m_8767_(ParticleTypes.f_175830_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(),
                        4, 0.5, 0.5, 0.5, 0.2);
            // Ending clears the counter and flags and turns gravity back on, so the entity falls
            // normally afterwards.
            if (k >= t.m_128451_("g5_kend")) {
                t.m_128405_("g5_kam", 0);
                t.m_128473_("g5_kthrow"); t.m_128473_("g5_kts"); t.m_128473_("g5_khit"); t.m_128473_("g5_kend"); t.m_128473_("g5_kcaught"); t.m_128473_("g5_kdive"); t.m_128473_("g5_kcharge"); t.m_128473_("g5_khs"); t.m_128473_("g5_khid"); t.m_128473_("g5_kgrow"); t.m_128473_("g5_kgs");
                e.m_20242_(false);
                e.f_19789_ = 0;
            }
        }
    }

    // Releases the python arm holding the Kaminari blade, if any.
    private static void releaseGrip(net.minecraft.server.level.ServerLevel level, net.minecraft.nbt.CompoundTag t) {
        // The key is removed whether or not an arm was found, so later code no longer sees this
        // grip.
        net.minecraft.world.entity.Entity e = level.m_6815_(t.m_128451_("g5_kaid"));
        if (e instanceof SnakemanArmEntity ga) ga.releaseHold();
        t.m_128473_("g5_kaid");
    }

    // The live Kaminari blade of this NPC, or null.
    private static Gear5BoltEntity kaminariBolt(net.minecraft.server.level.ServerLevel level,
            net.minecraft.nbt.CompoundTag t) {
        // Returns a value only when the stored id resolves to a Gear5BoltEntity that is not yet
        // removed. A stale id or -1 gives null.
        net.minecraft.world.entity.Entity e = level.m_6815_(t.m_128451_("g5_kbid"));
        return (e instanceof Gear5BoltEntity b && !b.m_213877_()) ? b : null;
    }

    private static void discardBolt(net.minecraft.server.level.ServerLevel level,
            net.minecraft.nbt.CompoundTag t) {
        // The id is set to -1 rather than removed, so the key stays present and marks that no
        // blade exists.
        Gear5BoltEntity b = kaminariBolt(level, t);
        if (b != null) b.m_146870_();
        t.m_128405_("g5_kbid", -1);
    }

    // The apex the NPC holds: the first spot with clear feet and head in the 12 blocks
    // starting 40 above the target (kept below the build limit); else 7 above the target.
    private static net.minecraft.world.phys.Vec3 safeAbove(
            net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 tgt) {
        // The scan uses the target's block column. For a target at y 64 it checks y 104 to 115 for
        // a free two-block gap. The result is centred in the block with +0.5 on x and z.
        int bx = net.minecraft.util.Mth.m_14107_(tgt.f_82479_), bz = net.minecraft.util.Mth.m_14107_(tgt.f_82481_);
        int startY = net.minecraft.util.Mth.m_14107_(tgt.f_82480_) + 40;
        // If startY is already at or above 3 below the level's maximum height, the loop runs zero
        // times and the fallback is used.
        for (int y = startY; y < Math.min(startY + 12, level.m_151558_() - 3); y++) {
            net.minecraft.core.BlockPos feet = new net.minecraft.core.BlockPos(bx, y, bz);
            net.minecraft.core.BlockPos head = new net.minecraft.core.BlockPos(bx, y + 1, bz);
            // A spot qualifies only when both the feet block and the head block have an empty
            // collision shape, which leaves room for a two-block-tall body.
            if (level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                    && level.m_8055_(head).m_60812_(level, head).m_83281_())
                return new net.minecraft.world.phys.Vec3(bx + 0.5, y, bz + 0.5);
        }
        // The fallback is 7 above the exact target point. It is neither centred in the block nor
        // checked for free space.
        return tgt.m_82520_(0, 7, 0);
    }
}
