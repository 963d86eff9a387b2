package net.mcreator.umpremake.gear5;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.umpremake.util.NpcLuffyForms;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * NPC clip dispatcher for the Luffy NPCs. A clip is applied through
 * {@code IAnimatableEntity.setAnimation + setAnimationProcedure}.
 *
 * <p>{@link #play}/{@link #set} only write a persistent-data key; {@link #flush}, running at the
 * lowest LivingTick priority, applies the pending clip, so at most one clip write happens per tick.
 */
@Mod.EventBusSubscriber(modid="umpremake", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcAnim {
    private NpcAnim() {}

    private static final String PENDING = "g5_npc_anim";

    /** Clip for cinematic slot {@code anim} (0 = empty). */
    private static final String[] NAMES = {"empty", "g5_transform", "g5_grab", "g5_gigant",
            "g5_stomp", "g5_slam", "g5_gatling", "g5_rocket", "g5_whip", "g5_kaminari", "g5_fist"};

    /** Schedule cinematic clip {@code anim} for {@code npc} (applied by {@link #flush}). */
    public static void play(LivingEntity npc, int anim) {
        // Out-of-range slots are ignored silently.
        if (anim < 0 || anim >= NAMES.length) return;
        set(npc, NAMES[anim]);
    }

    /** Schedule clip {@code clip} for {@code npc} (applied by {@link #flush}). */
    public static void set(LivingEntity npc, String clip) {
        // The clip is queued only on the server and only for entities that implement
        // IAnimatableEntity.
        if (npc.m_9236_().m_5776_() || !(npc instanceof IAnimatableEntity)) return;
        // A later call in the same tick overwrites the earlier one, so only the last clip
        // requested in a tick is applied.
        npc.getPersistentData().m_128359_(PENDING, clip);
    }

    /**
     * Apply at most one pending clip per tick, at the lowest LivingTick priority so it runs after
     * the other tick handlers. Any failure while applying the clip is swallowed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void flush(LivingEvent.LivingTickEvent e) {
        LivingEntity npc = e.getEntity();
        // Only Luffy NPCs are flushed. A pending key on any other entity is left in place.
        if (npc.m_9236_().m_5776_() || !NpcLuffyForms.isLuffy(npc)) return;
        CompoundTag t = npc.getPersistentData();
        if (!t.m_128441_(PENDING)) return;
        String clip = t.m_128461_(PENDING);
        // The key is removed before the apply is tried, so a clip that fails is dropped rather
        // than retried every tick.
        t.m_128473_(PENDING);
        try {
            IAnimatableEntity animatable = (IAnimatableEntity) npc;
            animatable.setAnimation(clip);
            animatable.setAnimationProcedure(clip);
        } catch (Throwable ignored) {}
    }
}
