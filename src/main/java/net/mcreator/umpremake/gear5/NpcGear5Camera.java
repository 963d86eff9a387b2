package net.mcreator.umpremake.gear5;

import java.util.UUID;

import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Camera for NPC Luffy's Gear 5 cutscene: an invisible, invulnerable ArmorStand flies along a
 * keyframed path around Luffy and is sent to nearby clients as the camera entity.
 * Target = Luffy + 1.6 up. The path runs through a slow glide, a rush with quick punch dips, a
 * plant, a pull-out, a wide orbit, a re-entry with three combat punches and a close final hold.
 *
 * <p>Players within the view radius get a strong slow effect and have their horizontal motion
 * zeroed until the cutscene is over.</p>
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcGear5Camera {

    /**
     * Marks camera stands in their own data and holds the stand's UUID in Luffy's data; begin,
     * tick and finish all find the stand through this key.
     */
    private static final String KEY_CAM = "um_cam_stand";
    /**
     * Luffy's height when the cutscene began; stageNpc measures its rise and its glide down from
     * it.
     */
    private static final String KEY_Y0 = "um_cam_y0";
    /**
     * Lunge direction and strength, stored per NPC so the lunge can fade out over the ticks after
     * a punch.
     */
    private static final String KEY_LUNGX = "um_cam_lx";
    private static final String KEY_LUNGZ = "um_cam_lz";
    private static final String KEY_LUNGD = "um_cam_ld";
    /**
     * Player data key holding the game tick after which the movement lock ends.
     */
    private static final String VIEW_LOCK = "um_view_until";

    private NpcGear5Camera() {
    }

    /**
     * Starts the camera: stores the start height, removes old stands, spawns the camera stand,
     * tells clients and locks nearby players. Does nothing when the game rule is off.
     */
    public static void begin(ServerLevel sl, LivingEntity npc) {
        if (!GameRuleHelper.isLuffyGear5CutsceneEnabled(sl))
            return;
        CompoundTag t = npc.getPersistentData();
        Vec3 p = npc.m_20182_();
        t.m_128347_(KEY_Y0, p.f_82480_);
        // Sweep any stray camera stand near Luffy left over from an earlier cutscene.
        for (ArmorStand s : sl.m_6443_(ArmorStand.class, npc.m_20191_().m_82400_(12),
                tagged -> tagged.getPersistentData().m_128471_(KEY_CAM)))
            s.m_146870_();

        // Camera rig: spawned 3 blocks above Luffy; flyShot places it on the path every tick.
        ArmorStand stand = new ArmorStand(sl, p.f_82479_, p.f_82480_ + 3.0, p.f_82481_);
        // Invisible, invulnerable, no gravity and a marker, so the stand neither shows, takes
        // hits, falls nor pushes anything while flyShot moves it.
        stand.getPersistentData().m_128379_(KEY_CAM, true);
        stand.m_6842_(true);
        stand.m_20331_(true);
        stand.m_20242_(true);
        stand.m_31678_(true);
        sl.m_7967_(stand);
        // The UUID is saved after spawning so findStand can look the stand up again on later
        // ticks.
        t.m_128362_(KEY_CAM, stand.m_20148_());

        // This start tick goes in every packet; tick() later rebuilds it as the current time minus
        // age, so the two must stay in step.
        long start = sl.m_46467_();
        Gear5Network.sendNpcCine(sl, p, NpcGear5Cutscene.VIEW_RADIUS, NpcGear5Cutscene.DURATION,
                stand.m_19879_(), npc.m_19879_(), start); // start tick + camera id ride the packet

        // Watcher lock: slow nearby players for the length of the cutscene plus a short tail.
        for (ServerPlayer v : sl.m_6907_()) {
            // Players farther than VIEW_RADIUS (64 blocks) from Luffy are not locked.
            if (v.m_20182_().m_82554_(p) > NpcGear5Cutscene.VIEW_RADIUS)
                continue;
            // The lock lasts 370 + 80 = 450 ticks from the start, the same as the 450-tick
            // slowness below.
            v.getPersistentData().m_128356_(VIEW_LOCK, start + NpcGear5Cutscene.DURATION + 80L);
            // Slowness at level 11 (amplifier 10) with no particles or icon; onViewerTick also
            // zeroes horizontal motion, so the effect is mainly for looks.
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 450, 10, false, false));
        }
    }

    /** Moves the camera stand to this tick's keyframe. */
    public static void tick(ServerLevel sl, LivingEntity npc, int age) {
        // Each tick does nothing while the game rule is off, so the stand stays wherever it last
        // was.
        if (!GameRuleHelper.isLuffyGear5CutsceneEnabled(sl))
            return;
        ArmorStand stand = findStand(sl, npc);
        // If the stand is gone or was unloaded, a new one is spawned with the same flags as in
        // begin, and its UUID replaces the old one.
        if (stand == null) { // stand lost: rebuild instead of going still
            Vec3 p = npc.m_20182_();
            stand = new ArmorStand(sl, p.f_82479_, p.f_82480_ + 3.0, p.f_82481_);
            stand.getPersistentData().m_128379_(KEY_CAM, true);
            stand.m_6842_(true);
            stand.m_20331_(true);
            stand.m_20242_(true);
            stand.m_31678_(true);
            sl.m_7967_(stand);
            npc.getPersistentData().m_128362_(KEY_CAM, stand.m_20148_());
        }
        // The target is 1.6 blocks above Luffy's feet, the point the camera keeps looking at.
        flyShot(stand, npc.m_20182_().m_82520_(0, 1.6, 0), age);

        // Re-send the cutscene packet every 100 ticks with the original start tick.
        if (age % 100 == 0) {
            // This matches begin's start only if age counts up by one per game tick from 0 at
            // begin.
            long start = sl.m_46467_() - age; // reconstruct the scheduler's start
            Gear5Network.sendNpcCine(sl, npc.m_20182_(), NpcGear5Cutscene.VIEW_RADIUS,
                    NpcGear5Cutscene.DURATION, stand.m_19879_(), npc.m_19879_(), start);
        }
    }

    /**
     * Unlike begin, this runs even with the game rule off. It clears the lock and slowness for
     * every player in the level, not just those near Luffy.
     */
    public static void finish(ServerLevel sl, LivingEntity npc) {
        ArmorStand stand = findStand(sl, npc);
        if (stand != null)
            stand.m_146870_();
        npc.getPersistentData().m_128473_(KEY_CAM);
        npc.getPersistentData().m_128473_(KEY_Y0);
        npc.getPersistentData().m_128473_(KEY_LUNGX);
        npc.getPersistentData().m_128473_(KEY_LUNGZ);
        npc.getPersistentData().m_128473_(KEY_LUNGD);
        Gear5Network.sendNpcCineStop(sl, npc.m_20182_(), NpcGear5Cutscene.VIEW_RADIUS);
        for (ServerPlayer v : sl.m_6907_()) {
            v.getPersistentData().m_128473_(VIEW_LOCK);
            v.m_21195_(MobEffects.f_19597_);
        }
    }

    /**
     * Returns null when there is no stored UUID, the entity is missing or removed, or the lookup
     * throws.
     */
    private static ArmorStand findStand(ServerLevel sl, LivingEntity npc) {
        try {
            UUID id = npc.getPersistentData().m_128342_(KEY_CAM);
            Entity e = sl.m_8791_(id);
            return e instanceof ArmorStand s && !s.m_213877_() ? s : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Holds viewers in place while their view lock lasts: horizontal motion is zeroed and upward
     *  motion is dropped while on the ground. */
    @SubscribeEvent
    public static void onViewerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per server player per tick, after the player's own movement has been worked
        // out.
        if (e.phase != TickEvent.Phase.END
                || !(e.player instanceof ServerPlayer p))
            return;
        CompoundTag t = p.getPersistentData();
        if (!t.m_128441_(VIEW_LOCK))
            return;
        // Once the game time passes the stored end tick, the key is removed and the player can
        // move again.
        if (p.m_9236_().m_46467_() > t.m_128454_(VIEW_LOCK)) {
            t.m_128473_(VIEW_LOCK);
            return;
        }
        // no jumping off the ground during the lock; falling still works
        double vy = p.m_20184_().f_82480_;
        // Upward speed is cut only on the ground, so jumps are blocked while a fall or a rise
        // already under way goes on.
        if (p.m_20096_() && vy > 0)
            vy = 0;
        p.m_20334_(0, vy, 0);
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    /**
     * Smoothstep with the input clamped to [0,1]: smooth(0.5) = 0.5 and smooth(0.25) = 0.15625,
     * easing in and out at both ends.
     */
    private static float smooth(float x) {
        x = x < 0f ? 0f : (x > 1f ? 1f : x);
        return x * x * (3f - 2f * x);
    }

    /** Cinematic flyby in seven keyframed segments. dist = horizontal distance, up = height over
     *  the target, orb = orbit angle (deg). On top of that: dips for the rush punches, the plant,
     *  the pull-out and the three combat punches, plus a light handheld wobble. */
    private static void flyShot(ArmorStand stand, Vec3 h, int age) {
        float dist, up, orb;
        // Segment bounds at 40, 82, 120, 135, 240 and 330 ticks; each f runs from 0 to 1 across
        // its own segment. Jumps in dist and orb between segments are cut on purpose.
        if (age < 40) { // segment 1: slow wide arc toward contact
            float f = smooth(age / 40f);
            dist = lerp(15f, 14f, f); up = lerp(7f, 6f, f); orb = lerp(20f, 32f, f);
        } else if (age < 82) { // segment 2: GOMU RUSH — dive in
            float f = smooth((age - 40) / 42f);
            dist = lerp(10f, 6.5f, f); up = lerp(2f, 1.5f, f); orb = lerp(40f, 60f, f);
        } else if (age < 120) { // segment 3: close plant with punch dips
            float f = smooth((age - 82) / 38f);
            dist = 4.2f; up = 1.6f; orb = lerp(60f, 120f, f);
        } else if (age < 135) { // segment 4: pull-out
            float f = smooth((age - 120) / 15f);
            dist = lerp(11f, 9f, f); up = 0.7f; orb = lerp(122f, 132f, f);
        } else if (age < 240) { // segment 5: wide orbit
            float f = smooth((age - 135) / 105f);
            dist = 12.5f; up = lerp(4.5f, 3f, f); orb = lerp(135f, 300f, f);
        } else if (age < 330) { // segment 6: RAMPAGE re-entry
            float f = smooth((age - 240) / 90f);
            dist = lerp(8.5f, 6.5f, f); up = 2.2f; orb = lerp(305f, 352f, f);
        } else { // segment 7: close final hold
            float f = smooth((age - 330) / 40f);
            // After tick 370 f is clamped to 1, so the camera holds at dist 3.6 and orb 368
            // degrees.
            dist = lerp(5f, 3.6f, f); up = 1.6f; orb = lerp(355f, 368f, f);
        }
        // rush punches: a sharp dip toward Luffy that springs back out
        if (age >= 82 && age < 120) {
            // Each 9-tick cycle starts with a 0.14 block dip that fades by exp(-0.55) per tick; at
            // ph = 4 only about 0.016 is left.
            float ph = (float) ((age - 82) % 9); // repeats every 9 ticks
            dist -= 0.14f * (float) Math.exp(-ph * 0.55);
        }
        // plant: glide down toward target height
        if (age >= 100 && age < 120) {
            // The plant layers over segment 3's fixed up = 1.6, dropping the camera to 0.1 by tick
            // 120.
            up = lerp(up, 0.1f, smooth((age - 100) / 20f));
        }
        // pull-out: a quick push-in that decays
        if (age >= 120 && age < 150) {
            // 3 blocks at tick 120, about 0.52 by tick 125; it runs 15 ticks past segment 4 into
            // segment 5.
            dist -= 3.0f * (float) Math.exp(-(age - 120) * 0.35);
        }
        // combat punches: a push-in on each that eases back out
        int[] punches = {180, 240, 300};
        // Punches add up and never stop: at tick 240 the 180 punch still gives 1.6·e^-12 and the
        // new one a full 1.6.
        for (int pa : punches) {
                if (age >= pa) {
                    dist -= 1.6f * (float) Math.exp(-(age - pa) * 0.2);
                }
            }

        // Orbit angle 0 lies along +X and grows toward +Z.
        double r = Math.toRadians(orb);
        // light handheld wobble
        double hx = 0.05 * Math.sin(age * 0.31) + 0.03 * Math.sin(age * 0.77 + 1.0);
        double hy = 0.04 * Math.sin(age * 0.43 + 2.0);
        double hz = 0.05 * Math.sin(age * 0.27 + 0.5) + 0.03 * Math.sin(age * 0.69);

        double px = h.f_82479_ + Math.cos(r) * dist + hx;
        double pz = h.f_82481_ + Math.sin(r) * dist + hz;
        double py = h.f_82480_ + up + hy;

        // look-at (computed from the wobbled pos, so the aim shivers with the handheld feel)
        double dx = h.f_82479_ - px, dy = h.f_82480_ - py, dz = h.f_82481_ - pz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Minecraft yaw: 0 faces +Z, so atan2(-dx, dz) turns the camera's offset to Luffy into a
        // heading.
        float yaw = (float) (Math.atan2(-dx, dz) * 180 / Math.PI);
        // dy/len is clamped to [-1,1] so rounding cannot push asin out of range. len is never 0
        // while up or dist is nonzero.
        float pitch = (float) (-Math.asin(Math.max(-1, Math.min(1, dy / len))) * 180 / Math.PI);

        stand.m_7678_(px, py, pz, yaw, pitch);
        // The head yaw is set too, since a client using the stand as camera may read head
        // rotation.
        stand.m_5616_(yaw);
    }

    /** NPC Luffy in the cutscene: rises from the stored start height, floats with a slow bob,
     *  then glides back down, spinning all the while; lunges forward on the three combat punches. */
    public static void stageNpc(ServerLevel sl, LivingEntity npc, int age) {
        if (!GameRuleHelper.isLuffyGear5CutsceneEnabled(sl))
            return;
        CompoundTag t = npc.getPersistentData();
        // Falls back to the current height if begin never stored a start height.
        double y0 = t.m_128441_(KEY_Y0) ? t.m_128459_(KEY_Y0) : npc.m_20186_();
        double y = npc.m_20186_();

        double targetY;
        float spin;
        if (age < 160) { // steady rise
            // Starts at age 120: below that targetY is under y0 (−7.5 at age 0), and reaches y0 +
            // 2.5 at 160, where the bob starts.
            targetY = y0 + (age - 120) * 0.0625;
            spin = 1.5f;
        } else if (age < 340) { // float with a bob
            targetY = y0 + 2.5 + Math.sin((age - 160) * 0.12) * 0.40;
            spin = 1.0f;
        } else { // glide back down to the start height
            // 0.0966… = 2.9/30: it reaches y0 at age 370 (DURATION) and stays there after.
            targetY = y0 + Math.max(0, (370 - age) * 0.09666666666666666);
            spin = 0.3f;
        }

        // ease toward the target height, clamped to 0.4 blocks per tick either way
        double vy = (targetY - y) * 0.25;
        // Example: 2 blocks below target gives 0.5, clamped to 0.4.
        vy = Math.max(-0.4, Math.min(0.4, vy));

        // The punch ticks must match the camera's punches array (180, 240, 300) so the lunge and
        // the camera push-in happen together.
        if (age == 180 || age == 240 || age == 300) { // combat punches: lunge + particles and sound
            double yr = Math.toRadians(npc.m_146908_());
            // Unit forward vector from yaw, times 0.9: the first lunge tick moves 0.9·0.88 ≈ 0.79
            // blocks.
            t.m_128347_(KEY_LUNGX, -Math.sin(yr) * 0.9);
            t.m_128347_(KEY_LUNGZ, Math.cos(yr) * 0.9);
            t.m_128347_(KEY_LUNGD, 1.0);
            Vec3 p = npc.m_20182_();
            sl.m_8767_(ParticleTypes.f_123796_,
                    p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 30, 1.5, 0.3, 1.5, 0.15);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 1.2f, 1.7f);
        }

        // Lunge: decays by 12% per tick and is cleared once it gets small.
        double vx = 0, vz = 0;
        if (t.m_128441_(KEY_LUNGD)) {
            double d = t.m_128459_(KEY_LUNGD) * 0.88;
            // From 1.0 at ×0.88 per tick, d drops under 0.05 after 24 ticks, so each lunge ends
            // well before the next punch 60 ticks later.
            if (d < 0.05) {
                t.m_128473_(KEY_LUNGX);
                t.m_128473_(KEY_LUNGZ);
                t.m_128473_(KEY_LUNGD);
            } else {
                t.m_128347_(KEY_LUNGD, d);
                vx = t.m_128459_(KEY_LUNGX) * d;
                vz = t.m_128459_(KEY_LUNGZ) * d;
            }
        }

        npc.m_20334_(vx, vy, vz);
        npc.m_146922_(npc.m_146908_() + spin);
        npc.m_5616_(npc.m_146908_());
        // Flags the velocity as changed so the server sends it to clients.
        npc.f_19864_ = true;
    }
}
