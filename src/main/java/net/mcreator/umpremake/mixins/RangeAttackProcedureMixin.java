/*
 * Wraps MinePiece's ranged attack so that stats in the entity's persistent data are adjusted for
 * the call. At the start, awakened users get their Damage raised. Phoenix users with a bounty
 * scale above 1 get Range multiplied, after the unscaled value is saved, and at return the saved
 * Range is written back. The two handlers share only NBT keys, so the start handler must save
 * before it scales, and the end handler relies on that saved copy.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.advancement.GenericFruitAwakening;
import net.mcreator.umpremake.procedures.PhoenixBountyProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RangeAttackProcedure.class, remap = false)
public class RangeAttackProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onExecuteStart(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // ── Awakened users hit 15% harder (skills 2100-2399 excluded) ──────────────
        try {
            double d50 = entity.getPersistentData().m_128459_("skill");
            // Example: skill 1234 with awakening active turns Damage 20 into 23, while skill 2150
            // is left alone; the raised value is written into the entity's data and is not
            // restored at return.
            if ((d50 < 2100 || d50 >= 2400) && GenericFruitAwakening.isActive(entity)) {
                CompoundTag pr = entity.getPersistentData();
                pr.m_128347_("Damage", pr.m_128459_("Damage") * 1.15);
            }
        } catch (Exception ignored) {
        }

        if (!GameRuleHelper.isEnhancedAIEnabled(entity)) return;

        CompoundTag nbt = entity.getPersistentData();

        double phoenixScale = nbt.m_128459_("phoenixBountyScale");
        if (phoenixScale <= 1.0) return;

        double skillVal = nbt.m_128459_("skill");
        // Only the slot within the 50-wide block matters; for example, skill 1272 gives 22.
        double mod50 = skillVal % 50.0;
        if (!PhoenixBountyProcedure.isPhoenixSkill(mod50)) return;

        if (!PhoenixBountyProcedure.isPhoenixUser(entity)) return;

        double origRange = nbt.m_128459_("Range");
        // Range 10 with scale 1.5 saves 10 and makes Range 15 for this call.
        nbt.m_128347_("phoenixOriginalRange", origRange);
        nbt.m_128347_("Range", origRange * phoenixScale);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void onExecuteEnd(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!GameRuleHelper.isEnhancedAIEnabled(entity)) return;

        CompoundTag nbt = entity.getPersistentData();
        if (nbt.m_128459_("phoenixBountyScale") <= 1.0) return;

        // Writes back the saved Range, if one was saved, and zeroes the saved copy.
        double original = nbt.m_128459_("phoenixOriginalRange");
        // Zero means the start handler returned before saving, or the copy was already restored.
        if (original == 0.0) return;
        nbt.m_128347_("Range", original);
        nbt.m_128347_("phoenixOriginalRange", 0.0);
    }
}
