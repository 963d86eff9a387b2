package net.mcreator.umpremake.util;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.gear5.Gear5State;
import net.mcreator.umpremake.gear5.NpcGear5Handler;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Busy/slot guard for skills: the persistent "skill" value (mod 50) is the entity's current
 * skill slot, 0 meaning idle.
 */
public final class SkillSlots {
    private SkillSlots() {}

    public static final int RED_HAWK      = 23;
    public static final int PYTHON_BARRAGE = 27;

    public static double slotOf(Entity entity) {
        try {
            // The mod 50 keeps values above 50 mapped into the same slot range; a missing key
            // reads as 0, idle.
            return entity.getPersistentData().m_128459_("skill") % 50d;
        } catch (Throwable ignored) {
            // Any failure reading the data counts as idle.
            return 0;
        }
    }

    public static boolean isSlot(Entity entity, int slot) {
        return slotOf(entity) == slot;
    }

    /** True when the entity is in this slot or idle. */
    public static boolean isSlotOrIdle(Entity entity, int slot) {
        double s = slotOf(entity);
        return s == slot || s == 0;
    }

    /**
     * Release a slot and the SKILL effect, but only if the entity still occupies that slot.
     */
    public static void endCast(Entity entity, int slot) {
        // A cast that another skill has since replaced is left alone, so ending a stale cast
        // cannot clear the newer one.
        if (!isSlot(entity, slot)) return;
        try {
            entity.getPersistentData().m_128347_("skill", 0);
        } catch (Throwable ignored) {
        }
        removeSkillEffect(entity);
    }

    public static void removeSkillEffect(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        try {
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Whether this actor is mid-move: an occupied slot, an active barrage or Red Hawk, a busy
     * Gear 5 form, or one of its own Snakeman arms nearby.
     */
    public static boolean busy(LivingEntity entity) {
        // Checks run cheapest first; the arm scan over a 160-block box comes last.
        if (slotOf(entity) != 0) return true;
        if (entity.getPersistentData().m_128459_("g4_barrage") > 0) return true;
        if (entity.getPersistentData().m_128459_("redhawk_on") > 0) return true;
        if (Gear5State.isGear5(entity)
                && NpcGear5Handler.busy(entity)) return true;
        // This actor's own summoned arms (per-owner match)
        try {
            for (SnakemanArmEntity a :
                    entity.m_9236_().m_45976_(
                            SnakemanArmEntity.class,
                            entity.m_20191_().m_82400_(160.0))) {
                // Arms are matched by the owner's numeric entity id, so arms from other actors in
                // range do not count.
                if (a.ownerId() == entity.m_19879_()) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
