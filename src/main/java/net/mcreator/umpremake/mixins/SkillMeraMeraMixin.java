package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.SkillMeraMeraProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.procedures.CustomSkillMeraMeraAwakenedProcedure;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Awakening for Mera Mera: HEAD rolls the awakening spark and, if awakening
// is active, stashes the skill slot; TAIL either cleans up the ground fire of
// an unawakened use or applies the awakened upgrade for the stashed slot.
@Mixin(value = SkillMeraMeraProcedure.class, remap = false)
public class SkillMeraMeraMixin {

    /**
     * Carries the slot from HEAD to TAIL; removed in TAIL before the upgrade runs.
     */
    private static final String STASH = "umpremake_awaken_mera_slot";
    // Game time stamped when a Mera skill is used while awakening is not active.
    private static final String BASE_TS = "umpremake_mera_base_ts";

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onExecuteHead(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        double slot = entity.getPersistentData().m_128459_("skill") % 50.0;

        if (!GameRuleHelper.isAwakeningEnabled(world)) return;
        if (!CustomSkillMeraMeraAwakenedProcedure.isMeraSlot((int) slot)) return;

        // The timestamp is taken before the spark roll, so it marks uses that began unawakened
        // even if this roll activates awakening.
        if (!AwakeningProgression.isActive(entity, 1)) {
            entity.getPersistentData().m_128356_(BASE_TS,
                    entity.m_9236_().m_46467_());
        }
        AwakeningProgression.rollSpark(entity, 1);
        if (!AwakeningProgression.isActive(entity, 1)) return;

        // A stash here also suppresses the fire cleanup in TAIL, since cleanup only runs when no
        // stash exists.
        entity.getPersistentData().m_128347_(STASH, slot);
    }

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void onExecuteTail(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // Unawakened use: extinguish the ground fire the skill left around its
        // stored position and around the user.
        if (!entity.getPersistentData().m_128441_(STASH) && world instanceof ServerLevel sw) {
            try {
                // The slot is re-read from "skill" because no stash exists on this path; same mod
                // 50 reduction as HEAD.
                double slot = entity.getPersistentData().m_128459_("skill") % 50.0;
                if (CustomSkillMeraMeraAwakenedProcedure.isMeraSlot((int) slot)) {
                    Vec3 mark = new Vec3(entity.getPersistentData().m_128459_("x_pos"),
                            entity.getPersistentData().m_128459_("y_pos"),
                            entity.getPersistentData().m_128459_("z_pos"));
                    // 5-block sweep at the stored position (skipped when unset or
                    // farther than 40 blocks) plus a 6-block sweep at the user.
                    if (mark.m_82556_() > 1.0 && mark.m_82557_(entity.m_20182_()) < 1600.0)
                        AwakeningEffects.extinguishGroundFire(sw, mark, 5.0, 80);
                    // This sweep always runs for a Mera slot, even when the stored position was
                    // skipped.
                    AwakeningEffects.extinguishGroundFire(sw, entity.m_20182_(), 6.0, 80);
                }
            } catch (Exception e) { /* never let cleanup crash the skill */ }
        }

        // Cleanup and upgrade are exclusive: the stash check decides which one applies.
        if (!entity.getPersistentData().m_128441_(STASH)) return;

        int slot = (int) entity.getPersistentData().m_128459_(STASH);
        entity.getPersistentData().m_128473_(STASH);

        CustomSkillMeraMeraAwakenedProcedure.upgrade(world, x, y, z, entity, slot);
    }
}
