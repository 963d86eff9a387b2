/*
 * Checks each server player's gear effect amplifier every tick and rebuilds the Nika skill wheel
 * when it changes. The last seen amplifier is stored in persistent data, with -1 meaning no gear
 * effect. refresh then picks the Gear 5, Gear 4 or Gear 2 selection procedure from the current
 * amplifier.
 */
package net.mcreator.umpremake.events;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.procedures.Gear5SkillSelectProcedure;
import net.mcreator.umpremake.procedures.GearFourCustomSkillSelectProcedure;
import net.mcreator.umpremake.procedures.GomuGearTwoSelectProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public final class GearWheelRefreshHandler {

    private static final String LAST_AMP = "um_gear_amp_last";

    private GearWheelRefreshHandler() {
    }

    // Rebuilds the skill wheel whenever the gear effect's amplifier changes
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END)
            return;
        if (!(e.player instanceof ServerPlayer sp))
            return;
        // Any throwable inside is discarded, so a failing lookup or rebuild only skips that tick's
        // refresh.
        try {
            MobEffect gear = MinepieceModMobEffects.GEAR.get();
            MobEffectInstance inst = sp.m_21124_(gear);
            int amp = inst == null ? -1 : inst.m_19564_();
            // A missing key means this is the first tick seen for the player, which always counts
            // as a change.
            boolean first = !sp.getPersistentData().m_128441_(LAST_AMP);
            int last = first ? Integer.MIN_VALUE : sp.getPersistentData().m_128451_(LAST_AMP);
            if (!first && last == amp)
                return; // no change => cheap tick

            // The new amplifier is saved before the skill and fruit checks, so a change those
            // checks ignore is not retried on later ticks.
            sp.getPersistentData().m_128405_(LAST_AMP, amp);
            // No rebuild happens while the persistent skill value is non-zero.
            if (sp.getPersistentData().m_128459_("skill") != 0)
                return;
            ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(sp);
            if (fruit == null || fruit.m_41619_())
                return; // sanity
            if (fruit.m_41720_() != umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get())
                return; // gear wheel for Nika only
            // If the capability is missing, the selection falls back to 0.
            double sel = sp.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .map(cap -> cap.PlayerSelectNumber).orElse(0.0);
            refresh(sp.m_9236_(), sp, fruit, sel, 0);
        } catch (Throwable ignored) {
        }
    }

    // Rebuild the wheel based on gear/select
    public static void refresh(LevelAccessor world, Entity entity, ItemStack fruit, double sel, double skill) {
        if (entity == null)
            return;
        // Entities that are not living have no effects and are left unchanged.
        if (entity instanceof LivingEntity living) {
            MobEffect gear = MinepieceModMobEffects.GEAR.get();
            MobEffectInstance gearInst = living.m_21124_(gear);
            // The thresholds are ranges: amplifier 5 selects the Gear 4 wheel and 12 selects the
            // Gear 5 wheel, while -1 (no gear) falls through to the Gear 2 wheel.
            int amp = gearInst == null ? -1 : gearInst.m_19564_();
            // Gear 5 from amplifier 10, Gear 4 from amplifier 3, otherwise the Gear 2 wheel
            if (amp >= 10) {
                Gear5SkillSelectProcedure.execute(world, entity, fruit, sel, skill, false);
            } else if (amp >= 3) {
                GearFourCustomSkillSelectProcedure.execute(world, entity, fruit, sel, skill, false);
            } else {
                GomuGearTwoSelectProcedure.execute(world, entity, fruit, sel, skill, false);
            }
            return;
        }
    }

}
