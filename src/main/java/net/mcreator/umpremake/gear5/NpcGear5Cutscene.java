package net.mcreator.umpremake.gear5;

import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Shared constants and title hooks for NPC Luffy's Gear 5 cutscene.
 */
public final class NpcGear5Cutscene {

    /** Cutscene length in ticks. */
    public static final int DURATION = 370;
    /** Players within this distance take part in the cutscene. */
    public static final double VIEW_RADIUS = 64.0;

    /**
     * Holds only constants and static hooks; no instances.
     */
    private NpcGear5Cutscene() {
    }

    /** Switch for vanilla titles; off. */
    private static final boolean VANILLA_TITLES = false;

    /** "GEAR 5" title hook; titles are off, so only the game rule is checked. */
    public static void titleGear5(ServerLevel sl, Vec3 center) {
        // The early return is the whole body, since vanilla titles are switched off by
        // VANILLA_TITLES.
        if (!GameRuleHelper.isLuffyGear5CutsceneEnabled(sl)) return;
    }

    /** "NIKA" title hook; titles are off, so only the game rule is checked. */
    public static void titleNika(ServerLevel sl, Vec3 center) {
        if (!GameRuleHelper.isLuffyGear5CutsceneEnabled(sl)) return;
    }
}
