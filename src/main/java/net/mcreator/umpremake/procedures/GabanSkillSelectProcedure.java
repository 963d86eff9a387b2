/*
 * Moves the player's Gaban technique selection to the next usable slot and hands the result to
 * TechniqueDecideProcedure. The stored PlayerSelectNumber is stepped once, backwards when
 * crouching and forwards otherwise, unless changes are locked. It is then scanned slot by slot in
 * the same direction until a slot yields a name. Slots 6, 7 and 10 need a grade advancement,
 * checked through hasAdvancement. The chosen number is written back to the player variables and
 * synced before the decision is passed on.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Technique selector for Gaban.
 * <p>
 * Technique slots:
 * <pre>
 *   1      = Basic Attack
 *   2–4    = (empty)
 *   5      = Mantis Plum           (250)
 *   6      = Kamudo                (grade_100_m / 350)
 *   7      = Kamudo: Grim Throng   (grade_300_m / 600)
 *   8–9    = (empty)
 *   10     = Yasotakeru            (grade_500_m / 500)
 * </pre>
 * <p>
 * Every slot is passed on to TechniqueDecideProcedure.
 */
public class GabanSkillSelectProcedure {

    /** Technique slot constants. */
    public static final int BASIC_ATTACK   = 1;
    public static final int MANTIS_PLUM       = 5;
    public static final int KAMUDO            = 6;
    public static final int GRIM_THRONG       = 7;
    public static final int YASOTAKERU        = 10;

    /**
     * Upper end of the slot range and the number of scan passes. Stepping past 20 wraps to 0, and
     * below 0 wraps to 20.
     */
    private static final int LAP = 20;

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;

        // Gamerule gate: when gaban is disabled, skip the technique selector.
        if (!GameRuleHelper.isGabanEnabled(world)) return;

        MinepieceModVariables.PlayerVariables playerVars =
                entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                      .orElse(new MinepieceModVariables.PlayerVariables());

        double p_selectNumber = playerVars.PlayerSelectNumber;

        // Step one slot unless technique changes are locked
        if (!playerVars.noChangeTechnique) {
            // This first step is not wrapped. From 0 while crouching, the scan starts at -1, finds
            // nothing, steps to -2 and wraps to 20.
            p_selectNumber = entity.m_6047_() ? p_selectNumber - 1 : p_selectNumber + 1;
        }

        double p_cost        = 0;
        String p_techName    = "-----";
        boolean p_passive    = false;
        boolean p_physical   = false;

        // Each pass resets the outputs, tries the current slot and stops at the first slot that
        // produces a name. After 20 fruitless passes, the last number is kept with "-----" as the
        // name.
        for (int i = 0; i < LAP; i++) {
            p_passive  = false;
            p_physical = false;
            p_cost     = 0;
            p_techName = "-----";

            switch ((int) p_selectNumber) {
                // ── Empty slots (2–4, 8–9) are skipped by the scan ──────────────

                // ── Slot 5: Mantis Plum ────────────────────────────────────────
                case MANTIS_PLUM -> {
                    p_techName = Component.m_237115_("umpremake.technique.gaban_mantis_plum").getString();
                    p_cost     = 250;
                }

                // ── Slot 6: Kamudo ─────────────────────────────────────────────
                case KAMUDO -> {
                    // Inside an arrow case block, break leaves only the switch. A missing grade
                    // therefore leaves the name as "-----", and the scan moves on to the next
                    // slot.
                    if (!hasAdvancement(entity, "grade_100_m")) break;
                    p_techName = Component.m_237115_("umpremake.technique.gaban_kamudo").getString();
                    p_cost     = 350;
                }

                // ── Slot 7: Kamudo: Grim Throng ────────────────────────────────
                case GRIM_THRONG -> {
                    if (!hasAdvancement(entity, "grade_300_m")) break;
                    p_techName = Component.m_237115_("umpremake.technique.gaban_grim_throng").getString();
                    p_cost     = 600;
                }

                // ── Slot 10: Yasotakeru ────────────────────────────────────────
                case YASOTAKERU -> {
                    if (!hasAdvancement(entity, "grade_500_m")) break;
                    p_techName = Component.m_237115_("umpremake.technique.gaban_yasotakeru").getString();
                    p_cost     = 500;
                }

                // ── Slot 1: Basic Attack ─────────────────────────────────────────
                case BASIC_ATTACK -> { /* name and cost are set below */ }

                // ── Empty slots — scan continues ─────────────────────────────────
                default -> { }
            }

            // Name + cost for Basic Attack (slot 1)
            if (p_techName.equals("-----") && p_selectNumber >= BASIC_ATTACK && p_selectNumber <= BASIC_ATTACK) {
                // Only slot 1 passes the range test, so the key becomes
                // "minepiece.technique.attack2" because round(1 + 1) = 2.
                p_techName = Component.m_237115_("minepiece.technique.attack" + Math.round(p_selectNumber + 1)).getString();
                p_physical = true;
                p_cost     = 0;
            }

            if (!p_techName.equals("-----")) break;

            p_selectNumber = entity.m_6047_() ? p_selectNumber - 1 : p_selectNumber + 1;
            // Example walking forward from 7 without grade_300_m: the scan goes 8, 9, then 10.
            // Without grade_500_m it continues through 11…20, wraps to 0 and stops at 1.
            if (p_selectNumber < 0)  p_selectNumber = LAP;
            else if (p_selectNumber > LAP) p_selectNumber = 0;
        }

        playerVars.PlayerSelectNumber = p_selectNumber;
        playerVars.syncPlayerVariables(entity);

        // Every result is reported as physical whatever the slot, and p_passive is never set true
        // in this method.
        p_physical = true;
        TechniqueDecideProcedure.execute(entity, p_passive, p_physical, p_cost, p_selectNumber, p_techName);
    }

    private static String translatable(String key) {
        return Component.m_237115_(key).getString();
    }

    private static boolean hasAdvancement(Entity entity, String gradeId) {
        // Players in creative mode skip the grade check.
        if (entity instanceof Player player && player.m_150110_().f_35937_) return true;
        if (entity instanceof ServerPlayer serverPlayer) {
            Advancement adv = serverPlayer.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("minepiece", gradeId));
            // The grade is looked up as an advancement under the minepiece namespace; an unknown
            // id counts as not earned.
            return adv != null && serverPlayer.m_8960_().m_135996_(adv).m_8193_();
        }
        return true; // not a server player: allow
    }
}
