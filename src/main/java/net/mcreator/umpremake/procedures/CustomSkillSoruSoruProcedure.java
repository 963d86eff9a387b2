/*
 * Runs one Soru Soru custom skill per call, chosen from the entity's persistent "skill" number.
 * When that number matches no technique, or the technique throws, it clears the skill state
 * instead. cleanupPlayer performs the same reset as a public entry point that accepts null.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AttackOverheadProcedure;
import net.mcreator.minepiece.procedures.AttackSweepProcedure;
import net.mcreator.minepiece.procedures.FurugoraProcedure;
import net.mcreator.minepiece.procedures.HebunriFireProcedure;
import net.mcreator.minepiece.procedures.IkokuProcedure;
import net.mcreator.minepiece.procedures.MamaRaidProcedure;
import net.mcreator.minepiece.procedures.RaiteiProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Dispatches the Soru Soru custom skills by skill slot.
 */
public class CustomSkillSoruSoruProcedure {

    public static void execute(LevelAccessor world, Entity entity) {
        // Gamerule gate: when soru is disabled, skip the custom skill effect.
        if (!GameRuleHelper.isSoruEnabled(world)) return;
        if (entity == null) return;

        // Reducing modulo 50 maps higher skill bands onto slots 21–28, so 71 becomes 21. The int
        // cast in the switch then drops any fraction, so 23.9 runs case 23. A negative value stays
        // negative under % and lands in the default case.
        double skill = entity.getPersistentData().m_128459_("skill") % 50.0;
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();

        // Any throw, including an Error, is printed and followed by endSkill, so the entity is not
        // left holding a skill number and the SKILL effect after a failed technique.
        try {
            switch ((int) skill) {
                case 21 -> AttackOverheadProcedure.execute(world, x, y, z, entity);
                case 22 -> AttackSweepProcedure.execute(world, x, y, z, entity);
                case 23 -> RaiteiProcedure.execute(world, x, y, z, entity);
                case 24 -> HebunriFireProcedure.execute(world, x, y, z, entity);
                case 25 -> FurugoraProcedure.execute(world, x, y, z, entity);
                case 26 -> MamaRaidProcedure.execute(world, x, y, z, entity);
                case 27 -> IkokuProcedure.execute(world, x, y, z, entity);
                case 28 -> SoulPocusProcedure.execute(world, x, y, z, entity);
                // Slot 0 and every slot outside 21–28 end the skill at once.
                default -> endSkill(entity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            endSkill(entity);
        }
    }

    /**
     * Zeroes both "skill" and the "cnt1" counter and strips the SKILL effect; non-living entities
     * only get the data reset.
     */
    private static void endSkill(Entity entity) {
        entity.getPersistentData().m_128347_("skill", 0.0);
        entity.getPersistentData().m_128347_("cnt1", 0.0);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
        }
    }

    /**
     * Resets skill and cnt1 and removes the skill effect from the player.
     */
    public static void cleanupPlayer(Entity player) {
        if (player == null) return;
        player.getPersistentData().m_128347_("skill", 0.0);
        player.getPersistentData().m_128347_("cnt1", 0.0);
        if (player instanceof LivingEntity living) {
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
        }
    }
}
