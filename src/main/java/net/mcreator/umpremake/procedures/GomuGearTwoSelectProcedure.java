/*
 * Works out which Nika technique slot to select and what its name and AP value are, then passes
 * the result to TechniqueDecideProcedure. Starting from the requested slot, each step sets a name
 * for slots 1, 21, 22, 23 and 24 and runs ChangeTechniqueTestProcedure on it. A false result keeps
 * that slot. A true result moves one slot forward, or backward while sneaking, and skips the empty
 * range 3 to 20. The Gear effect amplifier, read once before the loop, picks the tier of each key
 * and its AP.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class GomuGearTwoSelectProcedure {
    public static void execute(LevelAccessor world, Entity entity, ItemStack p_devilFruit, double p_selectNum, double p_skill) {
        // Short form that always steps through slots (advance = true).
        execute(world, entity, p_devilFruit, p_selectNum, p_skill, true);
    }

    /**
     * @param advance true = step through the skills until one passes the technique test.
     *                false = decide ONLY at p_selectNum.
     */
    public static void execute(LevelAccessor world, Entity entity, ItemStack p_devilFruit, double p_selectNum, double p_skill, boolean advance) {
        if (entity == null)
            return;
        boolean p_passive = false;
        boolean p_physical = false;
        double p_ap = 0;
        net.mcreator.minepiece.procedures.GetSwordNumProcedure.execute(entity);
        double p_selectNumber = p_selectNum;
        double p_skill1 = p_skill;
        net.mcreator.minepiece.procedures.LogicRifleProcedure.execute(world, entity, true);
        String p_name = "-----";
        // Advance up to 15 skills until one passes the technique test.
        // Gear amplifier: 1 → _gear2 keys, 2 → _gear3 keys, otherwise the base keys.
        int gear2 = gearAmp(entity);
        // Slot 23 only gets a name when the amplifier is 1 and the entity is a ServerPlayer
        // holding the advancement; otherwise it stays "-----" and is never tested.
        boolean redHawkReady = gear2 == 1 && entity instanceof ServerPlayer sp
                && net.mcreator.umpremake.advancement.AwakeningProgression.hasAdvancement(sp, "minepiece:grade_1500_m");
        // At most 15 slots are examined; with advance false the condition allows only the first
        // pass.
        for (int _i = 0; _i < 15 && (advance || _i == 0); _i++) {
        p_passive = false;
        p_physical = false;
        p_name = "-----";
        if (p_devilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get()) {
            if (p_selectNumber == 21) {
                p_name = net.minecraft.network.chat.Component.m_237115_("minepiece.technique.gomu_pistol" + gearSuffix(gear2)).getString();
                // AP example: amplifier 2 gives 400, 1 gives 150, and anything else, including -1
                // when there is no Gear effect, gives 100.
                p_ap = gear2 == 2 ? 400 : (gear2 == 1 ? 150 : 100);
                p_physical = true;
            } else if (p_selectNumber == 22) {
                // Rocket only has a Gear 2 key, so amplifier 2 falls back to the base key and 150
                // AP.
                p_name = net.minecraft.network.chat.Component.m_237115_("minepiece.technique.gomu_rocket" + (gear2 == 1 ? "_gear2" : "")).getString();
                p_ap = gear2 == 1 ? 200 : 150;
                p_physical = true;
            } else if (p_selectNumber == 23 && redHawkReady) {
                p_name = "\u00A7cGomu Gomu no Red Hawk";
                p_ap = 450;
                p_physical = true;
            } else if (p_selectNumber == 24) {
                p_name = net.minecraft.network.chat.Component.m_237115_("minepiece.technique.gomu_gatling" + gearSuffix(gear2)).getString();
                p_ap = gear2 == 2 ? 600 : (gear2 == 1 ? 400 : 300);
                p_physical = true;
            }
        }
        // True only for slot 1, which is named "attack2" because round(1 + 1) is 2, with 0 AP.
        if (p_selectNumber >= 1 && p_selectNumber <= 1) {
            p_name = net.minecraft.network.chat.Component.m_237115_("minepiece.technique.attack" + Math.round(p_selectNumber + 1)).getString();
            p_physical = true;
            p_ap = 0;
        }
        // Only named slots reach the test; a false result breaks out and keeps this slot, while a
        // true result clears the name so the walk goes on.
        if (!"-----".equals(p_name)) {
            if (!net.mcreator.minepiece.procedures.ChangeTechniqueTestProcedure.execute(world, entity, p_devilFruit, p_ap, p_selectNumber, p_skill1))
                break;
            p_name = "-----"; // skip: walk to the next skill and re-test
        }
        if (!advance)
            break;
        // Sneaking steps down, otherwise up; below 0 wraps to 30, above 30 wraps to 0, and 3 to 20
        // jumps to 2 or 21. Example: 2 going up becomes 3, then 21.
        p_selectNumber += entity.m_6047_() ? (-1) : (1);
        if (p_selectNumber < 0)
            p_selectNumber = 30;
        else if (p_selectNumber > 30)
            p_selectNumber = 0;
        else if (p_selectNumber > 2 && p_selectNumber < 21)
            p_selectNumber = entity.m_6047_() ? 2 : 21;
        }
        // If all 15 steps run without a break, the name is "-----" and the slot is the one after
        // the last tested.
        net.mcreator.minepiece.procedures.TechniqueDecideProcedure.execute(entity, p_passive, p_physical, p_ap, p_selectNumber, p_name);
    }

    /** Tier suffix for technique keys: amplifier 1→"_gear2", 2→"_gear3", otherwise "". */
    private static String gearSuffix(int amp) {
        // Example: 1 becomes "_gear2" and 2 becomes "_gear3"; 0 or -1 adds nothing.
        return amp >= 1 && amp <= 2 ? "_gear" + (amp + 1) : "";
    }

    /**
     * Returns -1 when the entity is not living, has no Gear effect, or the lookup throws.
     */
    private static int gearAmp(Entity entity) {
        try {
            if (!(entity instanceof LivingEntity le)) return -1;
            MobEffectInstance mei = le.m_21124_((MobEffect) MinepieceModMobEffects.GEAR.get());
            return mei == null ? -1 : mei.m_19564_();
        } catch (Exception ignored) {
            return -1;
        }
    }
}
