// Stand-in for the base mod: its mob effects (skill and cooldown markers, haki, forms, stun...).
package net.mcreator.minepiece.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MinepieceModMobEffects {
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "minepiece");
	public static final RegistryObject<MobEffect> SKILL = register("skill", MobEffectCategory.NEUTRAL, 0xFFFFFF);
	public static final RegistryObject<MobEffect> ATTACKING = register("attacking", MobEffectCategory.NEUTRAL, 0xFF6600);
	public static final RegistryObject<MobEffect> COLLIDED = register("collided", MobEffectCategory.NEUTRAL, 0x996633);
	public static final RegistryObject<MobEffect> COOLDOWN_TIME = register("cooldown_time", MobEffectCategory.NEUTRAL, 0x777777);
	public static final RegistryObject<MobEffect> COOLDOWN_TIME_BACK_STEP = register("cooldown_time_back_step", MobEffectCategory.NEUTRAL, 0x777777);
	public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = register("cooldown_time_combat", MobEffectCategory.NEUTRAL, 0x777777);
	public static final RegistryObject<MobEffect> COOLDOWN_TIME_FLY = register("cooldown_time_fly", MobEffectCategory.NEUTRAL, 0x777777);
	public static final RegistryObject<MobEffect> DEVIL_FRUIT_USER = register("devil_fruit_user", MobEffectCategory.NEUTRAL, 0x9933CC);
	public static final RegistryObject<MobEffect> SEA_POWER = register("sea_power", MobEffectCategory.HARMFUL, 0x3366FF);
	public static final RegistryObject<MobEffect> ARMAMENT_HAKI = register("armament_haki", MobEffectCategory.BENEFICIAL, 0x222222);
	public static final RegistryObject<MobEffect> OBSERVATION_HAKI = register("observation_haki", MobEffectCategory.BENEFICIAL, 0xCC0000);
	public static final RegistryObject<MobEffect> SOVEREIGN_HAKI = register("sovereign_haki", MobEffectCategory.BENEFICIAL, 0x660000);
	public static final RegistryObject<MobEffect> KING_OF_HELL = register("king_of_hell", MobEffectCategory.BENEFICIAL, 0x006600);
	public static final RegistryObject<MobEffect> DIABLE_JAMBE_EFFECT = register("diable_jambe_effect", MobEffectCategory.BENEFICIAL, 0xFF3300);
	public static final RegistryObject<MobEffect> DOUBLE_JUMP_EFFECT = register("double_jump_effect", MobEffectCategory.BENEFICIAL, 0xCCCCFF);
	public static final RegistryObject<MobEffect> FLY_EFFECT = register("fly_effect", MobEffectCategory.BENEFICIAL, 0x99CCFF);
	public static final RegistryObject<MobEffect> GEAR = register("gear", MobEffectCategory.BENEFICIAL, 0xFF99CC);
	public static final RegistryObject<MobEffect> HIGH_SPEED = register("high_speed", MobEffectCategory.BENEFICIAL, 0xFFFF66);
	public static final RegistryObject<MobEffect> MAMARAGAN = register("mamaragan", MobEffectCategory.BENEFICIAL, 0x66CCFF);
	public static final RegistryObject<MobEffect> STUN = register("stun", MobEffectCategory.HARMFUL, 0x999999);

	private static RegistryObject<MobEffect> register(String name, MobEffectCategory category, int color) {
		return REGISTRY.register(name, () -> new MobEffect(category, color) {
		});
	}
}
