/*
 * Sorts a living entity into HOSTILE, ALLY or NEUTRAL from the viewing player's point of view and
 * turns each result into an RGB color integer. classify runs a fixed chain of type checks in which
 * the first match decides. It falls back to a lowercase name test on the entity type, and finally
 * to NEUTRAL.
 */
package net.mcreator.umpremake.obs.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * EntityClassificationUtil — classifies living entities into hostile /
 * ally / neutral relative to the player viewing them, and maps each class
 * to an RGB color.
 */
public class EntityClassificationUtil {

    public enum Classification {
        HOSTILE, ALLY, NEUTRAL
    }

    /**
     * Order matters: Monster is tested first, so any Monster subtype is HOSTILE even if a later
     * check would match. Among players, the viewer itself is NEUTRAL, m_7307_ or a shared non-null
     * m_5647_ makes ALLY, and any other player is HOSTILE. Pets are ALLY only when m_21824_ is
     * true and m_269323_ is the viewer, so a wolf tamed by someone else falls through to the
     * Animal check and is NEUTRAL.
     */
    public static Classification classify(LivingEntity entity, Player viewer) {
        if (entity instanceof Monster) {
            return Classification.HOSTILE;
        }
        if (entity instanceof Player otherPlayer) {
            if (otherPlayer == viewer) return Classification.NEUTRAL;
            if (viewer.m_7307_(otherPlayer)) return Classification.ALLY;
            if (viewer.m_5647_() != null && otherPlayer.m_5647_() == viewer.m_5647_()) {
                return Classification.ALLY;
            }
            return Classification.HOSTILE;
        }
        if (entity instanceof Wolf wolf && wolf.m_21824_() && wolf.m_269323_() == viewer) {
            return Classification.ALLY;
        }
        if (entity instanceof Cat cat && cat.m_21824_() && cat.m_269323_() == viewer) {
            return Classification.ALLY;
        }
        if (entity instanceof Parrot parrot && parrot.m_21824_() && parrot.m_269323_() == viewer) {
            return Classification.ALLY;
        }
        if (entity instanceof Villager) {
            return Classification.NEUTRAL;
        }
        if (entity instanceof Animal) {
            return Classification.NEUTRAL;
        }
        if (isMinePieceHostile(entity)) {
            return Classification.HOSTILE;
        }
        return Classification.NEUTRAL;
    }

    private static boolean isMinePieceHostile(LivingEntity entity) {
        // Matches substrings of the lowercased m_147048_ string, so any type id containing one of
        // these words counts; for example, an id like "x_pirate_y" matches "pirate". This is
        // reached only for entities that are not a Monster, Player, Villager or Animal.
        String entityName = entity.m_6095_().m_147048_().toLowerCase();
        return entityName.contains("pirate")
            || entityName.contains("bandit")
            || entityName.contains("marine")
            || entityName.contains("seraphim")
            || entityName.contains("pacifista")
            || entityName.contains("cp9")
            || entityName.contains("cp0")
            || entityName.contains("assassin");
    }

    /**
     * Returns 0xRRGGBB values with no alpha byte: red for HOSTILE, green for ALLY and yellow for
     * NEUTRAL.
     */
    public static int getTeamColor(Classification classification) {
        switch (classification) {
            case HOSTILE: return 0xFF0000;
            case ALLY:    return 0x00FF00;
            case NEUTRAL: return 0xFFFF00;
            default:      throw new IncompatibleClassChangeError();
        }
    }
}
