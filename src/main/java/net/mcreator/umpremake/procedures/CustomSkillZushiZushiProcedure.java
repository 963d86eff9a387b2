/*
 * Picks and runs one Zushi Zushi technique from the entity's persistent "skill" number each time
 * it is called. It clears that skill state when the number maps to no technique or the technique
 * fails. cleanupPlayer repeats the reset for callers that only need to clear a player.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AttackSpeedZushiZushiProcedure;
import net.mcreator.minepiece.procedures.FujitoraMeteorProcedure;
import net.mcreator.minepiece.procedures.FujitoraMeteorSmallProcedure;
import net.mcreator.minepiece.procedures.GravitoProcedure;
import net.mcreator.minepiece.procedures.MokoProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Dispatches the Zushi Zushi custom skills by skill slot.
 */
public class CustomSkillZushiZushiProcedure {

    public static void execute(LevelAccessor world, Entity entity) {
        // Gamerule gate: when zushi is disabled, skip the custom skill effect.
        if (!GameRuleHelper.isZushiEnabled(world)) return;
        if (entity == null) return;

        // Only the remainder modulo 50 matters, so 78 selects case 28. Fractional parts are cut
        // off by the int cast in the switch.
        double skill = entity.getPersistentData().m_128459_("skill") % 50.0;
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();

        try {
            switch ((int) skill) {
                // Cases 23, 25, 26 and 27 call procedures that take only the world and entity; the
                // cached coordinates are passed only to the other cases.
                case 21 -> AttackSpeedZushiZushiProcedure.execute(world, x, y, z, entity);
                case 22 -> GravitoProcedure.execute(world, x, y, z, entity);
                case 23 -> FujitoraMeteorSmallProcedure.execute(world, entity);
                case 24 -> MokoProcedure.execute(world, x, y, z, entity);
                case 25 -> CustomFujitoraRubbleProcedure.execute(world, entity);
                case 26 -> FujitoraMeteorProcedure.execute(world, entity);
                case 27 -> GravityPlatformProcedure.execute(world, entity);
                case 28 -> ZushiTerrainSurfaceTearProcedure.execute(world, x, y, z, entity);
                default -> endSkill(entity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            endSkill(entity);
        }
    }

    /**
     * Resets "skill" and "cnt1" to 0 and, for living entities, removes the SKILL effect.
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
