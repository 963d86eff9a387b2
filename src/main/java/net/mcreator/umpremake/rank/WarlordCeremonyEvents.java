/*
 * Wires the Warlord ceremony into Forge events, reading and changing ceremony state only through
 * WarlordCeremony's static helpers. The target, attack and server-tick hooks keep passive ceremony
 * mobs from fighting until a player hurts one, which marks it angry. When the owning player
 * right-clicks their bound Sengoku, the normal interaction is cancelled and a packet is sent that
 * opens the choice screen on the client. The ceremony is finished when that Sengoku dies, or when
 * a 100-tick poll no longer finds it alive in the overworld. Login and respawn send the player
 * home, logout removes the bound mobs, and death clones carry the return data over; every handler
 * swallows exceptions, so a failure only skips that event.
 */
package net.mcreator.umpremake.rank;

import java.util.UUID;

import net.mcreator.minepiece.entity.SengokuEntity;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WarlordCeremonyOpenPacket;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event hooks for the Warlord ceremony: passive ceremony mobs, the Sengoku
 * interaction and cleanup when the ceremony ends.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class WarlordCeremonyEvents {

    /** Passive ceremony mobs may not acquire a target. */
    @SubscribeEvent
    public static void onCeremonyTarget(LivingChangeTargetEvent event) {
        try {
            // A null new target passes through, so a passive mob can still drop its target; only
            // taking up a new one is cancelled.
            if (event.getNewTarget() == null) return;
            LivingEntity self = event.getEntity();
            if (WarlordCeremony.isPassive(self)) event.setCanceled(true);
        } catch (Exception ignored) {
        }
    }

    /** Clears any player target a passive ceremony mob still holds. */
    @SubscribeEvent
    public static void onCeremonyMobTick(TickEvent.ServerTickEvent event) {
        try {
            if (event.phase != TickEvent.Phase.END) return;
            // This scans every entity of each level the server lists on each server tick, so its
            // cost grows with the entity count.
            for (ServerLevel level : event.getServer().m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof Mob mob && WarlordCeremony.isPassive(mob)) {
                        LivingEntity target = mob.m_5448_();
                        // Only a Player target is reset here, so a passive mob keeps any
                        // non-player target it holds.
                        if (target instanceof Player) {
                            mob.m_6710_(null);
                            mob.m_21573_().m_26573_();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** Passive ceremony mobs deal no damage. */
    @SubscribeEvent
    public static void onCeremonyDamage(LivingAttackEvent event) {
        try {
            // The first entity of the damage source is used, falling back to the second when the
            // first is null, and the attack is cancelled if that entity is passive.
            Entity src = event.getSource().m_7639_();
            if (src == null) src = event.getSource().m_7640_();
            if (WarlordCeremony.isPassive(src)) event.setCanceled(true);
        } catch (Exception ignored) {
        }
    }

    /** A player hurting a passive ceremony mob turns it hostile. */
    @SubscribeEvent
    public static void onCeremonyProvoked(LivingHurtEvent event) {
        try {
            LivingEntity victim = event.getEntity();
            if (!WarlordCeremony.isPassive(victim)) return;
            Entity src = event.getSource().m_7639_();
            if (src == null) src = event.getSource().m_7640_();
            if (!(src instanceof Player)) return;

            // Any player's hit marks the mob angry, but only the ceremony owner, whose UUID string
            // matches the mob's umpremake_ceremony tag, gets the warning.
            WarlordCeremony.markAngry(victim);
            if (src instanceof ServerPlayer sp
                    && victim.getPersistentData().m_128461_("umpremake_ceremony").equals(sp.m_20148_().toString())) {
                sp.m_213846_(Component.m_237113_(
                        "§6[§eWarlord§6] §cThe Marines turn hostile! Right-click Sengoku quickly — or deal with them."));
            }
        } catch (Exception ignored) {
        }
    }

    // ----------------- Ceremony entry: right-click Sengoku -----------------

    @SubscribeEvent
    public static void onSengokuInteract(PlayerInteractEvent.EntityInteract event) {
        try {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            Entity target = event.getTarget();
            if (!(target instanceof SengokuEntity)) return;
            // All four checks must pass: a Sengoku, a bound ceremony spawn, a player who is in the
            // ceremony, and that player owning the spawn. If any check fails, the interaction
            // proceeds as normal.
            if (!WarlordCeremony.isCeremonyMob(target)) return;       // not a bound spawn
            if (!WarlordCeremony.isInCeremony(player)) return;
            if (!player.m_20148_().equals(WarlordCeremony.ceremonyOwner(target))) return;

            event.setCanceled(true); // skip the default interaction
            // The server only opens the screen here; the accept or decline answer comes back later
            // as a WarlordCeremonyChoicePacket sent from WarlordChoiceScreen.
            PacketHandler.sendToPlayer(new WarlordCeremonyOpenPacket(), player);
        } catch (Exception ignored) {
        }
    }

    /** Slaying the Fleet Admiral during the ceremony ends it. */
    @SubscribeEvent
    public static void onSengokuSlain(LivingDeathEvent event) {
        try {
            LivingEntity dead = event.getEntity();
            if (!WarlordCeremony.isCeremonyMob(dead)) return;
            // Only the Fleet Admiral ends the ceremony by death.
            if (!(dead instanceof SengokuEntity)) return;
            if (dead.m_9236_().m_5776_()) return;

            UUID owner = WarlordCeremony.ceremonyOwner(dead);
            if (owner == null) return;
            // If the owner lookup returns null, nothing is finished or sent on this path.
            ServerPlayer player = dead.m_20194_().m_6846_().m_11259_(owner);
            if (player != null && WarlordCeremony.isInCeremony(player)) {
                player.m_213846_(Component.m_237113_(
                        "§6[§eWarlord§6] §cYou slew the Fleet Admiral! The audience scatters."));
                WarlordCeremony.finish(player, false);
            }
        } catch (Exception ignored) {
        }
    }

    // ----------------- Cleanup -----------------

    /** If the Fleet Admiral is gone by any other means, end the ceremony. */
    @SubscribeEvent
    public static void onCeremonyTick(TickEvent.PlayerTickEvent event) {
        try {
            if (event.phase != TickEvent.Phase.END) return;
            if (!(event.player instanceof ServerPlayer player)) return;
            // The check runs when the tick counter is 0, 100, 200 and so on; any other value
            // returns at once.
            if (player.f_19797_ % 100 != 0) return; // cheap 5s poll
            if (!WarlordCeremony.isInCeremony(player)) return;

            WarlordCeremony.Ceremony ceremony = WarlordCeremony.get(player);
            // A ceremony with no stored Sengoku id is left running rather than finished.
            if (ceremony == null || ceremony.sengoku == null) return;

            // Sengoku is looked up only in the overworld, so one found in no other place than
            // another dimension counts as gone and ends the ceremony.
            ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
            if (overworld == null) return;
            Entity sengoku = overworld.m_8791_(ceremony.sengoku);
            // Both a missing entity and one that fails the alive check end the ceremony with the
            // same message.
            if (sengoku == null || !sengoku.m_6084_()) {
                player.m_213846_(Component.m_237113_(
                        "§6[§eWarlord§6] §7The audience has dispersed. You are returned."));
                WarlordCeremony.finish(player, false);
            }
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onCeremonyLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        try {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            // Remove the bound world mobs so they don't linger unattended.
            if (WarlordCeremony.isInCeremony(player)) {
                try {
                    // Logout only removes the mobs; sending the player home is left to
                    // onCeremonyLogin, which acts if isInCeremony still holds when they rejoin.
                    WarlordCeremony.cleanupMobs(player.m_20194_().m_129880_(Level.f_46428_),
                            player.m_20148_());
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onCeremonyLogin(PlayerEvent.PlayerLoggedInEvent event) {
        try {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (player.m_9236_().m_5776_()) return;
            if (WarlordCeremony.isInCeremony(player)) {
                // A player who logs in while still marked as in a ceremony is sent home instead of
                // resuming it.
                WarlordCeremony.returnHome(player);
                player.m_213846_(Component.m_237113_(
                        "§6[§eWarlord§6] §7The audience is dismissed. You wake back home."));
            }
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onCeremonyRespawn(PlayerEvent.PlayerRespawnEvent event) {
        try {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (WarlordCeremony.isInCeremony(player)) {
                // A respawn during a ceremony also ends in returnHome, as on login.
                WarlordCeremony.returnHome(player);
                player.m_213846_(Component.m_237113_(
                        "§6[§eWarlord§6] §7The audience is dismissed."));
            }
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onCeremonyClone(PlayerEvent.Clone event) {
        try {
            // The copy is made only on death, so the new player object still holds the return data
            // when returnHome later runs on it.
            if (event.isWasDeath()) {
                WarlordCeremony.copyReturnData(event.getOriginal(), event.getEntity());
            }
        } catch (Exception ignored) {
        }
    }
}
