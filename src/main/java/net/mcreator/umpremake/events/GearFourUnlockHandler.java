/*
 * Unlocks the Gear 4 advancement in one of two ways. A player can kill Katakuri. Or a player can
 * stay within 40 blocks of a Rayleigh they interacted with for 2400 ticks. Interacting stores that
 * Rayleigh's UUID and a zeroed tick counter in the player's persistent data. The player tick
 * handler then counts up, resets the counter when the player strays, and grants the advancement
 * once the count is reached. Both ways skip players who already have the advancement, and grant
 * awards the remaining criteria through the server's advancement data.
 */
package net.mcreator.umpremake.events;

import java.util.UUID;

import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.entity.SilversRayleighEntity;
import net.mcreator.minepiece.entity.SilversRayleighOldEntity;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GearFourUnlockHandler {

    // The advancement id to check
    public static final String ADVANCEMENT = "umpremake:gear4/unlocked";

    private static final double RANGE = 40.0; // blocks
    /**
     * Counted in player ticks, so at 20 ticks per second this is 120 seconds.
     */
    private static final int NEED_TICKS = 2400; // two minutes

    /**
     * Holds the trainer's UUID as a string; the key's presence alone marks a training session as
     * running.
     */
    private static final String KEY_TRAINER = "um_g4_trainer";
    private static final String KEY_ELAPSED = "um_g4_train_t";

    private GearFourUnlockHandler() {
    }

    // Whether the player already has the Gear 4 advancement
    public static boolean unlocked(Player p) {
        // Always false for players that are not server players, since progress is only read
        // through a ServerPlayer.
        return p instanceof ServerPlayer sp && AwakeningProgression.hasAdvancement(sp, ADVANCEMENT);
    }

    // Awards every remaining criterion of the Gear 4 advancement
    public static void grant(ServerPlayer p) {
        // If the server does not know the advancement id, grant does nothing.
        Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(ADVANCEMENT));
        if (adv == null)
            return;
        AdvancementProgress prog = p.m_8960_().m_135996_(adv);
        // Progress that is already complete is left untouched, so repeated grants make no change.
        if (prog.m_8193_())
            return;
        for (String crit : prog.m_8219_())
            p.m_8960_().m_135988_(adv, crit);
    }

    // Killing Katakuri unlocks Gear 4
    @SubscribeEvent
    public static void onKatakuriDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof CharlotteKatakuriEntity))
            return;
        // Only a kill credited directly to a server player counts; deaths with no player source
        // are ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer))
            return;
        if (killer.m_9236_().m_5776_())
            return;
        if (unlocked(killer))
            return;
        grant(killer);
        killer.m_5661_(Component.m_237113_(
                "\u00a74\u00a7lGEAR 4 UNLOCKED \u00a77\u2014 Katakuri has fallen. Your Gear Change can now reach Snakeman."), false);
        killer.m_5496_(SoundEvents.f_12275_, 0.8f, 1.0f);
    }

    // Interacting with Rayleigh starts the two-minute training or reports its progress
    @SubscribeEvent
    public static void onRayleighInteract(PlayerInteractEvent.EntityInteract event) {
        Entity target = event.getTarget();
        if (!(target instanceof SilversRayleighEntity) && !(target instanceof SilversRayleighOldEntity))
            return;
        if (!(event.getEntity() instanceof ServerPlayer p))
            return;
        if (p.m_9236_().m_5776_())
            return;

        if (unlocked(p)) {
            p.m_5661_(
                    Component.m_237113_("\u00a77Rayleigh nods. \u00a7fYou have already learned all he can teach."), true);
            return;
        }
        // The target's UUID string identifies which Rayleigh the session belongs to.
        String id = target.m_20149_();
        if (id.equals(p.getPersistentData().m_128461_(KEY_TRAINER))) {
            int elapsed = p.getPersistentData().m_128451_(KEY_ELAPSED);
            // Converts the remaining ticks to whole seconds, e.g. elapsed 650 gives (2400 - 650) /
            // 20 = 87 s; Math.max keeps the shown value at 0 if elapsed goes past the target.
            int left = Math.max(0, (NEED_TICKS - elapsed) / 20);
            p.m_5661_(
                    Component.m_237113_("\u00a77Training continues... \u00a7f" + left + "s \u00a77left. Stay within 40 blocks!"), true);
            return;
        }

        // Start the timer
        p.getPersistentData().m_128359_(KEY_TRAINER, id);
        p.getPersistentData().m_128405_(KEY_ELAPSED, 0);
        p.m_5661_(Component.m_237113_(
                "\u00a7e\u00a7lHaki Training \u00a77\u2014 stay within \u00a7f40 blocks \u00a77of Rayleigh for \u00a7f2 minutes\u00a77!"), false);
        p.m_5496_(SoundEvents.f_11871_, 0.8f, 1.0f);
    }

    // Counts training ticks while the player stays near Rayleigh
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        if (!(event.player instanceof ServerPlayer p))
            return;
        if (!p.getPersistentData().m_128441_(KEY_TRAINER))
            return;

        UUID id;
        try {
            // A stored id that does not parse as a UUID ends the session, rather than failing
            // again on every tick.
            id = UUID.fromString(p.getPersistentData().m_128461_(KEY_TRAINER));
        } catch (Exception e) {
            clear(p);
            return;
        }
        if (!(p.m_9236_() instanceof ServerLevel sl))
            return;

        Entity e = sl.m_8791_(id);
        // If the trainer is not loaded in the player's current level, the tick is skipped and
        // progress is kept, neither counted nor reset.
        if (e == null)
            return;

        if (!e.m_6084_()) {
            clear(p);
            p.m_5661_(Component.m_237113_("\u00a7cTraining interrupted \u2014 Rayleigh is gone."), false);
            return;
        }

        if (p.m_20270_(e) > RANGE) {
            // The warning appears only when progress is lost, so standing far away does not repeat
            // it every tick.
            if (p.getPersistentData().m_128451_(KEY_ELAPSED) > 0)
                p.m_5661_(
                        Component.m_237113_("\u00a7cToo far from Rayleigh! \u00a77Training restarted \u2014 stay within 40 blocks."),
                        false);
            p.getPersistentData().m_128405_(KEY_ELAPSED, 0);
            return;
        }

        int elapsed = p.getPersistentData().m_128451_(KEY_ELAPSED) + 1;
        // Fires once per session, on tick 1200.
        if (elapsed == NEED_TICKS / 2)
            p.m_5661_(Component.m_237113_("\u00a7eHalfway there... \u00a77hold on!"), true);

        if (elapsed >= NEED_TICKS) {
            // Session data is cleared before the unlock check, so tracking stops even if the
            // player already had the advancement.
            clear(p);
            if (unlocked(p))
                return;
            grant(p);
            p.m_5661_(Component.m_237113_(
                    "\u00a74\u00a7lGEAR 4 UNLOCKED \u00a77\u2014 Rayleigh's training is complete. Your Gear Change can now reach Snakeman."),
                    false);
            p.m_5496_(SoundEvents.f_12275_, 0.8f, 1.0f);
        } else {
            // Below the target the incremented count is written back; at the target nothing is
            // stored, because the keys were just cleared.
            p.getPersistentData().m_128405_(KEY_ELAPSED, elapsed);
        }
    }

    /**
     * Removing both keys ends the session; onPlayerTick returns early once the trainer key is
     * missing.
     */
    private static void clear(ServerPlayer p) {
        p.getPersistentData().m_128473_(KEY_TRAINER);
        p.getPersistentData().m_128473_(KEY_ELAPSED);
    }

}
