// Stand-in for Minecraft: damage type tag keys, with their vanilla members built in.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

/**
 * Listed ids count as members even with no tag JSON on the classpath.
 */
public interface DamageTypeTags {
	TagKey<DamageType> f_268415_ = TagKey.builtin(Registries.f_268580_, "bypasses_invulnerability", "out_of_world", "generic_kill");
	TagKey<DamageType> f_268490_ = TagKey.builtin(Registries.f_268580_, "bypasses_armor", "on_fire", "in_wall", "cramming", "drown",
			"fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic",
			"out_of_world", "generic_kill", "sonic_boom", "outside_border");
	TagKey<DamageType> f_268738_ = TagKey.builtin(Registries.f_268580_, "bypasses_effects", "starve");
}
