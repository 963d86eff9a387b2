/*
 * Runs at the end phase of each player tick to tie Gear 4 perks to the gear effect's amplifier. It
 * first strips leftover Gear 4 attack and speed modifiers once the gear effect has ended. Then, on
 * the server only, it keeps a short hidden double jump effect topped up for Gear 4 or Gear 5, and
 * performs Shave dashes for sneaking Gear 4 players. The double jump removal and the Shave
 * cooldown both rely on values kept in the player's persistent data, so they carry across ticks.
 */
package net.mcreator.umpremake.events;

import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.procedures.CustomGearChangeProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GearFourHandler {

    /**
     * Amplifier value that marks Gear 4 on the gear effect; isGear5 checks against 10 instead.
     */
    private static final int GEAR_AMPLIFIER_FOUR = 3;

    // --- Double Jump ---
    private static final int DOUBLE_JUMP_CHARGES = 64;
    /**
     * The effect lasts only 5 ticks but is reapplied on every server tick while the player
     * qualifies, so it lapses within 5 ticks after Gear 4/5 ends or Soru is turned off.
     */
    private static final int DOUBLE_JUMP_TICKS = 5;

    // --- Shave ---
    private static final double SHAVE_RANGE = 8.0;
    /**
     * Spacing between probes along the dash; with an 8 block range the loop tests at most 16
     * points (0.5, 1.0 ... 8.0).
     */
    private static final double SHAVE_STEP = 0.5;
    /**
     * Minimum number of ticks between dashes, about one second at 20 ticks per second.
     */
    private static final int SHAVE_COOLDOWN = 20;
    private static final String SHAVE_LAST_TICK = "um_g4_shave_tick";
    /**
     * Marks that this handler granted the double jump, so the effect is removed only when this
     * handler put it there.
     */
    private static final String G4_DJ_GRANTED = "um_g4_dj";

    // --- Gear 4 Attack Boost ---
    private static final UUID GEAR4_ATTACK_MODIFIER = UUID.fromString("9b4b6b0a-2f0e-4f3f-8d5f-3a2f6d1c9e40");
    private static final UUID GEAR4_SPEED_MODIFIER = UUID.fromString("1e7b6a8d-5c2a-4a0b-9f3e-2b6a7c1d8e41");

    @SubscribeEvent
    public static void onPlayerTickCleanup(TickEvent.PlayerTickEvent event) {
        // When the Gear Four rule check returns false the handler does nothing, including the
        // modifier cleanup below.
        if (event.player == null || GameRuleHelper.isGearFourEnabled(event.player)) {
            if (event.phase != TickEvent.Phase.END)
                return;

            Player player = event.player;
            MobEffect gear = MinepieceModMobEffects.GEAR.get();

            // Leftover Gear 4 modifiers, with the gear change's boosts, are stripped once the gear
            // effect is gone; this step also runs on the client.
            if (!player.m_21023_(gear) && player.m_21051_(Attributes.f_22281_) != null
                    && player.m_21051_(Attributes.f_22281_).m_22111_(GEAR4_ATTACK_MODIFIER) != null) {
                removeGear4Modifiers(player);
                CustomGearChangeProcedure.removeGear4Modifiers(player);
            }

            // Everything after this point changes effects, stored data or position, and runs only
            // on the server.
            if (player.m_9236_().f_46443_)
                return;

            boolean gear4 = isGear4(player);
            boolean gear5 = isGear5(player);

            // Gear 4 and Gear 5 grant the double jump only while Soru is enabled.
            if ((gear4 || gear5) && GameRuleHelper.isSoruEnabled(player)) {
                player.m_7292_(new MobEffectInstance(MinepieceModMobEffects.DOUBLE_JUMP_EFFECT.get(),
                        DOUBLE_JUMP_TICKS, DOUBLE_JUMP_CHARGES, false, false, false));
                player.getPersistentData().m_128379_(G4_DJ_GRANTED, true);
            } else if (!gear4 && !gear5 && player.getPersistentData().m_128471_(G4_DJ_GRANTED)) {
                // The flag is cleared on the first tick with neither gear, so the effect is
                // removed once and not on every later tick.
                player.getPersistentData().m_128379_(G4_DJ_GRANTED, false);
                player.m_21195_(MinepieceModMobEffects.DOUBLE_JUMP_EFFECT.get());
            }

            // Shave is a Gear 4-only perk and stays tied to Soru (sneak to activate).
            if (gear4 && GameRuleHelper.isSoruEnabled(player)) {
                // Sneaking is the trigger; tickShave is called on every sneaking tick and relies
                // on its own cooldown to limit dashes.
                if (player.m_6144_()) {
                    tickShave(player);
                }
            }
        }
    }

    private static boolean isGear4(Player player) {
        if (player == null)
            return false;
        MobEffectInstance effect = player.m_21124_(MinepieceModMobEffects.GEAR.get());
        return effect != null && effect.m_19564_() == GEAR_AMPLIFIER_FOUR;
    }

    private static boolean isGear5(Player player) {
        if (player == null)
            return false;
        MobEffectInstance effect = player.m_21124_(MinepieceModMobEffects.GEAR.get());
        return effect != null && effect.m_19564_() == 10; // Gear 5 amplifier
    }

    private static boolean shaveBlocked(Player player) {
        // Shave is refused for spectators, creative players, riders and players flying through
        // their abilities.
        return player.m_5833_() || player.m_7500_() || player.m_20159_() || player.m_150110_().f_35935_;
    }

    private static void tickShave(Player player) {
        if (shaveBlocked(player))
            return;

        // Tick count per entity, which restarts when the entity is recreated while the stored
        // value persists; a stored value ahead of the current count is treated as expired.
        int now = player.f_19797_;
        int last = player.getPersistentData().m_128451_(SHAVE_LAST_TICK);
        // Example: a last dash at tick 90 with now at 100 gives 10 < 20, so the dash is refused;
        // with now at 50 against a stored 200, now < last and the dash is allowed.
        if (now >= last && now - last < SHAVE_COOLDOWN)
            return;

        // Raise start point so we don't probe into the floor
        Vec3 origin = player.m_20182_().m_82520_(0, 0.1, 0);
        // The vertical part of the look vector is dropped and the rest normalized, so the dash
        // stays horizontal whatever the pitch.
        Vec3 flatLook = player.m_20154_().m_82542_(1, 0, 1).m_82541_();

        // Looking straight up or down leaves no horizontal direction to dash along.
        if (flatLook.m_82556_() < 0.0001)
            return;

        Vec3 dest = null;

        // Walks outward and keeps the farthest free probe before the first blocked one; free
        // points beyond an obstacle are never reached.
        for (double d = SHAVE_STEP; d <= SHAVE_RANGE; d += SHAVE_STEP) {
            Vec3 probe = origin.m_82549_(flatLook.m_82490_(d));
            // Stop at the build height limit
            if (player.m_9236_().m_151570_(BlockPos.m_274446_(probe)))
                break;
            // Stop where the player's hitbox would collide
            if (!player.m_9236_().m_45756_(player,
                    player.m_20191_().m_82386_(probe.f_82479_ - player.m_20185_(), probe.f_82480_ - player.m_20186_(),
                            probe.f_82481_ - player.m_20189_())))
                break;
            dest = probe;
        }

        // A dash shorter than 0.5 blocks (squared distance 0.25) is skipped, which also leaves the
        // cooldown unset.
        if (dest == null || dest.m_82557_(player.m_20182_()) < 0.25)
            return;

        // Moves the player straight to the destination; the sound and particles then use the new
        // position.
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 1f,
                1.4f);
        if (player.m_9236_() instanceof ServerLevel sl) {
            Vec3 trail = player.m_20182_();
            sl.m_8767_(ParticleTypes.f_123777_, trail.f_82479_, trail.f_82480_ + 0.2, trail.f_82481_, 12, 0.2, 0.05, 0.2, 0.02);
            sl.m_8767_(ParticleTypes.f_123810_, trail.f_82479_, trail.f_82480_ + 0.9, trail.f_82481_, 6, 0.1, 0.25, 0.1, 0.01);
        }

        // Fall distance is cleared and horizontal velocity is zeroed, so the player stops at the
        // destination without carried momentum; vertical motion is kept.
        player.f_19789_ = 0;
        Vec3 motion = player.m_20184_();
        player.m_20334_(0, motion.f_82480_, 0);
        // The dash tick is recorded only after a successful move, which starts the cooldown.
        player.getPersistentData().m_128405_(SHAVE_LAST_TICK, now);
    }

    /**
     * Removes only this class's two modifier UUIDs; the caller removes the gear change procedure's
     * boosts separately.
     */
    private static void removeGear4Modifiers(Player player) {
        AttributeInstance attackAttr = player.m_21051_(Attributes.f_22281_);
        if (attackAttr != null)
            attackAttr.m_22120_(GEAR4_ATTACK_MODIFIER);
        AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
        if (speedAttr != null)
            speedAttr.m_22120_(GEAR4_SPEED_MODIFIER);
    }

}
