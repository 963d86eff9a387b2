package net.mcreator.umpremake.gear5;

import net.mcreator.umpremake.util.NpcLuffyForms;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server driver for a live Luffy entity: detects the Gear 5 flag, starts and ends the transform,
 * runs the drum, giant and skill ticks while Gear 5 is active, and syncs the state flags to
 * tracking clients.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcGear5Handler {

    /**
     * ACTIVE is this handler's memory of the last tick's Gear 5 state; enter and leave run only
     * when it differs from Gear5State.
     */
    private static final String ACTIVE = "g5_active";
    private static final String SYNCED = "g5_flags_synced";

    private NpcGear5Handler() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        LivingEntity npc = e.getEntity();
        // Runs server side for Luffy entities only.
        if (npc.m_9236_().m_5776_() || !NpcLuffyForms.isLuffy(npc))
            return;
        CompoundTag t = npc.getPersistentData();

        boolean g5 = Gear5State.isGear5(npc);
        boolean was = t.m_128471_(ACTIVE);
        if (g5 && !was) { // entering Gear 5
            t.m_128379_(ACTIVE, true);
            // Runs once per entry into Gear 5, because ACTIVE is set just before it.
            Gear5Transform.start(npc);
            // start the awakening effect unless one is already running
            if (!NpcAwakening.active(npc))
                NpcAwakening.transformEntry(npc);
        } else if (!g5 && was) {
            t.m_128379_(ACTIVE, false);
            Gear5Transform.end(npc);
            // Leaving the form cancels skills and force-ends giant mode, so nothing from Gear 5
            // keeps running.
            Gear5NpcSkills.cancelAll(npc);
            Gear5Giant.forceEnd(npc);
        } else if (g5 && !Gear5Transform.hasModifiers(npc)) {
            Gear5Transform.addModifiers(npc); // modifiers missing while in Gear 5: re-add them
        }

        if (g5) {
            Gear5Transform.drumTick(npc);
            Gear5Giant.tick(npc);
            Gear5NpcSkills.tickAll(npc);
        } else if (Gear5NpcSkills.moveRunning(npc)) {
            Gear5NpcSkills.cancelAll(npc); // form left mid-move: stop it
        }
        NpcAwakening.tickLaugh(npc);
        syncIfChanged(npc);
    }

    /** Push the Gear 5 flags to tracking clients whenever they change. */
    private static void syncIfChanged(LivingEntity npc) {
        if (Gear5Network.CHANNEL == null) return; // channel not registered yet
        CompoundTag t = npc.getPersistentData();
        int now = Gear5State.flags(npc);
        // Sends a packet only when the flags change, or the first time for this entity.
        if (!t.m_128441_(SYNCED) || t.m_128451_(SYNCED) != now) {
            t.m_128405_(SYNCED, now);
            Gear5Network.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> npc),
                    new Gear5Network.SyncMsg(npc.m_19879_(), now));
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        // New trackers get the current flags at once, since syncIfChanged sends only on change and
        // would skip them.
        if (e.getEntity() instanceof ServerPlayer viewer && e.getTarget() instanceof LivingEntity target
                && NpcLuffyForms.isLuffy(target))
            Gear5Network.sendSyncTo(viewer, target.m_19879_(), Gear5State.flags(target));
    }

    /** True while an NPC Gear 5 move is running or a limb is out. */
    public static boolean busy(LivingEntity npc) {
        return Gear5NpcSkills.moveRunning(npc) || Gear5NpcSkills.limbOut(npc);
    }
}
