/*
 * Runs a charged, targeted lightning-storm skill for players on the server, driven by a state
 * value in the player's persistent data. onKeyPressed casts a look ray, locks onto the nearest
 * living entity the ray passes through or else keeps the block hit, drops that point to the ground
 * and enters state 1 with a charge counter. tickCharging counts the charge down on each call; at
 * zero, releaseThunderStorm enters state 3 and schedules bursts of bolts through ImuFxScheduler.
 * Each bolt shows a visual and, 30 ticks later, damages, stuns and pins entities near its
 * scattered impact point. Cooldowns are kept in a static map of wall-clock times keyed by player
 * UUID.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiecevisuals.events.WifiHakiVisuals;
import net.mcreator.umpremake.advancement.HaoshokuAdvancementHandler;
import net.mcreator.umpremake.util.ImuFxScheduler;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class WifiHakiProcedure {

    // ── Tuning ───────────────────────────────────────────────────
    private static final int CHARGE_TICKS = 120;
    /**
     * spawnConquerorsHakiRising uses this to turn the remaining charge into a progress value.
     */
    private static final int HAKI_RISE_TICKS = 60;
    /**
     * Bursts are scheduled 16 ticks apart, and each fires STRIKES_PER_BURST bolts 3 ticks apart,
     * giving 32 bolts in total.
     */
    private static final int BURST_COUNT = 8;
    private static final int STRIKES_PER_BURST = 4;

    /**
     * Damage at the centre of an impact; impactBolt scales it down with distance, to no less than
     * half.
     */
    private static final float STRIKE_DAMAGE = 40f;
    private static final double STRIKE_RADIUS = 5.5;

    private static final int STUN_TICKS = 120;
    /**
     * Half-width of the square around the target in which each bolt lands.
     */
    private static final double TARGET_SCATTER = 12.0;
    private static final double AIM_RANGE = 200.0;
    /**
     * Measured with System.currentTimeMillis, so it counts real time and is not saved with the
     * player.
     */
    private static final long COOLDOWN_MS = 60_000;
    private static final int CHARGE_PING_TICKS = 20;

    /**
     * Holds the release time per player UUID. It is written at release, not at key press, and
     * static, so it is shared by all levels and emptied on restart.
     */
    private static final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    // ─────────────────────────────────────────────────────────────
    // Press → start charge
    // ─────────────────────────────────────────────────────────────
    public static void onKeyPressed(LevelAccessor world, Entity entity) {
        // A key press only starts a new charge. While state is nonzero it instead reports status,
        // or clears state for a dead or spectating player.
        if (!(entity instanceof Player player)) return;
        if (!(world instanceof ServerLevel sl)) return;

        if (!HaoshokuAdvancementHandler.hasAdvancement(player, "umpremake:haoshoku/wifi_haki")) {
            player.m_5661_(Component.m_237113_("§cRequires WiFi Haki advancement"), true);
            return;
        }

        CompoundTag data = player.getPersistentData();
        // State is stored as a double: 0 is idle, 1 is charging and 3 is waiting for the storm to
        // finish.
        int state = (int) data.m_128459_("wifi_haki_state");

        if (state != 0) {
            if (!player.m_6084_() || player.m_5833_()) {
                clearState(data);
                player.m_5661_(Component.m_237113_("§8WiFi Haki charge lost"), true);
                return;
            }
            if (state == 1) {
                // Charge is counted in ticks, so 45 ticks left rounds up and shows as 3s.
                int left = (int) Math.ceil(data.m_128459_("wifi_haki_charge") / 20.0);
                player.m_5661_(
                        Component.m_237113_("§5§lCharging §d" + Math.max(0, left) + "s §7§l- fires automatically"), true);
            } else {
                player.m_5661_(Component.m_237113_("§8Storm already firing"), true);
            }
            return;
        }

        Long last = cooldowns.get(player.m_20148_());
        if (last != null && System.currentTimeMillis() - last < COOLDOWN_MS) {
            // Remaining seconds round down: 59,500 ms left shows as 59s.
            long remaining = (COOLDOWN_MS - (System.currentTimeMillis() - last)) / 1000;
            player.m_5661_(Component.m_237113_("§8Cooldown: §7" + remaining + "s remaining"), true);
            return;
        }

        Vec3 eyePos = player.m_20299_(1.0f);
        Vec3 lookVec = player.m_20252_(1.0f);
        // The ray reaches AIM_RANGE blocks. Its block hit, or the ray's end when nothing is hit,
        // is the default target.
        Vec3 rayEnd = eyePos.m_82549_(lookVec.m_82490_(AIM_RANGE));
        Vec3 hit = sl.m_45547_(
                new ClipContext(eyePos, rayEnd, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player))
                .m_82450_();

        LivingEntity locked = null;
        double bestD = Double.MAX_VALUE;
        // Candidates come from the player's box inflated by AIM_RANGE. The filter excludes the
        // player, dead entities and players matching any of the three checked flags.
        AABB search = player.m_20191_().m_82400_(AIM_RANGE);
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, search, e ->
                e != player && !e.m_21224_() &&
                        (!(e instanceof Player p) || (!p.m_7500_() && !p.m_5833_() && !p.m_150110_().f_35937_)))) {
            // Each candidate's box, grown by 0.4, is clipped against the eye ray, and the nearest
            // entry point by squared distance wins. Block hits are not compared with it.
            Optional<Vec3> clip = le.m_20191_().m_82400_(0.4).m_82371_(eyePos, rayEnd);
            if (clip.isPresent()) {
                double d = clip.get().m_82557_(eyePos);
                if (d < bestD) {
                    bestD = d;
                    locked = le;
                }
            }
        }
        // A locked entity's position replaces the block hit as the target.
        if (locked != null) hit = new Vec3(locked.m_20185_(), locked.m_20186_(), locked.m_20189_());

        // Drop the target point onto the ground below it
        hit = new Vec3(hit.f_82479_, groundY(sl, player, hit.f_82479_, hit.f_82481_, hit.f_82480_), hit.f_82481_);

        // The target is stored as doubles so releaseThunderStorm can read it later, possibly after
        // the player has moved.
        data.m_128347_("wifi_haki_state", 1);
        data.m_128347_("wifi_haki_charge", CHARGE_TICKS);
        data.m_128347_("wifi_haki_tx", hit.f_82479_);
        data.m_128347_("wifi_haki_ty", hit.f_82480_);
        data.m_128347_("wifi_haki_tz", hit.f_82481_);
        data.m_128347_("wifi_haki_px", player.m_20185_());
        data.m_128347_("wifi_haki_py", player.m_20186_());
        data.m_128347_("wifi_haki_pz", player.m_20189_());

        // The 6s text matches CHARGE_TICKS of 120 at 20 ticks per second.
        player.m_5661_(
                Component.m_237113_("§5§lWiFi Haki §d6s §7§l- charges then fires on its own"), true);

        playSound(sl, player, "minepiece:electric_shock", 3.0f, 0.6f);
        playSound(sl, player, "entity.lightning_bolt.thunder", 2.0f, 0.4f);
    }

    /**
     * Returns the skill to idle. The stored target and the cooldown map entry are left as they
     * are.
     */
    private static void clearState(CompoundTag data) {
        data.m_128347_("wifi_haki_state", 0);
        data.m_128347_("wifi_haki_charge", 0);
        data.m_128347_("wifi_haki_release_at", 0);
    }

    // ─────────────────────────────────────────────────────────────
    // Tick
    // ─────────────────────────────────────────────────────────────
    public static void tickCharging(LevelAccessor world, Entity entity) {
        // Expected to be called once per tick per player; it acts only in states 1 and 3.
        if (!(entity instanceof Player player)) return;
        if (!(world instanceof ServerLevel sl)) return;

        CompoundTag data = player.getPersistentData();
        int state = (int) data.m_128459_("wifi_haki_state");
        if (state != 1 && state != 3) return;

        if (!player.m_6084_() || player.m_5833_()) {
            clearState(data);
            return;
        }

        if (state == 3) {
            // Waiting for release tick
            double releaseAt = data.m_128459_("wifi_haki_release_at");
            // The release tick is baseTick + 168, later than the clear scheduled at 136 ticks, so
            // this only ends state 3 if that clear has not already run.
            if (releaseAt > 0 && sl.m_7654_().m_129921_() > releaseAt) {
                clearState(data);
            }
            return;
        }

        // state == 1: charging
        double charge = data.m_128459_("wifi_haki_charge") - 1;

        // ── Charge finished — fire now ──
        if (charge <= 0) {
            // Storing zero before the release means a failed release cannot leave a positive
            // charge behind.
            data.m_128347_("wifi_haki_charge", 0);
            playSound(sl, player, "entity.lightning_bolt.thunder", 3.0f, 0.3f);
            // If the release throws, the player returns to idle. Otherwise state 1 would stay with
            // a non-positive charge and retry the release on every tick.
            try {
                releaseThunderStorm(sl, player, data);
            } catch (Throwable t) {
                clearState(data);
            }
            return;
        }

        data.m_128347_("wifi_haki_charge", charge);
        // Ticks elapsed since charging began. For example, charge 100 gives 20 elapsed, which
        // triggers a ping showing 5s.
        int ticked = (int)(CHARGE_TICKS - charge);

        if (ticked % CHARGE_PING_TICKS == 0) {
            int left = (int) Math.ceil(charge / 20.0);
            player.m_5661_(
                    Component.m_237113_("§5§lCharging §d" + left + "s §7§l- fires automatically"), true);
        }

        spawnConquerorsHakiRising(sl, player, charge);
    }

    private static void spawnConquerorsHakiRising(ServerLevel sl, Player player, double charge) {
        // Progress is 2 - charge / 60: 0 at a full charge of 120, and just under 2 at charge 1.
        // Above 0.5, which means charge under 90, each tick has a 10% chance of a sound that grows
        // louder and higher as progress rises.
        double progress = 1.0 - (charge - HAKI_RISE_TICKS) / HAKI_RISE_TICKS;
        if (progress > 0.5 && Math.random() < 0.1)
            playSound(sl, player, "minepiece:electric_shock", 1.5f + (float)progress, 0.5f + (float)progress * 0.3f);
    }

    // ─────────────────────────────────────────────────────────────
    // Release
    // ─────────────────────────────────────────────────────────────
    private static void releaseThunderStorm(ServerLevel sl, Player player, CompoundTag data) {
        double tx = data.m_128459_("wifi_haki_tx");
        double ty = data.m_128459_("wifi_haki_ty");
        double tz = data.m_128459_("wifi_haki_tz");

        player.m_5661_(
                Component.m_237113_("§c§lRELEASE §7- storm descending on target area"), true);

        playSound(sl, player, "minepiece:electric_shock", 4.0f, 0.7f);
        playSound(sl, player, "entity.lightning_bolt.thunder", 4.0f, 0.5f);

        // Used to drop any burst that starts more than 10 real seconds after release.
        long startMs = System.currentTimeMillis();
        int baseTick = (int) sl.m_7654_().m_129921_();

        // Mark as waiting for release animation to finish (bursts + buffer)
        data.m_128347_("wifi_haki_state", 3);
        // 8 bursts × 16 ticks + 40 gives a release tick 168 ticks after baseTick.
        data.m_128347_("wifi_haki_release_at", baseTick + BURST_COUNT * 16L + 40L);

        // The cooldown starts at release, so the 6-second charge is not part of the 60 seconds.
        cooldowns.put(player.m_20148_(), System.currentTimeMillis());

        for (int phase = 0; phase < BURST_COUNT; phase++) {
            final int phaseNum  = phase;
            // Burst n is scheduled at 5 + 16n ticks: 5, 21, … up to 117 for the last burst.
            ImuFxScheduler.later(sl, 5 + phase * 16, () -> {
                if (!player.m_6084_()) return;
                if (System.currentTimeMillis() - startMs > 10000) return;
                int now = (int) sl.m_7654_().m_129921_();
                for (int b = 0; b < STRIKES_PER_BURST; b++) {
                    // The scheduling tick plus this bolt's delay; it feeds the seed for the
                    // visual.
                    final int boltStart   = now + b * 3;
                    // Rotates the bolt's origin around its impact point, 1.2 rad per bolt and 0.7
                    // rad per burst, wrapped to one turn.
                    final double angleOffset = (phaseNum * 0.7 + b * 1.2) % (Math.PI * 2);
                    ImuFxScheduler.later(sl, b * 3, () -> {
                        if (!player.m_6084_()) return;
                        strikeBolt(sl, player, tx, ty, tz, boltStart, angleOffset);
                    });
                }
            });
        }

        // Clear waiting state after all animations done
        ImuFxScheduler.later(sl, BURST_COUNT * 16 + 8, () -> {
            // Runs at 136 ticks. The last bolts start at 126 and impact 30 ticks later, so impacts
            // can still land after the state is cleared.
            clearState(data);
            player.m_5661_(Component.m_237113_("§7Storm ended. §8Cooldown: §760s"), true);
        });
    }

    private static void strikeBolt(ServerLevel sl, Player player,
                                    double tx, double ty, double tz,
                                    int startTick, double angleOffset) {
        // Each axis gets a uniform offset between -12 and 12 blocks.
        double ix = tx + (Math.random() - 0.5) * 2.0 * TARGET_SCATTER;
        double iz = tz + (Math.random() - 0.5) * 2.0 * TARGET_SCATTER;
        // Ground Y at the scattered impact point, falling back to the target Y
        double iy = groundY(sl, player, ix, iz, ty);

        // The bolt starts 6 blocks horizontally from the impact, along angleOffset, and 35 to 50
        // blocks above the target Y.
        double sx = ix + Math.cos(angleOffset) * 6.0;
        double sz = iz + Math.sin(angleOffset) * 6.0;
        double sy = ty + 35 + Math.random() * 15;

        // The seed mixes the start tick with the impact coordinates, so bolts in the same burst
        // get different seeds.
        WifiHakiVisuals.strike(sl, player, ix, iy, iz, sx, sy, sz,
                startTick * 31 + Double.hashCode(ix) * 17 + Double.hashCode(iz));

        // Damage lands 30 ticks after the visual starts, and only while the caster is alive.
        ImuFxScheduler.later(sl, 30, () -> {
            if (!player.m_6084_()) return;
            impactBolt(sl, player, ix, iy, iz);
        });
    }

    /**
     * Targets come from a cube, not a sphere, so corners up to about 9.5 blocks away are included.
     * Damage scale is 1 - d²/30.25 with a floor of 0.5. A target 3 blocks away takes 40 × 0.70 =
     * 28, and anyone beyond about 3.9 blocks takes 20.
     */
    private static void impactBolt(ServerLevel sl, Player player, double x, double y, double z) {
        AABB hitBox = new AABB(x - STRIKE_RADIUS, y - STRIKE_RADIUS, z - STRIKE_RADIUS,
                x + STRIKE_RADIUS, y + STRIKE_RADIUS, z + STRIKE_RADIUS);
        List<LivingEntity> targets = sl.m_6443_(LivingEntity.class, hitBox,
                t -> t != player && !t.m_21224_() &&
                        (!(t instanceof Player p) || (!p.m_7500_() && !p.m_5833_() && !p.m_150110_().f_35937_)));

        // The damage source is built with the player passed as both entity arguments.
        DamageSource damageSource = sl.m_269111_().m_269104_(player, player);

        for (LivingEntity target : targets) {
            double dist = target.m_20275_(x, y, z);
            float damageScale = (float) Math.max(0.5, 1.0 - dist / (STRIKE_RADIUS * STRIKE_RADIUS));
            target.m_6469_(damageSource, STRIKE_DAMAGE * damageScale);
            applyParalysis(target);
            // The upward 0.8 is added after applyParalysis zeroed motion. immobilize's callback
            // later caps vertical motion at zero.
            target.m_20256_(target.m_20184_().m_82520_(0, 0.8, 0));
        }

        playSound(sl, player, "minepiece:electric_shock", 3.0f, 0.8f);
        playSound(sl, player, "entity.lightning_bolt.thunder", 2.5f, 0.6f);
        ImuFxScheduler.later(sl, 2,
                () -> playSound(sl, player, "entity.lightning_bolt.thunder", 1.5f, 0.4f));
    }

    private static void applyParalysis(LivingEntity target) {
        // Repeats impactBolt's player filter, so excluded players never get the stun even if this
        // is called elsewhere.
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_() || p.m_150110_().f_35937_))
            return;
        // Five effects last STUN_TICKS, except one that lasts 40 ticks longer and one that lasts
        // 40 ticks shorter.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, STUN_TICKS, 6, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, STUN_TICKS, 4, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, STUN_TICKS, 2, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, STUN_TICKS + 40, 0, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, STUN_TICKS - 40, 0, false, true, true));
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        immobilize(target, STUN_TICKS);
    }

    /**
     * Reschedules itself with ticksLeft - 1, so up to 120 callbacks each zero horizontal motion
     * and cap vertical motion at zero, which still allows falling. It stops early if the target
     * dies or is removed.
     */
    private static void immobilize(LivingEntity target, int ticksLeft) {
        if (ticksLeft <= 0) return;
        if (!(target.m_9236_() instanceof ServerLevel sl)) return;
        ImuFxScheduler.later(sl, 0, () -> {
            if (!target.m_6084_() || target.m_213877_()) return;
            Vec3 v = target.m_20184_();
            target.m_20334_(0, Math.min(v.f_82480_, 0), 0);
            target.f_19864_ = true;
            immobilize(target, ticksLeft - 1);
        });
    }

    // Returns the Y of the first solid surface below (x, z), or fallbackY if none is found
    private static double groundY(ServerLevel sl, Player player, double x, double z, double fallbackY) {
        try {
            // Casts straight down from the top of the build height to its bottom at (x, z), using
            // collision shapes and ignoring fluids. The result is the highest solid surface there,
            // roofs included.
            Vec3 from = new Vec3(x, sl.m_151558_(), z);
            Vec3 to   = new Vec3(x, sl.m_141937_(), z);
            BlockHitResult res = sl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (res.m_6662_() == HitResult.Type.MISS) return fallbackY;
            return res.m_82450_().f_82480_;
        } catch (Exception e) { return fallbackY; }
    }

    private static void playSound(ServerLevel sl, Player player, String soundPath, float vol, float pitch) {
        // Sound IDs that resolve to null are skipped. Sounds play in the HOSTILE category at the
        // player's block position.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundPath));
        if (sound != null) sl.m_5594_(null,
                BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_()),
                sound, SoundSource.HOSTILE, vol, pitch);
    }
}
