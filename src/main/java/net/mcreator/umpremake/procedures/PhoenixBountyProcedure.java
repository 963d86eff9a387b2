package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class PhoenixBountyProcedure {

    // NBT keys for Phoenix bounty scaling
    private static final String KEY_SCALE = "phoenixBountyScale";
    private static final String KEY_HEAL_TICKS = "phoenixHealTicks";

    // Cap on Phoenix bounty scaling (x4.0 max)
    private static final double MAX_SCALE = 4.0;

    private PhoenixBountyProcedure() {}

    /**
     * Compute the current Phoenix bounty scale from a player's bounty.
     * 500,000,000 bounty == x2.0, capped at x4.0.
     * Returns 1.0 (no-op) when no bounty is set.
     */
    public static double computeBountyScale(Entity entity) {
        if (entity == null) return 1.0;
        try {
            // A missing capability falls back to fresh default variables, and any exception gives
            // 1.0, so callers always get a usable multiplier.
            MinepieceModVariables.PlayerVariables playerVars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new MinepieceModVariables.PlayerVariables());
            double bounty = playerVars.PlayerBounty;
            // Zero or negative bounties give no scaling rather than a value below 1.
            if (bounty <= 0.0) return 1.0;
            // 1 + bounty/5e8, so 500,000,000 -> 2.0; capped at MAX_SCALE
            return Math.min(MAX_SCALE, 1.0 + (bounty / 500_000_000.0));
        } catch (Exception e) {
            return 1.0;
        }
    }

    /** Read the player's current bounty amount. */
    public static double readBounty(Entity entity) {
        if (entity == null) return 0.0;
        try {
            MinepieceModVariables.PlayerVariables playerVars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new MinepieceModVariables.PlayerVariables());
            return playerVars.PlayerBounty;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /** True for Phoenix skills that scale with bounty. */
    public static boolean isPhoenixSkill(double skill) {
        // Skill ids arrive as doubles and are rounded, so 21.0000001 still matches 21; ids 24 and
        // 27 are left out and do not scale.
        int s = (int) Math.round(skill);
        return s == 21 || s == 22 || s == 23 || s == 25 || s == 26 || s == 28 || s == 29;
    }

    /** Check if the player is using the Tori Tori no Mi: Phoenix Model. */
    public static boolean isPhoenixUser(Entity entity) {
        if (entity == null) return false;
        try {
            ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(entity);
            return fruit != null
                    && !fruit.m_41619_()
                    && fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get();
        } catch (Exception e) {
            return false;
        }
    }

    /** Stored bounty scale (1.0 for a null entity). */
    public static double getScale(Entity entity) {
        // If the key has never been written, this reads 0.0, not 1.0; only a null entity gets 1.0
        // here.
        return entity != null ? entity.getPersistentData().m_128459_(KEY_SCALE) : 1.0;
    }

    /** Persist the bounty scale on the entity's NBT. */
    public static void setScale(Entity entity, double scale) {
        if (entity != null) entity.getPersistentData().m_128347_(KEY_SCALE, scale);
    }

    /** Stored heal ticks remaining. */
    public static int getHealTicks(Entity entity) {
        // The value is stored as a double and truncated when read back, so 0 is returned for an
        // absent key.
        return entity != null ? (int) entity.getPersistentData().m_128459_(KEY_HEAL_TICKS) : 0;
    }

    public static void setHealTicks(Entity entity, int ticks) {
        // Ticks are stored as a double to match how getHealTicks reads them; storing them under a
        // different tag type would make the read come back as 0.
        if (entity != null) entity.getPersistentData().m_128347_(KEY_HEAL_TICKS, ticks);
    }
}
