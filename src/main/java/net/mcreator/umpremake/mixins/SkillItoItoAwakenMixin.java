/*
 * Hooks the start and end of the Ito Ito skill procedure so an awakened use runs the stock skill
 * first and then the awakened upgrade. The two hooks share state only through the STASH key in the
 * entity's persistent data: the head hook writes the slot there, and the tail hook reads it,
 * removes it and passes it to the upgrade. Because the key is removed before upgrading, one stash
 * drives at most one upgrade.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.procedures.CustomSkillItoItoAwakenedProcedure;
import net.mcreator.umpremake.procedures.CustomSkillItoItoProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Awakening for Ito Ito: HEAD rolls the awakening spark and, if awakening is
// active, stashes the skill slot; TAIL consumes the stash and applies the
// awakened upgrade for that slot.
@Mixin(value = CustomSkillItoItoProcedure.class, remap = false)
public class SkillItoItoAwakenMixin {

    private static final String STASH = "umpremake_awaken_ito_slot";

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onExecuteHead(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // The slot is the stored skill number modulo 50, so a stored 53 gives slot 3.
        double slot = entity.getPersistentData().m_128459_("skill") % 50.0;
        if (!GameRuleHelper.isAwakeningEnabled(world)) return;
        if (!CustomSkillItoItoAwakenedProcedure.isItoSlot((int) slot)) return;
        // The spark is rolled before activity is checked, so the check below sees whatever state
        // this roll leaves.
        AwakeningProgression.rollSpark(entity, 3);
        if (!AwakeningProgression.isActive(entity, 3)) return;

        entity.getPersistentData().m_128347_(STASH, slot);
    }

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void onExecuteTail(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!entity.getPersistentData().m_128441_(STASH)) return;

        // The cast truncates any fraction, so 3.5 becomes slot 3.
        int slot = (int) entity.getPersistentData().m_128459_(STASH);
        entity.getPersistentData().m_128473_(STASH);

        CustomSkillItoItoAwakenedProcedure.upgrade(world, entity, slot);
    }
}
