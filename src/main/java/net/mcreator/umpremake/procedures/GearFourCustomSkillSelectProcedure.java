/*
 * Chooses the Gear 4 Snakeman technique for a selection number and passes it to
 * TechniqueDecideProcedure, using the same slot walk as the Gear 5 selector. GetSwordNumProcedure
 * and LogicRifleProcedure each run once before the scan. Only the Nika fruit unlocks slots 21, 26
 * and 27. Slot 1 is the basic attack, and every other slot yields no name.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.procedures.ChangeTechniqueTestProcedure;
import net.mcreator.minepiece.procedures.GetSwordNumProcedure;
import net.mcreator.minepiece.procedures.LogicRifleProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Technique selector for Gear 4 Snakeman form.
 *
 * Slots 3–20 are skipped while stepping.
 *
 * Gear 4 SNAKEMAN techniques:
 *   21 = Python              (200)
 *   26 = King Cobra          (500)
 *   27 = Python Barrage      (400)
 */
public class GearFourCustomSkillSelectProcedure {

    public static void execute(LevelAccessor world, Entity entity, ItemStack p_devilFruit, double p_selectNum, double p_skill) {
        execute(world, entity, p_devilFruit, p_selectNum, p_skill, true);
    }

    public static void execute(LevelAccessor world, Entity entity, ItemStack p_devilFruit, double p_selectNum, double p_skill, boolean advance) {
        if (entity == null) return;
        boolean p_passive  = false;
        boolean p_physical = false;
        double  p_cost     = 0;
        GetSwordNumProcedure.execute(entity);
        double  p_selectNumber = p_selectNum;
        double  p_skill1       = p_skill;
        String  p_techName     = "-----";
        LogicRifleProcedure.execute(world, entity, true);

        // With advance false, the loop runs once on p_selectNum. With advance true, up to 15 slots
        // are tried, starting at p_selectNum itself.
        for (int i = 0; i < 15 && (advance || i == 0); i++) {
            p_passive  = false;
            p_physical = false;
            p_techName = "-----";

            if (p_devilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get()) {

                // ---- Gear 4 SNAKEMAN slots ----

                if (p_selectNumber == 21) { // Python (200)
                    p_techName = "\u00A7dGomu Gomu no Python (Snakeman)";
                    p_cost     = 200;
                    p_physical = true;
                } else if (p_selectNumber == 26) { // King Cobra (500)
                    p_techName = "\u00A7cGomu Gomu no King Cobra (Snakeman)";
                    p_cost     = 500;
                    p_physical = true;
                } else if (p_selectNumber == 27) { // Python Barrage (400)
                    p_techName = "\u00A7dGomu Gomu no Python Barrage (Snakeman)";
                    p_cost     = 400;
                    p_physical = true;
                }
            }

            // ---- Slot 1: basic attack ----
            if (p_selectNumber >= 1 && p_selectNumber <= 1) {
                // round(1 + 1) is 2, so slot 1 shows the translated "minepiece.technique.attack2"
                // text.
                p_techName = Component.m_237115_("minepiece.technique.attack" + Math.round(p_selectNumber + 1)).getString();
                p_physical = true;
                p_cost     = 0;
            }

            if (!"-----".equals(p_techName)) {
                // A false result keeps this slot and ends the scan; a true result clears the name
                // so the next slot is tried.
                boolean changed = ChangeTechniqueTestProcedure.execute(world, entity, p_devilFruit, p_cost, p_selectNumber, (double) p_skill1);
                if (!changed) break;
                p_techName = "-----";
            }

            if (advance) {
                p_selectNumber += (entity.m_6047_() ? -1 : 1);
                // Worked walk after 21 is dropped while not crouching: 22 to 25 give no name, then
                // 26 is tried. Crouching from 21 gives 20, which jumps to 2. Values below 0 wrap
                // to 30, and values above 30 wrap to 0.
                if (p_selectNumber < 0) p_selectNumber = 30;
                else if (p_selectNumber > 30) p_selectNumber = 0;
                else if (p_selectNumber > 2 && p_selectNumber < 21) p_selectNumber = entity.m_6047_() ? 2 : 21;
            }
        }

        // p_passive is never set true in this method, so the report is non-passive for every slot.
        TechniqueDecideProcedure.execute(entity, p_passive, p_physical, p_cost, p_selectNumber, p_techName);
    }
}
