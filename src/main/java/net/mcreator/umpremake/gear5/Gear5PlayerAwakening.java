package net.mcreator.umpremake.gear5;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.mcreator.umpremake.procedures.CustomGearChangeProcedure;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gear 5 awakening for a player (Luffy).
 *
 * The player is held at 1 HP in the downed pose and cannot be hurt, killed or
 * knocked back while it runs. A 10-beat escalating heartbeat with sounds,
 * screen shake and ground particles plays first, then the eruption: the gear
 * effect is swapped, the surroundings are blasted and health is topped up.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Gear5PlayerAwakening {

    private Gear5PlayerAwakening() {}

    // ---- timing (ticks 1..TOTAL) ----
    private static final int COLLAPSE  = 12;   // collapse phase
    private static final int HEART_END = 120;  // end of the heartbeat phase
    private static final int TOTAL     = 370;  // heart + eruption
    // 10 heartbeats, offsets from the end of the collapse, getting closer together.
    private static final int[] BEATS = {4, 22, 38, 52, 64, 74, 83, 91, 97, 102};
    private static final double HEAL_FRACTION = 0.60; // minimum health fraction at the eruption

    private static final int GRACE_TICKS = 100;
    // Pressure burst that clears everything around him at the eruption.
    private static final double BURST_RADIUS = 14.0;
    private static final double BURST_DAMAGE = 6.0;
    private static final double BURST_KNOCKBACK = 2.6;

    // Downed pose (A1/A2).
    private static final int DOWN_POSE_A1 = -2;
    private static final int DOWN_POSE_A2 = 0;

    /**
     * Holds the scene's tick counter in persistent data. Zero or absent means inactive; any
     * positive value is the current age, up to TOTAL.
     */
    public static final String KEY_T = "um_g5pw_t";

    public static boolean active(LivingEntity e) {
        return e != null && e.getPersistentData().m_128451_(KEY_T) > 0;
    }

    /** Fire once to start the awakening on a player. */
    public static void begin(ServerPlayer player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        CompoundTag t = player.getPersistentData();
        // A non-zero counter means an awakening is already running, so a second call is ignored
        // instead of restarting the scene.
        if (t.m_128451_(KEY_T) > 0) return;

        // Writing 1 makes active() true at once, so the cancel handlers cover the player even
        // before the first tick.
        t.m_128405_(KEY_T, 1);
        // Start near death.
        player.m_21153_(1.0F);
        player.m_36324_().m_38707_(20, 20.0F);       // fill hunger
        player.m_20095_();                             // put out any fire
        // Apply once: a protective effect for the whole scene, slowness while we pin him.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 430, 4, false, false));
        // Slowness lasts exactly TOTAL ticks, so it wears off at about the same time the scene
        // ends.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TOTAL, 6, false, false));
        player.m_20334_(0, Math.min(0, player.m_20184_().f_82480_), 0);   // don't launch him up
        // Marks the changed velocity as dirty so the client receives it.
        player.f_19864_ = true;
        player.m_5661_(Component.m_237113_("§f§lYour heart... §7§ois pounding...§r"), false);
        applyDownPose(player);

        if (player.m_9236_() instanceof ServerLevel sl) {
            Vec3 pp = player.m_20182_();
            // Two low-pitched sounds as he goes down.
            sl.m_6263_(null, pp.f_82479_, pp.f_82480_, pp.f_82481_,
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 3.0F, 0.5F);
            sl.m_6263_(null, pp.f_82479_, pp.f_82480_, pp.f_82481_,
                    SoundEvents.f_215763_, SoundSource.PLAYERS, 3.0F, 0.5F);
            // Heavy dust under him.
            dust(sl, player, 30, 1.6);
            Gear5Network.shake(sl, pp, 40, 0.5F);
        }
    }

    // ---- Immortal while active: every attack is cancelled except the
    //      'minepiece:start_animation' damage, which is let through. ----
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent e) {
        if (!active(e.getEntity())) return;
        // The start_animation damage is let through so the animation trigger still reaches the
        // player. onHurt and onDamage still zero out any amount it carries.
        if (isStartAnimation(e.getSource())) return;
        e.setCanceled(true);
    }

    /** True for the 'minepiece:start_animation' damage source. */
    private static boolean isStartAnimation(DamageSource src) {
        // Any failure in the source lookup counts as "not the start animation", so the attack is
        // cancelled.
        try {
            return src != null && src.m_276093_(ResourceKey.m_135785_(
                    Registries.f_268580_, new ResourceLocation("minepiece:start_animation")));
        } catch (Throwable t) {
            return false;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent e) {
        if (active(e.getEntity())) { e.setAmount(0.0F); e.setCanceled(true); }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDamage(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.m_9236_().m_5776_()) return;
        if (active(p)) { e.setAmount(0.0F); e.setCanceled(true); }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.m_9236_().m_5776_()) return;
        if (!active(p)) return;
        e.setCanceled(true);
        // Health is reset because cancelling the death event alone would leave the player at zero
        // health.
        p.m_21153_(1.0F);   // never actually let him die
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKnockback(LivingKnockBackEvent e) {
        // Pinned to the spot — ignore everything that shoves or pulls him.
        if (active(e.getEntity())) e.setCanceled(true);
    }

    // ---- the heartbeat ramp + eruption ----
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase, so the counter advances by exactly one each tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        CompoundTag t = p.getPersistentData();
        int age = t.m_128451_(KEY_T);
        if (age <= 0) return;
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;

        // Through the heartbeat, health is forced to 1 even if something healed the player. After
        // the eruption heal, health is only clamped from below, so the heal is kept.
        if (age <= HEART_END) {
            p.m_21153_(1.0F);                               // hold at 1 HP through the heartbeat
        } else if (p.m_21223_() < 1.0F) {
            p.m_21153_(1.0F);                               // never below 1 HP afterwards
        }
        p.m_20095_();                                       // put out any fire
        p.m_20301_(p.m_6062_());                            // keep air supply full
        p.f_19789_ = 0.0F;                                  // reset fall distance
        // Keeps at least 10 ticks of vanilla invulnerability each tick as a second guard besides
        // the event cancels.
        p.f_19802_ = Math.max(p.f_19802_, 10);              // damage-invuln

        // The counter is stored after the health and hazard checks, so the first tick a begun
        // player sees runs with age 1 and advances to 2. Ages reached here run from 2 to TOTAL.
        age++;
        t.m_128405_(KEY_T, age);

        // Ages 2..12 are the collapse: no heartbeat, just dust every 4th tick at ages 4, 8 and 12.
        if (age <= COLLAPSE) {
            if (age % 4 == 0) dust(sl, p, 6, 0.9);
            return;
        }

        if (age <= HEART_END) {
            heartbeat(sl, p, age);
        } else {
            eruption(sl, p, t, age);
        }

        // Three "conqueror's haki" bursts late in the eruption.
        if (age == 310 || age == 330 || age == 350) {
            fireConquerorBurst(p);
        }
    }

    /**
     * Triggers one "conqueror's haki" burst by setting the skill state in the
     * player's persistent data; the skill itself handles the rest.
     */
    private static void fireConquerorBurst(ServerPlayer p) {
        CompoundTag t = p.getPersistentData();
        // Writes the skill state that the conqueror's haki skill reads. The skill code does the
        // rest.
        t.m_128347_("skill", 255.0);
        t.m_128347_("skill_tick", 0.0);
        t.m_128347_("cnt1", 0.0);
        t.m_128347_("cnt2", 0.0);
    }

    /**
     * Escalating heartbeat: a faint constant particle cloud, and on each beat
     * louder sounds, stronger shake and a growing ring of ground particles.
     * From beat 8 on a haki burst VFX is sent too. No blocks are broken.
     */
    private static void heartbeat(ServerLevel sl, ServerPlayer player, int age) {
        int beatIdx = -1;
        // Beats are offsets from COLLAPSE, so a beat fires at age COLLAPSE + BEATS[i]; the first
        // beat lands at age 16 and the last at 114, inside HEART_END. A value past HEART_END -
        // COLLAPSE (108) would never fire.
        for (int i = 0; i < BEATS.length; i++) if (age - COLLAPSE == BEATS[i]) { beatIdx = i; break; }
        // Runs from about 0 just after the collapse to 1 at HEART_END. At age 66, for example, it
        // is (66-12)/108 = 0.5.
        float progress = (age - COLLAPSE) / (float) (HEART_END - COLLAPSE);   // 0..1 across the ramp

        Vec3 p = player.m_20182_();
        double h = player.m_20206_();
        double x = p.f_82479_, y = p.f_82480_, z = p.f_82481_;

        // Constant: a faint cloud that slowly grows over the ramp.
        if (age % 3 == 0) {
            sl.m_8767_(ParticleTypes.f_123810_, x, y + 0.4, z,
                1 + (int) (4 * progress), 0.5, 0.3, 0.5, 0.01 + 0.04 * progress);
        }

        if (beatIdx < 0) return;       // not on a beat — nothing else fires between beats

        // On each beat the sound and shake escalate.
        float n = beatIdx / (float) (BEATS.length - 1);          // 0 (first beat) .. 1 (last)
        float pitch = 0.55F + 0.95F * n;                         // rises
        float vol   = 2.0F + 3.0F * n;                           // grows over the course of the heart
        sl.m_6263_(null, x, y, z, SoundEvents.f_215762_, SoundSource.PLAYERS, vol, pitch);
        sl.m_6263_(null, x, y, z, SoundEvents.f_12208_.m_203334_(), SoundSource.PLAYERS, vol, 0.5F + 0.9F * n);
        if (beatIdx >= 6) {                                      // extra layer on the later beats
            sl.m_6263_(null, x, y, z, SoundEvents.f_12208_.m_203334_(), SoundSource.PLAYERS, vol * 0.8F, 1.6F + 0.4F * n);
        }
        // The screen shake escalates from light jolts to hard thrashing.
        Gear5Network.shake(sl, p, 48, 0.10F + 0.80F * n);
        // Haki burst VFX on the last beats.
        if (beatIdx >= 7) VfxNet.send(sl, VfxId.HAKI_BURST, p, player.m_20154_(), (float) h, player.m_20205_(), n, beatIdx);

        // Ring of block particles around him, growing with each beat.
        double shockR = 1.5 + 6.0 * n;
        net.minecraft.world.level.block.state.BlockState ground =
            sl.m_8055_(net.minecraft.core.BlockPos.m_274561_(x, y - 0.3, z));
        int cracks = 10 + (int) (22 * n);
        for (int i = 0; i < cracks; i++) {
            double a = (i * (Math.PI * 2 / cracks));
            double rx = x + Math.cos(a) * shockR, rz = z + Math.sin(a) * shockR;
            // Block particles need a non-air state, so air underfoot skips them and only the light
            // debris shows.
            if (!ground.m_60795_()) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), rx, y + 0.1, rz,
                        2, 0.1, 0.05, 0.1, 0.12 + 0.2 * n);
            }
            // light debris on every third point of the ring
            if (i % 3 == 0) {
                sl.m_8767_(ParticleTypes.f_123796_, rx, y + 0.1, rz, 1, 0.05, 0.02, 0.05, 0.03);
            }
        }
        // ...plus a body-height cloud that scales with the beat.
        sl.m_8767_(ParticleTypes.f_123810_, x, y + h * 0.5, z, 10 + (int) (24 * n), 0.5, h * 0.4, 0.5, 0.05 + 0.15 * n);
        sl.m_8767_(ParticleTypes.f_123747_, x, y + h * 0.5, z, 1, 0.0, 0.0, 0.0, 0.0);
        if (!ground.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), x, y + 0.3, z,
                    6 + (int) (14 * n), shockR * 0.4, 0.1, shockR * 0.4, 0.25 + 0.3 * n);
        }
    }

    /** The eruption. The transform runs once at the tick after HEART_END (age 121). */
    private static void eruption(ServerLevel sl, ServerPlayer player, CompoundTag t, int age) {
        Vec3 p = player.m_20182_();
        double h = player.m_20206_();

        // The transform runs once. HEART_END + 1 = 121 is the first age that reaches eruption,
        // because the tick handler sends ages at or below 120 to heartbeat.
        if (age == HEART_END + 1) {
            // Strip the gear4 modifiers before the gear5 form.
            try { CustomGearChangeProcedure.removeGear4Modifiers(player); } catch (Throwable ignored) {}
            // Swap the 'gear' effect for the new form.
            player.m_21195_(MinepieceModMobEffects.GEAR.get());
            player.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 10, true, true));
            // Reset the animation slot to neutral, then play the form animation.
            clearAnimatorPose(player);
            Gear5Anims.play(player, 1);
            // Clear the area around him.
            try { AwakeningEffects.hit(sl, player, p, BURST_RADIUS, BURST_DAMAGE, BURST_KNOCKBACK); } catch (Throwable ignored) {}
            Gear5Shockwave.spawn(sl, player, p, BURST_RADIUS * 1.6, 4.0F);
            RubberTerrain.burst(sl, p, 10.0, 120);
            VfxNet.send(sl, VfxId.TRANSFORM, p, net.minecraft.world.phys.Vec3.f_82478_, (float) h, player.m_20205_(), 0, 0);
            VfxNet.send(sl, VfxId.HAKI_ACTIVATE, p, player.m_20154_(), (float) h, player.m_20205_(), 1, 1);
            VfxNet.send(sl, VfxId.HAKI_BURST, p, player.m_20154_(), (float) h, player.m_20205_(), 1, 9);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, (SoundEvent) umpremakeSoundEvents.LUFFY_OREWA.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, (SoundEvent) umpremakeSoundEvents.LUFFY_HAKI_TRANSFORM.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0F, 0.6F);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 3.0F, 1.8F);
            sl.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 3, 0.3, 0.3, 0.3, 0.0);
            sl.m_8767_(ParticleTypes.f_123812_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            // big packed cloud around his body
            sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 120, 1.2, h * 0.6, 1.2, 0.5);
            // impact dust at his feet
            sl.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 80, 3.5, 0.3, 3.5, 0.25);
            Gear5Network.shake(sl, p, 80, 1.0F);
            // Top him up to at least HEAL_FRACTION of max health.
            float maxHp = player.m_21233_();
            // Health is only raised, never lowered. With 20 max health it becomes at least 12.
            player.m_21153_(Math.max(player.m_21223_(), (float) (maxHp * HEAL_FRACTION)));
            // Launch him upward.
            player.m_20334_(player.m_20184_().f_82479_, 0.9, player.m_20184_().f_82481_);
            player.f_19864_ = true;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 300, 0, false, false));
        }

        // Expanding ring of particles.
        if (age % 4 == 0) {
            // The radius grows by 0.45 per tick after HEART_END; at age 200 it is 80 × 0.45 = 36
            // blocks.
            double r = (age - HEART_END) * 0.45;
            for (int i = 0; i < 16; i++) {
                double a = i * (Math.PI / 8);
                sl.m_8767_(ParticleTypes.f_123796_, p.f_82479_ + Math.cos(a) * r, p.f_82480_ + 0.2,
                        p.f_82481_ + Math.sin(a) * r, 1, 0.1, 0.02, 0.1, 0.02);
            }
        }
        // Shake rolls off over time.
        if (age % 6 == 0) {
            // Shake strength falls from 0.6 by 1/80 per tick and floors at 0.1, which it reaches
            // by about age 160.
            Gear5Network.shake(sl, p, 40, Math.max(0.1F, 0.6F - (age - HEART_END) / 80.0F));
        }

        // The scene ends here. Removing KEY_T turns active() off and stops every handler above.
        if (age >= TOTAL) finish(player, t);
    }

    private static void finish(ServerPlayer player, CompoundTag t) {
        // Removing the key instead of zeroing it leaves active() false and lets begin() start a
        // new awakening later.
        t.m_128473_(KEY_T);
        Gear5Anims.play(player, 0);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 3, false, false));
        // Brief invulnerability before normal play.
        player.f_19802_ = Math.max(player.f_19802_, 20);
        player.f_19864_ = true;
    }

    private static void setPose(ServerPlayer p, int a1, int a2) {
        // If the mod's animation attributes are missing, the pose write is skipped. Any failure is
        // swallowed so the awakening continues without the pose.
        try {
            if (p.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
                p.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(a1);
            if (p.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
                p.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(a2);
            PlayAnimationProcedure.execute(p.m_9236_(), p);
        } catch (Exception ignored) {}
    }

    /**
     * Set the animation attributes to their neutral values (a1 -49, a2 1)
     * and let the animator replay.
     */
    private static void clearAnimatorPose(ServerPlayer p) {
        try {
            if (p.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
                p.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-49);
            if (p.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
                p.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(1);
            PlayAnimationProcedure.execute(p.m_9236_(), p);
        } catch (Exception ignored) {}
    }

    private static void applyDownPose(ServerPlayer p) {
        setPose(p, DOWN_POSE_A1, DOWN_POSE_A2);
    }

    private static void dust(ServerLevel sl, LivingEntity e, int n, double spread) {
        Vec3 p = e.m_20182_();
        net.minecraft.world.level.block.state.BlockState under =
                sl.m_8055_(net.minecraft.core.BlockPos.m_274561_(p.f_82479_, p.f_82480_ - 0.3, p.f_82481_));
        if (!under.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under),
                    p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, n, spread, 0.1, spread, 0.15);
        }
        // Integer halving: an n of 1 spawns zero of these particles.
        sl.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, n / 2, spread, 0.1, spread, 0.05);
    }

}
