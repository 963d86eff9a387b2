/*
 * Decides which haki coat one NPC should show and in which palette, and returns both packed into
 * one int where 0 means no coat. compute first rejects coat-exempt effect entities. It then takes
 * the palette from the entity's own tag or the PALETTE default. A forced style tag wins outright;
 * otherwise the choice of Conqueror, the live armament style or a base profile depends on
 * Sovereign and Armament Haki, the configured minimum level and whether the NPC is engaged. The
 * server tick handler calls compute and broadcasts the packed value only when it changes.
 */
package net.mcreator.umpremake.npchaki;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.config.ArmamentHakiNPCConfig;
import net.mcreator.umpremake.events.ArmamentHakiNPCHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public final class NpcHakiProfiles {
    private NpcHakiProfiles() {
    }

    /** NBT key: force a specific haki character on an entity. */
    public static final String TAG_STYLE = "umpremake_haki_style";
    /** NBT key: palette variant 0..5 (0 = default colours). */
    public static final String TAG_COLOR = "umpremake_haki_color";
    public static final boolean CONQUEROR_REQUIRES_ARMAMENT = false;
    public static final boolean REQUIRE_ENGAGED = true;
    public static final int IDLE_OFF_TICKS = 100;

    /** Entity paths that may show the Conqueror coat while under Sovereign Haki. */
    private static final Set<String> CONQUEROR_USERS = new HashSet<>(Arrays.asList(
            "luffy_2_years_later", "luffy_wano_country",
            "gol_d_roger", "shanks", "shanks_four_emperors", "shanks_knightsof_god",
            "kaidou", "charlotte_linlin", "charlotte_linlin_wano_country",
            "monkey_d_garp", "monkey_d_garp_2",
            "silvers_rayleigh", "silvers_rayleigh_old",
            "kouzuki_oden", "yamato",
            "zoro_2_years_later", "zoro_onigashima"));

    /** Base character profile per entity path. */
    private static final Map<String, Integer> BASE = new HashMap<>();
    /** Palette (colour) per entity path. */
    private static final Map<String, Integer> PALETTE = new HashMap<>();
    /** VFX entity paths that must NEVER get a haki coat. */
    private static final Map<String, Boolean> NO_COAT = new HashMap<>();

    static {
        // BASE holds only this entry, so every other path falls back to profile 1 in compute,
        // where any value other than 2 or 3 also becomes 1.
        BASE.put("doflamingo", 2);
        // These palettes apply only when the entity carries no palette tag of its own.
        PALETTE.put("kaidou", 2);
        PALETTE.put("zoro_2_years_later", 3);
        PALETTE.put("zoro_onigashima", 3);

        // Only key presence is checked, so the true values carry no meaning.
        NO_COAT.put("entity_armament_haki", true);
        NO_COAT.put("entity_slash", true);
        NO_COAT.put("projectile_slash", true);
        NO_COAT.put("entity_haoshoku_haki", true);
        NO_COAT.put("entity_haoshoku_haki_2", true);
        NO_COAT.put("entity_impact", true);
        NO_COAT.put("entity_impact_wave", true);
        NO_COAT.put("string_scorching_wave", true);
        NO_COAT.put("wax_wave", true);
        NO_COAT.put("goe_shockwave", true);
        NO_COAT.put("goe_beam", true);
        NO_COAT.put("string_goshikito", true);
        NO_COAT.put("string_cage_segment", true);
    }

    /** Never coat this entity type. */
    public static boolean isCoatExempt(ResourceLocation typeKey) {
        // A null key counts as not exempt; otherwise the key's path string is matched against
        // NO_COAT.
        return typeKey != null && NO_COAT.containsKey(typeKey.m_135815_());
    }

    /** True if the entity's type is a coat-exempt VFX entity. */
    public static boolean isVfx(LivingEntity le) {
        if (le == null) return false;
        // Any failure while resolving the type key is swallowed and reported as not a VFX entity.
        try {
            return isCoatExempt(ForgeRegistries.ENTITY_TYPES.getKey(le.m_6095_()));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolve the packed style for an entity.
     *
     * @return packed {@link NpcHakiStyle} (0 = no coat)
     */
    public static int compute(LivingEntity le, ResourceLocation typeKey) {
        // Exempt types return before the persistent data is read, so effect entities never get a
        // coat, even with a forced style tag.
        if (isCoatExempt(typeKey)) return NpcHakiStyle.NONE;

        CompoundTag pd = le.getPersistentData();
        // Callers must pass a non-null key; the server tick handler filters null keys out before
        // calling.
        String path = typeKey.m_135815_();

        // 3 = int tag type
        int pal = pd.m_128425_(TAG_COLOR, 3)
                ? pd.m_128451_(TAG_COLOR)
                : PALETTE.getOrDefault(path, 0);

        // Optional admin override forces a specific character.
        String forced = pd.m_128461_(TAG_STYLE);
        // Any non-empty override skips all effect, level and engagement checks; text that parse
        // does not recognise yields NONE, which pack turns into 0, so an unknown value hides the
        // coat instead of falling back to the automatic choice.
        if (!forced.isEmpty()) return pack(parse(forced), pal);

        // The holder is checked for null before get, so a missing registration reads as no
        // Sovereign Haki instead of throwing.
        boolean sov = has(le, MinepieceModMobEffects.SOVEREIGN_HAKI == null ? null
                : MinepieceModMobEffects.SOVEREIGN_HAKI.get());
        int level = armamentLevel(le);
        boolean busy = engaged(le);
        // Conqueror only for its users under Sovereign Haki, and only while engaged.
        int style;
        // This branch ignores the armament minimum: kaidou under Sovereign Haki while engaged gets
        // CONQUEROR at any armament level, and with its palette 2 packs to 4 | (2 << 4) = 36.
        if (sov && CONQUEROR_USERS.contains(path) && busy) {
            style = NpcHakiStyle.CONQUEROR;
        } else if (level < ArmamentHakiNPCConfig.getMinArmamentLevel()) {
            style = NpcHakiStyle.NONE;
        } else {
            // A non-NONE live style takes priority and is shown even when the NPC is not engaged.
            int live = ArmamentHakiNPCHandler.liveStyle(le);
            if (live != NpcHakiStyle.NONE) {
                style = live;
            } else if (!engaged(le)) {
                style = NpcHakiStyle.NONE;
            } else {
                // With no live style, an engaged NPC gets its BASE profile: 2 (FULLBODY) for
                // doflamingo, 1 (NORMAL) for every other path.
                int profile = BASE.getOrDefault(path, 1);
                style = (profile == 2 || profile == 3) ? profile : 1;
            }
        }
        return pack(style, pal);
    }

    private static boolean engaged(LivingEntity le) {
        return ArmamentHakiNPCHandler.isEngaged(le);
    }

    /** Armament level: attribute value, or the effect amplifier plus the config offset if higher. */
    private static int armamentLevel(LivingEntity le) {
        // Each source is guarded separately, so a failure reading the attribute still lets the
        // effect count, and the reverse.
        int level = 0;
        try {
            if (MinepieceModAttributes.ARMAMENT_HAKI_LEVEL != null) {
                Attribute holder = MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get();
                if (holder != null && le.m_21204_().m_22171_(holder)) {
                    // The attribute value is truncated toward zero, so 2.9 counts as level 2.
                    level = (int) le.m_21051_(holder).m_22135_();
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return level;
            MobEffect effect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
            MobEffectInstance inst = le.m_21124_(effect);
            if (inst != null) {
                // Example: amplifier 2 with an offset of 1 gives 3; if the attribute gave 4, the
                // larger value 4 is kept.
                int fromStars = inst.m_19564_() + ArmamentHakiNPCConfig.getArmamentLevelOffset();
                level = Math.max(level, fromStars);
            }
        } catch (Throwable ignored) {
        }
        // Floors the result at 0, so a negative attribute value or a negative sum reads as level
        // 0.
        return Math.max(0, level);
    }

    private static int pack(int style, int pal) {
        // NONE returns before the palette is merged, so a coat that is off always packs to exactly
        // 0, which the server handler treats as no coat.
        if (style == NpcHakiStyle.NONE) return NpcHakiStyle.NONE;
        // The style fills bits 0 to 3 and the clamped palette starts at bit 4: FULLBODY 2 with
        // palette 3 gives 2 | 48 = 50.
        return style | (Mth.m_14045_(pal, 0, 5) << 4);
    }

    private static boolean has(LivingEntity le, MobEffect effect) {
        return effect != null && le.m_21023_(effect);
    }

    private static int parse(String s) {
        // Matching ignores case through the root locale, so HARDENING and hardening both map to
        // FULLBODY; anything unlisted returns NONE.
        switch (s.toLowerCase(Locale.ROOT)) {
            case "normal":
                return NpcHakiStyle.NORMAL;
            case "fullbody":
            case "full_body":
            case "hardening":
                return NpcHakiStyle.FULLBODY;
            case "emission":
                return NpcHakiStyle.EMISSION;
            case "conqueror":
            case "conquerors":
            case "haoshoku":
                return NpcHakiStyle.CONQUEROR;
            default:
                return NpcHakiStyle.NONE;
        }
    }
}
