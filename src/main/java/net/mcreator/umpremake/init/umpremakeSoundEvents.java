/*
 * Registers the mod's sound events in one Forge deferred register. Each is built from a
 * ResourceLocation in the "umpremake" namespace plus a per-sound float passed to
 * SoundEvent.m_262856_. In every entry the id given to register and the path of that location are
 * the same string, so one name identifies the sound in code and in the sound resources. Entries
 * resolve lazily: the suppliers run only after SOUNDS is attached to a mod event bus and the
 * sound-event registry event fires, so RegistryObject.get() works only after that.
 */
package net.mcreator.umpremake.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class umpremakeSoundEvents {
    /**
     * Passing a name to SOUNDS.register that is already in use throws, so each new entry needs an
     * id not yet used in this class.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "umpremake");

    /**
     * Ids may contain dots, as here. A ResourceLocation path accepts lowercase letters, digits,
     * underscores, hyphens, dots and slashes, so "observation_haki.activate" is valid while an
     * uppercase letter would be rejected.
     */
    public static final RegistryObject<SoundEvent> OBSERVATION_HAKI_ACTIVATE = SOUNDS.register("observation_haki.activate",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "observation_haki.activate"), 16.0F));
    public static final RegistryObject<SoundEvent> SHANKS_DODGE = SOUNDS.register("shanks_dodge",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "shanks_dodge"), 16.0F));
    /**
     * The float differs between entries (16, 20, 24, 32, 48 or 64 in this class). It is only
     * passed through to m_262856_, so changing it affects that one sound alone.
     */
    public static final RegistryObject<SoundEvent> CONQUERORS_HAKI_ACTIVATE = SOUNDS.register("conquerors_haki_activate",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "conquerors_haki_activate"), 32.0F));
    public static final RegistryObject<SoundEvent> ARMAMENT_HAKI_ACTIVATE = SOUNDS.register("armament_haki.activate",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "armament_haki.activate"), 16.0F));
    /**
     * Declaration order only sets the order in which the suppliers are called. No entry refers to
     * another, so entries can be moved, or new ones added, anywhere in the class.
     */
    public static final RegistryObject<SoundEvent> LAW_TRAFALGAR = SOUNDS.register("law_trafalgar",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_trafalgar"), 20.0F));
    public static final RegistryObject<SoundEvent> LAW_ROOM = SOUNDS.register("law_room",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_room"), 24.0F));
    public static final RegistryObject<SoundEvent> LAW_TACT = SOUNDS.register("law_tact",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_tact"), 20.0F));
    public static final RegistryObject<SoundEvent> LAW_SHAMBLES = SOUNDS.register("law_shambles",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_shambles"), 20.0F));
    public static final RegistryObject<SoundEvent> LAW_GAMMA_KNIFE = SOUNDS.register("law_gamma_knife",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_gamma_knife"), 20.0F));
    public static final RegistryObject<SoundEvent> LAW_COUNTER_SHOCK = SOUNDS.register("law_counter_shock",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_counter_shock"), 20.0F));
    public static final RegistryObject<SoundEvent> LAW_INJECTION_SHOT = SOUNDS.register("law_injection_shot",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_injection_shot"), 20.0F));
    public static final RegistryObject<SoundEvent> LAW_RADIO_KNIFE = SOUNDS.register("law_radio_knife",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_radio_knife"), 20.0F));
    public static final RegistryObject<SoundEvent> LAW_MES = SOUNDS.register("law_mes",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_mes"), 20.0F));
    public static final RegistryObject<SoundEvent> BLACK_HOLE_BRAAM = SOUNDS.register("black_hole_braam",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "black_hole_braam"), 64.0F));
    public static final RegistryObject<SoundEvent> BLACK_HOLE_PULL = SOUNDS.register("black_hole_pull",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "black_hole_pull"), 32.0F));
    public static final RegistryObject<SoundEvent> GRAVITY_SURFACE_TEAR = SOUNDS.register("gravity_surface_tear",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "gravity_surface_tear"), 48.0F));
    public static final RegistryObject<SoundEvent> LAW_CURTAIN = SOUNDS.register("law_curtain",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "law_curtain"), 24.0F));
    /**
     * The field name and the id differ here. The sound is registered and located as
     * "attack_pierce", so resource files and lookups by name must use that id, while Java code
     * refers to it as STRING_PIERCE.
     */
    public static final RegistryObject<SoundEvent> STRING_PIERCE =
            SOUNDS.register("attack_pierce", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "attack_pierce"), 24.0F));
    public static final RegistryObject<SoundEvent> LUFFY_ARM_STRETCH =
            SOUNDS.register("luffy_arm_stretch", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "luffy_arm_stretch"), 32.0F));
    public static final RegistryObject<SoundEvent> LUFFY_HAKI_TRANSFORM_G4 =
            SOUNDS.register("luffy_haki_transform_g4", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "luffy_haki_transform_g4"), 48.0F));
    public static final RegistryObject<SoundEvent> LUFFY_HAKI_TRANSFORM =
            SOUNDS.register("luffy_haki_transform", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "luffy_haki_transform"), 48.0F));
    public static final RegistryObject<SoundEvent> LUFFY_OREWA =
            SOUNDS.register("luffy_orewa", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "luffy_orewa"), 64.0F));
    /**
     * The jjk_domain_ group registers four stages (cast, expand, ambient and collapse) as separate
     * ids. Each is an independent SoundEvent, and nothing here ties one stage to the next.
     */
    public static final RegistryObject<SoundEvent> JJK_DOMAIN_CAST =
            SOUNDS.register("jjk_domain_cast", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_domain_cast"), 64.0F));
    public static final RegistryObject<SoundEvent> JJK_DOMAIN_EXPAND =
            SOUNDS.register("jjk_domain_expand", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_domain_expand"), 64.0F));
    public static final RegistryObject<SoundEvent> JJK_DOMAIN_AMBIENT =
            SOUNDS.register("jjk_domain_ambient", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_domain_ambient"), 64.0F));
    public static final RegistryObject<SoundEvent> JJK_DOMAIN_COLLAPSE =
            SOUNDS.register("jjk_domain_collapse", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_domain_collapse"), 64.0F));
    /**
     * The jjk_shrine_ group mirrors that set and adds jjk_shrine_slash, which is the only one of
     * the group given 32.0F instead of 64.0F.
     */
    public static final RegistryObject<SoundEvent> JJK_SHRINE_CAST =
            SOUNDS.register("jjk_shrine_cast", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_shrine_cast"), 64.0F));
    public static final RegistryObject<SoundEvent> JJK_SHRINE_EXPAND =
            SOUNDS.register("jjk_shrine_expand", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_shrine_expand"), 64.0F));
    public static final RegistryObject<SoundEvent> JJK_SHRINE_AMBIENT =
            SOUNDS.register("jjk_shrine_ambient", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_shrine_ambient"), 64.0F));
    public static final RegistryObject<SoundEvent> JJK_SHRINE_SLASH =
            SOUNDS.register("jjk_shrine_slash", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_shrine_slash"), 32.0F));
    /**
     * To add a sound, append another SOUNDS.register line with a fresh id, the same string as the
     * location path, and its float.
     */
    public static final RegistryObject<SoundEvent> JJK_SHRINE_COLLAPSE =
            SOUNDS.register("jjk_shrine_collapse", () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "jjk_shrine_collapse"), 64.0F));
}
