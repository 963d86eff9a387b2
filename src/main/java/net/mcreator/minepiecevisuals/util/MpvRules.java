/*
 * Turns values read from MpvConfig into the on/off switches, counts and size multipliers that
 * effect code asks for, reading the config again on every call and clamping each result to a fixed
 * range. The switches are chained: each family's enable check requires globalOn, and each mode
 * check requires its family switch, so the global switch turns the whole chain off. Size getters
 * multiply the global scale by a family scale, and for conqueror and Garp also by the holder's
 * Haki scale, then clamp the product. The entity gates sort living entities into characters and
 * props by matching lower-cased class names, registry paths and display names against word lists,
 * and the palette choice uses the same matching.
 */
package net.mcreator.minepiecevisuals.util;

import java.util.Locale;
import java.util.UUID;

import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Visual rules read from {@link MpvConfig}: on/off switches, scales and tuning values,
 * each clamped to its allowed range.
 */
public final class MpvRules {

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private MpvRules() {
    }

    // ==================== GLOBAL ====================
    public static boolean globalOn() {
        // Master switch read by conquerorOn, vfxOn, guraOn, pikaOn, rumbleOn, opeOn and garpOn, so
        // false here turns each of those off; wifiHideParticles and animeVertical do not read it.
        return MpvConfig.bool(MpvConfig.G_ENABLE, true);
    }

    public static float globalScale() {
        // Clamped to 0.25..2.5, so a config value of 3.0 yields 2.5 and 0.1 yields 0.25; this
        // factor feeds every family scale below.
        return clamp((float) MpvConfig.num(MpvConfig.G_SCALE, 1.0), 0.25f, 2.5f);
    }

    /** Density gate. Returns true with probability {@code density} (1 = always). */
    public static boolean densityPass(ServerLevel level) {
        // Any exception while reading the config or drawing the random value returns true, so an
        // error never suppresses effects.
        try {
            double d = MpvConfig.num(MpvConfig.G_DENSITY, 1.0);
            // Values at or above 1 pass and values at or below 0 fail without a random draw; for d
            // = 0.3 the call passes only when the level's random draw is below 0.3.
            if (d >= 1.0)
                return true;
            if (d <= 0.0)
                return false;
            return level.f_46441_.m_188501_() < d;
        } catch (Exception ignored) {
            return true;
        }
    }

    // ==================== CONQUEROR ====================

    public static boolean conquerorOn() {
        // The && short-circuits, so the conqueror key is not read at all while the global switch
        // is off.
        return globalOn() && MpvConfig.bool(MpvConfig.C_ENABLE, true);
    }

    /** Whether the given conqueror mode is enabled. */
    public static boolean conquerorModeOn(int mode) {
        // Checked first, so every mode, the Wifi modes included, is false while the conqueror
        // family is off.
        if (!conquerorOn())
            return false;
        // Mode 3 has no case and reaches default, as does any number outside 1, 2 and 4..13, so
        // those return false.
        switch (mode) {
            case 1:
                return MpvConfig.bool(MpvConfig.C_HAKI, true);
            case 2:
                return MpvConfig.bool(MpvConfig.C_RING, true);
            case 4:
                return MpvConfig.bool(MpvConfig.C_PILLAR, true);
            case 5:
                return MpvConfig.bool(MpvConfig.C_COAT, true);
            case 6:
                return MpvConfig.bool(MpvConfig.C_FORK, true);
            case 7:
                return MpvConfig.bool(MpvConfig.C_SHOCK, true);
            case 8:
                return MpvConfig.bool(MpvConfig.C_BEAM, true);
            case 9:
                return MpvConfig.bool(MpvConfig.C_AURA, true);
            case 10:
                return MpvConfig.bool(MpvConfig.C_ANIME_STYLE, true); // Anime Style on/off
            case 11: // Zoro Wifi modes: all gated by the single Wifi switch.
            case 12:
            case 13:
                // wifiOn checks conquerorOn again, which is already true at this point, and then
                // reads the Wifi key.
                return wifiOn();
            default:
                return false;
        }
    }

    /** Convenience alias for {@link #conquerorModeOn(int)}. */
    public static boolean conquerorRender(int mode) {
        // Returns exactly what conquerorModeOn returns for every mode.
        return conquerorModeOn(mode);
    }

    // -- Anime Style tuning -----------------------------------------------------------
    public static boolean animeStyleOn() {
        // Reads the same key as conquerorModeOn(10), so the two give the same answer.
        return conquerorOn() && MpvConfig.bool(MpvConfig.C_ANIME_STYLE, true);
    }

    public static int animeBolts() {
        // Bolt count clamped to 4..32: a config value of 0 becomes 4 and 50 becomes 32.
        return clampI(MpvConfig.numI(MpvConfig.C_ANIME_BOLTS, 16), 4, 32);
    }

    public static float animeWidth() {
        // Width multiplier clamped to 0.5..2.0.
        return clamp((float) MpvConfig.num(MpvConfig.C_ANIME_WIDTH, 1.0), 0.5f, 2.0f);
    }

    public static float animeRadius() {
        // Radius multiplier, same 0.5..2.0 range as the width.
        return clamp((float) MpvConfig.num(MpvConfig.C_ANIME_RADIUS, 1.0), 0.5f, 2.0f);
    }

    public static int animeRings() {
        // Ring count 0..5; zero is allowed.
        return clampI(MpvConfig.numI(MpvConfig.C_ANIME_RINGS, 3), 0, 5);
    }

    public static int animeVariant() {
        // Variant index 0..5; values outside snap to the nearest end, so -1 gives 0 and 9 gives 5,
        // not the default 0.
        return clampI(MpvConfig.numI(MpvConfig.C_ANIME_VARIANT, 0), 0, 5);
    }

    /** Anime Style grow value, clamped to 0..40. */
    public static int animeGrow() {
        // For example, a config value of 60 becomes 40 and -3 becomes 0.
        return clampI(MpvConfig.numI(MpvConfig.C_ANIME_GROW, 12), 0, 40);
    }

    // -- Zoro Wifi Mode ---------------------------------------------------------------
    /** Master switch for Wifi mode. */
    public static boolean wifiOn() {
        // Needs the conqueror switch, and through it the global switch, plus the Wifi key;
        // conquerorModeOn routes modes 11, 12 and 13 here.
        return conquerorOn() && MpvConfig.bool(MpvConfig.C_WIFI, true);
    }

    /** Whether Wifi mode hides its particles (on by default). */
    public static boolean wifiHideParticles() {
        // Reads only its own key, with no global or conqueror check.
        return MpvConfig.bool(MpvConfig.C_WIFI_HIDE_PARTICLES, true);
    }

    /** Vertical Anime Style layout; off by default. */
    public static boolean animeVertical() {
        // Also reads only its own key, independent of animeStyleOn.
        return MpvConfig.bool(MpvConfig.C_ANIME_VERTICAL, false);
    }

    /** Conqueror size: global scale times the conqueror scale, times the holder's Haki scale
     *  when the holder can be found on the server. */
    public static float conquerorScale(Level level, String holderUuid) {
        // The conqueror scale is clamped to 0.25..2.5 before the multiplication, so with both
        // factors at their maximum s starts at 6.25.
        float s = globalScale() * clamp((float) MpvConfig.num(MpvConfig.C_SCALE, 1.0), 0.25f, 2.5f);
        // The holder lookup runs only on a ServerLevel with a non-empty UUID string; other levels
        // keep the scale without the Haki factor.
        if (level instanceof ServerLevel sl && holderUuid != null && !holderUuid.isEmpty()) {
            // UUID.fromString throws on a malformed string; the catch keeps the scale computed so
            // far.
            try {
                Entity h = sl.m_8791_(UUID.fromString(holderUuid));
                // A result that is not a LivingEntity, including null, leaves s unchanged.
                if (h instanceof LivingEntity le) s *= HakiScale.scaleFor(le);
            } catch (Exception ignored) {
            }
        }
        // Final range 0.1..6.0: 2.5 × 2.5 × 1.2 = 7.5 becomes 6.0, and 0.25 × 0.25 = 0.0625
        // becomes 0.1.
        return clamp(s, 0.1f, 6.0f);
    }

    /**
     * Overload for when the holder entity is already at hand; it skips the UUID lookup.
     */
    public static float conquerorScale(Level level, LivingEntity holder) {
        float s = globalScale() * clamp((float) MpvConfig.num(MpvConfig.C_SCALE, 1.0), 0.25f, 2.5f);
        // Any exception from HakiScale leaves s as the global scale times the conqueror scale.
        try { s *= HakiScale.scaleFor(holder); } catch (Exception ignored) { }
        return clamp(s, 0.1f, 6.0f);
    }

    // ==================== CONQUEROR FX ====================

    /** Whether the conqueror FX-next switch is on. */
    public static boolean fxNext() {
        // Needs the conqueror switch as well as its own key.
        return conquerorOn() && MpvConfig.bool(MpvConfig.C_FX_NEXT, true);
    }

    /** Width multiplier (0.3..2.5). */
    public static float fxWidth() {
        // For example, 0.1 becomes 0.3 and 3.0 becomes 2.5.
        return clamp((float) MpvConfig.num(MpvConfig.C_FX_WIDTH, 1.0), 0.3f, 2.5f);
    }

    /** Glow multiplier (0..2). */
    public static float fxGlow() {
        return clamp((float) MpvConfig.num(MpvConfig.C_FX_GLOW, 1.0), 0.0f, 2.0f);
    }

    /** Ease-out fade curve for progress 0..1, shaped by the fade setting (0.3..2.5). */
    public static float fxFade(float progress) {
        float f = clamp((float) MpvConfig.num(MpvConfig.C_FX_FADE, 1.0), 0.3f, 2.5f);
        // Progress below 0 is treated as 0 and above 1 as 1, so the curve stays inside 0..1.
        float p = clamp(progress, 0, 1);
        // ease-out
        double eo = p * (2.0 - p);
        // p = 0.5 gives eo = 0.5 × 1.5 = 0.75; a fade of 1 returns 0.75 and a fade of 2 returns
        // 0.5625. p = 0 gives 0 and p = 1 gives 1 for any fade.
        return (float) Math.min(1.0, Math.pow(eo, Math.max(0.05f, f)));
    }

    /** Core brightness (0..1.5). */
    public static float fxCore() {
        return clamp((float) MpvConfig.num(MpvConfig.C_FX_CORE, 1.0), 0.0f, 1.5f);
    }

    /** Density multiplier (0..2). */
    public static float fxDensity() {
        return clamp((float) MpvConfig.num(MpvConfig.C_FX_DENSITY, 1.0), 0.0f, 2.0f);
    }

    /** Jaggedness (0.05..0.6). */
    public static float fxJag() {
        // The default 0.22 lies inside the range; 0.9 becomes 0.6.
        return clamp((float) MpvConfig.num(MpvConfig.C_FX_JAG, 0.22), 0.05f, 0.6f);
    }

    // -- Bolt and ring counts ---------------------------------------------------------
    public static int fxBolts() {
        // Bolt count 0..28, default 10; zero is allowed here, unlike animeBolts.
        return clampI(MpvConfig.numI(MpvConfig.C_FX_BOLTS, 10), 0, 28);
    }

    public static int fxRings() {
        // Ring count 0..8, default 3.
        return clampI(MpvConfig.numI(MpvConfig.C_FX_RINGS, 3), 0, 8);
    }

    // ==================== VFX ====================

    public static boolean vfxOn() {
        // VFX family switch behind the global switch.
        return globalOn() && MpvConfig.bool(MpvConfig.VX_ENABLE, true);
    }

    /** Size multiplier; 0 when VFX is off. */
    public static float vfxScale() {
        // Returns 0 right away when VFX is off, so a size multiplied by it is zero.
        if (!vfxOn()) return 0.0f;
        // Unlike the conqueror scale, VX_SCALE is not clamped on its own; only the product is, so
        // global 2 × 5 = 10 becomes 6.
        return clamp(globalScale() * (float) MpvConfig.num(MpvConfig.VX_SCALE, 1.0), 0.1f, 6.0f);
    }

    /** Density multiplier (0..2); 0 when VFX is off. */
    public static float vfxDensity() {
        // Returns 0 right away when VFX is off, before any clamping.
        if (!vfxOn()) return 0.0f;
        return clamp((float) MpvConfig.num(MpvConfig.VX_DENSITY, 1.0), 0.0f, 2.0f);
    }

    public static boolean vfxShakeOn() {
        // Shaking needs VFX on as well as its own key.
        return vfxOn() && MpvConfig.bool(MpvConfig.VX_SHAKE, true);
    }

    /** Shake level (0..1.5); 0 when shaking is off. */
    public static float vfxShakeLevel() {
        if (!vfxShakeOn()) return 0.0f;
        // Returns 0 when shaking is off; otherwise the level is clamped to 0..1.5 with 0.4 passed
        // as the default.
        return clamp((float) MpvConfig.num(MpvConfig.VX_SHAKE_LEVEL, 0.4), 0.0f, 1.5f);
    }

    /** Per-character VFX switches. */
    public static boolean vfxKaido() { return vfxOn() && MpvConfig.bool(MpvConfig.VX_KAIDO, true); }
    /**
     * Each per-character switch is vfxOn and its own key, the same as vfxKaido above.
     */
    public static boolean vfxMihawk() { return vfxOn() && MpvConfig.bool(MpvConfig.VX_MIHAWK, true); }
    public static boolean vfxGarp() { return vfxOn() && MpvConfig.bool(MpvConfig.VX_GARP, true); }
    public static boolean vfxSanji() { return vfxOn() && MpvConfig.bool(MpvConfig.VX_SANJI, true); }
    public static boolean vfxZoro() { return vfxOn() && MpvConfig.bool(MpvConfig.VX_ZORO, true); }

    // ==================== GURA GURA (Whitebeard) ====================

    public static boolean guraOn() {
        // Gura family switch behind the global switch.
        return globalOn() && MpvConfig.bool(MpvConfig.GU_ENABLE, true);
    }

    /** mode: 0 crack,1 orb,2 ring,3 shock,
     *  4 shatter. */
    public static boolean guraModeOn(int mode) {
        // Each mode maps to its own key; any other number, negative ones included, returns false.
        if (!guraOn()) return false;
        if (mode == 0) return MpvConfig.bool(MpvConfig.GU_CRACK, true);
        if (mode == 1) return MpvConfig.bool(MpvConfig.GU_ORB, true);
        if (mode == 2) return MpvConfig.bool(MpvConfig.GU_RING, true);
        if (mode == 3) return MpvConfig.bool(MpvConfig.GU_SHOCK, true);
        if (mode == 4) return MpvConfig.bool(MpvConfig.GU_SHATTER, true);
        return false;
    }

    public static boolean guraRender(int mode) { return guraModeOn(mode); }

    /** Size multiplier for Gura effects. */
    public static float guraScale() {
        // Only the product is clamped; GU_SCALE is not clamped on its own, so global 1 × 8 = 8
        // becomes 6.
        return clamp(globalScale() * (float) MpvConfig.num(MpvConfig.GU_SCALE, 1.0), 0.1f, 6.0f);
    }

    // ==================== PIKA PIKA NO MI (Kizaru) ====================

    public static boolean pikaOn() {
        // Pika family switch behind the global switch.
        return globalOn() && MpvConfig.bool(MpvConfig.PI_ENABLE, true);
    }

    /** mode: 0 beam,1 orb,2 flash,3 ring,
     *  4 sword,5 bullet. */
    public static boolean pikaModeOn(int mode) {
        // Modes 0..5 each read one key; any other number returns false.
        if (!pikaOn()) return false;
        if (mode == 0) return MpvConfig.bool(MpvConfig.PI_BEAM, true);
        if (mode == 1) return MpvConfig.bool(MpvConfig.PI_ORB, true);
        if (mode == 2) return MpvConfig.bool(MpvConfig.PI_FLASH, true);
        if (mode == 3) return MpvConfig.bool(MpvConfig.PI_RING, true);
        if (mode == 4) return MpvConfig.bool(MpvConfig.PI_SWORD, true);
        if (mode == 5) return MpvConfig.bool(MpvConfig.PI_BULLET, true);
        return false;
    }

    public static boolean pikaRender(int mode) { return pikaModeOn(mode); }

    /** Size multiplier for Pika effects. */
    public static float pikaScale() {
        // Same product-then-clamp rule as guraScale, using PI_SCALE.
        return clamp(globalScale() * (float) MpvConfig.num(MpvConfig.PI_SCALE, 1.0), 0.1f, 6.0f);
    }

    // ==================== RUMBLE ====================

    public static boolean rumbleOn() {
        // Rumble family switch behind the global switch.
        return globalOn() && MpvConfig.bool(MpvConfig.RU_ENABLE, true);
    }

    /** mode: 0 bolt,1 orb,2 flash,3 ring,4 storm,5 pillar,6 arc,7 beam,8 orb,
     *  9 storm. */
    public static boolean rumbleModeOn(int mode) {
        // Modes 0..9 each read a key; other numbers return false.
        if (!rumbleOn()) return false;
        if (mode == 0) return MpvConfig.bool(MpvConfig.RU_BOLT, true);
        if (mode == 1) return MpvConfig.bool(MpvConfig.RU_ORB, true);
        if (mode == 2) return MpvConfig.bool(MpvConfig.RU_FLASH, true);
        if (mode == 3) return MpvConfig.bool(MpvConfig.RU_RING, true);
        if (mode == 4) return MpvConfig.bool(MpvConfig.RU_STORM, true);
        if (mode == 5) return MpvConfig.bool(MpvConfig.RU_PILLAR, true);
        if (mode == 6) return MpvConfig.bool(MpvConfig.RU_ARC, true);
        if (mode == 7) return MpvConfig.bool(MpvConfig.RU_BEAM, true);
        // Modes 8 and 9 read the same keys as modes 1 and 4, so each pair turns on and off
        // together.
        if (mode == 8) return MpvConfig.bool(MpvConfig.RU_ORB, true);
        if (mode == 9) return MpvConfig.bool(MpvConfig.RU_STORM, true);
        return false;
    }

    public static boolean rumbleRender(int mode) { return rumbleModeOn(mode); }

    /** Size multiplier for Rumble effects. */
    public static float rumbleScale() {
        // Same product-then-clamp rule, using RU_SCALE.
        return clamp(globalScale() * (float) MpvConfig.num(MpvConfig.RU_SCALE, 1.0), 0.1f, 6.0f);
    }

    // ==================== OPE OPE NO MI (Law) ====================

    public static boolean opeOn() {
        // Ope family switch behind the global switch.
        return globalOn() && MpvConfig.bool(MpvConfig.OPE_ENABLE, true);
    }

    /** mode: 0 dome,1 ring,2 slash,3 link,
     *  4 blade,5 orb,6 pillar; 7 cross,8 volt,9 gamma. */
    public static boolean opeModeOn(int mode) {
        // Modes 0..9 each read their own key; other numbers return false.
        if (!opeOn()) return false;
        if (mode == 0) return MpvConfig.bool(MpvConfig.OPE_DOME, true);
        if (mode == 1) return MpvConfig.bool(MpvConfig.OPE_RING, true);
        if (mode == 2) return MpvConfig.bool(MpvConfig.OPE_SLASH, true);
        if (mode == 3) return MpvConfig.bool(MpvConfig.OPE_LINK, true);
        if (mode == 4) return MpvConfig.bool(MpvConfig.OPE_BLADE, true);
        if (mode == 5) return MpvConfig.bool(MpvConfig.OPE_ORB, true);
        if (mode == 6) return MpvConfig.bool(MpvConfig.OPE_PILLAR, true);
        if (mode == 7) return MpvConfig.bool(MpvConfig.OPE_CROSS, true);
        if (mode == 8) return MpvConfig.bool(MpvConfig.OPE_VOLT, true);
        if (mode == 9) return MpvConfig.bool(MpvConfig.OPE_GAMMA, true);
        return false;
    }

    public static boolean opeRender(int mode) { return opeModeOn(mode); }

    /** Size multiplier for Ope effects. */
    public static float opeScale() {
        // Same product-then-clamp rule, using OPE_SCALE.
        return clamp(globalScale() * (float) MpvConfig.num(MpvConfig.OPE_SCALE, 1.0), 0.1f, 6.0f);
    }

    // ============================ Convenience ============================

    private static float clamp(float v, float lo, float hi) {
        // Takes min first, then max, so lo wins if lo > hi; every range in this class has lo ≤ hi.
        // A NaN input stays NaN through Math.min and Math.max.
        return Math.max(lo, Math.min(hi, v));
    }

    private static int clampI(int v, int lo, int hi) {
        // Integer version with the same min-then-max order.
        return Math.max(lo, Math.min(hi, v));
    }

    // ===========================================================
    // Living-thing / player gate. Fail-OPEN: only a positive "this is a prop/projectile"
    // match excludes; players always pass, and errors count as a character.
    // ===========================================================

    private static final String[] EFFECT_DENY = {"slash", "sweep", "gryphon", "haoshoku", "armament",
            "haki", "crackentity", "laser", "beam", "projectile", "bullet", "arrow", "meteor", "missile",
            "tornado", "bonk", "punch", "fist", "impact", "strike", "dynamite", "dyna", "fireball", "wave", "energy",
            "hollow", "muso", "ball", "bird", "buildingsnake", "treeroot", "rubble", "fragment", "pad", "flameball",
            "iceball", "darkball", "doghead", "dragonhead", "gomuarm", "totmusicaarm", "wolfprojectile"};

    /**
     * Null is false, any Player is true and any other non-Mob is false. For a Mob it builds the
     * lower-cased class simple name and registry path, then rejects the entity on the namespace
     * prefix rule or on any deny-list substring. An exception at any step returns true.
     */
    public static boolean isCharacter(LivingEntity e) {
        try {
            if (e == null) return false;
            if (e instanceof Player) return true;
            if (!(e instanceof Mob)) return false;
            String cls;
            String path = "";
            boolean minepiece = false;
            try {
                // If the class name can't be read, the mob counts as a character.
                cls = e.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            } catch (Exception ex) {
                return true;
            }
            try {
                // If the lookup fails or returns no key, path stays empty and minepiece stays
                // false, so only the class name is matched below.
                ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
                if (key != null) {
                    path = key.m_135815_().toLowerCase(Locale.ROOT);
                    // The namespace is compared exactly, with case.
                    minepiece = key.m_135827_().equals("minepiece");
                }
            } catch (Exception ignored) {
            }
            // MinePiece entities whose class names start with entity*/projectile* are props.
            if (minepiece && (cls.startsWith("entity") || cls.startsWith("projectile")))
                return false;
            // Matching is by substring, so broad words reach inside longer names: a path such as
            // "shockwave_warrior" contains "wave" and is rejected.
            for (String k : EFFECT_DENY)
                if (cls.contains(k) || path.contains(k))
                    return false;
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /** Conqueror target gate: characters only; non-players also need the NPC setting. */
    public static boolean conquerorTargetOk(LivingEntity e) {
        try {
            // Non-characters are rejected before anything else, so props never reach the NPC
            // setting.
            if (!isCharacter(e)) return false;
            // Players pass whatever the NPC setting says.
            if (e instanceof net.minecraft.world.entity.player.Player) return true;
            // Non-player characters pass only when C_NPCS is on.
            return MpvConfig.bool(MpvConfig.C_NPCS, true);
        } catch (Exception ex) {
            // Errors let the target through, matching isCharacter.
            return true;
        }
    }

    // ===========================================================
    // Auto per-character palette (conquerors): 2 Kaido, 3 Zoro. Keyed by TARGET type.
    // Target = Kaido -> Kaido; target = Zoro -> Zoro; target = player -> PLAYER_COLOR
    // (0..5); anything else -> 0.
    // ===========================================================

    public static int conquerorPalette(Level level, LivingEntity e) {
        // The Kaido check runs before the Zoro check, so an entity whose names match both gets 2;
        // either match applies to players and mobs alike.
        try {
            if (isKaido(e)) return 2;   // Kaido's own palette
            if (isZoro(e))  return 3;   // Zoro's palette
            // Any other player falls to the configurable PLAYER_COLOR, so a Kaido
            // player still gets his palette via the Kaido check above.
            if (!(e instanceof net.minecraft.world.entity.player.Player)) return 0;
            // A player colour outside 0..5 becomes 0 rather than the nearest end: 7 and -1 both
            // give 0, while 4 stays 4.
            int p = MpvConfig.numI(MpvConfig.C_PLAYER_COLOR, 0);
            return (p < 0 || p >= 6) ? 0 : p;
        } catch (Exception ex) {
            // Any exception gives the default palette 0.
            return 0;
        }
    }

    public static int conquerorPalette(Level level, String holderUuid) {
        try {
            // Returns 0 without a ServerLevel or without a non-empty UUID string.
            if (!(level instanceof ServerLevel sl) || holderUuid == null || holderUuid.isEmpty()) return 0;
            // A malformed UUID throws here and the catch turns it into 0.
            Entity h = sl.m_8791_(java.util.UUID.fromString(holderUuid));
            if (!(h instanceof LivingEntity le)) return 0;
            // Hands a found living entity to the entity overload, so both overloads pick a palette
            // the same way.
            return conquerorPalette(level, le);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Lower-cased haystack (class simple name, entity path, name) contains any needle. */
    private static boolean nameHas(LivingEntity e, String... keys) {
        // Unlike isCharacter, this also checks the display name, and it returns false on any
        // error.
        try {
            String cls = e.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            String path = "";
            try {
                ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
                if (key != null) path = key.m_135815_().toLowerCase(Locale.ROOT);
            } catch (Exception ignored) {
            }
            String nm = "";
            try {
                // The display name is lower-cased; if reading it fails, nm stays empty and only
                // the class name and path are matched.
                nm = e.m_7755_().getString().toLowerCase(Locale.ROOT);
            } catch (Exception ignored) {
            }
            // The haystacks are lower-cased and the needles are not, so only lower-case needles
            // can match; the first hit returns true.
            for (String k : keys)
                if (cls.contains(k) || path.contains(k) || nm.contains(k)) return true;
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean isKaido(LivingEntity e) {
        return nameHas(e, "kaidou", "kaido");
    }

    private static boolean isZoro(LivingEntity e) {
        return nameHas(e, "zoro");
    }

    // ===========================================================
    // Garp
    // ===========================================================

    public static boolean garpOn() {
        // Garp family switch behind the global switch.
        return globalOn() && MpvConfig.bool(MpvConfig.GA_ENABLE, true);
    }

    /** mode: 0 spiral, 1 burst, 2 crater, 3 ring, 4 knuckle, 5 cone, 6 burst/crater/ring. */
    public static boolean garpModeOn(int mode) {
        // Modes 0..5 each read one key; any other number except 6 returns false.
        if (!garpOn()) return false;
        if (mode == 0) return MpvConfig.bool(MpvConfig.GA_SPIRAL, true);
        if (mode == 1) return MpvConfig.bool(MpvConfig.GA_BURST, true);
        if (mode == 2) return MpvConfig.bool(MpvConfig.GA_CRATER, true);
        if (mode == 3) return MpvConfig.bool(MpvConfig.GA_RING, true);
        if (mode == 4) return MpvConfig.bool(MpvConfig.GA_KNUCKLE, true);
        if (mode == 5) return MpvConfig.bool(MpvConfig.GA_CONE, true);
        // Mode 6 is on if ANY of burst, crater or ring is on.
        if (mode == 6) return MpvConfig.bool(MpvConfig.GA_BURST, true)
                || MpvConfig.bool(MpvConfig.GA_CRATER, true)
                || MpvConfig.bool(MpvConfig.GA_RING, true);
        return false;
    }

    public static boolean garpRender(int mode) { return garpModeOn(mode); }

    /** Garp size: global scale times GA_SCALE, times the holder's Haki scale when the
     *  holder can be found on the server. */
    public static float garpScale(Level level, String holderUuid) {
        // Same structure as conquerorScale(Level, String): GA_SCALE is clamped to 0.25..2.5, the
        // Haki factor applies only when the holder is found on a ServerLevel, and the result is
        // clamped to 0.1..6.0.
        float s = globalScale() * clamp((float) MpvConfig.num(MpvConfig.GA_SCALE, 1.0), 0.25f, 2.5f);
        if (level instanceof ServerLevel sl && holderUuid != null && !holderUuid.isEmpty()) {
            try {
                Entity h = sl.m_8791_(java.util.UUID.fromString(holderUuid));
                if (h instanceof LivingEntity le) s *= HakiScale.scaleFor(le);
            } catch (Exception ignored) {
            }
        }
        return clamp(s, 0.1f, 6.0f);
    }

    /**
     * Overload for an entity already at hand; an exception from HakiScale leaves s as the global
     * scale times the Garp scale.
     */
    public static float garpScale(Level level, LivingEntity holder) {
        float s = globalScale() * clamp((float) MpvConfig.num(MpvConfig.GA_SCALE, 1.0), 0.25f, 2.5f);
        try { s *= HakiScale.scaleFor(holder); } catch (Exception ignored) { }
        return clamp(s, 0.1f, 6.0f);
    }

}
