// Stand-in for the base mod: its attributes (animation slots, haki levels, form, size), added to players.
package net.mcreator.minepiece.init;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MinepieceModAttributes {
	public static final DeferredRegister<Attribute> REGISTRY = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "minepiece");
	public static final RegistryObject<Attribute> ANIMATION_1 = register("animation_1", 0);
	public static final RegistryObject<Attribute> ANIMATION_2 = register("animation_2", 0);
	public static final RegistryObject<Attribute> ARMAMENT_HAKI_LEVEL = register("armament_haki_level", 0);
	public static final RegistryObject<Attribute> OBSERVATION_HAKI_LEVEL = register("observation_haki_level", 0);
	public static final RegistryObject<Attribute> FORM = register("form", 0);
	public static final RegistryObject<Attribute> SIZE = register("size", 1);

	private static RegistryObject<Attribute> register(String name, double defaultValue) {
		return REGISTRY.register(name, () -> new RangedAttribute("attribute.minepiece." + name, defaultValue, -1000, 1000000));
	}

	public static void addAttributes(EntityAttributeModificationEvent event) {
		for (RegistryObject<Attribute> attribute : new RegistryObject[] {ANIMATION_1, ANIMATION_2, ARMAMENT_HAKI_LEVEL, OBSERVATION_HAKI_LEVEL, FORM, SIZE})
			event.add(EntityType.f_20532_, attribute.get());
	}
}
