package net.mcreator.umpremake.fruitfx;

import static net.mcreator.umpremake.fruitfx.FruitFx.*;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * Per-technique effect profiles: which body parts glow and for how many
 * ticks, keyed by element and skill id. Techniques not listed use a
 * default window of 30 ticks.
 */
public final class FruitFxProfiles {

    private FruitFxProfiles() {
    }

    /** Glow profile of one technique. */
    private static final class Move {
        /** Body-part bitmask lit by this technique. */
        final int limbs;
        /** Effect window length (ticks). */
        final int ticks;

        Move(int limbs, int ticks) {
            this.limbs = limbs;
            this.ticks = ticks;
        }
    }

    /** element*100+skill -> profile. */
    private static final Map<Integer, Move> MOVES = new HashMap<>();

    private static void put(int el, int sk, int limbs, int ticks) {
        // The key assumes skill ids below 100; a larger skill would collide with the next element,
        // e.g. element 1, skill 122 gives 222, the same key as element 2, skill 22.
        MOVES.put(el * 100 + sk, new Move(limbs, ticks));
    }

    static {
        /* fire */
        put(1, 22, R_ARM, 24);
        put(1, 23, ARMS, 30);
        put(1, 24, ARMS, 36);
        put(1, 25, ARMS, 40);
        put(1, 28, ARMS, 40);
        put(1, 29, ARMS, 60);
        /* ice */
        put(2, 21, ARMS, 36);
        put(2, 22, R_ARM, 30);
        put(2, 23, ARMS, 30);
        put(2, 24, ARMS, 30);
        put(2, 25, ARMS, 50);
        /* wood */
        put(3, 21, ARMS, 36);
        put(3, 22, ARMS, 40);
        put(3, 23, ALL, 40);
        put(3, 24, ARMS, 40);
        /* smoke */
        put(4, 21, R_ARM, 24);
        put(4, 23, ARMS, 36);
        put(4, 25, ARMS, 36);
        put(4, 30, ALL, 60);
        /* lightning */
        put(5, 21, ARMS, 36);
        put(5, 22, ARMS, 30);
        put(5, 23, ARMS, 30);
        put(5, 25, ARMS, 40);
        put(5, 27, ARMS, 36);
        put(5, 29, ARMS, 60);
        /* light */
        put(6, 21, R_ARM, 24);
        put(6, 22, R_ARM, 24);
        put(6, 23, R_LEG, 24);
        put(6, 24, ARMS, 30);
        put(6, 27, LEGS, 40);
        put(6, 29, ARMS, 40);
        put(6, 30, R_ARM, 40);
        /* magma */
        put(7, 21, R_ARM, 24);
        put(7, 22, R_ARM, 30);
        put(7, 24, ARMS, 40);
        put(7, 25, ARMS, 40);
        /* sand */
        put(8, 21, R_ARM, 30);
        put(8, 22, ARMS, 30);
        put(8, 23, ARMS, 36);
        put(8, 24, R_ARM, 30);
        put(8, 29, ARMS, 50);
        /* darkness */
        put(9, 21, R_ARM, 30);
        put(9, 22, ARMS, 40);
        put(9, 27, R_ARM, 30);
        put(9, 28, ARMS, 50);
    }

    /** Devil fruit item -> element id. NONE if empty or not a supported fruit. */
    public static int elementOf(ItemStack s) {
        if (s == null || s.m_41619_()) return NONE;
        Item i = s.m_41720_();
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA, i)) return FIRE;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE, i)) return ICE;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_MORI_MORI, i)) return WOOD;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_MOKU_MOKU, i)) return SMOKE;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO, i)) return LIGHTNING;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_PIKA_PIKA, i)) return LIGHT;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_MAGU_MAGU, i)) return MAGMA;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_SUNA_SUNA, i)) return SAND;
        if (same(MinepieceModItems.ITEM_DEVIL_FRUIT_YAMI_YAMI, i)) return DARK;
        return NONE;
    }

    private static boolean same(RegistryObject<Item> ro, Item item) {
        // Compares by identity; an absent registry entry never matches, so that fruit maps to
        // NONE.
        return ro != null && ro.isPresent() && ro.get() == item;
    }

    /** The body-part mask of (element, skill). Unlisted skills give 0 for
     *  players and ARMS for other entities; the animation pairs (-19,1)
     *  and (-6,>=2) always read LEGS. */
    public static int limbs(int el, int skill, boolean player, double anim1, double anim2) {
        // Checked before the profile lookup but applied last, so the leg pose overrides both
        // listed profiles and the ARMS default for non-players.
        boolean legsPose = anim1 == -19.0 && anim2 == 1.0 || anim1 == -6.0 && anim2 >= 2.0;
        Move m = MOVES.get(el * 100 + skill);
        int limbs;
        if (m != null) {
            limbs = m.limbs;
        } else {
            // Players with an unlisted skill get no glow at all, and the leg-pose override is
            // skipped for them too.
            if (player) return 0;
            limbs = ARMS;
        }
        if (legsPose) limbs = LEGS;
        return limbs;
    }

    /** The effect window length of (element, skill), 30 if unlisted. */
    public static int ticks(int el, int skill) {
        Move m = MOVES.get(el * 100 + skill);
        // Matches the 30-tick default named in the class comment.
        return m != null ? m.ticks : 30;
    }
}
