/*
 * Finds the Gear 5 technique for a selection number and fruit, and reports it through
 * TechniqueDecideProcedure. Only the Nika fruit item has techniques, in slots 21–30, while slot 1
 * is the basic attack for any fruit. The scan starts at p_selectNum itself, without stepping
 * first. ChangeTechniqueTestProcedure decides whether a found slot is kept.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.procedures.ChangeTechniqueTestProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class Gear5SkillSelectProcedure {

    public static void execute(LevelAccessor world, Entity entity, ItemStack p_devilFruit, double p_selectNum, double p_skill) {
        execute(world, entity, p_devilFruit, p_selectNum, p_skill, true);
    }

    public static void execute(LevelAccessor world, Entity entity, ItemStack p_devilFruit, double p_selectNum, double p_skill, boolean advance) {
        if (entity == null) return;
        boolean p_passive  = false;
        boolean p_physical = false;
        double  p_cost     = 0;
        double  p_selectNumber = p_selectNum;
        double  p_skill1       = p_skill;
        String  p_techName     = "-----";

        // The condition lets the first pass run either way, so advance false means exactly one
        // pass with no stepping. Advance true allows up to 15 passes.
        for (int i = 0; i < 15 && (advance || i == 0); i++) {
            p_passive  = false;
            p_physical = false;
            p_techName = "-----";

            // The fruit is matched by comparing its item with the registered Nika item. Slots 22
            // and 25 have no entry and are stepped past.
            if (p_devilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get()) {

                if (p_selectNumber == 21) { // Nika Grab
                    p_techName = "\u00A7fGomu Gomu no Nika Grab (Gear 5)";                      p_cost = 250; p_physical = true;
                } else if (p_selectNumber == 23) { // Giant Stomp
                    p_techName = "\u00A7eGomu Gomu no Giant Stomp (Gear 5)"; p_cost = 350; p_physical = true;
                } else if (p_selectNumber == 24) { // Dawn Slam
                    p_techName = "\u00A76Gomu Gomu no Dawn Slam (Gear 5)"; p_cost = 500; p_physical = true;
                } else if (p_selectNumber == 26) { // Dawn Gatling
                    p_techName = "\u00A7fGomu Gomu no Dawn Gatling"; p_cost = 350; p_physical = true;
                } else if (p_selectNumber == 27) { // Dawn Rocket
                    p_techName = "\u00A7bGomu Gomu no Dawn Rocket";  p_cost = 300; p_physical = true;
                } else if (p_selectNumber == 28) { // Dawn Whip
                    p_techName = "\u00A7eGomu Gomu no Dawn Whip";    p_cost = 450; p_physical = true;
                } else if (p_selectNumber == 29) { // Kaminari
                    p_techName = "\u00A7dGomu Gomu no Kaminari";     p_cost = 600; p_physical = true;
                } else if (p_selectNumber == 30) { // Bajrang Gun
                    p_techName = "\u00A7f\u00A7lGomu Gomu no Bajrang Gun"; p_cost = 900; p_physical = true;
                }
            }

            // Slot 1: basic attack.
            if (p_selectNumber >= 1 && p_selectNumber <= 1) {
                p_techName = Component.m_237115_("minepiece.technique.attack" + Math.round(p_selectNumber + 1)).getString();
                p_physical = true;
                p_cost     = 0;
            }

            if (!"-----".equals(p_techName)) {
                // A false result ends the loop, and the current name and cost go to
                // TechniqueDecideProcedure. A true result drops the slot and scanning continues.
                boolean changed = ChangeTechniqueTestProcedure.execute(world, entity, p_devilFruit, p_cost, p_selectNumber, (double) p_skill1);
                if (!changed) break;
                p_techName = "-----";
            }

            if (advance) {
                p_selectNumber = p_selectNumber + (entity.m_6047_() ? -1 : 1);
                // Stepping into the empty slots 3–20 jumps over the gap: 2 going forward becomes
                // 21, and 21 while crouching becomes 2. Past either end, the range wraps between 0
                // and 30.
                if (p_selectNumber < 0) p_selectNumber = 30;
                else if (p_selectNumber > 30) p_selectNumber = 0;
                else if (p_selectNumber > 2 && p_selectNumber < 21) p_selectNumber = entity.m_6047_() ? 2 : 21;
            }
        }

        // If the passes run out without a kept slot, the name sent is "-----".
        TechniqueDecideProcedure.execute(entity, p_passive, p_physical, p_cost, p_selectNumber, p_techName);
    }
}
