package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.gear5.Gear5Anims;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * King Cobra — Gear 4 Snakeman.
 *
 * Fires a King Cobra arm from a random side, plays the throw animation
 * and ends the skill.
 */
public class GearFourKingCobraProcedure {

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (world.m_5776_()) return;

        // The side is picked at random per cast, and the animation gets the opposite flag.
        boolean right = living.m_217043_().m_188499_();
        SnakemanArmEntity arm = SnakemanArmEntity.fire(living, SnakemanArmEntity.Mode.KING_COBRA, right);
        // fire may return null, so the throw flag is set only on a returned arm.
        if (arm != null) arm.playThrowAnim = true;
        Gear5Anims.play(living, 20, !right);
        // Ends the skill right after firing. cnt1 is left as it was.
        entity.getPersistentData().m_128347_("skill", 0.0D);
        try { living.m_21195_(MinepieceModMobEffects.SKILL.get()); } catch (Exception e) {}
    }
}
