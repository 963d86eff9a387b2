/*
 * Advances a player's selected technique slot and reports it to TechniqueDecideProcedure. The slot
 * number lives in the MinepieceModVariables player capability. execute steps it once, then keeps
 * stepping in the direction given by m_6047_, wrapping between 0 and LAP, until a slot has a name.
 * It saves and syncs the result before the final call.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class JjkSkillSelectProcedure {

    public static final int BASIC_ATTACK = 1;
    public static final int DOMAIN_EXPANSION = 5;
    public static final int MALEVOLENT_SHRINE = 6;

    private static final int LAP = 20;

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;

        MinepieceModVariables.PlayerVariables playerVars =
            entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                  .orElse(new MinepieceModVariables.PlayerVariables());

        double selectNumber = playerVars.PlayerSelectNumber;

        // When noChangeTechnique is set, the first step is skipped, so the current slot is checked
        // again and kept if it has a name.
        if (!playerVars.noChangeTechnique) {
            selectNumber = entity.m_6047_() ? selectNumber - 1 : selectNumber + 1;
        }

        String name = "-----";
        double cost = 0;
        boolean passive = false;
        boolean physical = false;

        // There are at most LAP passes; if none finds a named slot, the last stepped number is
        // stored and name stays "-----". Starting from 6 and stepping up, slots 7 through 20 are
        // empty, 21 wraps to 0, and slot 1 matches on the sixteenth pass.
        for (int i = 0; i < LAP; i++) {
            passive = false;
            physical = false;
            cost = 0;
            name = "-----";

            switch ((int) selectNumber) {

                case DOMAIN_EXPANSION -> {
                    name = translatable("umpremake.technique.jjk_domain_expansion");
                    cost = 500;
                }

                case MALEVOLENT_SHRINE -> {
                    name = translatable("umpremake.technique.jjk_malevolent_shrine");
                    cost = 600;
                }
            }

            // Both bounds equal BASIC_ATTACK, so only slot 1 passes, and its key uses the slot
            // plus one: "minepiece.technique.attack2".
            if (name.equals("-----") && selectNumber >= BASIC_ATTACK && selectNumber <= BASIC_ATTACK) {
                name = translatable("minepiece.technique.attack" + Math.round(selectNumber + 1));
                physical = true;
                cost = 0;
            }

            if (!name.equals("-----"))
                break;

            selectNumber = entity.m_6047_() ? selectNumber - 1 : selectNumber + 1;

            if (selectNumber < 0)
                selectNumber = LAP;
            else if (selectNumber > LAP)
                selectNumber = 0;
        }

        playerVars.PlayerSelectNumber = selectNumber;
        playerVars.syncPlayerVariables(entity);

        // physical is passed as true whichever slot was chosen, and passive stays false.
        physical = true;

        TechniqueDecideProcedure.execute(entity, passive, physical, cost, selectNumber, name);
    }

    private static String translatable(String key) {
        return Component.m_237115_(key).getString();
    }
}
