package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.gear5.Gear5Skills;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.NikaFruitState;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Nika Fruit skill dispatcher: routes a skill slot to the procedure for the
 * entity's current gear level (GEAR effect amplifier). Server side only.
 */
public class NikaSkillDispatcher {
    public static void execute(LevelAccessor world, Entity entity, int slot) {
        if (entity == null || !(entity instanceof LivingEntity _le)) return;
        if (!NikaFruitState.has(entity)) return;
        if (!GameRuleHelper.isGomuEnabled(world)) return;
        // Only a client-side world stops here; a null world is allowed past this check.
        if (world != null && world.m_5776_()) return;
        MobEffect gearEff = (MobEffect) MinepieceModMobEffects.GEAR.get();
        MobEffectInstance gearInst = _le.m_21124_(gearEff);
        // -1 means no GEAR effect at all, which skips both gear branches and leaves only slot 25.
        int gearLevel = gearInst == null ? -1 : gearInst.m_19564_();
        // Each gear key press starts a fresh gear change, as a skill start does: the change
        // happens only on the call that brings cnt1 to 1.
        if (slot == 25) _le.getPersistentData().m_128347_("cnt1", 0);
        // Amplifier 10+ is Gear 5; Gear5Skills leaves slot 25 to the gear change below.
        if (gearLevel >= 10 && slot != 25) {
            Gear5Skills.dispatch(world, entity, slot);
            return;
        }
        // Amplifier 3+ is Gear 4
        if (gearLevel >= 3) {
            double x = _le.m_20185_(), y = _le.m_20186_(), z = _le.m_20189_();
            switch (slot) {
                case 21 -> GearFourPythonProcedure.execute(world, x, y, z, entity);
                case 25 -> CustomGearChangeProcedure.execute(world, entity);
                case 26 -> GearFourKingCobraProcedure.execute(world, x, y, z, entity);
                case 27 -> GearFourPythonBarrageProcedure.trigger(world, entity);
                // For unmapped slots under Gear 4, the "skill" tag is reset to 0 and nothing is
                // cast.
                default -> _le.getPersistentData().m_128347_("skill", 0);
            }
            return;
        }
        // Amplifier 1 is Gear 2
        if (gearLevel == 1 && slot == 23) {
            StartTechniqueEntityProcedure.execute(world, entity, 0, 23, 100);
            return;
        }
        // Slot 25 changes gear on every level below 3, including when there is no GEAR effect.
        if (slot == 25) {
            CustomGearChangeProcedure.execute(world, entity);
        }
    }
}
