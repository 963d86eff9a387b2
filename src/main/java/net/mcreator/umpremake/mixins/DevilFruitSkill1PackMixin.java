/*
 * Intercepts the upstream devil fruit skill step at both ends. The HEAD hook reduces the stored
 * "skill" value to a slot from 0 to 49 and acts only on slots 21 to 30. String-fruit users,
 * enabled custom fruits and four Mochi slots each get a replacement, and upstream is cancelled.
 * Every other call runs upstream. The TAIL hook then hands Gura and Mochi users to their awakened
 * upgrade. A call cancelled at HEAD returns at once, so the TAIL hook only sees calls the HEAD
 * hook let through. Gura and Mochi users in slots 21 to 30 also get a spark roll before routing.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.procedures.CustomSkillDoruDoruProcedure;
import net.mcreator.umpremake.procedures.CustomSkillGoeGoeProcedure;
import net.mcreator.umpremake.procedures.CustomSkillGuraGuraAwakenedProcedure;
import net.mcreator.umpremake.procedures.CustomSkillItoItoProcedure;
import net.mcreator.umpremake.procedures.CustomSkillMochiMochiAwakenedProcedure;
import net.mcreator.umpremake.procedures.CustomSkillRakiRakiProcedure;
import net.mcreator.umpremake.procedures.CustomSkillSoruSoruProcedure;
import net.mcreator.umpremake.procedures.CustomSkillZushiZushiProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.mcreator.umpremake.procedures.awakenskills.AwakeningAmadareMochiProcedure;
import net.mcreator.umpremake.procedures.awakenskills.AwakeningMochiDomainProcedure;
import net.mcreator.umpremake.procedures.awakenskills.AwakeningMochiGinchakuProcedure;
import net.mcreator.umpremake.procedures.awakenskills.AwakeningNagareMochiProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// モチモチの実の skill 25/26/27/30 を umpremake の覚醒スキル実装へ差し替える (cancellable-HEAD)。
// ito/zushi/doru/goe/raki/soru の 21..30 は各 CustomSkill へ回し、覚醒グラ/モチは TAIL でボーナスを足す。それ以外は upstream のまま。
@Mixin(value = DevilFruitSkill1Procedure.class, remap = false, priority = 900)
public class DevilFruitSkill1PackMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void umpPackSkills(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        // The stored value is a double; rounding and then taking the remainder keeps only the
        // slot, e.g. 71.6 rounds to 72 and 72 % 50 gives 22.
        double raw = entity.getPersistentData().m_128459_("skill");
        int effectiveSkill = ((int) Math.round(raw)) % 50;
        // Java's % keeps the sign of the dividend, so a stored -28 gives -28 % 50 = -28, and
        // adding 50 wraps it to slot 22.
        if (effectiveSkill < 0) effectiveSkill += 50;
        // Only the fruit slots 21 through 30 can be replaced, so every other skill returns before
        // the fruit lookup.
        if (effectiveSkill < 21 || effectiveSkill > 30) return;

        // String clones hold no fruit but count as Ito users, so Ito is routed before the fruit lookup.
        if (StringFruitHelper.isStringFruitUser(entity) && GameRuleHelper.isItoItoEnabled(world)) {
            CustomSkillItoItoProcedure.execute(world, entity);
            ci.cancel();
            return;
        }
        ItemStack stack = ReturnCharactorDevilFrutiProcedure.execute(entity);
        // With no fruit item the call falls through to upstream unchanged.
        if (stack == null || stack.m_41619_()) return;
        // The fruits the custom wheel takes over (KeyChangeTechniqueDevilFruitMixin) get their
        // custom skill sets; a disabled rule falls through to upstream.
        Item fruit = stack.m_41720_();
        // A Gura or Mochi skill use may light the awakening spark, as the Mera/Ito/Gomu skill mixins do.
        if (fruit == MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get()) AwakeningProgression.rollSpark(entity, 2);
        else if (fruit == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get()) AwakeningProgression.rollSpark(entity, 4);
        // Each branch needs both the matching fruit and its game rule. A fruit whose rule is off
        // matches no later branch either, so routed ends false and the call continues toward
        // upstream.
        boolean routed = true;
        if (fruit == MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get() && GameRuleHelper.isZushiEnabled(world)) CustomSkillZushiZushiProcedure.execute(world, entity);
        else if (fruit == umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get() && GameRuleHelper.isDoruDoruEnabled(world)) CustomSkillDoruDoruProcedure.execute(world, entity);
        else if (fruit == umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get() && GameRuleHelper.isGoeGoeEnabled(world)) CustomSkillGoeGoeProcedure.execute(world, entity);
        else if (fruit == umpremakeModItems.ITEM_DEVIL_FRUIT_RAKI_RAKI.get() && GameRuleHelper.isRakiRakiEnabled(world)) CustomSkillRakiRakiProcedure.execute(world, entity);
        else if (fruit == MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get() && GameRuleHelper.isSoruEnabled(world)) CustomSkillSoruSoruProcedure.execute(world, entity);
        else routed = false;
        // Cancelling here stops upstream's own skill and also keeps the TAIL bonus hook from
        // running for this call.
        if (routed) {
            ci.cancel();
            return;
        }
        boolean isServer = world instanceof ServerLevel;
        boolean isMochi = stack.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get();
        // Any other fruit that reaches this point runs upstream, and the TAIL hook may still add
        // the awakened Gura bonus.
        if (!isMochi) return;
        // Mochi slots 21 to 24, 28 and 29 stay with upstream and get the TAIL bonus.
        if (effectiveSkill != 25 && effectiveSkill != 26 && effectiveSkill != 27 && effectiveSkill != 30) return;

        boolean unlocked = AwakeningSkill.isUnlocked(entity, "mochi");
        String controller;
        switch (effectiveSkill) {
            case 25: controller = "mochi/no_sekai";    break;
            case 26: controller = "mochi/nagare";      break;
            case 27: controller = "mochi/amadare";     break;
            default: controller = "mochi/ginchaku";    break;
        }
        // The cancel happens on both sides, so neither client nor server runs upstream's version
        // of these four slots, locked or not.
        ci.cancel();
        // Only the server goes on to run the awakening skill or to finish the locked one.
        if (!isServer) return;

        if (!unlocked) {
            // 未覚醒なら upstream の技も出さずにスキルを終了する。
            AwakeningSkill.finish(entity, 0);
            return;
        }

        // The default branch is slot 30, because only 25, 26, 27 and 30 get past the earlier
        // check.
        switch (effectiveSkill) {
            case 25: AwakeningMochiDomainProcedure.execute(world, x, y, z, entity);  break;
            case 26: AwakeningNagareMochiProcedure.execute(world, x, y, z, entity);  break;
            case 27: AwakeningAmadareMochiProcedure.execute(world, x, y, z, entity); break;
            default: AwakeningMochiGinchakuProcedure.execute(world, x, y, z, entity); break;
        }
    }

    // Awakened Gura and Mochi add their bonus on top of the upstream skill step (the upgrade checks slot and awakening).
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void umpAwakenedBonus(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        // The slot here is the truncated remainder of the raw double, with no rounding or wrap,
        // e.g. 72.0 gives 22 but -28.0 gives -28. Each upgrade receives that number and applies
        // its own slot and awakening check.
        int slot = (int) (entity.getPersistentData().m_128459_("skill") % 50.0);
        ItemStack stack = ReturnCharactorDevilFrutiProcedure.execute(entity);
        // Without a fruit no bonus applies.
        if (stack == null || stack.m_41619_()) return;
        if (stack.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get()) CustomSkillGuraGuraAwakenedProcedure.upgrade(world, x, y, z, entity, slot);
        else if (stack.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get()) CustomSkillMochiMochiAwakenedProcedure.upgrade(world, x, y, z, entity, slot);
    }
}
