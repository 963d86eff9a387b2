package net.mcreator.umpremake.obs.client.shader;

import net.mcreator.umpremake.obs.network.ObservationAdvancementSyncPacket;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side shader unlock service.
 *
 *   - Reads from ObservationAdvancementSyncPacket.ClientCache.
 *   - Tier mapping: BASIC=tier1, INTERMEDIATE=tier3, EXPERT=tier5.
 */
@OnlyIn(Dist.CLIENT)
public final class ShaderUnlocks {

    private ShaderUnlocks() {}

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static ObservationAdvancementSyncPacket.ClientCache cache() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) {
            // The cache is looked up by the local player's UUID, so unlocks follow whichever
            // player is currently loaded.
            return ObservationAdvancementSyncPacket.getClientCache(mc.f_91074_.m_20148_());
        }
        // With no client or player yet, a fresh cache is used, so every tier query answers with
        // that cache's default fields.
        return new ObservationAdvancementSyncPacket.ClientCache();
    }

    // ── Tier queries ──────────────────────────────────────────────────────────

    /** Tier 1 — basic shader. */
    public static boolean hasBasic() { return cache().tier1; }

    /** Tier 3 — intermediate shader. */
    public static boolean hasIntermediate() { return cache().tier3; }

    /** Tier 5 — expert shader. */
    public static boolean hasExpert() { return cache().tier5; }

    // ── ShaderType mapping ────────────────────────────────────────────────────

    public static boolean isUnlocked(ObservationShaderManager.ShaderType type) {
        return switch (type) {
            case VISION_BASIC        -> hasBasic();
            case VISION_INTERMEDIATE -> hasIntermediate();
            case VISION_EXPERT       -> hasExpert();
            // Non-vision effects are never gated, so FUTURE_SIGHT and DODGE_SUCCESS always count
            // as unlocked.
            default                  -> true;
        };
    }

    /**
     * Returns the highest-tier vision ShaderType the player has unlocked,
     * or null if they have none yet.
     */
    public static ObservationShaderManager.ShaderType highestUnlocked() {
        // Checked from highest down, so a player holding tier 5 gets VISION_EXPERT even if the
        // lower tier flags are false.
        if (hasExpert())        return ObservationShaderManager.ShaderType.VISION_EXPERT;
        if (hasIntermediate())  return ObservationShaderManager.ShaderType.VISION_INTERMEDIATE;
        if (hasBasic())         return ObservationShaderManager.ShaderType.VISION_BASIC;
        return null;
    }
}
