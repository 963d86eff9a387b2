// Stand-in for Minecraft: the vanilla status effects, registered in ForgeRegistries.MOB_EFFECTS.
package net.minecraft.world.effect;

import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
	public static final MobEffect f_19596_ = reg("speed", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19597_ = reg("slowness", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19598_ = reg("haste", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19599_ = reg("mining_fatigue", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19600_ = reg("strength", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19602_ = reg("instant_damage", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19603_ = reg("jump_boost", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19604_ = reg("nausea", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19605_ = reg("regeneration", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19606_ = reg("resistance", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19607_ = reg("fire_resistance", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19608_ = reg("water_breathing", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19609_ = reg("invisibility", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19610_ = reg("blindness", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19612_ = reg("hunger", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19613_ = reg("weakness", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19614_ = reg("poison", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19615_ = reg("wither", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19616_ = reg("health_boost", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19617_ = reg("absorption", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19618_ = reg("saturation", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.NEUTRAL);
	public static final MobEffect f_19620_ = reg("levitation", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19621_ = reg("luck", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_19590_ = reg("unluck", MobEffectCategory.HARMFUL);
	public static final MobEffect f_19591_ = reg("slow_falling", MobEffectCategory.BENEFICIAL);
	public static final MobEffect f_216964_ = reg("darkness", MobEffectCategory.HARMFUL);

	private static MobEffect reg(String name, MobEffectCategory category) {
		// Every effect is a plain MobEffect with color 0 and no attribute modifiers, unlike
		// Minecraft, whose effects have their own colors, modifiers such as speed's movement
		// bonus, and instant-effect subclasses.
		MobEffect effect = new MobEffect(category, 0);
		ForgeRegistries.MOB_EFFECTS.register("minecraft:" + name, effect);
		return effect;
	}
}
